/*
 * An immutable row: country, number and communication are set once by the constructor and are only
 * read afterwards through getters.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * One row of DateListAdapter.
 */
public class TRListDate {
    private String country;
    private int number;
    private String communication;

    public TRListDate(String country, int number, String communication) {
        this.country = country;
        this.number = number;
        this.communication = communication;
    }

    public String getCountry() {
        return country;
    }

    public int getNumber() {
        return number;
    }

    public String getCommunication() {
        return communication;
    }
}
