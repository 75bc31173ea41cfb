package com.telrorex.dials.view.events;

import com.telrorex.dials.model.beans.dao.DialsDateTime;

/**
 * Posted by a DateItem when its day is chosen; callingEntity names the sender.
 */
public class ChooseDay {
    private DialsDateTime date;
    private String callingEntity;

    public ChooseDay(DialsDateTime date, String callingEntity) {
        this.date = date;
        this.callingEntity = callingEntity;
    }

    public DialsDateTime getDate() {
        return date;
    }
}
