/*
 * Integer codes for the three kinds of list content: country, number and communication.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.list;

/**
 * What DateListAdapter shows in its two columns.
 */
public class ListType {
    public static final int COUNTRY = 1;
    public static final int NUMBER = 2;
    public static final int COMMUNICATION = 3;
}
