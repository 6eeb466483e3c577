/*
 * Shows a repayment schedule for one loan, or for two loans combined, on a two-page pager with one
 * LoanDetailsFragment per repayment method. Callers use the companion startActivity functions,
 * which put one or two CalculateModel extras in the intent. initViews reads those extras, builds
 * the pager and then calls loadLoanData. loadLoanData runs two coroutines on MainScope, one for
 * the equal-payment schedule and one for the equal-principal schedule, each computing on
 * Dispatchers.Default and then handing totals and rows to its page's fragment on the main thread.
 * onDestroy cancels the scope.
 */
package com.brivitro.overtime.calculator.activity

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.brivitro.overtime.calculator.R
import com.brivitro.overtime.calculator.ViewIds
import com.brivitro.overtime.calculator.adapter.TabPagerAdapter
import com.brivitro.overtime.calculator.ad.AdBaseActivity
import com.brivitro.overtime.calculator.base.BaseFragment
import com.brivitro.overtime.calculator.entity.CalculateModel
import com.brivitro.overtime.calculator.entity.MortgageModel
import com.brivitro.overtime.calculator.fragment.LoanDetailsFragment
import com.brivitro.overtime.calculator.util.BigDecimalUtil
import com.brivitro.overtime.calculator.util.LoanCalculator
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity

class LoanDetailsActivity : AdBaseActivity() {
    /**
     * Primary loan; lateinit, assigned in initViews before either coroutine reads it, and replaced
     * by a default CalculateModel when the MODEL1 extra is absent.
     */
    private lateinit var model1: CalculateModel
    /**
     * Second loan for the combined case; null means a single loan, and this null check picks the
     * branch in both coroutines.
     */
    private var model2: CalculateModel? = null
    /**
     * Page fragments in pager order: index 0 receives the equal-payment results and index 1 the
     * equal-principal results, so the order in setupViewPager must match the indices used in
     * loadLoanData.
     */
    private val fragments = ArrayList<BaseFragment>()
    /**
     * Coroutine scope bound to the main dispatcher; both loading coroutines run in it and are
     * cancelled together in onDestroy.
     */
    private val scope = MainScope()

    override fun getLayoutId(): Int {
        return R.layout.activity_loan_details
    }

    override fun initViews() {
        val topBar = findViewById<QMUITopBarLayout>(ViewIds.topBar)
        val leftBtn = topBar.addLeftImageButton(R.mipmap.icon_back_1, 0)
        leftBtn.setOnClickListener { onBackPressed() }
        topBar.setBackgroundColor(Color.WHITE)

        val params = findViewById<TextView>(ViewIds.tvTitle1).layoutParams as ConstraintLayout.LayoutParams
        // Moves the tab titles down by the status bar height plus 8dp.
        params.topMargin = QMUIStatusBarHelper.getStatusbarHeight(this) + SizeUtils.dp2px(8f)
        findViewById<TextView>(ViewIds.tvTitle1).layoutParams = params

        model1 = intent.getParcelableExtra<CalculateModel?>("MODEL1") ?: CalculateModel()
        model2 = intent.getParcelableExtra("MODEL2")

        // Tapping a title only switches the pager page; the colour and indicator changes come from
        // onPageSelected.
        findViewById<TextView>(ViewIds.tvTitle1).setOnClickListener { findViewById<QMUIViewPager>(ViewIds.pager).currentItem = 0 }
        findViewById<TextView>(ViewIds.tvTitle2).setOnClickListener { findViewById<QMUIViewPager>(ViewIds.pager).currentItem = 1 }

        // Must run before loadLoanData, which delivers its results through the fragments list that
        // setupViewPager fills.
        setupViewPager()
        loadLoanData()
        showBannerAd(findViewById<FrameLayout>(ViewIds.bannerContainer))
    }

    private fun setupViewPager() {
        fragments.add(LoanDetailsFragment(0))
        fragments.add(LoanDetailsFragment(1))
        val viewPager = findViewById<QMUIViewPager>(ViewIds.pager)
        viewPager.adapter = TabPagerAdapter(supportFragmentManager, fragments)
        // With the limit equal to the page count, neither page is torn down while the other is
        // shown.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            // Colours the selected title with color_4a83fb and the other with color_7f7f7f, and
            // shows only the indicator view under the selected title; any position other than 0 or
            // 1 changes nothing.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        findViewById<TextView>(ViewIds.tvTitle1).setTextColor(ColorUtils.getColor(R.color.color_4a83fb))
                        findViewById<TextView>(ViewIds.tvTitle2).setTextColor(ColorUtils.getColor(R.color.color_7f7f7f))
                        findViewById<View>(ViewIds.view1).visibility = View.VISIBLE
                        findViewById<View>(ViewIds.view2).visibility = View.GONE
                    }
                    1 -> {
                        findViewById<TextView>(ViewIds.tvTitle1).setTextColor(ColorUtils.getColor(R.color.color_7f7f7f))
                        findViewById<TextView>(ViewIds.tvTitle2).setTextColor(ColorUtils.getColor(R.color.color_4a83fb))
                        findViewById<View>(ViewIds.view1).visibility = View.GONE
                        findViewById<View>(ViewIds.view2).visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    private fun loadLoanData() {
        // One loading dialog serves both coroutines; each one dismisses it when it posts its
        // results.
        showLoadingDialog("加载中")
        scope.launch(Dispatchers.Default) {
            val result: MutableList<MortgageModel>
            // Takes snapshots of the properties so model2, a mutable var, can be smart-cast after
            // the null check. model1 is copied: both launches run at once and each stores its
            // schedule's totals on the model it is given.
            val m1 = CalculateModel(model1.calculateTotal, model1.periods, model1.interestRate, model1.firstRepaymentTime)
            val m2 = model2
            val totalPayment: String
            val totalInterest: String
            if (m2 == null) {
                // Single loan: the calculator stores the totals on m1, and they are read back on
                // the next two lines.
                result = LoanCalculator().calculateEqualPaymentSchedule(m1)
                totalPayment = m1.totalPayment
                totalInterest = m1.totalInterest
            } else {
                result = ArrayList()
                // Fresh copies again, so each calculator call writes totals onto its own model. On
                // the second loan, a null interest rate becomes "0" and a null first repayment
                // time becomes an empty string.
                val model1 = CalculateModel(m1.calculateTotal, m1.periods, m1.interestRate, m1.firstRepaymentTime)
                val model2 = CalculateModel(m2.calculateTotal, m2.periods, m2.interestRate ?: "0", m2.firstRepaymentTime
                        ?: "")
                val schedule1 = LoanCalculator().calculateEqualPaymentSchedule(model1)
                val schedule2 = LoanCalculator().calculateEqualPaymentSchedule(model2)
                // Combined loan: sum both schedules month by month
                for (i in schedule1.indices) {
                    // Example: if month 1 of the first loan has yuegong 3000 and month 1 of the
                    // second has 1200, the combined row gets 4200. The row takes its date from the
                    // first loan's schedule.
                    val item = MortgageModel()
                    item.lixi = BigDecimalUtil.add(schedule1[i].lixi, schedule2[i].lixi)
                    item.benjin = BigDecimalUtil.add(schedule1[i].benjin, schedule2[i].benjin)
                    item.shengyu = BigDecimalUtil.add(schedule1[i].shengyu, schedule2[i].shengyu)
                    item.yuegong = BigDecimalUtil.add(schedule1[i].yuegong, schedule2[i].yuegong)
                    item.date = schedule1[i].date
                    result.add(item)
                }
                // The combined totals are the sums of both models' totals, which the calculator
                // stored on them during the schedule calls above.
                totalPayment = BigDecimalUtil.add(model1.totalPayment, model2.totalPayment)
                totalInterest = BigDecimalUtil.add(model1.totalInterest, model2.totalInterest)
            }
            // Switches to the main thread to touch the dialog and the fragment. The period count
            // shown is the first loan's.
            withContext(Dispatchers.Main) {
                dismissLoadingDialog()
                (fragments[0] as LoanDetailsFragment).showLoanSummary(
                        totalPayment,
                        totalInterest,
                        m1.periods.toString(),
                        result
                )
            }
        }
        // Same flow as above, but using calculateEqualPrincipalSchedule and delivering to page 1.
        scope.launch(Dispatchers.Default) {
            val result: MutableList<MortgageModel>
            val m1 = CalculateModel(model1.calculateTotal, model1.periods, model1.interestRate, model1.firstRepaymentTime)
            val m2 = model2
            val totalPayment: String
            val totalInterest: String
            if (m2 == null) {
                result = LoanCalculator().calculateEqualPrincipalSchedule(m1)
                totalPayment = m1.totalPayment
                totalInterest = m1.totalInterest
            } else {
                result = ArrayList()
                // The combined branch works as in the equal-payment coroutine: copy both models,
                // compute both schedules, then sum them row by row.
                val model1 = CalculateModel(m1.calculateTotal, m1.periods, m1.interestRate, m1.firstRepaymentTime)
                val model2 = CalculateModel(m2.calculateTotal, m2.periods, m2.interestRate ?: "0", m2.firstRepaymentTime
                        ?: "")
                val schedule1 = LoanCalculator().calculateEqualPrincipalSchedule(model1)
                val schedule2 = LoanCalculator().calculateEqualPrincipalSchedule(model2)
                // Combined loan: sum both schedules month by month
                for (i in schedule1.indices) {
                    val item = MortgageModel()
                    item.lixi = BigDecimalUtil.add(schedule1[i].lixi, schedule2[i].lixi)
                    item.benjin = BigDecimalUtil.add(schedule1[i].benjin, schedule2[i].benjin)
                    item.shengyu = BigDecimalUtil.add(schedule1[i].shengyu, schedule2[i].shengyu)
                    item.yuegong = BigDecimalUtil.add(schedule1[i].yuegong, schedule2[i].yuegong)
                    item.date = schedule1[i].date
                    result.add(item)
                }
                totalPayment = BigDecimalUtil.add(model1.totalPayment, model2.totalPayment)
                totalInterest = BigDecimalUtil.add(model1.totalInterest, model2.totalInterest)
            }
            // Same hand-off as the first coroutine, but the results go to page 1.
            withContext(Dispatchers.Main) {
                dismissLoadingDialog()
                (fragments[1] as LoanDetailsFragment).showLoanSummary(
                        totalPayment,
                        totalInterest,
                        m1.periods.toString(),
                        result
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels both coroutines. withContext checks for cancellation when it starts, so a
        // schedule that finishes after this point is not handed to the fragments.
        scope.cancel()
    }

    companion object {

        @JvmStatic
        fun startActivity(context: Context?, model: CalculateModel) {
            if (context == null) return
            context.startActivity<LoanDetailsActivity>("MODEL1" to model)
        }

        @JvmStatic
        fun startActivity(context: Context?, model1: CalculateModel, model2: CalculateModel) {
            if (context == null) return
            context.startActivity<LoanDetailsActivity>("MODEL1" to model1, "MODEL2" to model2)
        }
    }
}
