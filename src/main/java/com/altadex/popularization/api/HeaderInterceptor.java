/*
 * OkHttp interceptor that reads the login state from the shared preferences on every request.
 * While a user is logged in and their token is non-empty, it adds that token unchanged as the
 * Authorization header, with no scheme prefix. Otherwise it forwards the original request as it
 * is.
 */
package com.altadex.popularization.api;

import com.altadex.popularization.base.MyApp;
import com.altadex.popularization.untils.SharePreferencesUntil;
import com.altadex.popularization.untils.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    public static String cookie;
    private Response response;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();
        SharePreferencesUntil sharePreferencesUntil = SharePreferencesUntil.getInstance(MyApp.getContext());
        String token = null;
        boolean isLogin = sharePreferencesUntil.isLogin();
        if (isLogin) {
            token = sharePreferencesUntil.getUser().getToken().getToken();
            // An empty token is turned into null so that the check below adds no header.
            token = Utils.isEmpty(token) ? null : token;
        }
        if (!Utils.isEmpty(token)) {
            builder.addHeader("Authorization", token);
        }

        return chain.proceed(builder.build());
    }

}
