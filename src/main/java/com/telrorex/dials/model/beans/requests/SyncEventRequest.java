/*
 * Value object for seven strings: user id, provider, calendar name, authorization, auth token,
 * email and sync token. toString, equals and hashCode all use the same five fields and leave out
 * authorization and authToken. Two requests that differ only in those two tokens therefore compare
 * equal, hash alike and print alike, and the tokens never appear in the printed text.
 */
package com.telrorex.dials.model.beans.requests;

public class SyncEventRequest {
    private String userId;
    private String provider;
    private String calendarName;
    private String authorization;
    private String authToken;
    private String email;
    private String synctoken;

    @Override
    public String toString() {
        // Wraps each value in single quotes, and StringBuilder prints a null as the word null,
        // e.g. provider='null'.
        final StringBuilder sb = new StringBuilder("SyncEventRequest{");
        sb.append("userId='").append(userId).append('\'');
        sb.append(", provider='").append(provider).append('\'');
        sb.append(", calendarName='").append(calendarName).append('\'');
        sb.append(", email='").append(email).append('\'');
        sb.append(", synctoken='").append(synctoken).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Both tokens are plain strings, so passing authorization and authToken in swapped order
     * compiles and is stored as given.
     */
    public SyncEventRequest(String userId, String provider, String calendarName, String authorization, String authToken, String email, String synctoken) {
        this.userId = userId;
        this.provider = provider;
        this.calendarName = calendarName;
        this.authorization = authorization;
        this.authToken = authToken;
        this.email = email;
        this.synctoken = synctoken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSynctoken() {
        return synctoken;
    }

    public void setSynctoken(String synctoken) {
        this.synctoken = synctoken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means an instance of a subclass never
        // equals a plain SyncEventRequest.
        if (o == null || getClass() != o.getClass()) return false;

        SyncEventRequest that = (SyncEventRequest) o;

        // Each field is compared null-safely: two nulls match, while a null against a value does
        // not.
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (provider != null ? !provider.equals(that.provider) : that.provider != null)
            return false;
        if (calendarName != null ? !calendarName.equals(that.calendarName) : that.calendarName != null)
            return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        return synctoken != null ? synctoken.equals(that.synctoken) : that.synctoken == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals, in the same order, multiplying by 31 at each step
        // and using 0 for null, so equal requests get equal hashes; with every field null the
        // result is 0.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (provider != null ? provider.hashCode() : 0);
        result = 31 * result + (calendarName != null ? calendarName.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (synctoken != null ? synctoken.hashCode() : 0);
        return result;
    }
}
