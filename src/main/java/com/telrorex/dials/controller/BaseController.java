/*
 * Stores the Container handed in through setContainer for later use.
 */
package com.telrorex.dials.controller;

import com.telrorex.dials.view.interfaces.Container;

public class BaseController {

    private Container mContainer;

    public void setContainer(Container value) {
        mContainer = value;
    }

}
