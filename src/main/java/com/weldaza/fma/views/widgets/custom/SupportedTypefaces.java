/*
 * Maps each supported typeface constant to its font asset file name, which toString returns
 * instead of the constant name.
 */
package com.weldaza.fma.views.widgets.custom;

public enum SupportedTypefaces {
    helveticaNeueBlack("HelveticaNeueLTStd-Blk.otf"),
    helveticaNeueBlackCondensed("HelveticaNeueLTStd-XBlkCn.otf");

    private String text;

    SupportedTypefaces(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
