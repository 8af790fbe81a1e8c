/*
 * Shows posts, one item per post with date and author, optional text, an optional image loaded
 * with Picasso from an address built from the pak and post ids, and a like count. withPakText
 * switches between showing the post's pak text, which opens PakDetail when tapped, with no side
 * margins, and hiding it with 5 dp margins all round. Likes change locally at once and go to the
 * server with the button disabled until the reply; the overflow menu can ask the server to delete
 * a post and then drops it from the list.
 */
package com.dalraria.pak;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {
    /**
     * Kept by reference: PakDetail inserts new posts into this list itself and then sends the
     * notify call.
     */
    ArrayList<Post> list;
    int ressource;
    Activity activity;
    UserLocalStore userLocalStore;
    boolean withPakText;
    /**
     * Creates a new PostAdapter.
     *
     * @param activity The activity used to load images, start screens and send server requests.
     * @param ressource The resource ID of the layout used for each post item.
     * @param objects The posts to display.
     * @param withPakText Whether the text of the post's pak is shown.
     */
    public PostAdapter(Activity activity, int ressource, ArrayList<Post> objects, boolean withPakText){
        this.activity = activity;
        this.ressource = ressource;
        this.list = objects;
        this.withPakText = withPakText;
        // Get information about user
        userLocalStore = new UserLocalStore(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(ressource, parent, false);
        return new ViewHolder(view, new ViewHolder.IMyViewHolderClicks() {
        });
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // post.text and post.likes must not be null, since their length and toString are read
        // without checks.
        final Post post = list.get(position);

        Common common = new Common();
        holder.username.setText(common.convertDateToSentence(post.date) + " par " + post.username);

        // Attribute text and image
        holder.text.setVisibility(post.text.length() > 0 ? View.VISIBLE : View.GONE);
        // Visibility is set on every bind because holders are recycled between posts with and
        // without an image.
        holder.image.setVisibility(post.hasImage ? View.VISIBLE : View.GONE);

        holder.numberLike.setText(post.likes.toString());
        holder.like.setBackgroundResource(post.liked ? R.drawable.like : R.drawable.no_like);

        if(post.hasImage) {
            // The image is requested only for posts that have one, from an address built from
            // pakID and id.
            Picasso.with(activity).load("http://pakapp.example/images/pak_" +post.pakID+"/post_" + post.id + ".jpg").into(holder.image);
        }

        // A null listener on posts without an image clears a listener left by a recycled holder.
        // A tap before Picasso has set the loaded bitmap shows nothing.
        View.OnClickListener image_onClick = !post.hasImage ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(holder.image.getDrawable() instanceof BitmapDrawable)) return;
                common.showPictureFullScreen(((BitmapDrawable)holder.image.getDrawable()).getBitmap(), activity);
            }
        };

        holder.image.setOnClickListener(image_onClick);

        // Text is set only when non-empty; empty text is hidden above, so any text a recycled
        // holder kept is never seen.
        if(post.text.length() > 0) {
            holder.text.setText(post.text);
        }
        // Set value needed
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips liked and moves the count by one at once, e.g. 5 unliked becomes 6 liked,
                // and a second tap brings it back to 5.
                post.liked = !post.liked;
                post.likes = (post.liked ? post.likes + 1 : post.likes - 1);

                holder.numberLike.setText(post.likes.toString());
                holder.like.setBackgroundResource(post.liked ? R.drawable.like : R.drawable.no_like);
                // The button stays unclickable until the server replies, whatever the reply holds,
                // so two like requests for this holder cannot overlap.
                holder.like.setClickable(false);

                ServerRequest serverRequest = new ServerRequest(activity);
                // post.liked already holds the new state, and that state is what is sent.
                serverRequest.likePost(post.id, userLocalStore.getUserID(), post.liked, new GetPostsCallback() {
                    @Override
                    public void done(ArrayList<Post> returnedPosts) {
                        holder.like.setClickable(true);
                    }

                });
            }
        });

        // SET ACTION MORE
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(activity, v);
                // As for paks, delete (id 1) is added for the post's own user or stored user id 1,
                // and id 2 for everyone.
                if(post.userID == userLocalStore.getUserID() || userLocalStore.getUserID() == 1) {
                    popup.getMenu().add(0,1,1,"Supprimer");
                }
                popup.getMenu().add(0,2,2,"Signaler");

                //Recogonize the action of menu
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(item.getItemId()==1){
                            // The delete request, action 2 with both pak and post ids, is sent
                            // only for posts with fewer than 10 likes.
                            if(post.likes < 10) {
                                ServerRequest serverRequest = new ServerRequest(activity);
                                serverRequest.actionElement(2, post.pakID,post.id, new GetPostsCallback() {
                                    @Override
                                    public void done(ArrayList<Post> returnedPosts) {

                                        // Looked up by object at reply time because positions may
                                        // have moved; -1 means the post is already gone.
                                        int index = list.indexOf(post);
                                        if(index >= 0) {
                                            list.remove(index);
                                            notifyItemRemoved(index);
                                        }
                                    }

                                });
                            }
                        }
                        return true;
                    }
                });
            }
        });

        holder.pakText.setVisibility(withPakText ? View.VISIBLE : View.GONE);

        if(withPakText) {
            holder.pakText.setText(post.pakText);

            // The Pak handed to PakDetail is built from the post's pak id and pak text alone.
            final Pak p = new Pak(post.pakID, post.pakText);
            holder.pakText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, PakDetail.class);
                    i.putExtra("pak", p);

                    activity.startActivity(i);
                }
            });
        }

        // New params are built on each bind, replacing whatever the recycled root view had.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        int sizeInDP = 5;
        // 5 dp in pixels for this screen, e.g. 10 px at density 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, activity.getResources().getDisplayMetrics());
        // With pak text the left and right margins are 0 and top and bottom are 5 dp; without it
        // all four are 5 dp.
        params.setMargins(withPakText ? 0 : margin, margin, (!withPakText ? margin : 0), margin);
        holder.rootView.setLayoutParams(params);
    }

    @Override

    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each post item's views once at creation; the rootPost view must be a LinearLayout
     * for the cast to hold.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        View itemView;
        public IMyViewHolderClicks mListener;
        LinearLayout rootView;
        TextView text;
        ImageView more;
        ImageView image;
        ImageView like;
        TextView numberLike;
        TextView username;

        TextView pakText;

        public ViewHolder(View itemView, IMyViewHolderClicks mListener) {

            super(itemView);
            this.itemView = itemView;
            this.mListener = mListener;

            rootView = (LinearLayout) itemView.findViewById(R.id.rootPost);
            text = (TextView) itemView.findViewById(R.id.postText);
            more = (ImageView) itemView.findViewById(R.id.postMore);
            image = (ImageView) itemView.findViewById(R.id.postImage);
            like = (ImageView) itemView.findViewById(R.id.postLike);
            numberLike = (TextView) itemView.findViewById(R.id.postNumberLike);

            username = (TextView) itemView.findViewById(R.id.postUsername);

            pakText = (TextView) itemView.findViewById(R.id.postPakText);
        }

        public interface IMyViewHolderClicks {
        }
    }
}
