package com.telrorex.dials.model.beans.google;

/**
 * One entry of assets/Countries.json: the country's name and its dialling code without "+",
 * e.g. {"name": "Chad", "dial": "235"}.
 */
public class CountryModel {
    private String name;
    private String dial;

    public String getName() {
        return name;
    }

    public String getDial() {
        return dial;
    }
}
