/*
 * Stand-in for the com.doris.media.picker library, which is not served: opens the app's own
 * picker (activity.PickerMediaActivity) and reads its answer.
 */
package com.doris.media.picker.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.brivitro.overtime.calculator.activity.PickerMediaActivity;
import com.brivitro.overtime.calculator.entity.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;

import java.util.ArrayList;

public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {

    /** PickerMediaActivity reads its parameter and writes its selection under this key. */
    private static final String KEY = "PickerMediaOptions";
    /** PickerMediaActivity's result code for a confirmed selection. */
    private static final int RESULT_PICKED = 1000;

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        return new Intent(context, PickerMediaActivity.class).putExtra(KEY, input);
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        ArrayList<MediaModel> data = null;
        if (resultCode == RESULT_PICKED && intent != null) {
            data = intent.getParcelableArrayListExtra(KEY);
        }
        return new MediaPickerResult(data == null ? new ArrayList<MediaModel>() : data);
    }
}
