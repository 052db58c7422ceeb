package com.talrolix.sdk;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class CrzyInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 401) {
            // The body is peeked, so later code can still read it; a 401 whose body contains "-2"
            // forces a full logout and a fresh login.
            if (response.peekBody(Long.MAX_VALUE).string().contains("-2")) {
                TalroLixSDKClient.getInstanceInternal().closeMissionPage();
                TalroLixSDKClient.getInstanceInternal().logout();
                TalroLixSDKClient.getInstanceInternal().login();
            }
        }
        return response;
    }


}
