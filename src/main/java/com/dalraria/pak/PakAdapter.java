/*
 * Shows a list of paks, one inflated item per pak with its text, date and author, its post count
 * and a small grid of up to four of its top posts, which loadTopPosts fills through a
 * PreviewAdapter. Tapping an item opens PakDetail with the pak as the "pak" extra. The overflow
 * icon opens a popup whose delete entry can ask the server to remove the pak, then drops it from
 * the list the adapter was given.
 */
package com.dalraria.pak;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class PakAdapter extends RecyclerView.Adapter<PakAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied: PaksNewsfeed adds to and clears this same list and sends the
     * matching notify calls itself.
     */
    ArrayList<Pak> list;
    int ressource;
    Activity activity;
    Common common;
    UserLocalStore userLocalStore;

    /**
     * Creates a new PakAdapter.
     *
     * @param activity The activity used to start the detail screen and the server requests.
     * @param ressource The resource ID of the layout used for each pak item.
     * @param objects The paks to display.
     */
    public PakAdapter(Activity activity, int ressource, ArrayList<Pak> objects){
        this.activity = activity;
        this.ressource = ressource;
        this.list = objects;
        common = new Common();
        userLocalStore = new UserLocalStore(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(ressource, parent, false);
        return new ViewHolder(view, new ViewHolder.IMyViewHolderClicks() {});
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The listeners below capture this pak object rather than the position, so a later tap
        // still acts on this pak after items before it were inserted or removed.
        final Pak pak = list.get(position);

        // SET INFORMATION OF PAK
        holder.pakText.setText(pak.text);

        holder.pakUsername.setText(common.convertDateToSentence(pak.date) + " - " +pak.username);
        holder.pakNumberPosts.setText(pak.numberPosts + " posts");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, PakDetail.class);
                i.putExtra("pak", pak);

                activity.startActivity(i);
            }
        });
        // TOP 4 POST

        // Load publications
        holder.postsPreview.setVisibility(pak.numberPosts > 0 ? View.VISIBLE : View.GONE);
        // Hiding the preview is all a pak without posts needs, so no layout manager or preview
        // adapter is built for it.
        if(pak.numberPosts > 0){
            loadTopPosts(pak, holder.postsPreview, holder.itemView);
        }

        // MORE ACTION

        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(activity, v);
                // The delete entry, id 1, is added only when the pak's user id equals the stored
                // user id or the stored user id is 1; the entry with id 2 is added for everyone.
                if(pak.userID == userLocalStore.getUserID() || userLocalStore.getUserID() == 1) {
                    popup.getMenu().add(0,1,1,"Supprimer");
                }
                popup.getMenu().add(0,2,2,"Signaler");

                //Recogonize the action of menu
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // For id 1 the delete request goes out only when the pak has fewer than 10
                        // posts; with 10 or more nothing is sent.
                        if(item.getItemId()==1){
                            if(pak.numberPosts < 10) {
                                ServerRequest serverRequest = new ServerRequest(activity);
                                serverRequest.actionElement(1, pak.id, null, new GetPostsCallback() {
                                    @Override
                                    public void done(ArrayList<Post> returnedPosts) {

                                        // The index is looked up when the reply arrives because
                                        // the list may have shifted since binding; -1 means the
                                        // pak is already gone, for example after a refresh cleared
                                        // the list.
                                        int index = list.indexOf(pak);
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
    }

    /**
     * Fills the preview with the first min(numberPosts, 4) entries of pak.topPosts, so topPosts
     * must hold at least that many. Example: numberPosts 7 gives 4 posts, 2 columns and 300 dp;
     * numberPosts 2 gives 2 posts, 2 columns and 150 dp; numberPosts 1 gives 1 post, 1 column and
     * 150 dp.
     */
    private void loadTopPosts(Pak pak, RecyclerView  recyclerView, View onclick){

        // Because pak already load topPosts
        // and max number of topPosts is 4
        ArrayList<Post> list = new ArrayList<Post>();

        list.addAll(Arrays.asList(pak.topPosts).subList(0, pak.numberPosts <= 4 ? pak.numberPosts : 4));

        // One column for a single post, two otherwise.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager((pak.numberPosts > 1 ? 2 : 1), StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);

        int maxSize = 150;
        // More than two previews fill two rows of the two-column grid, so the height doubles from
        // 150 to 300 dp.
        if(list.size()>2){
            maxSize = 300;
        }

        // Converts dp to pixels with the screen density, e.g. 300 dp is 600 px at density 2.0; the
        // view's existing layout params are changed in place.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxSize, activity.getResources().getDisplayMetrics());
        recyclerView.getLayoutParams().height = size;

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The pak's item view is handed to the preview adapter with the copied posts.
        PreviewAdapter adapter = new PreviewAdapter(activity, R.layout.layout_post_preview, list, onclick);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the item's views once at creation so each bind only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        View itemView;
        public IMyViewHolderClicks mListener;
        TextView pakText;
        TextView pakUsername;
        TextView pakNumberPosts;
        RecyclerView postsPreview;
        ProgressBar progressBar;
        ImageView more;

        public ViewHolder(View itemView, IMyViewHolderClicks mListener) {

            super(itemView);
            this.itemView = itemView;
            this.mListener = mListener;

            pakText = (TextView) itemView.findViewById(R.id.pakText);
            pakUsername = (TextView) itemView.findViewById(R.id.pakUsernameDate);
            pakNumberPosts = (TextView) itemView.findViewById(R.id.pakNumberPosts);
            postsPreview = (RecyclerView) itemView.findViewById(R.id.pakPreview);
            more = (ImageView) itemView.findViewById(R.id.pakMore);
        }

        public interface IMyViewHolderClicks {
        }
    }
}
