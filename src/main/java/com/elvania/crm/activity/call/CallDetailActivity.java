/*
 * Shows one party's call history as a paged, pull-to-refresh list and lets the user play each
 * call's recording or dial the other number. Intent extras are stored in a CallDetailData, and
 * loadRemoteData sends them to the server on an AsyncTask, replacing or appending pages in
 * dataList. For each returned record it checks local storage for an existing recording. Tapping a
 * row's control runs operateVoiceFile, which uses each record's play status: it fetches an audio
 * URL, downloads the file, or plays, pauses or resumes it through the RecordPlayer from a bound
 * RecordPlayService. Player callbacks write status and progress back into dataList and refresh the
 * adapter, so dataList, the status codes and the player's tracked position are shared by all of
 * these paths.
 */
package com.elvania.crm.activity.call;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.call.CallDetailAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.call.CallHistoryPage;
import com.elvania.crm.data.model.call.CallRecordActionValue;
import com.elvania.crm.data.model.call.CallRecordDetail;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.RecordPlayService;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.task.DownloadTask;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.RecordPlayer;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.PhoneNumberTextWatcher;
import com.elvania.crm.widget.media.MediaPlayerDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class CallDetailActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener, View.OnClickListener, RecordPlayer.PlayerListener,
        MediaPlayerDialog.OnDismissListener {

    /**
     * Holds the filter values read from the launching intent; loadRemoteData turns them into
     * request parameters on every page load.
     */
    public static class CallDetailData {
        // 模块类型 (1 联系人, 2 客户, 3 商机, 0 其他)
        int module;

        /**
         * Read from the "recordId" extra with default 0; it is sent only when greater than 0,
         * otherwise the parameter is put with a null value.
         */
        Long recordId;

        // 所属客户id
        Long customerId;

        // 所属联系人id
        Long linkerId;

        // 所属商机id
        Long leadId;

        /**
         * Passed through unchanged as the "comeFrom" request parameter, default 0 when the extra
         * is absent.
         */
        int comeFrom;

        public CallDetailData() {
            super();
        }

    }

    private CallDetailData callDetailData;

    private PullToRefreshListView callDetailsListView;

    private TextView dispalyNameTv;

    private List<CallRecordDetail> dataList = new ArrayList<CallRecordDetail>();

    private CallDetailAdapter callDetailAdapter;

    /**
     * Last page number loaded: a refresh resets it to 1, and a load-more requests curPage + 1.
     */
    private int curPage = 1;

    /**
     * At most one page load is kept; loadRemoteData cancels the previous task before creating a
     * new one.
     */
    private AsyncTask<Void, Void, CallHistoryPage> remoteDataTask;

    /**
     * Pending audio-URL request; it is cancelled when a new one starts and in onDestroy.
     */
    private RequestResult<CallRecordDetail> voiceUrlRequestResult;

    /**
     * Written on the background thread in doInBackground and returned to onPostExecute.
     */
    private CallHistoryPage callHistory;

    private RequestResult<CallHistoryPage> remoteDataRequestResult;

    /**
     * Only one recording download runs at a time; operateVoiceFile refuses a new URL fetch while
     * this task is not FINISHED.
     */
    private DownloadTask downloadTask;

    private RecordPlayService mPlayService;

    /**
     * Null until the service connects, so every play branch checks it before use and does nothing
     * without it.
     */
    private RecordPlayer recordPlayer;

    /**
     * Replaced by a new instance on every operateVoiceFile call, and downloadVoiceFile reuses the
     * latest one when playback starts after a download.
     */
    private MediaPlayerDialog mediaPlayerDialog;

    private AsyncTask<Void, Void, Integer> localDataTask;

    private String displayName;

    /**
     * Registers this activity as the player listener once bound, so onPlaying, onPlayCompelete and
     * onPlayError receive updates for rows in dataList.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlayService = ((RecordPlayService.LocalBinder) service).getService();
            recordPlayer = mPlayService.getRecordPlayer();
            recordPlayer.setPlayerListener(CallDetailActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPlayService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(getResources().getString(R.string.call_detail_title));
        init();
    }

    /**
     * dispalyNameTv must already be set by findView before this runs; any exception in setup is
     * caught and only printed, which leaves the list unloaded.
     */
    private void init() {
        try {
            callDetailData = new CallDetailData();
            displayName = getIntent().getStringExtra("displayName");
            Common.Module module = (Common.Module) getIntent().getSerializableExtra("from_module");
            // Maps the source module to the request code: CONTACT to 1, CUSTOMER to 2, TRAIL to 3.
            // Other enum values keep the int default 0, the same as a missing extra.
            if (module != null) {
                switch (module) {
                    case CONTACT:
                        callDetailData.module = 1;
                        break;
                    case CUSTOMER:
                        callDetailData.module = 2;
                        break;
                    case TRAIL:
                        callDetailData.module = 3;
                        break;

                    default:
                        break;
                }
            } else {
                callDetailData.module = 0;
            }
            // Missing id extras default to 0, which loadRemoteData treats as "not set".
            callDetailData.recordId = getIntent().getLongExtra("recordId", 0);
            callDetailData.customerId = getIntent().getLongExtra("customerId", 0);
            callDetailData.linkerId = getIntent().getLongExtra("linkerId", 0);
            callDetailData.leadId = getIntent().getLongExtra("leadId", 0);
            callDetailData.comeFrom = getIntent().getIntExtra("comeFrom", 0);

            // A mobile-looking name gets watcher mode 0 and anything else mode 1; an empty name
            // gets no watcher, so setData can later fill it in.
            if (StringUtils.hasLength(displayName)) {
                if (StringUtils.checkMobile(displayName)) {
                    dispalyNameTv.addTextChangedListener(new PhoneNumberTextWatcher(dispalyNameTv, 0));
                } else {
                    dispalyNameTv.addTextChangedListener(new PhoneNumberTextWatcher(dispalyNameTv, 1));
                }
            }
            dispalyNameTv.setText(displayName);
            // 绑定录音播放Service
            Intent intent = new Intent(CallDetailActivity.this, RecordPlayService.class);
            // Binds through the application context; onDestroy unbinds through the same context,
            // and the two must match for the unbind to succeed.
            MainApplication.getInstance().getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // First load is a refresh, so it requests page 1.
            loadRemoteData(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void findView() {
        super.findView();
        dispalyNameTv = (TextView) findViewById(R.id.tv_call_name);
        callDetailsListView = (PullToRefreshListView) findViewById(R.id.xlv_call_detail);
        callDetailsListView.setDefaultEmptyView();
        callDetailsListView.getRefreshableView().setCacheColorHint(0);
        // Pulling stays disabled until the first successful page sets the mode from its hasNext
        // flag.
        callDetailsListView.setMode(PullToRefreshBase.Mode.DISABLED);
        callDetailsListView.setOnRefreshListener(this);
    }

    /**
     * 数据刷新
     */
    private void setData() {
        // A name is derived from the first record only when the name view, cleaned by
        // StringUtils.getCleanNumber, is empty.
        if (!StringUtils.hasLength(StringUtils.getCleanNumber(dispalyNameTv.getText().toString()))) {
            if (dataList != null && dataList.size() > 0) {
                switch (callDetailData.module) {
                    case 1:
                        displayName = dataList.get(0).getContactName();
                        break;
                    case 2:
                        displayName = dataList.get(0).getCustomerName();
                        break;
                    case 3:
                        displayName = dataList.get(0).getLeadName();
                        break;

                    // Example for module 0: linkerId 0, empty customer name and an outgoing call
                    // give the callee number as the name.
                    default:
                        // 依次取联系人名或客户名，都为空时取通话号码
                        CallRecordDetail callRecordDetail = dataList.get(0);
                        if (callRecordDetail.getLinkerId() > 0) {
                            displayName = callRecordDetail.getContactName();
                        } else {
                            displayName = callRecordDetail.getCustomerName();
                        }
                        if (!StringUtils.hasLength(displayName)) {
                            if (callRecordDetail.isCallOut()) {
                                displayName = callRecordDetail.getCalleeNbr();
                            } else {
                                displayName = callRecordDetail.getCallerNbr();
                            }
                        }
                        break;
                }
                // Uses the same mobile or non-mobile watcher choice as init before setting the
                // derived text.
                if (StringUtils.hasLength(displayName)) {
                    if (StringUtils.checkMobile(displayName)) {
                        dispalyNameTv.addTextChangedListener(new PhoneNumberTextWatcher(dispalyNameTv, 0));
                    } else {
                        dispalyNameTv.addTextChangedListener(new PhoneNumberTextWatcher(dispalyNameTv, 1));
                    }
                }
                dispalyNameTv.setText(displayName);
            }
        }

        // The adapter is created once and bound to dataList; later calls hand it the same list
        // through setItems.
        if (callDetailAdapter == null) {
            callDetailAdapter = new CallDetailAdapter(dataList, R.layout.call_detail_item);
            callDetailsListView.setAdapter(callDetailAdapter);
        } else {
            callDetailAdapter.setItems(dataList);
        }
        callDetailAdapter.setOnClickListener(this);
    }

    @Override
    protected void setListener() {
        super.setListener();
        callDetailsListView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    /**
     * 获取保存的文件路径
     */
    private void initFilePath(CallRecordDetail mCallRecordDetail) {
        // The name repeats detailId on both sides of the dash, for example detailId 42 gives
        // "call_voice_42-42.mp3".
        String appName = getResources().getString(R.string.app_name_en);
        String fileName = "call_voice_" + String.valueOf(mCallRecordDetail.getDetailId()) + "-"
                + String.valueOf(mCallRecordDetail.getDetailId()) + ".mp3";
        String filePath = Environment.getExternalStorageDirectory() + "/" + appName + "/" + fileName;
        // 如果录音文件存在SD卡上，优先读取SD卡上的文件
        if (new File(filePath).exists()) {
            mCallRecordDetail.setFilePath(filePath);
            mCallRecordDetail.setStatusPlay(2);
        } else {
            // 如果录音文件不存在SD卡上，检查应用程序沙盒中的文件是否存在
            filePath = FileUtils.getStorageDirectory() + "/" + appName + "/" + fileName;
            if (new File(filePath).exists()) {
                mCallRecordDetail.setFilePath(filePath);
                mCallRecordDetail.setStatusPlay(2);
            }
        }
    }

    /**
     * 从远程得到通话记录列表 isRefresh ： true 表示下拉进行，false 上拉操作
     */
    private void loadRemoteData(final boolean isRefresh) {
        // Cancelling first makes the old task's onCancelled run while remoteDataTask already
        // points to the new task, so its guard returns early.
        if (remoteDataTask != null) {
            remoteDataTask.cancel(true);
        }
        remoteDataTask = new AsyncTask<Void, Void, CallHistoryPage>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                callDetailsListView.showLoading(null);
            }

            @Override
            protected CallHistoryPage doInBackground(Void... params) {
                // Drops any earlier HTTP request still held from a previous load before issuing a
                // new one.
                if (remoteDataRequestResult != null) {
                    remoteDataRequestResult.cancle();
                    remoteDataRequestResult = null;
                }
                // 从网络获取
                Map<String, String> data = new HashMap<String, String>();
                // Refresh always asks for page 1; load-more asks for the next page, for example
                // curPage 2 sends "3". Pages hold 20 records.
                data.put("currentPage", String.valueOf(isRefresh ? 1 : curPage + 1));
                data.put("limit", String.valueOf(20));
                // Each id is sent only when greater than 0, otherwise the key is present with a
                // null value.
                if (callDetailData.recordId > 0) {
                    data.put("recordId", String.valueOf(callDetailData.recordId));
                } else {
                    data.put("recordId", null);
                }
                if (callDetailData.customerId > 0) {
                    data.put("customerId", String.valueOf(callDetailData.customerId));
                } else {
                    data.put("customerId", null);
                }
                if (callDetailData.linkerId > 0) {
                    data.put("linkerId", String.valueOf(callDetailData.linkerId));
                } else {
                    data.put("linkerId", null);
                }
                if (callDetailData.leadId > 0) {
                    data.put("leadId", String.valueOf(callDetailData.leadId));
                } else {
                    data.put("leadId", null);
                }
                data.put("CONSTANT_OWNERID", String.valueOf(employeeId));
                data.put("comeFrom", String.valueOf(callDetailData.comeFrom));
                // The result is read right after this call on the worker thread, with no callback
                // passed.
                remoteDataRequestResult = HttpRequestProxy.getInstance().request(
                        new TypeToken<com.elvania.crm.data.model.Result<CallHistoryPage>>() {
                        }.getType(), R.string.action_call_record_detail_module, data, null, false);

                callHistory = null;
                try {
                    // Anything other than SUCCESS_OK leaves callHistory null, which onPostExecute
                    // handles as a failed load.
                    if (remoteDataRequestResult != null
                            && Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode
                                    .valueOf(remoteDataRequestResult.getResultCode()))) {
                        callHistory = remoteDataRequestResult.getResultData();
                        // Load-more advances only while curPage is below getCurEnd, for example
                        // curPage 2 with curEnd 3 becomes 3, but curPage 3 with curEnd 3 stays 3.
                        curPage = isRefresh ? 1 : (curPage < callHistory.getCurEnd() ? curPage + 1
                                : curPage);
                        if (callHistory != null) {
                            List<CallRecordDetail> resultList = callHistory.getResultList();
                            if (resultList != null && resultList.size() > 0) {
                                // Each record is tagged with the module and checked against local
                                // storage here, so the file checks run off the UI thread before
                                // rows are shown.
                                for (CallRecordDetail mCallRecordDetail : resultList) {
                                    mCallRecordDetail.setFromModule(callDetailData.module);
                                    // 初始化读取录音文件路径
                                    initFilePath(mCallRecordDetail);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return callHistory;
            }

            @Override
            protected void onPostExecute(CallHistoryPage callHistoryPage) {
                super.onPostExecute(callHistoryPage);
                // A refresh replaces the list and a load-more appends to it; the adapter then
                // receives the same dataList through setData.
                if (callHistoryPage != null) {
                    if (isRefresh) {
                        dataList.clear();
                    }
                    if (callHistoryPage.getResultList() != null) {
                        dataList.addAll(callHistoryPage.getResultList());
                    }
                    callDetailsListView.onRefreshComplete(true);
                    callDetailsListView.showEmpty(null);
                    setData();
                    // Load-more is enabled only while the server reports more pages; otherwise
                    // only pull-to-refresh stays available.
                    if (callHistoryPage.isHasNext()) {
                        callDetailsListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        callDetailsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                } else {
                    // On failure dataList and the pull mode are left as they were, so a failed
                    // first load keeps pulling disabled.
                    callDetailsListView.onRefreshComplete();
                    callDetailsListView.showEmpty(null);
                }

            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Only the current task clears the shared request and task fields; a task that was
                // replaced returns here so it does not undo the newer load's state.
                if (remoteDataTask != this) {
                    return;
                }
                if (remoteDataRequestResult != null) {
                    remoteDataRequestResult.cancle();
                    remoteDataRequestResult = null;
                }
                remoteDataTask = null;
            }

        };
        remoteDataTask.execute();
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must carry the row index as an Integer; out-of-range indexes are
        // ignored.
        int position = (Integer) v.getTag();
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        CallRecordDetail callRecordDetail = dataList.get(position);
        if (callRecordDetail != null) {
            operateVoiceFile(callRecordDetail, position);
        }
    }

    /**
     * Dismissing the player dialog runs the same status switch again, so a playing record (3) is
     * paused (4) when the dialog closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog, CallRecordActionValue callRecordActionValue,
            CallRecordDetail callRecordDetail, int position) {
        if (callRecordDetail != null) {
            operateVoiceFile(callRecordDetail, position);
        }
    }

    /**
     * 根据不同的录音状态作出不同的操作 .
     * 
     * @param callRecordDetail
     * @param position
     */
    private void operateVoiceFile(CallRecordDetail callRecordDetail, int position) {
        // Status codes on each record: 0 no URL yet, 1 downloading, 2 downloaded, 3 playing, 4
        // paused; status 1 hits the default branch, so taps during a download do nothing.
        if (callRecordDetail == null) {
            logger.error("operaVoiceFile() -> input param callRecordActionValue is null");
            return;
        }
        if (position < 0 || position > dataList.size()) {
            logger.error("operaVoiceFile() -> input param positon can not be " + position);
            return;
        }
        if (callRecordDetail != null) {
            // A fresh dialog is prepared for every call, but it is shown only in the play and
            // resume branches.
            mediaPlayerDialog = MediaPlayerDialog.newInstance();
            mediaPlayerDialog.setPlayerListener(this);
            mediaPlayerDialog.setDismissListener(this);
            mediaPlayerDialog.setCallRecordDetail(callRecordDetail);
            switch (callRecordDetail.getStatusPlay()) {
                case 0: // 录音未获取Url
                    // A running download blocks a new URL fetch with a toast, so only one download
                    // is ever active.
                    if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                        Utils.showToast(R.string.call_detail_voice_download);
                        return;
                    }
                    // Passing true sends isAtt as 1 in the URL request.
                    getVoiceFile(callRecordDetail, true, position);
                    break;
                case 2: // 录音已下载
                    if (recordPlayer != null) {
                        // 在开启新的录音播放之前,需要更新上次正在播放或者暂停的录音的播放状态和progress
                        int playerPosition = recordPlayer.getPosition();
                        if (playerPosition != -1 && playerPosition < dataList.size()) {
                            CallRecordDetail mRecordDetail = dataList.get(playerPosition);
                            if (mRecordDetail != null) {
                                mRecordDetail.setStatusPlay(2);
                                mRecordDetail.setProgress(0);
                                callDetailAdapter.notifyDataSetChanged();
                            }
                        }
                        recordPlayer.setPosition(position);
                        // Duration is in seconds and is converted to milliseconds, for example 65
                        // becomes 65000.
                        recordPlayer.startPlay(callRecordDetail.getFilePath(),
                                (int) callRecordDetail.getDuration() * 1000);
                        mediaPlayerDialog.setRecordPlayer(recordPlayer);
                        mediaPlayerDialog.setCurrentSecond(recordPlayer.getCurrentPosition());
                        mediaPlayerDialog.show(getFragmentManager(), "Dialog_voice_play_progress");
                    }
                    break;
                case 3: // 录音播放中
                    // Pausing changes only the status here; the dialog is not shown again.
                    callRecordDetail.setStatusPlay(4);
                    if (recordPlayer != null) {
                        recordPlayer.pause();
                    }
                    callDetailAdapter.notifyDataSetChanged();
                    break;
                case 4: // 播放暂停
                    // Resuming continues from the player's current position and reopens the
                    // dialog.
                    callRecordDetail.setStatusPlay(3);
                    if (recordPlayer != null) {
                        recordPlayer.play();
                        mediaPlayerDialog.setRecordPlayer(recordPlayer);
                        mediaPlayerDialog.setCurrentSecond(recordPlayer.getCurrentPosition());
                        mediaPlayerDialog.show(getFragmentManager(), "Dialog_voice_play_progress");
                    }
                    callDetailAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPlayCompelete(int position, String message) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        CallRecordDetail callRecordDetail = dataList.get(position);
        if (callRecordDetail != null) {
            callRecordDetail.setStatusPlay(2);
            callDetailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlaying(int position, int duration, int currentSecond, String message) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        CallRecordDetail callRecordDetail = dataList.get(position);
        if (callRecordDetail != null) {
            callRecordDetail.setStatusPlay(3);
            // Progress is an integer percentage, for example 30 of 120 seconds gives 25.
            callRecordDetail.setProgress(currentSecond * 100 / duration);
            callDetailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayError(int position, String message) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        Utils.showToast(R.string.call_detail_voice_paly);
        CallRecordDetail callRecordDetail = dataList.get(position);
        if (callRecordDetail != null) {
            callRecordDetail.setStatusPlay(2);
            callDetailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 录音地址为空的情况下,发送地址下载请求 .
     * 
     * @param callRecordDetail
     * @param bool
     * @param position
     */
    private void getVoiceFile(final CallRecordDetail callRecordDetail, boolean bool, final int position) {
        // The bool flag is sent as isAtt, 1 for true and 0 for false; only true is passed in this
        // class.
        if (callRecordDetail == null) {
            logger.error("getVoiceFile() -> input param callRecordActionValue is null");
            return;
        }
        if (position < 0 || position > dataList.size()) {
            logger.error("getVoiceFile() -> input param positon can not be " + position);
            return;
        }

        // Only the latest URL request is kept, so an earlier one cannot start a second download.
        if (voiceUrlRequestResult != null) {
            voiceUrlRequestResult.cancle();
            voiceUrlRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("detailId", String.valueOf(callRecordDetail.getDetailId()));
        params.put("isAtt", String.valueOf(bool ? 1 : 0));
        voiceUrlRequestResult = HttpRequestProxy.getInstance().request(
                CallRecordDetail.class, R.string.action_call_get_audio_url, params,
                new SubRequestCallback<CallRecordDetail>() {

                    @Override
                    public void success(CallRecordDetail t) {
                        // The URL is stored on the same record object held in dataList, then the
                        // download starts for that row.
                        if (t != null && StringUtils.hasLength(t.getAudioUrl())) {
                            callRecordDetail.setAudioUrl(t.getAudioUrl());
                            downloadVoiceFile(callRecordDetail, position);
                        } else {
                            Utils.showToast(R.string.call_detail_get_autio_url_error);
                        }
                    }

                    @Override
                    public void responseError(int code, String message) {
                        // 204 (No Content) shows the "no recording" message; every other error
                        // code and any network failure show the generic error.
                        if (204 == code) {
                            Utils.showToast(R.string.call_detail_get_autio_url_no);
                        } else {
                            Utils.showToast(R.string.call_detail_get_autio_url_error);
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.showToast(R.string.call_detail_get_autio_url_error);
                    }

                }, true);
    }

    private void downloadVoiceFile(final CallRecordDetail callRecordDetail, final int position) {
        if (callRecordDetail == null) {
            logger.error("downloadVoiceFile() -> input param callRecordActionValue is null");
            return;
        }
        if (position < 0 || position > dataList.size()) {
            logger.error("downloadVoiceFile() -> input param positon can not be " + position);
            return;
        }

        // The download request is described by an attachment built from the record plus the
        // audio-URL action id.
        Intent intent = new Intent();
        intent.putExtra("attachment", FileUtils.toMailAttachmentFromCallRecord(callRecordDetail));
        intent.putExtra("action", R.string.action_call_get_audio_url);
        // Cancels any running download before starting this one, so at most one task updates row
        // progress.
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        downloadTask = new DownloadTask(intent, this) {
            @Override
            protected void onPreExecute() {
                // 设置录音文件下载中进度条显示
                callRecordDetail.setStatusPlay(1);
                callDetailAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onProgressUpdate(Integer... result) {
                super.onProgressUpdate(result);
                // result[0] is bytes done and result[1] the total. The long math keeps large files
                // from overflowing, for example 30,000,000 of 60,000,000 gives 50, while
                // 30,000,000 × 100 would exceed int range. Progress only ever increases.
                if (result[1] > 0) {
                    int progress = (int) (100L * result[0] / result[1]);
                    if (progress > callRecordDetail.getProgress()) {
                        callRecordDetail.setProgress(progress);
                        callDetailAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Result 0 marks the file as downloaded and stores its path only when getFullPath
                // is non-empty; it does not start playback.
                if (result == 0) {
                    callRecordDetail.setStatusPlay(2);
                    String filePath = getFullPath();
                    if (StringUtils.hasLength(filePath)) {
                        callRecordDetail.setFilePath(filePath);
                    }
                    callDetailAdapter.notifyDataSetChanged();

                } else if (3 == result) {
                    // 录音下载完成，直接播放
                    if (recordPlayer != null && mediaPlayerDialog != null) {
                        // 在开启新的录音播放之前,需要更新上次正在播放或者暂停的录音的播放状态和progress
                        int playerPosition = recordPlayer.getPosition();
                        if (playerPosition != -1 && playerPosition < dataList.size()) {
                            CallRecordDetail mRecordDetail = dataList.get(playerPosition);
                            if (mRecordDetail != null) {
                                mRecordDetail.setStatusPlay(2);
                                mRecordDetail.setProgress(0);
                                callDetailAdapter.notifyDataSetChanged();
                            }
                        }
                        recordPlayer.setPosition(position);
                        callRecordDetail.setFilePath(getFullPath());
                        recordPlayer.startPlay(callRecordDetail.getFilePath(),
                                (int) callRecordDetail.getDuration() * 1000);
                        mediaPlayerDialog.setRecordPlayer(recordPlayer);
                        mediaPlayerDialog.setCurrentSecond(recordPlayer.getCurrentPosition());
                        mediaPlayerDialog
                                .show(getFragmentManager(), "Dialog_voice_play_progress");
                    }
                } else {
                    // Any other result falls back to status 0 after the base handling, so the next
                    // tap fetches the URL again.
                    super.onPostExecute(result);
                    callRecordDetail.setStatusPlay(0);
                    callDetailAdapter.notifyDataSetChanged();
                }
            }
        };
        downloadTask.execute();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is skipped and the rest are shifted down by one, treating the first list row as a
        // header rather than a record.
        if (position <= 0) {
            return;
        }
        position--;
        if (position - 1 >= callDetailAdapter.getCount()) {
            return;
        }
        CallRecordDetail callRecordDetail = dataList.get(position);
        // 点击通话记录，直接拨打对方号码
        if (callRecordDetail != null) {
            // Redials the other party: the callee for outgoing calls, the caller for incoming
            // ones, with a toast when that number is empty.
            String number = "";
            if (callRecordDetail.isCallOut()) {
                number = callRecordDetail.getCalleeNbr();
            } else {
                number = callRecordDetail.getCallerNbr();
            }

            if (!StringUtils.hasLength(number)) {
                Utils.showToast(R.string.call_contact_no_number);
                return;
            }
            PhoneUtils.callHbyPhone(CallDetailActivity.this, number);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads from page 1 and replaces the list.
        loadRemoteData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up requests the next page and appends to the list.
        loadRemoteData(false);
    }

    @Override
    protected void onDestroy() {
        // Cancels every pending task and request before release so no callback touches views after
        // destruction.
        if (localDataTask != null) {
            localDataTask.cancel(true);
        }
        if (remoteDataTask != null) {
            remoteDataTask.cancel(true);
        }
        if (voiceUrlRequestResult != null) {
            voiceUrlRequestResult.cancle();
            voiceUrlRequestResult = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        // Releases the player, then unbinds from the service through the same application context
        // used when binding.
        if (recordPlayer != null) {
            recordPlayer.release();
        }
        if (connection != null) {
            MainApplication.getInstance().getContext().unbindService(connection);
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResID() {
        // Supplies this screen's layout resource, which contains the tv_call_name and
        // xlv_call_detail views looked up in findView.
        return R.layout.call_detail;
    }

}
