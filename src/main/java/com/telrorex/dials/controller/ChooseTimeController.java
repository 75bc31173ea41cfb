/*
 * Keeps a ChooseTimeContainer updated with the date carried by each ChooseDay event on the default
 * EventBus. The constructor registers the instance on the bus, so destroy must be called to
 * unregister it. setContainer must be given a ChooseTimeContainer before any ChooseDay event
 * arrives.
 */
package com.telrorex.dials.controller;

import com.telrorex.dials.view.containers.ChooseTimeContainer;
import com.telrorex.dials.view.events.ChooseDay;
import com.telrorex.dials.view.interfaces.Container;

import de.greenrobot.event.EventBus;

public class ChooseTimeController {

    private static final boolean DBG = false;
    private static final String TAG = ChooseTimeController.class.getSimpleName();
    private Container mContainer;

    public ChooseTimeController() {
        EventBus.getDefault().register(this);
    }

    public void setContainer(Container container) {
        mContainer = container;
    }

    public void onEventMainThread(ChooseDay message) {
        ChooseTimeContainer container = (ChooseTimeContainer) mContainer;
        container.set(message.getDate());

    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
    }
}
