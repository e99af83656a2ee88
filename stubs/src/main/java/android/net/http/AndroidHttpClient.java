package android.net.http;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpProtocolParams;

/**
 * Stand-in for the platform's AndroidHttpClient, gone from the SDK 35 jar: a thin wrapper over
 * httpclient's DefaultHttpClient that routes through the default ProxySelector, as the platform's
 * client did, so that http.proxyHost and http.proxyPort apply.
 */
public final class AndroidHttpClient {
    private final DefaultHttpClient client;

    private AndroidHttpClient(DefaultHttpClient client) {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        client.setRoutePlanner(new ProxySelectorRoutePlanner(
                client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        return new AndroidHttpClient(client);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        client.getConnectionManager().shutdown();
    }
}
