/*
 * Lists customer contacts matching the "keyString" extra, fetched page by page from the server
 * through a pull-to-refresh list. On refresh loadData replaces contactList with the server page;
 * on pull-up it appends the contacts it does not have yet, matched by id. showData then hands the
 * list to ContactsAdapter. Tapping a contact opens its detail screen with the row index, and the
 * returned operate, position and custContacts extras delete or replace that row, after which
 * changeList filters the list locally by the keyword. The remaining handlers toggle a search bar,
 * a mask layer and a collapsible search strip driven by list scroll callbacks.
 */
package com.elvania.crm.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.customer.ContactsAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.XListView;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 搜索联系人
 */
public class SearchCustomerContactActivity extends CommonActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, XListView.IScrollListener {
    private final Logger logger = LoggerFactory.getLogger(SearchCustomerContactActivity.class);

    private PullToRefreshListView xlvContacts;
    private View bottomBar;
    private View searchHeaderView;
    private View searchView;

    private XClearEditText xSearch;
    private Button btnCacel;

    private View maskLayerView;

    private View headerView;

    private ContactsAdapter contactsAdapter;

    /**
     * Full contact list as built from server pages; changeList and showData may display a filtered
     * subset, but onItemClick indexes into this list.
     */
    private List<CustomerContact> contactList;

    private LinearLayout rlSearch;

    /**
     * Last page number the server reported; it starts at 0, so a pull-up before any success asks
     * for curpage 1.
     */
    private int mCurrentPage;

    /****** 服务器接口请求 *******/
    private RequestResult<PageList<CustomerContact>> listContactsRequestResult;

    /**
     * Request code for the contact detail screen; onActivityResult acts only on this code.
     */
    private final int REQUEST_CODE_DETIALS = 0;

    private String keyString;

    private View searchFromService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.contacts_search_result);
        keyString = getIntent().getStringExtra("keyString");
        // Loads page one right away; with no keyword, loadData just shows whatever contactList
        // holds, which is still null at this point.
        loadData(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_DETIALS:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The detail screen reports what happened: operate names the action,
                        // position is the row index it was opened with, and custContacts carries
                        // the edited contact for an update.
                        String operate = data.getStringExtra("operate");
                        int position = data.getIntExtra("position", -1);
                        Serializable serializableExtra = data.getSerializableExtra("custContacts");
                        CustomerContact customerContact = null;
                        if (serializableExtra != null) {
                            customerContact = (CustomerContact) serializableExtra;
                        }
                        // Both an operation and a real position are required; -1 is the default
                        // used when the position extra is absent.
                        if (StringUtils.hasLength(operate) && position != -1) {
                            if (contactsAdapter != null) {
                                List<CustomerContact> contactList = contactsAdapter.getItems();
                                if (contactList != null) {
                                    // delete
                                    contactList.remove(position);
                                    if ("update".equals(operate) && customerContact != null) {// update
                                        contactList.add(position, customerContact);
                                    }
                                    // 刷新
                                    contactsAdapter.setContactList(contactList, employeeId);
                                    contactsAdapter.notifyDataSetChanged();
                                    // The adapter's list becomes the new full list, and changeList
                                    // then applies the keyword filter over it again.
                                    this.contactList = contactList;
                                    changeList(keyString);
                                }
                            }
                        }
                    }
                    // This screen's own result is set to OK whenever the detail screen returned
                    // OK, even when no extras came back.
                    setResult(Activity.RESULT_OK);
                }
                break;
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.contacts;
    }

    @Override
    protected void findView() {
        super.findView();
        xlvContacts = (PullToRefreshListView) findViewById(R.id.xlv_contacts);
        xlvContacts.setDefaultEmptyView();

        searchFromService = findViewById(R.id.search_from_service);

        bottomBar = findViewById(R.id.contacts_bottom_bar);
        // The bottom bar and the collapsible search strip both start hidden on this screen.
        bottomBar.setVisibility(View.GONE);

        headerView = findViewById(R.id.common_header);
        searchView = findViewById(R.id.common_search);
        maskLayerView = findViewById(R.id.mask_layer_view);
        xSearch = (XClearEditText) findViewById(R.id.xSearch);
        btnCacel = (Button) findViewById(R.id.btn_cancel);
        rlSearch = (LinearLayout) findViewById(R.id.ll_search);
        rlSearch.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        super.setListener();
        xlvContacts.setOnRefreshListener(this);
        xlvContacts.setOnItemClickListener(this);
        xlvContacts.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData(true);
            }
        });
    }

    /**
     * 按关键字筛选联系人列表
     * 
     * @param keyStr 关键字
     */
    private void changeList(String keyStr) {
        if (contactList == null) {
            return;
        }
        String name = "";
        String company = "";
        List<CustomerContact> changeList = new ArrayList<CustomerContact>();
        // Keeps contacts whose name or customer name contains the keyword as a case-sensitive
        // substring; && binds tighter than ||, so each side needs a non-empty value of its own.
        // E.g. keyword "An" matches the name "Anna" but not "anna".
        if (StringUtils.hasLength(keyStr)) {
            for (CustomerContact contact : contactList) {
                name = contact.getName();
                company = contact.getCustomerName();
                if (StringUtils.hasLength(name) && name.indexOf(keyStr) != -1
                        || StringUtils.hasLength(company) && company.indexOf(keyStr) != -1) {
                    changeList.add(contact);
                }
            }
            // 服务器搜索
            searchFromService.setVisibility(View.VISIBLE);
            xlvContacts.onRefreshComplete();
            xlvContacts.showError(null);
        } else {
            searchFromService.setVisibility(View.GONE);
            xlvContacts.onRefreshComplete();
            xlvContacts.showEmpty(null);
            // With no keyword there is no filtering: the full list is shown and the server-search
            // button is hidden.
            changeList = contactList;
        }

        contactsAdapter.setContactList(changeList, employeeId);
        contactsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (contactList == null || xlvContacts == null) {
            return;
        }
        // headview
        int index = position - xlvContacts.getRefreshableView().getHeaderViewsCount();
        if (index < 0 || index >= contactList.size()) {
            return;
        }
        CustomerContact customerContact = contactList.get(index);
        if (customerContact != null) {
            Intent detailIntent = new Intent(this, ContactMainActivity2.class);
            // The index goes to the detail screen and comes back as "position" in
            // onActivityResult.
            detailIntent.putExtra("position", index);
            detailIntent.putExtra("contactId", customerContact.getId());

            startActivityForResult(detailIntent, REQUEST_CODE_DETIALS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 取消搜索
            case R.id.btn_cancel:
                hideSearchView();
                ViewHelper.hideKeyboard(xSearch);
                break;
            // 搜索
            case R.id.ll_custom_search:
                bottomBar.setVisibility(View.GONE);
                hideViewTranslate(0);
                showSearchView();
                break;
            case R.id.ll_search:
                bottomBar.setVisibility(View.GONE);
                hideViewTranslate(0);
                showSearchView();
                break;
            case R.id.mask_layer_view:
                hideSearchView();
                ViewHelper.hideKeyboard(xSearch);
                break;
            // 从服务器搜索
            case R.id.search_from_service:
                // The progress dialog shown here is closed by dismissDialog in each loadData
                // callback.
                showDialog();
                loadData(true);
                break;
            default:
                break;
        }
    }

    public void loadData(final boolean isFresh) {

        // Without a keyword no request is made, and the current list is just shown again.
        if (!StringUtils.hasLength(keyString)) {
            showData(contactList);
        } else {

            // Any older request is cancelled so that only the newest page reaches the callbacks.
            if (listContactsRequestResult != null) {
                listContactsRequestResult.cancle();
                listContactsRequestResult = null;
            }
            xlvContacts.showLoading(null);

            Map<String, String> fields = new HashMap<String, String>();
            fields.put("employeeId", String.valueOf(employeeId));
            fields.put("CONSTANT_OWNERID", String.valueOf(employeeId));

            // Refresh asks for page 1, otherwise for the page after mCurrentPage; e.g. with page 2
            // loaded, a pull-up asks for curpage 3.
            if (isFresh) {
                fields.put("curpage", String.valueOf(1));
            } else {
                fields.put("curpage", String.valueOf(mCurrentPage + 1));
            }
            fields.put("name", keyString);
            listContactsRequestResult = HttpRequestProxy.getInstance().request(
                    new TypeToken<Result<PageList<CustomerContact>>>() {
                    }.getType(), R.string.action_contact_listView, fields,
                    new SubRequestCallback<PageList<CustomerContact>>() {

                        @Override
                        public void success(PageList<CustomerContact> pageList) {
                            xlvContacts.onRefreshComplete(true);

                            // A null page leaves the list and the page counter as they were, but
                            // the refresh indicator and the dialog are still closed.
                            if (pageList != null) {
                                mCurrentPage = pageList.getCurrentPage();
                                ListUtil.setListCanLoadMore(xlvContacts, pageList.getTotalPages(),
                                        mCurrentPage);
                                xlvContacts.showEmpty(null);
                                if (isFresh) {
                                    // Refresh takes the server's item list as it is, and it may be
                                    // null; the no-data toast is shown only when it is null, not
                                    // when it is empty.
                                    contactList = pageList.getItems();
                                    showData(contactList);
                                    if (contactList == null) {
                                        showToast(R.string.common_no_data_tips);
                                    }
                                } else {
                                    List<CustomerContact> items = pageList.getItems();
                                    if (items != null && items.size() > 0) {
                                        if (contactList == null) {
                                            contactList = new ArrayList<CustomerContact>();
                                        }
                                        // Load-more appends only contacts whose getId() is not
                                        // already present, compared with equals; e.g. with ids 4
                                        // and 8 present and a page of 8 and 12, only 12 is
                                        // appended.
                                        List<Object> contactListContactId = new ArrayList<Object>();
                                        for (CustomerContact contact : contactList) {
                                            contactListContactId.add(contact.getId());
                                        }
                                        for (CustomerContact contact : items) {
                                            if (!contactListContactId.contains(contact.getId())) {
                                                contactList.add(contact);
                                            }
                                        }
                                        showData(contactList);
                                    } else {
                                        showToast(R.string.common_no_more_data);
                                    }
                                }
                            }
                            dismissDialog();
                        }

                        @Override
                        public void responseError(int errCode, String errMsg) {
                            // On failure the list keeps its contents and shows the error empty
                            // view along with a load-fail toast.
                            xlvContacts.onRefreshComplete();
                            xlvContacts.showError(null);
                            dismissDialog();
                            showToast(R.string.common_load_fail);
                        }

                        @Override
                        public void serverFailure(RetrofitError error) {
                            xlvContacts.onRefreshComplete();
                            xlvContacts.showError(null);
                            dismissDialog();
                            showToast(R.string.common_load_fail);
                        }
                    }, true);
        }
    }

    private void showData(List<CustomerContact> contactList) {
        if (contactsAdapter == null) {
            contactsAdapter = new ContactsAdapter(this, null, contactList, employeeId, null);
            xlvContacts.setAdapter(contactsAdapter);
        } else {
            contactsAdapter.setContactList(contactList, employeeId);
            contactsAdapter.notifyDataSetChanged();
        }

        // Showing data hides the server-search button that changeList may have made visible.
        searchFromService.setVisibility(View.GONE);
    }

    /**
     * Swaps the title header for the search bar, shows the mask layer whose click closes the
     * search, and focuses the input with the keyboard open.
     */
    private void showSearchView() {
        headerView.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        DisplayUtil.resetViewHeight(this, searchView);
        maskLayerView.setVisibility(View.VISIBLE);
        xSearch.setFocusableInTouchMode(true);
        xSearch.requestFocus();
        ViewHelper.showKeyboard(xSearch);
        if (searchHeaderView != null) {
            try {
                xlvContacts.getRefreshableView().addHeaderView(searchHeaderView);
            } catch (Exception e) {
            }
        }
    }

    public void hideSearchView() {
        // Clearing the text and bringing back the header undoes what showSearchView set.
        xSearch.setText("");
        headerView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        maskLayerView.setVisibility(View.GONE);
        if (searchHeaderView != null) {
            try {
                xlvContacts.getRefreshableView().addHeaderView(searchHeaderView);
            } catch (Exception e) {
            }
        }
    }

    /**
     * onScrollUp checks this so the strip does not slide back in while the search bar is open.
     */
    public boolean isSearchViewVisible() {
        return searchView != null && searchView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onScrollDown() {
        hideViewTranslate(1);
    }

    @Override
    public void onScrollUp() {
        if (!isSearchViewVisible()) {
            showViewTranslate();
        }
    }

    @Override
    public void onScrollTop() {
        hideViewTranslate(2);
    }

    /**
     * x picks the exit effect: 1 slides out with push_search_out, 2 fades out over 50 ms, and any
     * other value (the clicks pass 0) hides with no animation; nothing happens when the strip is
     * already hidden.
     */
    public void hideViewTranslate(int x) {
        if (rlSearch.getVisibility() == View.VISIBLE) {
            switch (x) {
                case 1:
                    Animation top2bottom = AnimationUtils.loadAnimation(this, R.anim.push_search_out);
                    rlSearch.startAnimation(top2bottom);
                    break;
                case 2:
                    AlphaAnimation bottom2top = new AlphaAnimation(1.0F, 0.0F);
                    bottom2top.setDuration(50L);
                    rlSearch.startAnimation(bottom2top);
                    break;
            }
            rlSearch.setVisibility(View.GONE);
        }
    }

    public void showViewTranslate() {
        // The strip slides in only when it is GONE, so repeated scroll-up calls don't restart the
        // animation.
        if (rlSearch.getVisibility() == View.GONE) {
            Animation top2bottom = AnimationUtils.loadAnimation(this, R.anim.push_search_in);
            rlSearch.startAnimation(top2bottom);
            rlSearch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    /**
     * The request is cancelled on stop rather than on destroy, so a page still loading when the
     * screen is left is dropped and is not fetched again on return.
     */
    @Override
    protected void onStop() {
        // Cancel the pending contact list request.
        if (listContactsRequestResult != null) {
            listContactsRequestResult.cancle();
            listContactsRequestResult = null;
        }
        super.onStop();
    }

    @Override
    protected void onTvLeftClick() {
        // The keyboard is closed before finishing so it does not stay open over the previous
        // screen.
        ViewHelper.retractKeyboard(this);
        finish();
    }
}
