/*
 * Shows GCMMessage notifications, one gcm_message_row per message, with the creation date in the
 * device's long date format and a location and message text. Messages under a week old also get a
 * relative "time ago" label, colored differently when under a day old. getView inflates a row and
 * tags it with a holder only when no recycled view is given, and bindItemView fills the holder
 * every time.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.GCMMessage;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class NotificationMessageArrayAdapter extends ArrayAdapter<GCMMessage> {

    private Context mContext;
    private DateFormat dateFormatter;
    private int headerMargin;
    
    public NotificationMessageArrayAdapter(Context context, List<GCMMessage> list) {
        super(context, R.layout.gcm_message_row, list);
        this.mContext = context;
        // The long date formatter follows the device's locale and date settings. It is built once
        // and reused for every row.
        this.dateFormatter = android.text.format.DateFormat.getLongDateFormat(context);
        // 10 dp is converted to pixels for the screen's density; at density 2.0 that is 20 px.
        // Every row except the first uses it as top padding.
        this.headerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;
        // first check to see if the view is null. if so, we have to inflate it.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.gcm_message_row, parent, false);
            createViewHolder(v);
        }

        bindItemView(position, v, parent);
        return v;
    }

    private void createViewHolder(View v) {
        NotificationViewHolder holder = new NotificationViewHolder();

        holder.date = (TextView) v.findViewById(R.id.notification_date);
        holder.dateSince = (TextView) v.findViewById(R.id.notification_since);
        holder.location = (TextView) v.findViewById(R.id.notification_location);
        holder.message = (TextView) v.findViewById(R.id.notification_message);

        v.setTag(holder);
    }

    
    protected void bindItemView(int position, View v, ViewGroup parent) {
        GCMMessage item = getItem(position);
        mContext.getResources();
        NotificationViewHolder holder = (NotificationViewHolder) v.getTag();
        
        // Age of the message in milliseconds. At one week or more the relative label is hidden and
        // only the full date shows.
        long diffInMillis = Calendar.getInstance().getTimeInMillis() - item.getDateCreated().getTime();
        long oneWeekInMillis = DateUtils.WEEK_IN_MILLIS;
        if (diffInMillis >= oneWeekInMillis) {
            holder.dateSince.setVisibility(View.GONE);
        }
        else {
            holder.dateSince.setVisibility(View.VISIBLE);

            long oneDayInMillis = DateUtils.DAY_IN_MILLIS;
            // Messages under a day old use the notificationLabelTimeAgo color. Older ones, up to a
            // week, use the class_row_text state list.
            if (diffInMillis < oneDayInMillis) {
                holder.dateSince.setTextColor(ContextCompat.getColor(getContext(), R.color.notificationLabelTimeAgo));
            }
            else {
                holder.dateSince.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.class_row_text));
            }

            // relative time with a minimum resolution of one minute
            holder.dateSince.setText(DateUtils.getRelativeTimeSpanString(item.getDateCreated().getTime(), 
                    Calendar.getInstance().getTimeInMillis(),
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_ALL));
        }
        holder.date.setText(dateFormatter.format(item.getDateCreated()));
        holder.location.setText(item.getLocation());
        holder.message.setText(item.getText());
        // Top padding is set both ways because rows are recycled. A view moved to position 0 must
        // lose the margin it had elsewhere.
        v.setPadding(0, position != 0 ? headerMargin : 0, 0, 0);
    }

    private class NotificationViewHolder {
        TextView date;
        TextView dateSince;
        TextView location;
        TextView message;
    }
}
