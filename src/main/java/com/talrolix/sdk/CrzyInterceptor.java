package com.talrolix.sdk;

import java.io.IOException;

import okhttp3.ac;
import okhttp3.u;

public final class CrzyInterceptor implements u {
    @Override
    public ac intercept(u.a_2 chain) throws IOException {
        ac response = chain.a(chain.a());
        if (response.b() == 401) {
            // Reading the body consumes it, so later code sees an already-read body; a 401 whose
            // body contains "-2" forces a full logout and a fresh login.
            if (response.g().string().contains("-2")) {
                TalroLixSDKClient.getInstanceInternal().closeMissionPage();
                TalroLixSDKClient.getInstanceInternal().logout();
                TalroLixSDKClient.getInstanceInternal().login();
            }
        }
        return response;
    }


}
