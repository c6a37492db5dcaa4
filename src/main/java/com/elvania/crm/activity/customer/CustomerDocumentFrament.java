/*
 * Lists the documents and folders attached to one record (itemid) of a module, one folder level at
 * a time. loadData fetches a level from the server, shows it, and mirrors it into a local database
 * on a single background thread. Opening a folder or going back up reads that cache first through
 * LoadLocalData and falls back to the server when the cache has no rows. The folder field holds
 * the open folder (null at the root) and drives the title, the back button and the pid used by
 * refresh, retry, delete and the add screens, whose OK results reload the current level.
 */
package com.elvania.crm.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.contract.ContractAttachmentActivity;
import com.elvania.crm.activity.document.DocumentInputActivity;
import com.elvania.crm.activity.document.DocumentUploadActivity;
import com.elvania.crm.activity.mail.MailAttachDownloadActivity;
import com.elvania.crm.adapter.customer.CustomerDocumentAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CustDocument;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.customer.CustDocumentDaoImpl;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.contract.ContractUtil;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 客户（公海、类型）的资料的一级界面
 * 
 */
public class CustomerDocumentFrament extends CommonFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        SwipeLayoutAdapter.ItemClickListener<CustDocument>, View.OnClickListener {

    private final Logger logger = LoggerFactory.getLogger(CustomerDocumentFrament.class);

    /**
     * Request codes passed to startActivityForResult. In onActivityResult, DETIALS reloads the
     * root level from the cache, and the other three reload the current folder from the server.
     */
    public static final int REQUEST_CODE_DETIALS = 0;

    public static final int REQUEST_CODE_RENAME = 1;

    public static final int REQUEST_CODE_NEW_FOLDER = 2;

    public static final int REQUEST_CODE_UPLOAD_DOC = 3;

    private PullToRefreshListView xlvDocument;

    /**
     * Record whose documents are listed; it is -1 when the argument is absent, and it is sent as
     * "itemid" with every list request and used as a key in cache queries.
     */
    private long itemid;

    /**
     * Module name from the arguments; the high-sea module gets no add button, and the value is
     * forwarded to the rename, upload and new-folder screens.
     */
    private String module;

    private CustomerDocumentAdapter documentAdapter;

    /**
     * Currently opened folder, or null at the root; its id is the pid of the level being shown,
     * and 0 stands for the root.
     */
    private CustDocument folder;

    private TextView tvFoderName;

    private ImageView ivBack;// 返回按钮

    private CustDocumentDaoImpl documentDao;

    /**
     * A single thread makes each response's cache delete and cache save run in submit order; it is
     * shut down in onDestroy.
     */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    /**
     * Pending requests are kept so that a newer request or onStop can cancel them before their
     * callbacks touch the views.
     */
    private RequestResult<List<CustDocument>> custDocumentsRequestResult;

    private RequestResult<Result> deleteDocumentsRequestResult;

    private NormalListPopupWindow rightPopupWindow;

    /**
     * Add-menu entries, built once on first use by getAddMenus.
     */
    private List<PopModel> popItems2;

    /**
     * Optional view supplied by the host; it is shown on pull-down and hidden on scroll-down.
     */
    private LinearLayout topArea;

    public void setTopArea(LinearLayout topArea) {
        this.topArea = topArea;
    }

    public static CustomerDocumentFrament newInstance(long itemid, Long employeeId, String module) {
        CustomerDocumentFrament frament = new CustomerDocumentFrament();
        Bundle bundle = new Bundle();
        bundle.putLong("itemid", itemid);
        bundle.putString("module", module);
        // Bundle.putLong takes a primitive long, so employeeId is unboxed here and must not be
        // null.
        bundle.putLong("employeeId", employeeId);

        frament.setArguments(bundle);
        return frament;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        tvFoderName = getTopbarTitle();
        tvFoderName.setText(R.string.customer_document);
        try {
            // On failure the exception is only logged and documentDao stays null.
            documentDao = (CustDocumentDaoImpl) DBHelper.getInstance().getDao(CustDocument.class);
        } catch (Exception e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        Bundle bundle = getArguments();
        itemid = bundle.getLong("itemid", -1);
        module = bundle.getString("module");
        // The add button is drawn only outside the high-sea module; onTvRightNextClick repeats the
        // same check.
        if (!Common.Module.CUSTOMER_HIGHSEA.getName().equals(module)) {
            setTvRightNextDraw(R.mipmap.common_add);
        }
        // The first display always comes from the server at the root level (pid 0), under a
        // loading indicator.
        xlvDocument.showLoading(null);
        loadData(0L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
            case REQUEST_CODE_DETIALS:
                // Reloads pid 0 through the cache, falling back to the server when no cached rows
                // exist.
                new LoadLocalData(0L).execute();
                break;
            case REQUEST_CODE_RENAME:
            case REQUEST_CODE_NEW_FOLDER:
            case REQUEST_CODE_UPLOAD_DOC:

                if (resultCode == Activity.RESULT_OK) {
                    // Keeps the user on the level they were viewing: 0 at the root, otherwise the
                    // open folder's id.
                    long pid = 0L;
                    if (folder != null) {
                        pid = folder.getId();
                    }
                    loadData(pid);
                }

                break;
            default:
                break;
            }

        }

    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        xlvDocument = (PullToRefreshListView) view.findViewById(R.id.xlv_task_unfinish);
        xlvDocument.setDefaultEmptyView();
        xlvDocument.setOnRefreshListener(this);

        ivBack = (ImageView) view.findViewById(R.id.document_back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The task captures the parent pid before folder is reassigned. getDataById runs
                // synchronously here, so by the time onPostExecute calls showData, folder already
                // holds the parent and the title and back button match it.
                if (folder != null) {
                    new LoadLocalData(folder.getPid()).execute();
                    folder = documentDao.getDataById(folder.getPid());
                }
            }
        });

    }

    @Override
    protected void setListener() {
        super.setListener();
        // Retry from the error view refetches the current level from the server.
        xlvDocument.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                xlvDocument.showLoading(null);
                loadData(folder == null ? 0L : folder.getId());
            }
        });
        xlvDocument.setDragListener(new PullToRefreshAdapterViewBase.DragListener() {

            @Override
            public void onPullDown() {
                showTopArea();
            }

            @Override
            public void onScrollDown() {
                hideTopArea();
            }

        });
    }

    private void showTopArea() {
        // Both toggles only change visibility when it differs; a null topArea means the host
        // supplied none.
        if (topArea != null && topArea.getVisibility() == View.GONE) {
            topArea.setVisibility(View.VISIBLE);
        }
    }

    private void hideTopArea() {
        if (topArea != null && topArea.getVisibility() == View.VISIBLE) {
            topArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-to-refresh always goes to the server for the current level, bypassing the cache.
        loadData(folder == null ? 0L : folder.getId());
    }

    @Override
    public void onItemClick(View view, CustDocument document, int position) {
        previewDoc(document);
    }

    @Override
    public void onItemLongClick(View view, CustDocument document, int poistion) {

    }

    private void previewDoc(CustDocument document) {
        if (document != null) {

            // Type 0 is a folder: it becomes the open folder and its children load from the cache,
            // with a server fallback. Type 1 is a file opened through the download screen. Any
            // other type does nothing.
            switch (document.getType()) {
            case 0:
                folder = document;
                new LoadLocalData(document.getId()).execute();

                break;
            case 1:
                try {
                    MailAttachment attachment = new MailAttachment();
                    attachment.setAttachId(document.getId());
                    attachment.setFileName(document.getName());
                    attachment.setDisplaySize("0");
                    // For storeType 1 the fixed file-host prefix is put in front of the stored
                    // file id to form sourceId; any other store type uses the bare id.
                    String path = document.getStoreType() == 1 ? "http://files.example/" : "";
                    attachment.setSourceId(path + document.getMongodbFileId());
                    attachment.setFileSize(document.getFilesize());
                    Intent intent = new Intent(getActivity(), MailAttachDownloadActivity.class);
                    intent.putExtra("attachment", attachment);
                    intent.putExtra("operation", "open");
                    intent.putExtra("action", R.string.action_document_down);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing download activity in the task and
                    // clears the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    // Any failure while building or starting the download intent is only logged;
                    // the user sees nothing.
                    logger.error("序列化传输异常");
                }

                break;
            default:
                break;
            }
        }

    }

    public void loadData(final Long pid) {
        // Cancelling the previous list request makes only the latest requested level update the
        // list and the cache.
        if (custDocumentsRequestResult != null) {
            custDocumentsRequestResult.cancle();
            custDocumentsRequestResult = null;
        }
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("itemid", String.valueOf(itemid));
        // The pid is sent as text; for example, the root is sent as "0".
        parames.put("pid", String.valueOf(pid));
        custDocumentsRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<com.elvania.crm.data.model.Result<List<CustDocument>>>() {
                }.getType(), R.string.action_document_list, parames, new SubRequestCallback<List<CustDocument>>() {

                    @Override
                    public void success(List<CustDocument> data) {
                        // On success pull-to-refresh is re-enabled (errors disable it), and the
                        // empty view is prepared for a list with no rows.
                        xlvDocument.onRefreshComplete(true);
                        xlvDocument.showEmpty(null);
                        xlvDocument.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        showData(data);
                        // The local rows for this user, item and folder are replaced by the fresh
                        // list. The delete and the save run in order on one background thread,
                        // so neither blocks the UI.
                        deleteLocalDataByUserId(getUserId(), itemid, pid);
                        // An empty response still clears this level's cached rows through the
                        // delete above, so the cache matches the server.
                        if (data != null && data.size() > 0) {
                            saveOrUpdate(data);
                        }
                    }

                    @Override
                    public void responseError(int errCode, String errMsg) {
                        // Errors stop the refresh, disable pulling and show the error view, whose
                        // click retries through setListener.
                        xlvDocument.onRefreshComplete();
                        xlvDocument.setMode(PullToRefreshBase.Mode.DISABLED);
                        xlvDocument.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        xlvDocument.onRefreshComplete();
                        xlvDocument.setMode(PullToRefreshBase.Mode.DISABLED);
                        xlvDocument.showError(null);
                    }
                }, true);
    }

    private void showData(List<CustDocument> data) {
        // The title and back button follow folder, so callers must set folder before the data of
        // that level arrives.
        if (folder == null) {
            tvFoderName.setText(R.string.customer_document);
            ivBack.setVisibility(View.GONE);
        } else {
            tvFoderName.setText(folder.getName());
            ivBack.setVisibility(View.VISIBLE);
        }
        // The adapter is created once with the fragment as row click and action listener; later
        // calls only swap its list.
        if (documentAdapter == null) {
            documentAdapter = new CustomerDocumentAdapter(MainApplication.getInstance().getApplicationContext(), data,
                    this);
            documentAdapter.setOnClickListener(this);
            xlvDocument.setAdapter(documentAdapter);
        } else {
            documentAdapter.setDocumentList(data);
            documentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 插入或者更新本地数据库
     * 
     * @param list
     */
    private void saveOrUpdate(final List<CustDocument> list) {

        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each row is stamped with the current user id so that the cache queries by
                    // user find it. An exception stops the loop, leaving the remaining rows
                    // unsaved, and is only logged.
                    for (CustDocument document : list) {
                        document.setUserId(getUserId());
                        documentDao.saveOrUpdate(document);
                    }
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                }

            }
        });
    }

    /**
     * 删除本地数据库中的数据
     * 
     * @param userId
     * @param itemid
     * @param pid
     */
    private void deleteLocalDataByUserId(final Long userId, final Long itemid, final Long pid) {

        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                documentDao.deleteData(userId, itemid, pid);
            }
        });
    }

    //-------------------load data-----------------------------
    private class LoadLocalData extends AsyncTask<Long, String, List<CustDocument>> {

        private Long pid;

        public LoadLocalData(Long pid) {
            this.pid = pid;
        }

        @Override
        protected List<CustDocument> doInBackground(Long... params) {
            return documentDao.getData(getUserId(), itemid, pid);
        }

        @Override
        protected void onPostExecute(List<CustDocument> document) {
            if (document != null && document.size() > 0) {
                showData(document);
            } else {
                loadData(pid);
            }

        }

    }

    @Override
    public void onStop() {
        // Cancelling both requests keeps their callbacks from updating views after the fragment
        // stops.
        if (custDocumentsRequestResult != null) {
            custDocumentsRequestResult.cancle();
            custDocumentsRequestResult = null;
        }
        if (deleteDocumentsRequestResult != null) {
            deleteDocumentsRequestResult.cancle();
            deleteDocumentsRequestResult = null;
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Row action views carry their CustDocument as the tag; views without a tag are ignored.
        if (v == null || v.getTag() == null) {
            return;
        }
        final CustDocument document = (CustDocument) v.getTag();
        Intent intent;
        switch (v.getId()) {
        // action_1 opens the document, action_0 starts a rename whose OK result reloads the
        // current folder, and action_2 deletes after a confirmation dialog.
        case R.id.action_1:
            previewDoc(document);
            break;
        case R.id.action_0:
            intent = new Intent(getActivity(), DocumentInputActivity.class);
            intent.putExtra("oldName", document.getName());
            intent.putExtra("document", document);
            intent.putExtra("module", module);
            intent.putExtra("isRename", true);
            startActivityForResult(intent, REQUEST_CODE_RENAME);
            break;
        case R.id.action_2:
            countDelDocument(module);
            final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setMessageText(getString(R.string.doc_toast_file_delete_msg));
            confirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    deleteDoc(document);
                }
            });
            confirmDialog.show();
            break;

        default:
            break;
        }
    }

    private void countDelDocument(String model) {
        if (!StringUtils.hasLength(model)) {
            return;
        }
        switch (model) {
        case "Customer":
            break;
        case "Customer_Highsea":
            break;
        case "Contract":
            break;
        case "Opportunity":
            break;
        default:
            break;
        }

    }

    private void deleteDoc(final CustDocument document) {
        // Only the latest delete request is kept; a second delete cancels the first.
        if (deleteDocumentsRequestResult != null) {
            deleteDocumentsRequestResult.cancle();
            deleteDocumentsRequestResult = null;
        }
        Utils.showDialog(getActivity());
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("id", String.valueOf(document.getId()));
        deleteDocumentsRequestResult = HttpRequestProxy.getInstance().request(Result.class,
                R.string.action_document_delete, parames, new SubRequestCallback<Result>() {

                    @Override
                    public void success(Result data) {
                        Utils.dismissDialog();
                        // The toast wording depends on the document type: type 0 gets the folder
                        // text, and everything else gets the file text.
                        Utils.showToast(document.getType() == 0 ? R.string.doc_toast_folder_delete_ok
                                : R.string.doc_toast_file_delete_ok);
                        // After a delete the current level is refetched from the server, which
                        // also rewrites its cached rows.
                        loadData(folder == null ? 0L : folder.getId());
                    }

                    @Override
                    public void responseError(int errCode, String errMsg) {
                        // On failure only a toast is shown; the list and the cache are left as
                        // they were.
                        Utils.showToast(document.getType() == 0 ? R.string.doc_toast_folder_delete_fail
                                : R.string.doc_toast_file_delete_fail);
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.showToast(document.getType() == 0 ? R.string.doc_toast_folder_delete_fail
                                : R.string.doc_toast_file_delete_fail);
                        Utils.dismissDialog();
                    }
                }, new Boolean[] { true });
    }

    @Override
    protected void onTvRightNextClick() {
        if (!Common.Module.CUSTOMER_HIGHSEA.getName().equals(module)) {
            showAddMenus();
        }
    }

    private List<PopModel> getAddMenus() {
        // Position 0 is upload and position 1 is new folder; the switch in showAddMenus depends on
        // this order.
        if (popItems2 == null) {
            popItems2 = new ArrayList<>();
            popItems2.add(new PopModel(getResources().getString(R.string.doc_menu_upload), R.mipmap.doc_menu_upload));
            popItems2.add(new PopModel(getResources().getString(R.string.doc_menu_new_folder),
                    R.mipmap.doc_menu_new_folder));
        }
        return popItems2;
    }

    private void showAddMenus() {

        // A new popup is built on every call, with the shared menu items.
        rightPopupWindow = PopupWindowFactory.createNormalListPopupWindow(getActivity(), getCommonBar(),
                getAddMenus());
        rightPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                switch (position) {
                case 0:
                    // 上传文档
                    if (Common.Module.CONTRACT.getName().equals(module)) {
                        intent = new Intent(getActivity(), ContractAttachmentActivity.class);
                        intent.putExtra("isFromRelatedInfo", true);
                        intent.putExtra("editable", true);
                    } else {
                        intent = new Intent(getActivity(), DocumentUploadActivity.class);
                    }
                    intent.putExtra("itemid", itemid);
                    intent.putExtra("pid", folder == null ? 0L : folder.getId());
                    intent.putExtra("module", module);
                    startActivityForResult(intent, REQUEST_CODE_UPLOAD_DOC);
                    break;
                case 1:
                    // 新建文件夹
                    intent = new Intent(getActivity(), DocumentInputActivity.class);
                    intent.putExtra("pid", folder == null ? 0L : folder.getId());
                    intent.putExtra("itemid", itemid);
                    intent.putExtra("module", module);
                    intent.putExtra("isRename", false);
                    startActivityForResult(intent, REQUEST_CODE_NEW_FOLDER);
                    break;
                default:
                    break;
                }
                // The popup closes after any item click, including positions that do nothing.
                rightPopupWindow.dismiss();
            }
        });

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.customer_document;
    }

    @Override
    protected void onTvLeftClick() {
        // The top-bar back button leaves the screen entirely; moving up a folder level is handled
        // by ivBack.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets already queued cache tasks finish but rejects new ones. The collection
        // returned by ContractUtil.getContractAttachment() is emptied as well.
        dbExecutor.shutdown();
        ContractUtil.getContractAttachment().clear();
    }
}
