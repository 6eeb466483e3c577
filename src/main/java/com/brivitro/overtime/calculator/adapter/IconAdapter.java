/*
 * Binds a list of drawable resource ids to rows of the login_item_mine layout, one row per id,
 * showing each id as that row's image.
 */
package com.brivitro.overtime.calculator.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brivitro.overtime.calculator.R;

import java.util.List;

public class IconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public IconAdapter(List<Integer> data) {
        super(R.layout.login_item_mine, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_item, item);
    }
}
