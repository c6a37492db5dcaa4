/*
 * Hosts a four-tab call screen (call history, customer contacts, company contacts, phone contacts)
 * in a pager that cannot be swiped, with a shared header above the lists that shows the call time
 * fetched from the server. Fragments report their list scrolling through the ScrollTabHolder
 * callbacks, and the activity moves the shared header up as they scroll, down to a fixed limit,
 * and puts it back when the tab changes. Page events from the indicator are passed on to
 * registered listeners and also update the top-bar title. Search data calls go to the fragment at
 * the static searchIndex. The header button either opens the purchase screen or sends an IM text
 * asking for more time, and on first use a chained guide points at the top-bar icons.
 */
package com.elvania.crm.activity.call;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.githang.viewpagerindicator.CallHistoryListPageIndicator;
import com.sytalin.saas.icrm.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nineoldandroids.view.ViewHelper;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.tenant.BuyCallTimeActivity;
import com.elvania.crm.adapter.call.CallFragmentPagerAdapter;
import com.elvania.crm.data.model.call.CallTimeInfo;
import com.elvania.crm.fragment.CompanyContactsFragment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.NoScrollViewPager;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.guide.XCommonGuideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class CallHistoryMainActivity extends CommonActivity implements
        OnClickListener, OnPageChangeListener,
        SearchDataSetAccessible<Fragment>, ScrollTabHolder {

    /**
     * 如果系统版本号小于11(系统版本 <3.0)就需要重新布局<br>
     */
    public static final boolean NEED_RELAYOUT = Integer.valueOf(Build.VERSION.SDK) < 11;

    /**
     * Static, so every instance shares it; it picks which tab's fragment the
     * SearchDataSetAccessible methods delegate to, and a value outside 0..count-1 turns them into
     * no-ops that return null.
     */
    private static int searchIndex = 0;
    
    private Context mContext;
    private NoScrollViewPager mViewPager;
    private CallHistoryListPageIndicator pageIndicator;
    /**
     * Built by initFragments; each fragment's position must equal its index here, because lists is
     * keyed by index and the scroll callbacks compare the reported position with the pager's
     * current item.
     */
    private List<BaseCallFragment> fragments;
    
    private CallFragmentPagerAdapter pagerAdapter;
    /**
     * Receives all three pager callbacks in registration order; register keeps it free of
     * duplicates.
     */
    private ArrayList<OnPageChangeListener> pageChangeListenerList = new ArrayList<OnPageChangeListener>();
    /**
     * Filled in initView with keys 0..3 in order, so valueAt(i) and get(i) give the same fragment.
     */
    private SparseArrayCompat<IScrollList> lists = new SparseArrayCompat<IScrollList>();
    private View header; // 列表头部
    /**
     * Set only by getHeaderHeight; used in getScrollY for rows past the second list position.
     */
    private int headerHeight;
    /**
     * Lowest allowed header offset (negative), set by getHeaderHeight; it stays 0 until that runs,
     * and then onScroll cannot move the header up at all.
     */
    private int headerTranslationDis;
    /**
     * Last header offset reported by the current page through onHeaderScroll.
     */
    private int headerScrollSize = 0;
    /**
     * Current vertical offset of the header; 0 means fully shown, negative values move it up.
     */
    private int headerTop = 0;
    /**
     * Set on each page switch so the new page's first scroll event, while headerScrollSize is 0,
     * is skipped and the reset header position is kept.
     */
    private boolean reLocation;

    /**
     * Index of the selected page; onPageSelected reads the old value before it overwrites it.
     */
    private int currentItem = 0;
    
    /**
     * Null until the request in getCallTimeInfo succeeds, and until then the buy button does
     * nothing.
     */
    private CallTimeInfo callTimeInfo;
    private TextView callDurationLastTimeTv;
    private TextView callProgressScale;
    private TextView callBuyTimeBtn;
    private ProgressBar callDurationProgress;
    private TextView callDurationLastTipTv;
    /**
     * Boxed, so onBtnCallBuyTimeBtn can tell an unset value from false; initHeaderView sets it.
     */
    private Boolean isSuperUser;
    
    /**
     * Handle to the in-flight call time request, cancelled before a new one starts and in
     * onDestroy.
     */
    private RequestResult<CallTimeInfo> callTimeInfoRequestResult;
    private XCommonGuideView xCommonGuideView; 

    /**
     * A null listener is ignored, and a listener already in the list (by equals) is not added a
     * second time.
     */
    public void registerPageTabChangeListener(OnPageChangeListener changeListener) {
        if (changeListener == null) {
            return;
        }
        if (!pageChangeListenerList.contains(changeListener)) {
            pageChangeListenerList.add(changeListener);
        }
    }

    /**
     * A null listener is ignored; otherwise one matching entry is removed.
     */
    public void unRegisterPageChangeListener(OnPageChangeListener changeListener) {
        if (changeListener == null) {
            return;
        }
        if (pageChangeListenerList.contains(changeListener)) {
            pageChangeListenerList.remove(changeListener);
        }
    }

    public static int getSearchIndex() {
        return searchIndex;
    }

    public static void setSearchIndex(int searchIndex) {
        CallHistoryMainActivity.searchIndex = searchIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(
                getResources().getString(R.string.call_history_title));
        setTvRightNext(0, R.mipmap.call_keyboard);
        setTvRightLastDraw(R.mipmap.common_setting);
        // initView runs before mContext is set, so mContext is still null while initView runs.
        initView();
        mContext = this;
    }

    protected int getLayoutResID() {
        return R.layout.call_history_main;
    }

    /**
     * The header is first bound to an empty CallTimeInfo so it shows placeholder values, and the
     * request then rebinds it on success.
     */
    protected void initView() {
        initHeaderView(null);
        getCallTimeInfo();

        mViewPager = (NoScrollViewPager) findViewById(R.id.call_view_pager);
        // Swiping is off, so tabs change only through the indicator.
        mViewPager.setNoScroll(true);
        // A limit of 4 with four pages keeps every fragment alive, which is why the scroll
        // callbacks must filter by the current page.
        mViewPager.setOffscreenPageLimit(4);
        pageIndicator = (CallHistoryListPageIndicator) findViewById(R.id.call_indicator);
        pageIndicator.setOnPageChangeListener(this);
        fragments = initFragments();
        pagerAdapter = new CallFragmentPagerAdapter(fragments,
                getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(mViewPager);
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                lists.put(i, fragments.get(i));
            }
        }
        guideView();
    }
    
    /**
     * Called twice: with null at startup and with the server data on success, and each call finds
     * the views again and rebinds them.
     */
    private void initHeaderView(CallTimeInfo timeInfo){
        if(timeInfo == null) {
            logger.debug("Calltime initHeaderView: callTimeInfo is null, construct one");
            timeInfo = new CallTimeInfo();
        }
        logger.debug("Calltime initHeaderView: callTimeInfo -> " + (timeInfo != null ? timeInfo.toString() : "null"));
        header = findViewById(R.id.header);

        this.callDurationLastTipTv = (TextView) findViewById(R.id.call_tv_duration_last);
        this.callDurationLastTimeTv = (TextView) findViewById(R.id.call_tv_duration_time);
        // For example, leftTime 0 hides the remaining-time text and leaves the tip at its layout
        // text, while leftTime 25 shows both the tip and the text formatted with 25.
        if(timeInfo.getLeftTime() > 0) {
            this.callDurationLastTipTv.setText(R.string.call_header_duration_tips_duration);
            callDurationLastTimeTv.setVisibility(View.VISIBLE);
            callDurationLastTimeTv.setText(String.format(getString(R.string.call_header_duration_tips_duration_last),
                    timeInfo.getLeftTime()));
        } else {
            callDurationLastTimeTv.setVisibility(View.GONE);
        }
        callBuyTimeBtn = (TextView) findViewById(R.id.call_btn_buy_time);
        callBuyTimeBtn.setOnClickListener(this);
        // True only when both ids are non-null and equal as long values; false in any other case.
        isSuperUser = DataUtils.getUserId() != null && DataUtils.getDbUserId() != null &&
                DataUtils.getUserId().longValue() == DataUtils.getDbUserId().longValue();
        logger.debug("Calltime initHeaderView: isSuperUser -> " + isSuperUser);
        callBuyTimeBtn.setText(isSuperUser ?
                R.string.call_header_duration_btn_buy :
                R.string.call_header_duration_btn_request);
        callDurationProgress = (ProgressBar) findViewById(R.id.call_progress_duration);
        // For example, usedTime 30 of totalTime 100 fills the bar to 30%, and the scale text is
        // formatted with 30 and 100.
        callDurationProgress.setMax(timeInfo.getTotalTime());
        callDurationProgress.setProgress(timeInfo.getUsedTime());
        callProgressScale = (TextView) findViewById(R.id.call_progress_scale_text);
        callProgressScale.setText(String.format(getString(R.string.call_header_duration_progress_scale),
                timeInfo.getUsedTime(), timeInfo.getTotalTime()));
    }

    /**
     * The order sets the tab order, and each fragment gets its icon, this activity as scroll
     * holder, and a position that must match both its index and the cases in setTitleName.
     */
    private List<BaseCallFragment> initFragments() {
        List<BaseCallFragment> fragments = new ArrayList<BaseCallFragment>();
        BaseCallFragment historyListFragment = new CallHistoryListFragment();
        historyListFragment.setIconId(R.drawable.tab_call_history_selector);
        historyListFragment.setScrollTabHolder(this);
        historyListFragment.setFragmentPosition(0);
        fragments.add(historyListFragment);
        
        BaseCallFragment customerFragment = new CallContactFragment();
        customerFragment.setIconId(R.drawable.tab_call_client_selector);
        customerFragment.setScrollTabHolder(this);
        customerFragment.setFragmentPosition(1);
        fragments.add(customerFragment);
        
        BaseCallFragment companyFragment = new CompanyContactsFragment();
        companyFragment.setIconId(R.drawable.tab_call_conpany_selector);
        companyFragment.setScrollTabHolder(this);
        companyFragment.setFragmentPosition(2);
        fragments.add(companyFragment);
        
        BaseCallFragment phoneFragment = new PhoneContactsFragment();
        phoneFragment.setIconId(R.drawable.tab_call_local_selector);
        phoneFragment.setScrollTabHolder(this);
        phoneFragment.setFragmentPosition(3);
        fragments.add(phoneFragment);
        return fragments;
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        // Closes the screen on the back icon.
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        // The keypad icon opens the dialer screen.
        Intent intent = new Intent(this, CallPhoneActivity.class);
        startActivity(intent);
    }

    /**
     * 电话系统设置
     */
    @Override
    protected void onTvRightLastClick() {
        super.onTvRightLastClick();
        Intent intent = new Intent(this, HbyCallSettingActivity.class);
        // Passes the title string resource id and the module name to the settings screen as
        // extras.
        intent.putExtra("topBar", R.string.setting_item_call_setting);
        intent.putExtra("moduleName", "call");
        startActivity(intent);
    }

    /**
     * 异步获取呼叫时长 信息
     */

    private void getCallTimeInfo() {
        // Cancels an earlier request so only the latest response rebinds the header.
        if(callTimeInfoRequestResult != null) {
            callTimeInfoRequestResult.cancle();
            callTimeInfoRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf turns a null id into the text "null", so the request is still sent.
        params.put("userId", String.valueOf(DataUtils.getUserId()));
        callTimeInfoRequestResult = HttpRequestProxy.getInstance().request(CallTimeInfo.class,
                R.string.action_call_get_call_time_info, params, new SubRequestCallback<CallTimeInfo>() {
                    @Override
                    public void success(CallTimeInfo dataModel) {
                        // Stores the data for the buy button before the header is rebuilt from it.
                        callTimeInfo = dataModel;
                        initHeaderView(dataModel);
                    }

                    @Override
					public void responseError(int errorCode, String errorMsg) {
						// Only this error code starts FunctionUpgradeTask with the server's
						// message; other errors and server failures leave the header on its
						// placeholder values.
						if (errorCode == 999666){
		                    new FunctionUpgradeTask(mContext,errorMsg).execute();
		                }
					}

					@Override
                    public void serverFailure(RetrofitError error) {
                    }
                }, new Boolean[] { true });
    }

    @Override
    public void onClick(View v) {
        // Only the buy button is handled; other views fall through.
        switch (v.getId()) {
        case R.id.call_btn_buy_time :
            onBtnCallBuyTimeBtn(callTimeInfo);
            break;
        default:
            break;
        }
    }
    
    /**
     * Needs both the call time data and isSuperUser set; if either is missing it logs and returns.
     * A superuser opens the purchase screen, and any other user gets the request dialog.
     */
    private void onBtnCallBuyTimeBtn(final CallTimeInfo callTimeInfo) {
        if(callTimeInfo == null) {
            logger.error("Calltime onBtnCallBuyTimeBtn: callTimeInfo is null");
            return;
        }
        if(isSuperUser == null) {
            logger.error("Calltime onBtnCallBuyTimeBtn: isSuperUser is null");
            return;
        }
        if(isSuperUser) {
            Intent intent = new Intent(this, BuyCallTimeActivity.class);
            startActivity(intent);
        } else {
            showRequestCallTimeConfirmDialog(callTimeInfo);
        }
    }
    
    /**
     * Looks up the IM account of the employee for the db user id and, when it is non-empty, shows
     * a confirm dialog whose confirm action sends a text message to that account.
     */
    private void showRequestCallTimeConfirmDialog(final CallTimeInfo callTimeInfo) {
        if(callTimeInfo == null) {
            logger.error("Calltime showRequestCallTimeConfirmDialog: param callTimeInfo is null, return");
            return;
        }
        final String imAccount;
        try {
            imAccount = DataUtils.getEmployee(DataUtils.getDbUserId()).getImAccountId();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            if (!StringUtils.hasLength(null)) {
                logger.error("Calltime showRequestCallTimeConfirmDialog: No ImAccount");
                return;
            }
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog
                    .setMessageText(getString(R.string.call_header_duration_request_dialog_tip));
            confirmDialog.setCenter(true);
            confirmDialog.setShowConfirm(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    int leftTime = callTimeInfo.getLeftTime();
                    String messageTemplate = leftTime < 0 ?
                            getString(R.string.call_header_duration_request_im_out_time) :
                            getString(callTimeInfo.getCallTime() == 1 ?
                                    R.string.call_header_duration_request_im_message_settinged :
                                    R.string.call_header_duration_request_im_message_no_setting);
                    String message = String.format(messageTemplate,
                            leftTime < 0 ? -leftTime : leftTime);
                    IMMessage imMsg = MessageBuilder.createTextMessage(null,
                            SessionTypeEnum.P2P, message);
                    NIMClient.getService(MsgService.class).sendMessage(imMsg, true);
                    Utils.showToast(R.string.call_header_duration_request_dialog_Toast);
                }
            });

            confirmDialog.show();
            return;
        }
        // With no IM account nothing is shown and nothing is sent.
        if (!StringUtils.hasLength(imAccount)) {
            logger.error("Calltime showRequestCallTimeConfirmDialog: No ImAccount");
            return;
        }
        // The dialog text is fixed, and the IM message is built only when the user confirms.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog
                .setMessageText(getString(R.string.call_header_duration_request_dialog_tip));
        confirmDialog.setCenter(true);
        confirmDialog.setShowConfirm(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // A negative leftTime picks the out-of-time template with its absolute value, for
                // example -15 formats 15; otherwise getCallTime() == 1 picks the "settinged"
                // template, so leftTime 20 with callTime 1 formats 20 into it, and any other value
                // picks the "no setting" template.
                int leftTime = callTimeInfo.getLeftTime();
                String messageTemplate = leftTime < 0 ?
                        getString(R.string.call_header_duration_request_im_out_time) :
                        getString(callTimeInfo.getCallTime() == 1 ?
                                R.string.call_header_duration_request_im_message_settinged :
                                R.string.call_header_duration_request_im_message_no_setting);
                String message = String.format(messageTemplate,
                        leftTime < 0 ? -leftTime : leftTime);
                // A one-to-one (P2P) text message addressed to the looked-up account.
                IMMessage imMsg = MessageBuilder.createTextMessage(imAccount,
                        SessionTypeEnum.P2P, message);
                NIMClient.getService(MsgService.class).sendMessage(imMsg, true);
                // The toast appears right away; the result of sendMessage is not waited for.
                Utils.showToast(R.string.call_header_duration_request_dialog_Toast);
            }
        });

        confirmDialog.show();
    }

    /**
     * Delegates to the fragment at searchIndex; returns null when the adapter is not set, the
     * index is out of range, or that fragment does not implement SearchDataSetAccessible.
     */
    @Override
    public List<Fragment> getFilterDataSet() {
        if (pagerAdapter != null && searchIndex >= 0
                && searchIndex < pagerAdapter.getCount()) {
            Fragment frag = pagerAdapter.getItem(searchIndex);
            if (frag instanceof SearchDataSetAccessible<?>) {
                return frag != null ? ((SearchDataSetAccessible<Fragment>) frag)
                        .getFilterDataSet() : null;
            }
        }
        return null;
    }

    /**
     * Same delegation rule as getFilterDataSet; if the rule fails, the list is dropped.
     */
    @Override
    public void setFilterDataSet(List<Fragment> filterDataSet) {
        if (pagerAdapter != null && searchIndex >= 0
                && searchIndex < pagerAdapter.getCount()) {
            Fragment frag = pagerAdapter.getItem(searchIndex);
            if (frag instanceof SearchDataSetAccessible<?>) {
                ((SearchDataSetAccessible<Fragment>) frag)
                        .setFilterDataSet(filterDataSet);
            }
        }
    }

    /**
     * Same delegation rule; null when it cannot delegate.
     */
    @Override
    public List<Fragment> getSelectedDataSet() {
        if (pagerAdapter != null && searchIndex >= 0
                && searchIndex < pagerAdapter.getCount()) {
            Fragment frag = pagerAdapter.getItem(searchIndex);
            if (frag instanceof SearchDataSetAccessible<?>) {
                return frag != null ? ((SearchDataSetAccessible<Fragment>) frag)
                        .getSelectedDataSet() : null;
            }
        }
        return null;
    }

    /**
     * Same delegation rule; the selection is ignored when it cannot delegate.
     */
    @Override
    public void setSelectedDataSet(List<Fragment> selectedDataSet) {
        if (pagerAdapter != null && searchIndex >= 0
                && searchIndex < pagerAdapter.getCount()) {
            Fragment frag = pagerAdapter.getItem(searchIndex);
            if (frag instanceof SearchDataSetAccessible<?>) {
                ((SearchDataSetAccessible<Fragment>) frag)
                        .setSelectedDataSet(selectedDataSet);
            }
        }
    }

    /**
     * Clears the search state of the fragment at searchIndex only, not of the other tabs.
     */
    @Override
    public void clear() {
        if (pagerAdapter != null && searchIndex >= 0
                && searchIndex < pagerAdapter.getCount()) {
            Fragment frag = pagerAdapter.getItem(searchIndex);
            if (frag instanceof SearchDataSetAccessible<?>) {
                ((SearchDataSetAccessible<Fragment>) frag).clear();
            }
        }
    }

    /**
     * Passes the scroll to every listener and sets the title from position, the page at the left
     * edge while a scroll is in progress.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        if (pageChangeListenerList != null) {
            synchronized (pageChangeListenerList) {
                for (OnPageChangeListener listener : pageChangeListenerList) {
                    listener.onPageScrolled(position, positionOffset,
                            positionOffsetPixels);
                }
                setTitleName(position);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Resets the list of the page being left before currentItem moves on, so coming back to it
        // starts at the top, in line with the header reset below.
        IScrollList l = lists.valueAt(currentItem);
        if (l != null) {
            l.adjustScroll(0);
        }
        // The header is shown fully again, and the new page's first scroll event is skipped so it
        // cannot undo that.
        reLocation = true;
        currentItem = position;
        resetHeaderLocation();
        if (pageChangeListenerList != null) {
            synchronized (pageChangeListenerList) {
                for (OnPageChangeListener listener : pageChangeListenerList) {
                    listener.onPageSelected(position);
                }
            }
        }
    }

    /**
     * Only passed on to the listeners; the header is not touched.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListenerList != null) {
            synchronized (pageChangeListenerList) {
                for (OnPageChangeListener listener : pageChangeListenerList) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        }
    }

    /**
     * Below API 11 there are no translation properties, so the header is laid out again at the
     * offset in a posted task; otherwise ViewHelper sets translationY.
     */
    private void resetHeaderLocation() {
        headerTop = 0;
        if (NEED_RELAYOUT) {
            header.post(new Runnable() {
                @Override
                public void run() {
                    header.layout(0, headerTop, header.getWidth(), headerTop
                            + header.getHeight());
                }
            });
        } else {
            ViewHelper.setTranslationY(header, headerTop);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount, int pagerPosition) {
        // Offscreen fragments are kept alive and also report scrolls, so only the current page may
        // move the header.
        int currentPageIndex = mViewPager.getCurrentItem();
        // 不是当前的页面，直接返回
        if (currentPageIndex != pagerPosition) {
            return;
        }
        // Skips the first event after a page switch, unless a header offset is pending.
        if (headerScrollSize == 0 && reLocation) {
            reLocation = false;
            return;
        }
        // Clamps the offset so the header moves up at most 61dp. For example, with density 2 the
        // limit is -122px: a scroll of 40px gives -40 and a scroll of 500px gives -122.
        headerTop = Math.max(-getScrollY(view), headerTranslationDis);
        if (NEED_RELAYOUT) {
            header.post(new Runnable() {
                @Override
                public void run() {
                    header.layout(0, headerTop, header.getWidth(), headerTop
                            + header.getHeight());
                }
            });
        } else {
            ViewHelper.setTranslationY(header, headerTop);
        }
    }

    /** 滑动的页面是ListView **/
    public int getScrollY(AbsListView view) {
        // Estimates the scroll distance from the first visible child and assumes rows as tall as
        // that child. An empty list gives 0; first position 0 adds the pending header offset;
        // position 1 uses -top alone; for position 5 with top -10, row height 100 and headerHeight
        // 222, it gives 10 + 300 + 222 = 532.
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int top = c.getTop();
        int firstVisiblePosition = view.getFirstVisiblePosition();
        if (firstVisiblePosition == 0) {
            return -top + headerScrollSize;
        } else if (firstVisiblePosition == 1) {
            return -top;
        }
        return -top + (firstVisiblePosition - 2) * c.getHeight() + headerHeight;
    }

    /**
     * Refresh start needs no header change here.
     */
    @Override
    public void onRefreshing() {

    }

    /**
     * Refresh end needs no header change either.
     */
    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void onHeaderScroll(boolean needAdjust, int headerScrollSize,
            int pagerPosition) {
        // As in onScroll, only the current page's report is used.
        int currentPagerIndex = mViewPager.getCurrentItem();
        // 不是当前的页面，直接返回
        if (currentPagerIndex != pagerPosition) {
            return;
        }
        this.headerScrollSize = headerScrollSize;
        if (NEED_RELAYOUT) {
            header.post(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the task runs rather than the parameter, so the layout
                    // uses the latest stored offset.
                    header.layout(0, -CallHistoryMainActivity.this.headerScrollSize, header.getWidth(),
                            -CallHistoryMainActivity.this.headerScrollSize + header.getHeight());
                }
            });
        } else {
            ViewHelper.setTranslationY(header, -headerScrollSize);
        }
    }

    @Override
    public int getHeaderHeight() {
        // Besides returning the height, this sets the two header dimensions in pixels; onScroll's
        // clamp and getScrollY rely on fragments having called it.
        this.headerHeight = DisplayUtil.dip2px(111);
        this.headerTranslationDis = -DisplayUtil.dip2px(61);
        return this.headerHeight;
    }

    private void setTitleName(int position) {
        // Positions outside 0..3 leave an empty title.
        String title = "";
        switch (position) {
        case 0:
            title = getResources().getString(R.string.call_history_title);
            break;
        case 1:
            title = getResources().getString(R.string.call_customer_title);
            break;
        case 2:
            title = getResources().getString(R.string.call_company_title);
            break;
        case 3:
            title = getResources().getString(R.string.call_local_title);
            break;
        default:
            break;
        }
        getTopbarTitle().setText(title);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request so a late success does not rebind the header of a finished
        // activity; the indicator is released before the superclass tears down.
        if (callTimeInfoRequestResult != null) {
            callTimeInfoRequestResult.cancle();
            callTimeInfoRequestResult = null;
        }
        if(pageIndicator != null) {
            pageIndicator.release();
        }
        super.onDestroy();
    }

    private void guideView() {
        // The guide is skipped when AmountUtil.isGuideShow reports it as shown for this key.
        if(AmountUtil.isGuideShow("guide_call_history")) {
            return;
        }
        xCommonGuideView = new XCommonGuideView(this);
        xCommonGuideView.setTargetView(getTvRightLast());
        xCommonGuideView.setLeftTipImage(R.mipmap.common_setting, R.mipmap.guide_history_arrowup_img,
                R.mipmap.guide_history_open_img);
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CURRENT_POSITION);
        // Each step's listener moves to the next one: settings icon, then keypad icon, then the
        // centred function tip.
        xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {
			@Override
			public void onGuideNextListener() {
				callGuideView();
			}
		});
        xCommonGuideView.show();
    }

    private void callGuideView() {
        // Second step, which points at the keypad icon, reusing the same guide view with
        // showNextView.
        xCommonGuideView.setTargetView(getTvRightNext());
        xCommonGuideView.setCurrentPage(3,1);
        xCommonGuideView.setLeftTipImage(R.mipmap.call_keyboard, R.mipmap.guide_history_arrowup_img,
                R.mipmap.guide_history_call_img);
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CURRENT_POSITION);
        xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {
			@Override
			public void onGuideNextListener() {
				functionGuideView();
			}
		});
        xCommonGuideView.showNextView();
    }
    
    private void functionGuideView() {
        // Last step: it points back at the settings icon with a centred tip and sets no further
        // listener, so the chain ends here.
        xCommonGuideView.setTargetView(getTvRightLast());
        xCommonGuideView.setCurrentPage(3, 2);
        xCommonGuideView.setCenterTipImage(R.mipmap.guide_history_function_tip_img, 0, 13);
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
        xCommonGuideView.showNextView();
    }
}
