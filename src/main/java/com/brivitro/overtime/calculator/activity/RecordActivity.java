/*
 * Opens the overtime or leave editor for one day. initViews reads TYPE and DATE from the intent,
 * loads that day's record when a date is given, and passes the type and the record to an
 * OvertimeRecordFragment placed in fl_container. The delete button appears only when the chosen
 * part of the loaded record is present, and it hands the deletion to that fragment.
 */
package com.brivitro.overtime.calculator.activity;

import android.view.View;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.base.BaseActivity;
import com.brivitro.overtime.calculator.entity.OvertimeModel;
import com.brivitro.overtime.calculator.fragment.OvertimeRecordFragment;

import java.util.List;

import org.litepal.LitePal;

/**
 * Adds or edits one day's overtime (TYPE 0) or leave (TYPE 1). With a DATE the day's record is
 * edited, and its chosen part can be deleted.
 */
public final class RecordActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    protected void initViews() {
        int type = getIntent().getIntExtra("TYPE", 0);
        String date = getIntent().getStringExtra("DATE");
        OvertimeModel record = null;
        if (date != null) {
            // The latest row of that day, the same one the record screen saves into
            List<OvertimeModel> models = LitePal.where("date = ?", date).order("id desc").find(OvertimeModel.class);
            if (!models.isEmpty()) {
                record = models.get(0);
            }
        }
        final OvertimeRecordFragment fragment = new OvertimeRecordFragment(type, record);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        // A part counts as present only when its hour position is above -1, so a new record (-1)
        // or a cleared part (-2) keeps the delete button hidden.
        int hourPos = record == null ? -1 : type == 0 ? record.oHourPos : record.lHourPos;
        if (hourPos > -1) {
            View delete = findViewById(R.id.tv_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(v -> fragment.delete());
        }
    }
}
