/*
 * Shows a list of pages in a RecyclerView, each row with a name, a description and a picture
 * loaded by Picasso. Rows are made by onCreateViewHolder through createPageViewHolder and filled
 * by bindPage from the pages list, which is shared by every instance. A tap does one of two
 * things. With a listener, it passes the page's id and name to the listener and switches
 * MainActivity to its first tab. Without one, it asks the activity to load the profile. A long
 * press opens a dialog that can add the page's id to FavoritePagesFragment's favorites or store
 * the page as FeedFragment's saved page.
 */
package com.galvinor.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.galvinor.BusMarker;
import com.galvinor.activities.MainActivity;
import com.galvinor.favorites.FavoritePagesFragment;
import com.galvinor.favorites.FeedFragment;
import com.galvinor.favorites.LikedPagesFragment;
import com.galvinor.models.Page;
import com.galvinor.youlikeclips.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class PagesAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every PagesAdapter shares one list. Each constructor replaces it with a fresh
     * copy of its argument, and the row listeners read it by adapter position.
     */
    private static ArrayList<Page> pages;
    /**
     * Also static and replaced by each constructor. A null value sends row taps to the profile
     * branch instead of the listener.
     */
    private static LikedPagesFragment.OnPageLikedListener listener;
    private MainActivity activity;

    public PagesAdapter(ArrayList<Page> pages, LikedPagesFragment.OnPageLikedListener listener, MainActivity activity) {
        // Copies into a new list, so later changes to the caller's list do not reach the rows.
        this.pages = new ArrayList<>();
        this.pages.addAll(pages);
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public PageViewHolder createPageViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflates pages_row without attaching it to parent, because RecyclerView attaches rows
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.pages_row, parent, false);
        return new PageViewHolder(view, context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createPageViewHolder, so the cast holds for all rows made here.
        bindPage((PageViewHolder) holder, position);
    }

    public void bindPage(PageViewHolder holder, int position){
        Page page = pages.get(position);
        holder.pageName.setText(page.getName());
        holder.pageDescription.setText(page.getDescription());
        // Picasso loads the picture asynchronously into the row's image view, using the context
        // saved in the holder.
        Picasso.with(holder.context).load(page.getPictureUrl()).into(holder.pageImage);
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView pageImage;
        TextView pageName;
        TextView pageDescription;

        /**
         * Wires the listeners once per holder. They look the page up by getAdapterPosition at
         * event time, so they follow whichever page the recycled row currently shows.
         */
        PageViewHolder(View v, final Context context) {
            super(v);
            this.context = context;
            pageImage = (ImageView) v.findViewById(R.id.page_pic);
            pageName = (TextView) v.findViewById(R.id.page_name);
            pageDescription = (TextView) v.findViewById(R.id.page_description);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onWatchVideos(pages.get(getAdapterPosition()).getId(), pages.get(getAdapterPosition()).getName());
                        // Selects tab 0 of MainActivity's tab layout after the listener call.
                        // getTabAt can return null, hence the check.
                        TabLayout.Tab tab = activity.tabLayout.getTabAt(0);
                        if (tab != null) tab.select();
                    } else {
                        activity.loadProfile();
                    }
                }
            });

            v.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v){
                    android.support.v7.app.AlertDialog.Builder builder = new  android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle(pages.get(getAdapterPosition()).getName());
                    builder.setMessage(activity.getResources().getString(R.string.would_you_like_to));
                    builder.setPositiveButton(context.getResources().getString(R.string.add_to_favorite), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checks for the id first, so a page is never added twice. New ids go
                            // to the front of the list.
                            if (!FavoritePagesFragment.favoriteIds.contains(pages.get(getAdapterPosition()).getId())) {
                                FavoritePagesFragment.favoriteIds.add(0, pages.get(getAdapterPosition()).getId());
                                Toast.makeText(context, context.getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();
                            }
                            // Posts the marker even when the id was already present, so
                            // subscribers hear of every confirm.
                            EventBus.getDefault().post(new BusMarker());
                        }
                    });
                    builder.setNegativeButton(activity.getResources().getString(R.string.set_default), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the name and id in static fields of FeedFragment, where they
                            // stay until set again.
                            FeedFragment.savedPageName = pages.get(getAdapterPosition()).getName();
                            FeedFragment.savedPageId = pages.get(getAdapterPosition()).getId();
                            Toast.makeText(context, pages.get(getAdapterPosition()).getName() + " " + activity.getResources().getString(R.string.successful2), Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.show();
                    // Returning true consumes the long press, so lifting the finger does not also
                    // run the click listener.
                    return true;
                }
            });
        }
    }

    /**
     * Appends to the shared list without a notify call, so new rows appear only after the adapter
     * is notified.
     */
    public void addPages(ArrayList<Page> pages) {
        this.pages.addAll(pages);
    }
}
