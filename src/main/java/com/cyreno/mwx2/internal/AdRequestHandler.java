/*
 * Base for request handlers: keeps the URL builder and response handler given at construction, and
 * exposes only the response handler to callers.
 */
package com.cyreno.mwx2.internal;

public abstract class AdRequestHandler {

    private AdRequestUrlBuilder requestBuilder;
    private AdResponseHandler responseHandler;

    public AdRequestHandler(AdRequestUrlBuilder requestBuilder, AdResponseHandler responseHandler) {
        this.requestBuilder = requestBuilder;
        this.responseHandler = responseHandler;
    }

    public AdResponseHandler getResponseHandler() {
        return responseHandler;
    }
}
