package com.brivitro.overtime.calculator.util.upload;

/**
 * The outcome of an upload, heard on the main thread.
 */
public interface UploadCallback<T> {

    /** @param result what the upload gave back, or null when it failed */
    void onResult(T result);
}
