package com.telrorex.dials.view.events;

import com.telrorex.dials.model.beans.dao.DialsDateTime;

/**
 * Asks the DateItem showing this day to reload its event dots.
 */
public class ResyncDots {
    private DialsDateTime dialsDate;

    public ResyncDots(DialsDateTime dialsDate) {
        this.dialsDate = dialsDate;
    }

    public DialsDateTime getDialsDate() {
        return dialsDate;
    }
}
