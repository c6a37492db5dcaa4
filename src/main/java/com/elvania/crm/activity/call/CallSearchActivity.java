/*
 * Searches contacts on the server by keyword and shows them in a pull-to-refresh list, 20 per
 * page. doSearch stores the keyword, empties the adapter and starts a fresh load, and pulling up
 * at the end loads the next page with the same keyword. Each load runs in an AsyncTask that
 * fetches a page in the background and splits each contact into one list entry per matching
 * number, all appended to the shared contactList, which onPostExecute then hands to the adapter.
 * Only one load runs at a time: starting another cancels the previous one. Tapping an entry dials
 * that entry's number.
 */
package com.elvania.crm.activity.call;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.call.CallContactAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.data.model.call.CallContactPage;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.search.BaseSearchUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs the two-argument constructor: the no-argument one leaves mContext and contactListView
 * null, and both are used by every load and click.
 */
public class CallSearchActivity extends BaseSearchUtil {
    private PullToRefreshListView contactListView;

    private Context mContext;
    /**
     * Last page received; it persists across loads and decides whether more pages can be pulled.
     */
    private CallContactPage callContactPage;
    private String keyWords;
    /**
     * One list shared by every page load. A refresh clears it and a next-page load appends to it,
     * and the adapter is given this same list.
     */
    private List<CallContact> contactList = new ArrayList<CallContact>();
    private CallContactAdapter callContactAdapter;
    private AsyncTask<Void, Void, Integer> remoteContactDataTask;
    private RequestResult<CallContactPage> remoteContactDataRequestResult;
    /**
     * Last page number loaded, starting at 1. Together with isRefresh it decides which page the
     * next request asks for.
     */
    private int curContactPage = 1;

    public CallSearchActivity() {

    }

    public CallSearchActivity(Context context, PullToRefreshListView listView) {
        this.mContext = context;
        this.contactListView = listView;
    }

    private void setContactData() {
        // The adapter is built once, on the first successful load. Later loads only pass the list
        // back in with setItems.
        if (callContactAdapter == null) {
            callContactAdapter = new CallContactAdapter(contactList, R.layout.call_contact_item);
            contactListView.setAdapter(callContactAdapter);
        } else {
            callContactAdapter.setItems(contactList);
        }
    }

    private void loadContactRemoteData(final boolean isRefresh, final String keyword) {
        if (!StringUtils.hasLength(keyword)) {
            return;
        }

        // Cancelling the running task makes its onCancelled return early, because by then
        // remoteContactDataTask already points at the new task.
        if (this.remoteContactDataTask != null) {
            this.remoteContactDataTask.cancel(true);
        }
        this.remoteContactDataTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                contactListView.showLoading(null);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // A request still held from an earlier load is cancelled before a new one is
                // issued.
                if (remoteContactDataRequestResult != null) {
                    remoteContactDataRequestResult.cancle();
                    remoteContactDataRequestResult = null;
                }
                Map<String, String> urlParams = new HashMap<String, String>();
                // A refresh always asks for page 1, and a next-page load asks for one past the
                // current page. For example, curContactPage 2 requests page 3.
                urlParams.put("curpage", String.valueOf(isRefresh ? 1 : curContactPage + 1));
                urlParams.put("pageSize", String.valueOf(20));
                urlParams.put("keyword", keyword);
                // search
                remoteContactDataRequestResult = HttpRequestProxy.getInstance().request(
                        new TypeToken<Result<CallContactPage>>() {
                        }.getType(), R.string.action_call_find_mail_list, urlParams, null, true);
                try {
                    if (remoteContactDataRequestResult != null
                            && Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode
                                    .valueOf(remoteContactDataRequestResult.getResultCode()))) {
                        // The list is cleared only once the answer is OK, so a failed refresh
                        // keeps the old entries.
                        if (isRefresh) {
                            contactList.clear();
                        }
                        callContactPage = remoteContactDataRequestResult.getResultData();
                        if (callContactPage != null) {
                            // Once curContactPage has reached the total it stays there, and
                            // otherwise it takes the page the server reports. With 3 total pages,
                            // a current page of 1 and a server answer of 2, the result is 2.
                            curContactPage = curContactPage == callContactPage.getTotalPages() ? callContactPage.getTotalPages() : callContactPage.getCurrentPage();
                            List<CallContact> items = callContactPage.getItems();
                            if (items != null && items.size() > 0) {
                                for (CallContact con : items) {
                                    String flag = (StringUtils.hasLength(con.getFlag()) ? con
                                            .getFlag() : "");
                                    // For entries flagged "contact", the company number is moved
                                    // into custName and cleared, so it shows as a name and is not
                                    // offered as a number.
                                    if ("contact".contentEquals(flag) && StringUtils.hasLength(con.getCompTel())) {
                                        con.setCustName(con.getCompTel());
                                        con.setCompTel(null);
                                    }
                                    // The original entry keeps only the mobile phone, and tel and
                                    // compTel each become a separate clone holding that one
                                    // number. A clone is added only if the name, custName or its
                                    // own number contains the keyword. The field is nulled on the
                                    // original either way. For example, a name matching the
                                    // keyword with all three numbers set gives three entries,
                                    // while a keyword found only in the phone gives one. A contact
                                    // with neither phone nor tel adds nothing, even if compTel is
                                    // set.
                                    if (StringUtils.hasLength(con.getPhone())) {
                                        if ((StringUtils.hasLength(con.getName()) && con.getName().contains(keyword))
                                                || (StringUtils.hasLength(con.getCustName()) && con.getCustName().contains(keyword))
                                                || con.getPhone().contains(keyword)) {
                                            contactList.add(con);
                                        }
                                        if (StringUtils.hasLength(con.getTel())) {
                                            if ((StringUtils.hasLength(con.getName()) && con.getName().contains(keyword))
                                                    || (StringUtils.hasLength(con.getCustName()) && con.getCustName().contains(keyword))
                                                    || con.getTel().contains(keyword)) {
                                                // Cloned before tel is nulled on the original, so
                                                // the clone keeps the tel number.
                                                CallContact callContact = con.clone();
                                                callContact.setPhone(null);
                                                callContact.setCompTel(null);
                                                contactList.add(callContact);
                                            }
                                            con.setTel(null);
                                        }
                                        if (StringUtils.hasLength(con.getCompTel())) {
                                            if ((StringUtils.hasLength(con.getName()) && con.getName().contains(keyword))
                                                    || (StringUtils.hasLength(con.getCustName()) && con.getCustName().contains(keyword))
                                                    || con.getCompTel().contains(keyword)) {
                                                CallContact callContact = con.clone();
                                                callContact.setTel(null);
                                                callContact.setPhone(null);
                                                contactList.add(callContact);
                                            }
                                            con.setCompTel(null);
                                        }
                                    } else if (StringUtils.hasLength(con.getTel())) {
                                        if ((StringUtils.hasLength(con.getName()) && con.getName().contains(keyword))
                                                || (StringUtils.hasLength(con.getCustName()) && con.getCustName().contains(keyword))
                                                || con.getTel().contains(keyword)) {
                                            contactList.add(con);
                                        }
                                        if (StringUtils.hasLength(con.getCompTel())) {
                                            if ((StringUtils.hasLength(con.getName()) && con.getName().contains(keyword))
                                                    || (StringUtils.hasLength(con.getCustName()) && con.getCustName().contains(keyword))
                                                    || con.getCompTel().contains(keyword)) {
                                                CallContact callContact = con.clone();
                                                callContact.setTel(null);
                                                callContact.setPhone(null);
                                                contactList.add(callContact);
                                            }
                                            con.setCompTel(null);
                                        }
                                    }
                                }
                            }
                            // This counts the items the server sent, not the entries added after
                            // splitting and filtering.
                            return items != null ? items.size() : 0;
                        }
                        // An OK answer without a page is an empty result, not an error.
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing result, a non-OK code or an exception all give -1, which onPostExecute
                // shows as an error.
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Any non-negative count is success, zero included.
                if (result.intValue() >= 0) {
                    contactListView.onRefreshComplete(true);
                    contactListView.showEmpty(null);
                    setContactData();
                } else {
                    contactListView.onRefreshComplete();
                    contactListView.showError(null);
                }
                // Loading more is switched off once the server's current page equals the total.
                // Otherwise pulling from the end stays on so the next page can be fetched. This
                // uses the last page received, which may come from an earlier load.
                if (callContactPage != null
                        && callContactPage.getCurrentPage() == callContactPage.getTotalPages()) {
                    contactListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    contactListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Only the task that is still current clears the shared request and task fields,
                // so a superseded task cannot wipe out its replacement.
                if (remoteContactDataTask != this) {
                    return;
                }
                if (remoteContactDataRequestResult != null) {
                    remoteContactDataRequestResult.cancle();
                    remoteContactDataRequestResult = null;
                }
                remoteContactDataTask = null;
            }
        };

        this.remoteContactDataTask.execute();
    }

    /**
     * Cancels any running load so that no result arrives after the screen stops.
     */
    protected void onStop() {
        if (remoteContactDataTask != null) {
            remoteContactDataTask.cancel(true);
        }
    }

    /**
     * 滑动到底部，刷新
     */
    @Override
    public void onPullUpToRefresh() {
        loadContactRemoteData(false, keyWords);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh() {
        // Pulling down does not reload. It only ends the refresh animation.
        contactListView.onRefreshComplete();
    }

    private void goBack() {
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        // List positions are one ahead of adapter indexes, so position 0 is ignored and the item
        // is read at position minus one.
        if (position > 0 && ((position - 2) < callContactAdapter.getCount())) {
            CallContact item = callContactAdapter.getItem(position-1);
            if (item != null) {
                // The company number comes first, then the mobile phone, then tel. Each split
                // entry holds a single number, so this picks that entry's own number.
                String number = StringUtils.hasLength(item.getCompTel()) ? item.getCompTel()
                        : (StringUtils.hasLength(item.getPhone()) ? item.getPhone() : item.getTel());
                // mContext must be a FragmentActivity here, or the cast fails.
                PhoneUtils.callHbyPhone((FragmentActivity) mContext, number);
            }
        }
    }

    /**
     * 搜索
     *
     * @param keyWords
     */
    @Override
    public void doSearch(String keyWords) {
        super.doSearch(keyWords);
        this.keyWords = keyWords;
        // Old results are removed at once, so they are not shown while the new search is loading.
        if(callContactAdapter != null) {
            callContactAdapter.setItems(null);
        }
        loadContactRemoteData(true, this.keyWords);
    }

}
