/*
 * Pairs a data object with the account screen section type it belongs to, and builds lists of such
 * pairs.
 */
package com.weldaza.fma.model.views;

import java.util.ArrayList;
import java.util.List;

public class MyAccountItem<T>  {

    private MyAccountType type;
    private T data;

    public enum MyAccountType
    {
        AccountService,
        ClientInfo,
        BalanceInfo
    }

    public MyAccountItem() {}

    public MyAccountType getType() {
        return type;
    }

    public void setType(MyAccountType type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Wraps each element, in order, with the same type. An empty list gives an empty result, and a
     * null list throws NullPointerException. The wildcard result type lets lists built from
     * different element types be combined.
     */
    public static <T> List<MyAccountItem<?>> createList(List<T> items, MyAccountType type) {

        List<MyAccountItem<?>> myAccountSections = new ArrayList<>();

        for (T item : items) {
            MyAccountItem<T> mai = new MyAccountItem<T>();
            mai.setData(item);
            mai.setType(type);
            myAccountSections.add(mai);
        }
        return myAccountSections;
    }


}
