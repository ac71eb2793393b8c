/*
 * Shows favorite pages in a RecyclerView and sends taps back to the app. The page list, the
 * selection listener and the host activity are static, so they are shared by every instance, and
 * constructing a new adapter replaces the list that older holders read. A tap passes the page's id
 * and name to the listener and selects the activity's first tab. A long press opens a dialog that
 * either removes the page from pages and FavoritePagesFragment.favoriteIds at the same index, or
 * stores it as FeedFragment's saved page.
 */
package com.galvinor.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.galvinor.activities.MainActivity;
import com.galvinor.favorites.FavoritePagesFragment;
import com.galvinor.favorites.FeedFragment;
import com.galvinor.models.Page;
import com.galvinor.youlikeclips.R;

import java.util.ArrayList;

public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {

    /**
     * Static and shared by all instances; the holders' handlers look pages up in it by adapter
     * position at event time.
     */
    public static ArrayList<Page> pages;
    public static FavoritePagesFragment.FavoriteFragmentListener selectListener;
    /**
     * Both handlers read it for the tab layout and string resources; the constructor does not set
     * it, so it has to be assigned before the first tap or long press.
     */
    public static MainActivity activity;

    /**
     * Starts from a fresh list filled with the given pages, so the caller's list is not modified
     * by removals made here.
     */
    public PageAdapter(ArrayList<Page> pages, FavoritePagesFragment.FavoriteFragmentListener listener){
        this.pages = new ArrayList<Page>();
        this.pages.addAll(pages);
        selectListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.pages.size();
    }

    /**
     * Keeps the parent's context in the holder so bind and the dialogs can use it later.
     */
    public PageViewHolder createPageViewHolder(ViewGroup parent, int viewType){
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.pages_row, parent, false);
        return new PageViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        bindPageViewHolder(holder, position);
    }

    /**
     * Picasso loads the picture off the main thread and puts it into holder.pic when it arrives,
     * while the name and description are set immediately.
     */
    public void bindPageViewHolder(PageViewHolder holder, int position) {
        Page page = pages.get(position);

        holder.name.setText(page.getName());
        holder.description.setText(page.getDescription());
        Picasso.with(holder.context).load(page.getPictureUrl()).into(holder.pic);
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPageViewHolder(parent, viewType);
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        public ImageView pic;
        public TextView name;
        public TextView description;
        public Context context;

        public PageViewHolder(View view, final Context ctx) {
            super(view);
            context = ctx;
            pic = (ImageView) view.findViewById(R.id.page_pic);
            name = (TextView) view.findViewById(R.id.page_name);
            description = (TextView) view.findViewById(R.id.page_description);
            // The listener is attached once when the holder is created, not on every bind, so it
            // reads getAdapterPosition at tap time to find the page now shown.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener registered, a tap does nothing at all, not even the tab
                    // switch.
                    if (selectListener != null) {
                        selectListener.onWatchVideos(pages.get(getAdapterPosition()).getId(), pages.get(getAdapterPosition()).getName());
                        // switch to the first tab
                        TabLayout.Tab tab = activity.tabLayout.getTabAt(0);
                        if(tab != null) {
                            tab.select();
                        }
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The dialog is built on the holder's context, and its title is the
                    // long-pressed page's name.
                    AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                    alert.setTitle(pages.get(getAdapterPosition()).getName());
                    alert.setMessage(activity.getResources().getString(R.string.would_you_like_to));
                    alert.setPositiveButton(activity.getResources().getString(R.string.remove_from_favorite_title),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The page and its id are removed at the same position so
                                    // pages and favoriteIds stay index-aligned; removing position
                                    // 2, for example, drops the third page and the third id, and
                                    // then the RecyclerView is told to animate that row away.
                                    pages.remove(getAdapterPosition());
                                    FavoritePagesFragment.favoriteIds.remove(getAdapterPosition());
                                    PageAdapter.this.notifyItemRemoved(getAdapterPosition());
                                }
                            }
                    );
                    alert.setNegativeButton(activity.getResources().getString(R.string.set_default),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The page's name and id are kept in FeedFragment's static
                                    // fields, then a short toast shows the name followed by the
                                    // success string.
                                    FeedFragment.savedPageName = pages.get(getAdapterPosition()).getName();
                                    FeedFragment.savedPageId = pages.get(getAdapterPosition()).getId();
                                    Toast.makeText(ctx, pages.get(getAdapterPosition()).getName() + " " + activity.getResources().getString(R.string.successful2), Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                    // Either button closes the dialog after its handler runs, as AlertDialog does
                    // by default.
                    alert.show();
                    // Returning true consumes the long press, so lifting the finger does not also
                    // run the click handler above.
                    return true;
                }
            });
        }
    }
}
