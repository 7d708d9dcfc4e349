/*
 * A mutable holder behind AdResponse: each getter returns its field as stored, and each setter
 * overwrites it without checks. Whoever builds a response sets the fields one at a time and then
 * hands it on as the read-only interface. Nothing is derived between fields: setting the raw
 * MWX2EnableOMViewability text does not change isOMEnabled, and MWX2OMVendorValues does not change
 * getOMVendorValues, so a builder must set each pair itself. Fields never set keep Java defaults:
 * null strings, a null error code and false flags.
 */
package com.cyreno.mwx2.internal;

import com.cyreno.mwx2.MWXErrorCode;

public class DefaultAdResponse implements AdResponse {

    private String url;
    /**
     * Null on success, and the tests read a null code as a served ad, so set it only on failure.
     */
    private MWXErrorCode errorCode;
    /**
     * Nothing ties this to errorCode, so a builder sets both; the GET tests expect the
     * ConnectException here beside INTERNAL_ERROR.
     */
    private Exception exception;
    private boolean rewardedVideo;
    /**
     * The ad markup; the request tests expect it without the leading and trailing whitespace the
     * server sent.
     */
    private String response;
    private String clickTrackingUrl;
    private String impressionTrackingUrl;
    private String mwx2TrackerUrl;
    private String mwx2FailUrl;
    /**
     * Kept as raw text, not parsed, so a malformed value reaches the reader unchanged and any
     * parsing falls to them.
     */
    private String mwx2AdTimeout;
    private String adType;
    /**
     * The tests expect two different custom event class names both to set this.
     */
    private boolean fanAd;
    private String customData;
    private String creativeId;
    private String rewardedCurrencyData;
    private String mwxNativeBrowserClick;
    /**
     * Raw text beside omEnabled; the tests expect only the value "1" to turn that flag on, so
     * "true" here can sit beside a false omEnabled.
     */
    private String mwx2EnableOMViewability;
    private String mwx2OMVendorValues;
    private boolean omEnabled;
    private String omVendorValues;
    /**
     * Like omEnabled and vastVideoPlayer, the tests expect this on only for the header value "1".
     */
    private boolean precacheRequired;
    private boolean vastVideoPlayer;

    /**
     * Setters store the reference as given, null included, with no copy or validation.
     */
    public void setUrl(String url) { this.url = url; }
    public String getUrl() { return url; }

    public void setErrorCode(MWXErrorCode errorCode) { this.errorCode = errorCode; }
    public MWXErrorCode getErrorCode() { return errorCode; }

    public void setException(Exception exception) { this.exception = exception; }
    public Exception getException() { return exception; }

    public void setRewardedVideo(boolean rewardedVideo) { this.rewardedVideo = rewardedVideo; }
    public boolean isRewardedVideo() { return rewardedVideo; }

    public void setResponse(String response) { this.response = response; }
    public String getResponse() { return response; }

    public void setClickTrackingUrl(String clickTrackingUrl) { this.clickTrackingUrl = clickTrackingUrl; }
    public String getClickTrackingUrl() { return clickTrackingUrl; }

    public void setImpressionTrackingUrl(String impressionTrackingUrl) { this.impressionTrackingUrl = impressionTrackingUrl; }
    public String getImpressionTrackingUrl() { return impressionTrackingUrl; }

    public void setMWX2TrackerUrl(String mwx2TrackerUrl) { this.mwx2TrackerUrl = mwx2TrackerUrl; }
    public String getMWX2TrackerUrl() { return mwx2TrackerUrl; }

    public void setMWX2FailUrl(String mwx2FailUrl) { this.mwx2FailUrl = mwx2FailUrl; }
    public String getMWX2FailUrl() { return mwx2FailUrl; }

    public void setMWX2AdTimeout(String mwx2AdTimeout) { this.mwx2AdTimeout = mwx2AdTimeout; }
    public String getMWX2AdTimeout() { return mwx2AdTimeout; }

    public void setAdType(String adType) { this.adType = adType; }
    public String getAdType() { return adType; }

    public void setFANAd(boolean fanAd) { this.fanAd = fanAd; }
    public boolean isFANAd() { return fanAd; }

    public void setCustomData(String customData) { this.customData = customData; }
    public String getCustomData() { return customData; }

    public void setCreativeId(String creativeId) { this.creativeId = creativeId; }
    public String getCreativeId() { return creativeId; }

    public void setRewardedCurrencyData(String rewardedCurrencyData) { this.rewardedCurrencyData = rewardedCurrencyData; }
    public String getRewardedCurrencyData() { return rewardedCurrencyData; }

    public void setMWXNativeBrowserClick(String mwxNativeBrowserClick) { this.mwxNativeBrowserClick = mwxNativeBrowserClick; }
    public String getMWXNativeBrowserClick() { return mwxNativeBrowserClick; }

    public void setMWX2EnableOMViewability(String mwx2EnableOMViewability) { this.mwx2EnableOMViewability = mwx2EnableOMViewability; }
    public String getMWX2EnableOMViewability() { return mwx2EnableOMViewability; }

    public void setMWX2OMVendorValues(String mwx2OMVendorValues) { this.mwx2OMVendorValues = mwx2OMVendorValues; }
    public String getMWX2OMVendorValues() { return mwx2OMVendorValues; }

    public void setOMEnabled(boolean omEnabled) { this.omEnabled = omEnabled; }
    public boolean isOMEnabled() { return omEnabled; }

    public void setOMVendorValues(String omVendorValues) { this.omVendorValues = omVendorValues; }
    public String getOMVendorValues() { return omVendorValues; }

    public void setPrecacheRequired(boolean precacheRequired) { this.precacheRequired = precacheRequired; }
    public boolean isPrecacheRequired() { return precacheRequired; }

    public void setVASTVideoPlayer(boolean vastVideoPlayer) { this.vastVideoPlayer = vastVideoPlayer; }
    public boolean isVASTVideoPlayer() { return vastVideoPlayer; }
}
