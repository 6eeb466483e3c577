/*
 * Home screen that turns four image buttons into launchers for MortgageCalculatorActivity,
 * IncomeTaxCalculatorActivity, FLCalculatorActivity and CalculatorActivity. The listeners are
 * wired once in onFirstShow, and views are reached through findCachedView, whose map is emptied in
 * onDestroyView so a new view hierarchy is looked up afresh.
 */
package com.brivitro.overtime.calculator.fragment;

import android.view.View;
import android.widget.ImageButton;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.activity.CalculatorActivity;
import com.brivitro.overtime.calculator.activity.FLCalculatorActivity;
import com.brivitro.overtime.calculator.activity.IncomeTaxCalculatorActivity;
import com.brivitro.overtime.calculator.activity.MortgageCalculatorActivity;
import com.brivitro.overtime.calculator.ad.AdBaseFragment;

import java.util.HashMap;

import kotlin.Pair;
import org.jetbrains.anko.internals.AnkoInternals;

public final class HomeFragment extends AdBaseFragment {
    /**
     * Map from view id to view, created on the first lookup.
     */
    private HashMap viewCache;

    @Override
    protected void onFirstShow() {
        ((ImageButton) this.findCachedView(ViewIds.btnMortgageCalculator)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // An empty pair array starts the activity without extras, and the same holds for
                // the other three buttons.
                Pair[] params = new Pair[0];
                // requireActivity supplies the context, and it throws if the fragment is no longer
                // attached when the click arrives.
                AnkoInternals.internalStartActivity(HomeFragment.this.requireActivity(), MortgageCalculatorActivity.class, params);
            }
        });
        ((ImageButton) this.findCachedView(ViewIds.btnIncomeTaxCalculator)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Pair[] params = new Pair[0];
                AnkoInternals.internalStartActivity(HomeFragment.this.requireActivity(), IncomeTaxCalculatorActivity.class, params);
            }
        });
        ((ImageButton) this.findCachedView(ViewIds.btnFlCalculator)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Pair[] params = new Pair[0];

                AnkoInternals.internalStartActivity(HomeFragment.this.requireActivity(), FLCalculatorActivity.class, params);

            }
        });
        ((ImageButton) this.findCachedView(ViewIds.btnCalculator)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Pair[] params = new Pair[0];
                AnkoInternals.internalStartActivity(HomeFragment.this.requireActivity(), CalculatorActivity.class, params);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing drops the destroyed views, so the next lookup after a new view is created
        // searches that view.
        this.clearViewCache();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    // Looks up a view by id and caches it until the view is destroyed.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // On a miss the view is looked up in the current root and cached; a null root returns null
        // and caches nothing.
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
