/*
 * Binds a list of posts to preview cells, each showing either the post image, loaded with Picasso,
 * or the post text. A click on any cell is passed on to one shared view given to the constructor,
 * by calling its performClick, so every preview acts as the same button. The holder looks up its
 * text and image views once, when the cell is inflated, and each bind only fills them in.
 */
package com.dalraria.pak;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.ViewHolder> {

    Activity activity;
    int ressource;
    ArrayList<Post> list;
    View vOnclick;

    public PreviewAdapter(Activity activity, int ressource, ArrayList<Post> objects, View vOnclick) {
        this.activity = activity;
        this.ressource = ressource;
        this.list = objects;
        this.vOnclick = vOnclick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ressource, parent, false);
        // The listener is an empty implementation of an interface with no methods, so it adds no
        // behaviour; clicks are wired in onBindViewHolder instead.
        return new ViewHolder(view, new ViewHolder.IMyViewHolderClicks(){});
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Post current = list.get(position);
        // Both visibilities are set on every bind because a recycled holder keeps the state of the
        // post it showed last.
        holder.image.setVisibility(current.hasImage ? View.VISIBLE : View.GONE);
        holder.text.setVisibility(current.hasImage ? View.GONE : View.VISIBLE);
        // Show the post image if it has one, its text otherwise
        if (current.hasImage) {
            // The URL is built from the pak ID and post ID; for example, pakID 3 and id 17 give
            // .../pak_3/post_17.jpg.
            String urlAddress = "http://media-host.example/images/pak_" + current.pakID + "/post_" + current.id + ".jpg";
            Picasso.with(activity).load(urlAddress).into(holder.image);
        }
        else
            holder.text.setText(current.text);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the click itself is forwarded, so the shared view is not told which post
                // was tapped.
                vOnclick.performClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list given at construction, so changes to that list show after the
        // adapter is notified.
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView text;
        ImageView image;
        public IMyViewHolderClicks mListener;

        public ViewHolder(View itemView, IMyViewHolderClicks listener) {

            super(itemView);

            this.itemView = itemView;
            this.mListener = listener;

            text = (TextView) itemView.findViewById(R.id.postPreviewText);
            image = (ImageView) itemView.findViewById(R.id.postPreviewImage);

        }

        public static interface IMyViewHolderClicks {
        }
    }
}
