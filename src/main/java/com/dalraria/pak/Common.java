package com.dalraria.pak;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared by the screens: dates as French phrases, bitmap resizing and full screen display.
 */
public class Common {

    /**
     * The date relative to now, for example "Il y a 5 min", "Hier" or, after a week, "Le 03/02/2016".
     */
    public String convertDateToSentence(Date date) {
        long minutes = (new Date().getTime() - date.getTime()) / 60000;
        long hours = minutes / 60;
        long days = hours / 24;

        if (minutes < 1) return "À l'instant";
        if (minutes < 60) return "Il y a " + minutes + " min";
        if (hours < 24) return "Il y a " + hours + " h";
        if (days == 1) return "Hier";
        if (days < 7) return "Il y a " + days + " jours";
        return "Le " + new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    /**
     * Scales the bitmap, keeping its ratio, so that its longer side is maxSize.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        if (width > height) {
            height = Math.round((float) height * maxSize / width);
            width = maxSize;
        } else {
            width = Math.round((float) width * maxSize / height);
            height = maxSize;
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Shows the bitmap full screen over the activity; back closes it.
     */
    public void showPictureFullScreen(Bitmap bitmap, Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        dialog.setContentView(imageView);
        dialog.show();
    }
}
