package com.weldaza.fma.model.views;

/**
 * A row of the reservation options list (title, chosen value, and an arrow when it can be tapped).
 */
public class ReservationCellInfo {

    private String title;
    private String text;
    private boolean showArrow;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * False by default: the row shows no arrow, marking it as not tappable.
     */
    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }
}
