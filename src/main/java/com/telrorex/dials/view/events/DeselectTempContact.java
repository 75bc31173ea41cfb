/*
 * Wraps the ContactView passed to the constructor so it can be handed on as one object; the setter
 * can swap it later.
 */
package com.telrorex.dials.view.events;

import com.telrorex.dials.view.dao.ContactView;

public class DeselectTempContact {
    private ContactView contactView;

    public ContactView getContactView () {
        return contactView;
    }

    public void setContactView (ContactView contactView) {
        this.contactView = contactView;
    }

    public DeselectTempContact (ContactView contactView) {

        this.contactView = contactView;
    }
}
