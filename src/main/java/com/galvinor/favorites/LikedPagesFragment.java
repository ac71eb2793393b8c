/*
 * Shows the signed-in user's liked pages from the Graph API me/likes edge in a RecyclerView,
 * loading them batch by batch as the list scrolls. loadLikedPages handles every load: the first
 * call sends the fields and access token, later calls follow the paging next URL saved from the
 * previous reply, and a reply without one ends paging. Calls share state through firstPage,
 * nextUrl, hasNext and the adapter, so resetPaging must run before a fresh load. On failure a
 * retry, a re-login dialog or a network dialog follows, chosen by the error body and a ping check.
 */
package com.galvinor.favorites;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.facebook.AccessToken;
import com.github.ybq.android.spinkit.SpinKitView;
import com.galvinor.activities.MainActivity;
import com.galvinor.adapters.PagesAdapter;
import com.galvinor.customs.RecyclerEndlessScrollListener;
import com.galvinor.models.Page;
import com.galvinor.services.GraphApiClient;
import com.galvinor.services.GraphResponseHandler;
import com.galvinor.youlikeclips.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikedPagesFragment extends Fragment {

    /**
     * Stays true until the first successful reply builds the adapter, so after a failed first load
     * the next attempt goes back to the me/likes URL.
     */
    private boolean firstPage = true;
    /**
     * Limits the no-more-pages snackbar to one showing per fragment instance; resetPaging does not
     * clear it.
     */
    private boolean noMorePagesShown = false;
    private RecyclerView recyclerView;
    /**
     * Paging next URL from the last reply, requested with empty params, so it must carry its own
     * query.
     */
    private String nextUrl = "";
    /**
     * Cleared only when a reply has no next link; after that loadLikedPages sends no request and
     * goes to the snackbar branch.
     */
    private boolean hasNext = true;
    private SpinKitView spinner;
    PagesAdapter adapter;
    LinearLayoutManager layoutManager;
    OnPageLikedListener listener;
    /**
     * Static and public, so every instance shares it and other classes can see it; it is true from
     * the start of a load until its reply or the no-more-pages branch.
     */
    public static boolean isLoading = false;
    /** Set while the one retry after a failed load is in flight. */
    private boolean retried = false;

    /**
     * The host must implement this, as onAttach enforces, and it is passed to each new
     * PagesAdapter.
     */
    public interface OnPageLikedListener {
        void onWatchVideos(String pageId, String pageName);
    }

    public LikedPagesFragment() {
    }

    public static LikedPagesFragment newInstance() {
        return new LikedPagesFragment();
    }

    /**
     * Sets isLoading first, builds the request from the paging state, then either sends it or,
     * when hasNext is false, ends the load without a request.
     */
    void loadLikedPages() {

        RequestParams params = new RequestParams();
        String url;
        isLoading = true;

        if (firstPage) {
            url = "https://graph.facebook.com/v2.8/me/likes";

            // Only the first request carries fields and token; later batches get them through
            // nextUrl.
            params.put("fields", "id,name,about,category,picture.type(large)");
            params.put("access_token", AccessToken.getCurrentAccessToken().getToken());
        } else {
            url = nextUrl;
        }

        if(hasNext) {
            GraphApiClient.getInstance().requestGraphApi(getContext(), url, params, new GraphResponseHandler() {
                @Override
                public void onSuccess(int code, Header[] headers, JSONObject jsonObject) {
                    isLoading = false;
                    retried = false;
                    // A reply after the fragment has left its activity has nowhere to show.
                    if (getActivity() == null) return;
                    try {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        ArrayList<Page> pagesList = new ArrayList<>();
                        String id, name, about, category, pictureUrl;
                        // A reply without a paging object throws here, and the catch drops the
                        // whole batch.
                        JSONObject paging = jsonObject.getJSONObject("paging");

                        if(paging.has("next")) {
                            nextUrl = paging.getString("next") ;
                        }else{
                            hasNext = false;
                        }

                        for (int i = 0; i < dataArray.length(); i++) {

                            JSONObject obj = dataArray.getJSONObject(i);
                            // Each missing field falls back to the undefined string resource, so
                            // an absent key never gives a Page a null.
                            id = obj.has("id")?obj.getString("id"):LikedPagesFragment.this.getResources().getString(R.string.undefined);
                            name = obj.has("name")?obj.getString("name"):LikedPagesFragment.this.getResources().getString(R.string.undefined);
                            about = obj.has("about")?obj.getString("about"):LikedPagesFragment.this.getResources().getString(R.string.undefined);
                            category = obj.has("category")?obj.getString("category"):LikedPagesFragment.this.getResources().getString(R.string.undefined);
                            // The picture is nested as picture.data.url; a picture object without
                            // data throws and drops the whole batch, not just this item.
                            pictureUrl = obj.has("picture")?obj.getJSONObject("picture").getJSONObject("data").getString("url"):LikedPagesFragment.this.getResources().getString(R.string.undefined);
                            pagesList.add(new Page(id, name, about, category, pictureUrl));
                        }

                        // The first batch creates the adapter and attaches it with the layout
                        // manager, and later batches append to it, so firstPage must stay true
                        // until this branch has run.
                        if (firstPage) {
                            adapter = new PagesAdapter(pagesList, listener, (MainActivity) LikedPagesFragment.this.getActivity());
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            firstPage = false;
                        } else {
                            // The size is read before appending so the insert range starts at the
                            // old end: with 25 items shown and 25 new pages, positions 25 to 49
                            // are announced.
                            int curSize = adapter.getItemCount();
                            adapter.addPages(pagesList);
                            adapter.notifyItemRangeInserted(curSize, pagesList.size());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after both a parsed and a malformed reply, so the spinner is hidden
                    // after any reply that arrives while attached.
                    spinner.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int code, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                    // Hides the spinner before the detached check, whereas onSuccess returns
                    // first.
                    spinner.setVisibility(View.INVISIBLE);
                    isLoading = false;
                    // A reply after the fragment has left its activity has nowhere to show.
                    if (getActivity() == null) return;
                    try {
                        // isOnline blocks until the ping process exits. A failure without a
                        // JSON body (a timeout) gets the network error, as offline does.
                        if (isOnline() && jsonObject != null) {

                            try{
                                // A body without error or code throws here, and the failure ends
                                // with no dialog and no retry.
                                String error = jsonObject.getJSONObject("error").getString("code");
                               // Any other code repeats the same request once, immediately.
                               // This includes the same nextUrl on later batches.
                               if(!error.equals("190")) { // unauthorize
                                   // After one automatic retry also fails, retried is cleared and
                                   // nothing more happens, so a later failure gets its own single
                                   // retry.
                                   if (!retried) {
                                       retried = true;
                                       loadLikedPages();
                                   } else {
                                       retried = false;
                                   }
                               }
                               else{
                                   showLoginError();
                               }


                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                        } else {
                            showNetworkError();
                        }
                    } catch (InterruptedException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else{
            isLoading = false;
            spinner.setVisibility(View.INVISIBLE);

            if(!noMorePagesShown) {
                Snackbar snackbar = Snackbar
                    .make(getActivity().findViewById(R.id.main_view
                        ), getResources().getString(R.string.no_more_pages), Snackbar.LENGTH_LONG); // create snackbar with the message
                View view = snackbar.getView(); // get it view
                TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
                textView.setGravity(Gravity.CENTER_HORIZONTAL); // move text to center
                view.setBackgroundColor(Color.parseColor("#4caf50")); // change background
                snackbar.show();
                noMorePagesShown = true;
            }
        }
    }

    public void showLoginError(){
        // It cannot be cancelled, so only the OK button closes it, and that button does nothing
        // else.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.error));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.please_re_login));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
    public void showNetworkError(){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.error));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.check_your_internet));
        // Retry calls loadLikedPages with the current paging state, so a failed first load starts
        // again at me/likes and a failed later batch repeats nextUrl.
        builder.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loadLikedPages();
            }
        });
        builder.show();
    }

    /**
     * A ping exit status of 0 counts as online. Any non-zero status, or no reply within 2
     * seconds, counts as offline.
     */
    public boolean isOnline() throws InterruptedException, IOException {
        Runtime runtime = Runtime.getRuntime();
        Process proc = runtime.exec("ping -c 1 -w 2 graph.facebook.com");
        // destroy in finally ends the child process on every path, including when waitFor is
        // interrupted.
        try {
            return proc.waitFor() == 0;
        } finally {
            proc.destroy();
        }
    }

    /**
     * Restores the first-load values but leaves the adapter and noMorePagesShown alone; the next
     * successful load replaces the adapter.
     */
    void resetPaging() {
        firstPage = true;
        nextUrl = "";
        hasNext = true;
    }

    // Inflates the fragment layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_two, container, false);
    }

    // The host context must handle liked page events
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnPageLikedListener) {
            listener = (OnPageLikedListener)context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement LikedPageListener");
        }
    }

    // Sets up the list with endless scrolling and loads the first page
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner and the list are looked up in the activity's views, not in this fragment's
        // inflated view, so the activity layout must contain both ids.
        spinner = (SpinKitView) getActivity().findViewById(R.id.spin_kit2);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.likedPagesRecyclerView);

        // The page and count arguments go unused because loadLikedPages tracks paging itself.
        recyclerView.addOnScrollListener(new RecyclerEndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                spinner.setVisibility(View.VISIBLE);
                loadLikedPages();
            }
        });

        // Paging is reset before the first load so a recreated view starts again at me/likes.
        resetPaging();
        loadLikedPages();
    }

    /**
     * Removes this fragment in a committed transaction and does not add or show any fragment.
     */
    public void showFragment() {
        ((AppCompatActivity) getActivity())
            .getSupportFragmentManager()
            .beginTransaction()
            .remove(this)
            .commit();
    }
}
