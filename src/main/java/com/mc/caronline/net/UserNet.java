/*
 * Sends the login validation request and keeps the session cookie from a response so later
 * requests can send it back; getCookie must see a response carrying Set-Cookie before
 * getPublicHeaders has a value to send.
 */
package com.mc.caronline.net;

import android.net.Uri;
import android.util.Log;

import com.bocsoft.ofa.httpclient.AsyncHttpResponseHandler;
import com.bocsoft.ofa.httpclient.RequestHandle;
import com.bocsoft.ofa.httpclient.expand.AsyncHttpClientAdapter;
import com.mc.caronline.utils.SSConf;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class UserNet {

    public static RequestHandle login(String user, String password, AsyncHttpResponseHandler responseHandler) {

        String url = "http://" + SSConf.getServer() + ":" + SSConf.getPort()
                + "/getGps/getInstructServlet?method=validate&userName=%s&pwd=%s";
        // Both values are percent-encoded before substitution, so a space in the password becomes
        // %20 and cannot break the query string.
        url = String.format(url, Uri.encode(user), Uri.encode(password));

        AsyncHttpClientAdapter client = new AsyncHttpClientAdapter();

        return client.get(url, responseHandler);
    }

    /**
     * Shared by all callers; holds the last captured Set-Cookie value and stays null until one is
     * seen.
     */
    private static String cookie;

    public static String getCookie(Header[] Headers) {
        if (Headers != null) {
            for (Header header : Headers) {
                // Only the first header whose trimmed name is exactly Set-Cookie is kept; a null
                // array or no match returns an empty string and leaves the stored cookie
                // unchanged.
                if (header != null && header.getName() != null && "Set-Cookie".equals(header.getName().trim())) {
                    Log.d("HttpUtil", "cookie: " + header.getValue());
                    return cookie = header.getValue();
                }
            }

            return "";
        }
        return "";
    }

    public static Map<String, String> getPublicHeaders() {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("cookie", cookie);

        return headerMap;
    }

}
