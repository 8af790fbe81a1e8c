package com.dalraria.pak;

/**
 * A user as typed in the login form, as sent for a registration, or as returned by the server
 * after a login.
 */
public class User {

    int id;
    String username;
    String email;
    String password;
    String birthday;
    String deviceID;

    //Identifiants saisis pour la connexion
    public User(String email, String password) {
        this.email = email;
        this.password = password;
    }

    //Inscription
    public User(String username, String email, String password, String birthday, String deviceID) {
        this.username = username;
        this.email = email;
        this.password = password;
        this.birthday = birthday;
        this.deviceID = deviceID;
    }

    //Utilisateur renvoyé par le serveur
    public User(int id, String username, String email) {
        this.id = id;
        this.username = username;
        this.email = email;
    }
}
