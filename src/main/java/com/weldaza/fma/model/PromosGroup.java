/*
 * Serializable holder for a named group of promos with a long id and a single icon character;
 * toString prints all three fields.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class PromosGroup implements Serializable {
    private static final long serialVersionUID = 5606938520102917614L;

    private long id;
    private String name;
    /**
     * A char holds exactly one UTF-16 unit, so an icon outside the Basic Multilingual Plane cannot
     * fit; it is the zero char until set.
     */
    private char fontAwesomeIcon;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public char getFontAwesomeIcon() {
        return fontAwesomeIcon;
    }

    public void setFontAwesomeIcon(char fontAwesomeIcon) {
        this.fontAwesomeIcon = fontAwesomeIcon;
    }

    @Override
    public String toString() {
        return "PromosGroup[id=" + id + ", name=" + name + ", fontAwesomeIcon=" + fontAwesomeIcon + "]";
    }
}
