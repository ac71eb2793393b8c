/*
 * Loads a feed of video items for one Graph API page and shows it in a RecyclerView that grows as
 * the user scrolls. onActivityCreated sets up the layout manager, the endless-scroll and
 * pull-to-refresh listeners, picks a start page from the saved file or the device country, and
 * calls switchPage. loadPosts builds the first-page request from currentPageId, or reuses the last
 * paging URL. Its success callback turns each item into a PageData, then either creates the
 * adapter or appends to it. firstLoad, hasMore and nextPageUrl carry the paging state between
 * calls; reload, switchPage and pull-to-refresh reset them, and onPause saves the start page.
 */
package com.galvinor.favorites;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.facebook.AccessToken;
import com.github.ybq.android.spinkit.SpinKitView;
import com.galvinor.activities.MainActivity;
import com.galvinor.adapters.VideosAdapter;
import com.galvinor.customs.RecyclerEndlessScrollListener;
import com.galvinor.location.CountryLocator;
import com.galvinor.models.PageData;
import com.galvinor.services.GraphApiClient;
import com.galvinor.services.GraphResponseHandler;
import com.galvinor.youlikeclips.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedFragment extends Fragment {

    /**
     * Created in onActivityCreated and handed to the endless-scroll listener there; it is attached
     * to the RecyclerView only when the first page of results arrives.
     */
    public LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Static, so every instance shares it; each loadPosts call sets it to true and both response
     * callbacks clear it.
     */
    public static boolean isLoading = false;
    /**
     * Static; becomes false when a response has no "paging.next". While false, loadPosts sends no
     * request and only shows the end-of-feed snackbar. reload, switchPage and pull-to-refresh set
     * it back to true.
     */
    private static boolean hasMore = true;
    private VideosAdapter adapter;
    private ProgressBar progressBar;
    private SpinKitView spinKit;
    private SwipeRefreshLayout refreshLayout;
    /**
     * While firstLoad is true, loadPosts builds the request from currentPageId and replaces the
     * adapter. endSnackShown limits the end-of-feed snackbar to one per page, and only switchPage
     * clears it.
     */
    private boolean firstLoad = true, endSnackShown = false;
    /** Set while the one retry after a failed load is in flight. */
    private boolean retried = false;
    /**
     * The page picked in onActivityCreated; onPause writes these two values to default_page.txt.
     */
    public static String savedPageId, savedPageName;
    /**
     * The page whose feed loadPosts requests, also used as the prefix for item ids that have no
     * "_".
     */
    private static String currentPageId;
    /**
     * Holds "paging.next" from the last response and is used as the whole request URL once
     * firstLoad is false; empty until the first page arrives.
     */
    private String nextPageUrl = "";
    // Pages whose feed is read from "/posts" instead of "/videos"
    private String[] pageIds = {
            "146505212039213", "102308909857388", "21785951839", "199098633470668", "112905748806596",
            "366827403332071", "271915499553486", "118526656660", "133535003711552", "100344450058745",
            "607178809314950", "173770089577", "271247409666545", "987351394629589", "446485138732839",
            "288730278152074", "148443325602223", "430723203647915", "710343432441411", "333488176665703",
            "587019288101298", "221317851322226", "784046145005746", "603024626445710", "636792853089500",
            "779688168827564", "1059991714011077", "541483892622947", "563768323673527", "286129434916705",
            "100706176800164", "751309515001310", "726275300792755", "648818605260993"
    };

    public FeedFragment() {
    }

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    /**
     * Removes this fragment from the activity through a fragment transaction; nothing is shown.
     */
    public void showFragment() {
        ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    public void showLoginError() {
        // A non-cancelable dialog whose OK button only closes it.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.error));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.please_re_login));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    public void showNoInternet() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.error));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.check_your_internet));
        // Retry calls loadPosts with the current paging state, so the failed first page, or the
        // failed next page, is requested again.
        builder.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadPosts(false);
            }
        });
        builder.show();
    }

    /**
     * Hides both loading indicators and ends a pull-to-refresh; every path through loadPosts ends
     * up here.
     */
    public void hideLoading() {
        progressBar.setVisibility(View.INVISIBLE);
        spinKit.setVisibility(View.INVISIBLE);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Counts as online only if one ping exits with status 0; an unknown host or a timeout gives
     * false. Waits for the process to finish, at most 2 seconds.
     */
    public boolean hasInternet() throws InterruptedException, IOException {
        Process p1 = java.lang.Runtime.getRuntime().exec("ping -c 1 -w 2 graph.facebook.com");
        try {
            int returnVal = p1.waitFor();
            return (returnVal == 0);
        } finally {
            p1.destroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onViewCreated looks its widgets up through the activity, not through this returned view.
        return inflater.inflate(R.layout.fragment_one, container, false);
    }

    /**
     * Same reset as pull-to-refresh, plus the progress bar. It keeps currentPageId and
     * endSnackShown, unlike switchPage. MainActivity's refresh callback reaches this method.
     */
    public void reload() {
        progressBar.setVisibility(View.VISIBLE);
        firstLoad = true;
        hasMore = true;
        nextPageUrl = "";
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        loadPosts(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on each attach: the activity's refresh request reloads the current page, and
        // a page choice goes to switchPage.
        MainActivity.setAccessCallback(new MainActivity.AccessCallback() {
            @Override
            public void refresh() {
                reload();
            }

            @Override
            public void onResult(String pageId, String pageName) {
                switchPage(pageId, pageName);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups must happen before onActivityCreated and loadPosts, which use recyclerView
        // and refreshLayout right away.
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar1);
        spinKit = (SpinKitView) getActivity().findViewById(R.id.spin_kit);
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.FeedsRecyclerView);
    }

    /**
     * showProgress only turns on the progress bar when no pull-to-refresh is running. The request
     * result is handled asynchronously in the handler below.
     */
    public void loadPosts(final Boolean showProgress) {

        final String url;
        final RequestParams params = new RequestParams();
        isLoading = true;

        if (firstLoad) {
            String graphPath = "https://graph.facebook.com/v2.8/";
            Log.i(FeedFragment.class.getSimpleName(), "graphPath: " + graphPath);

            // Pages listed in pageIds are read as posts, 60 per request; every other page is read
            // as videos, 15 per request.
            if (contains(pageIds, currentPageId)) {
                url = graphPath + currentPageId + "/posts";
                params.put("fields", "name,source,message,full_picture,id,parent_id,created_time,comments.summary(true).limit(0),likes.summary(true).limit(0)");
                params.put("limit", "60");
            } else {
                url = graphPath + currentPageId + "/videos";

                // With HDThumbnails on, the request asks for "thumbnails", a list with uri, width
                // and height; otherwise it asks for the single "picture". The parser below reads
                // whichever field came back.
                boolean thumbnails = PreferenceManager.getDefaultSharedPreferences((getContext())).getBoolean("HDThumbnails", false);

                if (thumbnails)
                    params.put("fields", "title,source,description,thumbnails,id,parent_id,created_time,comments.summary(true).limit(0),likes.summary(true).limit(0)");
                else
                    params.put("fields", "title,source,description,picture,id,parent_id,created_time,comments.summary(true).limit(0),likes.summary(true).limit(0)");
                params.put("limit", "15");
            }

            // Only the first request gets the token and fields; later requests send an empty
            // params object to nextPageUrl.
            params.put("access_token", AccessToken.getCurrentAccessToken().getToken());

        } else {
            url = this.nextPageUrl;
        }


        // No request is sent once the last page had no next link; the snackbar below is shown
        // instead.
        if (hasMore) {
            if (!refreshLayout.isRefreshing() && showProgress)
                progressBar.setVisibility(View.VISIBLE);

            GraphApiClient.getInstance().requestGraphApi(getContext(), url, params, new GraphResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    isLoading = false;
                    retried = false;
                    // A reply after the fragment has left its activity has nowhere to show.
                    if (getActivity() == null) return;
                    ArrayList<PageData> datas = new ArrayList<>();

                    try {

                        // A missing "data" array, or any required field below, throws
                        // JSONException. The catch then skips the adapter update for the whole
                        // response, but hideLoading still runs.
                        JSONArray data = response.getJSONArray("data");
                        JSONObject pages;
                        if (response.has("paging")) {
                            pages = response.getJSONObject("paging");
                        } else {
                            pages = new JSONObject();
                        }

                        // A response with no "paging" or no "next" marks the end, so the next
                        // scroll only shows the snackbar.
                        if (pages.has("next"))
                            nextPageUrl = pages.getString("next");
                        else
                            hasMore = false;

                        for (int i = 0; i < data.length(); i++) {

                            String title, description, videoUrl, coverUrl, coverWidth, coverHeight;

                            JSONObject page = data.getJSONObject(i);

                            // Only items whose source contains "fbcdn" are kept. A page can
                            // therefore add fewer items than the limit, or none.
                            if (page.has("source") && page.getString("source").contains("fbcdn")) {

                                videoUrl = page.getString("source");
                                String publishDate = page.getString("created_time");

                                // "name" is the post field and "title" the video field; with
                                // neither, the untitled string is used.
                                title = page.has("name") ? page.getString("name") :
                                        page.has("title") ? page.getString("title") :
                                                FeedFragment.this.getResources().getString(R.string.untitled);

                                // full_picture comes from posts and picture from videos without
                                // HD; otherwise the first HD thumbnail is used. Width and height
                                // are only known in that last case and stay empty otherwise.
                                if (page.has("full_picture")) {
                                    coverUrl = page.getString("full_picture");
                                    coverWidth = coverHeight = "";
                                } else if (page.has("picture")) {
                                    coverUrl = page.getString("picture");
                                    coverWidth = coverHeight = "";
                                } else {
                                    coverUrl = page.getJSONObject("thumbnails").getJSONArray("data").getJSONObject(0).getString("uri");
                                    coverWidth = page.getJSONObject("thumbnails").getJSONArray("data").getJSONObject(0).getString("width");
                                    coverHeight = page.getJSONObject("thumbnails").getJSONArray("data").getJSONObject(0).getString("height");
                                }

                                description = page.has("message") ? page.getString("message") :
                                        page.has("description") ? page.getString("description") :
                                                FeedFragment.this.getResources().getString(R.string.no_description);

                                String parentId = page.has("parent_id") ? page.getString("parent_id") : "";
                                // Ids already containing "_" are kept; otherwise the page id is
                                // prefixed, so video "123" on page "456" becomes "456_123".
                                String postId = page.getString("id").contains("_") ? page.getString("id") : currentPageId + "_" + page.getString("id");

                                // With summary(true).limit(0), only the totals are returned. A
                                // missing "comments" or "likes" object throws, and a missing
                                // total_count becomes "0".
                                JSONObject commentSum = page.getJSONObject("comments").getJSONObject("summary");
                                String comments = commentSum.has("total_count") ? commentSum.getString("total_count") : "0";

                                JSONObject likeSum = page.getJSONObject("likes").getJSONObject("summary");
                                String likes = likeSum.has("total_count") ? likeSum.getString("total_count") : "0";

                                PageData data1 = new PageData(title, videoUrl, coverUrl, description, postId, parentId, publishDate, comments, likes, coverWidth, coverHeight);
                                // Regular entries get position 1; the extra entry inserted below
                                // gets 2.
                                data1.setPosition(1);
                                datas.add(data1);
                            }
                        }

                        if (firstLoad) {
                            Boolean isTablet = false;
                            // The width in dp is widthPixels / density. For example, 1080 px at
                            // density 3.0 gives 360 dp, which adds the extra entry, while 480 px
                            // at 1.5 gives 320 dp, which does not. It is only checked when more
                            // than 2 items were kept.
                            if (datas.size() > 2) {
                                DisplayMetrics displayMetrics = FeedFragment.this.getContext().getResources().getDisplayMetrics();
                                float density = 0.0f;
                                if (displayMetrics != null) {
                                    density = ((float) displayMetrics.widthPixels) / displayMetrics.density;
                                }
                                if (density >= 360.0f)
                                    isTablet = true;
                            }

                            // Extra entry inserted at the second position on wide screens
                            if (isTablet) {
                                // All eleven fields are empty strings; only its position, 2, sets
                                // it apart.
                                PageData data1 = new PageData("", "", "", "", "", "", "", "", "", "", "");
                                data1.setPosition(2);
                                datas.add(1, data1);
                            }

                            // Only the first page creates the adapter and attaches layoutManager,
                            // which onActivityCreated() must already have created.
                            adapter = new VideosAdapter(datas);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setLayoutManager(layoutManager);
                            // The toast fires when the first page kept no items; the empty adapter
                            // is still installed.
                            if (datas.size() == 0) {
                                Toast toast = Toast.makeText(FeedFragment.this.getActivity(), FeedFragment.this.getResources().getString(R.string.no_videos), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            firstLoad = false;
                        } else {
                            // The range starts at the old count. With 15 existing items and 12 new
                            // ones, positions 15 to 26 are notified.
                            int itemCount = adapter.getItemCount();
                            adapter.addVideos(datas);
                            adapter.notifyItemRangeInserted(itemCount, datas.size());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    hideLoading();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    // If offline, or on a failure without a JSON body (a timeout), a retry dialog
                    // is shown. Error code 190 asks the user to log in again. Any other code
                    // retries once, right away, with the same paging state, and a response
                    // without "error" is only logged.
                    hideLoading();
                    // Both the loading indicators and isLoading are reset even when the fragment
                    // has already left its activity.
                    isLoading = false;
                    // A reply after the fragment has left its activity has nowhere to show.
                    if (getActivity() == null) return;
                    try {
                        // The ping runs on every failure. If it throws, the catch below only logs,
                        // and neither dialog nor retry happens.
                        if (!hasInternet() || response == null) {
                            showNoInternet();
                        } else {
                            try {
                                // getString turns a numeric code into text, so a code of 190
                                // compares equal to "190".
                                JSONObject error = response.getJSONObject("error");
                                // 190: access token is no longer valid
                                if (error.getString("code").equals("190")) {
                                    showLoginError();
                                } else if (!retried) {
                                    // The retry reuses firstLoad and nextPageUrl as they are. If
                                    // the retry also fails with another code, retried is cleared
                                    // with no request or dialog, so a later failure can retry once
                                    // more.
                                    retried = true;
                                    loadPosts(false);
                                } else {
                                    retried = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (InterruptedException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (!endSnackShown) {
                // Needs a view with id main_view in the activity, plus the snackbar's own text
                // view to center the message.
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.main_view), getResources().getString(R.string.no_more_videos), Snackbar.LENGTH_LONG);
                View view = snackbar.getView();
                TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                view.setBackgroundColor(Color.parseColor("#4caf50"));
                snackbar.show();
                endSnackShown = true;
            }
            hideLoading();
        }
    }

    /**
     * A linear scan calling s.equals(v), so a null v gives false; array entries must not be null.
     */
    public static boolean contains(final String[] array, final String v) {
        boolean result = false;
        for (String s : array) {
            if (s.equals(v)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Each entry is followed by a comma, so {"123", "Name"} becomes "123,Name,". An IOException is
     * logged and nothing else happens.
     */
    private void savePages(String[] categories) {
        try {
            OutputStreamWriter out = new OutputStreamWriter(getContext().openFileOutput("default_page.txt", Context.MODE_PRIVATE));

            for (String category : categories) {
                out.write(category);
                out.write(",");
            }

            out.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Lines are joined with no separator and split on commas. split drops trailing empty strings,
     * so "123,Name," gives two parts. A missing or unreadable file is logged and gives an empty
     * array.
     */
    private String[] readSavedPages(String filename) {
        String ret = "";
        String[] cursor = new String[0];

        try {
            InputStream inputStream = getActivity().openFileInput(filename);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
                cursor = ret.split(",");
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return cursor;
    }

    /**
     * Resets all paging state, including the end snackbar, and loads the new page with the
     * progress bar. savedPageId and savedPageName are not changed here.
     */
    public void switchPage(String pageId, String pageName) {
        getActivity().setTitle(pageName);
        endSnackShown = false;
        firstLoad = true;
        hasMore = true;
        nextPageUrl = "";
        currentPageId = pageId;
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        loadPosts(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout manager has to exist before the first success callback attaches it; the first
        // request is only sent at the end of this method.
        layoutManager = new LinearLayoutManager(getContext());
        // Each scroll past the end shows the small spinner and asks for the next page. Once
        // hasMore is false, such calls only show the snackbar once and hide the spinner.
        recyclerView.addOnScrollListener(new RecyclerEndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                spinKit.setVisibility(View.VISIBLE);
                loadPosts(false);
            }
        });

        // Clears the list and paging state but keeps endSnackShown, so the end snackbar does not
        // return for this page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                firstLoad = true;
                hasMore = true;
                nextPageUrl = "";
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                loadPosts(false);
            }
        });

        String[] info = readSavedPages("default_page.txt");
        String finalPageName = null;
        String finalPageId = null;

        // Exactly two saved parts are needed. A missing file, or a page name containing a comma,
        // falls back to the country choice.
        if (info.length == 2) {
            finalPageId = info[0];
            finalPageName =  info[1];

        } else {
            String country = CountryLocator.getInstance().getCountry(getActivity());

            if (country != null) {
                // Matches the country name or its two- or three-letter code, ignoring case. Those
                // matches and an unknown country pick one page; any other country picks the other.
                if (country.equalsIgnoreCase("Thailand") || country.equalsIgnoreCase("th") || country.equalsIgnoreCase("tha")) {
                    finalPageId = "221317851322226";
                    finalPageName = "YouLike (คลิปเด็ด)";
                } else {
                    finalPageId = "146505212039213";
                    finalPageName = "UNILAD";
                }
            } else {
                finalPageId = "221317851322226";
                finalPageName = "YouLike (คลิปเด็ด)";
            }
        }

        // Kept in the static saved fields so onPause can persist this choice for the next start.
        currentPageId = savedPageId = finalPageId;
        savedPageName = finalPageName;

        switchPage(currentPageId, finalPageName);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int shareItemId = 1;
        // A single share item with id 1 in group 0.
        menu.add(0, shareItemId, 0, getResources().getString(R.string.share));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Written on every pause and read back by readSavedPages in the next onActivityCreated.
        String[] pages = {savedPageId, savedPageName};
        savePages(pages);
    }
}
