/*
 * Stand-in for the com.doris.media.picker library, which is not served: what the app's own
 * picker returned.
 */
package com.doris.media.picker.result;

import com.brivitro.overtime.calculator.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerResult {

    private final List<MediaModel> data;

    /** @param data the picked items; empty when the picker was left without a choice */
    public MediaPickerResult(List<MediaModel> data) {
        this.data = data;
    }

    /** Whether anything was picked. */
    public boolean isPicker() {
        return !data.isEmpty();
    }

    /** The picked files' paths, in the order they were picked. */
    public ArrayList<String> getPathData() {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaModel model : data) {
            paths.add(model.getPath());
        }
        return paths;
    }
}
