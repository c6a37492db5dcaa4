/*
 * Shows one employee's mail list for a folder, a tag, or a linked customer or contact, keeping a
 * local database cache and refreshing it from the server in pages of 20. Startup reads the cache
 * through loadLocalData and falls back to loadRemoteData when the cache is empty, or when a
 * preference entry marks the folder for reload; server pages are merged into mMailItems, written
 * to the DAOs and rendered by showData. Long-pressing rows fills selectedItems, which switches the
 * bottom bar to batch actions (delete, move, mark read, flag); these run as AsyncTasks that call
 * the server, then update local rows and cached unread counts. A right-hand drawer lists system
 * folders, other folders and tags with unread counts; choosing an entry sends a local broadcast
 * that this fragment handles to switch folder. Keyword search filters mMailItems in memory without
 * any request.
 */
package com.elvania.crm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.netease.notification.CustomNotification;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.mail.MailPreviewActivity;
import com.elvania.crm.activity.mail.MailSendActivity;
import com.elvania.crm.activity.mail.MoveMailActivity;
import com.elvania.crm.adapter.DialogItemIntAdapter;
import com.elvania.crm.adapter.mail.MailListAdapter;
import com.elvania.crm.adapter.mail.MailSlidingAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.constant.MailConstant.MailFolder;
import com.elvania.crm.data.constant.MailConstant.MailSendOperation;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.mail.EmailMsg;
import com.elvania.crm.data.model.mail.MailBox;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.mail.MailPreview;
import com.elvania.crm.data.model.mail.MailSlidingInfo;
import com.elvania.crm.data.model.mail.MailUnreadAndFoldersInfo;
import com.elvania.crm.data.model.mail.MailUnreadCount;
import com.elvania.crm.data.model.mail.UnreadResult;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.mail.MailBoxsDaoImpl;
import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.elvania.crm.storage.dao.mail.MailPreviewDaoImpl;
import com.elvania.crm.storage.dao.mail.MailUnreadCountDaoImpl;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.NotificationUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.XCommonBottom.OnModuleUserListener;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BaseEmptyView.EmptyViewListener;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase.Mode;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter.ItemClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class MailListFragment extends CommonFragment implements
        OnRefreshListener2<ListView>,
        OnClickListener,
        ItemClickListener<MailItem>,
        OnModuleUserListener,
        OnGroupClickListener
{
    private Logger logger = LoggerFactory.getLogger(MailListFragment.class);
    private PullToRefreshListView mList;
    private MailListAdapter mAdapter;
    private View btnDelete, btnMore, btnMoveto;
    private View btnCheck, btnUnCheck;
    private View mailCenterBottomCommon;
    private View mailCenterBottomAction;

    private PullToRefreshExpandableListView expandableListView;
    private XClearEditText xSearch;
    /**
     * Handle for the list-page request in flight; loadRemoteData cancels and clears it before it
     * issues the next one.
     */
    RequestResult remoteDataRequestResult;
    private Button btnCacel;
    private View headerView;
    private View searchView;
    private LinearLayout rlSearch;
    private LinearLayout customSearch;
    /**
     * Current search text, or null when the search box is empty; loadLocalData passes it to
     * changeList again after each cache reload, so an active filter survives a reload.
     */
    private String keyString;
    private LinearLayout rightMenu;
    private MailSlidingAdapter mailSlidingAdapter;
    private XCommonBottom bottomBar;
    private DrawerLayout drawerLayout;
    private View maskLayerView;

    /**
     * When this equals the CUSTOMER or CONTACT module name, the list shows mail linked to itemId
     * instead of a folder. In that mode the bottom bar is hidden and the drawer icon is not shown.
     */
    private String module;
    private String itemId;

    /**
     * Text used for the top bar title; setFolderName or the switch-box broadcast replace the
     * starting value.
     */
    private String folderName = "收件箱";
    /**
     * Owner whose mail is listed. Every DAO query is keyed by it, and it is sent as
     * CONSTANT_OWNERID; onModuleUser replaces it when the user changes.
     */
    private Long employeeId;
    private PrefercesService preferces;
    private MailItemDaoImpl mMailItemDao;
    private MailUnreadCountDaoImpl unreadCountDao;
    private MailPreviewDaoImpl mailPreviewDao;
    private MailBoxsDaoImpl mailBoxsDao;

    private int totalPage;
    /**
     * Folder id, or tag id when isTags is true, for the list being shown; it is boxed, so
     * comparisons against MailFolder values unbox it.
     */
    private Long folderId = MailFolder.INBOX.getValue();
    /**
     * Unread count for the current list, shown in the title; loaded from unreadCountDao, then
     * adjusted in place by the batch read, move and delete tasks before they save it back.
     */
    private int unReadCount;
    /**
     * Full unfiltered list for the current folder; a search builds a filtered copy for the
     * adapter, so adapter positions can differ from positions here.
     */
    private List<MailItem> mMailItems = new ArrayList<MailItem>();
    /**
     * Items picked in selection mode; an empty list means normal mode (see isSelectNull). Every
     * batch operation builds its request ids from this list.
     */
    private List<MailItem> selectedItems = new ArrayList<MailItem>();
    /**
     * Data id of the mail last opened in preview; the refresh broadcast uses it to delete that
     * mail's cached list and preview rows.
     */
    private Long currentEmailId;
    /**
     * When true, moveToEmailFolderBatch leaves moved items in the visible list; the switch-box
     * broadcast resets it to false.
     */
    private boolean isContactMail;

    /**
     * Last page loaded. A pull-up requests currentPage + 1; the server's page number overwrites it
     * after each response, and a cache load sets it from getLocalPageCount.
     */
    private int currentPage = 1;
    /**
     * Primitive copy of the folder id handed to the adapter; the value -2 selects red-flag queries
     * in loadLocalData and red-flag marking in saveOrUpdateLocalData.
     */
    private long currentFolderId = MailFolder.INBOX.getValue();
    /**
     * True when folderId holds a tag id; it selects tag DAO queries, the currentTagId request
     * parameter, and drawer group 8 for unread-count updates.
     */
    private boolean isTags;

    /**
     * Drawer group codes, listed in typeList in display order; positions 7 and 8 are the
     * expandable groups for other folders and tags.
     */
    private final int TYPE_INBOX = 1000;
    private final int TYPE_FLAG = 1001;
    private final int TYPE_SENT_BOX = 1002;
    private final int TYPE_OUTBOX = 1003;
    private final int TYPE_SENT = 1004;
    private final int TYPE_DEL = 1005;
    private final int TYPE_DUSTBIN = 1006;
    private final int TYPE_OTHER_FILE = 1007;
    private final int TYPE_LABEL = 1008;

    /**
     * typeList, typeNameList and typeImgList are parallel arrays that loadRemoteRightMenuData zips
     * by index, so they must keep the same length and order.
     */
    private int[] typeList = new int[] { TYPE_INBOX,
            TYPE_FLAG, TYPE_SENT_BOX, TYPE_OUTBOX, TYPE_SENT, TYPE_DEL, TYPE_DUSTBIN, TYPE_OTHER_FILE, TYPE_LABEL
    };
    private String[] typeNameList = new String[] { "收件箱", "红旗", "草稿箱", "待发送", "已发送", "已删除", "垃圾箱", "其他文件", "标签" };
    private int[] typeImgList = new int[] { R.mipmap.img_mail_sliding_inbox,
            R.mipmap.img_mail_sliding_flag, R.mipmap.img_mail_sliding_sentbox, R.mipmap.img_mail_sliding_outbox, R.mipmap.img_mail_sliding_sent,
            R.mipmap.img_mail_sliding_del, R.mipmap.img_mail_sliding_dustbin, R.mipmap.img_mail_sliding_other_file,
            R.mipmap.img_mail_sliding_label
    };

    /**
     * One entry per drawer group, rebuilt by loadRemoteRightMenuData; entries 0 to 6 take ids from
     * mailFolder, and entries 7 and 8 carry child box lists.
     */
    List<MailSlidingInfo> mailSlidingInfoList = new ArrayList<MailSlidingInfo>();

    /**
     * String resource ids of the action dialog being shown; MyDialogItemClickListener2 switches on
     * the id at the clicked position, so order only affects what is displayed.
     */
    List<Integer> mDialogItems = new ArrayList<Integer>();
    ListDialog mDialog;

    /**
     * Each task kind is kept in a field so a new run can cancel the previous one, and so onStop
     * can cancel all of them.
     */
    private AsyncTask<Void, Void, Void> batchMoveTask;
    private AsyncTask<Void, Void, ?> deleteEmailsTask;
    private AsyncTask<Void, Void, EmailMsg> markReadTagTask;

    private AsyncTask<Void, Void, List<MailItem>> localDataTask;
    private AsyncTask<Void, Void, MailUnreadAndFoldersInfo> remoteRightDataTask;
    private AsyncTask<Void, Void, Integer> updateFlagTask;

    /**
     * Appends the unread count in parentheses only when it is positive; for example, unReadCount 3
     * turns a folder name N into "N(3)", while 0 leaves N unchanged.
     */
    private void setTitle() {
        String title = folderName;
        if (unReadCount > 0) {
            title = title.concat("(").concat(String.valueOf(unReadCount)).concat(")");
        }

        getTopbarTitle().setText(title);
    }

    public XCommonBottom getBottomBar() {
        return bottomBar;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /**
     * Replaces the whole selection with one item, so later batch calls act on exactly that mail.
     */
    public void addItem(MailItem item) {
        selectedItems.clear();
        selectedItems.add(item);
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its items and search state
     * before notifying. Returning early when detached keeps a late task result from touching views
     * after the fragment has left its activity.
     */
    private void showData(List<MailItem> results, boolean isSeach, String keyString) {
        if (getActivity() == null) {
            return;
        }
        if (mAdapter == null) {
            mAdapter = new MailListAdapter(this, results, this, isSeach, keyString);
            mAdapter.setCurrentFolderId(currentFolderId);
            mList.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(results);
            mAdapter.setCurrentFolderId(currentFolderId);
            mAdapter.setIsSeachResult(isSeach);
            mAdapter.setSearchStr(keyString);
            mAdapter.notifyDataSetChanged();
        }

        mList.showEmpty(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getDiffBox must run before either load path because it creates the DAOs they query;
        // findView has already bound the bottom buttons it changes.
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
        NotificationUtils.getInstance().cancleNotification(CustomNotification.Type.email.value);
        this.setTvLeft(0, R.mipmap.common_back);
        employeeId = DataUtils.getModuleEmpId(Common.ModuleName.MAIL);
        preferces = MainApplication.getInstance().getPreferces();
        getTopbarTitle().setText(folderName);
        getDiffBox();
        // A remote load is forced when the preferences hold this folder id stored under its own id
        // as key, or whenever customer or contact mail is listed. Any other folder is read from
        // the cache first.
        if ((folderId != null && String.valueOf(folderId).equals(preferces.get(String.valueOf(folderId)))) ||
                Common.Module.CUSTOMER.getName().equals(module) || Common.Module.CONTACT.getName().equals(module)) {
            // The folder's reload marker is consumed by writing null, so the next opening reads
            // the cache again; customer or contact lists never clear it.
            if (!Common.Module.CUSTOMER.getName().equals(module) && !Common.Module.CONTACT.getName().equals(module)) {
                preferces.put(String.valueOf(folderId), null);
            }
            loadRemoteData(true);
        } else {
            loadLocalData();
        }

        // In customer or contact mode the drawer is never built, so mailSlidingAdapter stays null
        // and compareToUnReadCount returns early.
        if (Common.Module.CUSTOMER.getName().equals(module) || Common.Module.CONTACT.getName().equals(module)) {
            bottomBar.setVisibility(View.GONE);
        } else {
            setRightMenu();
        }

    }

    @Override
    protected List<String> getActionsLocal() {
        List<String> actionList = new ArrayList<String>();
        actionList.add("com.elvania.crm.IM_ACTION_REFRESH_DATA");
        actionList.add("com.elvania.crm.ACTION_SWITCH_BOX");
        return actionList;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle intent) {
        if ("com.elvania.crm.IM_ACTION_REFRESH_DATA".equals(action)) {
            int operation = intent.getInt("operation", 0);
            switch (operation) {
                case 1:
                    try {
                        mMailItemDao.deleteByDataId(currentEmailId);
                        mailPreviewDao.deleteDataById(currentEmailId);
                        loadLocalData();
                    } catch (Exception e) {
                        logger.error("SQLException--" + Utils.getStackTrace(e));
                    }

                    break;
                case 2:
                    if (folderId == MailFolder.DRAFTS.getValue()) {
                        try {
                            mailPreviewDao.deleteById(currentEmailId);
                            loadLocalData();
                        } catch (SQLException e) {
                            logger.error("SQLException--" + Utils.getStackTrace(e));
                        }
                    }
                    break;

                default:
                    break;
            }
        } else if ("com.elvania.crm.ACTION_SWITCH_BOX".equals(action)) {
            // The old list and selection are cleared before the ids change, so rows from the
            // previous folder never show under the new title. The reload then falls through to the
            // server if the new folder has nothing cached. isTags defaults to false when the extra
            // is absent.
            mMailItems.clear();
            showData(mMailItems, false, null);
            clearAll();
            isContactMail = false;
            isTags = intent.getBoolean("isTags", false);
            folderId = intent.getLong("folderId", MailFolder.INBOX.getValue());
            currentFolderId = folderId;
            folderName = intent.getString("folderName");
            getTopbarTitle().setText(folderName);
            loadLocalData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // mail preview
                case MailConstant.ACTION_PREVIEW_CODE:
                    loadLocalData();
                    break;
                // move to folder
                case MailConstant.ACTION_MOVE_EMAIL:
                    if (data != null) {
                        long targetFolderId = data.getLongExtra("folderId", MailFolder.INBOX.getValue());
                        moveToEmailFolderBatch(targetFolderId);
                    }
                    break;

                default:
                    break;
            }

        }
    }

    private void loadLocalData() {
        // A running cache load is cancelled so its result cannot overwrite the newer one.
        if (localDataTask != null) {
            localDataTask.cancel(true);
        }

        localDataTask = new AsyncTask<Void, Void, List<MailItem>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mList.showLoading(null);
            }

            @Override
            protected List<MailItem> doInBackground(Void... params) {
                List<MailItem> folderMials = null;
                try {
                    // mMailItems is emptied first so the cached rows replace earlier contents; if
                    // a query throws, the exception is logged and the method returns whatever was
                    // fetched before the throw, which is null when the first query failed.
                    mMailItems.clear();
                    if ((Common.Module.CUSTOMER.getName().equals(module) || Common.Module.CONTACT.getName().equals(module))
                            && !TextUtils.isEmpty(itemId)) {
                        // The boolean selects customer mail (true) or contact mail (false); the
                        // matching unread count is keyed by itemId with the system flag off.
                        folderMials = mMailItemDao.getContactsData(employeeId, itemId,
                                Common.Module.CUSTOMER.getName().equals(module) ? true : false);
                        unReadCount = unreadCountDao.getUnreadCount(employeeId, Long.valueOf(itemId), false);
                    } else if (isTags) {
                        // Tag lists read tag-linked rows, and their unread count is stored with
                        // the system flag off.
                        folderMials = mMailItemDao.getTagsData(employeeId, folderId);
                        unReadCount = unreadCountDao.getUnreadCount(employeeId, folderId, false);
                    } else {
                        // -2 is the red flag box
                        if (currentFolderId == -2L) {
                            folderMials = mMailItemDao.getRedFlagData(employeeId);
                        } else {
                            folderMials = mMailItemDao.getAllData(employeeId, folderId);
                        }
                        // System folders, red flag included, store their unread count under
                        // folderId with the system flag on.
                        unReadCount = unreadCountDao.getUnreadCount(employeeId, folderId, true);
                    }
                    if (folderMials != null && folderMials.size() > 0) {
                        mMailItems.addAll(folderMials);
                    }

                } catch (Exception e) {
                    logger.error("Exception:" + Utils.getStackTrace(e));
                }
                return folderMials;
            }

            @Override
            protected void onPostExecute(List<MailItem> mailItems) {
                super.onPostExecute(mailItems);
                // With cached rows, the list shows at once with both pull directions enabled, and
                // the drawer count is synced. With no rows or a failed query, it asks the server
                // for the first page instead.
                if (mailItems != null && mailItems.size() > 0) {
                    setTitle();
                    // currentPage comes from the cached item count, so the next pull-up asks the
                    // server for the page after the cached ones.
                    currentPage = getLocalPageCount(mMailItems);
                    changeList(keyString);
                    mList.onRefreshComplete();
                    mList.setMode(Mode.BOTH);
                    compareToUnReadCount(folderId, unReadCount, isTags);
                } else {
                    loadRemoteData(true);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // The field is cleared only if it still points at this task, because a newer task
                // may already be stored there when this cancellation callback runs.
                if (localDataTask == this) {
                    localDataTask = null;
                }
            }

        };

        localDataTask.execute();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRemoteData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRemoteData(false);
    }

    /**
     * Builds the paging and filter parameters. For example, currentPage 2 on a pull-up sends
     * currentPage "3" with limit "20", while a pull-down always sends "1". Exactly one filter key
     * is added, chosen as customer, contact, tag or folder; the red-flag folder sends none,
     * because the red-flag endpoint chosen in loadRemoteData already selects those mails.
     */
    private Map<String, String> getLoadDataParamsFiled(boolean isPullDown) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        if (isPullDown) {
            map.put("currentPage", String.valueOf(1));
        } else {
            map.put("currentPage", String.valueOf(currentPage + 1));
        }

        map.put("limit", "20");

        if (Common.Module.CUSTOMER.getName().equals(module)) {
            map.put("customerId", itemId);
        } else if (Common.Module.CONTACT.getName().equals(module)) {
            map.put("contactId", itemId);
        } else if (isTags) {
            map.put("currentTagId", String.valueOf(folderId));
        } else {
            if (folderId != MailFolder.REDFLAG.getValue()) {
                map.put("currentFolderId", String.valueOf(folderId));
            }

        }
        return map;
    }

    /**
     * The endpoint depends on the module first, then on the folder; folder values not listed fall
     * back to the inbox endpoint. The loading view is shown before the request is sent.
     */
    private void loadRemoteData(final boolean isRefreshAction) {
        if (getActivity() == null) {
            return;
        }
        if (remoteDataRequestResult != null) {
            remoteDataRequestResult.cancle();
            remoteDataRequestResult = null;
        }
        mList.showLoading(null);
        Map<String, String> map = getLoadDataParamsFiled(isRefreshAction);
        int resId = 0;
        if (Common.Module.CUSTOMER.getName().equals(module)) {
            resId = R.string.act_list_customer_emails;
        } else if (Common.Module.CONTACT.getName().equals(module)) {
            resId = R.string.act_list_contact_emails;
        } else {
            switch (MailConstant.MailFolder.valueOf(folderId.longValue())) {
                case INBOX:
                    resId = R.string.act_mail_list_inbox_emails;
                    break;
                case DRAFTS:
                    resId = R.string.act_mail_list_draft_emails;
                    break;
                case SENTBOX:
                    resId = R.string.act_mail_list_outbox_emails;
                    break;
                case DELBOX:
                    resId = R.string.act_mail_list_trashbox_emails;
                    break;
                case SPAMBOX:
                    resId = R.string.act_mail_list_spambox_emails;
                    break;
                case OUTBOX:
                    resId = R.string.act_mail_list_later_outbox_emails;
                    break;
                case REDFLAG:
                    resId = R.string.act_mail_list_banner_emails;
                    break;
                default:
                    resId = R.string.act_mail_list_inbox_emails;
                    break;
            }
        }
        remoteDataRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<com.elvania.crm.data.model.Result<PageList<MailItem>>>() {
        }.getType(), resId, map,
                new SubRequestCallback<PageList<MailItem>>() {
                    @Override
                    public void success(PageList<MailItem> data) {
                        // The refresh spinner is stopped and the empty state set before the null
                        // check, so an empty body still ends the loading display.
                        mList.onRefreshComplete(true);
                        mList.showEmpty(null);
                        if (null == data) {
                            return;
                        }
                        // Paging state comes from the server response, and ListUtil uses it to
                        // decide whether a further pull-up is allowed.
                        currentPage = data.getCurrentPage();
                        totalPage = data.getTotalPages();
                        ListUtil.setListCanLoadMore(mList, totalPage, currentPage);
                        doRemoteData(data.getItems(), isRefreshAction);
                        setTitle();
                    }

                    @Override
                    public void responseError(int code, String message) {
                        // function upgrade required
                        if (code == 999666) {
                            // This runs before the detached check, so it is started even when the
                            // fragment has already left its activity.
                            new FunctionUpgradeTask(getActivity(), message).execute();
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        // The error view shown here retries page 1 when tapped (see setListener).
                        mList.onRefreshComplete();
                        mList.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        mList.onRefreshComplete();
                        mList.showError(null);
                    }
                });
    }

    /**
     * The selection is cleared first because merging shifts row positions. A refresh deletes this
     * folder's cached rows (or the customer and contact rows when that flag is true) and replaces
     * the list. Loading more appends only items not already present, judged by MailItem equality;
     * for example, a list A,B receiving B,C becomes A,B,C, while both B and C are saved.
     */
    private void doRemoteData(List<MailItem> results, boolean isRefreshAction) {
        clearAll();
        if (isRefreshAction) {
            mMailItems.clear();
            mMailItemDao.delete(employeeId, folderId,
                    Common.Module.CUSTOMER.getName().equals(module) || Common.Module.CONTACT.getName().equals(module));
            if (results != null && results.size() > 0) {
                mMailItems.addAll(results);
                saveOrUpdateLocalData(results);
            }
        } else {
            if (results != null && results.size() > 0) {
                for (MailItem result : results) {
                    if (!mMailItems.contains(result)) {
                        mMailItems.add(result);
                    }
                }
                saveOrUpdateLocalData(results);
            }
        }
        showData(mMailItems, false, null);
    }

    /**
     * Tags each fetched item with the owner and the context it was loaded under, so the queries in
     * loadLocalData find it again: a customer id, a contact id, a tag id, or for system folders a
     * red-flag mark when listing folder -2. The loop runs over a CopyOnWriteArrayList copy of the
     * results.
     */
    private void saveOrUpdateLocalData(List<MailItem> results) {
        for (MailItem item : new CopyOnWriteArrayList<MailItem>(results)) {
            item.setUserId(employeeId);
            if (Common.Module.CUSTOMER.getName().equals(module)) {
                item.setCustId(itemId);
            } else if (Common.Module.CONTACT.getName().equals(module)) {
                item.setContactId(itemId);
            } else {
                if (isTags) {
                    item.setTagId(currentFolderId);
                } else {
                    if (currentFolderId == -2L) {
                        item.setIsRedFlag(true);
                    }
                    item.setSystemFolder(false);
                }
            }

            mMailItemDao.saveOrUpdate(item);
        }
    }

    private void getDiffBox() {
        try {
            btnDelete.setVisibility(View.VISIBLE);
            // The move-to button is hidden in drafts and outbox, the same rule showBottomAction
            // applies when selection starts.
            if (MailConstant.MailFolder.DRAFTS.getValue() == folderId || MailConstant.MailFolder.OUTBOX.getValue() == folderId) {
                btnMoveto.setVisibility(View.GONE);
            } else {
                btnMoveto.setVisibility(View.VISIBLE);
            }
            btnMore.setVisibility(View.VISIBLE);
            DBHelper dbHelper = DBHelper.getInstance();
            // The DAOs come from the shared DBHelper; if getDao throws, the exception is logged
            // and the remaining DAO fields stay unset.
            mMailItemDao = (MailItemDaoImpl) dbHelper.getDao(MailItem.class);
            unreadCountDao = (MailUnreadCountDaoImpl) dbHelper.getDao(MailUnreadCount.class);
            mailPreviewDao = (MailPreviewDaoImpl) dbHelper.getDao(MailPreview.class);
            mailBoxsDao = (MailBoxsDaoImpl) dbHelper.getDao(MailBox.class);
        } catch (SQLException e) {
            logger.error("Exception:" + Utils.getStackTrace(e));
        }
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed before the parent teardown, and the bottom bar releases
        // its own resources afterwards.
        dismissDialog();
        super.onDestroy();
        if (bottomBar != null) {
            bottomBar.destroy();
        }
    }

    @Override
    public void findView(View parent) {
        super.findView(parent);
        drawerLayout = (DrawerLayout) parent.findViewById(R.id.drawer_layout);

        rightMenu = (LinearLayout) parent.findViewById(R.id.right_menu);
        expandableListView = (PullToRefreshExpandableListView) parent.findViewById(R.id.mail_sliding_expanList);
        // The drawer list only supports pull-from-top, which reloads folder counts.
        expandableListView.setMode(Mode.PULL_FROM_START);

        TextView topbarStatus = (TextView) parent.findViewById(R.id.right_common_status);
        DisplayUtil.translucentStatus(getActivity(), topbarStatus);
        bottomBar = (XCommonBottom) parent.findViewById(R.id.mail_center_bottom);
        bottomBar.initData(getActivity(), Common.ModuleName.MAIL, drawerLayout, this);
        mList = (PullToRefreshListView) parent.findViewById(R.id.mail_list2);
        mList.setDefaultEmptyView();
        // Items are made non-focusable so taps reach the row click handling rather than child
        // views.
        mList.getRefreshableView().setCacheColorHint(0);
        mList.getRefreshableView().setItemsCanFocus(false);

        btnDelete = parent.findViewById(R.id.ll_common_bottom_delete);
        btnDelete.setVisibility(View.VISIBLE);
        btnMore = parent.findViewById(R.id.ll_common_bottom_more);
        btnMore.setVisibility(View.VISIBLE);
        btnMoveto = parent.findViewById(R.id.ll_common_bottom_moveto);
        btnMoveto.setVisibility(View.VISIBLE);
        mailCenterBottomCommon = parent.findViewById(R.id.common_bottom_normal);
        mailCenterBottomAction = parent.findViewById(R.id.common_bottom_action);
        rlSearch = (LinearLayout) parent.findViewById(R.id.ll_search);
        customSearch = (LinearLayout) parent.findViewById(R.id.custom_search);
        headerView = parent.findViewById(R.id.mail_list_header);
        maskLayerView = parent.findViewById(R.id.mask_layer_view);

        searchView = parent.findViewById(R.id.mail_list_search);
        xSearch = (XClearEditText) parent.findViewById(R.id.xSearch);
        btnCacel = (Button) parent.findViewById(R.id.btn_cancel);
    }

    @Override
    public void setListener() {
        super.setListener();
        mList.setOnRefreshListener(this);
        mList.setDefaultEmptyView();
        // Tapping the error view retries the first page from the server.
        mList.getEmptyView().setEmptyViewListener(new EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadRemoteData(true);
            }
        });
        expandableListView.getRefreshableView().setOnGroupClickListener(this);

        // Pulling the drawer list refetches unread counts and folder lists.
        expandableListView.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                loadRemoteRightMenuData();
            }
        });

        btnDelete.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnMoveto.setOnClickListener(this);
        rlSearch.setOnClickListener(this);
        customSearch.setOnClickListener(this);
        maskLayerView.setOnClickListener(this);
        btnCacel.setOnClickListener(this);

        xSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each keystroke updates keyString (null for empty text), hides the dimming mask while
            // any text is present, and refilters the list at once.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyString = StringUtils.hasLength(s) ? s.toString() : null;
                if (StringUtils.hasLength(keyString)) {
                    maskLayerView.setVisibility(View.GONE);
                } else {
                    maskLayerView.setVisibility(View.VISIBLE);
                }
                changeList(keyString);
            }
        });

    }

    private void showCustomDialog() {
        // Nothing is shown when no actions were queued; mDialog is kept so the item listener can
        // dismiss it.
        if (mDialogItems.size() > 0) {
            mDialog = new ListDialog(getActivity());
            mDialog.setAdapter(new DialogItemIntAdapter(getActivity(), mDialogItems));
            mDialog.setOnItemClickListener(new MyDialogItemClickListener2());
            mDialog.show();
        }
    }

    @Override
    public void onItemClick(View parent, MailItem itemData, int position) {
        if (!DataUtils.isPrivileged("Email", "manager", DataUtils.getUserId())) {
            Utils.showToast("没有查看邮件详情的权限");
            return;
        }
        if (isSelectNull()) {
            if (itemData.getFolderId() != MailConstant.MailFolder.DRAFTS.getValue() && itemData.isNeedReceipt()) {
                showConfirmDialog(itemData.getAddress(), itemData.getDataId(), position);
            } else {
                toMailPreviewActivity(position);
            }
        } else {
            selectItem(position);
        }
    }

    @Override
    public void onItemLongClick(View parent, MailItem itemData, int position) {
        bottomBar.setVisibility(View.VISIBLE);
        selectItem(position);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // groups 7 and 8 hold the other folders and the tags
        if (groupPosition != 7 && groupPosition != 8) {
            onTvRightNextClick();

            MailSlidingInfo info = mailSlidingInfoList.get(groupPosition);
            Intent intent = new Intent("com.elvania.crm.ACTION_SWITCH_BOX");
            intent.putExtra("folderId", info.getId());
            intent.putExtra("folderName", info.getName());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }

        return false;
    }

    /**
     * Dispatches on the resource id at the clicked position. The delete options need the delete
     * privilege: mail_delete moves mails to the deleted box, and mail_remove_title removes them
     * for good. Reply and forward need the manager privilege. Flag strings are "1" to add a flag
     * and "0" to clear it.
     */
    class MyDialogItemClickListener2 implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mDialog == null)
                return;

            mDialog.dismiss();

            switch (mDialogItems.get(position)) {
                case R.string.mail_delete:
                    if (DataUtils.isPrivileged("Email", "delete", employeeId)) {
                        countEmail(0, module);
                        deleteEmailsAsBatch(false, getString(R.string.mail_delete_title), R.string.mail_list_delete_email_message);
                    } else {
                        Utils.showToast("没有删除权限");
                    }
                    break;
                case R.string.mail_remove_title:
                    if (DataUtils.isPrivileged("Email", "delete", employeeId)) {
                        countEmail(0, module);
                        deleteEmailsAsBatch(true, getString(R.string.mail_remove_title), R.string.mail_list_remove_email_message);
                    } else {
                        Utils.showToast("没有删除权限");
                    }
                    break;
                case R.string.mail_unreaded:
                    updateEmailAsReadBatch(false);
                    break;
                case R.string.mail_readed:
                    updateEmailAsReadBatch(true);
                    break;
                case R.string.reply:
                    if (DataUtils.isPrivileged("Email", "manager", employeeId)) {
                        countEmail(1, module);
                        toMailSendActivity(MailSendOperation.MAIL_OPERATION_REPLY.getValue(), R.string.mail_reply, "reply");
                    } else {
                        Utils.showNoPrivilegesTips();
                    }
                    break;
                case R.string.forword:
                    if (DataUtils.isPrivileged("Email", "manager", employeeId)) {
                        toMailSendActivity(MailSendOperation.MAIL_OPERATION_FORWORD.getValue(), R.string.mail_forward, null);
                    } else {
                        Utils.showNoPrivilegesTips();
                    }
                    break;
                case R.string.mail_move_to_folder_title:
                    toMoveMailActivity();
                    break;
                case R.string.delete:
                    delete();
                    break;
                case R.string.mail_falg_add:
                    updateItemFlag("1");
                    break;
                case R.string.mail_falg_cancel:
                    updateItemFlag("0");
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The position indexes the adapter's items, which is the filtered list during a search. The
     * row's selected state is flipped in both the adapter and selectedItems. When the selection
     * becomes empty, the normal top bar returns; otherwise the left text shows the count, for
     * example 3 selected through the mail_action_selected_num format.
     */
    private void selectItem(int position) {
        if (mAdapter == null) {
            return;
        }
        MailItem item = mAdapter.getItems().get(position);
        boolean isSelect = !mAdapter.getSelected(position);
        mAdapter.setSelected(position, isSelect);

        if (isSelect) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        } else {
            selectedItems.remove(item);
        }

        if (isSelectNull()) {
            mAdapter.setIsCheckedState(false);
            showBottomAction(false);
            getTopbarTitle().setVisibility(View.VISIBLE);
            setTvLeft(0, R.mipmap.common_back);
            if (!Common.Module.CUSTOMER.getName().equals(module) && !Common.Module.CONTACT.getName().equals(module)) {
                setTvRightNextDraw(R.mipmap.catalog);
            }
        } else {
            mAdapter.setIsCheckedState(true);
            showBottomAction(true);
            getTopbarTitle().setVisibility(View.GONE);
            setTvLeft(String.format(getString(R.string.mail_action_selected_num), selectedItems.size()), R.mipmap.common_back);
            setTvRightNextDraw(0);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onTvLeftClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onTvRightNextClick() {
        if (drawerLayout.isDrawerOpen(rightMenu)) {
            drawerLayout.closeDrawer(rightMenu);
        } else {
            drawerLayout.openDrawer(rightMenu);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
            case R.id.custom_search:
            case R.id.ll_custom_search:
                showSearchView();
                break;
            case R.id.mask_layer_view:
            // Leaving search also clears the selection, because rows picked in the filtered list
            // may not line up with the full list.
            case R.id.btn_cancel:
                hideSearchView();
                clearAll();
                ViewHelper.hideKeyboard(xSearch);
                break;
            case R.id.ll_common_bottom_delete:
                delete();
                break;
            case R.id.ll_common_bottom_more:
                more();
                break;
            case R.id.ll_common_bottom_moveto:
                toMoveMailActivity();
                break;
        }
    }

    private void showSearchView() {
        // Pulling is disabled while searching because the filtered list is not paged.
        mList.setMode(Mode.DISABLED);
        headerView.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        DisplayUtil.resetViewHeight(getActivity(), searchView);
        maskLayerView.setVisibility(View.VISIBLE);

        xSearch.setFocusableInTouchMode(true);
        xSearch.requestFocus();
        ViewHelper.showKeyboard(xSearch);
    }

    public void hideSearchView() {
        mList.setMode(Mode.BOTH);
        // Clearing the text fires the watcher, which sets keyString to null and restores the full
        // list through changeList. The watcher also makes the mask visible for empty text, so the
        // mask must be hidden after this line.
        xSearch.setText("");

        headerView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        maskLayerView.setVisibility(View.GONE);
    }

    /**
     * Keeps the items where any of sender name, account, address or subject contains the keyword,
     * ignoring case. In drafts, outbox and sent, the address checked is the receiver name.
     * Elsewhere account and address swap places when inOrOut is not "O". For example, the keyword
     * "Ann" becomes "ann" and matches the sender name "Joanna".
     */
    private void changeList(String keyword) {
        if (mMailItems == null)
            return;
        ArrayList<MailItem> items = new ArrayList<MailItem>();
        items.clear();
        if (StringUtils.hasLength(keyword)) {
            mList.setMode(Mode.DISABLED);
            keyword = keyword.toLowerCase(Locale.ENGLISH);
            for (MailItem item : mMailItems) {
                String senderName = item.getSenderName();
                String account = "";
                String address = "";
                if (folderId == MailConstant.MailFolder.DRAFTS.getValue() ||
                        folderId == MailConstant.MailFolder.OUTBOX.getValue() ||
                        folderId == MailConstant.MailFolder.SENTBOX.getValue()) {
                    account = item.getAccount();
                    address = item.getReceiverName();
                } else {
                    if ("O".equals(item.getInOrOut())) {
                        account = item.getAccount();
                        address = item.getAddress();
                    } else {
                        account = item.getAddress();
                        address = item.getAccount();
                    }
                }

                String subject = item.getSubject();
                if (StringUtils.hasLength(senderName) && senderName.toLowerCase().contains(keyword.toLowerCase())
                        ||
                        StringUtils.hasLength(account) && account.toLowerCase().contains(keyword.toLowerCase())
                        ||
                        StringUtils.hasLength(address) && address.toLowerCase().contains(keyword.toLowerCase())
                        ||
                        StringUtils.hasLength(subject) && subject.toLowerCase().contains(keyword.toLowerCase())) {

                    items.add(item);
                }
            }
            showData(items, true, keyword);
        } else {
            mList.setMode(Mode.BOTH);
            showData(mMailItems, false, null);
        }
    }

    /**
     * The bottom More button always offers the same four actions: mark unread, mark read, add
     * flag, clear flag.
     */
    private void more() {
        mDialogItems.clear();
        mDialogItems.add(R.string.mail_unreaded);
        mDialogItems.add(R.string.mail_readed);
        mDialogItems.add(R.string.mail_falg_add);
        mDialogItems.add(R.string.mail_falg_cancel);
        showCustomDialog();
    }

    /**
     * Moving is offered only outside drafts and outbox. The read toggle follows the first selected
     * item: if it is read, mark unread is offered, otherwise mark read.
     */
    public void moreAction() {
        mDialogItems.clear();
        if (folderId != null && MailConstant.MailFolder.DRAFTS.getValue() != folderId && MailConstant.MailFolder.OUTBOX.getValue() != folderId) {
            mDialogItems.add(R.string.mail_move_to_folder_title);
        }

        mDialogItems.add(R.string.reply);
        mDialogItems.add(R.string.forword);

        if (selectedItems.size() > 0 && selectedItems.get(0).isRead()) {
            mDialogItems.add(R.string.mail_unreaded);
        } else {
            mDialogItems.add(R.string.mail_readed);
        }

        showCustomDialog();
    }

    public void delete() {
        // In drafts, outbox, deleted and spam, only permanent removal is offered, so the
        // confirmation opens directly. Other folders first ask whether to move mails to the
        // deleted box or remove them.
        boolean isOutOrDraftBox = (folderId == MailFolder.DRAFTS.getValue() ||
                folderId == MailFolder.OUTBOX.getValue() ||
                folderId == MailFolder.DELBOX.getValue() ||
                folderId == MailFolder.SPAMBOX.getValue()) ? true : false;
        if (isOutOrDraftBox) {
            if (DataUtils.isPrivileged("Email", "delete", employeeId)) {
                deleteEmailsAsBatch(true, getString(R.string.mail_remove_title), R.string.mail_list_remove_email_message);
            } else {
                Utils.showToast("没有删除权限");
            }
        } else {
            mDialogItems.clear();
            mDialogItems.add(R.string.mail_delete);
            mDialogItems.add(R.string.mail_remove_title);
            showCustomDialog();
        }
    }

    /**
     * Joins selected data ids with commas, adding "_folderId" to each when isCompletely is true.
     * For example, ids 11 (folder 1) and 12 (folder 3) give "11_1,12_3", or "11,12" without
     * folders. An empty selection gives "", and the last comma is dropped through lastIndexOf.
     */
    private String getSelectedDataIds(boolean isCompletely) {
        StringBuilder sb = new StringBuilder();
        for (MailItem itemData : selectedItems) {
            sb.append(itemData.getDataId());
            if (isCompletely) {
                sb.append("_").append(itemData.getFolderId());
            }
            sb.append(",");
        }
        if (sb.indexOf(",") != -1) {
            sb.deleteCharAt(sb.lastIndexOf(","));
        }
        return sb.toString();
    }

    private void updateEmailAsReadBatch(boolean isRead) {
        if (markReadTagTask != null) {
            markReadTagTask.cancel(true);
        }

        // The request is issued on the background thread and its result is read right away, so
        // local rows change only when the server returned data.
        markReadTagTask = new AsyncTask<Void, Void, EmailMsg>() {
            RequestResult<EmailMsg> markReadTagRequestResult;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialog();
            }

            @Override
            protected EmailMsg doInBackground(Void... params) {
                if (markReadTagRequestResult != null) {
                    markReadTagRequestResult.cancle();
                    markReadTagRequestResult = null;
                }

                EmailMsg result = null;
                Map<String, String> map = new HashMap<String, String>();
                map.put("rowSelected", getSelectedDataIds(false));
                map.put("flag", "read");
                map.put("isread", String.valueOf(isRead));
                if (employeeId != null) {
                    map.put("CONSTANT_OWNERID", String.valueOf(employeeId));
                }
                markReadTagRequestResult = HttpRequestProxy.getInstance().request(
                        EmailMsg.class,
                        R.string.act_mail_mark_email_as_tag,
                        map, null,
                        true);
                try {
                    if (markReadTagRequestResult != null && markReadTagRequestResult.getResultData() != null) {
                        result = markReadTagRequestResult.getResultData();

                        int pastReadCount = 0;
                        int pastUnReadCount = 0;

                        // Read and unread counts are taken before the state is overwritten. For
                        // example, with unReadCount 10 and a selection of 2 unread and 1 read
                        // mail, marking read gives 8 and marking unread gives 11. The new total is
                        // saved for the current folder.
                        for (MailItem item : selectedItems) {
                            if (item.isRead()) {
                                pastReadCount++;
                            } else {
                                pastUnReadCount++;
                            }

                            item.setRead(isRead);
                            mMailItemDao.updateReadStatus(isRead, item.getDataId());
                            mailPreviewDao.updateReadStatus(isRead, item.getDataId());
                        }

                        if (isRead) {
                            unReadCount = unReadCount - pastUnReadCount;
                        } else {
                            unReadCount = unReadCount + pastReadCount;
                        }

                        unreadCountDao.savaOrUpdateUnreadCount(employeeId, folderId, unReadCount);

                    }
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                }
                return result;
            }

            @Override
            protected void onPostExecute(EmailMsg result) {
                super.onPostExecute(result);
                dismissDialog();
                // On success the selection is cleared and both the title and the drawer entry show
                // the new count; on failure a toast is shown and the selection stays.
                if (result != null) {
                    clearAll();
                    setTitle();
                    compareToUnReadCount(folderId, unReadCount, isTags);
                } else {
                    showToast(R.string.mark_failed);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (markReadTagRequestResult != null) {
                    markReadTagRequestResult.cancle();
                    markReadTagRequestResult = null;
                }
                markReadTagTask = null;
            }

        };

        markReadTagTask.execute();

    }

    private void moveToEmailFolderBatch(final Long targetFolderId) {
        if (batchMoveTask != null) {
            batchMoveTask.cancel(true);
        }
        batchMoveTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Unless isContactMail is set, rows leave the adapter list and mMailItems on the
                // UI thread before the background work starts; the view refreshes when clearAll
                // notifies the adapter in onPostExecute.
                for (MailItem itemData : selectedItems) {
                    if (!isContactMail) {
                        mAdapter.getItems().remove(itemData);
                        mMailItems.remove(itemData);
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                int movedUnreadCount = 0;
                // Each unread mail moved lowers the source count and raises the target count. For
                // example, a source at 5 moving 2 unread and 1 read mail into a target at 4 gives
                // 3 and 6. Both totals are saved.
                for (MailItem itemData : selectedItems) {
                    if (!itemData.isRead()) {
                        movedUnreadCount++;
                        unReadCount--;
                    }

                    savaToMailList(itemData, targetFolderId);

                    mailPreviewDao.updateFolderId(itemData.getDataId(), targetFolderId);
                }

                unreadCountDao.savaOrUpdateUnreadCount(employeeId, folderId, unReadCount);

                int tagetFolderAllValue = movedUnreadCount + unreadCountDao.getUnreadCount(employeeId, targetFolderId, true);
                unreadCountDao.savaOrUpdateUnreadCount(employeeId, targetFolderId, tagetFolderAllValue);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                clearAll();
                setTitle();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                batchMoveTask = null;
            }
        };
        batchMoveTask.execute();
    }

    /**
     * A mail already cached only has its folder id changed; a mail not cached is stored with the
     * target folder id.
     */
    private void savaToMailList(MailItem itemData, Long targetFolderId) {
        Long dataId = itemData.getDataId();
        if (mMailItemDao.getDataByDataId(dataId) != null) {
            mMailItemDao.updateFolderId(itemData.getDataId(), targetFolderId);
        } else {
            itemData.setFolderId(targetFolderId);
            mMailItemDao.saveData(itemData);
        }
    }

    /**
     * Nothing is sent until the user confirms. A permanent delete sends id_folder pairs to the
     * forever endpoint and removes the cached list and preview rows. Otherwise the mails are
     * re-filed into the deleted box in both caches. Lists and selection change only after a
     * success code.
     */
    private void deleteEmailsAsBatch(final boolean isCompletelyDelete, String title, int messageId) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setCenter(true);
        confirmDialog.setMessageText(getString(messageId));
        confirmDialog.setmCancelText(getString(R.string.cancel));
        confirmDialog.setmConfirmText(getString(R.string.confirm));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();

                if (deleteEmailsTask != null) {
                    deleteEmailsTask.cancel(true);
                }

                deleteEmailsTask = new AsyncTask<Void, Void, Integer>() {
                    RequestResult<?> deleteEmailsRequestResult;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showDialog();
                    }

                    @Override
                    protected Integer doInBackground(Void... params) {
                        if (deleteEmailsRequestResult != null) {
                            deleteEmailsRequestResult.cancle();
                            deleteEmailsRequestResult = null;
                        }

                        int result = 0;
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("rowSelected", getSelectedDataIds(isCompletelyDelete));
                        if (employeeId != null) {
                            map.put("CONSTANT_OWNERID", String.valueOf(employeeId));
                        }
                        deleteEmailsRequestResult = HttpRequestProxy.getInstance().request(
                                com.elvania.crm.data.model.Result.class,
                                isCompletelyDelete ? R.string.act_mail_batch_delete_forever_emails : R.string.act_mail_batch_remove_emails,
                                map, null,
                                true);
                        try {
                            if (deleteEmailsRequestResult != null && deleteEmailsRequestResult.getResultCode() == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
                                result = deleteEmailsRequestResult.getResultCode();

                                // Each unread mail deleted lowers the current count. For example,
                                // 8 in the inbox with 2 unread deleted gives 6, and on a move the
                                // deleted box count rises by 2. The current folder's count is not
                                // saved back when that folder is itself the deleted box.
                                int deletedUnreadCount = 0;
                                for (MailItem item : selectedItems) {
                                    if (!item.isRead()) {
                                        deletedUnreadCount++;
                                        unReadCount--;
                                    }
                                    if (isCompletelyDelete) {
                                        mMailItemDao.delete(item);
                                        mailPreviewDao.deleteDataById(item.getDataId());
                                    } else {
                                        item.setFolderId(MailFolder.DELBOX.getValue());
                                        mMailItemDao.update(item);
                                        mailPreviewDao.updateFolderId(item.getDataId(), MailFolder.DELBOX.getValue());
                                    }
                                }

                                if (folderId != MailConstant.MailFolder.DELBOX.getValue()) {
                                    unreadCountDao.savaOrUpdateUnreadCount(employeeId, folderId, unReadCount);
                                }

                                // mails moved to the deleted box keep their unread state there
                                if (!isCompletelyDelete) {
                                    int delBoxUnreadCount = deletedUnreadCount
                                            + unreadCountDao.getUnreadCount(employeeId, MailFolder.DELBOX.getValue(), true);
                                    unreadCountDao.savaOrUpdateUnreadCount(employeeId, MailFolder.DELBOX.getValue(), delBoxUnreadCount);
                                }

                            }
                        } catch (Exception e) {
                            logger.error(Utils.getStackTrace(e));
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        // The rows are removed from both the adapter list and mMailItems, because
                        // during a search these are different lists.
                        if (result == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
                            ArrayList<MailItem> items = mAdapter.getItems();
                            for (MailItem item : selectedItems) {
                                items.remove(item);
                                mMailItems.remove(item);
                            }
                            clearAll();
                            setTitle();
                        }
                        dismissDialog();
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        if (deleteEmailsRequestResult != null) {
                            deleteEmailsRequestResult.cancle();
                            deleteEmailsRequestResult = null;
                        }
                        deleteEmailsTask = null;
                    }

                };

                deleteEmailsTask.execute();
            }
        });
        confirmDialog.show();
    }

    public boolean isSelectNull() {
        return selectedItems.size() == 0;
    }

    private void selectAll() {
        if (mAdapter != null) {
            mAdapter.selectedAll();
            mAdapter.notifyDataSetChanged();
        }

        selectedItems.clear();
        if (mMailItems != null) {
            selectedItems.addAll(mMailItems);
        }
        showBottomAction(true);
    }

    /**
     * Resets the adapter and selectedItems to normal mode and restores the title and back icon;
     * the drawer icon comes back only outside customer and contact mode.
     */
    public void clearAll() {
        if (mAdapter != null) {
            mAdapter.selectedNull();
            mAdapter.notifyDataSetChanged();
            mAdapter.setIsCheckedState(false);
        }
        selectedItems.clear();
        showBottomAction(false);
        getTopbarTitle().setVisibility(View.VISIBLE);
        setTvLeft(0, R.mipmap.common_back);
        if (!Common.Module.CUSTOMER.getName().equals(module) && !Common.Module.CONTACT.getName().equals(module)) {
            setTvRightNextDraw(R.mipmap.catalog);
        }
    }

    private void showCheckAll(boolean chk) {
        if (chk) {
            if (btnCheck != null && btnUnCheck != null) {
                btnCheck.setVisibility(View.VISIBLE);
                btnUnCheck.setVisibility(View.GONE);
            }
        } else {
            if (btnCheck != null && btnUnCheck != null) {
                btnCheck.setVisibility(View.GONE);
                btnUnCheck.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showBottomAction(boolean show) {
        if (show) {
            // The bars are swapped only when visibility actually changes, and move-to is rechecked
            // so it stays hidden in drafts and outbox.
            if (mailCenterBottomAction.getVisibility() != View.VISIBLE) {
                mailCenterBottomCommon.setVisibility(View.GONE);
                mailCenterBottomAction.setVisibility(View.VISIBLE);

                if (MailConstant.MailFolder.DRAFTS.getValue() == folderId || MailConstant.MailFolder.OUTBOX.getValue() == folderId) {
                    btnMoveto.setVisibility(View.GONE);
                } else {
                    btnMoveto.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mailCenterBottomAction.getVisibility() != View.GONE) {
                mailCenterBottomCommon.setVisibility(View.VISIBLE);
                mailCenterBottomAction.setVisibility(View.GONE);
            }
        }
    }

    private void toMailSendActivity(String operation, int operationName, String action) {
        Intent intent = new Intent(getActivity(), MailSendActivity.class);
        intent.putExtra("operation", operation);
        intent.putExtra("operationName", operationName);
        // The selected id string is passed as a Long dataId only when it is non-empty; the reply
        // path also sends the action "reply".
        if (!TextUtils.isEmpty(getSelectedDataIds(false))) {
            intent.putExtra("dataId", Long.valueOf(getSelectedDataIds(false)));
        }
        if (null != action) {
            intent.putExtra("action", action);
        }
        startActivityForResult(intent, MailConstant.ACTION_MAIL_WRITE);
    }

    private void toMoveMailActivity() {
        // Passes the current folder and the comma-joined ids; the chosen target comes back in
        // onActivityResult as ACTION_MOVE_EMAIL.
        Intent intent = new Intent(getActivity(), MoveMailActivity.class);
        intent.putExtra("folderId", folderId);
        intent.putExtra("moveDataIds", getSelectedDataIds(false));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, MailConstant.ACTION_MOVE_EMAIL);
    }

    public void toMailPreviewActivity(int position) {
        // The position indexes the adapter's current items, and that same list goes to the preview
        // along with the position. currentEmailId is recorded first so a later refresh broadcast
        // can drop this mail's cache rows.
        ArrayList<MailItem> itemDatas = mAdapter.getItems();
        if (null == itemDatas || itemDatas.size() == 0) {
            return;
        }

        MailItem itemData = itemDatas.get(position);

        if (itemData != null) {
            currentEmailId = itemData.getDataId();
            Intent intent = new Intent(getActivity(), MailPreviewActivity.class);
            intent.putExtra("dataId", itemData.getDataId());
            intent.putExtra("folderId", folderId);
            intent.putExtra("folderName", folderName);
            intent.putExtra("isRead", itemData.isRead());
            intent.putExtra("isFlag", itemData.getFlag());
            intent.putExtra("needReceipt", itemData.isNeedReceipt());
            intent.putExtra("position", position);
            intent.putExtra("emailId", itemData.getEmailId());
            intent.putExtra("openedCount", itemData.getOpenedCount());
            intent.putExtra("mailItems", itemDatas);
            intent.putExtra("module", module);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, MailConstant.ACTION_PREVIEW_CODE);
            getActivity().overridePendingTransition(R.anim.act_in_righttoleft, R.anim.act_out_righttoleft);
        }
    }

    /**
     * Success means the result code maps to HttpStatusCode SUCCESS_OK. Only then are the flag
     * values on the selected items and their cached rows updated, and the selection cleared.
     */
    public void updateItemFlag(final String flag) {
        if (updateFlagTask != null) {
            updateFlagTask.cancel(true);
        }
        updateFlagTask = new AsyncTask<Void, Void, Integer>() {
            RequestResult<Object> updateFlagRequestResult;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialog();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                if (updateFlagRequestResult != null) {
                    updateFlagRequestResult.cancle();
                    updateFlagRequestResult = null;
                }

                int result = 0;
                Map<String, String> map = new HashMap<String, String>();
                map.put("rowSelected", getSelectedDataIds(false));
                map.put("flag", flag);
                if (employeeId != null) {
                    map.put("CONSTANT_OWNERID", String.valueOf(employeeId));
                }
                updateFlagRequestResult = HttpRequestProxy.getInstance().request(
                        Object.class,
                        R.string.act_mail_batch_mark_email_as_flag,
                        map, null,
                        true);
                try {
                    if (updateFlagRequestResult != null && Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(updateFlagRequestResult.getResultCode()))) {
                        result = updateFlagRequestResult.getResultCode();
                        for (MailItem item : selectedItems) {
                            item.setFlag(flag);
                            mMailItemDao.updateFlagStatus(flag, item.getDataId());
                        }
                    }
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
                    clearAll();
                }

                dismissDialog();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (updateFlagRequestResult != null) {
                    updateFlagRequestResult.cancle();
                    updateFlagRequestResult = null;
                }
                updateFlagTask = null;
            }

        };
        updateFlagTask.execute();
    }

    @Override
    public void onModuleUser(Long employeeId, String moduleName, boolean isReloadData) {
        this.employeeId = employeeId;
        if (isReloadData) {
            loadLocalData();
            loadRemoteRightMenuData();
        }
    }

    /**
     * The message puts the receiver before the receipt prompt when a receiver is known. One button
     * sends the receipt and the other declines it. Every callback of either request opens the
     * preview, so the mail opens whatever the outcome; a null dataId only closes the dialog.
     */
    private void showConfirmDialog(String receiver, final Long dataId, final int index) {

        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setContentView(R.layout.confirm_dialog_center);
        confirmDialog.setCenter(true);
        String message = StringUtils.hasLength(receiver) ? receiver.concat(getResources().getString(R.string.require_receipt))
                : getResources().getString(R.string.require_receipt);
        confirmDialog.setmConfirmText(getResources().getString(R.string.send_receipt));
        confirmDialog.setmCancelText(getResources().getString(R.string.no_send_receipt));
        confirmDialog.setMessageText(message);
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View parent) {
                confirmDialog.dismiss();
                if (null == dataId) {
                    return;
                }

                if (sendReceiptRequestResult != null) {
                    sendReceiptRequestResult.cancle();
                    sendReceiptRequestResult = null;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("dataId", String.valueOf(dataId));
                sendReceiptRequestResult = HttpRequestProxy.getInstance().request(String.class, R.string.act_send_mail_receipt, map,
                        new SubRequestCallback<String>() {

                            @Override
                            public void success(String data) {
                                toMailPreviewActivity(index);
                            }

                            @Override
                            public void responseError(int code, String message) {
                                toMailPreviewActivity(index);
                            }

                            @Override
                            public void serverFailure(RetrofitError error) {
                                toMailPreviewActivity(index);
                            }
                        }, true);
            }
        });
        confirmDialog.setmCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View parent) {
                confirmDialog.dismiss();
                if (null == dataId) {
                    return;
                }

                if (noSendReceiptRequestResult != null) {
                    noSendReceiptRequestResult.cancle();
                    noSendReceiptRequestResult = null;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("dataId", String.valueOf(dataId));

                noSendReceiptRequestResult = HttpRequestProxy.getInstance().request(String.class, R.string.act_no_send_mail_receipt, map,
                        new SubRequestCallback<String>() {

                            @Override
                            public void success(String data) {
                                toMailPreviewActivity(index);
                            }

                            @Override
                            public void responseError(int code, String message) {
                                toMailPreviewActivity(index);
                            }

                            @Override
                            public void serverFailure(RetrofitError error) {
                                toMailPreviewActivity(index);
                            }
                        }, true);
            }
        });
        confirmDialog.show();

    }

    /**
     * Handles for the receipt requests, cancelled in onStop and before a new request of the same
     * kind.
     */
    private RequestResult<String> noSendReceiptRequestResult;
    private RequestResult<String> sendReceiptRequestResult;

    @Override
    public void onStop() {
        super.onStop();
        if (noSendReceiptRequestResult != null) {
            noSendReceiptRequestResult.cancle();
            noSendReceiptRequestResult = null;
        }
        if (sendReceiptRequestResult != null) {
            sendReceiptRequestResult.cancle();
            sendReceiptRequestResult = null;
        }
        if (updateFlagTask != null) {
            updateFlagTask.cancel(true);
        }
        if (deleteEmailsTask != null) {
            deleteEmailsTask.cancel(true);
        }
        if (markReadTagTask != null) {
            markReadTagTask.cancel(true);
        }
        if (localDataTask != null) {
            localDataTask.cancel(true);
        }
        if (remoteRightDataTask != null) {
            remoteRightDataTask.cancel(true);
        }
        if (batchMoveTask != null) {
            batchMoveTask.cancel(true);
        }
    }

    /**
     * Shows the drawer icon, attaches the adapter, and starts the first fetch of counts and
     * folders.
     */
    private void setRightMenu() {
        setTvRightNextDraw(R.mipmap.catalog);
        mailSlidingAdapter = new MailSlidingAdapter(this);
        expandableListView.getRefreshableView().setAdapter(mailSlidingAdapter);
        loadRemoteRightMenuData();
    }

    private void loadRemoteRightMenuData() {
        if (getActivity() == null) {
            return;
        }
        // Groups are rebuilt from the parallel arrays on the UI thread before the fetch starts, so
        // the drawer entries exist even when the request fails.
        mailSlidingInfoList.clear();
        for (int i = 0; i < typeList.length; i++) {
            boolean isChildFlag = setChildFlag(i);
            MailSlidingInfo mailInfo = new MailSlidingInfo(typeImgList[i], typeNameList[i], isChildFlag, typeList[i]);
            mailSlidingInfoList.add(mailInfo);
        }

        if (remoteRightDataTask != null) {
            remoteRightDataTask.cancel(true);
        }
        remoteRightDataTask = new AsyncTask<Void, Void, MailUnreadAndFoldersInfo>() {
            RequestResult<MailUnreadAndFoldersInfo> remoteBoxUnreadCount;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected MailUnreadAndFoldersInfo doInBackground(Void... params) {
                MailUnreadAndFoldersInfo info = null;

                if (remoteBoxUnreadCount != null) {
                    remoteBoxUnreadCount.cancle();
                    remoteBoxUnreadCount = null;
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("CONSTANT_OWNERID", String.valueOf(employeeId));
                remoteBoxUnreadCount = HttpRequestProxy.getInstance().request(
                        MailUnreadAndFoldersInfo.class,
                        R.string.act_mail_unread_count_and_other_folder,
                        map,
                        null, true);

                try {
                    if (remoteBoxUnreadCount != null && remoteBoxUnreadCount.getResultData() != null) {
                        info = remoteBoxUnreadCount.getResultData();
                    }
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                }

                if (info != null) {
                    UnreadResult unreadResult = info.getUnreadResult();
                    if (unreadResult != null) {
                        // Old counts for this owner are deleted before the new ones are saved, so
                        // folders missing from the response do not keep earlier values.
                        unreadCountDao.deleteByuserId(employeeId);
                        saveUnReadCount(unreadResult.getFolders(), true);
                        saveUnReadCount(unreadResult.getRedflag(), true);
                        saveUnReadCount(unreadResult.getTags(), false);
                    }
                    // Boxes must be saved after the counts, because saveBox reads each box's
                    // unread count from the rows just stored; other folders go to group 7 and tags
                    // to group 8.
                    mailBoxsDao.delete(employeeId);
                    saveBox(info.getEmailFolders(), true, 7);
                    saveBox(info.getEmailTags(), false, 8);

                    // The first seven groups take their ids from mailFolder by index and read
                    // their unread counts from the cache, with the system flag on.
                    for (int i = 0; i < mailFolder.length; i++) {
                        mailSlidingInfoList.get(i).setId(mailFolder[i]);
                        int num = unreadCountDao.getUnreadCount(employeeId, mailFolder[i], true);
                        mailSlidingInfoList.get(i).setUnReadCount(num);
                    }
                }
                return info;
            }

            @Override
            protected void onPostExecute(MailUnreadAndFoldersInfo info) {
                super.onPostExecute(info);
                // The pull spinner always stops; the adapter is refreshed only when the fetch
                // returned data.
                expandableListView.onRefreshComplete();
                if (info != null) {
                    mailSlidingAdapter.refreshListData(mailSlidingInfoList);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (remoteBoxUnreadCount != null) {
                    remoteBoxUnreadCount.cancle();
                    remoteBoxUnreadCount = null;
                }
                if (remoteRightDataTask == this) {
                    remoteRightDataTask = null;
                }
            }

        };

        remoteRightDataTask.execute();
    }

    /**
     * Ids for drawer groups 0 to 6, in the same order as the first seven entries of typeList.
     */
    long[] mailFolder = new long[] { MailConstant.MailFolder.INBOX.getValue(), MailConstant.MailFolder.REDFLAG.getValue(),
            MailConstant.MailFolder.DRAFTS.getValue(), MailConstant.MailFolder.OUTBOX.getValue(), MailConstant.MailFolder.SENTBOX.getValue(),
            MailConstant.MailFolder.DELBOX.getValue(), MailConstant.MailFolder.SPAMBOX.getValue()
    };

    /**
     * Stamps each count with the owner and the system flag before saving; a null or empty list
     * saves nothing.
     */
    private void saveUnReadCount(List<MailUnreadCount> unreadCounts, boolean isSystem) {
        if (unreadCounts != null && unreadCounts.size() > 0) {
            for (MailUnreadCount unreadCount : unreadCounts) {
                unreadCount.setSystemFolder(isSystem);
                unreadCount.setUserId(employeeId);
                unreadCountDao.saveData(unreadCount);
            }
        }
    }

    /**
     * Each box with a non-empty id takes its unread count from the cache under the same system
     * flag, is stamped with the owner, and is saved. The list is attached as children of the given
     * group only when it has entries.
     */
    private void saveBox(List<MailBox> boxes, boolean isSystem, int groupPosition) {
        if (boxes != null && boxes.size() > 0) {

            for (MailBox box : boxes) {
                String boxId = box.getId();
                if (!TextUtils.isEmpty(boxId)) {
                    int unreadCount = unreadCountDao.getUnreadCount(employeeId, Long.valueOf(boxId), isSystem);
                    box.setUnreadCount(unreadCount);
                }
                box.setUserId(employeeId);
                box.setSystemFolder(isSystem);
                mailBoxsDao.saveData(box);
            }
            mailSlidingInfoList.get(groupPosition).setChildList(boxes);
        }
    }

    /**
     * For folders, the first group whose id matches gets the count; when none matches, the folder
     * is looked up among the other folders in group 7. Tags are always looked up in group 8. It
     * returns early when the drawer adapter was never built.
     */
    private void compareToUnReadCount(Long folderId, int unReadCount, boolean isTags) {
        if (folderId == null || mailSlidingInfoList == null || mailSlidingAdapter == null) {
            return;
        }

        if (!isTags) {
            boolean hasIn = false;
            for (MailSlidingInfo info : mailSlidingInfoList) {
                if (info.getId() != null && info.getId() == folderId) {
                    hasIn = true;
                    info.setUnReadCount(unReadCount);
                    break;
                }
            }

            if (!hasIn) {
                setTagsOrOtherUnReadCount(7, unReadCount);
            }
        } else {
            setTagsOrOtherUnReadCount(8, unReadCount);
        }

        mailSlidingAdapter.refreshListData(mailSlidingInfoList);
    }

    /**
     * Updates the first child box whose numeric id equals the fragment's folderId; boxes with
     * empty ids are skipped.
     */
    private void setTagsOrOtherUnReadCount(int group, int unReadCount) {
        if (mailSlidingInfoList.get(group) != null) {
            List<MailBox> otherBoxList = mailSlidingInfoList.get(group).getChildList();
            if (otherBoxList != null && otherBoxList.size() > 0) {
                for (MailBox mailBox : otherBoxList) {
                    if (!TextUtils.isEmpty(mailBox.getId())) {
                        if (Long.valueOf(mailBox.getId()).longValue() == folderId.longValue()) {
                            mailBox.setUnreadCount(unReadCount);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void countEmail(int opeId, String type) {
        if (!StringUtils.hasLength(type)) {
            return;
        }

        switch (type) {
            case "Customer":
                return;
            case "Customer_Highsea":
                return;
            default:
                return;
        }
    }

    /**
     * Only drawer positions 7 and 8, other folders and tags, are marked as groups with children.
     */
    private boolean setChildFlag(int i) {
        boolean flag = false;

        if (i == 7 || i == 8) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.mail_list;
    }
}
