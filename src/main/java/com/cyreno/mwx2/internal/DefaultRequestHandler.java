/*
 * Fetches an ad over HTTP, either by GET or by POST with a JSON body of device context, and turns
 * the connection's headers and body into a DefaultAdResponse. Both request paths store any
 * X-MWX-DEVICE-ID header per host, treat an X-Adtype of "clear" or a 204 status as no fill, flag
 * rewarded video, and then pass the open connection to processResponse. processResponse reads
 * headers and body only on HTTP 200 with a response handler set. Failures are recorded on the
 * response as error codes instead of being thrown, and each path disconnects its connection in a
 * finally block.
 */
package com.cyreno.mwx2.internal;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.cyreno.mwx2.MWXErrorCode;
import com.cyreno.mwx2.internal.util.HttpUtil;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultRequestHandler extends AdRequestHandler {

    /**
     * Ad type used only to look up the per-type click count, last click and impression depth sent
     * in the POST body; the String locals named adType in both request methods shadow it.
     */
    private MWXContextualParamsUtil.AdType adType;

    public DefaultRequestHandler(AdRequestUrlBuilder requestBuilder, AdResponseHandler responseHandler, MWXContextualParamsUtil.AdType adType) {
        super(requestBuilder, responseHandler);

        this.adType = adType;
    }

    /**
     * Header reads on the connection returned by HttpUtil drive the exchange; any Exception
     * becomes INTERNAL_ERROR with the exception attached. A non-200 status other than 204 is not
     * rejected here but falls through to processResponse, which marks it SERVER_ERROR.
     */
    public AdResponse httpGet(final RequestData requestData, String url) {
        DefaultAdResponse response = new DefaultAdResponse();
        HttpURLConnection urlConnection = null;

        try {
            response.setUrl(url);
            urlConnection = HttpUtil.getHttpUrlConnection(url, requestData.getUserAgent());

            // check for X-MWX-DEVICE-ID response header
            String mwxID = urlConnection.getHeaderField("X-MWX-DEVICE-ID");
            // Only a non-empty ID is stored, keyed by the host of the connection's URL.
            if (mwxID != null && mwxID.length() > 0) {
                RequestData.storeMWXID(urlConnection.getURL().getHost(), mwxID);
            }

            // From here adType is the X-Adtype header value, not the field, and this header value
            // is what processResponse stores on the response.
            String adType = urlConnection.getHeaderField("X-Adtype");
            // The no-fill check runs first, so "clear" or a 204 status returns before the
            // rewarded-video flag or the body is ever read.
            if ((adType != null && adType.equals("clear")) || urlConnection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                // No Fill!
                response.setErrorCode(MWXErrorCode.NO_FILL);
                return response;
            } else if (adType != null && adType.equals("rewarded_video")) {
                response.setRewardedVideo(true);
            }

            return processResponse(urlConnection, response, adType);
        } catch (Exception e) {
            response.setException(e);
            response.setErrorCode(MWXErrorCode.INTERNAL_ERROR);
            return response;
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Builds the JSON body, writes it, then inspects headers and status. Unlike httpGet, any
     * Throwable, including errors while gathering device values, becomes SERVER_ERROR with only a
     * printed stack trace, and no exception is attached to the response.
     */
    public AdResponse httpPost(final RequestData requestData, String urlString) {
        DefaultAdResponse response = new DefaultAdResponse();
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        try {

            response.setUrl(urlString);

            // Create JSON request

            JSONArray inputLanguages = new JSONArray();
            // Locales come from the system resources configuration, so they are the device's
            // languages. For example, a locale list of en-US then fr-FR yields ["en","fr"], with
            // order and duplicates kept.
            LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            for (int i = 0; i < locales.size(); i++) {
                // convert each language code to lowercase
                inputLanguages.put(locales.get(i).getLanguage().toLowerCase());
            }

            Context context = requestData.getContext();
            JSONObject ext = new JSONObject();
            ext.put("apilevel", Build.VERSION.SDK_INT);
            ext.put("devicename", Build.MODEL);
            ext.put("totaldisk", MWXContextualParamsUtil.getTotalInternalMemorySize());
            ext.put("diskspace", MWXContextualParamsUtil.getAvailableInternalMemorySize());
            ext.put("headset", MWXContextualParamsUtil.isHeadsetPluggedIn(context));
            ext.put("batterylevel", MWXContextualParamsUtil.getBatteryPercentage(context));
            ext.put("charging", MWXContextualParamsUtil.isDeviceCharging(context));
            ext.put("batterysaver", MWXContextualParamsUtil.isDeviceInPowerSaveMode(context));
            ext.put("darkmode", MWXContextualParamsUtil.isDeviceNightModeEnabled(context));
            ext.put("sessionduration", MWXContextualParamsUtil.getSessionDuration());
            ext.put("fmwname", MWXContextualParamsUtil.isUnity() ? "unity" : "native");
            // These three lookups use the adType field, since the String local of the same name is
            // not declared until after the body is sent.
            ext.put("clickrate", MWXContextualParamsUtil.getClickCount(adType));
            ext.put("lastclick", MWXContextualParamsUtil.getLastClicked(adType));
            ext.put("impdepth", MWXContextualParamsUtil.getImpDepth(adType));
            ext.put("airplane", MWXContextualParamsUtil.isInAirplaneMode(context));
            ext.put("dnd", MWXContextualParamsUtil.isInDoNotDisturbMode(context));
            ext.put("ringmute", MWXContextualParamsUtil.getRingMuteStatus(context));
            ext.put("inputlanguage", inputLanguages);

            JSONObject json = new JSONObject();
            json.put("osver", Build.VERSION.RELEASE);
            // The offset is taken for the current instant, so daylight saving is included. For
            // example, -19800000 ms becomes -330 minutes, which is sent as "-330"; +3600000
            // becomes "+60"; zero becomes "+0".
            int offset = TimeZone.getDefault().getOffset(new Date().getTime());
            int offsetAbs = Math.abs(offset / 60000);
            json.put("utcoffset", (offset >= 0) ? "+" + offsetAbs : "-" + offsetAbs);
            json.put("ext", ext);

            // Create URL connection
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            urlConnection.setDoOutput(true);

            // Send JSON request
            os = urlConnection.getOutputStream();
            // The body is encoded as UTF-8 and written in full before any response header is
            // requested.
            byte[] input = json.toString().getBytes("utf-8");
            os.write(input, 0, input.length);

            // check for X-MWX-DEVICE-ID response header
            String mwxID = urlConnection.getHeaderField("X-MWX-DEVICE-ID");
            if (mwxID != null && mwxID.length() > 0) {
                RequestData.storeMWXID(urlConnection.getURL().getHost(), mwxID);
            }

            // Read response status
            int httpResponseCode = urlConnection.getResponseCode();

            String adType = urlConnection.getHeaderField("X-Adtype");
            if ((adType != null && adType.equals("clear")) || httpResponseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                // No Fill!
                response.setErrorCode(MWXErrorCode.NO_FILL);
                return response;
            } else if (httpResponseCode != HttpURLConnection.HTTP_OK) {
                Log.e("MWX2", "http response code =" + httpResponseCode);
                response.setErrorCode(MWXErrorCode.SERVER_ERROR);
                return response;
            } else if (adType != null && adType.equals("rewarded_video")) {
                response.setRewardedVideo(true);

            }

            return processResponse(urlConnection, response, adType);
        } catch (Throwable e) {
            response.setErrorCode(MWXErrorCode.SERVER_ERROR);
            e.printStackTrace();
            return response;
        }
        finally {
            // A failure during disconnect is swallowed so it cannot replace the response being
            // returned.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Fills the response only when the status is 200 and a response handler exists. With 200 but
     * no handler, the response comes back unchanged and carries no error code; any other status
     * sets SERVER_ERROR.
     */
    private DefaultAdResponse processResponse(HttpURLConnection urlConnection, DefaultAdResponse response, String adType) throws IOException {
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK && getResponseHandler() != null) {

            String clickthrough = urlConnection.getHeaderField("X-Clickthrough");
            String imptracker = urlConnection.getHeaderField("X-Imptracker");
            String mwxtracker = urlConnection.getHeaderField("X-MWX-Tracker");
            String failurl = urlConnection.getHeaderField("X-Failurl");
            String adTimeout = urlConnection.getHeaderField("X-AdTimeout");
            String precacheRequired = urlConnection.getHeaderField("X-Precacherequired");
            String vastVideoPlayer = urlConnection.getHeaderField("X-Vastvideoplayer");

            String customEventClassName = urlConnection.getHeaderField("X-Custom-Event-Class-Name");
            String customEventClassData = urlConnection.getHeaderField("X-Custom-Event-Class-Data");
            String creativeId = urlConnection.getHeaderField("X-CreativeId");
            String rewardedCurrencies = urlConnection.getHeaderField("x-rewarded-currencies");
            String mwxNativeBrowserClick = urlConnection.getHeaderField("MWX-Native-Browser-Click");
            String enableOmViewability = urlConnection.getHeaderField("X-MWX-Enable-Om-Viewability");
            String omVendorValues = urlConnection.getHeaderField("X-MWX-Om-Vendor-Values");
            // The response is marked as a FAN ad only when the custom event class header exactly
            // equals one of the two listed class names.
            boolean isFanAd = (customEventClassName != null
                && (customEventClassName.equals("com.cyreno.mwx.FacebookInterstitial") || customEventClassName.equals("com.mopub.mobileads.FacebookInterstitial")));

            // These two header values drive setOMEnabled and setOMVendorValues, while the same
            // headers read above are stored raw through the MWX2-prefixed setters.
            String enableOM = urlConnection.getHeaderField("X-MWX-Enable-Om-Viewability");
            String omVendorValuesJSon = urlConnection.getHeaderField("X-MWX-Om-Vendor-Values");
            BufferedInputStream is = null;
            try {

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The stream is read in chunks of up to 8092 bytes until read returns -1;
                // zero-length reads add nothing.
                byte[] buf = new byte[8092];

                is = new BufferedInputStream(urlConnection.getInputStream());

                while (true) {
                    int bytesRead = is.read(buf);
                    if (bytesRead == -1) break;
                    if (bytesRead > 0) {
                        bytes.write(buf, 0, bytesRead);
                    }
                }
                String body = bytes.toString("utf-8");

                // Only a truly empty body counts as no fill. A whitespace-only body such as "  "
                // is stored as the trimmed empty string along with all the header fields.
                if (body.isEmpty()) {
                    response.setErrorCode(MWXErrorCode.NO_FILL);
                } else {
                    response.setResponse(body.trim());
                    response.setClickTrackingUrl(clickthrough);
                    response.setImpressionTrackingUrl(imptracker);
                    response.setMWX2TrackerUrl(mwxtracker);
                    response.setMWX2FailUrl(failurl);
                    response.setMWX2AdTimeout(adTimeout);
                    response.setAdType(adType);
                    response.setFANAd(isFanAd);
                    response.setCustomData(customEventClassData);
                    response.setCreativeId(creativeId);
                    response.setRewardedCurrencyData(rewardedCurrencies);
                    response.setMWXNativeBrowserClick(mwxNativeBrowserClick);
                    response.setMWX2EnableOMViewability(enableOmViewability);
                    response.setMWX2OMVendorValues(omVendorValues);

                    // Each boolean flag is true only for the exact header value "1"; null, "true"
                    // or "0" all give false.
                    if (enableOM != null && enableOM.equals("1")) {
                        response.setOMEnabled(true);
                    } else {
                        response.setOMEnabled(false);
                    }

                    response.setOMVendorValues(omVendorValuesJSon);

                    if (precacheRequired != null && precacheRequired.equals("1")) {
                        response.setPrecacheRequired(true);
                    } else {
                        response.setPrecacheRequired(false);
                    }

                    if (vastVideoPlayer != null && vastVideoPlayer.equals("1")) {
                        response.setVASTVideoPlayer(true);
                    } else {
                        response.setVASTVideoPlayer(false);
                    }

                }

            } catch (Throwable t) {
                // A failure while reading sets SERVER_ERROR, but any fields already set on the
                // response before the failure stay in place.
                t.printStackTrace();
                response.setErrorCode(MWXErrorCode.SERVER_ERROR);
            }
            finally {
                try {
                    // A failure while closing the stream is only printed and does not change the
                    // error code or the stored body.
                    if (is != null) is.close();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        } else if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            response.setErrorCode(MWXErrorCode.SERVER_ERROR);
        }
        return response;
    }
}
