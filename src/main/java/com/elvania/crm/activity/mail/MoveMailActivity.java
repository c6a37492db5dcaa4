/*
 * Lets the user pick a target folder and moves the selected mails there. The upper list holds
 * fixed folders built from two matching resource arrays. The lower list holds the employee's own
 * folders, read from the local database, or fetched from the server and cached when none are
 * stored locally. Folders with a tag name are removed before display. A tap on either list sends
 * one batch-move request carrying the ids from the intent, and on success returns the target
 * folder id through the activity result. onStop cancels the request and both tasks, and onRestart
 * reloads when the lower list never got an adapter.
 */
package com.elvania.crm.activity.mail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.mail.MoveMailAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.mail.MailBox;
import com.elvania.crm.data.model.mail.MailBoxInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.mail.MailBoxsDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.XListViewMeasure;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class MoveMailActivity extends CommonActivity implements AdapterView.OnItemClickListener
{

    private final Logger logger = LoggerFactory.getLogger(MoveMailActivity.class);
    private XListViewMeasure userBox;
    private XListViewMeasure customBox;

    private List<MailBox> userItems = new ArrayList<MailBox>();
    private MoveMailAdapter moveMailAdapter;
    private MailBoxsDaoImpl mailBoxsDao;
    /**
     * Folder the mails are currently in; read from the intent, falling back to 1 when the extra is
     * absent.
     */
    private Long folderId;
    private Long employeeId;
    /**
     * Ids of the mails to move, passed unchanged as the "rowSelected" parameter of the batch
     * request.
     */
    private String moveDataIds;
    /**
     * Server fetch of the folder list, started only when the local database has no untagged
     * folders for the employee.
     */
    private AsyncTask<Void, Void, MailBoxInfo> remoteDataTask;

    /**
     * Handle of the pending batch-move request; onStop and a new move cancel it through this
     * field.
     */
    private RequestResult<MailBox> batchMoveRequestResult;
    private AsyncTask<Void, Void, List<MailBox>> localDataTask;

    /**
     * Folder titles and ids for the upper list; entries are paired by index.
     */
    private String[] titles;
    private String[] boxIds;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.mail_move_to_folder_title);

        loadLocalData();

    }

    @Override
    protected int getLayoutResID()
    {
        return R.layout.mail_move_to_folder;
    }

    @Override
    protected void findView()
    {
        super.findView();
        userBox = (XListViewMeasure) findViewById(R.id.move_user_box);
        customBox = (XListViewMeasure) findViewById(R.id.move_custom_box);
    }

    @Override
    protected void setListener()
    {
        super.setListener();
        userBox.setOnItemClickListener(this);
        customBox.setOnItemClickListener(this);
    }

    @Override
    protected void onTvLeftClick()
    {
        finish();
    }

    private void loadLocalData()
    {
        try
        {
            folderId = getIntent().getLongExtra("folderId", 1L);
            moveDataIds = getIntent().getStringExtra("moveDataIds");
            employeeId = DataUtils.getModuleEmpId(Common.ModuleName.MAIL);

            mailBoxsDao = (MailBoxsDaoImpl) DBHelper.getInstance().getDao(MailBox.class);
            titles = getResources().getStringArray(R.array.move_user_box1_titles);
            boxIds = getResources().getStringArray(R.array.move_user_box1_ids);
            // 用户基础文件夹
            userItems.clear();
            // The loop is bounded by boxIds, so titles must hold at least as many entries or the
            // lookup throws.
            for (int counter = 0; counter < boxIds.length; counter++)
            {
                MailBox mailBoxs = new MailBox();
                mailBoxs.setId(boxIds[counter]);
                mailBoxs.setFolderName(titles[counter]);
                userItems.add(mailBoxs);
            }

            moveMailAdapter = new MoveMailAdapter(this, userItems);
            userBox.setAdapter(moveMailAdapter);

            // A still-running earlier read is cancelled so that only the newest task sets the
            // lower list.
            if (localDataTask != null)
            {
                localDataTask.cancel(true);
            }
            localDataTask = new AsyncTask<Void, Void, List<MailBox>>()
            {

                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                }

                @Override
                protected List<MailBox> doInBackground(Void... params)
                {
                    return mailBoxsDao.getAllData(employeeId);
                }

                @Override
                protected void onPostExecute(List<MailBox> list)
                {
                    super.onPostExecute(list);
                    // Tagged folders are dropped before the emptiness check, so a database holding
                    // only tagged folders also triggers the server fetch.
                    removeTagDate(list);
                    if (list != null && list.size() > 0)
                    {
                        customBox.setAdapter(new MoveMailAdapter(MoveMailActivity.this, list));
                    } else
                    {
                        loadData();
                    }
                }

                @Override
                protected void onCancelled()
                {
                    super.onCancelled();
                    // The identity check stops a cancelled older task from clearing the field
                    // after a newer task has replaced it.
                    if (localDataTask == this) {
                        localDataTask = null;
                    }
                }

            };
            localDataTask.execute();
        } catch (SQLException e)
        {
            logger.error("cannot get mailBoxsDao" + Utils.getStackTrace(e));
        }

    }

    private void loadData()
    {
        if (remoteDataTask != null)
        {
            remoteDataTask.cancel(true);
        }
        remoteDataTask = new AsyncTask<Void, Void, MailBoxInfo>()
        {
            RequestResult<MailBoxInfo> remoteDataRequestResult;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                showDialog();
            }

            @Override
            protected MailBoxInfo doInBackground(Void... params)
            {
                if (remoteDataRequestResult != null)
                {
                    remoteDataRequestResult.cancle();
                    remoteDataRequestResult = null;
                }
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("CONSTANT_OWNERID", String.valueOf(employeeId));

                // Passes no callback; the answer is read from the returned handle through
                // getResultData.
                remoteDataRequestResult = HttpRequestProxy.getInstance().request(MailBoxInfo.class,
                    R.string.act_mail_folders, requestParams, null, true);

                MailBoxInfo info = null;

                try
                {
                    if (remoteDataRequestResult != null)
                    {
                        info = remoteDataRequestResult.getResultData();
                        if (info != null)
                        {
                            // Stored folders are deleted only once a non-null answer has arrived,
                            // so a failed fetch keeps the cached folders.
                            mailBoxsDao.delete(employeeId);
                            List<MailBox> foldersList = info.getEmailFolders();
                            if (foldersList != null && foldersList.size() > 0)
                            {
                                for (MailBox folders : foldersList)
                                {
                                    mailBoxsDao.saveData(folders);
                                }

                            }
                        }
                    }
                } catch (Exception e)
                {
                    logger.error(Utils.getStackTrace(e));
                }

                return info;

            }

            @Override
            protected void onPostExecute(MailBoxInfo info)
            {
                super.onPostExecute(info);

                if (info != null)
                {
                    List<MailBox> list = info.getEmailFolders();
                    // Applies the same tag filter as the local path; when nothing untagged
                    // remains, the lower list keeps no adapter.
                    removeTagDate(list);
                    if (list != null && list.size() > 0)
                    {
                        customBox.setAdapter(new MoveMailAdapter(MoveMailActivity.this, list));
                    }
                }
                dismissDialog();

            }

            @Override
            protected void onCancelled()
            {
                // onPostExecute does not run for a cancelled task, so the dialog is dismissed here
                // and the inner request is cancelled too.
                super.onCancelled();
                if (remoteDataRequestResult != null)
                {
                    remoteDataRequestResult.cancle();
                    remoteDataRequestResult = null;
                }
                if (remoteDataTask == this) {
                    remoteDataTask = null;
                }
                dismissDialog();
            }

        };
        remoteDataTask.execute();
    }

    public void moveToEmailFolderBatch(final Long newFolderId)
    {
        logger.debug("-------------" + folderId + "-----------" + newFolderId
            + "----------------------------");
        // Moving to the folder the mails are already in only shows a toast; for example, with
        // folderId 3, tapping folder 3 sends nothing.
        if (newFolderId.longValue() == folderId.longValue())
        {
            showToast(R.string.mail_list_message_same_email);
            return;
        }

        showDialog();

        // Only one batch move is pending at a time; a second tap cancels the first request before
        // sending its own.
        if (batchMoveRequestResult != null)
        {

            batchMoveRequestResult.cancle();
            batchMoveRequestResult = null;

        }

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("rowSelected", moveDataIds);
        maps.put("toFolderId", String.valueOf(newFolderId));
        // The owner id is sent only when one is known.
        if (employeeId != null)
        {
            maps.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        }
        batchMoveRequestResult = HttpRequestProxy.getInstance().request(MailBox.class,
            R.string.act_mail_batch_move_to_emails, maps, new SubRequestCallback<MailBox>()

            {

                @Override
                public void success(MailBox data)
                {
                    dismissDialog();
                    showToast(R.string.mail_list_message_success);

                    Intent data1 = new Intent();
                    // Returns the target folder id to the caller, along with RESULT_OK.
                    data1.putExtra("folderId", newFolderId);
                    setResult(RESULT_OK, data1);
                    finish();
                }

                // On a server error or a network failure only the dialog is closed, and the user
                // stays on the screen and can pick again.
                @Override
                public void responseError(int code, String msg)
                {
                    dismissDialog();
                }

                @Override
                public void serverFailure(RetrofitError error)
                {
                    dismissDialog();
                }
            }, true);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ((MoveMailAdapter) parent.getAdapter()).setSelectItem(position);
        ((MoveMailAdapter) parent.getAdapter()).notifyDataSetInvalidated();

        MailBox mailBoxs = (MailBox) parent.getAdapter().getItem(position);
        String boxId = mailBoxs.getId();

        // Entries with an empty id are only highlighted. Other ids must be numeric text, because
        // Long.valueOf parses them.
        if (StringUtils.hasLength(boxId))
        {
            moveToEmailFolderBatch(Long.valueOf(boxId));
        }

    }

    /**
     * Removes, in place, every folder whose tag name is non-empty. The index advances only when an
     * entry is kept, so neighbouring tagged entries are not skipped. For example, with [A tagged,
     * B tagged, C], j stays 0 while A and B are removed, C is kept, and the loop ends at j = 1.
     */
    private void removeTagDate(List<MailBox> list)
    {
        if (list != null && list.size() > 0)
        {
            int j = 0;
            while (j < list.size())
            {
                if (StringUtils.hasLength(list.get(j).getTagName()))
                {
                    list.remove(j);
                } else
                {
                    j++;
                }
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Cancelling here also keeps a late success callback from finishing an activity that is
        // already in the background.
        if (batchMoveRequestResult != null)
        {

            batchMoveRequestResult.cancle();
            batchMoveRequestResult = null;

        }
        if (localDataTask != null)
        {
            localDataTask.cancel(true);

        }
        if (remoteDataTask != null)
        {
            remoteDataTask.cancel(true);
        }

    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // A missing adapter means neither the local nor the remote load finished, for example
        // because onStop cancelled it, so the whole load starts again.
        if (customBox.getAdapter() == null)
        {
            loadLocalData();
        }
    }

}
