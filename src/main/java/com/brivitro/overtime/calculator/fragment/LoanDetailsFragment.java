/*
 * Shows one loan repayment schedule: three totals, the first row's payment and a list of monthly
 * rows. Data may arrive through showLoanSummary before or after the view is created. Both that
 * method and onFirstShow call showSummary, which does nothing until a view and rows both exist, so
 * whichever call comes second fills the screen.
 */
package com.brivitro.overtime.calculator.fragment;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.base.BaseFragment;
import com.brivitro.overtime.calculator.entity.MortgageModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * One repayment schedule of LoanDetailsActivity: type 0 equal monthly payments, 1 equal principal.
 * A summary pushed before the view exists is shown once it does.
 */
public final class LoanDetailsFragment extends BaseFragment {

    private final int type;
    private String totalPayment;
    private String totalInterest;
    private String periods;
    private List<MortgageModel> rows;

    /**
     * Each row shows its 1-based period with the date beneath, then the payment, principal,
     * interest and remaining balance.
     */
    private final BaseQuickAdapter<MortgageModel, BaseViewHolder> adapter =
            new BaseQuickAdapter<MortgageModel, BaseViewHolder>(R.layout.item_loan_details) {
                @Override
                protected void convert(BaseViewHolder holder, MortgageModel item) {
                    // getLayoutPosition is 0-based, so the first row reads "1期".
                    holder.setText(R.id.tv_1, (holder.getLayoutPosition() + 1) + "期\n" + item.date);
                    holder.setText(R.id.tv_2, item.yuegong);
                    holder.setText(R.id.tv_3, item.benjin);
                    holder.setText(R.id.tv_4, item.lixi);
                    holder.setText(R.id.tv_5, item.shengyu);
                }
            };

    public LoanDetailsFragment(int type) {
        this.type = type;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_loan_details;
    }

    @Override
    protected void onFirstShow() {
        RecyclerView recyclerView = getView().findViewById(R.id.recyclerViewId);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        ((TextView) getView().findViewById(R.id.tv_monthly_title)).setText(type == 0 ? "每月月供(元)" : "首月月供(元)");
        showSummary();
    }

    public void showLoanSummary(String totalPayment, String totalInterest, String periods, List<MortgageModel> rows) {
        this.totalPayment = totalPayment;
        this.totalInterest = totalInterest;
        this.periods = periods;
        this.rows = rows;
        showSummary();
    }

    private void showSummary() {
        // A non-null rows field marks that data has arrived; with a null view the data is held
        // until onFirstShow.
        if (getView() == null || rows == null) {
            return;
        }
        ((TextView) getView().findViewById(R.id.tv_total_payment)).setText(totalPayment);
        ((TextView) getView().findViewById(R.id.tv_total_interest)).setText(totalInterest);
        ((TextView) getView().findViewById(R.id.tv_periods)).setText(periods);
        ((TextView) getView().findViewById(R.id.tv_monthly)).setText(rows.isEmpty() ? "0.00" : rows.get(0).yuegong);
        // setList replaces the adapter's rows, so a repeated summary does not append.
        adapter.setList(rows);
    }
}
