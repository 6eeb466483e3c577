/*
 * Supplies the ad SDK with a custom negative-feedback dialog. The layout and list ID tell the SDK
 * base class which list to use, and FilterAdapter fills that list with the feedback options
 * flattened into one level. Tapping an option closes the dialog and then passes the chosen
 * FilterWord to the listener set through setFilterSelectListener, which AdManager uses to remove
 * the banner.
 */
package com.brivitro.overtime.calculator.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.brivitro.overtime.calculator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的广告Dislike弹窗，列出展开后的负反馈选项
 */

public class DislikeDialog extends TTDislikeDialogAbstract {
    /**
     * Built once in the constructor and never reassigned, so the list shows the options present
     * when the dialog was created.
     */
    final List<FilterWord> filterWords;
    final DislikeInfo dislikeInfo;
    final PersonalizationPrompt personalizationPrompt;
    private OnFilterSelectListener filterSelectListener;

    /**
     * dislikeInfo must not be null, since getFilterWords and getPersonalizationPrompt are called
     * on it here.
     */
    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        //获取具体的负反馈信息列表
        filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        //获取个性化设置入口信息
        personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * Depth-first flattening: a word with second-level options is replaced by its leaf options, in
     * order. Example: [A, B{B1, B2}, C] becomes [A, B1, B2, C]. A null list yields an empty list,
     * so filterWords is never null.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> filterWordList) {
        List<FilterWord> flattened = new ArrayList<>();
        if (filterWordList != null) {
            for (FilterWord filterWord : filterWordList) {
                if (filterWord.hasSecondOptions()) {
                    flattened.addAll(flattenFilterWords(filterWord.getOptions()));
                } else {
                    flattened.add(filterWord);
                }
            }
        }
        return flattened;
    }

    /**
     * This ID must exist in the layout from getLayoutId, because onCreate looks up the list by the
     * same ID.
     */
    @Override
    public int[] getTTDislikeListViewIds() {
        //id为当前dialog内ListView的id
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_dialog_dislike;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    /**
     * 负反馈选项列表的适配器
     */
    class FilterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(position);
            // A new TextView is built on every call and convertView is not reused; each row shows
            // only the option's name.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());
            return textView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new FilterAdapter());
        listView.setOnItemClickListener(this::onFilterItemClick);
    }

    private void onFilterItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses before notifying, so the listener runs with the dialog already closed.
        dismiss();
        if (filterSelectListener != null) {
            FilterWord filterWord = null;
            // Any failure in the lookup is swallowed, so the listener can receive null;
            // AdManager's listener ignores the argument.
            try {
                filterWord = (FilterWord) parent.getAdapter().getItem(position);
            }catch (Throwable ignore){}

            filterSelectListener.onFilterSelected(filterWord);
        }
    }

    public void setFilterSelectListener(OnFilterSelectListener filterSelectListener) {
        this.filterSelectListener = filterSelectListener;
    }

    public interface OnFilterSelectListener {
        void onFilterSelected(FilterWord filterWord);
    }
}
