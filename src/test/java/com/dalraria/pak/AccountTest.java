package com.dalraria.pak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    static final String BOB = "userName=bob&userEmail=bob%40mail.fr&userBirthday=1%2F1%2F2000&userPassword=secret1&deviceID=";

    Login login;

    @Before
    public void openLogin() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-1");
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    private void pickBirthDate() {
        login.registerBirthday.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2001, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void register(String username, String mail) {
        login.registerUsername.setText(username);
        login.registerMail.setText(mail);
        login.registerPass.setText("secret1");
        login.registerPassConfirm.setText("secret1");
        login.register.performClick();
    }

    private void assertRegisterMessage(String message) throws InterruptedException {
        waitFor(() -> message.equals(login.registerMessage.getText().toString()));
        assertEquals(View.VISIBLE, login.registerMessage.getVisibility());
    }

    @Test
    public void registeringMovesToTheLoginFormWithTheMailFilledIn() throws Exception {
        login.registerChoice.performClick();
        assertEquals(View.VISIBLE, login.registerContainer.getVisibility());
        pickBirthDate();
        assertEquals("Vous êtes né le : 5/3/2001", login.registerBirthday.getText().toString());
        register("alice", "alice@mail.fr");

        waitFor(() -> login.loginContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.registerContainer.getVisibility());
        assertEquals("alice@mail.fr", login.loginMail.getText().toString());
        assertTrue(post("login.php", "mail=alice%40mail.fr&password=secret1").contains("\"username\":\"alice\""));
    }

    @Test
    public void theRegisterChecksRunInOrderAndShowTheFirstFailure() throws Exception {
        login.registerChoice.performClick();
        login.register.performClick();
        assertRegisterMessage("Le nom d'utilisateur doit avoir au moins 2 caractères");
        login.registerUsername.setText("al");
        login.register.performClick();
        assertRegisterMessage("Adresse mail invalide");
        login.registerMail.setText("al@yopmail.com");
        login.register.performClick();
        assertRegisterMessage("Ce nom de domaine n'est pas accepté");
        login.registerMail.setText("al@mail.fr");
        login.register.performClick();
        assertRegisterMessage("Séléctionnez votre date de naissance");
        pickBirthDate();
        login.register.performClick();
        assertRegisterMessage("Le mot de passe doit avoir au moins 6 caractères");
        login.registerPass.setText("secret1");
        login.registerPassConfirm.setText("secret2");
        login.register.performClick();
        assertRegisterMessage("Les mots de passe doivent correspondre");
    }

    @Test
    public void blockedDomainsAreLookedForAfterTheAtSignOnly() {
        assertFalse(login.isValidEmail("bob@yopmail.com"));
        assertFalse(login.isValidEmail("bob@mx.temp-mail.org"));
        assertTrue(login.isValidEmail("yopmail@mail.fr"));
        assertFalse(login.isValidEmail("bob@"));
    }

    @Test
    public void aTakenMailUsernameOrDeviceShowsItsConflict() throws Exception {
        post("register.php", BOB + "device-1");
        login.registerChoice.performClick();
        pickBirthDate();
        register("bobby", "bob@mail.fr");
        assertRegisterMessage("Cette adresse mail existe déja");
        register("bob", "bobby@mail.fr");
        assertRegisterMessage("Ce nom d'utilisateur est déja utilisé");
        register("carl", "carl@mail.fr");
        assertRegisterMessage("Un compte a déja été créé avec cet appareil. Il faut attendre une semaine pour en créer un autre pour éviter les faux comptes.");
    }

    @Test
    public void theRightCredentialsStoreTheUserAndOpenTheFeeds() throws Exception {
        post("register.php", BOB + "device-2");
        login.loginChoice.performClick();
        login.loginMail.setText("bob@mail.fr");
        login.loginPass.setText("secret1");
        login.login.performClick();

        waitFor(login::isFinishing);
        assertEquals(NewsfeedsContainer.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        UserLocalStore userLocalStore = new UserLocalStore(login);
        assertTrue(userLocalStore.checkUserLoggedIn());
        assertEquals(1, userLocalStore.getUserID());
        assertEquals("bob", userLocalStore.getUserName());
    }

    @Test
    public void wrongCredentialsShowAToastAndTheMailIsFilledInNextTime() throws Exception {
        login.loginChoice.performClick();
        login.loginMail.setText("bob@mail.fr");
        login.loginPass.setText("wrong");
        login.login.performClick();

        waitFor(() -> "Vérifiez vos identifiants".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("bob@mail.fr", next.loginMail.getText().toString());
    }

    @Test
    public void backStepsFromEitherFormToTheChooserThenClosesLogin() {
        login.loginChoice.performClick();
        login.onBackPressed();
        assertEquals(View.GONE, login.loginContainer.getVisibility());
        login.registerChoice.performClick();
        login.onBackPressed();
        assertEquals(View.GONE, login.registerContainer.getVisibility());
        assertEquals(View.VISIBLE, login.choicesContainer.getVisibility());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void settingsShowTheUserAndLoggingOutReturnsToLoginWithTheMail() throws Exception {
        logIn(1, "bob", "bob@mail.fr");
        ActivityController<NewsfeedsContainer> feeds = Robolectric.buildActivity(NewsfeedsContainer.class).setup();
        shadowOf(feeds.get()).clickMenuItem(1);
        Intent toSettings = shadowOf(feeds.get()).getNextStartedActivity();
        Settings settings = Robolectric.buildActivity(Settings.class, toSettings).setup().get();

        ListView rows = settings.listView;
        assertEquals("Nom d'utilisateur : bob", ((TextView) rows.getChildAt(0).findViewById(R.id.navItemText)).getText().toString());
        assertEquals("Addresse mail : bob@mail.fr", ((TextView) rows.getChildAt(1).findViewById(R.id.navItemText)).getText().toString());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.navItemImg).getVisibility());
        assertEquals(R.drawable.idea, iconOf(rows, 2));
        assertEquals(R.drawable.disconnect, iconOf(rows, 3));

        shadowOf(rows).performItemClick(3);
        waitFor(settings::isFinishing);
        assertTrue(server.activities.get(0).startsWith("1:2:"));
        UserLocalStore userLocalStore = new UserLocalStore(settings);
        assertFalse(userLocalStore.checkUserLoggedIn());
        assertEquals("", userLocalStore.getUserName());

        shadowOf(feeds.get()).receiveResult(toSettings, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertTrue(feeds.get().isFinishing());
        Login next = Robolectric.buildActivity(Login.class, shadowOf(feeds.get()).getNextStartedActivity()).setup().get();
        assertEquals("bob@mail.fr", next.loginMail.getText().toString());
    }

    private static int iconOf(ListView rows, int position) {
        ImageView icon = (ImageView) rows.getChildAt(position).findViewById(R.id.navItemImg);
        assertEquals(View.VISIBLE, icon.getVisibility());
        Drawable drawable = icon.getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void theStoredUserLivesFromLoginToLogOut() {
        UserLocalStore userLocalStore = new UserLocalStore(login);
        assertFalse(userLocalStore.checkUserLoggedIn());
        assertEquals(0, userLocalStore.getUserID());

        logIn(4, "bob", "bob@mail.fr");
        assertTrue(userLocalStore.checkUserLoggedIn());
        assertEquals(4, userLocalStore.getUserID());
        assertEquals("bob@mail.fr", userLocalStore.getUserEmail());

        userLocalStore.clearUserData();
        assertEquals("", userLocalStore.getUserEmail());
        userLocalStore.setUserMail("bob@mail.fr");
        assertEquals("bob@mail.fr", userLocalStore.getUserEmail());
        assertFalse(userLocalStore.checkUserLoggedIn());
    }
}
