/*
 * Shows the signed-in user's mail contacts as an expandable pull-to-refresh list with three groups
 * (recent, internal, customer), lets the user pick addresses, and hands the picks back to the
 * calling screen. Loading starts with a background read of the local database cache. If that cache
 * is empty, a server request runs, rewrites the cached rows for the user and rebuilds the list
 * from the response. Both paths end in showData, which fills the flat mailContacts list used by
 * search and the three group headers given to the adapter. Scroll callbacks slide the search bar
 * in and out, and the search screen's result is passed straight back to the caller.
 */
package com.elvania.crm.activity.mail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.adapter.mail.ParentLevelAdapter;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.mail.MailContact;
import com.elvania.crm.data.model.mail.MailContactsInfo;
import com.elvania.crm.data.model.mail.Recipient;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.mail.MailContactsDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailContactsActivity extends CommonActivity implements View.OnClickListener,
        PullToRefreshAdapterViewBase.IScrollListener, PullToRefreshBase.OnRefreshListener {
    private Logger logger = LoggerFactory.getLogger(MailContactsActivity.class);

    /**
     * The refreshable view inside is an expandable list whose parents are the entries of groups
     * and whose children are each group's contacts.
     */
    private PullToRefreshExpandableListView contactsList;

    /**
     * Kept so a new cache read, or onStop, can cancel the pending one; onCancelled clears it only
     * while it still points at that task.
     */
    private AsyncTask<Void, Void, MailContactsInfo> localDataTask;

    /**
     * Same handling as localDataTask, for the server fetch started by loadData.
     */
    private AsyncTask<Void, Void, MailContactsInfo> remoteDataTask;
    private MailContactsDaoImpl mailContactsDao;
    private ParentLevelAdapter adapter;
    /**
     * Flat list of individual contacts built by showData; it is sent to the search screen as its
     * data.
     */
    private ArrayList<MailContact> mailContacts = new ArrayList<MailContact>();
    /**
     * The three synthetic parents built by showData, in the order recent, internal, customer, so
     * they sit at group positions 0, 1 and 2.
     */
    private ArrayList<MailContact> groups = new ArrayList<MailContact>();
    /**
     * Recipients toggled through addSelectItem; goBackward(false) returns this list, while
     * setResult returns the adapter's selection.
     */
    private ArrayList<Recipient> selectedItems = new ArrayList<Recipient>();
    /**
     * 保存确认按钮
     */
    private LinearLayout llSave;

    private View headerView;

    private View searchView;
    private View maskLayerView;
    private View searchHeaderView;
    private XClearEditText xSearch;
    private Button btnCacel;
    private LinearLayout rlSearch;

    /**
     * Addresses of selectedItems, kept in step with it and used to reject duplicate addresses.
     */
    private List<String> emails = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.mail_contacts);
        setTvRightNextText(R.string.confirm);
        // Begins with the cache read; the server is contacted only when the cache is empty, on
        // pull-to-refresh or on retry.
        initData();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.mail_contacts;
    }

    @Override
    protected void findView() {
        super.findView();
        contactsList = (PullToRefreshExpandableListView) findViewById(R.id.contacts_list);
        contactsList.setDefaultEmptyView();

        llSave = (LinearLayout) findViewById(R.id.ll_save);
        headerView = findViewById(R.id.common_header);
        searchView = findViewById(R.id.common_search);
        maskLayerView = findViewById(R.id.mask_layer_view);
        xSearch = (XClearEditText) findViewById(R.id.xSearch);
        btnCacel = (Button) findViewById(R.id.btn_cancel);
        rlSearch = (LinearLayout) findViewById(R.id.ll_search);
        // Inflated with no parent and added as a list header so the search entry scrolls with the
        // contacts; any failure from addHeaderView is swallowed.
        searchHeaderView = View.inflate(this, R.layout.custom_search_pop, null);
        try {
            contactsList.getRefreshableView().addHeaderView(searchHeaderView);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onTvRightNextClick() {
        setResult();
    }

    /**
     * <b>Description:</b> 联系人选择完成，设置返回值<br>
     */
    private void setResult() {
        // Before any data has been shown there is no adapter and the tap does nothing; with an
        // empty selection a toast asks for an address and the screen stays open.
        if (adapter != null) {
            ArrayList<MailContact> selectedContacts = adapter.getSelectedContacts();
            if (selectedContacts != null && selectedContacts.size() > 0) {
                Intent intent = getIntent();
                // The result reuses the Intent that started this screen, carrying the adapter's
                // contacts under "selectedItems".
                intent.putExtra("selectedItems", selectedContacts);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                showToast(R.string.mail_input_address);
            }

        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        contactsList.setOnRefreshListener(this);
        contactsList.setIScrollListener(this);
        // Tapping the error view skips the cache and goes straight to the server.
        if (contactsList.getEmptyView() != null) {
            contactsList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

                @Override
                public void onErrorViewClick(BaseEmptyView emptyView) {
                    loadData();
                }
            });
        }
        llSave.setOnClickListener(this);
        maskLayerView.setOnClickListener(this);
        btnCacel.setOnClickListener(this);
        searchHeaderView.setOnClickListener(this);
        rlSearch.setOnClickListener(this);
        xSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Null or empty text shows the mask layer over the list; any typed text hides it.
                String charSequence = null;
                if (StringUtils.hasLength(s)) {
                    charSequence = s.toString();
                }
                if (StringUtils.hasLength(charSequence)) {
                    maskLayerView.setVisibility(View.GONE);
                } else {
                    maskLayerView.setVisibility(View.VISIBLE);
                }
                changeList(charSequence);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void changeList(String charSequence) {
    }

    @Override
    protected void onTvLeftClick() {
        goBackward(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // ACTION_CONTACT_SEARCH is the request code used by showSearchView. A successful search
            // result is handed straight back to this screen's caller.
            case MailConstant.ACTION_CONTACT_SEARCH:
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Rebuilds both data views from one result. Recent contacts go into mailContacts as they are,
     * while for internal and customer entries only their children are added, so two internal
     * entries with 3 and 4 children add 7 contacts. The three groups are added on every call even
     * when a list is null.
     */
    private void showData(boolean hasCache, MailContactsInfo mailContactsInfoRequestResult) {
        ArrayList<MailContact> recentContacts = mailContactsInfoRequestResult.getContacts();
        ArrayList<MailContact> internalContacts = mailContactsInfoRequestResult.getInternalContacts();
        ArrayList<MailContact> custContacts = mailContactsInfoRequestResult.getCustContacts();
        // Cleared first so a cache load followed by a refresh does not double the entries.
        mailContacts.clear();

        if (recentContacts != null && recentContacts.size() > 0) {
            mailContacts.addAll(mailContactsInfoRequestResult.getContacts());
        }

        if (internalContacts != null && internalContacts.size() > 0) {
            for (MailContact contact : internalContacts) {
                if (contact.getContacts() != null) {
                    mailContacts.addAll(contact.getContacts());
                }
            }
        }

        if (custContacts != null && custContacts.size() > 0) {
            for (MailContact contact : custContacts) {
                if (contact.getContacts() != null) {
                    mailContacts.addAll(contact.getContacts());
                }
            }
        }

        // The same groups list is handed to the adapter, so it is cleared and refilled in place.
        groups.clear();
        MailContact recentContact = new MailContact();
        recentContact.setName(getResources().getString(R.string.mail_recent_contacts));
        recentContact.setContacts(recentContacts);
        groups.add(recentContact);
        MailContact internalContact = new MailContact();
        internalContact.setName(getResources().getString(R.string.mail_internal_contacts));
        internalContact.setContacts(internalContacts);
        groups.add(internalContact);
        MailContact custContact = new MailContact();
        custContact.setName(getResources().getString(R.string.mail_cust_contacts));
        custContact.setContacts(custContacts);
        groups.add(custContact);
        showMailContactsData();
    }

    /**
     * <b>Description:</b> 显示联系人列表<br>
     */
    private void showMailContactsData() {
        // The first call creates the adapter and attaches it; later calls hand it the rebuilt
        // groups and redraw.
        if (adapter == null) {
            adapter = new ParentLevelAdapter(this, groups);
            contactsList.getRefreshableView().setAdapter(adapter);
        } else {
            adapter.setItems(groups);
            adapter.notifyDataSetChanged();
        }
        contactsList.showEmpty(null);
        // Every group is expanded so the contacts show without tapping a header.
        for (int i = 0; i < groups.size(); i++) {
            contactsList.getRefreshableView().expandGroup(i);
        }
    }

    /**
     * If getting or casting the DAO throws, the error is logged, no load starts and
     * mailContactsDao stays null, which also stops onRestart from retrying the cache.
     */
    private void initData() {
        try {
            mailContactsDao = ((MailContactsDaoImpl) DBHelper.getInstance().getDao(MailContact.class));
            loadLocalData();
        } catch (Exception e) {

            logger.error(Utils.getStackTrace(e));
        }

    }

    private void loadLocalData() {
        // Cancelling the previous read keeps only one cache read running.
        if (localDataTask != null) {
            localDataTask.cancel(true);
        }
        localDataTask = new AsyncTask<Void, Void, MailContactsInfo>() {
            @Override
            protected void onPreExecute() {
                contactsList.showLoading(null);
                super.onPreExecute();
            }

            @Override
            protected MailContactsInfo doInBackground(Void... params) {
                try {
                    MailContactsInfo mailContactsInfoRequestResult = new MailContactsInfo();
                    // Cached rows use first group id 0 for recent, 1 for internal and 2 for
                    // customer, with second group id -2 for top-level rows; saveContacts writes
                    // with the same ids.
                    ArrayList<MailContact> contacts = getData(DataUtils.getUserId(), 0L, -2L);
                    ArrayList<MailContact> internalContacts = getData(DataUtils.getUserId(), 1L, -2L);
                    ArrayList<MailContact> custContacts = getData(DataUtils.getUserId(), 2L, -2L);
                    // A result is built when at least one group has rows; if all three are empty
                    // or null, null is returned and onPostExecute falls back to the server.
                    if (contacts != null && contacts.size() > 0 || internalContacts != null
                            && internalContacts.size() > 0 || custContacts != null && custContacts.size()>0) {
                        mailContactsInfoRequestResult.setContacts(contacts);
                        mailContactsInfoRequestResult.setInternalContacts(internalContacts);
                        mailContactsInfoRequestResult.setCustContacts(custContacts);
                        return mailContactsInfoRequestResult;
                    }
                } catch (Exception e) {

                    logger.error(Utils.getStackTrace(e));
                }
                return null;
            }

            @Override
            protected void onPostExecute(MailContactsInfo result) {
                contactsList.onRefreshComplete();
                // Pulling from the top is enabled once the first load ends, so later refreshes can
                // call loadData.
                contactsList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                if (result != null) {
                    showData(true, result);
                } else {
                    // An empty cache shows the error view and then starts the server load at once,
                    // whose onPreExecute switches to the loading view.
                    contactsList.showError(null);
                    loadData();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Identity check so a cancelled older task does not clear the handle of a newer
                // one.
                if (localDataTask == this) {
                    localDataTask = null;
                }
            }
        };
        localDataTask.execute();
    }

    /**
     * Rebuilds the two-level tree written by saveContacts. It reads the top-level rows of a group,
     * then for each parent reads the rows whose second group id equals that parent's id; for a
     * recent parent with id 12 that means first group 0 and second group 12. Children are looked
     * up with the current user id, not empId. The casts require the DAO to return ArrayList
     * instances.
     */
    public ArrayList<MailContact> getData(Long empId, Long firstGroupId, Long secondGroupId) {

        List<MailContact> parentContacts = mailContactsDao.getAllData(empId,
                firstGroupId, secondGroupId);
        if (parentContacts != null && parentContacts.size() > 0) {
            for (MailContact parentContact : parentContacts) {

                List<MailContact> contacts = mailContactsDao.getAllData(DataUtils.getUserId(),
                        firstGroupId, Long.valueOf(parentContact.getId()));
                // A parent with no stored children keeps its contacts value unchanged.
                if (contacts != null && contacts.size() > 0) {
                    parentContact.setContacts((ArrayList<MailContact>) contacts);
                }
            }
        }

        return (ArrayList<MailContact>) parentContacts;
    }

    private void loadData() {
        if (remoteDataTask != null) {
            remoteDataTask.cancel(true);
        }
        this.remoteDataTask = new AsyncTask<Void, Void, MailContactsInfo>() {
            // Held on the task so onCancelled can cancel a request still in flight.
            RequestResult<MailContactsInfo> mailContactsInfoRequestResult;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                contactsList.showLoading(null);
            }

            @Override
            protected MailContactsInfo doInBackground(Void... params) {
                if (mailContactsInfoRequestResult != null) {
                    mailContactsInfoRequestResult.cancle();
                    mailContactsInfoRequestResult = null;
                }
                Map<String, String> paramsMaps = new HashMap<String, String>();
                // The server is asked for the current user's contacts under the "employeeId"
                // parameter.
                paramsMaps.put("employeeId", String.valueOf(DataUtils.getUserId()));
                mailContactsInfoRequestResult = HttpRequestProxy.getInstance().request(
                        MailContactsInfo.class, R.string.act_chg_contacts_without_sort,
                        paramsMaps, null, true);
                MailContactsInfo contactsResultData = null;
                try {
                    if (mailContactsInfoRequestResult != null
                            && mailContactsInfoRequestResult.getResultData() != null) {
                        contactsResultData = mailContactsInfoRequestResult.getResultData();
                        if (contactsResultData != null) {
                            // The user's cached rows are deleted only when the response carries
                            // data, so a failed request leaves the old cache in place. If saving
                            // throws, the error is logged and the response is still returned, so
                            // the list can show data that the cache holds only in part.
                            mailContactsDao.deleteAllData(DataUtils.getUserId());
                            ArrayList<MailContact> contacts = contactsResultData.getContacts();
                            ArrayList<MailContact> internalContacts = contactsResultData.getInternalContacts();
                            ArrayList<MailContact> custContacts = contactsResultData.getCustContacts();
                            // Same group ids that loadLocalData reads with, so the next launch
                            // finds these rows.
                            saveContacts(contacts, 0L, -2L);
                            saveContacts(internalContacts, 1L, -2L);
                            saveContacts(custContacts, 2L, -2L);
                        }
                    }
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                }
                return contactsResultData;
            }

            @Override
            protected void onPostExecute(MailContactsInfo result) {
                super.onPostExecute(result);
                if (result != null) {
                    showData(false, result);
                    contactsList.onRefreshComplete(true);
                    contactsList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    // On failure the error view is shown; the groups already held by the adapter
                    // are left as they were.
                    contactsList.onRefreshComplete();
                    contactsList.showError(null);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (mailContactsInfoRequestResult != null) {
                    mailContactsInfoRequestResult.cancle();
                    mailContactsInfoRequestResult = null;
                }
                if (remoteDataTask == this) {
                    remoteDataTask = null;
                }
            }
        };
        remoteDataTask.execute();
    }

    /**
     * Writes a two-level tree: each top-level contact is stored with the given group ids and the
     * current user, then each of its children with the parent's id as second group id. An internal
     * entry with id 5 and three children gives four rows: the parent with (1, -2) and the children
     * with (1, 5).
     */
    private void saveContacts(ArrayList<MailContact> list, Long firstGroupId, Long secondGroupId) {
        if (list != null && list.size() > 0) {
            synchronized (list) {
                for (MailContact contact : list) {
                    contact.setFirstGroupId(firstGroupId);
                    contact.setSecondGroupId(secondGroupId);
                    contact.setEmpId(DataUtils.getUserId());
                    mailContactsDao.saveData(contact);
                    List<MailContact> contacts = contact.getContacts();
                    if (contacts != null && contacts.size() > 0) {
                        synchronized (contacts) {
                            for (MailContact subContact : contacts) {
                                subContact.setFirstGroupId(firstGroupId);
                                subContact.setSecondGroupId(Long.valueOf(contact.getId()));
                                subContact.setEmpId(DataUtils.getUserId());
                                mailContactsDao.saveData(subContact);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only the first Back event is handled here; repeats fall through to the default
            // handling.
            if (event.getRepeatCount() == 0) {
                goBackward(true);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With isBack true the screen closes without setting a result; with false it returns
     * selectedItems, but only once an adapter exists, otherwise nothing happens.
     */
    public void goBackward(boolean isBack) {
        if (isBack) {
            finish();
        } else {
            if (adapter != null) {
                Intent intent = getIntent();
                intent.putExtra("selectedItems", selectedItems);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Deselecting removes the first recipient whose mail matches value and hides the save bar once
     * none remain. Selecting adds only a non-empty address not yet in emails, yet shows the save
     * bar in every case, including a duplicate or an empty address.
     */
    public void addSelectItem(String title, String priority, String value, boolean isSelected) {
        Recipient recipient = new Recipient();
        recipient.setName(title);
        recipient.setMail(value);
        if (!isSelected) {
            Iterator<Recipient> iterator = selectedItems.iterator();
            while (iterator.hasNext()) {
                Recipient next = iterator.next();
                String mail = next.getMail();
                if (StringUtils.hasLength(mail) && mail.equals(recipient.getMail())) {
                    iterator.remove();
                    // Keeps emails in step with selectedItems so the address can be picked again
                    // later.
                    emails.remove(value);
                    break;
                }
            }
            if (selectedItems.size() == 0) {
                llSave.setVisibility(View.GONE);
            }
        } else {
            if (StringUtils.hasLength(value) && !emails.contains(value)) {
                selectedItems.add(recipient);
                emails.add(value);
            }
            llSave.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_save:
            this.goBackward(false);
            break;
        case R.id.ll_custom_search:
            rlSearch.setVisibility(View.GONE);
            // Type 0 matches no animation case, so the bar is hidden at once.
            hideViewTranslate(0);
            showSearchView();
            break;
        case R.id.mask_layer_view:
            // The mask layer and the cancel button both reset the inline search panel and close
            // the keyboard.
            hideSearchView();
            ViewHelper.hideKeyboard(xSearch);
            break;
        case R.id.btn_cancel:
            hideSearchView();
            ViewHelper.hideKeyboard(xSearch);
            break;
        case R.id.ll_search:
            hideViewTranslate(0);
            showSearchView();
            break;
        }
    }

    /**
     * Passes the flat contact list and the adapter's current selection to SearchActivity (type
     * SEARCH_TYPE_SELECT_EMAIL). The result comes back under request code
     * ACTION_CONTACT_SEARCH.
     */
    private void showSearchView() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("search_type", SearchActivity.SEARCH_TYPE_SELECT_EMAIL);
        // The flat list built by showData, so search covers individual contacts rather than group
        // entries.
        intent.putExtra("search_old_data", mailContacts);
        // The current selection is passed along so the search screen can start with it.
        if (adapter != null && adapter.getSelectedContacts() != null) {
            intent.putExtra("search_select_list", adapter.getSelectedContacts());
        }
        startActivityForResult(intent, MailConstant.ACTION_CONTACT_SEARCH);
    }

    public void hideSearchView() {
        xSearch.setText("");
        this.headerView.setVisibility(View.VISIBLE);
        this.searchView.setVisibility(View.GONE);
        maskLayerView.setVisibility(View.GONE);
        if (searchHeaderView != null) {
            try {
                // Removing before re-adding keeps a single copy of the header in the list;
                // failures are swallowed.
                contactsList.getRefreshableView().removeHeaderView(searchHeaderView);
                contactsList.getRefreshableView().addHeaderView(searchHeaderView);
            } catch (Exception e) {

            }
        }
    }

    public boolean isSearchViewVisible() {
        boolean visible = false;
        if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            visible = true;
        }
        return visible;
    }

    @Override
    public void onScrollDown() {
        hideViewTranslate(1);
    }

    @Override
    public void onScrollUp() {
        // The bar is not brought back while the inline search panel is open.
        if (!isSearchViewVisible()) {
            showViewTranslate();
        }
    }

    @Override
    public void onScrollTop() {
        hideViewTranslate(2);
    }

    /**
     * Type 1 plays the slide-out animation, type 2 a 50 ms fade, and any other value hides the bar
     * without animation. Nothing happens when the bar is already hidden.
     */
    public void hideViewTranslate(int type) {
        if (rlSearch.getVisibility() == View.VISIBLE) {
            switch (type) {
            case 1:
                Animation hideAction = AnimationUtils.loadAnimation(this, R.anim.push_search_out);
                rlSearch.startAnimation(hideAction);
                break;
            case 2:
                AlphaAnimation action = new AlphaAnimation(1.0F, 0.0F);
                action.setDuration(50);
                rlSearch.startAnimation(action);
                break;
            }
            rlSearch.setVisibility(View.GONE);
        }

    }

    public void showViewTranslate() {
        // Only a hidden bar is animated in, so repeated scroll-up events do not restart the
        // animation.
        if (rlSearch.getVisibility() == View.GONE) {
            Animation showAction = AnimationUtils.loadAnimation(this, R.anim.push_search_in);
            rlSearch.startAnimation(showAction);
            rlSearch.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        loadData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If nothing has been shown yet and the DAO is ready, the cache read is retried;
        // otherwise, if a pull-to-refresh was under way when onStop cancelled the tasks, the
        // server load restarts.
        if (adapter == null && mailContactsDao != null) {
            loadLocalData();
        } else if (contactsList.isRefreshing()) {
            loadData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both tasks are cancelled when the screen stops; onRestart decides whether to start one
        // again.
        if (localDataTask != null) {
            localDataTask.cancel(true);
        }
        if (remoteDataTask != null) {
            remoteDataTask.cancel(true);
        }
    }
}
