/*
 * Wraps one calendar resource entry: a UID, an href, a Props holding its calendar data and etag,
 * and a status string. Equality and hashing use UID, href and props only, so two entries that
 * differ only in status count as equal.
 */
package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;

public class Data implements Serializable {
    private String UID;
    private String href;
    private Props props;
    private String status;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Data data = (Data) o;

        if (getUID() != null ? !getUID().equals(data.getUID()) : data.getUID() != null) return false;
        if (getHref() != null ? !getHref().equals(data.getHref()) : data.getHref() != null) return false;
        // Delegates to Props.equals, which compares calendar data and etag; two null props match.
        return getProps() != null ? getProps().equals(data.getProps()) : data.getProps() == null;

    }

    @Override
    public int hashCode() {
        int result = getUID() != null ? getUID().hashCode() : 0;
        result = 31 * result + (getHref() != null ? getHref().hashCode() : 0);
        result = 31 * result + (getProps() != null ? getProps().hashCode() : 0);
        return result;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public Props getProps() {
        return props;
    }

    public void setProps(Props props) {
        this.props = props;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
