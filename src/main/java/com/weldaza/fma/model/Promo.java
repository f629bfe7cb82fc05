/*
 * Holds one promo's title, url, link and Flurry identifier as plain strings with no checks, so any
 * of them may be null; toString prints all four.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class Promo implements Serializable {
    /**
     * Pinned so Java-serialized promos stay readable after compatible class changes.
     */
    private static final long serialVersionUID = -4528430710946376180L;

    private String title;
    /**
     * Kept apart from link; nothing here ties the two together or validates either.
     */
    private String url;
    private String link;
    private String flurryIdentifier;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getFlurryIdentifier() {
        return flurryIdentifier;
    }

    public void setFlurryIdentifier(String flurryIdentifier) {
        this.flurryIdentifier = flurryIdentifier;
    }

    @Override
    public String toString() {
        return "Promo[title=" + title + ", url=" + url + ", link=" + link
                + ", flurryIdentifier=" + flurryIdentifier + "]";
    }
}
