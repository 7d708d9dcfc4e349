/*
 * Sends one ad request to the URL in the url system property, as POST when the method property
 * says POST in any letter case and as GET otherwise, then prints every AdResponse value. It runs
 * under Robolectric so that an application Context exists for RequestData.
 */
package com.cyreno.mwx2;

import com.cyreno.mwx2.internal.AdRequestUrlBuilder;
import com.cyreno.mwx2.internal.AdResponse;
import com.cyreno.mwx2.internal.AdResponseHandler;
import com.cyreno.mwx2.internal.DefaultRequestHandler;
import com.cyreno.mwx2.internal.RequestData;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// How an app asks for an ad; the README runs it against stubs/AdServer.java.
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void requestAnAd() throws Exception {
        RequestData requestData = new RequestData(RuntimeEnvironment.getApplication(), "Example/1.0");
        DefaultRequestHandler handler = new DefaultRequestHandler(new AdRequestUrlBuilder() {}, new AdResponseHandler() {},
                MWXContextualParamsUtil.AdType.BANNER);
        String url = System.getProperty("url");
        AdResponse response = "POST".equalsIgnoreCase(System.getProperty("method"))
                ? handler.httpPost(requestData, url) : handler.httpGet(requestData, url);
        for (Method getter : AdResponse.class.getMethods()) {
            // getMethods on an interface yields only its own getters, all without arguments, so
            // each invoke succeeds; the get or is prefix is dropped, so isRewardedVideo prints as
            // "RewardedVideo: false".
            System.out.println(getter.getName().replaceFirst("^(get|is)", "") + ": " + getter.invoke(response));
        }
    }
}
