package com.telrorex.dials.model.beans.google;

import com.google.gson.annotations.SerializedName;

/**
 * One place of a places text search, named as that JSON names it:
 * {"name", "vicinity", "formatted_address", "icon", "geometry": {"location": {"lat", "lng"}}}.
 */
public class Result {
    private String name;
    private String vicinity;
    @SerializedName("formatted_address")
    private String formattedAddress;
    /**
     * URL of the place's icon.
     */
    private String icon;
    private Geometry geometry;

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getIcon() {
        return icon;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
