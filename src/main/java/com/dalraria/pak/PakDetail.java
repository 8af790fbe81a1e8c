/*
 * Shows one pak, received as a Parcelable "pak" extra, with its text on top and its posts in a
 * two-column staggered grid that loadPosts fills from the server on start and on each swipe to
 * refresh. The add button opens an AddPostDialog, and a post it returns is put at the top of the
 * current adapter's list. A result with request code 1 is read as a picked image: onActivityResult
 * decodes it and hands the bitmap to addPostDialog, which must therefore already exist.
 */
package com.dalraria.pak;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class PakDetail extends AppCompatActivity {

    AddPostDialog addPostDialog;

    RecyclerView recyclerView;
    PostAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;

    Pak pak;

    TextView pakText;

    FloatingActionButton addPost;

    Uri outputFileUri;
    Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pak_detail);

        recyclerView = (RecyclerView) findViewById(R.id.rvPakDetail);
        pakText = (TextView) findViewById(R.id.pakDetailText);

        addPost=(FloatingActionButton)findViewById(R.id.btAddPost);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshPakDetail);


        Intent i = getIntent();
        // The extra must be present, since pak.text and pak.id are read without a null check.
        pak = i.getParcelableExtra("pak");

        pakText.setText(pak.text);
        // Returning false reports the long press as not consumed.
        pakText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        // Set the layout manager to your recyclerview
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);

        // Set up animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Create adapter with an empty list
        adapter = new PostAdapter(this, R.layout.layout_post_item, new ArrayList<Post>(), false);
        // Attach the adapter to the recyclerview to populate items
        recyclerView.setAdapter(adapter);

        addPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPostDialog = new AddPostDialog(PakDetail.this, pak.id, new AddPostDialog.OnDialogResult() {
                    @Override
                    public void finish(Post post) {
                        // Reads the adapter field when the dialog finishes, so the post goes into
                        // whichever adapter loadPosts set last.
                        adapter.list.add(0, post);
                        adapter.notifyItemInserted(0);
                    }
                });
                addPostDialog.show();
                // Copies the shown dialog window's attributes and overrides only width and height,
                // so it spans the screen width and wraps its content vertically.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = addPostDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
        });

        // Load publications
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                loadPosts();
            }
        });

        // Until this first reply the grid shows the empty adapter set above.
        loadPosts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 1 is handled; any other result is ignored.
        if (resultCode == RESULT_OK && requestCode == 1) {

            // A result without a uri keeps the outputFileUri already held and decodes that one.
            if(data.getData() != null){
                outputFileUri = data.getData();
            }

            try {
                image = MediaStore.Images.Media.getBitmap(getContentResolver(), outputFileUri);
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing readable was picked: the dialog stays on its image source choice.
                return;
            }

            // Reached only when decoding succeeded.
            addPostDialog.showImageSelected(image);
        }

    }

    /**
     * Asks the server for this pak's posts with the stored user id. A non-null reply replaces the
     * adapter and layout manager outright instead of merging, so posts added locally are replaced
     * by the server's list; a null reply leaves the grid as it is. The refresh spinner stops in
     * both cases.
     */
    private void loadPosts(){
        ServerRequest serverRequest = new ServerRequest(this);
        serverRequest.getPosts(pak.id, new UserLocalStore(PakDetail.this).getUserID(), new GetPostsCallback() {
            @Override
            public void done(ArrayList<Post> returnedPosts) {

                // If there are publications
                if(returnedPosts != null){
                    adapter = new PostAdapter(PakDetail.this, R.layout.layout_post_item, returnedPosts, false);
                    recyclerView.setAdapter(adapter);
                    // Set the layout manager to your recyclerview
                    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                    recyclerView.setLayoutManager(layoutManager);
                }
                swipeRefreshLayout.setRefreshing(false);
            }

        });
    }
}
