/*
 * Shows a four-column grid of local images, videos or audio and returns the items the user selects
 * to the calling screen. The intent's parameter picks the media kind and the selection limits, and
 * any items already selected are passed to the adapter. Media load only after storage permission
 * is granted, either at startup or after returning from the settings screen. Until then the empty
 * view holds a prompt. Confirming checks the selection against the minimum, then sends the chosen
 * items back and closes.
 */
package com.brivitro.overtime.calculator.activity

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.brivitro.overtime.calculator.R
import com.brivitro.overtime.calculator.ViewIds
import com.brivitro.overtime.calculator.ad.AdBaseActivity
import com.brivitro.overtime.calculator.adapter.MediaPickerAdapter
import com.brivitro.overtime.calculator.entity.MediaModel
import com.brivitro.overtime.calculator.entity.PickerMediaParameter
import com.brivitro.overtime.calculator.util.MediaPicker
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

class PickerMediaActivity : AdBaseActivity() {
    private lateinit var adapter: MediaPickerAdapter
    /**
     * Here type picks the media kind, max caps the selection inside the adapter, and min is
     * checked only when the user confirms.
     */
    private lateinit var pickerMediaParameter: PickerMediaParameter
    /**
     * Set once from the type and reused in the top bar title, toast messages and empty-view text.
     */
    private lateinit var title: String

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media
    }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topBarLayoutId).apply {
            this.addLeftBackImageButton().setOnClickListener {
                finish()
            }
            this.addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener {
                confirmSelection()
            }
        }
        // Falls back to a default-built parameter when the caller sends no options, so the code
        // below can read type, max and min without null checks.
        pickerMediaParameter =
            intent.getParcelableExtra("PickerMediaOptions") ?: PickerMediaParameter()
        // Types 1 and 2 map to images and videos, and any other value means audio; loadMediaByType
        // uses the same mapping, so the two must change together.
        title = when (pickerMediaParameter.type) {
            1 -> "图片"
            2 -> "视频"
            else -> "音频"
        }
        findViewById<QMUITopBarLayout>(ViewIds.topBarLayoutId).setTitle("选择$title")
        val selectedData = intent.getParcelableArrayListExtra<MediaModel>("PickerMedia")
        // Preselected items are passed only when the list is non-empty; the adapter's data list
        // starts empty and is filled later by setList.
        adapter = if (selectedData.isNullOrEmpty()) MediaPickerAdapter(
            arrayListOf(),
            pickerMediaParameter.max
        ) else MediaPickerAdapter(
            arrayListOf(),
            pickerMediaParameter.max,
            selectedData
        )
        // The adapter calls this when a tap would go past max; for example, with type 1 and max 9
        // the toast uses the unit for images and the number 9.
        adapter.setOnLimitListener(object : MediaPickerAdapter.OnLimitListener {
            override fun onLimitReached() {
                val unitName = if (pickerMediaParameter.type == 1) "张" else "个"
                showErrorToast(
                    findViewById<QMUITopBarLayout>(ViewIds.topBarLayoutId),
                    "最多${pickerMediaParameter.max}$unitName$title"
                )
            }

        })
        findViewById<RecyclerView>(ViewIds.recyclerPickerMediaId).apply {
            this.layoutManager = GridLayoutManager(this@PickerMediaActivity, 4)
            this.adapter = this@PickerMediaActivity.adapter
            (this.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        //申请权限
        XXPermissions.with(this)
            .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                // Media load only when every requested permission is granted; a partial grant
                // shows the same prompt as a denial.
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        loadMediaByType()
                    } else {
                        showStoragePermissionPrompt()
                    }
                }

                // The prompt is shown whether or not the denial is permanent; its button opens the
                // system permission page either way.
                override fun onDenied(permissions: MutableList<String>, always: Boolean) {
                    showStoragePermissionPrompt()
                }
            })
        // The banner is requested no matter how the permission request turns out.
        showBannerAd(findViewById<FrameLayout>(ViewIds.adContainerId))
    }

    private fun loadMediaByType() {
        when (pickerMediaParameter.type) {
            1 -> loadImages()
            2 -> loadVideos()
            else -> loadAudio()
        }
    }

    private fun loadImages() {
        MediaPicker.pickImages(this, object : MediaPicker.MediaCallback {
            override fun onMediaLoaded(mediaList: ArrayList<MediaModel>) {
                // setList must run before updateEmptyView, which decides visibility from
                // adapter.itemCount.
                adapter.setList(mediaList)
                updateEmptyView()
            }
        })
    }

    private fun loadVideos() {
        MediaPicker.pickVideos(this, object : MediaPicker.MediaCallback {
            override fun onMediaLoaded(mediaList: ArrayList<MediaModel>) {
                adapter.setList(mediaList)
                updateEmptyView()
            }
        })
    }

    private fun loadAudio() {
        MediaPicker.pickAudio(this, object : MediaPicker.MediaCallback {
            override fun onMediaLoaded(mediaList: ArrayList<MediaModel>) {
                adapter.setList(mediaList)
                updateEmptyView()
            }
        })
    }

    /**
     * Reads adapter.itemCount, so it must run after setList; when the list is empty it shows a
     * message with no progress indicator.
     */
    private fun updateEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(ViewIds.emptyViewId).hide()
            findViewById<RecyclerView>(ViewIds.recyclerPickerMediaId).visibility = View.VISIBLE
        } else {
            findViewById<QMUIEmptyView>(ViewIds.emptyViewId).show(false, "暂无$title", null, null, null)
        }
    }

    private fun confirmSelection() {
        // 检查是否有选中项
        if (adapter.getSelectedItems().isEmpty()) {
            showErrorToast(findViewById<QMUITopBarLayout>(ViewIds.topBarLayoutId), "请选择$title")
        } else {
            val count = adapter.getSelectedItems().size
            // With min 2 and one item selected, an error toast appears and the activity stays
            // open.
            if (count < pickerMediaParameter.min) {
                val unitName = if (pickerMediaParameter.type == 1) "张" else "个"
                showErrorToast(
                    findViewById<QMUITopBarLayout>(ViewIds.topBarLayoutId),
                    "最少${pickerMediaParameter.min}$unitName$title"
                )
            } else {
                val resultIntent = Intent()
                // The result reuses the "PickerMediaOptions" key and carries the adapter's
                // selected items.
                resultIntent.putExtra("PickerMediaOptions", adapter.getSelectedItems())
                // Result code 1000; the calling screen must check for this value to read the
                // selection.
                setResult(1000, resultIntent)
                finish()
            }
        }
    }

    private fun showStoragePermissionPrompt() {
        // Reuses the empty view as the permission prompt; the result of its button is handled in
        // onPermissionReturned.
        findViewById<QMUIEmptyView>(ViewIds.emptyViewId).show(
            false,
            "未授予访问存储权限，无法访问本地$title！",
            "",
            "去授权",
            View.OnClickListener {
                XXPermissions.startPermissionActivity(
                    this@PickerMediaActivity, Manifest.permission.MANAGE_EXTERNAL_STORAGE
                )
            })
    }

    /**
     * Runs after the permission page closes. When access is now granted, a loading state is shown
     * and the media reload; otherwise the prompt stays as it was.
     */
    override fun onPermissionReturned() {
        super.onPermissionReturned()
        if (XXPermissions.isGranted(
                this, Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        ) {
            findViewById<QMUIEmptyView>(ViewIds.emptyViewId).show(true, "正在加载...", null, null, null)
            loadMediaByType()
        }
    }
}
