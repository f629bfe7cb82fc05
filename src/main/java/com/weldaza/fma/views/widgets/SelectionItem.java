/*
 * A named node in a selection tree: branches hold sub-items and leaves hold an arbitrary tag, such
 * as the chosen object. toString returns the name, which is what a plain ArrayAdapter shows for
 * the row.
 */
package com.weldaza.fma.views.widgets;

import java.util.Comparator;
import java.util.List;

public class SelectionItem {

    private String name;
    private List<SelectionItem> subItems;
    private Object tag;

    public SelectionItem(String name, List<SelectionItem> subItems, Object tag) {
        this.name = name;
        this.subItems = subItems;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SelectionItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<SelectionItem> subItems) {
        this.subItems = subItems;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * False both for a null list and for an empty one.
     */
    public boolean hasSubItems() {
        return subItems != null && subItems.size() > 0;
    }

    /**
     * Orders by String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha".
     */
    public static Comparator<SelectionItem> getNameComparator() {
        Comparator<SelectionItem> comparator = new Comparator<SelectionItem>() {

            @Override
            public int compare(SelectionItem lhs, SelectionItem rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        };

        return comparator;
    }

    @Override
    public String toString() {
        return name;
    }
}
