/*
 * Edits one day's overtime or leave entry, both kept in one OvertimeModel row keyed by its date
 * text, with o-prefixed fields for overtime and l-prefixed fields for leave. onFirstShow binds the
 * pickers first, then fillViews builds the pay labels from the latest BasisWageModel and, when a
 * record was passed in, restores its positions and texts. Pickers update the TextViews and the
 * matching position fields. The save button only checks that required fields are filled, and
 * onAdClosed reads the form again and writes the row. delete and a save to another date clear only
 * one half of a row when the other half is still in use, and both post RefreshWageEvent and finish
 * the activity.
 */
package com.brivitro.overtime.calculator.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ad.AdBaseFragment;
import com.brivitro.overtime.calculator.entity.BasisWageModel;
import com.brivitro.overtime.calculator.entity.OvertimeModel;
import com.brivitro.overtime.calculator.entity.RefreshWageEvent;
import com.brivitro.overtime.calculator.util.WheelOptions;
import com.brivitro.overtime.calculator.view.OvertimeDialog;
import com.github.gzuliyujiang.wheelpicker.DatePicker;
import com.github.gzuliyujiang.wheelpicker.OptionPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.impl.UnitDateFormatter;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * Screen for one record: recordKind picks the overtime or leave form, and record is the row being
 * edited, or null when a new entry is being made.
 */
public final class OvertimeRecordFragment extends AdBaseFragment {
    /**
     * Last BasisWageModel row, loaded in fillViews; its wage getters supply the rates shown in the
     * pay labels.
     */
    private BasisWageModel basisWage;
    /**
     * Wheel index of the chosen hour, saved as oHourPos or lHourPos; it starts at 3 for a new
     * record and is replaced by the saved position when editing.
     */
    private int hourPosition;
    /**
     * Index into overtimePayItems or leavePayItems; the last index means a custom hourly amount
     * typed into OvertimeDialog, and for leave index 0 means no deduction.
     */
    private int payPosition;
    /**
     * Index into WheelOptions.getTypeItems(), used only for overtime records.
     */
    private int typePosition;
    /**
     * Overtime pay labels, filled once in fillViews: three multiples of the base wage plus a
     * custom item, so index 3 is the custom choice.
     */
    private final ArrayList<String> overtimePayItems;
    /**
     * Leave deduction labels: no deduction, the 1.00 to 3.00 multiples and a custom item, so index
     * 5 is the custom choice.
     */
    private final ArrayList<String> leavePayItems;
    // 0 = overtime record, anything else = leave record
    private final int recordKind;
    private final OvertimeModel record;
    /**
     * Maps a view id to the View found under getView(), so repeated lookups skip findViewById.
     */
    private HashMap viewCache;

    /**
     * Only stores the arguments; both pay lists stay empty until fillViews runs.
     */
    public OvertimeRecordFragment(int recordKind, OvertimeModel record) {
        this.recordKind = recordKind;
        this.record = record;
        this.hourPosition = 3;
        this.overtimePayItems = new ArrayList<>();
        this.leavePayItems = new ArrayList<>();
    }

    /**
     * Each handler reads its list and its default position when clicked, not when bound, so lists
     * that fillViews fills later are still picked up.
     */
    @SuppressLint({"SetTextI18n"})
    private final void bindListeners() {
        ((TextView) getCachedView(R.id.tv_hour_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Reopens at the last chosen hour index, or at the saved one when editing.
                OptionPicker hourPicker = new OptionPicker(activity);
                hourPicker.setData(WheelOptions.getHourItems());
                hourPicker.setDefaultPosition(hourPosition);
                hourPicker.setOnOptionPickedListener(new OnOptionPickedListener() {
                    @Override
                    public final void onOptionPicked(int position, Object item) {
                        TextView hourView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_hour);
                        // The shown text gains the hour unit, and saving stores this whole text as
                        // oHour or lHour.
                        hourView.setText(item + "小时");
                        hourPosition = position;
                    }
                });
                hourPicker.show();
            }
        });
        ((TextView) getCachedView(R.id.tv_pay_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OptionPicker payPicker = new OptionPicker(activity);
                // Offers the list that matches recordKind.
                payPicker.setData(recordKind == 0 ? overtimePayItems : leavePayItems);
                payPicker.setDefaultPosition(payPosition);
                payPicker.setOnOptionPickedListener(new OnOptionPickedListener() {
                    @Override
                    public final void onOptionPicked(final int position, final Object item) {
                        // The last item lets the user enter a custom hourly amount
                        if (position == (recordKind == 0 ? overtimePayItems : leavePayItems).size() - 1) {
                            // payPosition and the text change only inside onPositiveClick, so the
                            // earlier pay choice stays unless the dialog is confirmed; a typed
                            // "35" is shown as "35元/小时", which onAdClosed strips back to "35".
                            new OvertimeDialog(context, item.toString(), new OvertimeDialog.OnClickBottomListener() {
                                @Override
                                public final void onPositiveClick(String wage) {
                                    payPosition = position;
                                    TextView payView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_pay);
                                    payView.setText(wage + "元/小时");
                                }
                            }).show();
                            return;
                        }
                        // A preset is shown with its full label, including the multiple and the
                        // rate.
                        TextView payView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_pay);
                        payView.setText(item.toString());
                        payPosition = position;
                    }
                });
                payPicker.show();
            }
        });
        ((TextView) getCachedView(R.id.tv_type_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OptionPicker typePicker = new OptionPicker(activity);
                typePicker.setData(WheelOptions.getTypeItems());
                typePicker.setDefaultPosition(typePosition);
                typePicker.setOnOptionPickedListener(new OnOptionPickedListener() {
                    @Override
                    public final void onOptionPicked(int position, Object item) {
                        TextView typeView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_type);
                        typeView.setText(item.toString());
                        typePosition = position;
                    }
                });
                typePicker.show();
            }
        });
        ((TextView) getCachedView(R.id.tv_date_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TextView dateView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_date);
                String dateText = dateView.getText().toString();
                DatePicker picker = new DatePicker(activity);
                // Splits the shown yyyy-MM-dd text into year, month and day for the wheel's start
                // value, so tv_date must hold that form when this runs.
                DateEntity defaultValue = DateEntity.target(Integer.parseInt(StringsKt.split(dateText, new String[]{"-"}, false, 0).get(0)), Integer.parseInt(StringsKt.split(dateText, new String[]{"-"}, false, 0).get(1)), Integer.parseInt(StringsKt.split(dateText, new String[]{"-"}, false, 0).get(2)));
                DateWheelLayout wheelLayout = picker.getWheelLayout();
                wheelLayout.setDateMode(0);
                wheelLayout.setDateFormatter(new UnitDateFormatter());
                wheelLayout.setRange(DateEntity.yearOnFuture(-1), DateEntity.yearOnFuture(1));
                wheelLayout.setDefaultValue(defaultValue);
                picker.setOnDatePickedListener(new OnDatePickedListener() {
                    @Override
                    public final void onDatePicked(int year, int month, int day) {
                        // Pads month and day to two digits, so month 3 becomes "03" while 12 stays
                        // "12"; the text keeps the yyyy-MM-dd shape that this picker and the save
                        // path both rely on.
                        String monthText = (month > 9 ? Integer.valueOf(month) : "0" + month).toString();
                        String dayText = (day > 9 ? Integer.valueOf(day) : "0" + day).toString();
                        TextView pickedDateView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_date);
                        pickedDateView.setText(year + "-" + monthText + "-" + dayText);
                    }
                });
                picker.getWheelLayout().setResetWhenLinkage(false);
                picker.show();
            }
        });
        ((ImageView) getCachedView(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closes the screen without writing anything.
                activity.finish();
            }
        });
        ((ImageView) getCachedView(R.id.iv_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Same checks as in onAdClosed, so an incomplete form shows its toast before
                // showAdBeforeAction is called.
                TextView hourView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_hour);
                String hourText = hourView.getText().toString();
                TextView payView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_pay);
                String payText = payView.getText().toString();
                TextView dateView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_date);
                dateView.getText().toString();
                // Overtime needs hour, pay and type; leave has no type field, so only hour and pay
                // are checked.
                if (recordKind == 0) {
                    TextView typeView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_type);
                    String typeText = typeView.getText().toString();
                    if (TextUtils.isEmpty(hourText)) {
                        ToastUtils.showShort("请选择加班时长");
                        return;
                    } else if (TextUtils.isEmpty(payText)) {
                        ToastUtils.showShort("请选择加班工资");
                        return;
                    } else if (TextUtils.isEmpty(typeText)) {
                        ToastUtils.showShort("请选择加班类型");
                        return;
                    }
                } else if (TextUtils.isEmpty(hourText)) {
                    ToastUtils.showShort("请选择请假时长");
                    return;
                } else if (TextUtils.isEmpty(payText)) {
                    ToastUtils.showShort("请选择请假扣款");
                    return;
                }
                // The record itself is written in onAdClosed()
                showAdBeforeAction();
            }
        });
    }

    @SuppressLint({"SetTextI18n"})
    private final void fillViews() {
        // Takes the last BasisWageModel row; with none, nothing below runs, the titles stay unset
        // and both pay lists stay empty, so the pay picker has nothing to offer.
        this.basisWage = LitePal.findLast(BasisWageModel.class);
        BasisWageModel basisWageModel = this.basisWage;
        if (basisWageModel != null) {
            TextView tv_date = (TextView) getCachedView(R.id.tv_date);
            // Today's date is the default; for an existing record it is overwritten by record.date
            // at the end of the method.
            tv_date.setText(TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd"));
            if (this.recordKind == 0) {
                TextView tv_hour_title = (TextView) getCachedView(R.id.tv_hour_title);
                tv_hour_title.setText("加班时长");
                TextView tv_pay_title = (TextView) getCachedView(R.id.tv_pay_title);
                tv_pay_title.setText("加班工资");
                TextView tv_type_title = (TextView) getCachedView(R.id.tv_type_title);
                tv_type_title.setText("加班类型");
                TextView tv_date_title = (TextView) getCachedView(R.id.tv_date_title);
                tv_date_title.setText("加班日期");
                // Labels embed the current rates, so an overtime wage of 30 gives "1.50倍(30元/小时)".
                this.overtimePayItems.add("1.50倍(" + basisWageModel.getOvertimeWage1() + "元/小时)");
                this.overtimePayItems.add("2.00倍(" + basisWageModel.getOvertimeWage2() + "元/小时)");
                this.overtimePayItems.add("3.00倍(" + basisWageModel.getOvertimeWage3() + "元/小时)");
                this.overtimePayItems.add("自定义加班小时工资");
                // A new record keeps the defaults and today's date, and this return also skips the
                // date overwrite at the end.
                if (this.record == null) {
                    return;
                }
                // oHourPos above -1 means the row has an overtime part; cleared parts hold -2, so
                // a row holding only leave shows empty overtime fields here.
                if (this.record.oHourPos > -1) {
                    this.hourPosition = this.record.oHourPos;
                    TextView tv_hour = (TextView) getCachedView(R.id.tv_hour);
                    tv_hour.setText(this.record.oHour);
                    this.payPosition = this.record.oWagePos;
                    TextView tv_pay = (TextView) getCachedView(R.id.tv_pay);
                    // A custom choice shows the stored amount with its unit; a preset shows its
                    // label rebuilt from the current base wages, not the rates in force at save
                    // time.
                    tv_pay.setText(this.payPosition == this.overtimePayItems.size() - 1 ? this.record.oWage + "元/小时" : this.overtimePayItems.get(this.payPosition));
                    this.typePosition = this.record.oTypePos;
                    TextView tv_type = (TextView) getCachedView(R.id.tv_type);
                    tv_type.setText(this.record.oType);
                    EditText et_content = (EditText) getCachedView(R.id.et_content);
                    et_content.setText(this.record.oContent);
                }
            } else {
                TextView tv_type_title = (TextView) getCachedView(R.id.tv_type_title);
                // 8 is View.GONE: leave entries have no type, so the type row and its divider line
                // are hidden.
                tv_type_title.setVisibility(8);
                TextView tv_type = (TextView) getCachedView(R.id.tv_type);
                tv_type.setVisibility(8);
                View view_line = getCachedView(R.id.view_line);
                view_line.setVisibility(8);
                TextView tv_hour_title = (TextView) getCachedView(R.id.tv_hour_title);
                tv_hour_title.setText("请假时长");
                TextView tv_pay_title = (TextView) getCachedView(R.id.tv_pay_title);
                tv_pay_title.setText("请假扣款");
                TextView tv_date_title = (TextView) getCachedView(R.id.tv_date_title);
                tv_date_title.setText("请假日期");
                this.leavePayItems.add("不扣款");
                this.leavePayItems.add("1.00倍(" + basisWageModel.getHoursWage() + "元/小时)");
                this.leavePayItems.add("1.50倍(" + basisWageModel.getOvertimeWage1() + "元/小时)");
                this.leavePayItems.add("2.00倍(" + basisWageModel.getOvertimeWage2() + "元/小时)");
                this.leavePayItems.add("3.00倍(" + basisWageModel.getOvertimeWage3() + "元/小时)");
                this.leavePayItems.add("自定义请假小时扣款");
                if (this.record == null) {
                    return;
                }
                if (this.record.lHourPos > -1) {
                    this.hourPosition = this.record.lHourPos;
                    TextView tv_hour = (TextView) getCachedView(R.id.tv_hour);
                    tv_hour.setText(this.record.lHour);
                    this.payPosition = this.record.lWagePos;
                    TextView tv_pay = (TextView) getCachedView(R.id.tv_pay);
                    // Same rule as for overtime, with index 0 showing the no-deduction text.
                    tv_pay.setText(this.payPosition == 0 ? "不扣款" : this.payPosition == this.leavePayItems.size() - 1 ? this.record.lWage + "元/小时" : this.leavePayItems.get(this.payPosition));
                    EditText et_content = (EditText) getCachedView(R.id.et_content);
                    et_content.setText(this.record.lContent);
                }
            }
            TextView tv_record_date = (TextView) getCachedView(R.id.tv_date);
            // Reached only with a non-null record, since both branches return early when record is
            // null.
            tv_record_date.setText(this.record.date);
        }
    }

    /**
     * Expects a non-null record. If the row also holds the other part, this part is cleared with
     * -2 positions and empty texts and the row is kept; otherwise the whole row is removed.
     */
    public final void delete() {
        if (this.recordKind == 0) {
            if (this.record.lHourPos > -1) {
                // The day still holds a leave entry, so only the overtime part is cleared
                this.record.oHour = "";
                this.record.oHourPos = -2;
                this.record.oWage = "";
                this.record.oWagePos = -2;
                this.record.oType = "";
                this.record.oTypePos = -2;
                this.record.oContent = "";
                // Updates by the row's own id so the leave part stays in place.
                this.record.update(this.record.id);
            } else {
                this.record.delete();
            }
        } else if (this.record.oHourPos > -1) {
            // The day still holds an overtime entry, so only the leave part is cleared
            this.record.lHour = "";
            this.record.lHourPos = -2;
            this.record.lWage = "";
            this.record.lWagePos = -2;
            this.record.lContent = "";
            this.record.update(this.record.id);
        } else {
            this.record.delete();
        }
        ToastUtils.showShort("删除成功");
        // Posts RefreshWageEvent to any subscriber before the activity closes.
        EventBus.getDefault().post(new RefreshWageEvent());
        this.activity.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    protected void onFirstShow() {
        // Listeners are bound first, then fillViews sets the texts and the lists that those
        // listeners read on click.
        bindListeners();
        fillViews();
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ((ImageView) getCachedView(R.id.iv_save)).post(new Runnable() {
            @Override
            public final void run() {
                OvertimeModel model;
                long id;
                TextView hourView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_hour);
                String hourText = hourView.getText().toString();
                TextView payView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_pay);
                String payText = payView.getText().toString();
                TextView dateView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_date);
                String dateText = dateView.getText().toString();
                // The form is checked again here before anything is written.
                if (recordKind == 0) {
                    TextView typeView = (TextView) OvertimeRecordFragment.this.getCachedView(R.id.tv_type);
                    String typeText = typeView.getText().toString();
                    if (TextUtils.isEmpty(hourText)) {
                        ToastUtils.showShort("请选择加班时长");
                        return;
                    } else if (TextUtils.isEmpty(payText)) {
                        ToastUtils.showShort("请选择加班工资");
                        return;
                    } else if (TextUtils.isEmpty(typeText)) {
                        ToastUtils.showShort("请选择加班类型");
                        return;
                    } else if (record == null || !TextUtils.equals(record.date, dateText)) {
                        // Reuse the latest record of that day if there is one
                        List models = LitePal.where("date = ?", dateText).order("id desc").find(OvertimeModel.class);
                        // Either the record is new or its date changed; the newest row with that
                        // date is reused, so overtime merges into a day that may already hold
                        // leave.
                        int existing = 0;
                        if (models.size() > 0) {
                            existing = 1;
                            model = (OvertimeModel) models.get(0);
                        } else {
                            model = new OvertimeModel();
                        }
                        model.oHour = hourText;
                        model.oHourPos = hourPosition;
                        // oWage is written only for the custom item, with the unit stripped; for a
                        // preset only oWagePos is set here, so an existing row keeps its old oWage
                        // text.
                        if (payPosition == overtimePayItems.size() - 1) {
                            model.oWage = payText.replace("元/小时", "");
                        }
                        model.oWagePos = payPosition;
                        model.oType = typeText;
                        model.oTypePos = typePosition;
                        model.date = dateText;
                        // The first seven characters of yyyy-MM-dd give the yyyy-MM month key.
                        model.yearMonth = dateText.subSequence(0, 7).toString();
                        EditText et_content = (EditText) OvertimeRecordFragment.this.getCachedView(R.id.et_content);
                        model.oContent = et_content.getText().toString();
                        // An existing row is updated by its id; otherwise a new row is inserted.
                        if (existing != 0) {
                            id = model.id;
                            model.update(id);
                        } else {
                            model.save();
                        }
                        // An edited entry moved to another day leaves its old row, as delete()
                        // clears it there.
                        if (record != null) {
                            // delete() also shows its own toast, posts the event and finishes the
                            // activity before the lines after this branch run.
                            delete();
                        }
                    } else {
                        // Same date as the edited record, so its overtime fields are updated in
                        // place.
                        record.oHour = hourText;
                        record.oHourPos = hourPosition;
                        if (payPosition == overtimePayItems.size() - 1) {
                            record.oWage = payText.replace("元/小时", "");
                        }
                        record.oWagePos = payPosition;
                        record.oType = typeText;
                        record.oTypePos = typePosition;
                        record.date = dateText;
                        record.yearMonth = dateText.subSequence(0, 7).toString();
                        EditText et_content = (EditText) OvertimeRecordFragment.this.getCachedView(R.id.et_content);
                        record.oContent = et_content.getText().toString();
                        record.update(record.id);
                    }
                } else if (TextUtils.isEmpty(hourText)) {
                    ToastUtils.showShort("请选择请假时长");
                    return;
                } else if (TextUtils.isEmpty(payText)) {
                    ToastUtils.showShort("请选择请假扣款");
                    return;
                } else if (record == null || !TextUtils.equals(record.date, dateText)) {
                    // Reuse the latest record of that day if there is one
                    List models = LitePal.where("date = ?", dateText).order("id desc").find(OvertimeModel.class);
                    int existing = 0;
                    if (models.size() > 0) {
                        existing = 1;
                        model = (OvertimeModel) models.get(0);
                    } else {
                        model = new OvertimeModel();
                    }
                    model.lHour = hourText;
                    model.lHourPos = hourPosition;
                    // Index 0 means no deduction and stores "0"; the custom index stores the typed
                    // amount; other presets leave lWage unchanged and rely on lWagePos.
                    if (payPosition == 0) {
                        model.lWage = "0";
                    } else if (payPosition == leavePayItems.size() - 1) {
                        String customWage = payText.replace("元/小时", "");
                        model.lWage = customWage;
                    }
                    model.lWagePos = payPosition;
                    model.date = dateText;
                    model.yearMonth = dateText.subSequence(0, 7).toString();
                    EditText et_content = (EditText) OvertimeRecordFragment.this.getCachedView(R.id.et_content);
                    model.lContent = et_content.getText().toString();
                    if (existing != 0) {
                        id = model.id;
                        model.update(id);
                    } else {
                        model.save();
                    }
                    // An edited leave entry moved to another date is cleared from its old row in
                    // the same way.
                    if (record != null) {
                        delete();
                    }
                } else {
                    // Same date as the edited record, so its leave fields are updated in place.
                    record.lHour = hourText;
                    record.lHourPos = hourPosition;
                    if (payPosition == 0) {
                        record.lWage = "0";
                    } else if (payPosition == leavePayItems.size() - 1) {
                        String customWage = payText.replace("元/小时", "");
                        record.lWage = customWage;
                    }
                    record.lWagePos = payPosition;
                    record.date = dateText;
                    record.yearMonth = dateText.subSequence(0, 7).toString();
                    EditText et_content = (EditText) OvertimeRecordFragment.this.getCachedView(R.id.et_content);
                    record.lContent = et_content.getText().toString();
                    record.update(record.id);
                }
                // Reached after either write path; a failed check has already returned with only
                // its toast.
                ToastUtils.showShort("保存成功");
                EventBus.getDefault().post(new RefreshWageEvent());
                activity.finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the cached views so references into the destroyed view hierarchy are not reused if
        // the view is created again.
        clearViewCache();
    }

    /**
     * Does nothing when no lookup has created the map yet.
     */
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Creates the map on first use and then returns a cached view or looks it up under getView();
     * with no root view it returns null and caches nothing, and an id that is not found is stored
     * as null, so it is searched again on the next call.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            View found = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), found);
            return found;
        }
        return view;
    }
}
