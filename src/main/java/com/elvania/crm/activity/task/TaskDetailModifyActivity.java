/*
 * Lets the user change one attribute of a task (its name, progress, priority or reminder) and
 * returns the new value to the caller as an activity result. onCreate reads the mode and the
 * current value from the launching intent, and showRequireView shows the one matching section,
 * putting a tick beside the current choice. A tap on any choice row goes through onClick, which
 * moves the tick, packs the choice into result extras and finishes at once. The name editor
 * instead returns its text through the right-hand save button, while the left-hand button closes
 * without setting a result.
 */
package com.elvania.crm.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.customer.XClearEditText;

public class TaskDetailModifyActivity extends CommonActivity implements View.OnClickListener
{
    /**
     * Text first shown in the name editor, taken from the "oldText" extra; only the name mode
     * reads it.
     */
    private String oldText;
    
    // 修改类型 
    private int modifyType = -1;
    
    /**
     * Name editor, shown only in the name mode.
     */
    private XClearEditText editText;
    
    /**
     * Container for the name section; each show method makes exactly one of the four section
     * containers visible and hides the other three.
     */
    private View taskNameView;
    
    private View taskProgressView;
    
    private View taskPriorityView;
    
    private View taskRemindView;
    
    /**
     * Clickable choice rows. Each row has a matching ...CB check box below that acts only as a
     * tick mark: this class toggles its visibility and never sets its checked state.
     */
    private LinearLayout llProgressUnstart;
    
    private LinearLayout llProgressExecuting;
    
    private LinearLayout llProgressFinish;
    
    private LinearLayout llImportUrgent;
    
    private LinearLayout llImportUnurgent;
    
    private LinearLayout llUnimportUrgent;
    
    private LinearLayout llUnimportantUnurgent;
    
    private LinearLayout llUnremind;
    
    private LinearLayout llRemindOnTime;
    
    private LinearLayout llFiveM;
    
    private LinearLayout llTenM;
    
    private LinearLayout llThirtyM;
    
    private LinearLayout llOneH;
    
    private LinearLayout llTwoH;
    
    private LinearLayout llSixH;
    
    private LinearLayout llTwelveH;
    
    private LinearLayout llOneD;
    
    private LinearLayout llTwoD;
    
    /**
     * Tick marks paired one to one with the rows above, in the same order.
     */
    private CheckBox llProgressUnstartCB;
    
    private CheckBox llProgressExecutingCB;
    
    private CheckBox llProgressFinishCB;
    
    private CheckBox llImportUrgentCB;
    
    private CheckBox llImportUnurgentCB;
    
    private CheckBox llUnimportUrgentCB;
    
    private CheckBox llUnimportantUnurgentCB;
    
    private CheckBox llUnremindCB;
    
    private CheckBox llRemindOnTimeCB;
    
    private CheckBox llFiveMCB;
    
    private CheckBox llTenMCB;
    
    private CheckBox llThirtyMCB;
    
    private CheckBox llOneHCB;
    
    private CheckBox llTwoHCB;
    
    private CheckBox llSixHCB;
    
    private CheckBox llTwelveHCB;
    
    private CheckBox llOneDCB;
    
    private CheckBox llTwoDCB;
    
    // 选择type
    private int checkedPosition = -1;
    
    /**
     * Tick shown for the incoming selection. onClick hides it before showing the tick for the
     * tapped row, so only one tick is ever visible. It stays null when checkedPosition matches no
     * row.
     */
    private CheckBox temp;
    
    /**
     * Looks up every section, row and tick in all modes, because setListener wires all the rows
     * whichever section ends up visible.
     */
    @Override
    protected void findView()
    {
        super.findView();
        // Labels the left top-bar button with the cancel string.
        setTvLeft(R.string.cancel, 0);
        
        taskNameView = findViewById(R.id.taskName);
        taskProgressView = findViewById(R.id.taskProgress);
        taskPriorityView = findViewById(R.id.taskPriority);
        taskRemindView = findViewById(R.id.taskRemind);
        
        editText = (XClearEditText)findViewById(R.id.modifyName);
        
        llProgressUnstart = (LinearLayout)findViewById(R.id.llUnstart);
        llProgressExecuting = (LinearLayout)findViewById(R.id.llExecuting);
        llProgressFinish = (LinearLayout)findViewById(R.id.llFinish);
        
        llImportUrgent = (LinearLayout)findViewById(R.id.llImportUrgent);
        llImportUnurgent = (LinearLayout)findViewById(R.id.llImportUnurgent);
        llUnimportUrgent = (LinearLayout)findViewById(R.id.llUnimportUrgent);
        llUnimportantUnurgent = (LinearLayout)findViewById(R.id.llUnimportUnurgent);
        
        llUnremind = (LinearLayout)findViewById(R.id.llTaskUnremind);
        llRemindOnTime = (LinearLayout)findViewById(R.id.llTaskRemindOnTime);
        llFiveM = (LinearLayout)findViewById(R.id.llTaskRemindFiveM);
        llTenM = (LinearLayout)findViewById(R.id.llTaskRemindTenM);
        llThirtyM = (LinearLayout)findViewById(R.id.llTaskRemindThirtyM);
        llOneH = (LinearLayout)findViewById(R.id.llTaskRemindOneH);
        llTwoH = (LinearLayout)findViewById(R.id.llTaskRemindTwoH);
        llSixH = (LinearLayout)findViewById(R.id.llTaskRemindSixH);
        llTwelveH = (LinearLayout)findViewById(R.id.llTaskRemindTwelveH);
        llOneD = (LinearLayout)findViewById(R.id.llTaskRemindOneD);
        llTwoD = (LinearLayout)findViewById(R.id.llTaskRemindTwoD);
        
        llProgressUnstartCB = (CheckBox)findViewById(R.id.llUnstartCB);
        llProgressExecutingCB = (CheckBox)findViewById(R.id.llExecutingCB);
        llProgressFinishCB = (CheckBox)findViewById(R.id.llFinishCB);
        
        llImportUrgentCB = (CheckBox)findViewById(R.id.llImportUrgentCB);
        llImportUnurgentCB = (CheckBox)findViewById(R.id.llImportUnurgentCB);
        llUnimportUrgentCB = (CheckBox)findViewById(R.id.llUnimportUrgentCB);
        llUnimportantUnurgentCB = (CheckBox)findViewById(R.id.llUnimportUnurgentCB);
        
        llUnremindCB = (CheckBox)findViewById(R.id.llTaskUnremindCB);
        llRemindOnTimeCB = (CheckBox)findViewById(R.id.llTaskRemindOnTimeCB);
        llFiveMCB = (CheckBox)findViewById(R.id.llTaskRemindFiveMCB);
        llTenMCB = (CheckBox)findViewById(R.id.llTaskRemindTenMCB);
        llThirtyMCB = (CheckBox)findViewById(R.id.llTaskRemindThirtyMCB);
        llOneHCB = (CheckBox)findViewById(R.id.llTaskRemindOneHCB);
        llTwoHCB = (CheckBox)findViewById(R.id.llTaskRemindTwoHCB);
        llSixHCB = (CheckBox)findViewById(R.id.llTaskRemindSixHCB);
        llTwelveHCB = (CheckBox)findViewById(R.id.llTaskRemindTwelveHCB);
        llOneDCB = (CheckBox)findViewById(R.id.llTaskRemindOneDCB);
        llTwoDCB = (CheckBox)findViewById(R.id.llTaskRemindTwoDCB);
    }
    
    /**
     * Reads the launch extras and shows the section they ask for. The view fields must already be
     * assigned when showRequireView runs. In name mode the "oldText" extra must be present,
     * because showTaskNameLayout reads its length.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        oldText = intent.getStringExtra("oldText");
        // The default of -1 matches no case in showRequireView, so no section is switched on or
        // off.
        modifyType = intent.getIntExtra("modifyType", -1);
        // The default of -1 matches no case in any show method, so no tick is shown and temp stays
        // null.
        checkedPosition = intent.getIntExtra("checkedPosition", -1);
        
        showRequireView();
    }
    
    @Override
    protected int getLayoutResID()
    {
        return R.layout.task_detail_modify;
    }
    
    /**
     * Chooses the section from modifyType: 8 shows the name editor, 9 progress, 10 priority and 11
     * reminder. Any other value leaves the layout as inflated.
     */
    private void showRequireView()
    {
        switch (modifyType)
        {
            case 8:
                showTaskNameLayout();
                break;
            case 9:
                showTaskProgressLayout();
                break;
            case 10:
                showTaskPriorityLayout();
                break;
            case 11:
                showTaskRemindLayout();
                break;
            default:
                break;
        }
    }
    
    /**
     * Name mode. Only this method labels the right button "save", and that button leads to
     * onTvRightNextClick.
     */
    private void showTaskNameLayout()
    {
        taskNameView.setVisibility(View.VISIBLE);
        taskProgressView.setVisibility(View.GONE);
        taskPriorityView.setVisibility(View.GONE);
        taskRemindView.setVisibility(View.GONE);
        getTopbarTitle().setText(R.string.task_name);
        setTvRightNextText(R.string.save);
        editText.setFocusable(true);
        
        editText.setText(oldText);
        // Places the cursor after the last character. For example, an old text of "Call client"
        // (11 characters) puts the cursor at index 11, so typing appends.
        editText.setSelection(oldText.length());
    }
    
    /**
     * Progress mode. checkedPosition 0, 1 and 2 tick unstarted, executing and finished, matching
     * the "progress" values onClick returns. For example, 1 ticks the executing row and stores it
     * in temp. Any other value ticks nothing.
     */
    private void showTaskProgressLayout()
    {
        taskNameView.setVisibility(View.GONE);
        taskProgressView.setVisibility(View.VISIBLE);
        taskPriorityView.setVisibility(View.GONE);
        taskRemindView.setVisibility(View.GONE);
        getTopbarTitle().setText(R.string.task_choose_progress);
        
        switch (checkedPosition)
        {
            case 0:
                llProgressUnstartCB.setVisibility(View.VISIBLE);
                temp = llProgressUnstartCB;
                break;
            case 1:
                llProgressExecutingCB.setVisibility(View.VISIBLE);
                temp = llProgressExecutingCB;
                break;
            case 2:
                llProgressFinishCB.setVisibility(View.VISIBLE);
                temp = llProgressFinishCB;
                break;
            default:
                break;
        }
    }
    
    /**
     * Priority mode. For example, a checkedPosition of 5 becomes case 2 and ticks the
     * unimportant-urgent row. Values below 3 or above 6 tick nothing. The "taskPriority" extra
     * that onClick returns is 0 to 3, without the offset.
     */
    private void showTaskPriorityLayout()
    {
        taskNameView.setVisibility(View.GONE);
        taskProgressView.setVisibility(View.GONE);
        taskPriorityView.setVisibility(View.VISIBLE);
        taskRemindView.setVisibility(View.GONE);
        getTopbarTitle().setText(R.string.task_choose_priority);
        
        // priority positions are passed with an offset of 3
        switch (checkedPosition - 3)
        {
            case 0:
                llImportUrgentCB.setVisibility(View.VISIBLE);
                temp = llImportUrgentCB;
                break;
            case 1:
                llImportUnurgentCB.setVisibility(View.VISIBLE);
                temp = llImportUnurgentCB;
                break;
            case 2:
                llUnimportUrgentCB.setVisibility(View.VISIBLE);
                temp = llUnimportUrgentCB;
                break;
            case 3:
                llUnimportantUnurgentCB.setVisibility(View.VISIBLE);
                temp = llUnimportantUnurgentCB;
                break;
            default:
                break;
        }
    }
    
    /**
     * Reminder mode. Positions 0 to 10 run from no reminder through on time, 5, 10 and 30 minutes,
     * 1, 2, 6 and 12 hours, to 1 and 2 days. They are the same indexes onClick returns as
     * "taskRemindPosition", so a chosen value passed back in on a later launch ticks the same row.
     */
    private void showTaskRemindLayout()
    {
        taskNameView.setVisibility(View.GONE);
        taskProgressView.setVisibility(View.GONE);
        taskPriorityView.setVisibility(View.GONE);
        taskRemindView.setVisibility(View.VISIBLE);
        getTopbarTitle().setText(R.string.task_choose_remind);
        switch (checkedPosition)
        {
            case 0:
                llUnremindCB.setVisibility(View.VISIBLE);
                temp = llUnremindCB;
                break;
            case 1:
                llRemindOnTimeCB.setVisibility(View.VISIBLE);
                temp = llRemindOnTimeCB;
                break;
            case 2:
                llFiveMCB.setVisibility(View.VISIBLE);
                temp = llFiveMCB;
                break;
            case 3:
                llTenMCB.setVisibility(View.VISIBLE);
                temp = llTenMCB;
                break;
            case 4:
                llThirtyMCB.setVisibility(View.VISIBLE);
                temp = llThirtyMCB;
                break;
            case 5:
                llOneHCB.setVisibility(View.VISIBLE);
                temp = llOneHCB;
                break;
            case 6:
                llTwoHCB.setVisibility(View.VISIBLE);
                temp = llTwoHCB;
                break;
            case 7:
                llSixHCB.setVisibility(View.VISIBLE);
                temp = llSixHCB;
                break;
            case 8:
                llTwelveHCB.setVisibility(View.VISIBLE);
                temp = llTwelveHCB;
                break;
            case 9:
                llOneDCB.setVisibility(View.VISIBLE);
                temp = llOneDCB;
                break;
            case 10:
                llTwoDCB.setVisibility(View.VISIBLE);
                temp = llTwoDCB;
                break;
            default:
                break;
        }
    }
    
    /**
     * Routes all 18 choice rows (3 progress, 4 priority, 11 reminder) to onClick. Rows inside
     * hidden sections cannot receive taps, so in practice only the visible section's rows fire.
     */
    @Override
    protected void setListener()
    {
        super.setListener();
        
        llProgressUnstart.setOnClickListener(this);
        llProgressExecuting.setOnClickListener(this);
        llProgressFinish.setOnClickListener(this);
        
        llImportUrgent.setOnClickListener(this);
        llImportUnurgent.setOnClickListener(this);
        llUnimportUrgent.setOnClickListener(this);
        llUnimportantUnurgent.setOnClickListener(this);
        
        llUnremind.setOnClickListener(this);
        llRemindOnTime.setOnClickListener(this);
        llFiveM.setOnClickListener(this);
        llTenM.setOnClickListener(this);
        llThirtyM.setOnClickListener(this);
        llOneH.setOnClickListener(this);
        llTwoH.setOnClickListener(this);
        llSixH.setOnClickListener(this);
        llTwelveH.setOnClickListener(this);
        llOneD.setOnClickListener(this);
        llTwoD.setOnClickListener(this);
    }
    
    /**
     * One tap both selects and confirms. The tick is moved, the extras for that row's group are
     * written, and the activity closes. Each group writes its own keys, so the caller must read
     * the keys that match the mode it launched.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();
        // temp is null when the incoming position ticked nothing, and then there is nothing to
        // hide.
        if (temp != null)
        {
            temp.setVisibility(View.GONE);
        }
        switch (v.getId())
        {
            case R.id.llUnstart:
                intent.putExtra("progress", 0);
                // Progress carries the string resource id as an int, whereas the reminder cases
                // below resolve their text with getString and send a String.
                intent.putExtra("progressText", R.string.task_unstart);
                llProgressUnstartCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llExecuting:
                intent.putExtra("progress", 1);
                intent.putExtra("progressText", R.string.task_executing);
                llProgressExecutingCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llFinish:
                intent.putExtra("progress", 2);
                intent.putExtra("progressText", R.string.task_finish);
                llProgressFinishCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llImportUrgent:
                // Priority sends only its index, 0 to 3, with no text extra.
                intent.putExtra("taskPriority", 0);
                llImportUrgentCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llImportUnurgent:
                intent.putExtra("taskPriority", 1);
                llImportUnurgentCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llUnimportUrgent:
                intent.putExtra("taskPriority", 2);
                llUnimportUrgentCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llUnimportUnurgent:
                intent.putExtra("taskPriority", 3);
                llUnimportantUnurgentCB.setVisibility(View.VISIBLE);
                break;
            
            case R.id.llTaskUnremind:
                // For example, tapping the thirty-minute row further down returns position 4
                // together with its resolved label.
                intent.putExtra("taskRemindPosition", 0);
                intent.putExtra("taskRemindText", getString(R.string.task_unremind));
                llUnremindCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llTaskRemindOnTime:
                intent.putExtra("taskRemindPosition", 1);
                intent.putExtra("taskRemindText", getString(R.string.task_remind_on_time));
                llRemindOnTimeCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llTaskRemindFiveM:
                intent.putExtra("taskRemindPosition", 2);
                intent.putExtra("taskRemindText", getString(R.string.task_remind_five_minutes));
                llFiveMCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llTaskRemindTenM:
                intent.putExtra("taskRemindPosition", 3);
                intent.putExtra("taskRemindText", getString(R.string.task_remind_ten_minutes));
                llTenMCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llTaskRemindThirtyM:
                intent.putExtra("taskRemindPosition", 4);
                intent.putExtra("taskRemindText", getString(R.string.task_remind_thirty_minutes));
                llThirtyMCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llTaskRemindOneH:
                intent.putExtra("taskRemindPosition", 5);
                intent.putExtra("taskRemindText", getString(R.string.task_remind_one_hours));
                llOneHCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llTaskRemindTwoH:
                intent.putExtra("taskRemindPosition", 6);
                intent.putExtra("taskRemindText", getString(R.string.task_remind_two_hours));
                llTwoHCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llTaskRemindSixH:
                intent.putExtra("taskRemindPosition", 7);
                intent.putExtra("taskRemindText", getString(R.string.task_remind_six_hours));
                llSixHCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llTaskRemindTwelveH:
                intent.putExtra("taskRemindPosition", 8);
                intent.putExtra("taskRemindText", getString(R.string.task_remind_twelve_hours));
                llTwelveHCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llTaskRemindOneD:
                intent.putExtra("taskRemindPosition", 9);
                intent.putExtra("taskRemindText", getString(R.string.task_remind_one_days));
                llOneDCB.setVisibility(View.VISIBLE);
                break;
            case R.id.llTaskRemindTwoD:
                intent.putExtra("taskRemindPosition", 10);
                intent.putExtra("taskRemindText", getString(R.string.task_remind_two_days));
                llTwoDCB.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Runs for every tapped id. An id matched by no case still returns RESULT_OK, with an
        // intent that has no extras.
        setResult(RESULT_OK, intent);
        // Closes straight after the tick change, so the new tick is visible only until the screen
        // goes away.
        finish();
    }
    
    /**
     * Cancels without calling setResult, so the caller receives the Activity default of
     * RESULT_CANCELED and no extras.
     */
    @Override
    protected void onTvLeftClick()
    {
        super.onTvLeftClick();
        // Hides the soft keyboard first, since the name editor may still hold focus when the
        // screen closes.
        ViewHelper.retractKeyboard(this);
        finish();
    }
    
    /**
     * Saves the name mode's text. Surrounding whitespace is trimmed, so "  Call  " comes back as
     * "Call". Whitespace-only input comes back as an empty string, still with RESULT_OK.
     */
    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        ViewHelper.retractKeyboard(this);
        Intent intent = new Intent();
        intent.putExtra("taskName", editText.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }
}
