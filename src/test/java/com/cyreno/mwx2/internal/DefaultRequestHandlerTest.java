/*
 * Runs the handler's GET and POST against an in-process HttpServer whose reply (status, headers,
 * body, or a body cut off mid-stream) each test sets through static fields, then checks the
 * AdResponse and what the server received. The server starts once for the class. @Before resets
 * the reply to a 200 with a padded ad body and no headers, so each test changes only what it
 * needs. The server thread records the User-Agent and posted body in volatile fields, which the
 * test thread reads after the call returns.
 */
package com.cyreno.mwx2.internal;

import static com.cyreno.mwx2.MWXErrorCode.*;
import static org.junit.Assert.*;

import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil.AdType;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultRequestHandlerTest {

    private static String url;
    private static int status;
    private static String body;
    /**
     * When true, the server announces a chunked body and aborts partway through it.
     */
    private static boolean cutOff;
    private static final Map<String, String> headers = new HashMap<>();
    private static volatile String userAgent;
    private static volatile String posted;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back below to build url; backlog 0 means
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Headers must be added before sendResponseHeaders, which sends them.
            headers.forEach(exchange.getResponseHeaders()::add);
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // A length of 0 means chunked and -1 means no body, so an empty body becomes a real
            // no-body reply.
            exchange.sendResponseHeaders(status, cutOff ? 0 : out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            // Throwing before close aborts the exchange, so the chunked body never gets its
            // closing chunk and the client's read fails.
            if (cutOff) throw new IOException("the body is cut off");
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad";
    }

    @Before
    public void answerWithAnAd() {
        status = 200;
        // The leading space and trailing newline let the tests check that the handler trims the
        // body.
        body = " <ad/>\n";
        headers.clear();
        cutOff = false;
    }

    private static DefaultRequestHandler handler(AdType adType) {
        return new DefaultRequestHandler(new AdRequestUrlBuilder() {}, new AdResponseHandler() {}, adType);
    }

    private static RequestData requestData() {
        return new RequestData(RuntimeEnvironment.getApplication(), "test-agent");
    }

    private static AdResponse get() {
        return handler(AdType.BANNER).httpGet(requestData(), url);
    }

    private static AdResponse post() {
        return handler(AdType.BANNER).httpPost(requestData(), url);
    }

    @Test
    public void getReadsTheAd() {
        // X-Clickthrough is expected as the click tracking URL and X-Adtype as the ad type.
        headers.put("X-Clickthrough", "https://click");
        headers.put("X-Adtype", "html");
        AdResponse response = get();
        assertNull(response.getErrorCode());
        assertEquals("<ad/>", response.getResponse());
        assertEquals("https://click", response.getClickTrackingUrl());
        assertEquals("html", response.getAdType());
        assertFalse(response.isRewardedVideo() || response.isFANAd());
        // The server saw the agent given to RequestData, so it reached the request's User-Agent
        // header.
        assertEquals("test-agent", userAgent);
    }

    @Test
    public void postSendsTheDeviceAndReadsTheAd() throws Exception {
        AdResponse response = post();
        assertNull(response.getErrorCode());
        assertEquals("<ad/>", response.getResponse());
        // The POST body is JSON with device fields under ext; these expected values hold for the
        // device Robolectric emulates here.
        JSONObject ext = new JSONObject(posted).getJSONObject("ext");
        assertEquals(35, ext.getInt("apilevel"));
        assertEquals("native", ext.getString("fmwname"));
        assertEquals("[\"en\"]", ext.getJSONArray("inputlanguage").toString());
    }

    @Test
    public void clearA204OrAnEmptyBodyIsNoFill() {
        // X-Adtype clear overrides even a 500 status, and a 204 or an empty 200 body also mean no
        // fill (the empty body is checked on GET only).
        headers.put("X-Adtype", "clear");
        status = 500;
        assertEquals(NO_FILL, get().getErrorCode());
        assertEquals(NO_FILL, post().getErrorCode());
        headers.clear();
        status = 204;
        assertEquals(NO_FILL, get().getErrorCode());
        assertEquals(NO_FILL, post().getErrorCode());
        status = 200;
        body = "";
        assertEquals(NO_FILL, get().getErrorCode());
    }

    @Test
    public void rewardedVideoIsMarked() {
        headers.put("X-Adtype", "rewarded_video");
        assertTrue(get().isRewardedVideo());
        assertTrue(post().isRewardedVideo());
    }

    @Test
    public void anotherStatusOrACutOffBodyIsAServerError() {
        status = 404;
        assertEquals(SERVER_ERROR, get().getErrorCode());
        assertEquals(SERVER_ERROR, post().getErrorCode());
        status = 200;
        cutOff = true;
        assertEquals(SERVER_ERROR, get().getErrorCode());
    }

    @Test
    public void noServerIsAnInternalErrorOnGetAndAServerErrorOnPost() throws IOException {
        String closed;
        // Binding port 0 and then closing the socket gives a port that is almost surely unbound,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/ad";
        }
        // The same refusal is expected as INTERNAL_ERROR with the ConnectException kept on GET,
        // but as SERVER_ERROR on POST.
        AdResponse response = handler(AdType.BANNER).httpGet(requestData(), closed);
        assertEquals(INTERNAL_ERROR, response.getErrorCode());
        assertTrue(response.getException() instanceof ConnectException);
        assertEquals(SERVER_ERROR, handler(AdType.BANNER).httpPost(requestData(), closed).getErrorCode());
    }

    @Test
    public void onlyOneTurnsAFlagOnAndTwoClassNamesMarkAFanAd() {
        // Flags turn on only for the value "1": the first request sends "1" and all three are on,
        // the second sends "true" and all three are off.
        String[] flags = {"X-MWX-Enable-Om-Viewability", "X-Precacherequired", "X-Vastvideoplayer"};
        for (String flag : flags) headers.put(flag, "1");
        // The two requests use different custom event class names, and both are expected to mark
        // the ad as FAN.
        headers.put("X-Custom-Event-Class-Name", "com.cyreno.mwx.FacebookInterstitial");
        AdResponse on = get();
        assertTrue(on.isOMEnabled() && on.isPrecacheRequired() && on.isVASTVideoPlayer() && on.isFANAd());
        for (String flag : flags) headers.put(flag, "true");
        headers.put("X-Custom-Event-Class-Name", "com.mopub.mobileads.FacebookInterstitial");
        AdResponse off = get();
        assertFalse(off.isOMEnabled() || off.isPrecacheRequired() || off.isVASTVideoPlayer());
        assertTrue(off.isFANAd());
    }

    @Test
    public void theDeviceIdIsKeptPerHost() {
        headers.put("X-MWX-DEVICE-ID", "a");
        get();
        headers.put("X-MWX-DEVICE-ID", "b");
        handler(AdType.BANNER).httpPost(requestData(), url.replace("127.0.0.1", "localhost"));
        assertEquals("a", RequestData.mwxIDs.get("127.0.0.1"));
        assertEquals("b", RequestData.mwxIDs.get("localhost"));
    }

    @Test
    public void postSendsTheSignedOffsetInMinutesAndTheCountsOfItsAdType() throws Exception {
        // The default time zone is process-wide, so the finally block restores it for other tests.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"));
            post();
            // GMT-08:00 gives -8 × 60 = -480 minutes.
            assertEquals("-480", new JSONObject(posted).getString("utcoffset"));
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            post();
            // GMT+05:30 gives 5 × 60 + 30 = 330, sent with an explicit plus sign.
            assertEquals("+330", new JSONObject(posted).getString("utcoffset"));
        } finally {
            TimeZone.setDefault(saved);
        }
        MWXContextualParamsUtil.trackClick(AdType.REWARDED_VIDEO);
        MWXContextualParamsUtil.trackClick(AdType.REWARDED_VIDEO);
        MWXContextualParamsUtil.trackImpression(AdType.REWARDED_VIDEO);
        // Counts follow the handler's ad type: the rewarded-video handler sends 2 clicks and 1
        // impression, and leaves out the interstitial click and the reply's interstitial X-Adtype.
        MWXContextualParamsUtil.trackClick(AdType.INTERSTITIAL);
        headers.put("X-Adtype", "interstitial");
        handler(AdType.REWARDED_VIDEO).httpPost(requestData(), url);
        JSONObject ext = new JSONObject(posted).getJSONObject("ext");
        assertEquals(2, ext.getInt("clickrate"));
        assertEquals(1, ext.getInt("impdepth"));
        // lastclick is the wall-clock millisecond time of the latest rewarded-video click, so it
        // is above 0.
        assertTrue(ext.getLong("lastclick") > 0);
    }
}
