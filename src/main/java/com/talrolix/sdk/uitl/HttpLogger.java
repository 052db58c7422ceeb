package com.talrolix.sdk.uitl;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logger of the OkHttp logging interceptor: every request and response line goes to CrzyLog.
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        CrzyLog.d("HttpLogger", message);
    }
}
