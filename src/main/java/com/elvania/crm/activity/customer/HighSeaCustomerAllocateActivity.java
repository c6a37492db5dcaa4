/*
 * Lets the user choose one user from a customer pool's list and assign a set of customers to them,
 * then hands the outcome back to the calling screen. onCreate reads the customer ids and pool id
 * from the intent, and getManagerUsers loads the pool's users into mManagerUsers, which MyAdapter
 * renders row by row. Tapping a row goes through handleClick, which keeps at most one selectedItem
 * and redraws the list. The save button calls allocateCustomer; on success it sets RESULT_OK with
 * the chosen user id and any failed customers, then finishes. The user load is cancelled in onStop
 * and restarted in onRestart, while the allocation request lives until onDestroy.
 */
package com.elvania.crm.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.HighSeaCustomerResult;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class HighSeaCustomerAllocateActivity extends CommonActivity
{

    private PullToRefreshListView mList;

    private String mPoolId;

    /**
     * Sent unchanged as the "custIds" request value; this screen never splits or checks its
     * contents.
     */
    private String mCustomerIds;

    // adapter & list
    private MyAdapter adapter = null;

    private List<Employee> mManagerUsers = new ArrayList<Employee>();

    private RequestResult<HighSeaCustomerResult> highSeaCustomerResultRequestResult;

    private RequestResult<List<Employee>> employeesRequestResult;

    /**
     * True from the start of a user load until any of its callbacks runs; onRestart reads it to
     * tell whether onStop cut a load short.
     */
    private boolean loading;

    /**
     * Compared by reference, not by id, so after a reload that brings new Employee objects the old
     * selection no longer matches any row.
     */
    private Employee selectedItem;

    /**
     * Set just before the allocation request and read again in its success callback, so the
     * returned id is the one that was sent.
     */
    private String selectedId;

    Logger logger = LoggerFactory.getLogger(HighSeaCustomerAllocateActivity.class);

    List<String> mItems;

    List<Boolean> mItemCheckeds;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextDraw(R.mipmap.common_save);
        getTopbarTitle().setText(R.string.highSea_customer_allocate);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mCustomerIds = bundle.getString("custIds");
            mPoolId = bundle.getString("poolId");
        }

        // Without customer ids the page shows a toast and stays open with nothing loaded; saving
        // is still possible but allocates nothing useful.
        if (TextUtils.isEmpty(mCustomerIds))
        {
            showToast(R.string.customer_select_user);
            return;
        }

        // With no pool id no load starts, so the list keeps whatever state findView and
        // setListener left it in.
        if (!TextUtils.isEmpty(mPoolId))
        {
            getManagerUsers();
        }
    }

    private void getManagerUsers()
    {
        // Cancels a load still in flight, such as when the error view is tapped, so only the
        // newest request stays tracked.
        if (employeesRequestResult != null)
        {
            employeesRequestResult.cancle();
            employeesRequestResult = null;
        }
        // Uses mList, so it relies on findView having already run.
        mList.showLoading(null);
        loading = true;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("poolId", mPoolId);
        // The anonymous Gson TypeToken keeps the generic type Result<List<Employee>>, which a
        // plain class literal cannot express.
        employeesRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<Employee>>>() {
        }.getType(), R.string.action_highSeas_chooseUser, params, new SubRequestCallback<List<Employee>>()
        {
            @Override
            public void success(List<Employee> data)
            {
                loading = false;
                mList.showEmpty(null);
                try
                {
                    // Clearing first makes a retry replace the list rather than append to it; a
                    // null response leaves it empty.
                    mManagerUsers.clear();
                    if (data != null)
                    {
                        mManagerUsers.addAll(data);
                    }
                }
                catch (Exception e)
                {
                    // the list is shown or the page closed in finally
                }
                finally
                {
                    dismissDialog();
                    // An empty pool shows a tip and closes the page after 500 ms, so the toast
                    // appears before the screen goes.
                    if (mManagerUsers.size() <= 0)
                    {
                        showToast(R.string.highSea_allocate_tip);
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                finish();
                            }
                        }, 500);
                        return;
                    }
                    else
                    {
                        showData();
                    }
                }
            }

            @Override
            public void responseError(int errorCode, String errorMsg)
            {
                // Both failure paths show the error view, whose click handler in setListener calls
                // getManagerUsers again.
                loading = false;
                mList.showError(null);
            }

            @Override
            public void serverFailure(RetrofitError error)
            {
                loading = false;
                mList.showError(null);
            }
        }, true);
    }

    /**
     * The adapter reads mManagerUsers directly, so a notify is enough to show changes once it is
     * attached.
     */
    private void showData()
    {
        if (adapter == null)
        {
            adapter = new MyAdapter();
            mList.setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cached in each row view's tag so getView finds the subviews only when it inflates a new row.
     */
    class ViewHolder
    {

        ImageView ivIcon;

        TextView tvIcon;

        TextView tvName;

        ImageView ivLock;

        CheckBox chkChecked;
    }

    @Override
    protected void findView()
    {
        super.findView();
        mList = (PullToRefreshListView) findViewById(R.id.list);

        // A transparent cache color hint lets the row backgrounds show through while the list
        // scrolls.
        mList.getRefreshableView().setCacheColorHint(0);
    }

    @Override
    protected void setListener()
    {
        super.setListener();

        mList.setDefaultEmptyView();
        mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener()
        {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView)
            {
                getManagerUsers();
            }
        });

    }

    @Override
    protected void onTvRightNextClick()
    {
        // Stops the save when no row is selected; allocateCustomer checks the same condition
        // again.
        if (TextUtils.isEmpty(getSelectedId()))
        {
            showToast(R.string.customer_select_user);
            return;
        }
        allocateCustomer();
    }

    @Override
    protected void onTvLeftClick()
    {
        goBackward(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Only the first press of a held back key is handled, and returning true keeps the default
        // handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            goBackward(true);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void goBackward(boolean isSearch)
    {
        super.onBackPressed();
    }

    /**
     * Example: with employee id 42 selected this yields type "1", custIds as received, and userId
     * "42"; with no selection it returns null.
     */
    private Map<String, String> getAllocateParamsField()
    {

        selectedId = getSelectedId();
        if (TextUtils.isEmpty(selectedId))
        {
            return null;
        }

        Map<String, String> allocateCustomerParams = new HashMap<String, String>();
        allocateCustomerParams.put("type", "1");
        allocateCustomerParams.put("custIds", mCustomerIds);
        allocateCustomerParams.put("userId", selectedId);
        return allocateCustomerParams;
    }

    private String getSelectedId()
    {
        if (selectedItem == null)
        {
            return null;
        }
        // Concatenation turns the Long id into text; a null id becomes the string "null" and
        // passes the emptiness check.
        return selectedItem.getId() + "";
    }

    private void allocateCustomer()
    {
        selectedId = getSelectedId();
        if (TextUtils.isEmpty(selectedId))
        {
            return;
        }
        // The progress dialog is shown before the request starts and closed by whichever callback
        // runs.
        showDialog();
        Map<String, String> allocateCustomerParams = getAllocateParamsField();
        if (allocateCustomerParams == null)
        {
            return;
        }

        // Cancels an earlier allocation still running, so repeated taps on save keep only one
        // request tracked.
        if (highSeaCustomerResultRequestResult != null)
        {
            highSeaCustomerResultRequestResult.cancle();
            highSeaCustomerResultRequestResult = null;
        }
        highSeaCustomerResultRequestResult = HttpRequestProxy.getInstance().request(HighSeaCustomerResult.class,
                R.string.action_highSeas_setCustomerHead, allocateCustomerParams,
                new SubRequestCallback<HighSeaCustomerResult>()
                {

                    @Override
                    public void success(HighSeaCustomerResult data)
                    {
                        try
                        {
                            // The server's result text, when present, is shown to the user before
                            // the page closes.
                            String tip = data.getResult();
                            if (!TextUtils.isEmpty(tip))
                            {
                                showToast(tip);
                            }
                            Intent intent = new Intent();
                            intent.putExtra("allocateUserId", selectedId);
                            ArrayList<String> failCusts = data.getFailCusts();
                            // The failed-customer list is attached only when it has entries, so a
                            // caller finding no "failCusts" extra can treat every customer as
                            // allocated.
                            if (failCusts != null && failCusts.size() > 0)
                            {
                                intent.putStringArrayListExtra("failCusts", failCusts);
                            }
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                        catch (Exception e)
                        {
                            // Any exception while building the result keeps the page open; the
                            // finally block still closes the dialog.
                            logger.error("Exception: " + Utils.getStackTrace(e));
                            showToast(R.string.customer_delete_exception);
                        }
                        finally
                        {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg)
                    {
                        // On failure only the dialog closes; the page and its selection stay, so
                        // the user can save again.
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error)
                    {
                        dismissDialog();
                    }
                }, true);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // A load that onStop cancelled starts again.
        if (loading)
        {
            getManagerUsers();
        }
    }

    /**
     * The manager load is cancelled when the page stops, and onRestart starts it again. An allocate
     * request is kept until the page is destroyed, so one sent before the user left still closes
     * the progress dialog and returns its result.
     */
    @Override
    protected void onStop()
    {
        if (employeesRequestResult != null)
        {
            employeesRequestResult.cancle();
            employeesRequestResult = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Cancelled only here, so an allocation sent before the page stopped can still deliver its
        // result.
        if (highSeaCustomerResultRequestResult != null)
        {
            highSeaCustomerResultRequestResult.cancle();
            highSeaCustomerResultRequestResult = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResID()
    {
        // The layout must contain the R.id.list view that findView looks up.
        return R.layout.common_list;
    }

    class MyAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return mManagerUsers.size();
        }

        /**
         * Rows read mManagerUsers by position directly, so getItem and getItemId are not relied
         * on.
         */
        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = MainApplication.getInstance().getInflater()
                        .inflate(R.layout.select_organization_list_emps_item, null);
                holder = new ViewHolder();

                holder.ivIcon = (ImageView) convertView.findViewById(R.id.recevier_icon);
                holder.tvIcon = (TextView) convertView.findViewById(R.id.tv_recevier_icon);
                holder.tvName = (TextView) convertView.findViewById(R.id.recevier_name);
                holder.ivLock = (ImageView) convertView.findViewById(R.id.iv_lock);
                holder.chkChecked = (CheckBox) convertView.findViewById(R.id.recevier_check);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null entry leaves the recycled view unbound, keeping whatever the row showed
            // before.
            Employee employee = mManagerUsers.get(position);
            if (employee != null)
            {
                Long userId = employee.getId();
                String userName = employee.getDisplayName();
                if (StringUtils.hasLength(userName))
                {
                    UserIconUtil.getUserIcon(userId, userName, holder.ivIcon, holder.tvIcon);
                }
                holder.tvName.setText(userName);
                // Both branches set the lock icon and the background, so a recycled view never
                // keeps another row's selected look.
                if (selectedItem != null && selectedItem == employee)
                {
                    holder.ivLock.setVisibility(View.VISIBLE);
                    convertView.setBackgroundResource(R.color.common_list_selected);
                }
                else
                {
                    holder.ivLock.setVisibility(View.GONE);
                    convertView.setBackgroundResource(R.drawable.bg_list_active);
                }
                // A new listener is set at each bind, so the row always carries its current
                // position.
                convertView.setOnClickListener(new Child_CheckBox_Click(position));
            }
            return convertView;
        }
    }

    /**
     * Holds a row position and forwards clicks on that row to handleClick.
     */
    class Child_CheckBox_Click implements View.OnClickListener
    {
        private int position;

        Child_CheckBox_Click(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            handleClick(position);
        }
    }

    /**
     * Example: with nothing selected, tapping row 2 selects it; tapping row 2 again clears it;
     * tapping row 5 instead unchecks row 2 and selects row 5. Each Employee's checked flag follows
     * the selection, and showData redraws the rows.
     */
    public void handleClick(int position)
    {

        Employee employee = mManagerUsers.get(position);
        if (selectedItem == null)
        {
            selectedItem = employee;
            selectedItem.setChecked(true);
        }
        else
        {
            if (employee == selectedItem)
            {
                selectedItem.setChecked(false);
                selectedItem = null;
            }
            else
            {
                selectedItem.setChecked(false);
                selectedItem = employee;
                selectedItem.setChecked(true);
            }
        }
        showData();
    }

}
