/*
 * Handles the Graph API search reply: the id of each entry in its "data" array goes into the
 * fragment's searchIds, replacing earlier ones. The list is then passed to
 * SearchTask.showSearchResults(), which loads page details in SEARCH mode. A reply without "data"
 * yields an empty list, and failures are ignored.
 */
package com.galvinor.favorites;

import cz.msebera.android.httpclient.Header;

import com.galvinor.services.GraphResponseHandler;
import com.galvinor.youlikeclips.R;

import org.json.JSONException;
import org.json.JSONObject;

class SearchCallback implements GraphResponseHandler {
    final SearchTask searchTask;

    SearchCallback(SearchTask searchTask) {
        this.searchTask = searchTask;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        int numSearch = 0;
        try {
            numSearch = response.getJSONArray("data").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (searchTask.fragment.searchIds != null) {
            searchTask.fragment.searchIds.clear();
        }

        for (int i = 0; i < numSearch; i++) {
            try {
                // The array is looked up again for each entry; an entry that is not an object
                // throws and is skipped.
                JSONObject pageInfo = response.getJSONArray("data").getJSONObject(i);
                String id;

                id = (pageInfo.has("id")) ? pageInfo.getString("id") : searchTask.fragment.getResources().getString(R.string.undefined);

                searchTask.fragment.searchIds.add(id);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        searchTask.showSearchResults(searchTask.fragment.searchIds);

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    }
}
