package com.telrorex.dials.model.beans.dao;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the number typed into a field between min and max, both included: an edit that would
 * make the text anything else (or not a number) is refused.
 */
public class InputFilterMinMax implements InputFilter {
    private int min;
    private int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Returns null to accept the edit and "" to refuse it.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number: refused below
        }
        return "";
    }
}
