/*
 * Menu drawer entry of kind section built from a promotions group. It derives its ID, title and
 * FontAwesome icon from the group and never uses a drawable resource.
 */
package com.weldaza.fma.model.views;

import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.util.IconValueHelper;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class MenuDrawerItemPromoGroup extends MenuDrawerItem {

    private PromosGroup promosGroup;

    @Override
    public int getMenuID() {
        // Without a group the ID is -1; otherwise the group's ID is cast to int.
        return promosGroup == null ? -1 : (int) promosGroup.getId();
    }

    @Override
    public MenuDrawerItemType getType() {
        return MenuDrawerItemType.section;
    }

    @Override
    public String getTitle() {
        return promosGroup == null ? "" : promosGroup.getName();
    }

    @Override
    public int getIconResource() {
        return 0;
    }

    @Override
    public FontAwesomeIcons getAwesomeIcon() {
        // The group stores its icon as a character, which the helper maps to a FontAwesome
        // constant.
        return promosGroup == null ? null : IconValueHelper.iconValueFromChar(promosGroup.getFontAwesomeIcon());
    }

    public PromosGroup getPromosGroup() {
        return promosGroup;
    }

    public void setPromosGroup(PromosGroup promosGroup) {
        this.promosGroup = promosGroup;
    }
}
