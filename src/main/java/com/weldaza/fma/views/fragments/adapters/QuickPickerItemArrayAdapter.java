/*
 * Lists Gym items in a RecyclerView, one row per gym, showing the studio, the state and a favorite
 * star taken from isFavorite(). A tap on a row sends the holder's current Gym to the listener's
 * itemSelected, and toggling the star sends the adapter, the bound position and the new checked
 * value to itemChecked. An onBind flag keeps the star's listener quiet while a row is being filled
 * in. The gym list is kept by reference, so the caller must notify the adapter after changing it.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.IconValueHelper;

import java.util.ArrayList;

/**
 * RecyclerView adapter creating rows with a title, subtitle and favorites checkbox
 */
public class QuickPickerItemArrayAdapter extends RecyclerView.Adapter<QuickPickerItemArrayAdapter.QuickPickerItemViewHolder> {

    private final Context mContext;
    /**
     * This is the caller's list itself, not a copy. Its size and order drive getItemCount and
     * getItem directly.
     */
    private final ArrayList<Gym> objects;
    private PickerItemListener mItemListener;
    /**
     * Set to true only for the length of onBindViewHolder. The checkbox listener ignores events
     * while it is true.
     */
    private boolean onBind;
    public QuickPickerItemArrayAdapter(Context context, ArrayList<Gym> items, PickerItemListener listener) {
        mContext = context;
        this.objects = items;
        mItemListener = listener;
    }

    @Override
    public QuickPickerItemViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.dialog_quick_picker_item, parent, false);
        QuickPickerItemViewHolder viewHolder = new QuickPickerItemViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final QuickPickerItemViewHolder holder, final int position) {
        //we need a flag to avoid triggering checkbox listener while we bind view with item
        onBind = true;
        Gym item = getItem(position);
        holder.item = item;
        holder.pickerTitle.setText(item.getStudio());
        holder.pickerSubtitle.setText(item.getState());
        // setChecked runs while the listener from an earlier binding is still attached. That old
        // listener, holding an old position, would report a change the user never made, but onBind
        // being true makes it do nothing.
        holder.pickerStar.setChecked(item.isFavorite());
        // Each bind replaces the listener, so it reports the position captured at this bind.
        holder.pickerStar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!onBind && mItemListener != null){
                    mItemListener.itemChecked(QuickPickerItemArrayAdapter.this, position, checked);
                }
            }
        });
        onBind = false;
    }

    /**
     * Uses ArrayList.get, so a position outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public Gym getItem(int position) {
        return objects.get(position);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * itemSelected fires when a row is tapped. itemChecked fires only when the user toggles the
     * star, and it receives the adapter so the listener can read the item with getItem.
     */
    public interface PickerItemListener {
        void itemSelected(Gym selectedItem);

        void itemChecked(QuickPickerItemArrayAdapter adapter, int position, boolean checked);
    }

    public class QuickPickerItemViewHolder extends RecyclerView.ViewHolder {
        Gym item;
        TextView pickerTitle;
        TextView pickerSubtitle;
        CheckBox pickerStar;

        public QuickPickerItemViewHolder(View v) {
            super(v);
            pickerTitle = (TextView) v.findViewById(R.id.pickerTitle);
            pickerSubtitle = (TextView) v.findViewById(R.id.pickerSubtitle);
            pickerStar = (CheckBox) v.findViewById(R.id.pickerStar);

            // setBackground exists only from Jelly Bean on, so older devices use the deprecated
            // setBackgroundDrawable with the same state list.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                pickerStar.setBackgroundDrawable(IconValueHelper.getQuickPickerStateListDrawable(pickerStar.getContext(), R.dimen.quickPickerStarIconSize));
            else
                pickerStar.setBackground(IconValueHelper.getQuickPickerStateListDrawable(pickerStar.getContext(), R.dimen.quickPickerStarIconSize));

            // The handler reads item when the tap happens, so it reports whichever Gym this holder
            // was bound to last.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemListener != null) {
                        mItemListener.itemSelected(item);
                    }
                }
            });
        }
    }
}
