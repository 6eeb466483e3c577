/*
 * Tests VipFeedbackActivity, which sends content, contact and optional screenshots when the top
 * bar's right image is clicked. Each test gets a freshly built activity from @Before. signIn
 * stores a user named writer only on the device; the posted feedback carries just the account
 * name, and BackendServer.saveContact checks no user. Images are chosen by answering the
 * PickerMediaActivity request with a list of MediaModel under the PickerMediaOptions extra. The
 * stored posts are read back through server.getFeedback.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.activity.PickerMediaActivity;
import com.brivitro.overtime.calculator.entity.MediaModel;
import com.brivitro.overtime.calculator.loginAndVip.model.User;
import com.brivitro.overtime.calculator.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VipFeedbackActivityTest extends AccountTestBase {
    private VipFeedbackActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(VipFeedbackActivity.class).setup().get();
    }

    private void fill(String content, String contact) {
        type(activity, R.id.content, content);
        type(activity, R.id.contact, contact);
    }

    private static void signIn() {
        User user = new User();
        user.setUsername("writer");
        UserManager.getInstance().saveUser(user);
    }

    private void send() {
        click(activity, R.id.top_bar_right_image);
    }

    @Test
    public void eachMissingFieldIsNamedInTurn() throws Exception {
        // The fields are checked in this order: login first, then content, then contact. Each
        // refusal happens before anything is posted, so the backend's feedback list stays empty.
        fill("付款后未开通", "13800000000");
        send();
        assertTrue(dialogText().contains("您还未登录哦"));
        signIn();
        fill("", "13800000000");
        send();
        assertTrue(dialogText().contains("请输入反馈内容"));
        fill("付款后未开通", "");
        send();
        assertTrue(dialogText().contains("请输入联系方式"));
        assertTrue(server.getFeedback().isEmpty());
    }

    @Test
    public void feedbackWithoutImagesIsPosted() throws Exception {
        signIn();
        fill("付款后未开通", "13800000000");
        send();
        await(activity::isFinishing);
        Map<String, String> posted = server.getFeedback().get(0);
        assertEquals("writer", posted.get("accountName"));
        assertEquals("付款后未开通", posted.get("content"));
        assertEquals("13800000000", posted.get("contact"));
        // With no images the imgs field is posted as an empty string. Had the field been left out,
        // BackendServer.saveContact would have stored null for it.
        assertEquals("", posted.get("imgs"));
    }

    @Test
    public void aFailedUploadSaysSoAndLeavesNoWaitingDialog() throws Exception {
        signIn();
        ArrayList<MediaModel> picked = new ArrayList<>();
        // gone.png is never written, so reading it for the upload fails.
        picked.add(new MediaModel(new File(activity.getCacheDir(), "gone.png").getPath(), MediaModel.FLAG_IMAGE, ""));
        activity.findViewById(R.id.addImg).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // receiveResult is given the very intent that was started for result, so the activity
        // receives the answer under its own request code.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 1000, new Intent().putExtra("PickerMediaOptions", picked));
        fill("付款后未开通", "13800000000");
        send();
        await(() -> dialogText().contains("图片上传失败"));
        // 请稍后... is the waiting dialog's text. It must also be dismissed on the failure path, and
        // saveContact must not be reached.
        assertNoDialogShows("请稍后...");
        assertTrue(server.getFeedback().isEmpty());
    }

    @Test
    public void pickedScreenshotsAreUploadedWithTheFeedback() throws Exception {
        signIn();
        ArrayList<MediaModel> picked = new ArrayList<>();
        for (String name : new String[] {"one.png", "two.png", "three.png"}) {
            File file = new File(activity.getCacheDir(), name);
            try (OutputStream out = new FileOutputStream(file)) {
                // Each file is a real 8 by 8 PNG, so it can be decoded for a thumbnail and sent in
                // the multipart upload.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            picked.add(new MediaModel(file.getPath(), MediaModel.FLAG_IMAGE, ""));
        }
        activity.findViewById(R.id.addImg).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PickerMediaActivity.class.getName(), request.getComponent().getClassName());
        shadow.receiveResult(request, 1000, new Intent().putExtra("PickerMediaOptions", picked));
        ImageView slot = activity.findViewById(R.id.img1);
        // Thumbnails load asynchronously, and a drawable in img1 signals that the picked list has
        // been applied.
        await(() -> slot.getDrawable() != null);
        // Deleting the second image moves the third into slot two: img2Layout stays visible and
        // img3Layout hides, so two images remain.
        activity.findViewById(R.id.deleteImg2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img2Layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img3Layout).getVisibility());
        fill("付款后未开通", "13800000000");
        send();
        await(activity::isFinishing);
        // BackendServer.upload names each file with a counter, an underscore and the sanitised
        // file name, and gives addresses under its own base URL. The activity joins them with
        // commas in picking order, so one.png comes first and three.png second.
        String[] imgs = server.getFeedback().get(0).get("imgs").split(",");
        assertEquals(2, imgs.length);
        assertTrue(imgs[0].startsWith(server.getBaseUrl()) && imgs[0].endsWith("one.png"));
        assertTrue(imgs[1].endsWith("three.png"));
    }
}
