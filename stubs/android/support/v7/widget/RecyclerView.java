// Stand-in for the support library's RecyclerView (android.support.v7.widget.RecyclerView), built
// on the platform's ListView: the adapter's items are the list's rows. Holders are created per view
// type (rows of the same type are reused by the ListView) and bound by position; scroll listeners
// are called as the list scrolls or lays out. Item animators are ignored.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RecyclerView extends ListView {

    /** Supplies the items: their count, view types, holders and binding. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<BaseAdapter> rows = new ArrayList<>();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        /** Items were inserted at positionStart: the rows are bound again. */
        public void notifyItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        /** The item at position was removed: the rows are bound again. */
        public void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        /** The data set changed: the rows are bound again. */
        public void notifyDataSetChanged() {
            for (BaseAdapter r : new ArrayList<>(rows)) {
                r.notifyDataSetChanged();
            }
        }
    }

    /** Holds an item's view; a holder is bound to one position at a time. */
    public abstract static class ViewHolder {
        final View itemView;
        int position = -1;
        int viewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** The adapter position this holder was last bound to (-1 before binding). */
        public int getAdapterPosition() {
            return position;
        }

        /** The item view type this holder was created for. */
        public int getItemViewType() {
            return viewType;
        }
    }

    /** Told after the list scrolled or laid out. */
    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Layout manager. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        /** The item count of the attached RecyclerView's adapter (0 when there is none). */
        public int getItemCount() {
            RecyclerView rv = recyclerView;
            return rv != null && rv.adapter != null ? rv.adapter.getItemCount() : 0;
        }
    }

    /** Item animator; the list does not animate items. */
    public static class ItemAnimator {
        public ItemAnimator() {
        }
    }

    // At most this many distinct view types share rows; further types are not reused.
    private static final int MAX_VIEW_TYPES = 8;

    private Adapter<?> adapter;
    private Rows rows;
    private LayoutManager layoutManager;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private int lastOffset;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDivider(null);
        setDividerHeight(0);
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // Estimated pixel offset of the list: rows above times this row's height, less
                // how far the first row is scrolled off.
                View row = getChildCount() > 0 ? getChildAt(0) : null;
                int offset = row == null ? 0 : first * row.getHeight() - row.getTop();
                int dy = offset - lastOffset;
                lastOffset = offset;
                for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScrolled(RecyclerView.this, 0, dy);
                }
            }
        });
    }

    /** Shows the adapter's items as the list's rows. */
    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null && rows != null) {
            this.adapter.rows.remove(rows);
        }
        this.adapter = adapter;
        rows = null;
        if (adapter != null) {
            rows = new Rows(adapter);
            adapter.rows.add(rows);
        }
        super.setAdapter(rows);
    }

    /** Attaches the layout manager, so its item count and positions refer to this list. */
    public void setLayoutManager(LayoutManager layoutManager) {
        if (this.layoutManager != null) {
            this.layoutManager.recyclerView = null;
        }
        this.layoutManager = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
    }

    /** Adds a scroll listener. */
    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void setItemAnimator(ItemAnimator animator) {
    }

    // The ListView side of the adapter: rows are the holders' item views.
    private final class Rows extends BaseAdapter {
        private final Adapter<?> items;
        private final Map<Integer, Integer> typeSlots = new HashMap<>();
        private final Map<View, ViewHolder> holders = new WeakHashMap<>();

        Rows(Adapter<?> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return MAX_VIEW_TYPES;
        }

        @Override
        public int getItemViewType(int position) {
            int type = items.getItemViewType(position);
            Integer slot = typeSlots.get(type);
            if (slot == null) {
                if (typeSlots.size() >= MAX_VIEW_TYPES) {
                    return ITEM_VIEW_TYPE_IGNORE;
                }
                slot = typeSlots.size();
                typeSlots.put(type, slot);
            }
            return slot;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = items.getItemViewType(position);
            ViewHolder holder = convertView == null ? null : holders.get(convertView);
            if (holder == null || holder.viewType != type) {
                holder = items.onCreateViewHolder(RecyclerView.this, type);
                holder.viewType = type;
                holders.put(holder.itemView, holder);
            }
            holder.position = position;
            ((Adapter) items).onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }
}
