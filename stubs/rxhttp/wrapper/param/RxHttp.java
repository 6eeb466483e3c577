package rxhttp.wrapper.param;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Stand-in for the RxHttp library, which is not served: the entry point that starts a request.
 * Requests go out through OkHttp; relative urls are resolved against the base url, which is the
 * system property "backend.url" when that is set, otherwise the value given to setBaseUrl.
 */
public final class RxHttp {
    static final OkHttpClient CLIENT = new OkHttpClient();
    private static volatile String baseUrl;

    private RxHttp() {
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** A form POST; parameters added later go into the form body. */
    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url, true);
    }

    /** A GET; parameters added later go into the query string. */
    public static RxHttpFormParam get(String url) {
        return new RxHttpFormParam(url, false);
    }

    /** Returns null when the url is relative and no usable base url is set. */
    static HttpUrl resolve(String url) {
        HttpUrl absolute = HttpUrl.parse(url);
        if (absolute != null) {
            return absolute;
        }
        String base = System.getProperty("backend.url");
        if (base == null || base.isEmpty()) {
            base = baseUrl;
        }
        HttpUrl baseHttpUrl = base == null ? null : HttpUrl.parse(base);
        return baseHttpUrl == null ? null : baseHttpUrl.resolve(url);
    }
}
