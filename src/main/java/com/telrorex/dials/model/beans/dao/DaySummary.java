package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;

/**
 * Counts of one day's events by colour: red meetings, yellow calls, green tasks and cyan
 * all-day events. A new summary counts nothing.
 */
public class DaySummary implements Serializable {
    private int red;
    private int yellow;
    private int green;
    private int cyan;

    public DaySummary() {
    }

    public DaySummary(int red, int yellow, int green, int cyan) {
        this.red = red;
        this.yellow = yellow;
        this.green = green;
        this.cyan = cyan;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getYellow() {
        return yellow;
    }

    public void setYellow(int yellow) {
        this.yellow = yellow;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getCyan() {
        return cyan;
    }

    public void setCyan(int cyan) {
        this.cyan = cyan;
    }
}
