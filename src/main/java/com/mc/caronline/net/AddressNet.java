/*
 * Builds a reverse-geocoding request for a longitude/latitude pair against the configured server
 * and sends it asynchronously, returning a handle while the result arrives through the supplied
 * handler.
 */
package com.mc.caronline.net;

import com.bocsoft.ofa.httpclient.AsyncHttpResponseHandler;
import com.bocsoft.ofa.httpclient.RequestHandle;
import com.bocsoft.ofa.httpclient.expand.AsyncHttpClientAdapter;
import com.mc.caronline.utils.SSConf;

public class AddressNet {

    public static RequestHandle getAddress(String lng, String lat, AsyncHttpResponseHandler responseHandler) {

        // lng and lat are appended exactly as given, without URL encoding.
        String url = "http://" + SSConf.getServer() + ":" + SSConf.getPort()
                + "/getGps/getGpsServlet?method=getAddress&mapType=baidu&lng=" + lng + "&lat=" + lat;

        AsyncHttpClientAdapter client = new AsyncHttpClientAdapter();

        return client.get(url, null, responseHandler);
    }

}
