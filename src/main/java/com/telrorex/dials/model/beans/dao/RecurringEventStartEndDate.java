/*
 * Pairs a start and an end DialsDateTime. The setters store the given references as they are, with
 * no check that the start precedes the end, and both stay null until set.
 */
package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;

public class RecurringEventStartEndDate implements Serializable {

    private DialsDateTime startDate;
    private DialsDateTime endDate;

    public DialsDateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(DialsDateTime startDate) {
        this.startDate = startDate;
    }

    public DialsDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(DialsDateTime endDate) {
        this.endDate = endDate;
    }
}
