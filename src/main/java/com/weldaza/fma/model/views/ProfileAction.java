/*
 * Serializable description of a profile action: a string resource for its name, plus an icon given
 * either as a drawable resource or as a FontAwesome glyph.
 */
package com.weldaza.fma.model.views;

import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.io.Serializable;

public class ProfileAction implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after the class is recompiled, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = -4752614696157000816L;
    private int nameStringResource;
    private int iconResource;
    private FontAwesomeIcons iconAwesome;

    public int getNameStringResource() {
        return nameStringResource;
    }

    public void setNameStringResource(int name) {
        this.nameStringResource = name;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public FontAwesomeIcons getIconAwesome() {
        return iconAwesome;
    }

    public void setIconAwesome(FontAwesomeIcons iconAwesome) {
        this.iconAwesome = iconAwesome;
    }

}
