/*
 * Runs a customer duplicate-check screen: it first loads the list of check types from the server
 * and selects the first one, then sends the user's validated input as a search and shows the
 * matching records in a pull-to-refresh list. When nothing matches, a hint with a clickable link
 * opens customer creation, pre-filled with the searched value. Each result row can be claimed,
 * allocated to a chosen employee, or moved to a customer pool through the adapter callbacks. Those
 * callbacks store the row in currentItem before any request is sent. Every network call is held in
 * its own field, cancelled before it is sent again, and cancelled in onDestroy.
 */
package com.elvania.crm.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.adapter.customer.CustomerCheckingAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CustCheckingFilterItem;
import com.elvania.crm.data.model.customer.CustomerCheckingItem;
import com.elvania.crm.data.model.customer.HighSeaCustomerResult;
import com.elvania.crm.data.model.customer.saas.HighSea;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.PhoneNumberTextWatcher;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class CustomerCheckingActivity extends CommonActivity implements View.OnClickListener,
        SwipeLayoutAdapter.ItemClickListener<CustomerCheckingItem>, CustomerCheckingAdapter.ICheckingDataOperate,
        SearchDataSetAccessible<Employee> {

    private TextView tvHint;

    private TextView tvType;

    private PullToRefreshListView listView;

    private EditText editText;

    private Button btSearch;

    /**
     * Check types returned by the filter request, in server order; the selector dialog's positions
     * index straight into this list.
     */
    private List<CustCheckingFilterItem> types = new ArrayList<>();

    private PhoneNumberTextWatcher formatWatcher;

    private TextWatcher norlmalWatcher;

    /**
     * Currently selected check type; its filterId decides input validation, keyboard type, request
     * params and which create form opens.
     */
    private CustCheckingFilterItem type;

    /**
     * Shared with mAdapter through setItems, so every clear or addAll here must be followed by
     * notifyDataSetChanged to keep the list in step.
     */
    private List<CustomerCheckingItem> items = new ArrayList<>();

    private CustomerCheckingAdapter mAdapter;

    /**
     * Last validated search value; loadData sends it as "value", and addCustomer pre-fills it into
     * the new record.
     */
    private String searchText;

    /**
     * Set from the first employee picked in ContactsActivity and sent as "userId" only when
     * allocating (actionType 1).
     */
    private String allocateUserId;

    /**
     * Row the user last acted on; the claim, allocate and move requests read its customer id, so
     * the row callbacks must set it first.
     */
    private CustomerCheckingItem currentItem;

    /**
     * Cached pool list; it stays null until a non-empty list arrives, so later moves reuse it
     * without another request.
     */
    private List<HighSea> mHighSeas;

    private BasicEmptyView emptyView;

    /**
     * Holds the employee selection that ContactsActivity fills through the SearchDataSetAccessible
     * methods below.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<>();

    private RequestResult<HighSeaCustomerResult> highSeaCustomerResultRequestResult;

    private RequestResult<List<CustCheckingFilterItem>> filterRequest;

    private RequestResult<List<CustomerCheckingItem>> dataRequest;

    private RequestResult<List<HighSea>> highSeasRequestResult;

    private RequestResult<String> transferCustomerRequestResult;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopbarTitle().setText(R.string.customer_checking);
        setTvLeft(null, R.mipmap.common_back);
        // Filter types arrive asynchronously; the search button needs a non-null type, which
        // changeType sets on success.
        loadFilterData();
        mContext = this;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.act_customer_checking;
    }

    @Override
    protected void findView() {
        super.findView();
        tvHint = (TextView) findViewById(R.id.customer_checking_hint);
        tvType = (TextView) findViewById(R.id.customer_checking_type);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        editText = (EditText) findViewById(R.id.customer_checking_et);
        btSearch = (Button) findViewById(R.id.customer_checking_search);
        emptyView = (BasicEmptyView) findViewById(R.id.emptyView);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The phone formatter and the plain watcher are created here but attached later by
        // changeTextWatcher, depending on the selected type.
        formatWatcher = new PhoneNumberTextWatcher(editText, 0);
        norlmalWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        btSearch.setOnClickListener(this);

        tvType.setOnClickListener(this);
        // Two separate error paths: the list's empty view retries the search, while the page-level
        // emptyView retries loading the filter types.
        listView.setDefaultEmptyView();
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadData();
            }
        });
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadFilterData();
            }
        });
        mAdapter = new CustomerCheckingAdapter(this);
        mAdapter.setItemCliclListener(this);
        mAdapter.setOperater(this);
        mAdapter.setItems(items);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Returns from the employee picker started by onAllocateCustomer; only the first selected
        // employee is used, and only on RESULT_OK.
        case 50001: // 分配给
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data != null) {
                List<Employee> mSelectedList = searchDataSetHolder.getSelectedDataSet();
                if (mSelectedList != null && mSelectedList.size() > 0) {
                    // Appending "" converts the user id to a String for the request params.
                    allocateUserId = mSelectedList.get(0).getUserId() + "";
                    claimOrAllocateCustomer(1);
                }
            }
            break;
        // Both codes come back from screens this activity starts (customer creation and customer
        // home page); the list is cleared and the current search is run again, because the records
        // may have changed.
        case 40005: // 新建实体录入
        case 40006: // 跳转至客户详情
            items.clear();
            mAdapter.notifyDataSetChanged();
            loadData();
            break;
        }
    }

    @Override
    protected void onTvLeftClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.customer_checking_search: // 查重
            MobclickAgent.onEvent(this, "y_search");
            String text = "";
            // Phone-type checks (2, 4, 5) strip formatting characters first, so text shown by the
            // formatter as grouped digits is searched as plain digits.
            if (type != null
                    && (type.getFilterId() == 4 || type.getFilterId() == 2 || type.getFilterId() == 5)) {
                text = StringUtils.getCleanNumber(editText.getText().toString());
            } else {
                text = editText.getText().toString();
            }
            if (text == null || text.trim().length() == 0) {
                showToast(R.string.please_input_checking_content);
                return;
            }
            text = text.trim();
            // Type 1 requires at least two characters after trimming; for example "  a " becomes
            // "a", length 1, and only a toast is shown.
            if (type != null && type.getFilterId() == 1) {
                if (text.length() < 2) {
                    Utils.showToast(R.string.search_two_tips);
                    return;
                }
            }
            doSearch(text);
            break;

        case R.id.customer_checking_type: // 切换查重类型
            showAndSetSelector();
            break;

        }

    }

    /**
     * 加载过滤器
     */
    private void loadFilterData() {
        // Cancelling any pending filter request keeps a slow earlier response from overwriting
        // types after a retry.
        if (filterRequest != null) {
            filterRequest.cancle();
            filterRequest = null;
        }
        filterRequest = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<CustCheckingFilterItem>>>() {
        }.getType(), R.string.action_customer_checking_filter, null,
                new SubRequestCallback<List<CustCheckingFilterItem>>() {

                    @Override
                    public void success(List<CustCheckingFilterItem> result) {
                        emptyView.showContent();
                        // The types list is replaced even when the result is empty; changeType
                        // then runs only if at least one type exists.
                        types = result;
                        if (result != null && result.size() > 0) {
                            changeType(types.get(0));
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        // For error code 999666 a FunctionUpgradeTask also runs with the server
                        // message; the error view is shown in every error case.
                        if (errorCode == 999666) {
                            new FunctionUpgradeTask(mContext, message).execute();
                        }
                        emptyView.showError();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        emptyView.showError();
                    }
                });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        if (dataRequest != null) {
            dataRequest.cancle();
            dataRequest = null;
        }
        // Undoes what showData does for an empty result (list hidden, hint shown) before the new
        // request starts.
        listView.setVisibility(View.VISIBLE);
        tvHint.setVisibility(View.GONE);
        listView.showLoading(null);
        // Without a selected type no search can be built, so the screen closes instead of sending
        // the request.
        if (type == null) {
            showToast(getString(R.string.server_error));
            finish();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Numbers and booleans are sent as strings; searchText must already have been set by
        // doSearch.
        params.put("filterId", type.getFilterId() + "");
        params.put("name", type.getName());
        params.put("scope", type.isScope() + "");
        params.put("value", searchText);
        dataRequest = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<CustomerCheckingItem>>>() {
        }.getType(), R.string.action_customer_checking_list, params,
                new SubRequestCallback<List<CustomerCheckingItem>>() {

                    @Override
                    public void success(List<CustomerCheckingItem> result) {
                        showData(result);
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        listView.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        listView.showError(null);
                    }
                });
    }

    /**
     * 认领或分配客户
     */
    private void claimOrAllocateCustomer(final int actionType) {
        showDialog();
        if (highSeaCustomerResultRequestResult != null) {
            highSeaCustomerResultRequestResult.cancle();
            highSeaCustomerResultRequestResult = null;
        }

        showDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("type", actionType + "");
        // actionType 0 claims the row for the current user and 1 allocates it to allocateUserId;
        // both use currentItem's customer id.
        params.put("custIds", currentItem.getCustomerid() + "");
        // 1 表示分配
        if (actionType == 1) {
            params.put("userId", allocateUserId);
            // A missing pool id is sent as an empty string rather than left out.
            params.put("poolId", currentItem.getPoolid() == null ? "" : String.valueOf(currentItem.getPoolid()));
        }
        highSeaCustomerResultRequestResult = HttpRequestProxy.getInstance().request(HighSeaCustomerResult.class,
                R.string.action_highSeas_setCustomerHead, params, new SubRequestCallback<HighSeaCustomerResult>() {

                    @Override
                    public void success(HighSeaCustomerResult result) {
                        dismissDialog();
                        // The server's result text, when present, is shown as-is; the search is
                        // then repeated so the row reflects its new owner.
                        if (!TextUtils.isEmpty(result.getResult())) {
                            showToast(result.getResult());
                        }
                        items.clear();
                        mAdapter.notifyDataSetChanged();
                        loadData();
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, true);
    }

    /**
     * 移动客户
     */
    private void moveCustomer(HighSea highSea) {
        showDialog();
        if (transferCustomerRequestResult != null) {
            transferCustomerRequestResult.cancle();
            transferCustomerRequestResult = null;
        }

        Map<String, Object> params = new HashMap<>();

        params.put("custIds", currentItem.getCustomerid() + "");
        // poolId is sent only when a target pool is given; showHighSeas always passes one from the
        // list.
        if (highSea != null) {
            params.put("poolId", highSea.getId());
        }
        transferCustomerRequestResult = HttpRequestProxy.getInstance().request(String.class,
                R.string.action_highSeas_moveCustomer, params, new SubRequestCallback<String>() {

                    @Override
                    public void success(String result) {
                        dismissDialog();
                        showToast(R.string.customer_move_success);
                        items.clear();
                        mAdapter.notifyDataSetChanged();
                        loadData();

                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, true);
    }

    /**
     * 获取公海
     */
    private void getHighSeas() {
        if (highSeasRequestResult != null) {
            highSeasRequestResult.cancle();
            highSeasRequestResult = null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", employeeId + "");
        showDialog();
        highSeasRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<HighSea>>>() {
        }.getType(), R.string.action_highSeas_listPool, params, new SubRequestCallback<List<HighSea>>() {

            @Override
            public void success(List<HighSea> highSeas) {
                dismissDialog();
                // An empty or null pool list leaves mHighSeas null, so the next move request
                // fetches the pools again.
                if (highSeas != null && highSeas.size() > 0) {
                    mHighSeas = highSeas;
                    showHighSeas();
                } else {
                    showToast(R.string.highsea_no_pools);
                }

            }

            @Override
            public void responseError(int errorCode, String message) {
                dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                dismissDialog();
            }
        }, true);
    }

    private void showHighSeas() {
        if (mHighSeas == null) {
            return;
        }
        List<DialogItemWithColorAdapter.ItemWithColor> datas = new ArrayList<>();
        // Dialog rows are built in mHighSeas order, so the clicked position maps directly back to
        // the HighSea moved to.
        for (int i = 0; i < mHighSeas.size(); i++) {
            datas.add(new DialogItemWithColorAdapter.ItemWithColor(mHighSeas.get(i).getName(),
                    R.color.dialog_bg_normal));
        }
        final ListDialog mDialog = new ListDialog(this);
        mDialog.setAdapter(new DialogItemWithColorAdapter(this, datas));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HighSea highSea = mHighSeas.get(position);
                moveCustomer(highSea);
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * 显示返回结果
     */
    private void showData(List<CustomerCheckingItem> customers) {
        // The adapter's shared list is refilled in place rather than replaced, because the adapter
        // keeps a reference to it.
        items.clear();
        if (customers != null) {
            items.addAll(customers);
        }
        if (items == null || items.size() == 0) {
            // An empty result hides the list and shows the no-result hint with its create link
            // instead.
            listView.setVisibility(View.GONE);
            setSearchNoResultTips();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 执行查重
     */
    private void doSearch(String text) {
        if (type == null) {
            return;
        }
        // Type-specific checks: 2 and 5 accept a fixed-line or mobile number, 4 accepts only a
        // mobile number, 6 accepts only an email; other types pass unchecked.
        switch (type.getFilterId()) {
        case 2:
        case 5: // 检查电话号码
            if (!StringUtils.checkPhone(text) && !StringUtils.checkMobile(text)) {
                Utils.showToast(R.string.wrong_tel_tips);
                return;
            }
            break;
        case 4: // 检查手机号码
            if (!StringUtils.checkMobile(text)) {
                Utils.showToast(R.string.wrong_mobile_tips);
                return;
            }
            break;
        case 6: // 检查email
            if (!StringUtils.checkEmail(text)) {
                Utils.showToast(R.string.wrong_email_tips);
                return;
            }
            break;
        }

        // searchText is stored before loadData because loadData reads it for the "value"
        // parameter.
        this.searchText = text;
        items.clear();
        mAdapter.notifyDataSetChanged();
        loadData();
        ViewHelper.retractKeyboard(this);
    }

    /**
     * 改变类型
     */
    private void changeType(CustCheckingFilterItem type) {
        this.type = type;
        tvType.setText(type.getZhName());
        // Clearing the text also drops any input formatted for the previous type.
        editText.setText("");
        String hint = type.getMessage();
        String hintPrefix = null;
        String hintSuffix = null;
        // The server message is split at its last full-width colon: the part after it is the
        // sample value, and it is reformatted when it is a valid mobile or fixed-line number. For
        // example, "Example：<number>" keeps "Example：" as the prefix.
        if (StringUtils.hasLength(hint) && hint.contains("：")) {
            try {
                hintPrefix = hint.substring(0, hint.lastIndexOf("：") + 1);
                hintSuffix = hint.substring(hint.lastIndexOf("：") + 1, hint.length());
            } catch (Exception e) {
                // If splitting fails, the raw message is used as the hint and the watcher is left
                // unchanged because of the early return.
                editText.setHint(hint);
                logger.debug("The source hint text is " + hint);
                logger.error(Utils.getStackTrace(e));
                return;
            }
        }

        if (StringUtils.hasLength(hintSuffix)) {
            if (StringUtils.checkMobile(hintSuffix)) {
                hint = hintPrefix + StringUtils.formatMobileNumberMode01(hintSuffix);
            } else if (StringUtils.checkPhone(hintSuffix)) {
                hint = hintPrefix + StringUtils.formatTelNumber(hintSuffix);
            }
        }
        // When there is no colon or the suffix is not a number, hint is still the unmodified
        // server message.
        editText.setHint(hint);
        changeTextWatcher(type);
    }

    private void changeTextWatcher(CustCheckingFilterItem type) {
        logger.debug("changeTextWatcher: type -> " + type.toString());
        // Both watchers are removed first so that at most one is attached, whatever type was
        // selected before.
        editText.removeTextChangedListener(formatWatcher);
        editText.removeTextChangedListener(norlmalWatcher);
        switch (type.getFilterId()) {
        case 2:
        case 5:
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            // Types 2 and 5 use formatter number type 1 and type 4 uses number type 0; any other
            // type gets a text keyboard and the plain watcher.
            formatWatcher.setNumberType(1);
            editText.addTextChangedListener(formatWatcher);
            break;
        case 4:
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            formatWatcher.setNumberType(0);
            editText.addTextChangedListener(formatWatcher);
            break;
        default:
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.addTextChangedListener(norlmalWatcher);
        }
    }

    /**
     * 选择查重条件
     */
    private void showAndSetSelector() {
        List<DialogItemWithColorAdapter.ItemWithColor> infos = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            infos.add(new DialogItemWithColorAdapter.ItemWithColor(types.get(i).getZhName(),
                    R.color.dialog_bg_normal));
        }
        final ListDialog mDialog = new ListDialog(this);
        mDialog.setAdapter(new DialogItemWithColorAdapter(this, infos));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDialog.dismiss();
                CustCheckingFilterItem item = types.get(position);
                // Picking the type that is already selected does nothing, so the text typed so far
                // is kept.
                if (item.equals(type)) {
                    return;
                }
                changeType(item);
                mobileClickCount(item);
            }
        });
        mDialog.show();
    }

    private void mobileClickCount(CustCheckingFilterItem tpe) {
        if (tpe == null) {
            return;
        }
        String eventName = "";
        // Types with no case here, such as 6, leave eventName empty, and no analytics event is
        // sent.
        switch (tpe.getFilterId()) {
        // “单击了公司名称”
        case 1:
            eventName = "y_Customer_name";
            break;
        // “单击联系人名称”
        case 4:
            eventName = "y_Contact_Name";
            break;
        case 2:
            // “单击了公司电话”
            eventName = "y_Company_telephone";
            break;
        case 3:
            // “单击了公司网址”
            eventName = "y_Company_website";
            break;
        // “单击手机号码”
        case 5:
            eventName = "y_Cell_Phone";
            break;

        }
        if (StringUtils.hasLength(eventName)) {
            MobclickAgent.onEvent(this, eventName);
        }
    }

    private void setSearchNoResultTips() {
        tvHint.setVisibility(View.VISIBLE);
        // The hint text is reset before the link is appended, so repeated empty results do not add
        // more than one link.
        tvHint.setText("");
        tvHint.setText(R.string.customer_checking_no_result);
        tvHint.setMovementMethod(LinkMovementMethod.getInstance());
        tvHint.setHighlightColor(Color.TRANSPARENT);
        SpannableString content = new SpannableString(getResources().
                getString(R.string.customer_checking_create_customer));
        // Only characters 2 to 5 (end index 6 is exclusive) of the create-customer string are
        // clickable; the transparent highlight color hides the press highlight.
        content.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                addCustomer();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.dark_blue));
                ds.setUnderlineText(true);
            }
        }, 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvHint.append(content);
    }

    private void addCustomer() {
        // 校验权限
        if (!DataUtils.isPrivileged("Customer", "add", employeeId)) {
            Utils.showToast("没有新建客户的权限");
            return;
        }

        Intent intent = new Intent(this, CustomerCreateActivity.class);
        Map<String, String> map = new HashMap<>();
        String name = "";
        // The filter type decides both the form field that receives searchText and whether a
        // Customer (1-3) or a Contact (4-6) is created; types 2 and 5 both fill "tel".
        if (type.getFilterId() == 1) {
            name = "name";
            map.put("type", "Customer");
        } else if (type.getFilterId() == 2) {
            name = "tel";
            map.put("type", "Customer");
        } else if (type.getFilterId() == 3) {
            name = "webSite";
            map.put("type", "Customer");
        } else if (type.getFilterId() == 4) {
            name = "mobile";
            map.put("type", "Contact");
        } else if (type.getFilterId() == 5) {
            name = "tel";
            map.put("type", "Contact");
        } else if (type.getFilterId() == 6) {
            name = "email";
            map.put("type", "Contact");
        }
        map.put(name, searchText);
        // HashMap is Serializable, so the map can be passed whole as one extra; request code 40005
        // makes onActivityResult refresh the search afterwards.
        intent.putExtra("name_value", (Serializable) map);
        startActivityForResult(intent, 40005);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each of the five tracked requests is cancelled here; callbacks from a request still
        // running would otherwise touch views of the destroyed screen.
        if (filterRequest != null) {
            filterRequest.cancle();
            filterRequest = null;
        }
        if (dataRequest != null) {
            dataRequest.cancle();
            dataRequest = null;
        }
        if (transferCustomerRequestResult != null) {
            transferCustomerRequestResult.cancle();
            transferCustomerRequestResult = null;
        }
        if (highSeasRequestResult != null) {
            highSeasRequestResult.cancle();
            highSeasRequestResult = null;
        }
        if (highSeaCustomerResultRequestResult != null) {
            highSeaCustomerResultRequestResult.cancle();
            highSeaCustomerResultRequestResult = null;
        }
    }

    @Override
    public void onClaimCustomer(int position, CustomerCheckingItem entity) {
        currentItem = entity;
        // 0 表示认领
        claimOrAllocateCustomer(0);
    }

    @Override
    public void onAllocateCustomer(int position, CustomerCheckingItem entity) {
        currentItem = entity;
        // The holder is cleared before the picker opens, so a selection from an earlier allocation
        // is not reused when code 50001 returns.
        searchDataSetHolder.clear();
        Intent intent = new Intent(CustomerCheckingActivity.this, ContactsActivity.class);
        intent.putExtra("module", Common.Module.CUSTOMER.getValue());
        intent.putExtra("radio", true);
        startActivityForResult(intent, 50001);
    }

    @Override
    public void onMoveCustomer(int position, CustomerCheckingItem entity) {
        currentItem = entity;
        // Uses the cached pool list when one exists; otherwise it is fetched first, and the picker
        // opens after it arrives.
        if (mHighSeas != null) {
            showHighSeas();
        } else {
            getHighSeas();
        }
    }

    /**
     * These five SearchDataSetAccessible methods only pass calls through to searchDataSetHolder,
     * the store that ContactsActivity uses for the employee selection.
     */
    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> data) {
        searchDataSetHolder.setFilterDataSet(data);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> data) {
        searchDataSetHolder.setSelectedDataSet(data);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    @Override
    public void onItemClick(View view, CustomerCheckingItem entity, int position) {
        // Entity types 1, 3 and 5 open the customer home page; any other type opens the checking
        // detail screen, with the whole item passed as an extra.
        if (entity.getType() == 1 || entity.getType() == 3 || entity.getType() == 5) {
            // A row without an owner is a pool customer: it needs the CustomerPool detail
            // privilege and is opened with isHighSea set. An owned row needs the Customer detail
            // privilege instead.
            if (entity.getOwnerId() == null) {
                if (!DataUtils.isPrivileged("CustomerPool", "detail", employeeId)) {
                    Utils.showToast("没有公海客户详情权限");
                    return;
                }
            } else {
                if (!DataUtils.isPrivileged("Customer", "detail", employeeId)) {
                    Utils.showToast("没有客户详情权限");
                    return;
                }
            }
            Intent intent = new Intent(this, CustomerHomePageActivity2.class);
            intent.putExtra("custId", String.valueOf(entity.getCustomerid()));
            if (entity.getOwnerId() == null) {
                intent.putExtra("isHighSea", true);
            }
            // Request code 40006 makes onActivityResult run the search again when the detail page
            // returns.
            startActivityForResult(intent, 40006);
        } else {
            Intent intent = new Intent(this, CustCheckingDetailActivity.class);
            intent.putExtra("item", entity);
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, CustomerCheckingItem entity, int position) {

    }

}
