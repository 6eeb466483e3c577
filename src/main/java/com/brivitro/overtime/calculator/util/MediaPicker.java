/*
 * Queries MediaStore through the ContentResolver for one kind of media and hands back MediaModel
 * entries tagged with that kind's flag. The three pick methods differ only in the collection URI,
 * in whether a duration column is read and in the flag; all three share query and formatDuration.
 * Because the query is synchronous, a call from the main thread blocks it while the cursor is
 * read.
 */
package com.brivitro.overtime.calculator.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brivitro.overtime.calculator.entity.MediaModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the images, videos or audio files in the device's media store, newest first. The query
 * runs on the caller's thread and the callback is called before the method returns.
 */
public final class MediaPicker {

    private MediaPicker() {
    }

    public static void pickImages(Context context, MediaCallback callback) {
        callback.onMediaLoaded(query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaModel.FLAG_IMAGE));
    }

    public static void pickVideos(Context context, MediaCallback callback) {
        callback.onMediaLoaded(query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DURATION, MediaModel.FLAG_VIDEO));
    }

    public static void pickAudio(Context context, MediaCallback callback) {
        callback.onMediaLoaded(query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DURATION, MediaModel.FLAG_AUDIO));
    }

    /**
     * Reads the file path (and the duration in milliseconds when durationColumn is given) of every
     * row. Rows without a path are skipped. A null cursor gives an empty list.
     */
    private static ArrayList<MediaModel> query(Context context, Uri uri, String durationColumn, int flag) {
        ArrayList<MediaModel> result = new ArrayList<>();
        // Only the path is fetched, plus the duration when asked for, which keeps the cursor
        // narrow; images pass no duration column.
        String[] projection = durationColumn == null
                ? new String[]{MediaStore.MediaColumns.DATA}
                : new String[]{MediaStore.MediaColumns.DATA, durationColumn};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return result;
        }
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, and
            // the finally block still closes the cursor.
            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            // -1 marks that no duration is read; such entries get an empty duration string.
            int durationIndex = durationColumn == null ? -1 : cursor.getColumnIndexOrThrow(durationColumn);
            while (cursor.moveToNext()) {
                String path = cursor.getString(pathIndex);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                String duration = durationIndex == -1 ? "" : formatDuration(cursor.getLong(durationIndex));
                result.add(new MediaModel(path, flag, duration));
            }
        } finally {
            // Closed in finally, so a throw while rows are read still releases the cursor.
            cursor.close();
        }
        return result;
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    private static String formatDuration(long millis) {
        // Sub-second remainders are dropped: 61999 ms is 61 s, shown as "01:01".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        seconds = seconds % 60;
        // Example: 3725000 ms is 3725 s = 1 h 2 min 5 s, giving "1:02:05"; the hours are not
        // padded.
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Receives the finished list, which may be empty but is never null.
     */
    public interface MediaCallback {

        void onMediaLoaded(ArrayList<MediaModel> mediaList);
    }
}
