package unnamed;

/** A response body and the URL that finally served it. */
public final class HttpResponse {
    public final String url;
    public final byte[] body;

    public HttpResponse(String url, byte[] body) {
        this.url = url;
        this.body = body;
    }
}
