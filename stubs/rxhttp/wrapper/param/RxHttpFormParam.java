package rxhttp.wrapper.param;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the RxHttp library's request parameters, which are not served. Collects key/value
 * pairs and sends them as a form body (POST) or as query parameters (GET); asClass runs the
 * request on Schedulers.io() and parses the JSON answer with Gson. An HTTP error status, an
 * empty or unparsable body, or a network failure reaches onError.
 */
public class RxHttpFormParam {
    private static final Gson GSON = new Gson();

    private final String url;
    private final boolean post;
    private final List<String[]> params = new ArrayList<>();

    RxHttpFormParam(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    /** A null value leaves the key out. */
    public RxHttpFormParam add(String key, Object value) {
        if (value != null) {
            params.add(new String[] {key, String.valueOf(value)});
        }
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.<T>create(emitter -> {
            try {
                Call call = RxHttp.CLIENT.newCall(buildRequest());
                emitter.setCancellable(call::cancel);
                try (Response response = call.execute()) {
                    if (!response.isSuccessful()) {
                        // RxHttp itself reports a failed status as HttpStatusCodeException; here
                        // it is a plain IOException.
                        throw new IOException("HTTP " + response.code() + " for " + response.request().url());
                    }
                    ResponseBody body = response.body();
                    T value = body == null ? null : GSON.fromJson(body.string(), type);
                    if (value == null) {
                        throw new IOException("Empty response from " + response.request().url());
                    }
                    emitter.onNext(value);
                    emitter.onComplete();
                }
            } catch (Throwable e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    private Request buildRequest() throws IOException {
        HttpUrl httpUrl = RxHttp.resolve(url);
        if (httpUrl == null) {
            throw new IOException("Cannot resolve url \"" + url + "\" (base url not set?)");
        }
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : params) {
                form.add(param[0], param[1]);
            }
            return new Request.Builder().url(httpUrl).post(form.build()).build();
        }
        HttpUrl.Builder query = httpUrl.newBuilder();
        for (String[] param : params) {
            query.addQueryParameter(param[0], param[1]);
        }
        return new Request.Builder().url(query.build()).get().build();
    }
}
