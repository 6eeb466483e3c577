/*
 * Sends local image files to the backend in one multipart POST and hands the returned addresses to
 * a callback on the main thread. upload moves the blocking post onto an RxJava IO thread and turns
 * any exception into a null result. post checks and attaches the files, resolves the backend
 * address, then parses the JSON answer. Every call goes through the one singleton and its single
 * OkHttpClient.
 */
package com.brivitro.overtime.calculator.util.upload;

import com.brivitro.overtime.calculator.App;
import com.brivitro.overtime.calculator.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads image files to the backend's api/upload in one multipart request; the backend answers
 * {code, msg, obj: the files' addresses}. The backend's address is the system property
 * backend.url, else the backend_url string.
 */
public final class ImageUploader {
    /**
     * Created eagerly; every upload shares this instance and its one client.
     */
    private static final ImageUploader INSTANCE = new ImageUploader();
    private final OkHttpClient client = new OkHttpClient();

    private ImageUploader() {
    }

    public static ImageUploader getInstance() {
        return INSTANCE;
    }

    /** The addresses come back in the order of paths; a missing file or a failed request gives null. */
    public void upload(List<String> paths, UploadCallback<List<String>> callback) {
        // Any exception from post (a missing file, a network error or a refused answer) ends in
        // the error handler, so the callback only ever sees null and never the cause.
        Observable.fromCallable(() -> post(paths))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResult, error -> callback.onResult(null));
    }

    private List<String> post(List<String> paths) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String path : paths) {
            File file = new File(path);
            // Every path is checked before the request is built, so one missing file cancels the
            // whole upload instead of sending the rest.
            if (!file.isFile()) {
                throw new IOException("No such file: " + path);
            }
            // All parts share the field name "file" and the octet-stream type whatever the image
            // format; only the part's filename differs.
            body.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.get("application/octet-stream"), file));
        }
        // A non-empty system property wins, so a run on a desktop JVM can point at a local server;
        // otherwise the app resource supplies the address.
        String base = System.getProperty("backend.url");
        if (base == null || base.isEmpty()) {
            base = App.getContext().getString(R.string.backend_url);
        }
        // resolve treats "api/upload" as relative: a base whose path ends in a slash keeps that
        // path, while without the slash its last segment is replaced.
        Request request = new Request.Builder().url(HttpUrl.get(base).resolve("api/upload"))
                .post(body.build()).build();
        // try-with-resources closes the response, and with it the body, whether parsing succeeds
        // or throws.
        try (Response response = client.newCall(request).execute()) {
            JsonObject answer = new Gson().fromJson(response.body().string(), JsonObject.class);
            // Only the JSON code is checked, so any value other than 200 counts as refusal; the
            // HTTP status itself is not looked at.
            if (answer == null || answer.get("code").getAsInt() != 200) {
                throw new IOException("Upload refused: " + answer);
            }
            List<String> urls = new ArrayList<>();
            // Copies obj in the order the backend gives it.
            answer.getAsJsonArray("obj").forEach(url -> urls.add(url.getAsString()));
            return urls;
        }
    }
}
