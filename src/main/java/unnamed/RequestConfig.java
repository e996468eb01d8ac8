/*
 * Holds HTTP settings and turns them into one-shot readers. createDataSource copies the user
 * agent, headers and timeouts into a new instance, and that instance's open runs the request over
 * HttpURLConnection, following redirects by hand. After open succeeds, read pulls from the
 * response stream, getUri gives the final URL and getResponseHeaders gives the last response's
 * headers. close disconnects the connection.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP settings of a stream (kind 0), and as a DataSourceFactory the maker of its data sources:
 * a kind-1 RequestConfig is one HTTP request with those settings, over HttpURLConnection.
 */
public final class RequestConfig implements DataSourceFactory, DataReader {
    public String userAgent;
    public Map<String, String> headers = Collections.emptyMap();
    public int connectTimeoutMs = 8000;
    public int readTimeoutMs = 8000;
    public boolean allowCrossProtocolRedirects;
    /** The data source's last HTTP status, 0 before a response. */
    public int responseCode;
    private HttpURLConnection connection;
    private InputStream stream;
    private Uri uri;

    /** kind 0 is the settings; createDataSource makes the kind-1 data sources. */
    public RequestConfig(int kind) {
    }

    /**
     * Copies the caller's map, so later changes to it do not reach this instance; createDataSource
     * then shares this copy with each source.
     */
    public void setHeaders(Map headers) {
        this.headers = new LinkedHashMap<>(headers);
    }

    @Override
    public DataReader createDataSource() {
        RequestConfig source = new RequestConfig(1);
        source.userAgent = userAgent;
        source.headers = headers;
        source.connectTimeoutMs = connectTimeoutMs;
        source.readTimeoutMs = readTimeoutMs;
        return source;
    }

    /**
     * Follows up to 20 redirects (300-303, 307, 308), also between http and https; a POST turns into a GET after a
     * 301, 302 or 303. A status outside 2xx throws.
     */
    @Override
    public long open(DataSpec spec) throws IOException {
        URL url = new URL(spec.uri.toString());
        // Only method 2 sends a body, as a POST; any other method leaves HttpURLConnection's
        // default GET.
        byte[] body = spec.httpMethod == 2 ? spec.httpBody : null;
        for (int redirects = 0; ; redirects++) {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            connection.setInstanceFollowRedirects(false);
            // Spec headers override settings headers of the same name, and userAgent, set
            // afterwards, overrides both.
            Map<String, String> all = new LinkedHashMap<>(headers);
            all.putAll(spec.httpRequestHeaders);
            for (Map.Entry<String, String> header : all.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            responseCode = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // A 3xx without a Location header ends the loop, and the status check below then
            // throws.
            boolean redirect = responseCode >= 300 && responseCode <= 303 || responseCode == 307 || responseCode == 308;
            if (!redirect || location == null) {
                break;
            }
            // A relative location resolves against the current URL.
            URL next = new URL(url, location);
            connection.disconnect();
            // The check comes after the disconnect, so the connection is closed when it throws.
            // Redirects 0 to 19 are followed, and the 21st redirect response throws.
            if (redirects == 20) {
                throw new IOException("Too many redirects");
            }
            // Statuses 300 to 303 drop the body, so the next request goes out as a GET; 307 and
            // 308 send the body again.
            if (responseCode <= 303) {
                body = null;
            }
            url = next;
        }
        // Set to the last URL requested, after any redirects.
        uri = Uri.parse(url.toString());
        if (responseCode < 200 || responseCode > 299) {
            close();
            throw new IOException("Response code: " + responseCode);
        }
        stream = connection.getInputStream();
        // Returns -1 when the response gives no length.
        return connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // A zero-length read returns 0 without calling the stream.
        return length == 0 ? 0 : stream.read(buffer, offset, length);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return connection == null ? Collections.emptyMap() : connection.getHeaderFields();
    }

    @Override
    public void close() throws IOException {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
