/*
 * Loads an approval form's template items and shows them in a FormContentView with an attachment
 * footer. It loads either a blank form for a task type or, when editing, a saved draft together
 * with its attachments. Before passing control to the host activity's next step, it checks
 * required fields, numeric ranges and the start and end times of calendar fields. Picker results
 * come back through onActivityResult and go either into the form view or into the footer. The form
 * load only sets items and nothing is drawn until the stream completes, while the territory load
 * fills the local database cache and discards its result. The host must be an
 * ApprovalCreateActivity, because onCreate casts to it and later calls go through that reference.
 */
package com.elvania.crm.fragment.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.PhotoAlbumActivity;
import com.elvania.crm.activity.approval.ApprovalCreateActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.approval.Territories;
import com.elvania.crm.data.model.approval.TerritoriesList;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.form.FormTemplateItem;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit2.apiwrapper.ApprovalApiWrapper;
import com.elvania.crm.retrofit2.apiwrapper.CommApiWrapper;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.approval.TerritoriesDaoImpl;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.approval.ApprovalUtils;
import com.elvania.crm.widget.approval.AddAttachView;
import com.elvania.crm.widget.approval.FormContentView;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Implements OnAddAttachmentListener so the footer's take-photo, choose-image and choose-file
 * actions, and its show event, are handled here.
 */
public class ApplyContentFragment extends CommonFragment implements AddAttachView.OnAddAttachmentListener {

    /**
     * Template items that are rendered and validated. loadData refills this list in place, but
     * state restore replaces it, and getItems/getFormItems return this reference directly.
     */
    private ArrayList<FormTemplateItem> items = new ArrayList<FormTemplateItem>();
    /**
     * Draft attachments whose file type is 0, collected by loadEditData and given to the footer
     * once in showData. Photos picked later go straight into footView, not into this list.
     */
    private ArrayList<TaskAttachment> pics = new ArrayList<>();
    /**
     * Draft attachments with any other file type, handled in the same way as pics.
     */
    private ArrayList<TaskAttachment> files = new ArrayList<TaskAttachment>();

    /**
     * Copied from the host in onCreate; together with isEdit it decides whether the right button
     * reads save or next.
     */
    private boolean isVetoed;
    private boolean isEdit;
    private AddAttachView footView;
    private ScrollView scrollView;
    private BasicEmptyView emptyView;
    private FormContentView formContentView;

    private ApprovalCreateActivity createActivity;
    /**
     * A reload unsubscribes the previous load through this handle before it subscribes again, so
     * two loads never write items at the same time.
     */
    private Subscription subscriptionLoadData;
    private Subscription subscriptionFormList;
    private Subscription subscriptionTerritories;
    public Common.ImageCompressibility compressibility;
    /**
     * Shown as the top bar title on a fresh start only; a restored fragment does not set it again.
     */
    private String theName;
    /**
     * Passed as taskTypeId in create mode and as applyId in edit mode. loadEditData also reads it
     * directly for the form items request.
     */
    private long theId;

    /**
     * Set only in onCompleted of the form load and saved across recreation; until it is true, the
     * next button does nothing.
     */
    private boolean isLoadSuccess = false;

    public List<FormTemplateItem> getItems() {
        return items;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host is a different activity. If getActivity() returns
        // null, theId stays 0 and both flags stay false.
        createActivity = (ApprovalCreateActivity) getActivity();
        if (createActivity != null) {
            theId = createActivity.getTheId();
            theName = createActivity.getTheName();
            isEdit = createActivity.isEdit();
            isVetoed = createActivity.isVetoed();
        }

        // If the DAO lookup fails, tDao stays null. Territory loading then emits nothing from the
        // local database and does not cache server results.
        try {
            tDao = (TerritoriesDaoImpl) DBHelper.getInstance().getDao(Territories.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        // Restore path: the saved lists are shown again with no network request and no territory
        // load, and showData runs even when the saved isLoadSuccess is false.
        if (null != savedInstanceState) {
            items = (ArrayList<FormTemplateItem>) savedInstanceState.getSerializable("items");
            pics = (ArrayList<TaskAttachment>) savedInstanceState.getSerializable("pics");
            files = (ArrayList<TaskAttachment>) savedInstanceState.getSerializable("files");
            isLoadSuccess = savedInstanceState.getBoolean("isLoadSuccess");
            showData();
        } else {
            // Fresh start: the form load and the territory load run side by side with no ordering
            // between them.
            getTopbarTitle().setText(theName);
            loadData(theId, isEdit);
            loadTerritories();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("items", items);
        outState.putSerializable("pics", pics);
        outState.putSerializable("files", files);
        outState.putBoolean("isLoadSuccess", isLoadSuccess);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result of the photo album screen started by onTakePhoto and onChooseImage.
                case 1001:
                    handlePickPhoto(data);
                    break;
                // Result of the file explorer started by onChooseFile.
                case 1007:
                    addFile(data);
                    break;
                // Single employee selection. The choice is read from the host's selected data set
                // rather than from the intent, and only the first entry is used; an empty set
                // passes a null employee to the form view.
                case 14:
                    if (data != null) {
                        SearchDataSetAccessible accessCompat = (SearchDataSetAccessible) createActivity;
                        if (null != accessCompat && accessCompat instanceof SearchDataSetAccessible) {
                            List dataSet = accessCompat.getSelectedDataSet();
                            Employee employee = null;
                            if (dataSet != null && dataSet.size() > 0) {
                                employee = (Employee) dataSet.get(0);
                            }
                            formContentView.onDataResult(requestCode, 0, employee);
                        }
                    }
                    break;
                // Multi-employee selections arrive as a list in the "data" extra. The request code
                // is forwarded unchanged so the form view can tell the two cases apart.
                case 8:
                case 9:
                    if (data != null) {
                        List<Employee> selectedEmployees = (List<Employee>) data
                                .getSerializableExtra("data");
                        formContentView.onDataResult(requestCode, 0, selectedEmployees);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Territory DAO obtained in onCreate; it is null when that lookup threw.
     */
    private TerritoriesDaoImpl tDao;

    @Override
    protected void findView(View view) {
        super.findView(view);
        scrollView = (ScrollView) view.findViewById(R.id.apply_detail_scrollView);
        // Built in code and tied to the host activity. It is added to the form only in showData,
        // after the form items, so it sits below them.
        footView = new AddAttachView(createActivity);
        footView.setOnAddAttachListener(this);
        formContentView = (FormContentView) view.findViewById(R.id.apply_detail_layou);
        emptyView = (BasicEmptyView) view.findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The error view's retry runs both loads again, the same pair a fresh start runs.
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                ApplyContentFragment.this.emptyView.showLoading();
                loadData(theId, isEdit);
                loadTerritories();
            }
        });
    }

    @Override
    protected void onTvLeftClick() {

        createActivity.onExitClick();
    }

    /**
     * The gates run in this order: load finished, field validation, attachment count, and only
     * then the host's onNextClick. For example, eleven entries in the footer's file list are
     * refused with a toast; ten pass.
     */
    @Override
    protected void onTvRightNextClick() {

        if (!isLoadSuccess) {
            return;
        }
        if (!this.check()) {
            return;
        }

        if (footView.getFileList() != null && footView.getFileList().size() > 10) {
            Utils.showToast("文件上传不允许超过十个");
            return;
        }
        createActivity.onNextClick();
    }

    /**
     * Walks the items in order and stops at the first failure, showing a toast for it. Read-only
     * items and items with fieldType 0 are skipped. One StartAndEndTime is shared by all items so
     * that a start and an end taken from different fields can be compared once both have been
     * seen.
     */
    private boolean check() {
        if (items == null) {
            return false;
        }
        StartAndEndTime time = new StartAndEndTime();
        for (int i = 0; i < items.size(); i++) {
            FormTemplateItem item = items.get(i);
            if (item.getIsReadonly() == 1 || item.getFieldType() == 0) {
                continue;
            }
            if (item.getIsRequire() == 1) {
                // A null, empty or whitespace-only value fails a required field.
                String value = TextUtils.isEmpty(item.getDefaultValue()) ? "" : item
                        .getDefaultValue();
                if (TextUtils.isEmpty(value.trim())) {
                    showToast(item.getLabel() + "未填写");
                    return false;
                }
            }

            // The range check runs only when max, min and value are all present, and compares them
            // as floats; a non-numeric string makes Float.valueOf throw NumberFormatException. For
            // example, with min "1", max "10" and value "12", 10 < 12 so the upper-bound toast is
            // shown.
            if (StringUtils.hasLength(item.getMaxValue())
                    && StringUtils.hasLength(item.getMinValue())
                    && StringUtils.hasLength(item.getDefaultValue())) {
                if (Float.valueOf(item.getMaxValue()) < Float.valueOf(item.getDefaultValue())) {
                    showToast(item.getLabel() + "必须<=" + item.getMaxValue());
                    return false;
                }
                if (Float.valueOf(item.getMinValue()) > Float.valueOf(item.getDefaultValue())) {
                    showToast(item.getLabel() + "必须>=" + item.getMinValue());
                    return false;
                }
            }

            if (!checkCalendarItem(time, item)) {
                return false;
            }

        }
        return true;
    }

    /**
     * Applies only to items flagged as calendar-related (isAprvRelCal == 1); every other item
     * passes. Such an item must have a value, and for relation types 1 to 9 it is fed into time
     * and the start/end order is checked again after each one. A null item returns false, which
     * also stops check().
     */
    private boolean checkCalendarItem(StartAndEndTime time, FormTemplateItem item) {

        if (null == item) {
            logger.error("checkCalendarItem() -> param item is null");
            return false;
        }

        // 配置日历节点
        if (1 == item.getIsAprvRelCal()) {
            if (!StringUtils.hasLength(item.getDefaultValue())) {
                showToast(String.format(getString(R.string.approval_check_calendar_date_null),
                        item.getLabel()));
                return false;
            }
            switch (item.getRelFieldType()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    time.setData(item);
                    if (time.isStartGreater()) {
                        showToast(R.string.count_filter_time_error);
                        return false;
                    }
                    break;
            }
        }

        return true;
    }

    private void showData() {

        // Editing a draft that was not vetoed shows save; creating, or resubmitting a vetoed one,
        // shows next.
        setTvRightNextText((this.isEdit && !this.isVetoed) ? R.string.save : R.string.approval_next);

        formContentView.setFragment(this);
        formContentView.addFromItem(items, getActivity(), true);
        footView.addPictures(pics);
        footView.addFiles(files);
        // The footer is appended after the form items so the attachment area ends the scrollable
        // content.
        formContentView.addView(footView);
    }

    /**
     * Builds the edit or create stream and cancels any earlier load first. The subscriber shows
     * loading on start and replaces items on each onNext. On completion it marks success and
     * renders; on error it shows a toast and the error view, whose click retries.
     */
    private void loadData(long taskTypeId, boolean isEdit) {
        Observable<List<FormTemplateItem>> observable;

        if (isEdit) {

            observable = loadEditData(taskTypeId);
        } else {

            observable = loadCreateData(taskTypeId);
        }
        if (subscriptionLoadData != null && !subscriptionLoadData.isUnsubscribed()) {
            subscriptionLoadData.unsubscribe();
        }
        // The final observeOn delivers every callback on the main thread, so items, the flag and
        // the views are changed there.
        subscriptionLoadData = observable
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FormTemplateItem>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        emptyView.showLoading();
                    }

                    @Override
                    public void onCompleted() {
                        emptyView.showContent();
                        isLoadSuccess = true;
                        showData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApprovalUtils.showExceptionToast(e);
                        emptyView.showError();
                    }

                    @Override
                    public void onNext(List<FormTemplateItem> l) {
                        // Cleared and refilled rather than replaced, so references already
                        // returned by getItems stay current.
                        items.clear();
                        items.addAll(l);
                    }
                });

        mCompositeSubscription.add(subscriptionLoadData);
    }

    /*
     * 获取审批草稿单数据
     */
    private Observable<List<FormTemplateItem>> loadEditData(long applyId) {
        // Fetches the draft's attachments first, then its form items, so an attachment error ends
        // the stream before any form request. Only the form items reach the subscriber; the
        // attachment list exists to fill pics and files as a side effect.
        return ApprovalApiWrapper.getInstance()
                .getDocumentAttachments(applyId, null)
                .flatMap(new Func1<List<ContentFile>, Observable<List<TaskAttachment>>>() {

                    @Override
                    public Observable<List<TaskAttachment>> call(List<ContentFile> contentFiles) {
                        // Cleared before refilling so a retried load does not duplicate
                        // attachments.
                        pics.clear();
                        files.clear();
                        if (contentFiles != null && contentFiles.size() > 0) {

                            return Observable.from(contentFiles)
                                    .flatMap(new Func1<ContentFile, Observable<TaskAttachment>>() {
                                        @Override
                                        public Observable<TaskAttachment> call(
                                                ContentFile contentFile) {
                                            TaskAttachment attachment = new TaskAttachment();
                                            attachment.setContentFile(contentFile);
                                            attachment.setFileType(contentFile.getFileType());
                                            attachment.setFileName(contentFile.getFileName());
                                            attachment.setFileSize(contentFile.getFileLength());
                                            attachment.setOnCloud(false);
                                            // File type 0 is treated as an image and takes its
                                            // image URL; every other type takes its file URL.
                                            if (contentFile.getFileType() == 0) {
                                                attachment.setFileUrl(contentFile.getImageUrl());
                                                pics.add(attachment);
                                            } else {
                                                attachment.setFileUrl(contentFile.getFileUrl());
                                                files.add(attachment);
                                            }
                                            return Observable.just(attachment);
                                        }
                                    })
                                    .buffer(contentFiles.size());

                        } else {
                            // With no attachments, one empty list is still emitted so the chain
                            // goes on to load the form items.
                            return Observable.just(new ArrayList<TaskAttachment>());
                        }
                    }
                })
                .flatMap(new Func1<List<TaskAttachment>, Observable<List<FormTemplateItem>>>() {
                    @Override
                    public Observable<List<FormTemplateItem>> call(
                            List<TaskAttachment> taskAttachments) {

                        // Uses the field theId, not applyId; loadData passes theId, so the two are
                        // the same.
                        return ApprovalApiWrapper.getInstance()
                                .getDocumentFormItems(theId, null);
                    }
                });
    }

    /*
     * 获取创建审批单数据
     */
    private Observable<List<FormTemplateItem>> loadCreateData(long taskTypeId) {
        // Adds a calendar-relation flag to the create request, with the key repeated as its value.
        Map<String, Object> params = new HashMap<>();
        params.put("isAprvRelateCalendar", "isAprvRelateCalendar");
        return ApprovalApiWrapper.getInstance().getFormItems(taskTypeId, params);
    }

    /**
     * Fills the local territory cache. Level "3" territories are read from the database first, and
     * the server is asked only if that read produced nothing non-empty. Server results are written
     * to the database on an IO thread, and the subscriber ignores what arrives.
     */
    private void loadTerritories() {
        // Emits once when tDao exists and then completes, so a missing DAO makes concat move
        // straight on to the server.
        Observable<TerritoriesList> local = Observable.create(new Observable.OnSubscribe<TerritoriesList>() {
            @Override
            public void call(Subscriber<? super TerritoriesList> subscriber) {
                if (tDao != null) {
                    subscriber.onNext(new TerritoriesList(tDao.getTerritoriesByLevel(String
                            .valueOf(3))));
                }
                subscriber.onCompleted();
            }
        });
        Observable<TerritoriesList> server = CommApiWrapper.getInstance()
                .getInternalTerritories(null)
                .retry(new Func2<Integer, Throwable, Boolean>() {
                    @Override
                    public Boolean call(Integer integer, Throwable throwable) {
                        // Retries only socket timeouts, and only while the attempt count is below
                        // 2; any other error reaches the error handler.
                        return (throwable instanceof SocketTimeoutException && integer < 2);
                    }
                })
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<TerritoriesList>() {

                    @Override
                    public void call(TerritoriesList territoriesList) {
                        if (tDao != null) {
                            tDao.addTerritories(territoriesList.getTerritories());
                        }

                    }
                });
        if (subscriptionTerritories != null && !subscriptionTerritories.isUnsubscribed()) {
            subscriptionTerritories.unsubscribe();
        }
        // concat subscribes to server only after local completes, and takeFirst unsubscribes at
        // the first list that is not empty, so a filled cache avoids the network call.
        subscriptionTerritories = Observable.concat(local,
                server)
                .takeFirst(new Func1<TerritoriesList, Boolean>() {
                    @Override
                    public Boolean call(TerritoriesList territoriesList) {
                        return territoriesList.getTerritories().size() > 0;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TerritoriesList>() {
                    @Override
                    public void call(TerritoriesList territoriesList) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        mCompositeSubscription.add(subscriptionTerritories);
    }

    /**
     * Keeps the picker's compression choice in a public field. Each returned path becomes an
     * attachment with only its local path set, and the attachments are added to the footer, not to
     * pics.
     */
    private void handlePickPhoto(Intent data) {
        compressibility = (Common.ImageCompressibility) data
                .getSerializableExtra("compressibility");
        List<String> paths = (List<String>) data.getSerializableExtra("uris");
        if (paths != null && footView != null) {
            List<TaskAttachment> attachments = new ArrayList<TaskAttachment>();
            for (String path : paths) {
                TaskAttachment attachment = new TaskAttachment();
                attachment.setFilePath(path);
                attachments.add(attachment);
            }
            footView.addPictures(attachments);
        }
    }

    /**
     * A null intent or a missing "filePath" extra is ignored; otherwise the path is handed to the
     * footer.
     */
    private void addFile(Intent data) {
        if (data == null) {
            return;
        }
        String path = data
                .getExtras()
                .getString("filePath");
        if (path == null) {
            return;
        }
        footView.addFile(path);
    }

    /**
     * Opens the album screen only if some activity can handle image capture; otherwise nothing
     * happens and no message is shown.
     */
    @Override
    public void onTakePhoto() {
        if (FileUtils.isIntentAvaliable(getActivity(), MediaStore.ACTION_IMAGE_CAPTURE)) {
            Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
            this.startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void onChooseImage() {

        // Uses the same check and request code as onTakePhoto, so both results end in
        // handlePickPhoto.
        if (FileUtils.isIntentAvaliable(getActivity(), MediaStore.ACTION_IMAGE_CAPTURE)) {
            Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
            this.startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void onChooseFile() {
        // File choosing needs external storage to be mounted.
        String auth = Environment.getExternalStorageState();
        if (auth.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(getActivity(), FileExplorerActivity.class);
            intent.putExtra("operation", "upload");
            // The chosen path comes back under request code 1007 and is read by addFile.
            this.startActivityForResult(intent, 1007);
        } else {
            Utils.showToast(R.string.mail_SD_unavailable);
        }

    }

    @Override
    public void onAddAttachmentShow() {
        // Posting delays the scroll until after the pending layout, so the newly shown attachment
        // area is included when scrolling to the bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Returns the same list as getItems.
     */
    public List<FormTemplateItem> getFormItems() {
        return items;
    }

    /**
     * Returns the footer's live list, which includes attachments picked in this session, unlike
     * the files field.
     */
    public List<TaskAttachment> getFiles() {
        return footView.getFileList();
    }

    /**
     * Gathers one start instant and one end instant from calendar fields as check visits them.
     * Relation types 1 and 2 give a full start date-time, 3 a start date, 4 a start time, and 5 to
     * 8 do the same for the end. Type 9 gives both, as "start,end". A date half and a time half
     * are joined as "date time:00" once both have been seen, in either order.
     */
    public class StartAndEndTime {
        StringBuffer startDateBuffer;
        StringBuffer endDateBuffer;
        StringBuffer startTimeBuffer;
        StringBuffer endTimeBuffer;
        String startLable;
        String endLable;

        long startTime;
        long endTime;

        StartAndEndTime() {
            startDateBuffer = new StringBuffer();
            endDateBuffer = new StringBuffer();
            startTimeBuffer = new StringBuffer();
            endTimeBuffer = new StringBuffer();
            // -1 means not yet known, and isStartGreater ignores any side still at -1.
            startTime = -1;
            endTime = -1;

        }

        void setData(FormTemplateItem item) {
            if (null == item) {
                logger.warn("setData() -> param item is null");
                return;
            }
            switch (item.getRelFieldType()) {
                case 1:
                case 2:
                    startTime = DateUtils.stringDateTimeToDate(item.getDefaultValue()).getTime();
                    startLable = item.getLabel();
                    break;
                case 3:
                    startDateBuffer.setLength(0);
                    startDateBuffer.append(item.getDefaultValue());
                    // For example, a date D followed by a time "09:30" produces "D 09:30:00" here.
                    // The append also leaves that joined text in startDateBuffer.
                    if (startTimeBuffer.length() > 0) {
                        startTime = DateUtils
                                .stringDateTimeToDate(
                                        startDateBuffer.append(" ").append(startTimeBuffer)
                                                .append(":00").toString())
                                .getTime();
                        startLable = item.getLabel();
                    }
                    break;
                case 4:
                    startTimeBuffer.setLength(0);
                    startTimeBuffer.append(item.getDefaultValue());

                    // This is the time-first order of the same join as in case 3.
                    if (startDateBuffer.length() > 0) {
                        startTime = DateUtils
                                .stringDateTimeToDate(
                                        startDateBuffer.append(" ").append(startTimeBuffer)
                                                .append(":00").toString())
                                .getTime();
                        startLable = item.getLabel();
                    }
                    break;
                case 5:
                case 6:
                    endTime = DateUtils.stringDateTimeToDate(item.getDefaultValue()).getTime();
                    endLable = item.getLabel();
                    break;
                case 7:
                    endDateBuffer.setLength(0);
                    endDateBuffer.append(item.getDefaultValue());
                    if (endTimeBuffer.length() > 0) {
                        endTime = DateUtils
                                .stringDateTimeToDate(
                                        endDateBuffer.append(" ").append(endTimeBuffer)
                                                .append(":00").toString())
                                .getTime();
                        endLable = item.getLabel();
                    }
                    break;
                case 8:
                    endTimeBuffer.setLength(0);
                    endTimeBuffer.append(item.getDefaultValue());
                    // This is the end-side counterpart of case 4; the joined text stays in
                    // endDateBuffer.
                    if (endDateBuffer.length() > 0) {
                        endTime = DateUtils
                                .stringDateTimeToDate(
                                        endDateBuffer.append(" ").append(endTimeBuffer)
                                                .append(":00").toString())
                                .getTime();
                        endLable = item.getLabel();
                    }
                    break;
                case 9:
                    // The value is non-empty, because checkCalendarItem returns before calling
                    // setData when it is empty. A value without exactly one comma leaves both
                    // times unchanged.
                    String[] tempDatas = item.getDefaultValue().split(",");
                    if (null != tempDatas && tempDatas.length == 2) {
                        startTime = DateUtils.stringDateTimeToDate(tempDatas[0]).getTime();
                        endTime = DateUtils.stringDateTimeToDate(tempDatas[1]).getTime();
                    }
                    break;
            }
        }

        /**
         * Equal instants count as an error. For example, start 1000 and end 1000 return true; end
         * still -1 returns false.
         */
        boolean isStartGreater() {
            if (startTime >= 0 && endTime >= 0) {
                return startTime >= endTime;
            }
            return false;
        }
    }

    /**
     * This layout must contain the scroll view, the form layout and the empty view that findView
     * looks up.
     */
    @Override
    protected int getLayoutResID() {
        return R.layout.approval_apply_detail;
    }

}
