package com.cyreno.mwx2.internal;

// Builds the ad server's request URL; the caller hands it in.
public interface AdRequestUrlBuilder {
}
