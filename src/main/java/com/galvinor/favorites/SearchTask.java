/*
 * Runnable that the fragment's handler posts once typing pauses. It reads the fragment's current
 * searchQuery when it runs and searches Graph API pages for it, and SearchCallback passes the
 * found ids back through showSearchResults(). Needs a current access token.
 */
package com.galvinor.favorites;

import com.loopj.android.http.RequestParams;
import com.facebook.AccessToken;
import com.galvinor.services.GraphApiClient;

import java.util.ArrayList;

class SearchTask implements Runnable {
    final FavoritePagesFragment fragment;

    SearchTask(FavoritePagesFragment f) {
        this.fragment = f;
    }

    void requestSearch(String query) {
        RequestParams params = new RequestParams();
        String url = "https://graph.facebook.com/v2.8/search";

        // As parameters, a query with spaces, "&" or "#" is sent whole.
        params.put("q", query);
        params.put("type", "page");
        params.put("access_token", AccessToken.getCurrentAccessToken().getToken());
        GraphApiClient.getInstance().requestGraphApi(fragment.getContext(), url, params,
                new SearchCallback(this));
    }

    void showSearchResults(ArrayList<String> ids) {
        fragment.loadPages("SEARCH", ids);
    }

    @Override
    public void run() {
        requestSearch(fragment.searchQuery);
    }
}
