/*
 * Screen for creating or editing a HighSea record through a name, a maximum receive count, a
 * receive date, one manager and a set of participant employees. In edit mode it fills the form
 * from the HighSea passed in the launch extras; otherwise it defaults the manager to the
 * employeeId value. The manager and the participants are picked in ContactsActivity, and the picks
 * are read back from searchDataSetHolder when the result arrives. Saving checks the form in
 * getParamsField, encodes the people with getUserIds, and sends either a savePool or a modifyPool
 * request. The pending request is kept in a field so it can be cancelled before a resend or on
 * stop.
 */
package com.elvania.crm.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.adapter.task.ParticpantAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.customer.saas.HighSea;
import com.elvania.crm.data.model.customer.saas.HighSeasUsers;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.NoScrollGridView;
import com.elvania.crm.widget.customer.ListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class HighSeasCreateActivity extends CommonActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SearchDataSetAccessible<Employee> {

    Logger logger = LoggerFactory.getLogger(HighSeasCreateActivity.class);

    /**
     * True only when the launch extras carry isEdit=true. Save then sends an update instead of a
     * create.
     */
    boolean mIsEdit;

    /**
     * Record being edited, or null in create mode. getParamsField writes the form values back into
     * it, so the update result extra carries the edited values.
     */
    HighSea mHighSea;

    ListDialog mDialog;

    EditText mNameEt;

    EditText mReceiveMaxNumEt;

    EditText mReceiveDateEt;

    TextView mManagerTv;

    ImageButton mManagerBtn;

    /**
     * Pending create request, if any. It is cancelled before a new create is sent and in onStop.
     */
    private RequestResult<HighSea> newHighseaRequestResult;

    /**
     * Pending update request, handled the same way as the create request.
     */
    private RequestResult<HighSea> updateHighRequestResult;

    /**
     * Request codes that let onActivityResult tell the manager picker apart from the participant
     * picker.
     */
    private final int CHOOSE_MANAGER = 0;

    private final int CHOOSE_PARTICIPANT = 1;

    /**
     * Participants shown in the grid. getUserIds replaces this list with the adapter's items
     * before encoding them.
     */
    private ArrayList<Employee> mParticipant = new ArrayList<Employee>();

    private NoScrollGridView gvParticipant; // 成员

    private ParticpantAdapter particpantAdapter; // 成员列表显示适配器

    /**
     * Id of the chosen manager. While it is null, getUserIds returns null and saving stops.
     */
    private Long managerId;

    private List<HighSeasUsers> mHighSeasUser;

    /**
     * Holds the picker's filter and selection lists. It is exposed through the
     * SearchDataSetAccessible methods below and is cleared before each picker launch.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.common_save);
        // Edit mode needs both a bundle and isEdit=true. With anything else, including no extras,
        // the screen stays in create mode with mHighSea null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("isEdit")) {
            mIsEdit = true;
            mHighSea = (HighSea) bundle.getSerializable("highSea");
            getTopbarTitle().setText(R.string.highSeas_update);
        } else {
            getTopbarTitle().setText(R.string.highSeas_create);
        }
        // Runs after mHighSea is settled, because setData chooses between edit prefill and create
        // defaults by whether mHighSea is null.
        setData();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.highseas_creat;
    }

    @Override
    protected void findView() {
        super.findView();
        mNameEt = (EditText) findViewById(R.id.highSeas_name);
        mReceiveMaxNumEt = (EditText) findViewById(R.id.highSeas_receiveMaxNum);
        mReceiveDateEt = (EditText) findViewById(R.id.highSeas_receiveDate);
        mManagerTv = (TextView) findViewById(R.id.highSeas_manager);
        mManagerBtn = (ImageButton) findViewById(R.id.highSeas_manager_btn);
        gvParticipant = (NoScrollGridView) findViewById(R.id.gv_participant);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker (any result other than RESULT_OK) leaves the manager and participants
        // unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case CHOOSE_MANAGER:
                    dealtManager(data);
                    break;
                case CHOOSE_PARTICIPANT:
                    dealtParticipant(data);
                    break;
            }
        }
    }

    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> filterDataSet) {
        searchDataSetHolder.setFilterDataSet(filterDataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> selectedDataSet) {
        searchDataSetHolder.setSelectedDataSet(selectedDataSet);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    /**
     * Adds the picked employees to the participants without duplicates. The check uses
     * List.contains, so it relies on Employee equality. The picks come from searchDataSetHolder,
     * and the Intent only has to be non-null. Example: with A present and A, B picked, the list
     * becomes A, B.
     */
    private void dealtParticipant(Intent data) {
        if (data == null) {
            return;
        }
        ArrayList<Employee> employees = (ArrayList<Employee>) searchDataSetHolder
                .getSelectedDataSet();
        if (employees != null) {
            for (Employee e : employees) {
                if (!mParticipant.contains(e)) {
                    mParticipant.add(e);
                }
            }
        }
        showParticipant(mParticipant);
    }

    /**
     * Takes only the first entry of the selection as the manager, so further picks are ignored.
     * managerId and the label change only when that entry is non-null.
     */
    private void dealtManager(Intent data) {
        if (data == null) {
            return;
        }
        ArrayList<Employee> employees = (ArrayList<Employee>) searchDataSetHolder
                .getSelectedDataSet();
        if (employees != null && employees.size() > 0) {
            Employee e = employees.get(0);
            if (e != null) {
                managerId = e.getId();
                mManagerTv.setText(e.getDisplayName());
            }
        }
    }

    /**
     * In edit mode the visible user flagged as manager sets managerId and the label. Every other
     * user is looked up by id, and any user with no local Employee is skipped. If the record has
     * no visible users, the label is blanked and managerId stays null. In create mode the manager
     * defaults to employeeId and the grid starts empty.
     */
    private void setData() {
        if (mHighSea != null) {
            if (!TextUtils.isEmpty(mHighSea.getName())) {
                mNameEt.setText(mHighSea.getName());
                // Puts the cursor at the end of the prefilled name.
                mNameEt.setSelection(mNameEt.getText().length());
            }
            mReceiveMaxNumEt.setText(mHighSea.getReceiveMaxNum());
            mReceiveDateEt.setText(mHighSea.getReceiveDate());

            mHighSeasUser = mHighSea.getVisibleUsers();
            if (mHighSeasUser != null && mHighSeasUser.size() > 0) {
                for (HighSeasUsers user : mHighSeasUser) {
                    if (user.ismanager()) {
                        managerId = user.getUserId().longValue();
                        String employeeName = DataUtils.getEmployeeName(managerId);
                        mManagerTv.setText(employeeName);
                    } else {
                        Employee e = DataUtils.getEmployee(user.getUsers().getId());
                        if (e != null) {
                            mParticipant.add(e);
                        }
                    }
                }
                showParticipant(mParticipant);
            } else {
                mManagerTv.setText("");
            }
        } else {
            managerId = employeeId.longValue();
            String employeeName = DataUtils.getEmployeeName(managerId);
            mManagerTv.setText(employeeName);
            showParticipant(mParticipant);
        }
    }

    /**
     * Builds the adapter on the first call and afterwards only swaps its items and refreshes. If
     * the grid view was not found, the call does nothing.
     */
    private void showParticipant(ArrayList<Employee> participants) {
        if (gvParticipant == null) {
            return;
        }
        if (particpantAdapter == null) {
            particpantAdapter = new ParticpantAdapter(participants,
                    Integer.valueOf(R.string.customer_add_particpant));
            gvParticipant.setAdapter(particpantAdapter);
        } else {
            particpantAdapter.setItems(participants);
            particpantAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        mManagerBtn.setOnClickListener(this);
        gvParticipant.setOnItemClickListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // mIsEdit picks the request: modifyPool for an edit, savePool for a new record.
        if (mIsEdit) {
            update();
        } else {
            create();
        }
    }

    private List<NameValuePair> getParams_2() {
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        String textStr = mNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(textStr)) {
            showToast(R.string.highSeas_add_name);
            return null;
        }
        valuePairs.add(new BasicNameValuePair("name", textStr));
        if (mHighSea != null) {
            mHighSea.setName(textStr);
        }

        textStr = mReceiveMaxNumEt.getText().toString().trim();
        if (TextUtils.isEmpty(textStr)) {
            showToast(R.string.highSeas_add_receiveMaxNum);
            return null;
        } else {
            if (!NumberUtils.isNumeric(textStr)) {
                showToast(R.string.highSeas_add_receiveMaxNum2);
                return null;
            }

            if (Long.valueOf(textStr) == 0) {
                showToast(R.string.highSeas_add_receiveMaxNum3);
                return null;
            }
            valuePairs.add(new BasicNameValuePair("receiveMaxNum", textStr));
            if (mHighSea != null) {
                mHighSea.setReceiveMaxNum(textStr);
            }
        }

        textStr = mReceiveDateEt.getText().toString().trim();
        if (TextUtils.isEmpty(textStr)) {
            showToast(R.string.highSeas_add_receiveDate);
            return null;
        } else {
            if (!NumberUtils.isNumeric(textStr)) {
                showToast(R.string.highSeas_add_receiveDate2);
                return null;
            }

            if (Long.valueOf(textStr) == 0) {
                showToast(R.string.highSeas_add_receiveDate3);
                return null;
            }
            valuePairs.add(new BasicNameValuePair("receiveDate", textStr));
            if (mHighSea != null) {
                mHighSea.setReceiveDate(textStr);
            }
        }

        textStr = getUserIds();
        if (TextUtils.isEmpty(textStr)) {
            return null;
        }
        valuePairs.add(new BasicNameValuePair("uids", textStr));
        valuePairs.add(new BasicNameValuePair("CONSTANT_OWNERID", String.valueOf(employeeId)));
        return valuePairs;
    }

    /**
     * Checks the form in order and stops at the first failure, showing that field's toast and
     * returning null. Name must be non-empty after trimming. receiveMaxNum and receiveDate must
     * each be non-empty, pass NumberUtils.isNumeric and be non-zero as a Long, so "05" is sent as
     * "05" while "0" or "000" is rejected. When no manager is set, getUserIds returns null and
     * this method returns null with no toast.
     */
    private Map<String, String> getParamsField() {
        Map<String, String> params = new HashMap<String, String>();
        String textStr = mNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(textStr)) {
            showToast(R.string.highSeas_add_name);
            return null;
        }
        params.put("name", textStr);
        if (mHighSea != null) {
            mHighSea.setName(textStr);
        }

        textStr = mReceiveMaxNumEt.getText().toString().trim();
        if (TextUtils.isEmpty(textStr)) {
            showToast(R.string.highSeas_add_receiveMaxNum);
            return null;
        } else {
            if (!NumberUtils.isNumeric(textStr)) {
                showToast(R.string.highSeas_add_receiveMaxNum2);
                return null;
            }

            // Long.valueOf returns a boxed Long, which is unboxed here, so this is a numeric
            // comparison with zero.
            if (Long.valueOf(textStr) == 0) {
                showToast(R.string.highSeas_add_receiveMaxNum3);
                return null;
            }
            params.put("receiveMaxNum", textStr);
            if (mHighSea != null) {
                mHighSea.setReceiveMaxNum(textStr);
            }
        }

        textStr = mReceiveDateEt.getText().toString().trim();
        if (TextUtils.isEmpty(textStr)) {
            showToast(R.string.highSeas_add_receiveDate);
            return null;
        } else {
            if (!NumberUtils.isNumeric(textStr)) {
                showToast(R.string.highSeas_add_receiveDate2);
                return null;
            }

            if (Long.valueOf(textStr) == 0) {
                showToast(R.string.highSeas_add_receiveDate3);
                return null;
            }
            params.put("receiveDate", textStr);
            if (mHighSea != null) {
                mHighSea.setReceiveDate(textStr);
            }
        }

        textStr = getUserIds();
        if (TextUtils.isEmpty(textStr)) {
            return null;
        }
        params.put("uids", textStr);
        // The owner sent is always employeeId, whoever is chosen as manager.
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        return params;
    }

    /**
     * Encodes the people as "id-flag" pairs joined by commas. The manager comes first with flag 1,
     * and each participant follows with flag 0. A participant whose userId equals managerId is
     * skipped, so the manager is never listed twice. Example: manager 7 with participants whose
     * userIds are 7 and 12 gives "7-1,12-0".
     */
    private String getUserIds() {
        if (managerId == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(managerId);
        builder.append("-1");
        // Reads the participant list from the adapter, so the encoded ids match what the grid
        // shows.
        mParticipant = particpantAdapter.getItems();
        if (mParticipant != null && mParticipant.size() > 0) {
            for (Employee p : mParticipant) {
                if (p.getUserId().longValue() != managerId.longValue()) {
                    builder.append(",");
                    builder.append(p.getUserId());
                    builder.append("-0");
                }
            }
        }
        return builder.toString();
    }

    private void update() {
        // Cancels any earlier update still pending, so only the latest request's callback acts.
        if (updateHighRequestResult != null) {
            updateHighRequestResult.cancle();
            updateHighRequestResult = null;
        }

        // An invalid form returns before the progress dialog is shown, so nothing is sent and
        // there is no dialog to dismiss.
        Map<String, String> params = getParamsField();
        if (params == null) {
            return;
        }
        // The record id is what the server uses to target the record. Only update sends it, and it
        // is read from mHighSea.
        params.put("id", mHighSea.getId().toString());
        showDialog();
        updateHighRequestResult = HttpRequestProxy.getInstance().request(HighSea.class,
                R.string.action_highSeas_modifyPool, params, new SubRequestCallback<HighSea>() {
                    @Override
                    public void success(HighSea result) {
                        try {
                            // A non-empty id in the response counts as success. An empty id shows
                            // the failure toast and keeps the screen open so the user can retry.
                            if (!TextUtils.isEmpty(result.getId())) {
                                showToast(R.string.highSeas_update_success);
                                if (mHighSea != null) {
                                    saveCustomer(mHighSea);
                                } else {
                                    saveCustomer(result);
                                }
                                Intent intent = getIntent();
                                // mHighSea already holds the values getParamsField wrote into it,
                                // so the caller receives the edited record under "customer".
                                intent.putExtra("customer", mHighSea);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                showToast(R.string.highSeas_update_failed);
                            }
                        } catch (Exception e) {
                            showToast(R.string.service_data_error);
                        } finally {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int statusCode, String errorMsg) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, new Boolean[] {
                    true
                });
    }

    protected void saveCustomer(HighSea result) {

    }

    private void create() {
        // Cancels any earlier create still pending, for the same reason as in update.
        if (newHighseaRequestResult != null) {
            newHighseaRequestResult.cancle();
            newHighseaRequestResult = null;
        }
        Map<String, String> params = getParamsField();
        if (params == null) {
            return;
        }
        showDialog();
        newHighseaRequestResult = HttpRequestProxy.getInstance().request(HighSea.class,
                R.string.action_highSeas_savePool, params, new SubRequestCallback<HighSea>() {
                    @Override
                    public void success(HighSea result) {

                        try {
                            if (!TextUtils.isEmpty(result.getId())) {
                                showToast(R.string.highSeas_create_success);
                                saveCustomer(result);
                                // Create returns RESULT_OK with no data, unlike update, which
                                // returns the record.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showToast(R.string.highSeas_create_failed);
                            }
                        } catch (Exception e) {
                            // Only the create path logs the stack trace before showing the toast.
                            logger.error("Exception: " + Utils.getStackTrace(e));
                            showToast(R.string.service_data_error);
                        } finally {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int statusCode, String errorMsg) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, new Boolean[] {
                    true
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.highSeas_manager_btn: {
                // Clears earlier picks so the result read in dealtManager holds only this picker
                // session's selection.
                searchDataSetHolder.clear();
                Intent intent = new Intent(this, ContactsActivity.class);
                // Started for a result under CHOOSE_MANAGER, so onActivityResult routes the reply
                // to dealtManager. radio=true is sent only for the manager picker.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("module", Common.Module.CUSTOMER.getValue());
                intent.putExtra("radio", true);
                intent.putExtra("exceptme", false);
                startActivityForResult(intent, CHOOSE_MANAGER);
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ParticpantAdapter adapter = (ParticpantAdapter) adapterView.getAdapter();
        // Only the last grid cell opens the participant picker. Clicks on the other cells do
        // nothing here.
        if (adapter != null && position == adapter.getCount() - 1) {
            searchDataSetHolder.clear();
            Intent intent = new Intent(this, ContactsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("module", Common.Module.CUSTOMER.getValue());
            intent.putExtra("exceptme", false);
            // CHOOSE_PARTICIPANT routes the reply to dealtParticipant. There the picks are merged
            // into the existing participants rather than replacing them.
            startActivityForResult(intent, CHOOSE_PARTICIPANT);
        }
    }

    @Override
    protected void onStop() {
        // Cancels both pending requests whenever the activity stops and clears the fields, so a
        // later save starts with no request in flight.
        if (newHighseaRequestResult != null) {
            newHighseaRequestResult.cancle();
            newHighseaRequestResult = null;
        }
        if (updateHighRequestResult != null) {
            updateHighRequestResult.cancle();
            updateHighRequestResult = null;
        }
        super.onStop();
    }
}
