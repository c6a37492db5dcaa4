/*
 * Shows the device's phone contacts in a list with pinned letter headers and an alphabet side bar,
 * and dials a contact when it is tapped. findView wires up the list, a search row, the side bar
 * and the scroll callbacks. onActivityCreated then runs init, which loads the contacts in an
 * AsyncTask and gives them to setContactData on the main thread. Scroll and header-scroll events
 * go to a ScrollTabHolder together with this fragment's position. Before SearchActivity starts,
 * the loaded contacts are copied into a SearchDataSetHolder, and the get/set dataset methods read
 * and write that holder.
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
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.adapter.call.PhoneContactAdapter;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.call.CallUtil;
import com.elvania.crm.widget.ResizeLinearLayout;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.sortlist.SideBar;
import com.elvania.crm.widget.sortlist.SuspendingHeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneContactsFragment extends BaseCallFragment implements AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, SearchDataSetAccessible<CallContact> {

    private Logger logger = LoggerFactory.getLogger(PhoneContactsFragment.class);
    private SideBar sideBar;
    private PhoneContactAdapter adapter;
    private SuspendingHeaderListView pinnedHeaderListView;
    private TextView tv_show;
    private Context mContext;
    /**
     * Written by init's background task and read in onPostExecute and by the search row's click
     * handler; null until a load finishes.
     */
    private ArrayList<CallContact> callContacts;
    /**
     * May be null; every use checks for null first, so with no holder the scroll forwarding and
     * the spacer header are skipped.
     */
    private ScrollTabHolder mHolder;
    private int fragmentPosition;
    /**
     * Kept so that a reload or onDestroy can cancel a load that is still running.
     */
    private AsyncTask localPhoneDatecTask;
    private int iconId;
    private SearchDataSetHolder<CallContact> searchDataSetHolder = new SearchDataSetHolder<>();
    
    /**
     * INVISIBLE rather than GONE, so hiding the side bar keeps its layout space.
     */
    private ResizeLinearLayout.OnLinearLayoutResizeListener resizeListener = new ResizeLinearLayout.OnLinearLayoutResizeListener() {
        
        @Override
        public void onResize(boolean hide, int heigth) {
            setSideBarStatus(hide);
        }
    };
    
    private View searchLlayout;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public List<CallContact> getFilterDataSet() {
        
        return searchDataSetHolder.getFilterDataSet();
    }
    
    @Override
    public void setFilterDataSet(List<CallContact> data) {
        searchDataSetHolder.setFilterDataSet(data);
    }
    
    @Override
    public List<CallContact> getSelectedDataSet() {
        
        return searchDataSetHolder.getSelectedDataSet();
    }
    
    @Override
    public void setSelectedDataSet(List<CallContact> selectedDataSet) {
        searchDataSetHolder.setSelectedDataSet(selectedDataSet);
    }
    
    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.phone_contact_list;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        pinnedHeaderListView = (SuspendingHeaderListView) view.findViewById(R.id.xlv_phone_contact);
        // Reset so that the first load after the view is rebuilt binds a new adapter to the new
        // list view.
        adapter = null;
        pinnedHeaderListView.setDefaultEmptyView();
        View suspendingView = view.findViewById(R.id.text_contacts_header_index);
        pinnedHeaderListView.setSuspendingView(suspendingView, (TextView) suspendingView);
        pinnedHeaderListView.setOnItemClickListener(this);
        // With the mode disabled, the refresh listener set next does not fire from a user pull
        // unless the mode is changed.
        pinnedHeaderListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pinnedHeaderListView.setOnRefreshListener(this);
        pinnedHeaderListView.setSelected(true);
        pinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mHolder != null) {
                    // The fragment position tells the holder which tab scrolled.
                    mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,
                            getFragmentPosition());
                }
            }
        });

        searchLlayout = View.inflate(getActivity(), R.layout.custom_search_pop, null);
        searchLlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("search_type", AmountUtil.SEARCH_PHONE_TYPE);
                intent.putExtra("callingActivity", getActivity().getClass().getName());
                if (mContext instanceof CallHistoryMainActivity) {
                    
                    CallHistoryMainActivity activity = (CallHistoryMainActivity)mContext;
                    CallHistoryMainActivity.setSearchIndex(3);
                    
                    // The holder is cleared and then filled with the full contact list, so the
                    // search screen filters the current contacts; the list is null if no load has
                    // finished.
                    searchDataSetHolder.clear();
                    searchDataSetHolder.setFilterDataSet(callContacts);
                }
                getActivity().startActivity(intent);
                
            }
        });

        pinnedHeaderListView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {

            @Override
            public void onHeaderScroll(boolean expand, boolean headerVisible, int y) {
                if (mHolder != null && headerVisible) {
                    mHolder.onHeaderScroll(expand, y, getFragmentPosition());
                }
            }
        });

        // Order matters: the optional spacer is added before the search row, so the header count
        // is 1 or 2. onItemClick and onTouchingLetterChanged both correct positions by that count.
        setListHeader();
        pinnedHeaderListView.getRefreshableView().addHeaderView(searchLlayout);
        tv_show = (TextView) view.findViewById(R.id.tv);
        sideBar = (SideBar) view.findViewById(R.id.sideBar);
        sideBar.setTextView(tv_show);
        sideBar.setShowHeader(true);
        sideBar.setOnTouchingLetterChangedListener(this);
    }

    private void init() {

        pinnedHeaderListView.showLoading(null);
        mContext = getActivity();
        // A previous load is cancelled first, so two tasks do not both write callContacts.
        if (localPhoneDatecTask != null) {
            localPhoneDatecTask.cancel(true);
        }
        localPhoneDatecTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // Runs off the main thread; the result is passed through the field rather than the
                // return value.
                callContacts = CallUtil.getPhoneContacts(getActivity());

                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                // Only a non-empty list reaches the adapter; a null or empty result leaves any
                // existing items unchanged.
                if (callContacts != null && callContacts.size() > 0) {
                    pinnedHeaderListView.onRefreshComplete(true);
                    setContactData(callContacts);
                }
                else {
                    pinnedHeaderListView.onRefreshComplete();
                }
                pinnedHeaderListView.showEmpty(null);
            }
        }.execute();

    }

    /**
     * The adapter is created on the first load for each list view; later loads swap its items so the list keeps
     * the same adapter.
     */
    private void setContactData(List<CallContact> callContact) {
        if (adapter == null) {
            adapter = new PhoneContactAdapter(callContact, R.layout.call_contact_item_all);
            pinnedHeaderListView.setAdapter(adapter);
        }
        else {
            adapter.setItems(callContact);
        }
    }

    @Override
    public String getTitle() {
        return MainApplication.getInstance().getContext().getString(R.string.call_local_title);
    }

    @Override
    public int getIconId() {

        return iconId;
    }

    @Override
    public void setIconId(int id) {
        this.iconId = id;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the header views, so the header count is subtracted to get the
        // adapter index. For example, with spacer and search row present, position 2 is adapter
        // item 0.
        CallContact item = adapter.getItem(position - pinnedHeaderListView.getRefreshableView().getHeaderViewsCount());
        if (item != null) {
            String phone = item.getPhone();
            // Dialing is skipped when the contact has no phone number.
            if (StringUtils.hasLength(phone)) {
                PhoneUtils.callHbyPhone(getActivity(), phone);
            }
        }
    }
    
    private void setSideBarStatus(boolean hide) {
        // The listener can fire before findView has set the side bar.
        if (sideBar == null) {
            return;
        }
        
        if (!hide) {
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Rerunning init cancels any load in progress before starting a new one.
        init();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }


    @Override
    public void onTouchingLetterChanged(String s) {
        if (adapter == null) {
            return;
        }
        // The arrow entry jumps to list position 0, which shows the headers as well.
        if ("↑".equals(s)) {
            pinnedHeaderListView.getRefreshableView().setSelection(0);
        }
        else {
            int position = adapter.getPositionForSection(s.charAt(0));
            // -1 means no contact falls under that letter, so the list stays where it is;
            // otherwise the header count is added to turn the adapter position into a list
            // position.
            if (position != -1) {
                pinnedHeaderListView.getRefreshableView().setSelection(
                        position + pinnedHeaderListView.getRefreshableView().getHeaderViewsCount());
            }
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Scroll the list back to the top shortly after the header is fully expanded
        if (scrollHeight == 0) {
            // Any scrollHeight other than zero leaves the list untouched.
            pinnedHeaderListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pinnedHeaderListView.getRefreshableView().setSelection(0);
                }

            }, 10);

        }
    }

    @Override
    public void setFragmentPosition(int position) {
        this.fragmentPosition = position;

    }

    @Override
    public int getFragmentPosition() {
        return fragmentPosition;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        this.mHolder = scrollTabHolder;
    }

    @Override
    public void setListHeader() {
        // Adds an empty view as tall as the holder's header so list content starts below it. When
        // this is called from findView, the holder must already be set or no spacer is added.
        if (mHolder != null) {
            View view = new LinearLayout(getActivity());
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHolder.getHeaderHeight()));
            pinnedHeaderListView.getRefreshableView().addHeaderView(view);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        return pinnedHeaderListView.getRefreshableView().getFirstVisiblePosition();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // cancel(true) may interrupt the load, and a cancelled AsyncTask skips onPostExecute, so
        // views are not updated after destruction.
        if (localPhoneDatecTask != null) {
            localPhoneDatecTask.cancel(true);
        }
    }

}
