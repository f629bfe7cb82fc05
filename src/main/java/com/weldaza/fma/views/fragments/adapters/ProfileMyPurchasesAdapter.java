/*
 * Shows a person's purchases as rows grouped under uppercased month-and-year headers of the sale
 * date. Each row shows the description, the amount paid, price, tax, quantity, sale weekday and
 * day, and location. Money values go through one currency NumberFormat built at construction from
 * the studio locale settings. Tax and quantity rows appear only when they matter. Each holder
 * restyles its date box background with a dashed border and darkened fill.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.CurrencyHelper;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProfileMyPurchasesAdapter extends SectionArrayAdapter<SaleItem> {

    private final NumberFormat numberFormatter;
    /**
     * Both formatters use the default locale: abbreviated weekday name and two-digit day of month.
     */
    private final DateFormat dateNameFormatter = new SimpleDateFormat("EEE");
    private final DateFormat dateDayFormatter = new SimpleDateFormat("dd");

    public ProfileMyPurchasesAdapter(final Context context, CredentialsManager credentialsManager, final List<SaleItem> data) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, data, new Sectionizer<SaleItem>() {
            private DateFormat formatter = new SimpleDateFormat("MMMM yyyy");

            @Override
            public String getSection(SaleItem item) {
                // A missing sale or sale date gives an empty header string.
                return ((item.getSale() != null) && (item.getSale().getSaleDate() != null))
                        ? formatter.format(item.getSale().getSaleDate()).toUpperCase() : "";
            }
        });
        // The currency formatter is built once here, so settings that change later are not seen
        // until a new adapter is made.
        LocationMBOSettings mboSettings = credentialsManager.getMBOSettings();
        this.numberFormatter = CurrencyHelper.getFormatter(mboSettings.getStudioLocale(), mboSettings.getUseRegionCurrency());

    }

    @Override
    protected int getItemResource(int position) {
        return R.layout.profile_mypurchases_row;
    }

    @Override
    protected MyClassesHolder createItemViewHolder(int position, View itemView) {
        return new MyClassesHolder(itemView);
    }

    @Override
    protected void bindItemView(int position, RecyclerView.ViewHolder viewHolder, int viewType) {
        SaleItem item = getItem(position);

        MyClassesHolder holder = (MyClassesHolder)viewHolder;
        holder.itemName.setText(item.getDescription());
        holder.pricePaid.setText(numberFormatter.format(item.getAmountPaid()));
        holder.price.setText(numberFormatter.format(item.getPrice()));

        holder.taxes.setText(numberFormatter.format(item.getTax()));
        // A tax of zero or less hides the row, though its text is still filled in.
        holder.taxRow.setVisibility((item.getTax().floatValue() > 0) ? View.VISIBLE : View.GONE);

        holder.quantity.setText(String.valueOf(item.getQuantity()));
        // A quantity of 0 or 1 hides the row; 3 shows the row with "3".
        holder.qtyRow.setVisibility((item.getQuantity() <= 1) ? View.GONE : View.VISIBLE);


        // Rows use the sale date-time, while headers use the sale date; a missing sale leaves both
        // day labels blank.
        Date startDate = (item.getSale() != null) ? item.getSale().getSaleDateTime() : null;
        holder.itemDateName.setText((startDate != null) ? dateNameFormatter.format(startDate) : "");
        holder.itemDate.setText((startDate != null) ? dateDayFormatter.format(startDate) : "");
        // Defaults to "" so a recycled row never keeps an earlier purchase's location.
        String locationName = "";
        if (item.getSale() != null && item.getSale().getLocation() != null){
            locationName = item.getSale().getLocation().getName();
        }
        holder.locationName.setText(locationName);

    }

    @Override
    protected CharSequence getEmptySectionText() {
        return null;
    }
    /*  Holder pattern  */
    private class MyClassesHolder extends  SectionItemViewHolder {
        TextView pricePaid;
        TextView itemDateName;
        TextView itemName;
        TextView itemDate;
        TextView taxes;
        TableRow taxRow;
        TextView price;
        TextView quantity;
        TableRow qtyRow;
        TextView locationName;

        public MyClassesHolder(View itemView) {
            super(itemView);
            pricePaid = (TextView)itemView.findViewById(R.id.item_price_total);
            itemDateName = (TextView)itemView.findViewById(R.id.item_day_name);
            itemName = (TextView)itemView.findViewById(R.id.item_name);
            itemDate = (TextView)itemView.findViewById(R.id.item_date);
            taxes = (TextView)itemView.findViewById(R.id.item_tax);
            taxRow = (TableRow)itemView.findViewById(R.id.item_row_tax);
            price = (TextView)itemView.findViewById(R.id.item_price);
            quantity = (TextView)itemView.findViewById(R.id.item_qty);
            qtyRow = (TableRow)itemView.findViewById(R.id.item_row_qty);
            locationName = (TextView)itemView.findViewById(R.id.item_location);

            // The date-box restyling below runs once per holder, not on each bind.
            final Context context = getContext();
            final Resources res = context.getResources();
            View rowampm = itemView.findViewById(R.id.row_date_layout);
            // row_left_bg must be a state list whose enabled state is a layer list with border and
            // background gradient layers, or the casts fail.
            StateListDrawable leftBgDrawableStateList = (StateListDrawable) ContextCompat.getDrawable(context, R.drawable.row_left_bg);
            rowampm.setBackgroundDrawable(leftBgDrawableStateList);

            // The enabled state is selected only to reach its layer, then the saved state is put
            // back.
            final int[] currentState = leftBgDrawableStateList.getState();
            leftBgDrawableStateList.setState(new int[]{android.R.attr.state_enabled});
            // mutate() keeps these colour and stroke changes from spreading to other drawables
            // loaded from row_left_bg.
            final LayerDrawable bgDrawable = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();
            GradientDrawable selectedBgBorder = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.border).mutate();
            GradientDrawable selectedBg = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.background).mutate();
            int backgroundColor = ContextCompat.getColor(context, android.R.color.black);
            // Border alpha is 1 minus 0.8 times the darkening factor and fill alpha is 1 minus the
            // factor, so the border is the more opaque of the two.
            int borderColor = ColorHelper.setAlpha(backgroundColor, 1.0f - ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING * .8f);
            int darkenBackgroundColor = ColorHelper.setAlpha(backgroundColor, 1.0f - ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING);
            selectedBgBorder.setStroke((int) res.getDimension(R.dimen.schedule_time_border_width), borderColor, res.getDimension(R.dimen.schedule_time_border_dash_width), res.getDimension(R.dimen.schedule_time_border_dash_gap));
            selectedBg.setColor(darkenBackgroundColor);
            leftBgDrawableStateList.setState(currentState);
        }
    }

}
