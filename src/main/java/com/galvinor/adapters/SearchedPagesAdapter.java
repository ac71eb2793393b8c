/*
 * Binds Page objects to ListView rows, each showing the page's picture, name, category and likes.
 * The constructor copies the given pages into its own public list, and getView reads that list by
 * position.
 */
package com.galvinor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvinor.models.Page;
import com.galvinor.youlikeclips.R;

import java.util.ArrayList;

public class SearchedPagesAdapter extends BaseAdapter {

    public ArrayList<Page> items = new ArrayList<>();

    public SearchedPagesAdapter(ArrayList<Page> pages) {
        // Copies the references, so later adds or removes on the caller's list do not change this
        // adapter.
        items.addAll(pages);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View rootView = view;

        // A recycled row is reused as is. Every field below is set again on each call, so it shows
        // the new item.
        if (rootView == null) {
            rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.searched_pages_row, viewGroup, false);
        }

        Page item = items.get(position);

        ImageView userLogo = (ImageView) rootView.findViewById(R.id.searched_page_pic);
        // Picasso loads the picture asynchronously into the reused ImageView.
        Picasso.with(rootView.getContext()).load(item.getPictureUrl()).into(userLogo);

        TextView pageName = (TextView) rootView.findViewById(R.id.searched_page_name);
        pageName.setText(item.getName());

        TextView pageCategory = (TextView) rootView.findViewById(R.id.searched_page_category);
        pageCategory.setText(item.getCategory());

        TextView pageInfo = (TextView) rootView.findViewById(R.id.searched_page_likes);
        pageInfo.setText(item.getLikes());

        return rootView;
    }
}
