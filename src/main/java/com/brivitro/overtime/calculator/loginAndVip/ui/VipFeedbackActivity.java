/*
 * A feedback screen for failed membership purchases: it collects a message, a contact and up to
 * three screenshots, then posts them as a form. The send button checks login, message and contact
 * in that order, then calls uploadImagesAndSubmit. That method uploads any picked images first and
 * passes the resulting paths to submitFeedback, which sends everything to api/saveContact. The add
 * and delete buttons edit imagePaths, and every change is followed by refreshImagePreviews, so the
 * three preview slots stay in step with the list. Views are fetched through findCachedView.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.bumptech.glide.Glide;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.brivitro.overtime.calculator.App;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.base.BaseActivity;
import com.brivitro.overtime.calculator.util.UserManager;
import com.brivitro.overtime.calculator.util.upload.ImageUploader;
import com.brivitro.overtime.calculator.util.upload.UploadCallback;
import com.brivitro.overtime.calculator.loginAndVip.model.User;
import com.brivitro.overtime.calculator.loginAndVip.model.VipConfigModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipFeedbackActivity extends BaseActivity {
    /**
     * Maps a view id to the view found for it, and is created on first use by findCachedView.
     */
    private HashMap viewCache;
    /**
     * Set in initViews, so feedBtnClick can only launch the picker after setup has run.
     */
    private ActivityResultLauncher<MediaPickerParameter> pickerMedia;
    /**
     * Paths of the picked screenshots, in the order shown in preview slots 1 to 3; the add button
     * keeps the count at no more than 3.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).setTitle("会员开通失败反馈");
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_vip_feedback_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                VipFeedbackActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).addRightImageButton(R.mipmap.login_vip_feedback_send, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                UserManager userManager = UserManager.getInstance();
                // The checks run in order and stop at the first failure, so only one error toast
                // shows per tap.
                if (!userManager.isLogin()) {
                    showErrorToast((QMUITopBarLayout) findCachedView(ViewIds.topBar), "您还未登录哦");
                } else {
                    EditText editText = (EditText) findCachedView(ViewIds.content);
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        showErrorToast((QMUITopBarLayout) findCachedView(ViewIds.topBar), "请输入反馈内容");
                    } else {
                        editText = (EditText) findCachedView(ViewIds.contact);
                        if (TextUtils.isEmpty(editText.getText().toString())) {
                            showErrorToast((QMUITopBarLayout) findCachedView(ViewIds.topBar), "请输入联系方式");
                        } else {
                            VipFeedbackActivity.this.uploadImagesAndSubmit();
                        }
                    }
                }
            }
        });
        // AndroidX requires this registration before the activity is started; later launches go
        // through pickerMedia.
        ActivityResultLauncher<MediaPickerParameter> launcher = this.registerForActivityResult(new MediaPickerContract(), new ActivityResultCallback<MediaPickerResult>() {
            @Override
            public final void onActivityResult(MediaPickerResult result) {
                // When the picker is cancelled nothing is added and the previews are not redrawn.
                if (result.isPicker()) {
                    imagePaths.addAll(result.getPathData());
                    refreshImagePreviews();
                }

            }
        });
        this.pickerMedia = launcher;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vipfeedback;
    }

    public final void feedBtnClick(View v) {
        if (v == this.findCachedView(ViewIds.addImg)) {
            // At exactly three paths the picker is not opened at all.
            if (this.imagePaths.size() == 3) {
                this.showErrorToast((QMUITopBarLayout) this.findCachedView(ViewIds.topBar), "最多上传3张截图哦");
            } else {
                // Limits the picker to the free slots: with one path already held, max is 3 - 1 =
                // 2.
                this.pickerMedia.launch(new MediaPickerParameter().max(3 - this.imagePaths.size()).requestCode(1));
            }
        } else if (v == this.findCachedView(ViewIds.deleteImg1)) {
            // Removing an entry shifts the later paths down one slot. The refresh then redraws the
            // previews from the new order, so after deleting slot 1 of three, the old second image
            // shows in slot 1.
            this.imagePaths.remove(0);
            this.refreshImagePreviews();
        } else if (v == this.findCachedView(ViewIds.deleteImg2)) {
            this.imagePaths.remove(1);
            this.refreshImagePreviews();
        } else if (v == this.findCachedView(ViewIds.deleteImg3)) {
            this.imagePaths.remove(2);
            this.refreshImagePreviews();
        }

    }

    private final void uploadImagesAndSubmit() {
        // The dialog opened here is closed on every outcome: failed upload, success or failure
        // response, and network error.
        this.showLoadingDialog("请稍后...");
        if (this.imagePaths.size() > 0) {
            ImageUploader.getInstance().upload(this.imagePaths, new UploadCallback<List<String>>() {
                @Override
                public final void onResult(List<String> pathList) {
                    // A null list from the uploader is treated as a failed upload, and nothing is
                    // submitted.
                    if (pathList != null) {
                        submitFeedback(pathList);
                    } else {
                        dismissLoadingDialog();
                        showErrorToast((QMUITopBarLayout) findCachedView(ViewIds.topBar), "图片上传失败");
                    }

                }
            });
        } else {
            // With no screenshots the upload is skipped and a null list is passed on, which leaves
            // imgs empty.
            this.submitFeedback(null);
        }

    }

    private final void submitFeedback(List<String> pathList) {
        // Join the uploaded image paths into one comma-separated string
        String imgs = "";
        // For ["a","b","c"], a comma is added to every path except the last, giving "a,b,c". A
        // null or empty list keeps imgs as "".
        if (pathList != null && !pathList.isEmpty()) {
            Iterator<String> iterator = pathList.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                String path = iterator.next();
                StringBuilder builder = new StringBuilder().append(imgs);
                if (index < pathList.size() - 1) {
                    path = path + ",";
                }
                imgs = builder.append(path).toString();
                index++;
            }
        }

        // Every field is sent as a form value. The message and contact are read again here, from
        // the same fields that the send button checked as non-empty.
        RxHttpFormParam param = RxHttp.postForm("api/saveContact");
        param.add("appName", this.getString(R.string.app_name));
        Application application = App.getContext();
        param.add("packageName", application.getPackageName());
        UserManager userManager = UserManager.getInstance();
        // The send handler only reaches this point after isLogin passed, so a current user is
        // expected.
        User user = userManager.getCurUser();
        param.add("accountName", user.getUsername());
        EditText editText = (EditText) this.findCachedView(ViewIds.content);
        param.add("content", editText.getText().toString());
        editText = (EditText) this.findCachedView(ViewIds.contact);
        param.add("contact", editText.getText().toString());
        param.add("imgs", imgs);
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle.
        param.asClass(VipConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<VipConfigModel>() {
            @Override
            public final void accept(VipConfigModel apiModel) {
                // Only code 200 counts as success and closes the screen. Any other code keeps the
                // screen open with its inputs, so the user can try again.
                if (apiModel.getCode() == 200) {
                    dismissLoadingDialog();
                    Toast toast = Toast.makeText(VipFeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                } else {
                    dismissLoadingDialog();
                    showErrorToast((QMUITopBarLayout) VipFeedbackActivity.this.findCachedView(ViewIds.topBar), "提交失败，请稍后再试");
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissLoadingDialog();
                showErrorToast((QMUITopBarLayout) VipFeedbackActivity.this.findCachedView(ViewIds.topBar), "提交失败，请稍后再试");
            }
        });
    }

    private final void refreshImagePreviews() {
        RelativeLayout layout;
        // Each case sets all three slots: slots up to the list size are shown (0, VISIBLE) and
        // loaded with Glide, the rest are hidden (8, GONE). Sizes outside 0 to 3 match no case and
        // leave the views unchanged.
        switch (this.imagePaths.size()) {
            case 0:
                layout = (RelativeLayout) this.findCachedView(ViewIds.img1Layout);
                layout.setVisibility(8);
                layout = (RelativeLayout) this.findCachedView(ViewIds.img2Layout);
                layout.setVisibility(8);
                layout = (RelativeLayout) this.findCachedView(ViewIds.img3Layout);
                layout.setVisibility(8);
                break;
            case 1:
                layout = (RelativeLayout) this.findCachedView(ViewIds.img1Layout);
                layout.setVisibility(0);
                layout = (RelativeLayout) this.findCachedView(ViewIds.img2Layout);
                layout.setVisibility(8);
                layout = (RelativeLayout) this.findCachedView(ViewIds.img3Layout);
                layout.setVisibility(8);
                Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) this.findCachedView(ViewIds.img1));
                break;
            case 2:
                layout = (RelativeLayout) this.findCachedView(ViewIds.img1Layout);
                layout.setVisibility(0);
                layout = (RelativeLayout) this.findCachedView(ViewIds.img2Layout);
                layout.setVisibility(0);
                layout = (RelativeLayout) this.findCachedView(ViewIds.img3Layout);
                layout.setVisibility(8);
                Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) this.findCachedView(ViewIds.img1));
                Glide.with(this).load(this.imagePaths.get(1)).into((ImageView) this.findCachedView(ViewIds.img2));
                break;
            case 3:
                layout = (RelativeLayout) this.findCachedView(ViewIds.img1Layout);
                layout.setVisibility(0);
                layout = (RelativeLayout) this.findCachedView(ViewIds.img2Layout);
                layout.setVisibility(0);
                layout = (RelativeLayout) this.findCachedView(ViewIds.img3Layout);
                layout.setVisibility(0);
                Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) this.findCachedView(ViewIds.img1));
                Glide.with(this).load(this.imagePaths.get(1)).into((ImageView) this.findCachedView(ViewIds.img2));
                Glide.with(this).load(this.imagePaths.get(2)).into((ImageView) this.findCachedView(ViewIds.img3));
        }

    }

    // Looks up a view by id once and caches it for later calls
    public View findCachedView(int id) {
        // The map is created lazily on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A missing entry, or an id that findViewById could not resolve and stored as null,
        // triggers a fresh lookup.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
