/*
 * A single search screen whose behaviour is chosen by the int extra SEARCH_TYPE, covering recent
 * chats, employees, customer contacts, customers, managed users, trails, mail addresses and phone
 * contacts. Setup wires the views and listeners and finds the launching activity in the
 * MainApplication registry. It then loads the unfiltered source list from intent extras or from
 * that caller's SearchDataSetAccessible data set, and builds the adapter for the mode. Every text
 * change runs doSearch, which sends the key to a per-mode filter; the filter rebuilds a result
 * list, gives it to the adapter and toggles the empty view. Item clicks open detail screens or
 * toggle selections. The next button and item picks hand results back through setResult, through
 * the caller's data set, or through a local broadcast with action
 * com.elvania.crm.ACTION_SEARCH_ENP.
 */
package com.elvania.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.elvania.crm.ICommonBar;
import com.elvania.crm.activity.Trail.TrailListActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.activity.customer.HighSeasCustomerListActivity;
import com.elvania.crm.activity.customer.SearchCustomerActivity;
import com.elvania.crm.activity.customer.SearchCustomerContactActivity;
import com.elvania.crm.adapter.CommonBottomAdapter;
import com.elvania.crm.adapter.ContactsAdapter;
import com.elvania.crm.adapter.call.PhoneContactAdapter;
import com.elvania.crm.adapter.customer.CustomerListAdapter;
import com.elvania.crm.adapter.customer.HighSeaCustomerListAdapter;
import com.elvania.crm.adapter.im.HistoryAdapter;
import com.elvania.crm.adapter.mail.MailListAdapter;
import com.elvania.crm.adapter.mail.MailSearchAdapter;
import com.elvania.crm.adapter.trail.TrailListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.mail.MailContact;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.EmailUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.ToastUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.call.CallUtil;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BasicEmptyView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own listener for four sources: plain list item clicks, swipe-layout item clicks,
 * child clicks in the expandable list, and the ICommonBar dealtResult callback. Each handler
 * branches on searchType, so a mode only reacts to the callbacks its adapter produces.
 */
public class SearchActivity extends CommonActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
                                                               SwipeLayoutAdapter.ItemClickListener<Object>, ExpandableListView.OnChildClickListener,
                                                               ICommonBar {

    /**
     * Intent extra keys shared with launching screens. SEARCH_TYPE selects the mode, and
     * SEARCH_OLD_DATA carries the unfiltered list to search.
     */
    public static final String SEARCH_TYPE = "search_type";

    /**
     * Id of the owning record, read with -1 as the default when the extra is absent.
     */
    public static final String SEARCH_ID = "search_id";

    public static final String SEARCH_OLD_DATA = "search_old_data";

    public static final String SEARCH_MULTIPLE_CHOICE = "search_multiple_choice";

    /**
     * Mail contacts already chosen by the caller, preselected in the select-email mode.
     */
    public static final String SEARCH_SELECT_LIST = "search_select_list";

    /**
     * Put on the returned broadcast as the index in manageUserList of the picked user.
     */
    public static final String SEARCH_POSITION = "search_position";

    public static final String SEARCH_FOLDER_ID = "search_folder_id";

    public static final String SEARCH_FOLDER_NAME = "search_folder_name";

    public static final String SEARCH_CURRENT_FOLDER_ID = "search_current_folder_id";

    private XClearEditText xSearch;

    private Button btnCacel;

    private Button nextBtn;

    private ListView listView;

    private ExpandableListView expandableListView;

    /**
     * In each mode at most one of expandableListAdapter and adapter is built; initData(type)
     * attaches whichever one is non-null.
     */
    private ExpandableListAdapter expandableListAdapter;

    private BaseAdapter adapter;

    private ToastUtil mToastUtil;

    private BasicEmptyView basicEmptyView;

    /**
     * Stays -1 when the extra is missing; every switch then falls to default, so no adapter is
     * built and typing does nothing.
     */
    private int searchType = -1;

    /**
     * Mode codes matched by the switches in initData, doSearch, setResult and the click handlers.
     * The phone-contacts mode uses AmountUtil.SEARCH_PHONE_TYPE in the same switches, so that
     * constant must differ from all of these, or the switches will not compile.
     */
    public static final int SEARCH_TYPE_MAIL = 10001;

    public static final int SEARCH_TYPE_NEWS = 10002;

    public static final int SEARCH_TYPE_CONTACTS = 10003;

    public static final int SEARCH_TYPE_CONTACT_LIST = 10004;

    public static final int SEARCH_TYPE_SEAS_CUSTOMER = 10005;

    public static final int SEARCH_TYPE_CUSTOMER_LIST = 10006;

    public static final int SEARCH_TYPE_ENP = 10008;

    public static final int SEARCH_TYPE_TRAIL = 10009;

    public static final int SEARCH_TYPE_SELECT_EMAIL = 10007;

    public static final int SEARCH_TYPE_NEARBY_CUSTOMER = 100061;

    /**
     * Source list for the mail mode; while it is null, doMailResult returns without touching the
     * list.
     */
    List<MailItem> mMailItems;

    /**
     * Unfiltered customer contacts from SEARCH_OLD_DATA, or an empty list when that extra is
     * absent, so doContactsListResult can iterate it without a null check.
     */
    private List<CustomerContact> custContactsList;

    /**
     * Last grouped result of doEnpResult; onChildClick indexes it by group position, so it must
     * match what the expandable adapter shows.
     */
    private List<Department> departmentList;

    /**
     * Filled by loadRecents; it is cleared before refilling, so a repeated query does not
     * duplicate entries.
     */
    private List<RecentContact> recents = new ArrayList<RecentContact>();

    /**
     * Shared by the seas-customer and customer-list modes; when SEARCH_OLD_DATA is absent it is
     * null and both filters return early.
     */
    List<Customer> searsCustomerList;

    /**
     * SEARCH_ID for the contact-list mode, -1 when absent; it goes to the adapter's constructor
     * and to every setContactList call.
     */
    private Long id;

    List<TrailInfo> mTrailrList;

    /**
     * Employees taken from the caller's getFilterDataSet, replaced by an empty list when the
     * caller returns null.
     */
    ArrayList<Employee> eployeeList;

    /**
     * 手机拨打
     */
    ArrayList<CallContact> callContacts;

    ArrayList<MailContact> mailContacts;

    /**
     * Unfiltered managed users; also scanned by display name to fill SEARCH_POSITION on the
     * broadcast.
     */
    ArrayList<ManageUser> manageUserList;

    private boolean isShowKeyboard;

    public static final String CUSTOMER_LIST_TYPE = "customer_list_type";

    /**
     * Read from CUSTOMER_LIST_TYPE; only the value 0 shows the search-from-server button in
     * doCustomerResult.
     */
    private int mCustomerListType = 0;

    /**
     * Read from the "flag" extra; true shows the next button and stops single-tap return in the
     * list item handler.
     */
    private boolean multipleChoice;

    /**
     * Defaults to the address-book module; any other module shows the next button so a selection
     * can be confirmed.
     */
    private int module;

    /**
     * Read from the "marketId" extra (0 when absent) and passed with isFromMarket when a customer
     * is opened.
     */
    private Long activityId = 0L;

    /**
     * Passed to EmailUtil when a mail is opened. For drafts, outbox and sent box, doMailResult
     * matches on account and receiver name instead of the in/out roles.
     */
    private Long folderId = MailConstant.MailFolder.INBOX.getValue();

    private String folderName;

    private long currentFolderId = MailConstant.MailFolder.INBOX.getValue();

    /**
     * When true, the employee search also matches phone numbers and the adapter shows them.
     */
    private boolean isCompanyPhone;

    /**
     * 本次点击的activity是否来至活动列表
     */
    private boolean isFromMarket = false;

    /**
     * Launcher instance found in the MainApplication registry; employee and phone modes read their
     * data from it, and the employee mode writes its selection back to it.
     */
    private Activity callingActivity;

    /**
     * Passed to the employee adapter and to ContactsAdapter selection handling, together with
     * radio.
     */
    private boolean exceptme;

    private boolean radio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCommonBar().setVisibility(View.GONE);
        this.isFromMarket = getIntent().getBooleanExtra("is_from_market", false);
        this.activityId = getIntent().getLongExtra("marketId", 0);
        initData();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_search;
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (ListView) findViewById(R.id.activity_search_list);
        expandableListView = (ExpandableListView) findViewById(R.id.activity_search_expand_list);
        xSearch = (XClearEditText) findViewById(R.id.xSearch);
        btnCacel = (Button) findViewById(R.id.btn_cancel);
        nextBtn = (Button) findViewById(R.id.activity_search_next);
        basicEmptyView = (BasicEmptyView) findViewById(R.id.basicEmptyView);
        basicEmptyView.showEmpty(null);
        xSearch.requestFocus();
        ViewHelper.showKeyboard(xSearch);
    }

    @Override
    protected void setListener() {
        super.setListener();
        btnCacel.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        xSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = StringUtils.hasLength(s) ? s.toString() : null;
                doSearch(key);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Touching the list hides the keyboard. Returning false lets the list still scroll and
        // deliver item clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewHelper.hideKeyboard(xSearch);
                return false;
            }
        });
        if (expandableListView != null) {
            expandableListView.setOnChildClickListener(this);
        }
    }

    /**
     * findView and setListener must run before initData(type), which uses nextBtn, listView and
     * expandableListView. getCallingActivity is only non-null when this screen was started for a
     * result; otherwise the class name comes from the "callingActivity" extra. Both lookups pass
     * the "hash_code" extra (default 0) so the registry can pick the right instance.
     */
    private void initData() {
        this.mToastUtil = new ToastUtil(getApplicationContext());
        findView();
        setListener();
        Intent intent = getIntent();
        searchType = intent.getIntExtra(SEARCH_TYPE, -1);
        int hashcode = getIntent().getIntExtra("hash_code", 0);

        if (getCallingActivity() != null) {
            callingActivity = MainApplication.getInstance().getActivity(getCallingActivity().getClassName(), hashcode);
        }
        if (callingActivity == null) {
            String callingActivityName = intent.getStringExtra("callingActivity");
            if (StringUtils.hasLength(callingActivityName)) {
                callingActivity = MainApplication.getInstance().getActivity(callingActivityName, hashcode);
            }
        }
        initData(searchType);
    }

    /**
     * Reads the mode's source data and options from the intent and builds its adapter with no
     * items, so nothing appears until the first search or, for news, until the async query
     * returns.
     */
    private void initData(int type) {
        switch (type) {
            case SEARCH_TYPE_NEWS:
                // The recent-chat list arrives asynchronously; loadRecents fills it and shows it
                // unfiltered.
                adapter = new HistoryAdapter(null, this);
                loadRecents();
                break;

            case SEARCH_TYPE_CONTACTS:
                isCompanyPhone = getIntent().getBooleanExtra("isCompanyPhone", false);
                exceptme = getIntent().getBooleanExtra("exceptme", false);
                radio = getIntent().getBooleanExtra("radio", false);
                module = getIntent().getIntExtra("module", Common.Module.ADDRESSBOOK.getValue());
                // The adapter is built only when the launcher implements SearchDataSetAccessible.
                // Otherwise adapter stays null, and doContactsResult skips the list update but
                // still toggles the empty view.
                if (callingActivity != null && callingActivity instanceof SearchDataSetAccessible) {
                    eployeeList = (ArrayList<Employee>) ((SearchDataSetAccessible) callingActivity).getFilterDataSet();
                    if (eployeeList == null) {
                        eployeeList = new ArrayList<Employee>();
                    }
                    @SuppressWarnings("unchecked") ArrayList<Employee> selectedEmps =
                            (ArrayList<Employee>) ((SearchDataSetAccessible) callingActivity).getSelectedDataSet();
                    // The caller's current selection is handed to the adapter so existing picks
                    // show as checked and survive the search.
                    adapter = new ContactsAdapter(this, null, module, exceptme, true);
                    ((ContactsAdapter) adapter).setSelectedEmps(selectedEmps);
                    if (isCompanyPhone) {
                        ((ContactsAdapter) adapter).setIsShowPhoneNumber(true);
                    }
                    if (module != Common.Module.ADDRESSBOOK.getValue()) {
                        nextBtn.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case SEARCH_TYPE_CONTACT_LIST:
                id = getIntent().getLongExtra(SEARCH_ID, -1);

                // The extra is read twice: once for the null test and once to fill the list.
                if (getIntent().getSerializableExtra(SEARCH_OLD_DATA) != null) {
                    custContactsList = (ArrayList<CustomerContact>) getIntent().getSerializableExtra(SEARCH_OLD_DATA);
                } else {
                    custContactsList = new ArrayList<CustomerContact>();
                }
                // Fully qualified because a different ContactsAdapter from the employee package is
                // imported.
                adapter = new com.elvania.crm.adapter.customer.ContactsAdapter(this, null, null, id, null);
                break;

            case SEARCH_TYPE_SEAS_CUSTOMER:
                searsCustomerList = (ArrayList<Customer>) getIntent().getSerializableExtra(SEARCH_OLD_DATA);
                adapter = new HighSeaCustomerListAdapter(this);
                break;

            case SEARCH_TYPE_CUSTOMER_LIST:
                searsCustomerList = (ArrayList<Customer>) getIntent().getSerializableExtra(SEARCH_OLD_DATA);
                // -1 when no id is passed; the adapter receives it with this activity as its click
                // listener.
                Long chanceId = getIntent().getLongExtra(SEARCH_ID, -1);
                adapter = new CustomerListAdapter(this, null, this, chanceId);
                mCustomerListType = getIntent().getIntExtra(CUSTOMER_LIST_TYPE, 0);
                ((CustomerListAdapter) adapter).setListType(mCustomerListType);
                break;


            // The only mode that shows the expandable list, grouped by department. "sel_data"
            // preselects users, and the next button appears only when multiple choice is on.
            case SEARCH_TYPE_ENP:
                manageUserList = (ArrayList<ManageUser>) getIntent().getSerializableExtra(SEARCH_OLD_DATA);
                expandableListAdapter = new CommonBottomAdapter(this, null, this);
                multipleChoice = getIntent().getBooleanExtra("flag", false);
                ((CommonBottomAdapter) expandableListAdapter).setMultipleChoice(multipleChoice);
                ArrayList<ManageUser> selectedManageUsers =
                        (ArrayList<ManageUser>) getIntent().getSerializableExtra("sel_data");
                ((CommonBottomAdapter) expandableListAdapter).setSelectedManageUsers(selectedManageUsers);
                if (multipleChoice) {
                    nextBtn.setVisibility(View.VISIBLE);
                }
                break;

            case SEARCH_TYPE_TRAIL:
                mTrailrList = (ArrayList<TrailInfo>) getIntent().getSerializableExtra(SEARCH_OLD_DATA);
                Long trailId = getIntent().getLongExtra(SEARCH_ID, -1);
                adapter = new TrailListAdapter(this, null, this, trailId);
                break;

            case SEARCH_TYPE_SELECT_EMAIL:
                mailContacts = (ArrayList<MailContact>) getIntent().getSerializableExtra(SEARCH_OLD_DATA);
                adapter = new MailSearchAdapter(this, null);
                if (getIntent().getSerializableExtra(SEARCH_SELECT_LIST) != null) {
                    ((MailSearchAdapter) adapter)
                            .setSelectedItems((ArrayList<MailContact>) getIntent().getSerializableExtra(
                                    SEARCH_SELECT_LIST));
                }

                // Always visible here because confirming with the button is how the chosen
                // addresses are returned.
                nextBtn.setVisibility(View.VISIBLE);
                break;
            // phone contacts
            case AmountUtil.SEARCH_PHONE_TYPE:
                // The "data" extra is read first, but it is replaced by the caller's filter data
                // set when the caller implements SearchDataSetAccessible; the adapter is built
                // only in that branch.
                callContacts = (ArrayList<CallContact>) getIntent().getSerializableExtra("data");
                if (callingActivity != null && callingActivity instanceof SearchDataSetAccessible) {
                    callContacts = (ArrayList<CallContact>) ((SearchDataSetAccessible) callingActivity)
                            .getFilterDataSet();
                    adapter = new PhoneContactAdapter(callContacts, R.layout.call_contact_item_all);
                }
                break;
            default:
                break;
        }
        // If the mode built a plain adapter it goes on the ListView. Only when it did not is the
        // expandable list shown with its adapter.
        if (adapter != null) {
            listView.setAdapter(adapter);
        } else if (expandableListAdapter != null) {
            expandableListView.setVisibility(View.VISIBLE);
            expandableListView.setAdapter(expandableListAdapter);
        }
    }

    // 联系人
    private void loadRecents() {
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallback<List<RecentContact>>() {

                    @Override
                    public void onException(Throwable exception) {
                        logger.error("加载失败：" + Utils.getStackTrace(exception));
                    }

                    @Override
                    public void onFailed(int code) {
                        logger.error("加载失败：" + code);
                    }

                    @Override
                    public void onSuccess(List<RecentContact> recentContacts) {
                        recents.clear();
                        recents.addAll(recentContacts);
                        doNesResult("");
                    }
                });
    }

    /**
     * Dispatches the current key to the filter for searchType; unknown modes do nothing.
     */
    private void doSearch(String key) {
        switch (searchType) {
            case SEARCH_TYPE_MAIL:
                doMailResult(key);
                break;

            case SEARCH_TYPE_NEWS:
                doNesResult(key);
                break;

            case SEARCH_TYPE_CONTACTS:
                doContactsResult(key);
                break;

            case SEARCH_TYPE_CONTACT_LIST:
                doContactsListResult(key);
                break;

            case SEARCH_TYPE_SEAS_CUSTOMER:
                doSearsCustomerResult(key);
                break;

            case SEARCH_TYPE_CUSTOMER_LIST:
                doCustomerResult(key);
                break;

            case SEARCH_TYPE_ENP:
                doEnpResult(key);
                break;

            case SEARCH_TYPE_TRAIL:
                doTrailResult(key);
                break;

            case AmountUtil.SEARCH_PHONE_TYPE:
                doPhoneResult(key);
                break;

            case SEARCH_TYPE_SELECT_EMAIL:
                doSelectMailResult(key);
                break;
            default:
                break;
        }
    }

    /**
     * Case-insensitive substring match on display name. Only when the name misses and
     * isCompanyPhone is set is the employee's phone tried. For example, key "138" matches nothing
     * by name but does match phone 13800001111. An empty key leaves the result empty.
     */
    private void doContactsResult(String key) {
        List<Employee> searchResult = new ArrayList<Employee>();
        List<Employee> result = new ArrayList<Employee>();
        searchResult.clear();
        result.clear();
        if (StringUtils.hasLength(key)) {
            if (eployeeList != null && eployeeList.size() > 0) {
                for (Employee employee : eployeeList) {
                    if (isContainsContent(key, employee.getDisplayName())) {
                        searchResult.add(employee);
                    } else {
                        if (isCompanyPhone) {
                            if (isContainsContent(key, CallUtil.getEmpPhone(employee))) {
                                searchResult.add(employee);
                            }
                        }
                    }
                }
                result.addAll(searchResult);
            }
        }

        if (adapter != null) {
            ((ContactsAdapter) adapter).setItems(result, this.module);
            adapter.notifyDataSetChanged();
        }
        showEmptyView(result.size());
    }

    /**
     * False when the candidate text is empty or null. key must be non-null, which callers ensure
     * by testing it with hasLength first. Both sides are lowercased in the default locale.
     */
    private boolean isContainsContent(String key, String key2) {
        return StringUtils.hasLength(key2) && key2.toLowerCase().contains(key.toLowerCase());
    }

    /**
     * With a key, contacts are matched by the display name IMManager resolves for the contact id
     * and session type, not by the raw id. Without a key, all recents are shown and the adapter is
     * set on the list again. The empty view follows the adapter's own item count.
     */
    private void doNesResult(String key) {
        List<RecentContact> result = new ArrayList<RecentContact>();
        if (StringUtils.hasLength(key)) {
            for (RecentContact recentContact : recents) {
                String contactName = IMManager.getContactName(recentContact.getContactId(), recentContact
                        .getSessionType());
                if (StringUtils.hasLength(contactName) && contactName.toLowerCase().contains(key.toLowerCase())) {
                    result.add(recentContact);
                }
            }
            ((HistoryAdapter) adapter).setItems(result);
            adapter.notifyDataSetChanged();
        } else {
            ((HistoryAdapter) adapter).setItems(recents);
            listView.setAdapter(adapter);
        }
        showEmptyView(((HistoryAdapter) adapter).getItems().size());
    }

    /**
     * Unlike the other modes the match is case-sensitive (indexOf): key "Ann" finds "Anna" but not
     * "anna". A contact matches on either its own name or its customer name. While a key is
     * present the next button offers a server search.
     */
    private void doContactsListResult(String key) {
        List<CustomerContact> result = new ArrayList<CustomerContact>();
        if (StringUtils.hasLength(key)) {
            for (CustomerContact contact : custContactsList) {
                String name = contact.getName();
                String customerName = contact.getCustomerName();
                if ((StringUtils.hasLength(name) && name.indexOf(key) != -1)
                    || (StringUtils.hasLength(customerName) && customerName.indexOf(key) != -1)) {
                    result.add(contact);
                }
            }
            nextBtn.setText(getResources().getString(R.string.common_search_from_service));
            nextBtn.setVisibility(View.VISIBLE);

        } else {
            nextBtn.setVisibility(View.GONE);
        }
        ((com.elvania.crm.adapter.customer.ContactsAdapter) adapter).setContactList(result, this.id);
        adapter.notifyDataSetChanged();
        showEmptyView(result.size());

    }

    /**
     * The key is lowercased with Locale.ENGLISH and compared against sender name, address, sender
     * and subject. In folders other than drafts, outbox and sent box, an "O" in/out flag swaps
     * which of account and address counts as address or sender. An empty key shows every mail and
     * turns search highlighting off through setIsSeachResult and setSearchStr.
     */
    private void doMailResult(String key) {
        if (mMailItems == null) {
            return;
        }
        ArrayList<MailItem> result = new ArrayList<MailItem>();
        boolean isSeachResult = false;
        String keyStr = null;
        result.clear();
        if (StringUtils.hasLength(key)) {
            keyStr = key.toLowerCase(Locale.ENGLISH);
            isSeachResult = true;
            for (MailItem mailItem : mMailItems) {
                String senderName = mailItem.getSenderName();
                String sender;

                String address;
                if (folderId.longValue() != MailConstant.MailFolder.DRAFTS.getValue()
                    && folderId.longValue() != MailConstant.MailFolder.OUTBOX.getValue()
                    && folderId.longValue() != MailConstant.MailFolder.SENTBOX.getValue()) {
                    if ("O".equals(mailItem.getInOrOut())) {
                        address = mailItem.getAccount();
                        sender = mailItem.getAddress();
                    } else {
                        address = mailItem.getAddress();
                        sender = mailItem.getAccount();
                    }
                } else {
                    address = mailItem.getAccount();
                    sender = mailItem.getReceiverName();
                }

                String subject = mailItem.getSubject();
                if ((StringUtils.hasLength(senderName) && senderName.toLowerCase().contains(keyStr.toLowerCase()))
                    || (StringUtils.hasLength(address) && address.toLowerCase().contains(keyStr.toLowerCase()))
                    || (StringUtils.hasLength(sender) && sender.toLowerCase().contains(keyStr.toLowerCase()))
                    || (StringUtils.hasLength(subject) && subject.toLowerCase().contains(keyStr.toLowerCase()))) {
                    result.add(mailItem);
                }
            }
        } else {
            result.addAll(mMailItems);
        }

        MailListAdapter mailAdapter = (MailListAdapter) adapter;
        mailAdapter.setItems(result);
        mailAdapter.setCurrentFolderId(this.currentFolderId);
        mailAdapter.setIsSeachResult(isSeachResult);
        mailAdapter.setSearchStr(keyStr);
        mailAdapter.notifyDataSetChanged();
        showEmptyView(result.size());
    }

    /**
     * Customer names and the key are both lowercased with Locale.ENGLISH before the substring
     * test; an empty key gives an empty list.
     */
    private void doSearsCustomerResult(String key) {
        if (searsCustomerList == null) {
            return;
        }
        List<Customer> result = new ArrayList<Customer>();
        result.clear();
        if (StringUtils.hasLength(key)) {
            String keyStr = key.toLowerCase(Locale.ENGLISH);
            for (Customer customer : searsCustomerList) {
                String name = customer.getName().toLowerCase(Locale.ENGLISH);
                if (StringUtils.hasLength(name) && name.contains(keyStr)) {
                    result.add(customer);
                }
            }
        }
        ((HighSeaCustomerListAdapter) adapter).setItems(result);
        adapter.notifyDataSetChanged();
        showEmptyView(result.size());
    }

    /**
     * Name match is case-insensitive. The contains check keeps a contact that appears twice in the
     * source from being listed twice.
     */
    private void doSelectMailResult(String key) {
        ArrayList<MailContact> result = new ArrayList<MailContact>();
        if (StringUtils.hasLength(key)) {
            if (mailContacts != null) {
                for (MailContact mailContact : mailContacts) {
                    String name = mailContact.getName();
                    if ((StringUtils.hasLength(name) && name.toLowerCase().contains(key.toLowerCase()))
                        && !result.contains(mailContact)) {
                        result.add(mailContact);
                    }
                }
            }
        }
        ((MailSearchAdapter) adapter).setItems(result);
        adapter.notifyDataSetChanged();
        showEmptyView(result.size());
    }

    /**
     * Checked items are cleared before the new result is set, so selections from the previous
     * result do not carry over. The server-search button is shown only for list type 0 and is
     * hidden again when the key is cleared.
     */
    private void doCustomerResult(String key) {
        if (searsCustomerList == null) {
            return;
        }
        List<Customer> result = new ArrayList<Customer>();
        if (StringUtils.hasLength(key)) {
            String keyStr = key.toLowerCase(Locale.ENGLISH);
            for (Customer customer : this.searsCustomerList) {
                String name = customer.getName().toLowerCase(Locale.ENGLISH);
                if (StringUtils.hasLength(name) && name.contains(keyStr)) {
                    result.add(customer);
                }
            }

            if (mCustomerListType == 0) {
                showSearchButton(true, getResources().getString(R.string.common_search_from_service));
            }
        } else {
            showSearchButton(false, null);
        }
        ((CustomerListAdapter) adapter).unCheckAllItems();
        ((CustomerListAdapter) adapter).setItems(result);
        showEmptyView(result.size());
    }

    /**
     * Matching users are grouped into departments by XCommonBottom.getDeptmentList. Every group is
     * expanded so members show without extra taps. The empty view follows the group count, not the
     * user count.
     */
    private void doEnpResult(String key) {
        ArrayList<ManageUser> result = new ArrayList<ManageUser>();
        if (StringUtils.hasLength(key)) {
            if (manageUserList != null) {
                for (ManageUser manageUser : manageUserList) {
                    String name = manageUser.getDisplayName();
                    if ((StringUtils.hasLength(name) && name.toLowerCase().contains(key.toLowerCase()))
                        && !result.contains(manageUser)) {
                        result.add(manageUser);
                    }
                }
            }
        }
        departmentList = XCommonBottom.getDeptmentList(result, null, null);
        ((CommonBottomAdapter) expandableListAdapter).setItems(departmentList);
        for (int i = 0; i < departmentList.size(); i++) {
            expandableListView.expandGroup(i);
        }
        showEmptyView(departmentList.size());
    }

    /**
     * Trails are matched case-insensitively on company name only, with duplicates dropped.
     */
    private void doTrailResult(String key) {
        List<TrailInfo> result = new ArrayList<TrailInfo>();
        if (StringUtils.hasLength(key)) {
            if (mTrailrList != null) {
                for (TrailInfo item : mTrailrList) {
                    String name = item.getCompName();
                    if ((StringUtils.hasLength(name) && name.toLowerCase().contains(key.toLowerCase()))
                        && !result.contains(item)) {
                        result.add(item);
                    }
                }
            }
        }
        ((TrailListAdapter) adapter).setItems(result);
        adapter.notifyDataSetChanged();
        showEmptyView(result.size());
    }

    /**
     * A contact matches on name or phone number, case-insensitively. For example, key "555"
     * matches a contact whose phone contains 555 even when its name does not.
     */
    private void doPhoneResult(String key) {
        List<CallContact> result = new ArrayList<CallContact>();
        if (StringUtils.hasLength(key)) {
            if (callContacts != null) {
                for (CallContact item : callContacts) {
                    String name = item.getName();
                    String phone = item.getPhone();
                    if (((StringUtils.hasLength(name) && name.toLowerCase().contains(key.toLowerCase())) || (StringUtils
                            .hasLength(phone) && phone.toLowerCase().contains(key.toLowerCase())))
                        && !result.contains(item)) {
                        result.add(item);
                    }
                }
            }
        }
        ((PhoneContactAdapter) adapter).setItems(result);
        adapter.notifyDataSetChanged();
        showEmptyView(result.size());
    }

    /**
     * Shows the empty state for zero items and the content otherwise.
     */
    private void showEmptyView(int size) {
        if (size == 0) {
            basicEmptyView.showEmpty(null);
        } else {
            basicEmptyView.showContent();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                goBack();
                break;
            case R.id.activity_search_next:
                setResult();
                break;
            default:
                break;
        }
    }

    /**
     * The keyboard is hidden before finish so it does not stay over the screen behind. A fade
     * transition replaces the default animation.
     */
    private void goBack() {
        ViewHelper.hideKeyboard(xSearch);
        finish();
        overridePendingTransition(R.anim.fading_in, R.anim.fading_out);
    }

    /**
     * Handles the next button per mode. Contact-list and customer-list modes start a server search
     * with the current text. The select-email and ENP modes return their picks as the result. The
     * employee mode writes its picks into the caller, then returns RESULT_OK. If no mail address
     * or employee is chosen, a toast is shown and the screen stays open.
     */
    private void setResult() {

        switch (searchType) {
            case SEARCH_TYPE_CONTACT_LIST:
                Intent intent1 = new Intent(this, SearchCustomerContactActivity.class);
                intent1.putExtra("keyString", xSearch.getText().toString());
                startActivityForResult(intent1, 0);
                break;
            case SEARCH_TYPE_SELECT_EMAIL:
                ArrayList<MailContact> selectedItems = ((MailSearchAdapter) adapter).getSelectedItems();
                if (selectedItems != null && selectedItems.size() > 0) {
                    Intent intent = getIntent();
                    // The launching intent is reused as the result, so its extras travel back
                    // along with "selectedItems".
                    intent.putExtra("selectedItems", selectedItems);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("请选择邮箱地址");
                }
                break;
            case SEARCH_TYPE_CUSTOMER_LIST:
                Intent intent = new Intent(this, SearchCustomerActivity.class);
                intent.putExtra("keyString", xSearch.getText().toString());
                this.startActivityForResult(intent, 40004);
                break;
            case SEARCH_TYPE_ENP:
                Intent data = new Intent();
                data.putExtra("data", ((CommonBottomAdapter) expandableListAdapter).getSelectedManageUsers());
                setResult(RESULT_OK, data);
                finish();
                break;
            case SEARCH_TYPE_CONTACTS:
                ArrayList<Employee> emps = ((ContactsAdapter) adapter).getSelectedEmps();
                if (emps != null && emps.size() > 0) {
                    Intent returIntent = getIntent();
                    // The caller's selection is cleared and then replaced by the set chosen here,
                    // so the search result becomes the full selection.
                    if (callingActivity != null && callingActivity instanceof SearchDataSetAccessible) {
                        ((SearchDataSetAccessible) callingActivity).clear();
                        ((SearchDataSetAccessible) callingActivity).setSelectedDataSet(emps);
                    }
                    setResult(RESULT_OK, returIntent);
                    finish();
                } else {
                    showToast("请选择成员");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (searchType) {
            case SEARCH_TYPE_CONTACTS:
                ContactsActivity.addSelectItme(((ContactsAdapter) adapter), position, exceptme, radio, view);
                break;
            case SEARCH_TYPE_SEAS_CUSTOMER:
                HighSeasCustomerListActivity.toCustomerDynamicActivity((Customer) adapter.getItem(position), this);
                break;
            case SEARCH_TYPE_ENP:
                if (multipleChoice == false) {
                    ManageUser item2 = (ManageUser) adapter.getItem(position);
                    Intent intent = new Intent("com.elvania.crm.ACTION_SEARCH_ENP");
                    intent.putExtra(SEARCH_OLD_DATA, item2);
                    for (int i = 0; i < manageUserList.size(); i++) {
                        if (manageUserList.get(i).getDisplayName().equals(item2.getDisplayName())) {
                            intent.putExtra(SEARCH_POSITION, i);
                        }
                    }
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    finish();
                }
                break;
            case SEARCH_TYPE_SELECT_EMAIL:
                // The contact's checked flag and the adapter's selected list are kept in step: it
                // is added when absent and removed when present, so the next button returns
                // exactly the checked items.
                MailSearchAdapter mailSearchAdapter = (MailSearchAdapter) adapter;
                MailContact mailContacts = mailSearchAdapter.getItemT(position);
                if (mailContacts != null) {
                    mailContacts.toggle();
                    if (!mailSearchAdapter.getSelectedItems().contains(mailContacts)) {
                        mailSearchAdapter.getSelectedItems().add(mailContacts);
                    } else {
                        mailSearchAdapter.getSelectedItems().remove(mailContacts);
                    }
                    mailSearchAdapter.notifyDataSetChanged();
                }
                break;
            case AmountUtil.SEARCH_PHONE_TYPE:
                PhoneContactAdapter phoneContactAdapter = (PhoneContactAdapter) adapter;
                CallContact callContact = phoneContactAdapter.getItem(position);
                CallUtil.dealCallPhone(this, callContact.getPhone(), CallUtil.CALL_COMEFROM_TYPE_3,
                    callContact.getName());
                break;
            default:
                break;
        }
    }

    @Override
    protected void showToast(String message) {
        if (isFinishing() || TextUtils.isEmpty(message)) {
            return;
        }
        mToastUtil.showToast(message);
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        switch (searchType) {
            case SEARCH_TYPE_CUSTOMER_LIST:
                ((CustomerListAdapter) adapter).getItem(position);
                CustomerListActivity.toCustomerDynamicActivity((Customer) item, this, isFromMarket, activityId);
                break;

            case SEARCH_TYPE_MAIL:
                // A mail that requests a read receipt and is not in drafts shows a confirmation
                // dialog first; any other mail opens its preview directly.
                MailItem mailItem = (MailItem) adapter.getItem(position);
                if (mailItem != null && mailItem.getFolderId().longValue() != MailConstant.MailFolder.DRAFTS.getValue()
                    && mailItem.isNeedReceipt()) {
                    EmailUtil.showConfirmDialog(this, (MailListAdapter) adapter, position, folderId, folderName);
                } else {
                    EmailUtil.toMailPreviewActivity(position, (MailListAdapter) adapter, this, folderId, folderName);
                }
                break;
            case SEARCH_TYPE_TRAIL:
                if (item != null) {
                    TrailListActivity.toTrailDynamicActivity((TrailInfo) item, this);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemLongClick(View view, Object item, int position) {

    }

    /**
     * The button text is changed only when a non-empty label is given, so hiding it keeps the
     * previous text.
     */
    private void showSearchButton(boolean show, String contentStr) {
        if (show) {
            nextBtn.setVisibility(View.VISIBLE);
        } else {
            nextBtn.setVisibility(View.GONE);
        }
        if (StringUtils.hasLength(contentStr)) {
            nextBtn.setText(contentStr);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 40005) {
            if (data != null && data.getSerializableExtra("customer") != null) {
                Customer customer = (Customer) data.getSerializableExtra("customer");
                ((CustomerListAdapter) adapter).replaceItem(customer);
            }
        }
    }

    //  选择子项返回
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        finish();
        if (departmentList != null && departmentList.get(groupPosition) != null
            && departmentList.get(groupPosition).getManageUserList() != null) {
            ManageUser manageUser = departmentList.get(groupPosition).getManageUserList().get(childPosition);
            if (manageUser != null) {
                Intent intent = new Intent("com.elvania.crm.ACTION_SEARCH_ENP");
                intent.putExtra(SEARCH_OLD_DATA, manageUser);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
        return false;
    }

    @Override
    public void dealtResult(ManageUser enp) {
        Intent intent = new Intent("com.elvania.crm.ACTION_SEARCH_ENP");
        intent.putExtra(SEARCH_OLD_DATA, enp);
        for (int i = 0; i < manageUserList.size(); i++) {
            if (manageUserList.get(i).getDisplayName().equals(enp.getDisplayName())) {
                intent.putExtra(SEARCH_POSITION, i);
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callingActivity != null) {
            callingActivity = null;
        }
    }

}
