package com.dalraria.pak;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, kept in SharedPreferences. The mail is kept on its own too, so that Login
 * can prefill it after a log out.
 */
public class UserLocalStore {

    public static final String SP_NAME = "userDetails";
    SharedPreferences userLocalDatabase;

    public UserLocalStore(Context context) {
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    // Enregistrement de l'utilisateur connecté
    public void storeUser(User user) {
        userLocalDatabase.edit()
                .putInt("id", user.id)
                .putString("username", user.username)
                .putString("email", user.email)
                .apply();
    }

    // 0 quand personne n'est enregistré
    public int getUserID() {
        return userLocalDatabase.getInt("id", 0);
    }

    public String getUserName() {
        return userLocalDatabase.getString("username", "");
    }

    public String getUserEmail() {
        return userLocalDatabase.getString("email", "");
    }

    public void setUserMail(String mail) {
        userLocalDatabase.edit().putString("email", mail).apply();
    }

    public void setUserLoggedIn(boolean loggedIn) {
        userLocalDatabase.edit().putBoolean("loggedIn", loggedIn).apply();
    }

    public boolean checkUserLoggedIn() {
        return userLocalDatabase.getBoolean("loggedIn", false);
    }

    // Effacement de toutes les données, mail compris
    public void clearUserData() {
        userLocalDatabase.edit().clear().apply();
    }
}
