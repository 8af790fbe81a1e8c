/*
 * Shows the paks newsfeed as a vertical list fed by PakAdapter, loaded from the server in pages
 * that begin at offset startRow. loadPaks runs from onCreate, again when scrolling nears the end,
 * and on swipe to refresh after the list is emptied; the loading flag keeps scroll events from
 * requesting a page while one is pending. Paks added through AddPakDialog go to the top of the
 * same list without moving startRow.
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
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public class PaksNewsfeed extends Fragment {

    /**
     * Null until onCreateView or the first reply builds one; loadPaks checks it to choose between
     * creating and appending.
     */
    PakAdapter adapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The first page is requested before the view exists, so its reply may arrive before or
        // after onCreateView.
        loadPaks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView;
        super.onCreateView(inflater, container, savedInstanceState);
        // Get contentView associated
        contentView = inflater.inflate(R.layout.fragment_newsfeed, container, false);

        // Define recyclerView
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rvNewsfeed);
        btnAddPak = (FloatingActionButton) contentView.findViewById(R.id.btnAddPak);
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshNewsfeed);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Set adapter to recyclerViews paks; a view built again keeps the paks loaded so far
        adapter = new PakAdapter(getActivity(), R.layout.layout_pak_item, adapter != null ? adapter.list : new ArrayList<Pak>());
        recyclerView.setAdapter(adapter);

        btnAddPak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPakDialog addPakDialog = new AddPakDialog(getActivity(), new AddPakDialog.OnDialogResult() {
                    @Override
                    public void finish(Pak pak) {
                        adapter.list.add(0, pak);
                        adapter.notifyItemInserted(0);
                        recyclerView.smoothScrollToPosition(0);
                    }
                });
                addPakDialog.show();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = addPakDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast relies on the LinearLayoutManager set earlier in this method.
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();


                // Load the next paks when the end of the list is close,
                // only while the number loaded so far is a multiple of 20
                if ((startRow % 20 == 0) && (loading)
                        && ((visibleItemCount+pastVisiblesItems + 5) >= totalItemCount)) {

                    // Example: 20 loaded, first visible at 12 and 4 visible gives 12 + 4 + 5 = 21
                    // >= 20, so the next page is requested; after a reply of 13 paks startRow is
                    // 33, not a multiple of 20, so scrolling requests no more until a refresh.
                    loading = false;
                    loadPaks();

                }
            }
        });

        // PAKS REFRESHING
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {

                // Resets paging and empties the shared list before loading again, so the reply is
                // appended to an empty list from index 0.
                startRow = 0;
                adapter.notifyItemRangeRemoved(0,adapter.list.size());
                adapter.list.clear();
                loadPaks();
            }
        });

        return contentView;
    }

    FloatingActionButton btnAddPak;

    /**
     * Scroll metrics, written and read only inside the scroll listener.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;

    /**
     * True when no page request is pending; loadPaks sets it false and only a non-null reply sets
     * it back, so after a null reply scrolling requests nothing until a refresh succeeds.
     */
    boolean loading = true;
    /**
     * Count of paks received from the server, used as the offset of the next page; paks added
     * through the dialog are not counted.
     */
    int startRow = 0;

    private void loadPaks(){
        // Every load, a refresh's too, stops scroll events from asking for the same page again
        // until its reply sets loading back to true.
        loading = false;
        ServerRequest serverRequest = new ServerRequest(getActivity());
        serverRequest.getPaks(startRow, new GetPaksCallback() {
            @Override
            public void done(ArrayList<Pak> returnedPaks) {

                if(returnedPaks != null){
                    // When no adapter exists yet, the reply's own list becomes the adapter's list.
                    if(adapter == null) {
                        adapter = new PakAdapter(getActivity(), R.layout.layout_pak_item, returnedPaks);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.list.addAll(returnedPaks);
                        // The new items start after all those listed before, a pak added through
                        // the dialog included.
                        adapter.notifyItemRangeInserted(adapter.list.size() - returnedPaks.size(), returnedPaks.size());
                    }
                    // Example: 21 items listed (20 loaded plus 1 from the dialog) and 20 returned
                    // give 41 items and an insert of 20 starting at 21, while startRow goes from
                    // 20 to 40.
                    startRow += returnedPaks.size();
                    loading = true;
                }

                // Stops the refresh spinner whether or not the reply held paks.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
