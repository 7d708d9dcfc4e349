/*
 * A read-only view of one ad request's outcome: on failure an error code and possibly the
 * exception, otherwise the body plus tracking URLs, flags and metadata taken from the reply. Some
 * values come twice, as raw text and as a boolean (getMWX2EnableOMViewability beside isOMEnabled).
 * DefaultAdResponse fills it through setters.
 */
package com.cyreno.mwx2.internal;

import com.cyreno.mwx2.MWXErrorCode;

// The result of an ad request.
public interface AdResponse {

    String getUrl();
    MWXErrorCode getErrorCode();
    Exception getException();
    boolean isRewardedVideo();
    String getResponse();
    String getClickTrackingUrl();
    String getImpressionTrackingUrl();
    String getMWX2TrackerUrl();
    String getMWX2FailUrl();
    String getMWX2AdTimeout();
    String getAdType();
    boolean isFANAd();
    String getCustomData();
    String getCreativeId();
    String getRewardedCurrencyData();
    String getMWXNativeBrowserClick();
    String getMWX2EnableOMViewability();
    String getMWX2OMVendorValues();
    boolean isOMEnabled();
    String getOMVendorValues();
    boolean isPrecacheRequired();
    boolean isVASTVideoPlayer();
}
