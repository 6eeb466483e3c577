/*
 * Checks PickerMediaActivity against a fake media store: ThreeImages answers every query with
 * three image paths. Before each test, the setup grants MANAGE_EXTERNAL_STORAGE and gives the
 * shadow environment an external directory. The open helper passes a PickerMediaParameter with the
 * max and min counts, item lays the list out so its rows exist, and confirm presses the top bar's
 * right text. The tests read prompts through dialogText and the picked MediaModel list from the
 * result intent.
 */
package com.brivitro.overtime.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ad.AdSdkHolder;
import com.brivitro.overtime.calculator.entity.MediaModel;
import com.brivitro.overtime.calculator.entity.PickerMediaParameter;
import com.brivitro.overtime.calculator.loginAndVip.ui.AccountTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PickerMediaActivityTest extends AccountTestBase {

    /** The device's media store: three images. */
    public static class ThreeImages extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is offered, and projection, selection and order are ignored, so
            // every query gets all three rows in this order.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            for (String path : new String[] {"/sdcard/a.png", "/sdcard/b.png", "/sdcard/c.png"}) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void grantStorageWithThreeImages() {
        AdSdkHolder.initSdk(null);
        ShadowEnvironment.addExternalDir("storage");
        // The provider is registered under MediaStore.AUTHORITY so the activity's media queries
        // reach it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ThreeImages());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    private static PickerMediaActivity open(int max, int min) {
        PickerMediaParameter parameter = new PickerMediaParameter();
        parameter.setMax(max);
        parameter.setMin(min);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerMediaActivity.class)
                .putExtra("PickerMediaOptions", parameter);
        PickerMediaActivity activity = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View item(PickerMediaActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recyclerPickerMediaId);
        // Robolectric does not lay views out by itself. Measuring and laying out at 1080 × 1920
        // creates the view holders, and without them findViewHolderForAdapterPosition returns
        // null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void confirm(PickerMediaActivity activity) {
        activity.findViewById(R.id.top_bar_right_text).performClick();
    }

    @Test
    public void listsTheImagesAndReturnsASelectionWithinMinAndMax() {
        // Min and max are both 2, so only exactly two picks can be returned.
        PickerMediaActivity activity = open(2, 2);
        RecyclerView recycler = activity.findViewById(R.id.recyclerPickerMediaId);
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, recycler.getVisibility());
        confirm(activity);
        // Confirming with nothing picked shows the empty-choice prompt instead of finishing.
        assertTrue(dialogText().contains("请选择图片"));
        item(activity, 0).performClick();
        confirm(activity);
        // One pick is below the minimum of 2.
        assertTrue(dialogText().contains("最少2张图片"));
        item(activity, 2).performClick();
        item(activity, 1).performClick();
        // A third pick over the maximum is refused with a prompt, so row 1 stays out of the
        // result.
        assertTrue(dialogText().contains("最多2张图片"));
        confirm(activity);
        assertTrue(activity.isFinishing());
        // The activity returns result code 1000, with the picks under the same
        // "PickerMediaOptions" key that carried the parameter.
        assertEquals(1000, shadowOf(activity).getResultCode());
        ArrayList<MediaModel> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("PickerMediaOptions");
        assertEquals("/sdcard/a.png", picked.get(0).getPath());
        assertEquals("/sdcard/c.png", picked.get(1).getPath());
    }

    @Test
    public void aSingleChoiceIsReplacedByTheNextTap() {
        PickerMediaActivity activity = open(1, 1);
        item(activity, 0).performClick();
        item(activity, 1).performClick();
        // With max 1, the second tap moves the single check instead of prompting, so only b.png is
        // returned.
        assertFalse(((CheckBox) item(activity, 0).findViewById(R.id.cb_item)).isChecked());
        assertTrue(((CheckBox) item(activity, 1).findViewById(R.id.cb_item)).isChecked());
        confirm(activity);
        ArrayList<MediaModel> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("PickerMediaOptions");
        assertEquals(1, picked.size());
        assertEquals("/sdcard/b.png", picked.get(0).getPath());
    }
}
