// Stand-in for Android's android.net.http.AndroidHttpClient, gone from the SDK 35 jar:
// an Apache HttpClient that sends the given user agent (RequestManager uses it before Honeycomb).
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {
    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        // Only the user agent is set here; Android's newInstance also sets 60-second timeouts and
        // turns redirects off.
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
