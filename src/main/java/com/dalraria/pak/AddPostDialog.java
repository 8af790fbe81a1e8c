/*
 * Lets the logged-in user add a post, as text or as an image, to the Pak whose id was given, by
 * switching which LinearLayout sections are visible. Text posts are sent straight from sendText.
 * Image posts need a bitmap passed to showImageSelected, which nothing in the dialog calls, so the
 * image path depends on the host Activity handing over the gallery result. Either path sends a
 * Post through ServerRequest.addPost, stores the returned id in the post, passes it to
 * OnDialogResult and dismisses.
 */
package com.dalraria.pak;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Date;

public class AddPostDialog extends Dialog {

    public AddPostDialog(Activity activity, int pakID, OnDialogResult onDialogResult) {
        super(activity);

        this.activity = activity;
        this.pakID = pakID;
        this.onDialogResult = onDialogResult;

        userLocalStore = new UserLocalStore(activity);

    }

    /**
     * The Activity is kept, not just a Context, because starting the gallery for a result and
     * opening the browser both go through it.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_post);

        choiceText = (Button)findViewById(R.id.postAddText);
        choicePhoto = (Button)findViewById(R.id.postAddPhoto);

        buttonContainer = (LinearLayout)findViewById(R.id.postAddChoice);
        textChoiceContainer = (LinearLayout)findViewById(R.id.postAddTextChoice);
        imageSourceContainer = (LinearLayout)findViewById(R.id.postAddGallerySearch);

        fromGallery = (ImageView)findViewById(R.id.postAddGallery);
        fromSearch = (ImageView)findViewById(R.id.postAddSearch);

        imageSelected = (ImageView)findViewById(R.id.postAddImageview);
        sendImage = (Button)findViewById(R.id.postAddSendImage);
        sendText = (Button)findViewById(R.id.postAddSendText);

        imageSelectedContainer = (LinearLayout)findViewById(R.id.postAddImageResult);

        postText = (EditText)findViewById(R.id.addPostText);

        searchText = (EditText)findViewById(R.id.etSearchImage);
        searchImageContainer = (LinearLayout)findViewById(R.id.searchImageContainer);

        postTextOfImage = (EditText)findViewById(R.id.postAddTextOfImage);


        //Choisir entre texte ou image
        choiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the choice row and showing one branch makes the two paths exclusive, and
                // nothing here shows the choice row again.
                buttonContainer.setVisibility(View.GONE);
                textChoiceContainer.setVisibility(View.VISIBLE);
            }
        });
        choicePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonContainer.setVisibility(View.GONE);
                imageSourceContainer.setVisibility(View.VISIBLE);
            }
        });

        //Choisir une image
        fromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Ouverture de la Gallerie
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Uses request code 1, and the picked image goes to the Activity's
                // onActivityResult, not to this dialog.
                activity.startActivityForResult(intent, 1);
            }
        });
        fromSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Swaps the image-source icons for the search field, and the Enter handler below
                // swaps them back.
                imageSourceContainer.setVisibility(View.GONE);
                searchImageContainer.setVisibility(View.VISIBLE);

            }
        });
        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers this, so one press opens the browser
                // once rather than on both down and up.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){

                    // Uri.encode escapes the query, so "red cat" becomes q=red%20cat.
                    String url = "https://www.google.com/images?q=" + Uri.encode(searchText.getText().toString());
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(browserIntent);

                    imageSourceContainer.setVisibility(View.VISIBLE);
                    searchImageContainer.setVisibility(View.GONE);

                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // Enter itself.
                return false;
            }
        });



        //Envoyer un post avec le texte
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id stays null until the server replies, and the last argument is false here
                // but true in showImageSelected.
                post = new Post(
                        null,
                        pakID,
                        "",
                        userLocalStore.getUserID(),
                        userLocalStore.getUserName(),
                        postText.getText().toString(),
                        0,
                        false,
                        new Date(),
                        false
                );
                ServerRequest serverRequest = new ServerRequest(activity);
                // No bitmap is passed for a text post, and the callback sets the server's id
                // before handing the post on and closing.
                serverRequest.addPost(post, null, new GetIntegerCallback() {
                    @Override
                    public void done(Integer number) {
                        post.id = number;
                        onDialogResult.finish(post);
                        dismiss();
                    }
                });
            }
        });

        //Annuler l'image choisie
        imageSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview discards it and returns to the source choice, while the
                // sendImage listener set earlier stays until showImageSelected replaces it.
                imageSelectedContainer.setVisibility(View.GONE);
                imageSourceContainer.setVisibility(View.VISIBLE);
                imageSelected.setImageBitmap(null);
            }
        });


    }
    
    Post post;
    UserLocalStore userLocalStore;
    OnDialogResult onDialogResult;

    int pakID;
    Button choiceText;
    Button choicePhoto;
    Button sendImage;
    Button sendText;

    LinearLayout buttonContainer;
    LinearLayout textChoiceContainer;
    LinearLayout imageSourceContainer;
    LinearLayout imageSelectedContainer;
    LinearLayout searchImageContainer;

    ImageView fromGallery;
    ImageView fromSearch;
    ImageView imageSelected;

    EditText postText;
    EditText postTextOfImage;
    EditText searchText;

    /**
     * Shows a picked bitmap and arms sendImage to post it, and must be called after onCreate
     * because it uses the views found there. Each call resizes the bitmap with 500 as the size
     * argument and installs a new sendImage listener holding that resized copy. The new listener
     * replaces any earlier one, so the image sent is the one shown last.
     */
    public void showImageSelected(Bitmap bmp) {

        imageSourceContainer.setVisibility(View.GONE);
        imageSelectedContainer.setVisibility(View.VISIBLE);

        final Bitmap resizedBmp = new Common().getResizedBitmap(bmp, 500);
        imageSelected.setImageBitmap(resizedBmp);

        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = "";
                // An empty caption stays "", so an image can be posted without text.
                if (postTextOfImage.getText().toString().length() > 0) {
                    text = postTextOfImage.getText().toString();
                }

                post = new Post(
                        null,
                        pakID,
                        "",
                        userLocalStore.getUserID(),
                        userLocalStore.getUserName(),
                        text,
                        0,
                        false,
                        new Date(),
                        true
                );

                ServerRequest serverRequest = new ServerRequest(activity);
                // The resized bitmap is what gets sent with the post, not the original.
                serverRequest.addPost(post, resizedBmp, new GetIntegerCallback() {
                    @Override
                    public void done(Integer number) {
                        post.id = number;
                        onDialogResult.finish(post);
                        dismiss();
                    }
                });
            }
        });

    }

    /**
     * The listener gets the Post with its server id already set.
     */
    public interface OnDialogResult{
        void finish(Post post);
    }


}
