package com.telrorex.dials.model.beans.dao;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * One calendar of an account, as the Dials API lists it. uid names the calendar within its
 * account (the calendarName of the API paths); ctag and syncToken tell its version. provider
 * ("dialsapp", "google", "icloud") and email (the account) are set by the app, as is checked
 * (shown on the dial) and fullSync (its first full sync is done).
 */
public class Calendar implements Serializable {
    private String uid;
    private String displayName;
    private String description;
    private String url;
    private String ctag;
    private String syncToken;
    private String provider;
    private String email;
    private boolean shared;
    private boolean checked;
    private boolean fullSync;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCtag() {
        return ctag;
    }

    public void setCtag(String ctag) {
        this.ctag = ctag;
    }

    public String getSyncToken() {
        return syncToken;
    }

    public void setSyncToken(String syncToken) {
        this.syncToken = syncToken;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isFullSync() {
        return fullSync;
    }

    public void setFullSync(boolean fullSync) {
        this.fullSync = fullSync;
    }

    /**
     * The key CalendarRealm stores this calendar under, lowercase "provider::email::uid"; each
     * part is added only when the ones before it are not blank. DEFAULT_CALENDAR_SELECTED holds it.
     */
    public String generateKey() {
        String key = "";
        if (!StringUtils.isBlank(provider)) {
            key += StringUtils.lowerCase(provider + "::");
            if (!StringUtils.isBlank(email)) {
                key += StringUtils.lowerCase(email + "::");
                if (!StringUtils.isBlank(uid)) {
                    key += StringUtils.lowerCase(uid);
                }
            }
        }
        return key;
    }
}
