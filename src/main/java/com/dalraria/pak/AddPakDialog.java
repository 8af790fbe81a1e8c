/*
 * Shows a title-less dialog with one text field and a button that creates a new Pak for the
 * logged-in user. On click it builds the Pak from UserLocalStore and the typed text and sends it
 * through ServerRequest.addPak. When the server answers with the new id, it fills that id in,
 * hands the Pak to the OnDialogResult listener and closes itself.
 */
package com.dalraria.pak;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.util.Date;

public class AddPakDialog extends Dialog  {

    public AddPakDialog(Context context, OnDialogResult onDialogResult) {
        super(context);

        this.context = context;
        this.onDialogResult = onDialogResult;

        userLocalStore = new UserLocalStore(context);

    }

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_pak);

        text = (EditText)findViewById(R.id.addPakText);
        button = (Button)findViewById(R.id.addPakButton);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id stays null until the server replies, the post count starts at 0 and the
                // top posts start as null.
                pak = new Pak(
                        null,
                        userLocalStore.getUserID(),
                        userLocalStore.getUserName(),
                        text.getText().toString(),
                        0,
                        null,
                        new Date()
                );

                //Envoyer au serveur un nouveau Pak, avec utilisateur actuellement connecté
                ServerRequest serverRequest = new ServerRequest(context);
                serverRequest.addPak(pak, new GetIntegerCallback() {
                    @Override
                    public void done(Integer number) {
                        //Retour du serveur, le Pak est enregistré : Obtenir son ID, puis le transmettre
                        pak.id = number;
                        // The listener gets the Pak only after its id is set, so it never sees the
                        // null id.
                        onDialogResult.finish(pak);
                        dismiss();

                    }
                });

            }
        });

    }

    public interface OnDialogResult{
        void finish(Pak pak);
    }

    OnDialogResult onDialogResult;
    EditText text;
    Button button;
    Pak pak;
    UserLocalStore userLocalStore;

}
