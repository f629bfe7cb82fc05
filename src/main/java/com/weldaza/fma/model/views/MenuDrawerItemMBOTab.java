/*
 * Menu drawer entry built from a schedule tab. The ID, kind, title, icon and description are
 * derived from the wrapped tab on each call. Because of this, the inherited setters for those
 * values do not change what the getters return, and only setScheduleTabInfo changes the entry.
 */
package com.weldaza.fma.model.views;

import android.text.Html;

import com.weldaza.fma.R;
import com.weldaza.fma.model.MBOTab;

public class MenuDrawerItemMBOTab extends MenuDrawerItem {

    private MBOTab scheduleTabInfo;

    public MBOTab getScheduleTabInfo() {
        return scheduleTabInfo;
    }

    public void setScheduleTabInfo(MBOTab scheduleTabInfo) {
        this.scheduleTabInfo = scheduleTabInfo;
    }

    @Override
    public int getMenuID() {
        // Gives -1 when no tab is set or its ID is null. The null check is needed because the ID
        // is an object, and unboxing null would throw.
        if (scheduleTabInfo != null && scheduleTabInfo.getTabID() != null) {
            return scheduleTabInfo.getTabID();
        } else {
            return -1;
        }
    }

    @Override
    public MenuDrawerItemType getType() {
        // Link tabs show as headers; every other tab type shows as a primary entry.
        return scheduleTabInfo.getTabType() == MBOTab.MBOTabType.link ? MenuDrawerItemType.header : MenuDrawerItemType.primary;
    }

    @Override
    public String getTitle() {
        // The tab name may hold HTML markup or entities, so it is parsed and flattened to plain
        // text; for example, "Yoga &amp; Pilates" becomes "Yoga & Pilates". A missing tab or name
        // gives an empty string.
        return scheduleTabInfo != null && scheduleTabInfo.getName() != null ? Html.fromHtml(scheduleTabInfo.getName()).toString() : "";
    }

    @Override
    public int getIconResource() {
        // Stays 0 for link tabs and when no tab is set; Android never assigns 0 as a resource ID.
        int icon = 0;
        if (scheduleTabInfo != null) {
            switch (scheduleTabInfo.getTabType()) {
                case enrollment:
                    icon = R.drawable.ic_workshop;
                    break;
                case reservation:
                    icon = R.drawable.ic_classes;
                    break;
                case appointment:
                    icon = R.drawable.ic_appts;
                    break;
                case link:
                    icon = 0;
                    break;
                default:
                    icon = R.drawable.ic_classes;
                    break;
            }
        }
        return icon;
    }

    @Override
    public String getMenuItemDescription() {
        String pScheduleItemType;
        switch (scheduleTabInfo.getTabType()) {
            case enrollment:
                pScheduleItemType = "Enrollments Booking";
                break;
            case reservation:
                pScheduleItemType = "Classes Booking";
                break;
            case appointment:
                pScheduleItemType = "Appointments Booking";
                break;
            case link:
                pScheduleItemType = "Link";
                break;
            default:
                pScheduleItemType = "Unknown";
                break;
        }
        return pScheduleItemType;
    }
}
