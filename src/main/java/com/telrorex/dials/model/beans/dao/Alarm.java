/*
 * Holds one alarm's description, action and minute count, optionally paired with an ical4j VAlarm,
 * as a serializable value object. Equality is by value, and the hash leaves the VAlarm out. It
 * still agrees with equals, because any two equal alarms already match on every field the hash
 * reads.
 */
package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;

import net.fortuna.ical4j.model.component.VAlarm;

import org.apache.commons.lang.ObjectUtils;

public class Alarm implements Serializable {
    private String description;
    private String action;
    private int min;
    private VAlarm vAlarm;

    public Alarm(){

    }
    /**
     * Delegates the three plain fields to the three-argument constructor, then attaches the
     * VAlarm. The no-argument constructor leaves all references null and min at 0.
     */
    public Alarm(String description, String action, int min, VAlarm vAlarm){
        this(description, action, min);
        this.vAlarm = vAlarm;
    }


    public Alarm(String description, String action, int min){
        this.description = description;
        this.action = action;
        this.min = min;
    }

    /**
     * Equal by value (vAlarm included), so events holding equal alarms are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Alarm alarm = (Alarm) o;
        return min == alarm.min && ObjectUtils.equals(description, alarm.description)
                && ObjectUtils.equals(action, alarm.action) && ObjectUtils.equals(vAlarm, alarm.vAlarm);
    }

    @Override
    public int hashCode() {
        // ObjectUtils.hashCode gives 0 for null, so an alarm with null description and action and
        // min 5 hashes to 31*(31*0+0)+5 = 5.
        return 31 * (31 * ObjectUtils.hashCode(description) + ObjectUtils.hashCode(action)) + min;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public VAlarm getvAlarm() {
        return vAlarm;
    }

    public void setvAlarm(VAlarm vAlarm) {
        this.vAlarm = vAlarm;
    }
}
