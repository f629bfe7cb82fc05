/*
 * Binds SessionType items into a collapsible sectioned list grouped by upper-cased program name,
 * with each row showing the HTML-rendered name and an optional fixed-height description. Headers
 * use their own holder, whose caret icon is mirrored for right-to-left locales and handed to the
 * base class through getArrowView. The constructor sets isCollapsible before any header holder
 * exists, and the header holder reads it to decide whether the caret shows.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.SessionType;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;
import java.util.Locale;

/**
 * Sectioned, collapsible adapter for displaying a list of SessionTypes.
 */
public class SessionTypesSectionAdapter extends SectionArrayAdapter<SessionType> {
    /**
     * Number of lines reserved for each description; 0 hides descriptions on every row.
     */
    private int descriptionLines;

    public SessionTypesSectionAdapter(Context context, List<SessionType> objects, int descriptionLines) {
        // Session types without a program name share the empty section string.
        super(context, R.layout.appointment_header_row, android.R.id.text1, objects, new Sectionizer<SessionType>() {
                    @Override
                    public String getSection(SessionType aObject) {
                        return (aObject.getProgramName() != null ? aObject.getProgramName().toUpperCase() : "");
                    }
                }
        );

        this.descriptionLines = descriptionLines;
        isCollapsible = true;
    }

    @Override
    protected SectionHeaderViewHolder createSectionHeaderViewHolder(View view) {
        return new SessionTypeHeaderHolder(view);
    }

    @Override
    protected int getItemResource(int viewType) {
        return R.layout.appointment_row;
    }

    @Override
    protected SessionTypeHolder createItemViewHolder(int viewType, View view) {
        return new SessionTypeHolder(view);
    }

    @Override
    protected void bindItemView(int position, RecyclerView.ViewHolder rawHolder, int viewType) {
        final SessionType item = getItem(position);
        SessionTypeHolder holder = (SessionTypeHolder) rawHolder;

        // Extra 10dp padding around the row.
        int more = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
        // The 10dp value is converted to pixels for the screen density, e.g. 20px at density 2.0,
        // and applied to all four sides on every bind since holders are reused.
        holder.row.setPadding(more, more, more, more);

        holder.text1.setText(Html.fromHtml(item.getName()));
        holder.description.setText(Html.fromHtml(item.getDescription()));

        // The emptiness check reads the rendered text, so a description whose HTML renders to
        // nothing also hides the line.
        if (descriptionLines == 0 || TextUtils.isEmpty(holder.description.getText())) { // Don't show empty lines
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            // setLines fixes the height at exactly that many lines, so rows keep the same height
            // whether the text is shorter or longer.
            holder.description.setLines(descriptionLines);
        }
    }

    @Override
    protected CharSequence getEmptySectionText() {
        return null;
    }

    private class SessionTypeHolder extends SectionItemViewHolder {
        View row;
        TextView text1;
        TextView description;

        public SessionTypeHolder(View itemView) {
            super(itemView);

            row = itemView.findViewById(R.id.row);
            text1 = (TextView) itemView.findViewById(android.R.id.text1);
            description = (TextView) itemView.findViewById(R.id.appointment_description);
        }
    }

    private class SessionTypeHeaderHolder extends SectionHeaderViewHolder {
        IconTextView rightIcon;

        public SessionTypeHeaderHolder(View itemView) {
            super(itemView);

            rightIcon = (IconTextView) itemView.findViewById(R.id.rightIcon);
            // The caret points left in right-to-left locales and right otherwise, and is set as an
            // Iconify {key} placeholder.
            boolean isRTL = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
            FontAwesomeIcons icon = isRTL ? FontAwesomeIcons.fa_caret_left : FontAwesomeIcons.fa_caret_right;
            rightIcon.setText("{" + icon.key() + "}");

            // Reads the flag the adapter constructor already set to true.
            rightIcon.setVisibility(isCollapsible ? View.VISIBLE : View.GONE);
        }

        /**
         * Returns the caret as this header's arrow view for the base class.
         */
        @Override
        protected View getArrowView() {
            return rightIcon;
        }
    }
}
