/*
 * Collects a schedule entry's title, start time, reminder and linked customer, then saves it to
 * the server and hands the saved record back to the caller. create and update start the screen for
 * a new or an existing entry, and showData fills the fields from whatever was passed in. Tapping a
 * field opens a sub-screen, a date-then-time picker or a reminder list, and each writes its result
 * into shared fields such as startTime, remind and itemId. saveToServer reads those fields, and
 * edit chooses between a save request and an update request. Leaving the screen without saving
 * always goes through a confirmation dialog.
 */
package com.elvania.crm.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.elvania.crm.activity.BusinessSearchActivity;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.DialogItemStrAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.schedule.Prarams;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class CalendarUpdateActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Calendar the date and time dialogs write into. When an existing time is loaded it is the
     * same object as mTaskTime, so a date chosen in the first dialog already changes mTaskTime.
     */
    private Calendar mDialogTime;

    /**
     * True only when a Schedlue was passed in. It picks the top-bar title and the exit prompt, and
     * decides whether saving sends "update" with the record id or "save".
     */
    private boolean edit;
    /**
     * Start in epoch milliseconds sent to the server. It comes from the record, the "startTime"
     * extra or the current time, and updateLabel replaces it after a time is picked.
     */
    private long startTime;
    /**
     * Reminder lead in minutes, or -1 for no reminder. selectRemindTime sets it and
     * getRemindTimeText turns it into a label.
     */
    private long remind;
    /**
     * Request codes that onActivityResult uses to tell the title result from the business-search
     * result.
     */
    private final int REQUEST_CODE_TITLE_EDIT = 0;
    private final int REQUEST_RELATION_BUSINESS = 1;

    protected TextView tvTime;
    protected TextView tvContent;
    protected TextView tvRemind;
    protected TextView tvRelationBusiness;

    protected Schedlue schedlue;
    /**
     * Start chosen in the pickers or loaded from the record. It is null in create mode until a
     * time is picked, so the pickers then open at the current time rather than at startTime.
     */
    private Calendar mTaskTime;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    private String itemName;
    /**
     * Linked business id. It comes from the intent, from the record or from the search result, and
     * when it has length saving ties the entry to the customer module.
     */
    private String itemId;

    @Override
    protected int getLayoutResID() {
        return R.layout.calendar_update;
    }

    /**
     * Starts create mode: no "schedlue" extra is set, so showData takes its null branch and uses
     * the startTime extra as the initial start.
     */
    public static void create(Activity activity, int requestCode, long startTime, String itemId,
            String itemName) {
        Intent intent = new Intent(activity, CalendarUpdateActivity.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("itemId", itemId);
        intent.putExtra("itemName", itemName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts edit mode by passing the existing record as a serializable extra, which showData then
     * loads.
     */
    public static void update(Activity activity, int requestCode, Schedlue schedlue, String itemId,
            String itemName) {
        Intent intent = new Intent(activity, CalendarUpdateActivity.class);
        intent.putExtra("schedlue", schedlue);
        intent.putExtra("itemId", itemId);
        intent.putExtra("itemName", itemName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.save);
        intData();
    }

    private void intData() {
        itemId = getIntent().getStringExtra("itemId");
        itemName = getIntent().getStringExtra("itemName");
        schedlue = (Schedlue) getIntent().getSerializableExtra("schedlue");
        // Any non-null itemId extra, even an empty one, hides the remark row.
        if (itemId != null) {
            findViewById(R.id.ll_remark).setVisibility(View.GONE);
        }
        loadData();
    }

    protected void loadData() {
        showData(schedlue);
    }

    protected void showData(Schedlue schedlue) {
        // No record means create mode: no reminder (-1), and the start comes from the extra, or
        // the current time if the extra is absent.
        if (schedlue == null) {
            edit = false;
            remind = -1;
            startTime = getIntent().getLongExtra("startTime", System.currentTimeMillis());
        } else {
            edit = true;
            remind = schedlue.getAlertDelay();
            startTime = schedlue.getStartTime();
            mTaskTime = Calendar.getInstance();
            mTaskTime.setTimeInMillis(startTime);
            tvContent.setText(schedlue.getTitle());
            // The record's own linked item replaces the intent's itemId only when it has length.
            // Otherwise the intent value is kept for saving.
            if (StringUtils.hasLength(schedlue.getItemId())) {
                itemId = schedlue.getItemId();
                tvRelationBusiness.setText(schedlue.getItemName());

            }
        }
        showTitle(edit);
        // Both modes show the start with seconds; picked times always show ":00" because onTimeSet
        // zeroes the seconds.
        tvTime.setText(DateUtils.getDateString(new Date(startTime), "yyyy-MM-dd HH:mm:ss"));
        tvRemind.setText(getRemindTimeText(remind));
    }

    protected void showTitle(boolean edit) {
        if (edit) {
            getTopbarTitle().setText("日程编辑");
        } else {
            getTopbarTitle().setText("创建日程");
        }
    }

    @Override
    protected void findView() {
        super.findView();
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvRemind = (TextView) findViewById(R.id.tv_remind);
        tvRelationBusiness = (TextView) findViewById(R.id.tv_relation_business);
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvContent.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvRemind.setOnClickListener(this);
        tvRelationBusiness.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_content:
            // Passes the current trimmed title to the title editor; the edited text comes back
            // under "title" in onActivityResult.
            CalendarTitleActivity.create(
                    this, tvContent.getText().toString().trim(), REQUEST_CODE_TITLE_EDIT);
            break;
        case R.id.tv_time:
            showDateTimePicker(R.id.tv_time);
            break;
        case R.id.tv_remind:
            selectRemindTime();
            break;
        case R.id.tv_relation_business:
            relationBusiness();
            break;
        default:
            break;
        }
    }

    private void relationBusiness() {
        Intent intent = new Intent(CalendarUpdateActivity.this, BusinessSearchActivity.class);
        // Limits the search to the customer module with adding turned off. The choice returns
        // under the lower-case keys "itemid" and "itemname".
        intent.putExtra("module", Common.Module.CUSTOMER.getName());
        intent.putExtra("isNeedAdd", false);
        startActivityForResult(intent, REQUEST_RELATION_BUSINESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sub-screen leaves the title and the linked business unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_TITLE_EDIT:
                String title = data.getStringExtra("title");
                tvContent.setText(title);
                break;
            case REQUEST_RELATION_BUSINESS:
                itemId = data.getStringExtra("itemid");
                String businessName = data.getStringExtra("itemname");
                tvRelationBusiness.setText(businessName);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through the same confirmation as the top-bar back button, so
        // leaving never skips the prompt.
        onTvLeftClick();
    }

    @Override
    protected void onTvLeftClick() {
        createDialog();
    }

    private void createDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        // The question ends with the edit or the create wording, depending on edit.
        confirmDialog.setMessageText("是否退出日程" + (edit ? "编辑？" : "创建？"));
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(getString(R.string.cancel));
        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    @Override
    protected void onTvRightNextClick() {
        saveToServer();
    }

    private void saveToServer() {
        String content = tvContent.getText().toString().trim();
        // A title of only whitespace trims to empty, so the toast is shown and no request is sent.
        if (content.length() == 0) {
            showToast("请输入内容");
            return;
        }

        String service = "save";

        Map<String, Object> prarams = new HashMap<String, Object>();
        // Each value goes under a "calendar."-prefixed key. Numbers are sent as strings and flags
        // as booleans.
        prarams.put("calendar.ownerId", String.valueOf(DataUtils.getUserId()));
        prarams.put("calendar.title", content);
        prarams.put("calendar.startTime", String.valueOf(startTime));
        prarams.put("calendar.alert", false);
        // The alert flag comes from remind: -1 gives false, while 0 (on time) or more gives true.
        // alertDelay sends remind as text, for example 30 becomes "30" and -1 becomes "-1".
        prarams.put("calendar.alert", remind >= 0);
        prarams.put("calendar.alertDelay", String.valueOf(remind));
        prarams.put("calendar.allDay", false);
        prarams.put("calendar.repeatAble", false);
        if (StringUtils.hasLength(itemId)) {
            prarams.put("calendar.module", Common.Module.CUSTOMER.getName());
            prarams.put("calendar.itemId", itemId);
        }

        // schedlue is non-null here, because edit is true only when a record was loaded.
        if (edit) {
            service = "update";
            prarams.put("calendar.id", String.valueOf(schedlue.getId()));
        }

        // The service name and the parameters are wrapped together and JSON-encoded into the
        // single "data" form field.
        Prarams pra = new Prarams(service, prarams);
        Map<String, Object> data = new HashMap<String, Object>();
        logger.debug("data" + new Gson().toJson(pra));
        data.put("data", new Gson().toJson(pra));
        // The save button stays disabled while the request is pending to block repeat submissions.
        // The error callbacks enable it again, and success finishes the screen instead.
        getTvRightNext().setClickable(false);
        data.toString();
        HttpRequestProxy.getInstance().request(Schedlue.class, R.string.action_calendar_executedto,
                data, new SubRequestCallback<Schedlue>() {

                    @Override
                    public void success(Schedlue entity) {
                        showToast("保存成功");
                        // The returned entity gets the business name exactly as shown in the
                        // label, so the caller can display it without another lookup.
                        entity.setItemName(tvRelationBusiness.getText().toString().trim());
                        Intent intent = new Intent();
                        intent.putExtra("schedlue", entity);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void responseError(int code, String message) {
                        getTvRightNext().setClickable(true);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        getTvRightNext().setClickable(true);
                    }

                }, Boolean.TRUE);
    }

    /**
     * Opens the date dialog first. Its callback then opens the time dialog, and only the time
     * callback commits the value and passes target on to updateLabel.
     */
    protected void showDateTimePicker(final int target) {
        mDialogTime = mTaskTime;
        if (mDialogTime == null) {
            mDialogTime = Calendar.getInstance();
        }

        // setting callbacks for the timepicker dialog
        timePickerDialog = TimePickerDialog
                .newInstance(

                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

                        int hour = reviseHour(hourOfDay);
                        minute = reviseMinute(minute);
                        // Keeps the chosen date, applies the hour and minute, then zeroes seconds
                        // and milliseconds so the start is a whole minute.
                        mDialogTime.set(mDialogTime.get(Calendar.YEAR), mDialogTime
                                .get(Calendar.MONTH), mDialogTime.get(Calendar.DAY_OF_MONTH),
                                        hour, minute);
                        mDialogTime.set(Calendar.SECOND, 0);
                        mDialogTime.set(Calendar.MILLISECOND, 0);
                        // mTaskTime now points at the picker's Calendar, so later pickers open at
                        // this value.
                        mTaskTime = mDialogTime;
                        updateLabel(target);
                    }

                },

                this.reviseHour(mDialogTime.get(Calendar.HOUR_OF_DAY)),
                mDialogTime.get(Calendar.MINUTE), false, true);

        // setting callbacks for the datepicker dialog

        datePickerDialog = DatePickerDialog
                .newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear,
                            int dayOfMonth) {

                        // Changes only the date and keeps the hour and minute. The label and
                        // startTime stay as they were until a time is set.
                        int hour = mDialogTime.get(Calendar.HOUR_OF_DAY);
                        int minute = mDialogTime.get(Calendar.MINUTE);

                        mDialogTime.set(year, monthOfYear, dayOfMonth, hour, minute);
                        timePickerDialog.setVibrate(true);
                        timePickerDialog.setCloseOnSingleTapMinute(false);
                        timePickerDialog.show(
                                getSupportFragmentManager(), "TimePickerDialog");

                    }
                }, mDialogTime.get(Calendar.YEAR), mDialogTime.get(Calendar.MONTH),
                        mDialogTime.get(Calendar.DAY_OF_MONTH), true);
        datePickerDialog.setVibrate(true);
        // The date picker only offers years 1900 to 2050.
        datePickerDialog.setYearRange(1900, 2050);
        datePickerDialog.setCloseOnSingleTapDay(false);
        datePickerDialog.show(getSupportFragmentManager(),
                "DatePickerDialog");
    }

    /**
     * For tv_time it copies mTaskTime into the label and into startTime. It does nothing while
     * mTaskTime is null or for any other target.
     */
    public void updateLabel(int target) {
        switch (target) {

        case R.id.tv_time:
            if (mTaskTime != null) {
                tvTime.setText(DateUtils.getDateString(mTaskTime.getTime(),
                        "yyyy-MM-dd HH:mm:ss"));
                startTime = mTaskTime.getTimeInMillis();
            }
            break;
        default:
            break;
        }
    }

    /**
     * The list position maps to a lead time in minutes, so the item order must match the switch
     * below and the labels in getRemindTimeText.
     */
    private void selectRemindTime() {
        final ArrayList<String> items = new ArrayList<String>();
        items.add("不提醒");
        items.add("准时");
        items.add("提前15分钟");
        items.add("提前30分钟");
        items.add("提前45分钟");
        items.add("提前1小时");
        items.add("提前2小时");
        items.add("提前3小时");
        items.add("提前6小时");
        items.add("提前1 天");

        final ListDialog mDialog = new ListDialog(this);
        mDialog.setAdapter(new DialogItemStrAdapter(this, items));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                tvRemind.setText(items.get(position));
                // For example, position 5 ("one hour ahead") stores 60 and position 0 stores -1.
                // Positions outside 0 to 9 leave remind unchanged.
                switch (position) {
                case 0:
                    remind = -1;
                    break;
                case 1:
                    remind = 0;
                    break;
                case 2:
                    remind = 15;
                    break;
                case 3:
                    remind = 30;
                    break;
                case 4:
                    remind = 45;
                    break;
                case 5:
                    remind = 60;
                    break;
                case 6:
                    remind = 120;
                    break;
                case 7:
                    remind = 180;
                    break;
                case 8:
                    remind = 360;
                    break;
                case 9:
                    remind = 1440;
                    break;
                }
            }
        });

        mDialog.show();
    }

    /**
     * Reverse of the list mapping: each listed minute value returns its label, and any other
     * value, including -1, returns the no-reminder label. The value 1440 reads a string resource
     * instead of a literal.
     */
    private String getRemindTimeText(long remindTime) {

        if (remindTime == 0) {
            return "准时";
        } else if (remindTime == 15) {
            return "提前15分钟";
        } else if (remindTime == 30) {
            return "提前30分钟";
        } else if (remindTime == 45) {
            return "提前45分钟";
        } else if (remindTime == 60) {
            return "提前1小时";
        } else if (remindTime == 120) {
            return "提前2小时";
        } else if (remindTime == 180) {
            return "提前3小时";
        } else if (remindTime == 360) {
            return "提前6小时";
        } else if (remindTime == 1440) {
            return getResources().getString(R.string.task_remind_one_days);
        }
        return "不提醒";
    }

    /**
     * Swaps 0 and 12 and leaves other hours unchanged. It runs both when the time dialog opens and
     * on its result, so an hour of 0 opens as 12 and a picked 12 is stored as 0.
     */
    private int reviseHour(int hour) {
        if (hour == 0) {
            hour = 12;
        } else if (hour == 12) {
            hour = 0;
        }
        return hour;
    }

    /**
     * Returns the minute unchanged.
     */
    private int reviseMinute(int minute) {
        return minute;
    }
}
