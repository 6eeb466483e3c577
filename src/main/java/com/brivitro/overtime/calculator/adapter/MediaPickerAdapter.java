/*
 * Shows media items in a picker grid and keeps a selection that row taps toggle. The adapter
 * registers itself as its own item click listener, so onItemClick edits selectedItems and asks for
 * the changed rows to be rebound, and convert redraws each check box from that list. When the
 * selection is full, taps on unselected items are refused and reported through OnLimitListener.
 * With a limit of one, a tap swaps the selection instead.
 */
package com.brivitro.overtime.calculator.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {

    /**
     * Items are matched by MediaModel's equals through contains and remove. getSelectedItems
     * returns this list itself, so callers see and can change the live selection.
     */
    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();
    private final int maxSelect;
    private OnLimitListener listener;

    public MediaPickerAdapter(List<MediaModel> data, int maxSelect) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxSelect = maxSelect;
    }

    public MediaPickerAdapter(List<MediaModel> data, int maxSelect, ArrayList<MediaModel> alreadySelected) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxSelect = maxSelect;
        selectedItems.clear();
        // Preselected items are copied in, so later changes to the alreadySelected list do not
        // touch this one.
        selectedItems.addAll(alreadySelected);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 imageView = helper.getView(R.id.qiv2_item);
        // Audio shows a fixed icon instead of loading the path. An image hides the duration.
        if (item.getFlag() == MediaModel.FLAG_AUDIO) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.icon_audio);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(item.getPath()).into(imageView);
        }
        CheckBox checkBox = helper.getView(R.id.cb_item);
        checkBox.clearFocus();
        // Rows are recycled, so the box is set from the selection on every bind rather than
        // keeping an earlier item's state.
        checkBox.setChecked(selectedItems.contains(item));
        TextView textView = helper.getView(R.id.tv_item);
        if (item.getFlag() == MediaModel.FLAG_IMAGE) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(item.getDuration());
        }
    }

    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }

    public void setOnLimitListener(OnLimitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel model = getItem(position);
        int previousIndex;
        if (selectedItems.contains(model)) {
            selectedItems.remove(model);
        } else {
            // Example with maxSelect 1: A is selected and B is tapped, so A's row position is
            // found, the list is cleared, A's row is refreshed, then B is added and its row
            // refreshed.
            if (maxSelect == 1 && selectedItems.size() == maxSelect) {
                // single selection: replace the previously selected item
                previousIndex = getItemPosition(selectedItems.get(0));
                selectedItems.clear();
                notifyItemChanged(previousIndex);
            } else if (selectedItems.size() == maxSelect) {
                if (this.listener != null) {
                    this.listener.onLimitReached();
                }
                return;
            }
            selectedItems.add(model);
        }
        notifyItemChanged(position);
    }

    public interface OnLimitListener {

        void onLimitReached();
    }
}
