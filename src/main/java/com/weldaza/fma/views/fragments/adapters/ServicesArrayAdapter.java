/*
 * Binds Service items into rows of a sectioned RecyclerView adapter, grouped under upper-cased
 * type-group headers. Each row shows the name, the online price, a struck-through original price
 * when a promotion applies, and a tax amount computed from the shown price. When a listener is
 * given, rows get quantity up/down buttons that change the Service's quantity in place and report
 * each change to the listener. Row styling depends on whether the quantity is above zero.
 * Selection is kept in a SparseBooleanArray keyed by adapter position: the holder's click toggles
 * it, getSelectedItems reads it back, and single-choice mode clears it first.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.CurrencyHelper;
import com.weldaza.fma.views.layouts.CheckableRelativeLayout;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter to display the list of Services.
 */

public class ServicesArrayAdapter extends SectionArrayAdapter<Service> {

    /**
     * Callback fired after each tap on a row's up or down button, with the Service whose quantity
     * was just changed.
     */
    public interface ServiceQuantityControlListener {
        void quantityControlUpdated(Service service);
    }

    /**
     * Currency formatter built once from the studio locale and the region-currency setting, and
     * used for the price, original price and tax text.
     */
    private final NumberFormat formatter;

    /**
     * True only when the four-argument constructor received a non-null listener; it controls
     * whether the quantity controls show.
     */
    private boolean showQuantityControl;
    private ServiceQuantityControlListener quantityControlListener;

    /**
     * Selection flags keyed by adapter position rather than by Service; resetSelectedItems clears
     * them all.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public ServicesArrayAdapter(Context context, CredentialsManager credentialManager, List<Service> objects) {
        // Items without a type group map to the empty section string, and group names are
        // upper-cased, so groups that differ only in case give the same section string.
        super(context, R.layout.appointment_header_row, android.R.id.text1, objects, new Sectionizer<Service>() {
            @Override
            public String getSection(Service aObject) {
                return (aObject.getTypeGroup() != null ? aObject.getTypeGroup().toUpperCase() : "");
            }
        });

        // getMBOSettings must return a non-null value here, since its locale and currency flag are
        // read directly.
        LocationMBOSettings mboSettings = credentialManager.getMBOSettings();
        formatter = CurrencyHelper.getFormatter(mboSettings.getStudioLocale(), mboSettings.getUseRegionCurrency());
    }

    public ServicesArrayAdapter(Context context, CredentialsManager credentialManager, List<Service> objects, ServiceQuantityControlListener quantityControlListener) {
        this(context, credentialManager, objects);
        showQuantityControl = quantityControlListener != null;
        this.quantityControlListener = quantityControlListener;
    }

    @Override
    public boolean isEnabled(int position) {
        // When the checkout customization flag is set, every row reports disabled, so the holder's
        // click handler does nothing.
        if (ApplicationConstants.CUSTOMIZATIONS_DISABLE_CHECKOUT) {
            return false;
        }
        return super.isEnabled(position);
    }

    public void resetSelectedItems() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Flips the flag for one position and redraws only that row; a position never set reads as
     * false, so the first toggle selects it.
     */
    public void toggleItemAtPosition(int position) {
        boolean value = selectedItems.get(position, false);
        selectedItems.put(position, !value);
        notifyItemChanged(position);
    }

    @Override
    protected int getItemResource(int viewType) {
        return R.layout.services_row;
    }

    @Override
    protected ServiceHolder createItemViewHolder(int viewType, View view) {
        return new ServiceHolder(view);
    }

    @Override
    protected void bindItemView(final int position, RecyclerView.ViewHolder rawHolder, int viewType) {
        final Service item = getItem(position);
        final ServiceHolder holder = (ServiceHolder) rawHolder;

        holder.name.setText(Html.fromHtml(item.getName()));
        holder.quantityControl.setVisibility(showQuantityControl ? View.VISIBLE : View.GONE);

        // The online price is rounded half-even to two places, e.g. 12.345 becomes 12.34 and
        // 12.355 becomes 12.36.
        BigDecimal price = BigDecimal.valueOf(item.getOnlinePrice().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_EVEN);

        // With a promotion, the rounded online price becomes the struck-through original and the
        // promo price takes its place; the promo price is not rescaled, so it is formatted as
        // given.
        if (item.getAppliedPromo() != null) {
            holder.originalPrice.setVisibility(View.VISIBLE);
            holder.originalPrice.setText(formatter.format(price));

            price = BigDecimal.valueOf(item.getPriceWithPromo().doubleValue());
        } else {
            holder.originalPrice.setVisibility(View.GONE);
        }
        holder.price.setText(formatter.format(price));

        // A missing tax rate counts as zero and hides the tax line; compareTo is used so 0 and
        // 0.00 both count as zero, which equals would not do.
        BigDecimal taxRate = (item.getTaxRate() != null ? BigDecimal.valueOf(item.getTaxRate().doubleValue()) : BigDecimal.ZERO);

        if (taxRate.compareTo(BigDecimal.ZERO) == 0) {
            holder.taxes.setVisibility(View.GONE);
        } else {
            holder.taxes.setVisibility(View.VISIBLE);

            // Tax is the displayed price (the promo price if any) times the rate, rounded
            // half-even to cents, e.g. 20.00 at 0.0825 gives 1.65.
            BigDecimal number = price.multiply(taxRate).setScale(2, BigDecimal.ROUND_HALF_EVEN);
            holder.taxes.setText(formatter.format(number));
        }

        // Listeners are set again on every bind, so a recycled holder acts on the item captured
        // here rather than one it showed before.
        holder.quantityUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setQuantity(item.getQuantity() + 1);
                holder.row.setEnabled(true);

                if (quantityControlListener != null) {
                    quantityControlListener.quantityControlUpdated(item);
                }
            }
        });

        holder.quantityDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrement stops at zero; a quantity already at or below zero is set to 0.
                if (item.getQuantity() > 0) {
                    item.setQuantity(item.getQuantity() - 1);
                } else {
                    item.setQuantity(0);
                }

                if (quantityControlListener != null) {
                    quantityControlListener.quantityControlUpdated(item);
                }
            }
        });

        // Rows with a positive quantity get the highlighted background and label colours; the
        // others use the normal label colour at 70% alpha.
        if (item.getQuantity() > 0) {
            holder.row.setBackgroundResource(R.drawable.service_background);

            ColorStateList labelColor = ContextCompat.getColorStateList(getContext(), R.color.service_label);
            holder.name.setTextColor(labelColor);
            holder.price.setTextColor(labelColor);
            holder.originalPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.cancelAction));
            holder.taxes.setTextColor(labelColor);
            holder.quantity.setTextColor(labelColor);
            holder.quantityDown.setTextColor(labelColor);
        } else {
            int disabledTextColor = ColorHelper.adjustAlpha(ContextCompat.getColor(getContext(), R.color.serviceLabelNormal), 0.7f);
            holder.name.setTextColor(disabledTextColor);
            holder.price.setTextColor(disabledTextColor);
            holder.originalPrice.setTextColor(disabledTextColor);
            holder.taxes.setTextColor(disabledTextColor);
            holder.quantity.setTextColor(disabledTextColor);
            holder.quantityDown.setTextColor(disabledTextColor);
        }

        holder.quantity.setText(String.valueOf(item.getQuantity()));


        // Selection is reapplied from the array on every bind because holders are reused.
        boolean value = selectedItems.get(position, false);
        holder.row.setSelected(value);
    }

    @Override
    protected CharSequence getEmptySectionText() {
        return null;
    }

    /**
     * Looks up the row's views once; the original price gets its strike-through paint flag here so
     * it need not be set on each bind.
     */
    private class ServiceHolder extends SectionItemViewHolder {
        CheckableRelativeLayout row;
        TextView name;
        TextView price;
        TextView originalPrice;
        TextView taxes;
        TextView quantity;
        ViewGroup quantityControl;
        Button quantityUp;
        Button quantityDown;

        public ServiceHolder(View itemView) {
            super(itemView);

            row = (CheckableRelativeLayout) itemView.findViewById(R.id.row_bg);
            name = (TextView) itemView.findViewById(R.id.name);
            price = (TextView) itemView.findViewById(R.id.price);
            originalPrice = (TextView) itemView.findViewById(R.id.original_price);
            taxes = (TextView) itemView.findViewById(R.id.taxes);
            quantity = (TextView) itemView.findViewById(R.id.quantity);
            quantityControl = (ViewGroup) itemView.findViewById(R.id.quantity_control);
            quantityUp = (Button) itemView.findViewById(R.id.quantity_up);
            quantityDown = (Button) itemView.findViewById(R.id.quantity_down);

            originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        /**
         * Acts only when a section listener is set and the adapter position is enabled; the tapped
         * position is toggled and its Service is passed to the listener.
         */
        @Override
        public void onClick(View v) {
            // In single choice mode, reset selected items so that only one is selected at a time.
            if (mSectionListener != null && isEnabled(getAdapterPosition())) {
                if (mChoiceMode == ListView.CHOICE_MODE_SINGLE) {
                    resetSelectedItems();
                }
                final int position = getLayoutPosition();
                toggleItemAtPosition(position);

                mSectionListener.onItemClick(getItem(position));
            }
        }
    }

    /**
     * Walks every adapter position and collects the Services whose flag is set, in position order;
     * positions never toggled read as false.
     */
    public List<Service> getSelectedItems() {
        List<Service> selectedItems = new ArrayList<Service>();
        for (int i = 0; i < getItemCount(); i++) {
            if (this.selectedItems.get(i)) {
                selectedItems.add(getItem(i));
            }
        }
        return selectedItems;
    }

}
