/*
 * Shows a settings screen with four list rows built from the locally stored user data, and handles
 * taps and the up button. Tapping the fourth row records the logout on the server, then clears the
 * local user data except the email and finishes with a result telling the caller a disconnect
 * happened.
 */
package com.dalraria.pak;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

public class Settings extends AppCompatActivity {

    ListView listView;
    UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Initialisation des variables
        listView = (ListView)findViewById(R.id.lvSettings);
        userLocalStore = new UserLocalStore(this);

        // Récupération de l'action bar et configuration
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow enabled here is handled in onOptionsItemSelected through android.R.id.home.
        getSupportActionBar().setTitle("Paramétres");

        // Initialisation de le liste
        final String[] actions = { "Nom d'utilisateur : " + userLocalStore.getUserName(), "Addresse mail : " + userLocalStore.getUserEmail(), "Un bug / une idée", "Se déconnecter"};
        // The row order in this array fixes the positions tested in the click listener, so
        // reordering it changes which row logs out.
        ArrayAdapter<String> arrayAdapter = new ListviewAdapter(this, R.layout.layout_listview_item, new ArrayList<String>(Arrays.asList(actions)));
        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions 0 and 3 have cases and position 0 does nothing, so taps on the
                // other rows are ignored.
                switch (position) {
                    case(0) :
                        break;

                    // Activity type 2 is sent for logout. If there is no network, ServerRequest
                    // never starts the task, so the callback never runs and the user stays logged
                    // in.
                    case(3) :
                        // Déconnexion : mise à jour de l'activité de l'utilisateur
                        new ServerRequest(Settings.this).updateUserActivity(2, userLocalStore.getUserID(), new GetIntegerCallback() {
                            @Override
                            public void done(Integer number) {
                                // The email is read before clearUserData and written back
                                // afterwards, so it is the one value kept after logout.
                                String mail = userLocalStore.getUserEmail();
                                userLocalStore.clearUserData();
                                userLocalStore.setUserMail(mail);
                                Intent output = new Intent();
                                // The caller reads the "disconnect" extra from this result to
                                // learn the user logged out; finish() then returns it.
                                output.putExtra("disconnect", true);
                                setResult(RESULT_OK, output);
                                Settings.this.finish();
                            }
                        });
                        break;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow only closes the screen, without setting a result, so no disconnect flag
            // is returned.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
