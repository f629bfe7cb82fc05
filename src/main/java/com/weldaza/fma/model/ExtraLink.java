/*
 * Serializable label and URL pair for one extra link on a gym's contact page; neither value is
 * checked.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * An extra link of the studio contact page.
 */
public class ExtraLink implements Serializable {
    private static final long serialVersionUID = -6983145046711307311L;

    private String label;
    private String url;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints both values, which Contact.toString shows for each link.
        return "ExtraLink[label=" + label + ", url=" + url + "]";
    }
}
