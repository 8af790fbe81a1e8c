/*
 * Lets a user either log in or register, switching between a choice panel and the two form panels.
 * Login sends the typed mail and password through ServerRequest.login; on a non-null User it
 * stores the user in UserLocalStore, marks the session logged in and moves to NewsfeedsContainer.
 * Registration validates the form locally, asks the server whether the mail, username or device is
 * already in use, registers on a 0 reply and then returns to the login panel with the mail filled
 * in. The birth date comes only from showDatePickerDialog, and onBackPressed walks the panels back
 * toward the choice panel.
 */
package com.dalraria.pak;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class Login extends Activity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        choicesContainer = (LinearLayout)findViewById(R.id.logChoicesContainer);
        loginContainer = (LinearLayout)findViewById(R.id.loginContainer);
        registerContainer = (LinearLayout)findViewById(R.id.registerContainer);

        loginChoice = (Button)findViewById(R.id.btLoginChoice);
        registerChoice = (Button)findViewById(R.id.btRegisterChoice);
        login = (Button)findViewById(R.id.btLogin);
        register = (Button)findViewById(R.id.btRegister);
        registerBirthday = (Button)findViewById(R.id.registerBirthday);

        loginMail = (EditText)findViewById(R.id.loginMail);
        loginPass = (EditText)findViewById(R.id.loginPass);
        registerUsername = (EditText)findViewById(R.id.registerUsername);
        registerMail = (EditText)findViewById(R.id.registerMail);
        registerPass = (EditText)findViewById(R.id.registerPass);
        registerPassConfirm = (EditText)findViewById(R.id.registerPassConfirm);

        registerMessage = (TextView)findViewById(R.id.registerErrorMessage);



        //Choix entre connexion et création de compte
        loginChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicesContainer.setVisibility(View.GONE);
                loginContainer.setVisibility(View.VISIBLE);
            }
        });
        registerChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicesContainer.setVisibility(View.GONE);
                registerContainer.setVisibility(View.VISIBLE);
            }
        });

        //Créer un compte
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Effacer d'éventuels messages d'erreur préalables
                registerMessage.setVisibility(View.GONE);
                registerMessage.setText("");

                //Masquer le clavier
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Validation errors are shown through errorMessage, which makes registerMessage
                // visible again after it was cleared above.
                checkFormAndRegister();
            }
        });

        //Se connecter
        userLocalStore = new UserLocalStore(this);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mail is saved before the request, so it is prefilled next time even when the
                // login fails.
                userLocalStore.setUserMail(loginMail.getText().toString());

                User typedUser = new User(loginMail.getText().toString(), loginPass.getText().toString());
                ServerRequest serverRequest = new ServerRequest(Login.this);
                serverRequest.login(
                        typedUser,
                        new GetUserCallback() {
                            @Override
                            public void done(User returnedUser) {
                                // A null user means the server refused the credentials, and the
                                // user stays on the login panel.
                                if (returnedUser == null) {
                                    Toast.makeText(
                                            Login.this,
                                            "Vérifiez vos identifiants",
                                            Toast.LENGTH_LONG
                                    ).show();
                                } else {
                                    //Log da user, l'stocker en local
                                    userLocalStore.storeUser(returnedUser);
                                    // The user and the logged-in flag are stored before leaving,
                                    // so a later start of Login finds checkUserLoggedIn true.
                                    userLocalStore.setUserLoggedIn(true);
                                    Login.this.finish();
                                    startActivity(new Intent(Login.this, NewsfeedsContainer.class));
                                }
                            }
                        }
                );
            }
        });


        //Si l'utilisateur a déjà été log
        if(userLocalStore.checkUserLoggedIn()){
            // An already logged-in user makes this activity close at once without opening
            // NewsfeedsContainer here; otherwise the last saved mail is prefilled.
            finish();
        } else {
            loginMail.setText(userLocalStore.getUserEmail());
        }

    }

    EditText loginMail;
    EditText loginPass;

    EditText registerUsername;
    EditText registerMail;
    EditText registerPass;
    EditText registerPassConfirm;
    TextView registerMessage;
    Button registerBirthday;

    Button loginChoice;
    Button registerChoice;
    Button login;
    Button register;

    LinearLayout choicesContainer;
    LinearLayout loginContainer;
    LinearLayout registerContainer;

    UserLocalStore userLocalStore;

    /**
     * Returns true only for a non-empty address that matches Android's EMAIL_ADDRESS pattern and
     * whose domain contains none of the listed fragments. Each false result also writes the reason
     * to registerMessage, so callers need not report it.
     */
    public boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            errorMessage("Adresse mail invalide");
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
            errorMessage("Adresse mail invalide");
            return false;
        } else {

            String[] mailBoxes = new String[]{
                    "yopmail",
                    "vkcode",
                    "dodsi",
                    "spybox",
                    "tempmail",
                    "shitmail",
                    "temp-mail",
                    "TempEMail",
                    "armyspy",
                    "cuvox",
                    "dayrep",
                    "einrot",
                    "fleckens",
                    "gustr",
                    "jourrapide",
                    "rhyta",
                    "superrito",
                    "teleworm",
                    "anappthat",
                    "abyssmail",
                    "tafmail",
                    "boximail",
                    "eelmail",
                    "6paq",
                    "grandmamail",
                    "tryalert",
                    "clipmail"
            };

            String trg = target.toString();
            String mailBox = trg.substring(trg.indexOf("@") + 1, trg.length());

            for (int i = 0; i < mailBoxes.length; i++) {
                // contains is a case-sensitive substring test, so a listed fragment is refused
                // anywhere in the domain, including inside longer names, but only in the exact
                // letter case listed.
                if (mailBox.contains(mailBoxes[i])) {
                    errorMessage("Ce nom de domaine n'est pas accepté");
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * calendar holds the date the picker opens on. birth holds the chosen date as text and stays
     * null until a date is picked, which checkFormAndRegister requires.
     */
    Calendar calendar;
    String birth;

    /**
     * Runs its checks in a fixed order and stops at the first failure, each with its own message:
     * a username of at least 2 characters, a valid mail, a picked birth date, a password of at
     * least 6 characters, and a matching confirmation. A form that fails locally sends no request.
     */
    private void checkFormAndRegister() {
        if (registerUsername.getText().length() > 1) {
            // There is no else here because isValidEmail has already written its own error
            // message.
            if (isValidEmail(registerMail.getText().toString())) {
                if (birth != null) {
                    if (registerPass.getText().toString().length() >= 6) {
                        if (registerPass.getText().toString().equals(registerPassConfirm.getText().toString())) {
                            // ANDROID_ID identifies this device to the server, which can refuse it
                            // with result 3, and the same value is passed into the new User.
                            final String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                            ServerRequest serverRequest = new ServerRequest(Login.this);
                            //Vérifier si le mail ou nom d'utilisateur existe déjà
                            serverRequest.checkMailAndUsername(
                                    registerMail.getText().toString(),
                                    registerUsername.getText().toString(),
                                    deviceID,
                                    new GetIntegerCallback() {
                                        @Override
                                        public void done(Integer returnedResult) {
                                            //Retour de la requête
                                            int result = returnedResult;
                                            // The result codes are 0 when free to register, 1 when
                                            // the mail is taken, 2 when the username is taken and
                                            // 3 when the device was already used; any other value
                                            // shows nothing.
                                            if (result == 0) {
                                                //Enregistrement de l'utilisateur

                                                User registerUser = new User(
                                                        registerUsername.getText().toString(),
                                                        registerMail.getText().toString(),
                                                        registerPass.getText().toString(),
                                                        birth,
                                                        deviceID
                                                );
                                                // The field values are read again when the check
                                                // returns, so the registration sends what the form
                                                // holds at that moment.
                                                ServerRequest serverRequest = new ServerRequest(Login.this);
                                                // The registration reply is not inspected: the form
                                                // is reset and the login panel shown whatever value
                                                // comes back.
                                                serverRequest.registerUser(registerUser, new GetIntegerCallback() {
                                                    @Override
                                                    public void done(Integer returnedResult) {
                                                        userLocalStore.setUserMail(registerMail.getText().toString());
                                                        // Copying the mail into the login field lets the
                                                        // user sign in at once with the account just
                                                        // created.
                                                        loginMail.setText(registerMail.getText());

                                                        //Effacer texts sasie
                                                        registerUsername.setText("");
                                                        registerMail.setText("");
                                                        registerPass.setText("");
                                                        registerPassConfirm.setText("");
                                                        // The birthday button text is reset, but birth keeps
                                                        // its value, so a later registration on this screen
                                                        // passes the date check without a new pick.
                                                        registerBirthday.setText("Date de naissance");
                                                        registerMessage.setVisibility(View.GONE);

                                                        //Aller à la page login
                                                        registerContainer.setVisibility(View.GONE);
                                                        loginContainer.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                            } else if (result == 1) {
                                                errorMessage("Cette adresse mail existe déja");
                                            } else if (result == 2) {
                                                errorMessage("Ce nom d'utilisateur est déja utilisé");
                                            } else if (result == 3) {
                                                errorMessage("Un compte a déja été créé avec cet appareil. Il faut attendre une semaine pour en créer un autre pour éviter les faux comptes.");
                                            }
                                        }
                                    }
                            );
                        } else {
                            errorMessage("Les mots de passe doivent correspondre");
                        }
                    } else {
                        errorMessage("Le mot de passe doit avoir au moins 6 caractères");
                    }
                } else {
                    errorMessage("Séléctionnez votre date de naissance");
                }
            }
        } else {
            errorMessage("Le nom d'utilisateur doit avoir au moins 2 caractères");
        }
    }

    /**
     * Shows one message at a time, each call replacing the previous text.
     */
    private void errorMessage(String message) {
        registerMessage.setText(message);
        registerMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a date picker on calendar's date, which is today on first use, and its View argument
     * is unused. On confirm it stores birth as day/month/year with the month made 1-based, so
     * picking 5 March 2000 (monthOfYear 2) gives "5/3/2000". It shows that date on the button and
     * moves calendar to it, so the next opening starts there.
     */
    public void showDatePickerDialog(View v) {
        if(this.calendar == null) this.calendar = Calendar.getInstance();
        final int year = this.calendar.get(Calendar.YEAR);
        final int month = this.calendar.get(Calendar.MONTH);
        final int day = this.calendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        birth = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        registerBirthday.setText("Vous êtes né le : " + birth);
                        Login.this.calendar.set(year, monthOfYear, dayOfMonth);
                    }
                }, year, month, day);

        // Setting the max date to the current time keeps the picker from selecting a future date.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.updateDate(year, month, day);
        dialog.show();
    }





    @Override
    public void onBackPressed(){
        // Back from the choice panel closes the activity, and from either form it returns to the
        // choice panel. super.onBackPressed is never called, so if no panel is visible back does
        // nothing.
        if (choicesContainer.getVisibility() == View.VISIBLE){
            finish();
        } else if (loginContainer.getVisibility() == View.VISIBLE){
            loginContainer.setVisibility(View.GONE);
            choicesContainer.setVisibility(View.VISIBLE);
        } else if (registerContainer.getVisibility() == View.VISIBLE){
            registerContainer.setVisibility(View.GONE);
            choicesContainer.setVisibility(View.VISIBLE);
        }
    }







}
