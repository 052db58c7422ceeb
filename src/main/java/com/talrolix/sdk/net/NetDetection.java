/*
 * Probes a URL with one GET on a background thread and reports reachability through a two-method
 * callback: onSuccess only for HTTP 200 within the timeouts, onFailed for any other status or any
 * caught exception.
 */
package com.talrolix.sdk.net;

import com.talrolix.sdk.uitl.CrzyLog;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class NetDetection {

    /**
     * Returns at once, and the result arrives later on the new thread rather than the caller's, so
     * a listener that touches UI must switch threads itself. A null listener is allowed, and the
     * probe then only logs.
     */
    public void httpCall(final String url, final IRequestListner iRequestListner){
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    URL requestUrl = new URL(url);
                    HttpURLConnection urlConn = (HttpURLConnection) requestUrl.openConnection();

                    urlConn.setRequestMethod("GET");
                    // Both limits are 500 ms, so a host that takes longer to accept the connection
                    // or to answer counts as unreachable.
                    urlConn.setConnectTimeout(500);
                    urlConn.setReadTimeout(500);

                    int code =0;
                    code = urlConn.getResponseCode();

                    CrzyLog.d("NetDetection", "code = " + code);
                    if (code == 200) {
                        if (iRequestListner != null)
                            iRequestListner.onSuccess();
                    } else {
                        if (iRequestListner != null)
                            iRequestListner.onFailed();
                    }
                } catch (SocketTimeoutException e) {
                    CrzyLog.d("NetDetection", "SocketTimeoutException");
                    if (iRequestListner != null)
                        iRequestListner.onFailed();

                } catch (ConnectException e) {
                    CrzyLog.d("NetDetection", "ConnectException");
                    if (iRequestListner != null)
                        iRequestListner.onFailed();

                } catch (Exception e) {
                    e.printStackTrace();
                    if (iRequestListner != null)
                        iRequestListner.onFailed();
                }
            }
        }).start();

    } // httpCall

    public interface IRequestListner {
        void onSuccess();

        void onFailed();
    }


}
