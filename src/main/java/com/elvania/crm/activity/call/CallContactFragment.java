/*
 * Loads the call contact book from the server page by page into a pull-to-refresh list and dials
 * the number of a tapped row. Each load runs in an AsyncTask that makes the request on a
 * background thread, splits contacts with several numbers into one row per number, and then
 * updates the adapter and the load-more state on the main thread. One task and one request are
 * held at a time, and starting a load cancels both. Scrolling is reported to a shared
 * ScrollTabHolder, and an add-contact broadcast reloads from page one.
 */
package com.elvania.crm.activity.call;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.adapter.call.CallContactAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.data.model.call.CallContactPage;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallContactFragment extends BaseCallFragment implements ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, IScrollList
{
    private PullToRefreshListView contactListView;

    private Context mContext;

    /**
     * Holds one row per phone number rather than one per server contact; a refresh clears it and a
     * load-more appends to it.
     */
    private List<CallContact> contactList = new ArrayList<CallContact>();

    private CallContactAdapter callContactAdapter;

    private CallContactPage callContactPage;

    /**
     * Page number last reported by the server; a load-more asks for the page after it.
     */
    private int curContactPage = 1;

    /**
     * Stays 0 until the first OK page arrives; together with curContactPage it decides whether
     * pull-up stays enabled.
     */
    private int totalPage;

    private int fragmentPosition;

    //通信录
    private AsyncTask<Void, Void, Integer> remoteContactDataTask;

    /**
     * Pending request of the current task, kept so that a newer load or a cancellation can abort
     * it.
     */
    private RequestResult<CallContactPage> remoteContactDataRequestResult;

    private View searchLlayout;

    private ScrollTabHolder mHolder;

    private int iconId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    protected void findView(View view)
    {
        super.findView(view);

        contactListView = (PullToRefreshListView) view.findViewById(R.id.xlv_call_contact);
        contactListView.setDefaultEmptyView();
        contactListView.getRefreshableView().setCacheColorHint(0);

        // Both directions are enabled: pull-down reloads page one and pull-up loads the next page.
        contactListView.setMode(PullToRefreshBase.Mode.BOTH);
        contactListView.setOnRefreshListener(this);
        contactListView.setOnItemClickListener(this);
        contactListView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView baseEmptyView) {
                loadContactRemoteData(true);
            }
        });
        contactListView.setSelected(true);

        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll events go to the holder only once one is set, tagged with this fragment's
                // position.
                if(null != mHolder)
                    mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentPosition());
            }
        });
        
        contactListView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
            @Override
            public void onHeaderScroll(boolean isPinned, boolean canSlide, int scrollY) {
                // Header scrolls reach the holder only when the list reports that the header can
                // slide.
                if (null != mHolder && canSlide)
                    mHolder.onHeaderScroll(isPinned, scrollY, getFragmentPosition());
            }
        });

        // The spacer header goes in before the search header and so sits above it; both count
        // among the headers that onItemClick subtracts.
        setListHeader();
        searchLlayout = View.inflate(getActivity(), R.layout.custom_search_pop, null);
        searchLlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, SearchNetWorkActivity.class);
                i.putExtra("search_type", AmountUtil.SEARCH_CALL_TYPE);
                startActivity(i);
            }
        });
        contactListView.getRefreshableView().addHeaderView(searchLlayout);
    }

    private void init()
    {
        try
        {
            mContext = getActivity();
            // The first load always refreshes from page one; any exception while starting it is
            // printed and swallowed.
            loadContactRemoteData(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //通信录
    private void setContactData()
    {
        // The adapter is made on the first result and is later given the same list object again
        // through setItems.
        if (callContactAdapter == null)
        {
            callContactAdapter = new CallContactAdapter(contactList, R.layout.call_contact_item);
            contactListView.setAdapter(callContactAdapter);
        }
        else
        {
            callContactAdapter.setItems(contactList);
        }
    }

    /**
     * A refresh asks for page one and replaces the rows; otherwise it asks for curContactPage + 1
     * and appends. The old task is cancelled before the new one is stored.
     */
    private void loadContactRemoteData(final boolean isRefresh)
    {
        if (remoteContactDataTask != null)
        {
            remoteContactDataTask.cancel(true);
        }
        remoteContactDataTask = new AsyncTask<Void, Void, Integer>()
        {

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                contactListView.showLoading(null);
            }

            @Override
            protected Integer doInBackground(Void... params)
            {
                // -1 means no result or a non-OK status; 0 means an OK response with no page or no
                // items, or a failure while reading the response.
                int resultSize = -1;

                // Aborts the request held from an earlier task, since every task shares this one
                // field.
                if (remoteContactDataRequestResult != null)
                {
                    remoteContactDataRequestResult.cancle();
                    remoteContactDataRequestResult = null;
                }

                Map<String, String> data = new HashMap<String, String>();

                int curPage = 1;
                // Twenty contacts per page.
                int pageSize = 20;

                if (isRefresh)
                {
                    curPage = 1;
                }
                else
                {
                    curPage = curContactPage + 1;
                }

                data.put("curpage", String.valueOf(curPage));
                data.put("pageSize", String.valueOf(pageSize));

                // With no callback the proxy returns the RequestResult, which is read straight
                // away on this background thread.
                remoteContactDataRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<CallContactPage>>()
                {
                }.getType(), R.string.action_call_find_mail_list, data, null, true);

                try
                {
                    if (remoteContactDataRequestResult != null)
                    {
                        // Only an OK status changes the list; any other status leaves resultSize
                        // at -1 and the old rows in place.
                        if (Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(remoteContactDataRequestResult.getResultCode())))
                        {
                            resultSize = 0;
                            if (isRefresh)
                            {
                                // Rows are cleared only after an OK response, so a failed refresh
                                // keeps the previous rows.
                                contactList.clear();
                            }
                            callContactPage = remoteContactDataRequestResult.getResultData();

                            if (callContactPage != null)
                            {
                                // The page counters come from the server's reply, not from the
                                // page number that was requested.
                                curContactPage = callContactPage.getCurrentPage();
                                totalPage = callContactPage.getTotalPages();
                                List<CallContact> items = callContactPage.getItems();
                                if (items != null && items.size() > 0)
                                {
                                    for (CallContact contact : items)
                                    {
                                        String flag = StringUtils.hasLength(contact.getFlag()) ? contact.getFlag() : "";

                                        // For a contact flagged "contact", the compTel value moves
                                        // into custName and compTel is cleared, so that value is
                                        // neither dialled nor split into a row of its own.
                                        if ("contact".contentEquals(flag) && StringUtils.hasLength(contact.getCompTel()))
                                        {
                                            contact.setCustName(contact.getCompTel());
                                            contact.setCompTel(null);
                                        }

                                        // The original is added first and trimmed in place below.
                                        // Because the list holds that same object, the trimming
                                        // shows in its row, and the clones follow it.
                                        contactList.add(contact);

                                        // When a mobile phone is present, the original keeps only
                                        // the phone and tel and compTel each get a clone row.
                                        // Example: phone P, tel T and compTel C give rows P, then
                                        // T, then C.
                                        if (StringUtils.hasLength(contact.getPhone()))
                                        {
                                            if (StringUtils.hasLength(contact.getTel()))
                                            {
                                                CallContact phoneContact = contact.clone();
                                                phoneContact.setPhone(null);
                                                phoneContact.setCompTel(null);
                                                contactList.add(phoneContact);

                                                contact.setTel(null);
                                            }
                                            if (StringUtils.hasLength(contact.getCompTel()))
                                            {
                                                CallContact phoneContact = contact.clone();
                                                phoneContact.setTel(null);
                                                phoneContact.setPhone(null);
                                                contactList.add(phoneContact);

                                                contact.setCompTel(null);
                                            }

                                        }
                                        else
                                        {
                                            // With no phone, a contact holding both tel and
                                            // compTel becomes a tel row (the original) plus a
                                            // compTel clone; a contact with a single number stays
                                            // on one row.
                                            if (StringUtils.hasLength(contact.getTel()) && StringUtils.hasLength(contact.getCompTel()))
                                            {
                                                CallContact phoneContact = contact.clone();
                                                phoneContact.setTel(null);
                                                phoneContact.setPhone(null);
                                                contactList.add(phoneContact);

                                                contact.setCompTel(null);
                                            }
                                        }
                                    }
                                }
                                // resultSize counts server contacts, not the rows added by
                                // splitting; an empty or null item list gives 0 and still
                                // refreshes the adapter.
                                resultSize = items != null ? items.size() : 0;
                            }
                        }
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    resultSize = 0;
                }

                return resultSize;
            }

            @Override
            protected void onPostExecute(Integer resultSize)
            {
                super.onPostExecute(resultSize);

                // Refresh completion and the empty view are applied whatever the outcome. The
                // adapter is updated whenever the list may have changed, so only a missing result
                // or a non-OK status leaves its current rows.
                contactListView.onRefreshComplete(true);
                contactListView.showEmpty(null);

                if (resultSize.intValue() >= 0)
                {
                    setContactData();
                }

                // Runs even after a failure, using the page counters left by the last OK response.
                ListUtil.setListCanLoadMore(contactListView, totalPage, curContactPage);
            }

            @Override
            protected void onCancelled()
            {
                super.onCancelled();

                // Only the task still stored as current clears the shared fields. An old task
                // cancelled by a newer load gets this callback on the main thread after the new
                // task is stored, so it skips the block and the new request stays alive.
                if (remoteContactDataTask == this)
                {
                    if (remoteContactDataRequestResult != null)
                    {
                        remoteContactDataRequestResult.cancle();
                        remoteContactDataRequestResult = null;
                    }

                    remoteContactDataTask = null;
                }
            }
        };
        remoteContactDataTask.execute();
    }

    @Override
    protected int getLayoutResID()
    {
        return R.layout.call_contact_list;
    }

    @Override
    public String getTitle()
    {
        return MainApplication.getInstance().getContext().getString(R.string.call_history_contact_title);
    }

    @Override
    public int getIconId()
    {
        return this.iconId;
    }

    @Override
    public void setIconId(int iconId)
    {
        this.iconId = iconId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions include the header views, so their count is subtracted first; with the spacer
        // and search headers, position 2 maps to row 0. A tap on a header gives a negative index
        // and is ignored.
        int refreshPosition = position - contactListView.getRefreshableView().getHeaderViewsCount();

        if (refreshPosition < 0 || refreshPosition >= callContactAdapter.getCount())
        {
            return;
        }

        CallContact callContact = callContactAdapter.getItem(refreshPosition);

        if (callContact != null)
        {
            // compTel is preferred, then phone, then tel; a row with none of these passes tel as
            // it is.
            String phoneNumber = StringUtils.hasLength(callContact.getCompTel()) ? callContact.getCompTel()
            : StringUtils.hasLength(callContact.getPhone()) ? callContact.getPhone() : callContact.getTel();

            PhoneUtils.callHbyPhone(getActivity(), phoneNumber);
        }
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle extras)
    {
        super.onBroadcastReceive(action, extras);

        if (!StringUtils.hasLength(action))
        {
            return;
        }

        // A switch on a String compares with equals, so only the exact add-contact action reloads
        // from page one.
        switch (action)
        {
            case "com.elvania.crm.ACTION_ADD_CONTACT":
                loadContactRemoteData(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected List<String> getActionsLocal()
    {
        // Lists the one action that onBroadcastReceive handles.
        List<String> actions = new ArrayList<String>();
        actions.add("com.elvania.crm.ACTION_ADD_CONTACT");
        return actions;
    }

    @Override
    public void setFragmentPosition(int fragmentPosition) {
        this.fragmentPosition = fragmentPosition;
    }

    @Override
    public int getFragmentPosition() {
        return this.fragmentPosition;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder holder) {
        this.mHolder = holder;
    }

    @Override
    public void adjustScroll(int currentHeaderHeight) {
        // Only a fully collapsed header, height 0, sends the list back to its first row, and that
        // happens 10 ms later through a post on the list rather than at once.
        if(0 == currentHeaderHeight){
            contactListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    contactListView.getRefreshableView().setSelection(0);
                }
            }, 10);
        }
    }

    @Override
    public void setListHeader() {
        // Does nothing when no holder is set, so setScrollTabHolder has to run before findView for
        // the spacer to appear; the spacer is as tall as the holder's header.
        if (null != mHolder) {
            LinearLayout headerView = new LinearLayout(getActivity());
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHolder.getHeaderHeight()));
            contactListView.getRefreshableView().addHeaderView(headerView);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        return contactListView.getRefreshableView().getFirstVisiblePosition();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        loadContactRemoteData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        loadContactRemoteData(false);
    }

    @Override
    public void onDestroy()
    {
        // A still-running task is cancelled, and its onCancelled then aborts the pending request.
        if (remoteContactDataTask != null)
        {
            remoteContactDataTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * The page-change callbacks are required by the interface but do nothing here.
     */
    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
