/*
 * Turns a list of strings into menu rows, each inflated from the given layout with a text and an
 * icon chosen by position.
 */
package com.dalraria.pak;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListviewAdapter extends ArrayAdapter<String> {

    /**
     * The context must be an Activity, since getView casts it to get a LayoutInflater.
     */
    public ListviewAdapter(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.list = objects;



    }


    Context context;
    int resource;
    ArrayList<String> list;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
        // A fresh row is inflated on every call, and convertView is never reused.
        View view = layoutInflater.inflate(resource, parent, false);

        ImageView img = (ImageView)view.findViewById(R.id.navItemImg);

        TextView text = (TextView)view.findViewById(R.id.navItemText);
        text.setText(this.list.get(position));


        // Rows 0 and 1 have no icon, rows 2 and 3 get fixed drawables, and rows 4 and later show
        // an empty but visible ImageView.
        img.setVisibility(position == 0 || position == 1? View.GONE : View.VISIBLE);


        Drawable drawable = null;
        if (position == 2) drawable = getDrawable(R.drawable.idea);
        if (position == 3) drawable = getDrawable(R.drawable.disconnect);


        img.setImageDrawable(drawable);


        return view;
    }

    /**
     * Uses ContextCompat so the drawable lookup works across API levels.
     */
    private Drawable getDrawable(int resID) {
        return ContextCompat.getDrawable(context, resID);
    }

}
