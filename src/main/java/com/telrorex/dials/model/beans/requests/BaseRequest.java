/*
 * Holds the user id, provider, authorization and auth token strings of a request, each with a
 * getter and setter. Outside this package an instance can only be built with all four values;
 * inside it, an instance can also start empty or be copied from another request.
 */
package com.telrorex.dials.model.beans.requests;

public class BaseRequest {
    private String userId;
    private String provider;
    private String authorization;
    private String authToken;

    /**
     * Package-private, so only code in this package can create an empty request; all four fields
     * then start as null.
     */
    BaseRequest() {}

    public BaseRequest(String userId, String provider, String authorization, String authToken){
        this.userId = userId;
        this.provider = provider;
        this.authorization = authorization;
        this.authToken = authToken;
    }

    /**
     * Copies the four references through the source's getters, so both objects share the same
     * immutable strings; a null source throws NullPointerException.
     */
    BaseRequest(BaseRequest br) {
        this.userId = br.getUserId();
        this.provider = br.getProvider();
        this.authorization = br.getAuthorization();
        this.authToken = br.getAuthToken();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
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
}
