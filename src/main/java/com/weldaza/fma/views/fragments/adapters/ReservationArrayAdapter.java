/*
 * Fills a ListView with ReservationCellInfo rows, each showing a title, a text and an optional
 * right arrow. Views are reused through a ReservationHolder stored in each row's tag, and only
 * rows that show the arrow report themselves as enabled and so respond to clicks.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;

public class ReservationArrayAdapter extends ArrayAdapter<ReservationCellInfo> {

    public ReservationArrayAdapter(Context context, List<ReservationCellInfo> items) {
        // The resource id is 0 because getView inflates reservation_row itself instead of relying
        // on ArrayAdapter's default view creation.
        super(context, 0, items);
    }

    public View getView(int position, View convertView, ViewGroup parent){
        Context ctx = getContext();
        // Only a freshly inflated row needs a holder. A reused convertView already carries one in
        // its tag.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.reservation_row, parent, false);
            createHolder(convertView);
        }
        bindView(position, convertView, parent);
        return  convertView;
    }

    public void createHolder(View convertView){
        ReservationHolder holder = new ReservationHolder();
        holder.text = (TextView) convertView.findViewById(R.id.reservation_text);
        holder.title = (TextView) convertView.findViewById(R.id.reservation_title);
        holder.arrow = (IconTextView)convertView.findViewById(R.id.arrow_right);
        convertView.setTag(holder);
    }

    public void bindView(int position, View convertView, ViewGroup parent){
        ReservationCellInfo info = getItem(position);
        // Relies on createHolder having set the tag, which getView makes sure of before calling
        // this.
        ReservationHolder holder = (ReservationHolder)convertView.getTag();
        holder.text.setText(info.getText());
        holder.title.setText(info.getTitle());
        holder.arrow.setVisibility(info.isShowArrow() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isEnabled(int position) {
        ReservationCellInfo info = getItem(position);
        return (info != null && info.isShowArrow());
    }

    private class ReservationHolder{
        TextView text;
        TextView title;
        IconTextView arrow;
    }
}
