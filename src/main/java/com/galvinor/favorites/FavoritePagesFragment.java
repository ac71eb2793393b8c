/*
 * Shows the user's favorite pages in a list and lets them search for more, with all page details
 * fetched from the Graph API. onResume() fills the shared favoriteIds from the saved file or from
 * a default list chosen by country. loadPages() then requests details for those ids and fills the
 * recycler, and onPause() writes the possibly changed list back. In the search dialog, typing is
 * debounced through handler and SearchTask, and SearchCallback gathers the matching ids into
 * searchIds. Those ids come back through loadPages() in SEARCH mode, which fills the dialog's list
 * instead of the recycler. A chosen result can be opened through the host listener or put at the
 * front of favoriteIds, which triggers a reload.
 */
package com.galvinor.favorites;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.facebook.AccessToken;
import com.galvinor.BusMarker;
import com.galvinor.activities.MainActivity;
import com.galvinor.adapters.PageAdapter;
import com.galvinor.adapters.SearchedPagesAdapter;
import com.galvinor.location.CountryLocator;
import com.galvinor.models.Page;
import com.galvinor.services.GraphApiClient;
import com.galvinor.services.GraphResponseHandler;
import com.galvinor.youlikeclips.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritePagesFragment extends Fragment {

    /**
     * Implemented by the host activity, which onAttach() requires; it receives a page's id and
     * name when that page's videos are chosen.
     */
    public interface  FavoriteFragmentListener {
        public void onWatchVideos(String id, String title);
    }

     /**
      * Ids from the latest search: showSearchDialog() gives a fresh list, SearchCallback refills
      * it, and loadPages() removes any id that the detail request returns nothing for.
      */
     ArrayList<String> searchIds;
    /**
     * Latest non-empty text typed in the search field; SearchTask reads it when it runs, not when
     * it is scheduled.
     */
    String searchQuery;

    AlertDialog searchDialog;
    FavoriteFragmentListener listener;
    RecyclerView favoritesRecycler;
    ListView searchListView;
    /**
     * Detail lists rebuilt by every loadPages() call: pages backs the favorites recycler and
     * searchPages the search dialog's list, each in the order of the ids passed.
     */
    ArrayList<Page> pages;
    ArrayList<Page> searchPages;
    /**
     * Static, so every instance shares it; each successful NORMAL load replaces it with a new
     * adapter.
     */
    public static PageAdapter pageAdapter;
    SearchedPagesAdapter searchAdapter;
    /**
     * Shared across instances. onResume() rebuilds it, loadPages can prune it in place, and onPause() writes it
     * to the file.
     */
    public static ArrayList<String> favoriteIds;


    /**
     * Private app file holding the favorite ids, written by saveIds() and read by readIds().
     */
    public final String fileName = "data.txt";
    /**
     * Writes each id followed by a comma and replaces the file, so ["a", "b"] becomes "a,b,".
     * readIds() gets ["a", "b"] back because split drops the trailing empty piece. An empty array
     * leaves an empty file, which reads as no ids, and a write error is only logged.
     */
    private void saveIds(String[] ids) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getContext().openFileOutput(fileName, Context.MODE_PRIVATE));
            for (String s : ids) {
                outputStreamWriter.write(s);
                outputStreamWriter.write(",");
            }
            outputStreamWriter.close();
        } catch (IOException e) {
            android.util.Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    public static FavoritePagesFragment newInstance () {
        return new FavoritePagesFragment();
    }

    /**
     * Default favorites, used when no ids are saved and the country is Thailand or unknown; pages
     * are shown in this order.
     */
    String[] defaultIdsThailand = {"221317851322226", "784046145005746", "603024626445710",
            "636792853089500", "779688168827564", "1059991714011077", "541483892622947",
            "563768323673527", "286129434916705", "100706176800164", "751309515001310",
            "726275300792755", "648818605260993", "146505212039213", "102308909857388",
            "21785951839", "199098633470668", "112905748806596", "366827403332071",
            "271915499553486", "118526656660", "133535003711552", "100344450058745",
            "607178809314950", "173770089577", "271247409666545", "987351394629589",
            "446485138732839", "288730278152074", "148443325602223", "430723203647915",
            "710343432441411", "333488176665703", "587019288101298"};

    /**
     * The same ids as defaultIdsThailand, with its first thirteen moved to the end, so only the
     * display order differs.
     */
    String[] defaultIdsOther = {"146505212039213", "102308909857388", "21785951839",
            "199098633470668", "112905748806596", "366827403332071", "271915499553486",
            "118526656660", "133535003711552", "100344450058745", "607178809314950",
            "173770089577", "271247409666545", "987351394629589", "446485138732839",
            "288730278152074", "148443325602223", "430723203647915", "710343432441411",
            "333488176665703", "587019288101298",
            "221317851322226", "784046145005746", "603024626445710", "636792853089500",
            "779688168827564", "1059991714011077", "541483892622947", "563768323673527",
            "286129434916705", "100706176800164", "751309515001310", "726275300792755",
            "648818605260993"};

    /**
     * Lines are joined without a separator, so the whole file is read as one comma-separated list.
     * A missing, empty or unreadable file yields an empty array, which makes onResume() fall back to
     * the defaults.
     */
    private String[] readIds(String filename) {
        String ret = "";
        String[] ids = new String[0];

        try {
            InputStream inputStream = this.getActivity().openFileInput(filename);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();

                // An empty file (an emptied list) gives no ids, as a missing one does.
                if (!ret.isEmpty()) ids = ret.split(",");
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ids;
    }

    /**
     * The no-argument constructor binds it to the looper of the thread that creates the fragment;
     * it only schedules searchTask.
     */
    Handler handler = new Handler();
     /**
      * A single task object is reused so that removeCallbacks() in the text watcher can cancel the
      * pending search before posting it again.
      */
     Runnable searchTask = new SearchTask(this);

    /**
     * The dialog cannot be cancelled; its only button retries the favorites load, and a repeated
     * failure may show this dialog again.
     */
    public void showNetworkError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.error));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.check_your_internet));
        builder.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadPages("NORMAL", favoriteIds);
            }
        });
        builder.show();
    }

    /**
     * Runs an external ping and blocks the calling thread until it exits, at most 2 seconds.
     * Returns true only for exit status 0, meaning a reply came back.
     */
    public boolean isOnline() throws InterruptedException, IOException {
        Runtime runtime = Runtime.getRuntime();
        Process  mIpAddrProcess =
                runtime.exec("ping -c 1 -w 2 graph.facebook.com");

        try {
            return (mIpAddrProcess.waitFor() == 0);
        } finally {
            // Runs whether waitFor() returns or is interrupted, so the ping process is always
            // released.
            mIpAddrProcess.destroy();
        }
    }

    /**
     * Removes this fragment from the host activity's support fragment manager in a new
     * transaction.
     */
    public void attachToActivity() {
        ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Builds and shows a new dialog on each call, with a new searchIds list. Typing schedules
     * searches, and tapping a result offers to watch its videos or add it to favorites. Needs an
     * attached activity for getContext() and getActivity().
     */
    public void showSearchDialog() {
        searchDialog = new AlertDialog.Builder(getContext()).create();

        searchIds = new ArrayList<String>();
        View v = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_searched_view, null);
        searchDialog.setView(v);
        searchDialog.setTitle(getResources().getString(R.string.search_pages));
        searchDialog.setIcon(R.drawable.ic_search_black_48dp);
        searchDialog.setCancelable(true);

        searchListView = (ListView) v.findViewById(R.id.searched_pages_listview);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes searchPages, which matches the list view because both come from
                // the same SEARCH load; when the list is empty, a tap does nothing.
                if (!searchPages.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(searchPages.get(position).getName());
                    builder.setMessage(R.string.would_you_like_to);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Hides the keyboard that showSearchDialog() forced open, using the
                            // window token of whichever view has focus when this dialog closes.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            //Find the currently focused view, so we can grab the correct window token from it.
                            View view = getActivity().getCurrentFocus();
                            if (view != null) {
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    });
                    builder.setPositiveButton(getResources().getString(R.string.watch_videos), new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            searchDialog.dismiss();
                            listener.onWatchVideos(searchPages.get(position).getId(), searchPages.get(position).getName());
                            // Casts the host to MainActivity, as onAttach() also does, and selects
                            // its first tab when one exists.
                            TabLayout.Tab firstTab = ((MainActivity) getActivity()).tabLayout.getTabAt(0);
                            if (firstTab != null) {
                                firstTab.select();
                            }
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.add_to_favorite), new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            searchDialog.dismiss();

                            // A new favorite goes to the front, so it is listed first; an id
                            // already present stays where it is, and the list is reloaded either
                            // way.
                            if (!favoriteIds.contains(searchPages.get(position).getId())) {
                                favoriteIds.add(0, searchPages.get(position).getId());
                            }
                            loadPages("NORMAL", favoriteIds);
                        }
                    });
                    builder.show();
                }
            }
        });

        EditText searchView = (EditText) v.findViewById(R.id.searchView);
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty change cancels the pending search and schedules a new one 1000 ms
                // later, so a search runs only after a full second without edits. Emptying the
                // field schedules nothing and leaves any pending search in place, which then uses
                // the last non-empty searchQuery.
                if (s.length() != 0) {
                    searchQuery = s.toString();
                    handler.removeCallbacks(searchTask);
                    handler.postDelayed(searchTask, 1000);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchDialog.show();
        searchView.requestFocus();


        // Forces the keyboard open for the focused search field; the result dialog's dismiss
        // listener hides it again.
        InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_three, container, false);
    }

    /**
     * Reloads from the shared favoriteIds; onSendFavoritePageAddedEvent() calls it for each
     * BusMarker event.
     */
    public void refresh() {
        loadPages("NORMAL", favoriteIds);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws unless the context implements FavoriteFragmentListener; the host is then also
        // cast to MainActivity and registers this fragment through setAccessCallback().
        if (context instanceof FavoriteFragmentListener) {
            listener = (FavoriteFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FavoriteFragmentListener");
        }

        ((MainActivity) getActivity()).setAccessCallback(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // Looks the recycler up through the activity rather than through root, so the id is
        // searched for across the activity's whole view hierarchy.
        favoritesRecycler = (RecyclerView) getActivity().findViewById(R.id.favoritePagesRecyclerView);
        favoritesRecycler.setItemAnimator(new b.a.a.a.b_2());
    }

    /**
     * Requests details for every id in one Graph API call. It fills the favorites recycler when
     * loadType is "NORMAL" and the search list when it is "SEARCH". The ids list is not copied:
     * entries with no result are removed from it, so a NORMAL call prunes favoriteIds itself.
     * Needs a current access token, and SEARCH also needs searchListView from showSearchDialog().
     */
    void loadPages (final String loadType, final ArrayList<String> ids) {
        // Query to retrieve favorite page information
        RequestParams params = new RequestParams();
        // Both lists are replaced on every call of either type; after a NORMAL load, searchPages
        // is empty until the next search.
        pages = new ArrayList<>();
        searchPages = new ArrayList<>();
        String idList = "";

        // Joins the ids with commas, with none after the last, so ["1", "2", "3"] gives "1,2,3"
        // and an empty list gives "".
        for (int i = 0; i < ids.size(); i++) {
            if (i < ids.size()-1) {
                idList += ids.get(i) + ",";
            } else {
                idList += ids.get(i);
            }
        }

        if (loadType.equals("SEARCH") && searchPages != null) {
            searchPages.clear();
        }

        params.put("ids", idList);
        // picture.type(large) makes each page's reply carry picture.data.url, which the success
        // handler reads.
        params.put("fields", "id,name,about,category,picture.type(large),fan_count");
        params.put("access_token", AccessToken.getCurrentAccessToken().getToken());
        GraphApiClient.getInstance().requestGraphApi(getContext(), "https://graph.facebook.com/v2.8/", params,
                new GraphResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // A reply after the fragment has left its activity has nowhere to show.
                        if (getActivity() == null) return;
                        for (int i = 0; i < ids.size(); i++) {
                            try {
                                // The reply is an object keyed by the requested ids; an id absent
                                // from it or null there takes the removal branch below. A
                                // JSONException while reading fields skips only that page, and its
                                // id stays in the list.
                                if (!response.isNull(ids.get(i))) {
                                    JSONObject pageInfo = response.getJSONObject(ids.get(i));
                                    String id;
                                    String name;
                                    String about;
                                    String category;
                                    String category_image_url;
                                    String fan_count;

                                    // Each missing field becomes the "undefined" string resource
                                    // rather than null.
                                    id = (pageInfo.has("id")) ? pageInfo.getString("id") : getResources().getString(R.string.undefined);
                                    name = (pageInfo.has("name")) ? pageInfo.getString("name") : getResources().getString(R.string.undefined);
                                    about = (pageInfo.has("about")) ? pageInfo.getString("about") : getResources().getString(R.string.undefined);
                                    category = (pageInfo.has("category")) ? pageInfo.getString("category") : getResources().getString(R.string.undefined);

                                    // Get image profile
                                    category_image_url = (pageInfo.has("picture")) ?
                                            pageInfo.getJSONObject("picture").getJSONObject("data").getString("url") :
                                            getResources().getString(R.string.undefined);

                                    // Parsed as a double and printed with US grouping, so
                                    // "1234567" becomes "1,234,567".
                                    fan_count = (pageInfo.has("fan_count")) ?
                                            NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(pageInfo.getString("fan_count"))) :
                                            getResources().getString(R.string.undefined);


                                    if (loadType.equals("NORMAL")) {
                                        pages.add(new Page(id, name, about, category, category_image_url, fan_count));
                                    } else if (loadType.equals("SEARCH")) {
                                        searchPages.add(new Page(id, name, about, category, category_image_url, fan_count));
                                    }

                                } else {
                                    // Ids with no entry in the response are removed from the
                                    // caller's list. i-- keeps the index on the element that
                                    // shifted into this slot. For NORMAL this prunes favoriteIds,
                                    // which onPause() then saves.
                                    ids.remove(i);
                                    i--;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (loadType.equals("NORMAL")) {
                            // A NORMAL load builds a new adapter and layout manager each time and
                            // sets the static PageAdapter.activity to the current host.
                            pageAdapter = new PageAdapter(pages, listener);
                            PageAdapter.activity = (MainActivity) getActivity();
                            favoritesRecycler.setAdapter(pageAdapter);
                            favoritesRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                        } else if (loadType.equals("SEARCH")) {
                            // A new adapter over searchPages replaces the previous one;
                            // searchListView must already exist from showSearchDialog().
                            searchAdapter = new SearchedPagesAdapter(searchPages);
                            searchListView.setAdapter(searchAdapter);
                            searchAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // A reply after the fragment has left its activity has nowhere to show.
                        if (getActivity() == null) return;
                        // isOnline() runs a ping and waits for it on the thread that delivers this
                        // callback, for up to about two seconds.
                        try {
                            // The error body is read only when the ping succeeds and one came;
                            // otherwise the retry dialog is shown.
                            if (isOnline() && errorResponse != null) {
                                // Only code "21" is handled: the third whitespace-separated word
                                // of the message is taken as the bad id. For a message "x y 123
                                // z", "123" is removed from favoriteIds and the favorites are
                                // reloaded, even if this was a SEARCH load. Other codes change
                                // nothing and show nothing.
                                JSONObject error = errorResponse.getJSONObject("error");
                                String code = error.getString("code");
                                if (code.equals("21")) {
                                    String message = error.getString("message");
                                    String[] splitAlsoBySpace = message.split("\\s+");
                                    String badID = splitAlsoBySpace[2];

                                    favoriteIds.remove(badID);
                                    loadPages("NORMAL", favoriteIds);
                                }
                            } else {
                                showNetworkError();
                            }
                        } catch (JSONException | InterruptedException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with the matching call in onStop() on the same object.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSendFavoritePageAddedEvent(BusMarker event) {
        Log.i("refresh!!", "");
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // check country
        String countryName = CountryLocator.getInstance().getCountry(this.getActivity());
        // The country only chooses the default list, and only when no ids are saved.
        Log.d("FavoriteFragment", "country name: " + countryName);

        // Saved favorites win; otherwise fall back to the default pages for the country
        favoriteIds = new ArrayList<>();
        // favoriteIds is rebuilt from the file every time onResume() runs.
        String[] idsFromFile = readIds(fileName);

        if (idsFromFile.length > 0) {
            Collections.addAll(favoriteIds, idsFromFile);
        } else {
            if (countryName != null) {
                // A case-insensitive match on "Thailand", "th" or "tha" picks the Thailand list,
                // so "TH" also counts. A null country gets the same list, and any other value gets
                // defaultIdsOther.
                if (countryName.equalsIgnoreCase("Thailand") || countryName.equalsIgnoreCase("th") || countryName.equalsIgnoreCase("tha")) {
                    Collections.addAll(favoriteIds, defaultIdsThailand);
                } else {
                    Collections.addAll(favoriteIds, defaultIdsOther);
                }
            } else {
                Collections.addAll(favoriteIds, defaultIdsThailand);
            }
        }

        // Defaults are loaded like saved ids, and onPause() saves them, so the next onResume()
        // reads them from the file.
        loadPages("NORMAL", favoriteIds);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any open search dialog is closed here; the next showSearchDialog() builds a new one.
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.dismiss();
        }

        // Persists added and pruned ids, so the next onResume() reads the same list back.
        String[] ids = new String[favoriteIds.size()];
        saveIds(favoriteIds.toArray(ids));
    }
}
