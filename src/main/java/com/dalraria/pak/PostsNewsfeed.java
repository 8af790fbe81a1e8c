/*
 * Shows the user's posts in a scrolling list that can be refreshed by swiping down. Posts are
 * requested from the server once when the fragment is created and again on each swipe. When the
 * server answers, the callback swaps in an adapter over the returned posts and stops the refresh
 * spinner. The view references and the adapter are fields because both onCreateView and that
 * asynchronous callback use them.
 */
package com.dalraria.pak;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PostsNewsfeed extends Fragment {

    RecyclerView recyclerView;
    FloatingActionButton btnAddPak;
    SwipeRefreshLayout swipeRefreshLayout;
    PostAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLastPosts();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_newsfeed, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvNewsfeed);
        btnAddPak = (FloatingActionButton) view.findViewById(R.id.btnAddPak);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshNewsfeed);

        // The add button from the shared layout stays hidden in this feed.
        btnAddPak.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with an empty list so the view has an adapter until the first load completes; a
        // view built again keeps the posts loaded so far.
        adapter = new PostAdapter(getActivity(), R.layout.layout_post_item, adapter != null ? adapter.list : new ArrayList<Post>(), true);
        recyclerView.setAdapter(adapter);

        // A swipe starts a new load, and the spinner it shows keeps turning until the load
        // callback clears it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLastPosts();
            }
        });

        return view;
    }

    private void loadLastPosts() {
        ServerRequest serverRequest = new ServerRequest(getActivity());
        // The request carries the user ID read from local storage. The callback runs once the
        // server responds, so it uses whatever recyclerView and swipeRefreshLayout hold at that
        // moment, not when the request was made.
        serverRequest.getPosts(null, new UserLocalStore(getActivity()).getUserID(), new GetPostsCallback() {
            @Override
            public void done(ArrayList<Post> posts) {
                if (posts != null) {
                    // Each successful load replaces the adapter with a new one over the returned
                    // list. A null result leaves the list unchanged.
                    adapter = new PostAdapter(getActivity(), R.layout.layout_post_item, posts, true);
                    recyclerView.setAdapter(adapter);
                }
                // This runs for both outcomes, so a failed load with a null list still ends the
                // refresh animation.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
