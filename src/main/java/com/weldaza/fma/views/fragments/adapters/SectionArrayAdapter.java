/*
 * Flattens the shown items into one list of rows for a RecyclerView: a header per named section,
 * the items under it, a placeholder for a section with no items, and a loading row at the very
 * end. Adding sections or items, clearing, filtering, toggling loading and collapsing a section
 * each rebuild the whole row list through buildRows, and callers then notify RecyclerView. View
 * types, binding, clicks, getItem and isEnabled all index that same row list, so it must be
 * rebuilt before any notify call. Subclasses supply the item layouts, holders, binding and the
 * empty-section text.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.fma.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RecyclerView adapter that groups its items under section headers given by a {@link Sectionizer}.
 * Sections added with {@link #addSections(String[])} are shown even without items (with the
 * empty section text); items whose section is empty are shown without a header.
 */
public abstract class SectionArrayAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable, RecyclerViewLoadMore {

    /** View type of the section rows: headers and the rows of empty sections. */
    private static final int VIEW_TYPE_SECTION = -55;
    /** View type of the "loading more" row at the end of the list. */
    private static final int VIEW_TYPE_LOADING = -56;

    /**
     * A null or empty section puts the item in a group with no header, so it is always shown and
     * cannot collapse.
     */
    public interface Sectionizer<T> {
        String getSection(T item);
    }

    public interface SectionArrayAdapterListener {
        void onItemClick(Object item);

        /**
         * @return true if the click was handled and the section must not collapse/expand
         */
        boolean onHeaderClick(String section);
    }

    /**
     * Row kinds stay internal; getItemViewType maps them to the view types RecyclerView sees, with
     * ROW_ITEM becoming 0.
     */
    private static final int ROW_ITEM = 0;
    private static final int ROW_HEADER = 1;
    private static final int ROW_EMPTY = 2;
    private static final int ROW_LOADING = 3;

    /**
     * One entry per adapter position. The item is null for header, empty and loading rows; the
     * section is null for the loading row and for every row when there is no sectionizer.
     */
    private static class Row<T> {
        final int kind;
        final String section;
        final T item;

        Row(int kind, String section, T item) {
            this.kind = kind;
            this.section = section;
            this.item = item;
        }
    }

    /**
     * Only when this is true does a header click collapse or expand its section.
     */
    protected boolean isCollapsible;
    protected int mChoiceMode = ListView.CHOICE_MODE_NONE;
    protected SectionArrayAdapterListener mSectionListener;

    private final Context context;
    private final int headerLayout;
    private final int headerTextViewId;
    private final Sectionizer<T> sectionizer;
    /**
     * Every item added, without equal duplicates; filterItems rebuilds items from a copy of it.
     */
    private final ArrayList<T> allItems = new ArrayList<>();
    /**
     * The items the rows are built from; it is replaced, not edited, when filtered.
     */
    private ArrayList<T> items = new ArrayList<>();
    private final List<String> sections = new ArrayList<>();
    /**
     * Names of sections whose items are hidden; clear() leaves this set and loadingMore as they
     * are.
     */
    private final Set<String> collapsedSections = new HashSet<>();
    private boolean loadingMore;
    private List<Row<T>> rows = new ArrayList<>();

    public SectionArrayAdapter(Context context, int headerLayout, int headerTextViewId, List<T> objects,
                               Sectionizer<T> sectionizer) {
        this.context = context;
        this.headerLayout = headerLayout;
        this.headerTextViewId = headerTextViewId;
        this.sectionizer = sectionizer;
        // A null list gives an empty adapter.
        if (objects != null) {
            allItems.addAll(objects);
            items.addAll(objects);
        }
        // Rows exist from the start, so getItemCount is valid before anything is added.
        buildRows();
    }

    public SectionArrayAdapter(Context context, List<T> objects, Sectionizer<T> sectionizer) {
        this(context, android.R.layout.simple_list_item_1, android.R.id.text1, objects, sectionizer);
    }

    protected abstract int getItemResource(int viewType);

    protected abstract RecyclerView.ViewHolder createItemViewHolder(int viewType, View view);

    protected abstract void bindItemView(int position, RecyclerView.ViewHolder holder, int viewType);

    /**
     * @return the text shown in a section without items, or null to show only its header
     */
    protected abstract CharSequence getEmptySectionText();

    protected SectionHeaderViewHolder createSectionHeaderViewHolder(View view) {
        return new SectionHeaderViewHolder(view);
    }

    /**
     * @return the items to show; called by {@link #filterItems()} with all the items of the adapter
     */
    protected ArrayList<T> filteredItems(ArrayList<T> items) {
        return items;
    }

    public Context getContext() {
        return context;
    }

    public void setSectionListener(SectionArrayAdapterListener listener) {
        mSectionListener = listener;
    }

    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
    }

    public void addSections(String[] newSections) {
        // Duplicates are skipped and the first order is kept; this order becomes the header order,
        // because buildRows seeds its map with these sections first.
        for (String section : newSections) {
            if (!sections.contains(section)) {
                sections.add(section);
            }
        }
        buildRows();
        notifyDataSetChanged();
    }

    public void addAllItems(Collection<? extends T> newItems) {
        addAllItems(newItems, false);
    }

    /**
     * Adds the items that are not in the adapter yet.
     *
     * @param filter true to pass all the items through {@link #filteredItems(ArrayList)} again
     */
    public void addAllItems(Collection<? extends T> newItems, boolean filter) {
        for (T item : newItems) {
            // contains() uses equals in a linear scan, so the cost grows with the adapter's size
            // for each new item.
            if (!allItems.contains(item)) {
                allItems.add(item);
                // Without filtering, new items go straight into items and bypass filteredItems;
                // with filtering, items is rebuilt from allItems below.
                if (!filter) {
                    items.add(item);
                }
            }
        }
        if (filter) {
            filterItems();
        } else {
            buildRows();
        }
        notifyDataSetChanged();
    }

    public void clear() {
        allItems.clear();
        items.clear();
        sections.clear();
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * Recomputes the shown items with {@link #filteredItems(ArrayList)}; the caller notifies the change.
     */
    protected void filterItems() {
        // A copy is passed so an override may change or return the list without touching allItems.
        items = filteredItems(new ArrayList<>(allItems));
        buildRows();
    }

    @Override
    public Filter getFilter() {
        // The constraint is ignored and performFiltering returns empty results; publishResults,
        // which Filter runs on the UI thread, just reruns filteredItems.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filterItems();
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void setLoadingMore(boolean isLoadingMore) {
        // Notifies only on a real change. The loading row is always last. Example: with 5 other
        // rows, turning loading on gives 6 rows and inserts at 5; turning it off gives 5 rows, so
        // the removed index 5 equals rows.size().
        if (loadingMore != isLoadingMore) {
            loadingMore = isLoadingMore;
            buildRows();
            if (isLoadingMore) {
                notifyItemInserted(rows.size() - 1);
            } else {
                notifyItemRemoved(rows.size());
            }
        }
    }

    /**
     * @return the item at the given adapter position, null for section and loading rows
     */
    public T getItem(int position) {
        // The position must lie in 0 to getItemCount() - 1.
        return rows.get(position).item;
    }

    public T getLastSectionItem() {
        // Scans from the end so trailing loading and empty rows are skipped; items of collapsed
        // sections are not rows and are never returned.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).kind == ROW_ITEM) {
                return rows.get(i).item;
            }
        }
        return null;
    }

    public boolean isEnabled(int position) {
        return rows.get(position).kind == ROW_ITEM;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and empty-section rows share one view type and one holder class.
        switch (rows.get(position).kind) {
            case ROW_HEADER:
            case ROW_EMPTY:
                return VIEW_TYPE_SECTION;
            case ROW_LOADING:
                return VIEW_TYPE_LOADING;
            default:
                return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Empty-section rows are inflated from the header layout as well; binding puts the empty
        // text in the same TextView.
        if (viewType == VIEW_TYPE_SECTION) {
            return createSectionHeaderViewHolder(inflater.inflate(headerLayout, parent, false));
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = inflater.inflate(R.layout.view_progress_item, parent, false);
            ((ProgressBar) view.findViewById(R.id.progressbar)).setIndeterminate(true);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return createItemViewHolder(viewType, inflater.inflate(getItemResource(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row<T> row = rows.get(position);
        if (row.kind == ROW_HEADER) {
            SectionHeaderViewHolder header = (SectionHeaderViewHolder) holder;
            header.text.setText(row.section);
            View arrow = header.getArrowView();
            if (arrow != null) {
                // A collapsed section's arrow is not rotated; an expanded one turns 90 degrees, or
                // -90 when the view lays out right to left.
                int expanded = ViewCompat.getLayoutDirection(arrow) == ViewCompat.LAYOUT_DIRECTION_RTL ? -90 : 90;
                arrow.setRotation(collapsedSections.contains(row.section) ? 0 : expanded);
            }
        } else if (row.kind == ROW_EMPTY) {
            ((SectionHeaderViewHolder) holder).text.setText(getEmptySectionText());
        } else if (row.kind == ROW_ITEM) {
            // The position counts header rows, so bindItemView should get the item through
            // getItem(position), not from its own list.
            bindItemView(position, holder, getItemViewType(position));
        }
    }

    private void buildRows() {
        List<Row<T>> newRows = new ArrayList<>();
        // Without a sectionizer, added sections, headers and collapsing have no effect.
        if (sectionizer == null) {
            for (T item : items) {
                newRows.add(new Row<>(ROW_ITEM, null, item));
            }
        } else {
            // Insertion order gives the sections from addSections first, then the other sections
            // in the order their first item appears.
            Map<String, List<T>> grouped = new LinkedHashMap<>();
            for (String section : sections) {
                grouped.put(section, new ArrayList<T>());
            }
            for (T item : items) {
                String section = sectionizer.getSection(item);
                // A null section is a valid key here and groups its items with no header.
                List<T> sectionItems = grouped.get(section);
                if (sectionItems == null) {
                    sectionItems = new ArrayList<>();
                    grouped.put(section, sectionItems);
                }
                sectionItems.add(item);
            }
            for (Map.Entry<String, List<T>> entry : grouped.entrySet()) {
                String section = entry.getKey();
                if (!TextUtils.isEmpty(section)) {
                    newRows.add(new Row<T>(ROW_HEADER, section, null));
                    // A collapsed section keeps its header but shows neither its items nor its
                    // empty row.
                    if (collapsedSections.contains(section)) {
                        continue;
                    }
                }
                for (T item : entry.getValue()) {
                    newRows.add(new Row<>(ROW_ITEM, section, item));
                }
                // Only a section with no items gets this row, and only when the subclass gives
                // non-null text.
                if (entry.getValue().isEmpty() && getEmptySectionText() != null) {
                    newRows.add(new Row<T>(ROW_EMPTY, section, null));
                }
            }
        }
        if (loadingMore) {
            newRows.add(new Row<T>(ROW_LOADING, null, null));
        }
        // The list is swapped whole, never edited in place.
        rows = newRows;
    }

    public class SectionItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SectionItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while a layout is pending. isEnabled makes sure a click only
            // reaches the listener for an item row.
            if (mSectionListener != null && position != RecyclerView.NO_POSITION && isEnabled(position)) {
                mSectionListener.onItemClick(getItem(position));
            }
        }
    }

    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView text;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(headerTextViewId);
            itemView.setOnClickListener(this);
        }

        /**
         * @return the view turned to show whether a collapsible section is open, or null
         */
        protected View getArrowView() {
            // Returning null means onBindViewHolder rotates nothing; a subclass overrides this to
            // supply its arrow.
            return null;
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Empty-section rows use this holder class too; clicks on them are ignored.
            if (position == RecyclerView.NO_POSITION || rows.get(position).kind != ROW_HEADER) {
                return;
            }
            String section = rows.get(position).section;
            // A listener that returns true keeps the section as it is.
            if (mSectionListener != null && mSectionListener.onHeaderClick(section)) {
                return;
            }
            if (isCollapsible) {
                // remove returns false when the section was open, so the section is added instead,
                // which toggles its state.
                if (!collapsedSections.remove(section)) {
                    collapsedSections.add(section);
                }
                buildRows();
                // A full notify is used because collapsing adds or removes any number of rows.
                notifyDataSetChanged();
            }
        }
    }
}
