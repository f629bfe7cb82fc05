/*
 * Describes one entry of a menu drawer: its title, description, ID, kind, and an icon given either
 * as a drawable resource number or as a FontAwesome glyph, with an optional tint. Each entry can
 * hold a list of child entries, so entries nest into a tree. Subclasses override the getters to
 * derive these values from a wrapped model object instead of the stored fields.
 */
package com.weldaza.fma.model.views;

import android.support.annotation.ColorInt;

import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.List;

public class MenuDrawerItem {

    /**
     * Sentinel kept in iconColor until setIconColor is called, so readers can tell that no tint
     * was chosen.
     */
    public static int NO_COLOR = -1;

    private int iconResource;
    private FontAwesomeIcons awesomeIcon;
    private int menuID;
    private String title;
    /**
     * Child entries of the same class, so menus can nest; null until setSubmenu is called.
     */
    private List<MenuDrawerItem> submenu;
    private MenuDrawerItemType type;
    private boolean canCollapse;
    private String description;
    private int iconColor = NO_COLOR;

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public int getMenuID() {
        return menuID;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public MenuDrawerItemType getType() {
        // An entry whose type was never set, or was set to null, reads as primary.
        return type == null ? MenuDrawerItemType.primary : type;
    }

    public void setType(MenuDrawerItemType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MenuDrawerItem> getSubmenu() {
        return submenu;
    }

    public void setSubmenu(List<MenuDrawerItem> submenu) {
        this.submenu = submenu;
    }

    public boolean canCollapse() {
        return canCollapse;
    }

    public void setCanCollapse(boolean canCollapse) {
        this.canCollapse = canCollapse;
    }

    public FontAwesomeIcons getAwesomeIcon() {
        return awesomeIcon;
    }

    public void setAwesomeIcon(FontAwesomeIcons awesomeIcon) {
        this.awesomeIcon = awesomeIcon;
    }


    public String getMenuItemDescription() {
        return description;
    }

    public void setMenuItemDescription(String pDescription) {
        this.description = pDescription;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(@ColorInt int iconColor) {
        this.iconColor = iconColor;
    }

    public enum MenuDrawerItemType {
        logo, user, header, primary, section;
    }
}
