package com.cyreno.mwx2.internal;

// Handles the ad responses; the caller hands it in.
public interface AdResponseHandler {
}
