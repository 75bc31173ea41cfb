package com.telrorex.dials.model.beans.google;

/**
 * A places search around a point: location is "lat,lng" and radius is in metres.
 */
public class NearbyRequest {
    private String location;
    private String radius;

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }
}
