/*
 * Presents classes as the groups of an expandable list, each expanding to the messages merged into
 * that class. Group rows show the class name, its start date and time, and a status icon: a ban
 * mark in the cancel color when the class carries any messages, a check mark in the success color
 * when it has none. Child rows show each message, using a string resource when one is known for
 * it. Group and child positions index straight into the items list given to the constructor and
 * into each class's merged message list.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ClassMessagesExpandableArrayAdapter extends BaseExpandableListAdapter {

    /**
     * Both formatters are built once per adapter and follow the device locale; group rows join a
     * full-style date with a short-style time.
     */
    private final DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
    private final DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.FULL);
    /**
     * Held as passed in, so later edits to the caller's list change what the adapter reports.
     */
    private ArrayList<ClassData> items;
    private Context context;

    public ClassMessagesExpandableArrayAdapter(Context context, ArrayList<ClassData> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).getMergedMessages().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getMergedMessages().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return items.get(groupPosition).getId().intValue();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the message object's hash code, so equal messages in one group get
        // the same id; hasStableIds reports false to match.
        return getChild(groupPosition, childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Rows are recycled: a row is inflated and its views cached in a GroupHolder tag only when
        // no recycled view is offered.
        if (convertView == null) {
            holder = new GroupHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.class_message_row, parent, false);

            holder.awesomeIcon = (IconTextView) convertView.findViewById(R.id.iconAwesome);
            holder.className = (TextView) convertView.findViewById(R.id.className);
            holder.classDate = (TextView) convertView.findViewById(R.id.classDate);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        ClassData item = items.get(groupPosition);

        Date startDate = item.getStartDateTime();
        // A class with no start date gets empty text, which also clears a date left over from a
        // recycled row.
        if(startDate != null) {
            String formattedDate = dateFormatter.format(startDate) + " - " + timeFormatter.format(startDate);
            holder.classDate.setText(formattedDate);
        } else {
            holder.classDate.setText("");
        }

        ClassDescription classDesc = item.getClassDescription();
        // A missing description likewise blanks the name, so a recycled row never shows another
        // class's name.
        holder.className.setText(classDesc != null ? classDesc.getName() : "");

        // Braces around the icon key are the Iconify markup that an IconTextView turns into a
        // glyph.
        if (item.getMergedMessages() != null && item.getMergedMessages().size() > 0) {
            holder.awesomeIcon.setTextColor(ContextCompat.getColor(context, R.color.cancelAction));
            holder.awesomeIcon.setText("{" + FontAwesomeIcons.fa_ban.key() + "}");
        } else {
            holder.awesomeIcon.setTextColor(ContextCompat.getColor(context, R.color.successAction));
            holder.awesomeIcon.setText("{" + FontAwesomeIcons.fa_check_circle_o.key() + "}");
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.class_message_row_child, parent, false);
        }
        String message = getChild(groupPosition, childPosition).toString();
        // R.string.empty_message is the value returned when no resource matches the text, so it
        // acts as a no-match marker and the raw message is shown instead.
        int messageResource = AddClientsToClassesResponse.convertMessageToStringResource(message);

        // The child layout's root is itself a TextView, which this cast relies on.
        TextView textView = (TextView) convertView;

        if (messageResource != R.string.empty_message) {
            textView.setText(messageResource);
        } else {
            textView.setText(message);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Caches a group row's three views so findViewById runs only when the row is inflated.
     */
    private class GroupHolder {
        TextView className;
        TextView classDate;
        IconTextView awesomeIcon;
    }
}
