/*
 * Base for serializable response beans that carry an error message in err and a numeric code;
 * calling setCode with any value, zero included, makes hasError return true.
 */
package com.telrorex.dials.model.api;

import java.io.Serializable;

public abstract class Errorable implements Serializable {
    public String err;
    private boolean mError = false;
    private int mCode = 0;

    public void setCode(int code) {
        mError = true;
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * True only if an error occurred
     */
    public boolean hasError() {
        return mError;
    }
}
