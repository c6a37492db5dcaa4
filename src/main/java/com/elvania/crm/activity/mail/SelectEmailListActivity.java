/*
 * Lets the user pick one of the employee's mail accounts and returns its id and address to the
 * caller. Accounts are read first from the local database. When none are stored, a server fetch
 * replaces the stored accounts and refills the shared accounts list. Both paths pass that list to
 * showData. Pull-to-refresh and a tap on the error view always fetch from the server. onStop
 * cancels both tasks and records which one had not finished, so onRestart can start that load
 * again.
 */
package com.elvania.crm.activity.mail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.mail.SelectEmailAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.mail.Accounts;
import com.elvania.crm.data.model.mail.AccountsInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.mail.AccountsDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectEmailListActivity extends CommonActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>
{

    private PullToRefreshListView mailList;

    private SelectEmailAdapter adapter;

    private Logger logger = LoggerFactory.getLogger(SelectEmailListActivity.class);

    /**
     * Shared by both loads and handed to the adapter; each load clears it before refilling it.
     */
    private List<Accounts> accounts = new ArrayList<Accounts>();

    private Long employeeId;

    private AsyncTask<Void, Void, AccountsInfo> remoteDataTask;

    private AsyncTask<Void, Void, List<Accounts>> localDataTask;

    /**
     * Set in onStop when the matching task had not finished, and read and reset in onRestart.
     */
    private boolean restartLocalLoad;

    private boolean restartRemoteLoad;

    private AccountsDaoImpl selectEmailDao;

    /**
     * Gives access to the accounts DAO created in loadLocalData; it is null before that method
     * runs.
     */
    public AccountsDaoImpl getSelectEmailDao()
    {
        return selectEmailDao;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.mail_select_email_title);

        loadLocalData();
    }

    private void loadLocalData()
    {

        try
        {
            employeeId = DataUtils.getModuleEmpId(Common.ModuleName.MAIL);
            selectEmailDao = (AccountsDaoImpl) DBHelper.getInstance().getDao(Accounts.class);
            if (localDataTask != null)
            {
                localDataTask.cancel(true);
            }
            localDataTask = new AsyncTask<Void, Void, List<Accounts>>()
            {

                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                    // Emptied on the UI thread before the database read, so the addAll in
                    // onPostExecute does not duplicate rows.
                    accounts.clear();
                }

                @Override
                protected List<Accounts> doInBackground(Void... params)
                {
                    // A missing DAO or employee id gives null, which onPostExecute treats like an
                    // empty table and answers with a server fetch.
                    if (selectEmailDao != null && employeeId != null)
                    {
                        return selectEmailDao.getAllData(employeeId.longValue());
                    } else
                    {
                        return null;
                    }

                }

                @Override
                protected void onPostExecute(List<Accounts> list)
                {
                    super.onPostExecute(list);
                    if (list == null || list.size() == 0)
                    {
                        // An empty local table triggers a server fetch with the loading view
                        // shown.
                        loadData(true);
                    } else
                    {
                        // Pull-to-refresh from the top is enabled only once accounts have been
                        // shown.
                        mailList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        accounts.addAll(list);
                        showData(accounts);
                    }

                }

                @Override
                protected void onCancelled()
                {
                    super.onCancelled();
                    // The identity check keeps a cancelled older task from clearing the field
                    // after a newer task has replaced it.
                    if (localDataTask == this)
                    {
                        localDataTask = null;
                    }
                }

            };
            localDataTask.execute();

        } catch (Exception e)
        {
            logger.error(Utils.getStackTrace(e));
        }

    }

    private void showData(List<Accounts> accountsList)
    {
        if (adapter == null)
        {
            adapter = new SelectEmailAdapter(SelectEmailListActivity.this, accountsList);
            mailList.setAdapter(adapter);
        } else
        {
            adapter.setItems(accountsList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void findView()
    {
        super.findView();
        mailList = (PullToRefreshListView) findViewById(R.id.mail_list);
        mailList.setDefaultEmptyView();
    }

    @Override
    protected void setListener()
    {
        super.setListener();
        mailList.setOnItemClickListener(this);
        mailList.setOnRefreshListener(this);
        mailList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener()
        {
            @Override
            public void onErrorViewClick(BaseEmptyView baseEmptyView)
            {
                // Retry after an error always goes to the server, with the loading view shown.
                loadData(true);

            }
        });
    }

    @Override
    protected int getLayoutResID()
    {
        return R.layout.mail_send_select_email;
    }

    @Override
    protected void onTvLeftClick()
    {
        goBackward(null, null);
    }

    /**
     * isShowProgress is true for the first load and for retries, and false for pull-to-refresh,
     * where the pull header already shows progress.
     */
    private void loadData(final boolean isShowProgress)
    {
        if (remoteDataTask != null)
        {
            remoteDataTask.cancel(true);
        }
        remoteDataTask = new AsyncTask<Void, Void, AccountsInfo>()
        {
            RequestResult<AccountsInfo> accountsInfoRequestResult;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                if (isShowProgress)
                {
                    mailList.showLoading(null);
                }
            }

            @Override
            protected AccountsInfo doInBackground(Void... params)
            {
                if (accountsInfoRequestResult != null)
                {
                    accountsInfoRequestResult.cancle();
                    accountsInfoRequestResult = null;
                }
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("employeeId", String.valueOf(employeeId));

                // Passes no callback; the answer is read from the returned handle through
                // getResultData.
                accountsInfoRequestResult = HttpRequestProxy.getInstance().request(AccountsInfo.class,
                    R.string.act_mail_change_email_accounts, requestParams, null, true);

                AccountsInfo data = null;
                try
                {
                    if (accountsInfoRequestResult != null)
                    {
                        data = accountsInfoRequestResult.getResultData();
                        if (data != null)
                        {
                            List<Accounts> dataList = data.getAccounts();
                            // Stored accounts and the shared list are cleared only after a
                            // non-null answer arrives. Each new account gets the employee id as
                            // its userId before it is saved.
                            selectEmailDao.delete(employeeId);
                            accounts.clear();
                            if (dataList != null && dataList.size() > 0)
                            {
                                accounts.addAll(dataList);
                                for (Accounts account : accounts)
                                {
                                    account.setUserId(employeeId);
                                    selectEmailDao.saveData(account);
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    // Any failure, including one while saving, sets the result to null, so
                    // onPostExecute shows the error view even if the server had answered.
                    logger.error(Utils.getStackTrace(e));
                    data = null;
                }
                return data;
            }

            @Override
            protected void onPostExecute(AccountsInfo result)
            {
                super.onPostExecute(result);
                // A non-null result means the fetch and the save both succeeded; the list is
                // redrawn from the refilled shared accounts.
                if (result != null)
                {
                    mailList.onRefreshComplete(true);
                    mailList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    showData(accounts);
                    mailList.showEmpty(null);
                } else
                {
                    mailList.onRefreshComplete();
                    mailList.showError(null);
                }
            }

            @Override
            protected void onCancelled()
            {
                super.onCancelled();
                // onPostExecute is skipped for a cancelled task, so the inner request is cancelled
                // here as well.
                if (accountsInfoRequestResult != null)
                {
                    accountsInfoRequestResult.cancle();
                    accountsInfoRequestResult = null;
                }
                if (remoteDataTask == this)
                {
                    remoteDataTask = null;
                }
            }

        };
        remoteDataTask.execute();
    }

    /**
     * With both arguments null it behaves like the back key and sets no result. Otherwise it
     * returns RESULT_OK with the id under "selectedAddressId" and the address under
     * "selectedAdress", then finishes.
     */
    public void goBackward(Long id, String address)
    {
        if (id == null && address == null)
        {
            super.onBackPressed();
        } else
        {
            Intent data = new Intent();
            data.putExtra("selectedAddressId", id);
            data.putExtra("selectedAdress", address);
            setResult(RESULT_OK, data);
            finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Accounts account = (Accounts) parent.getAdapter().getItem(position);
        // A tapped row always returns a result unless both its id and its address are null.
        goBackward(account.getId(), account.getEmailAccount());
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
        loadData(false);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Records which task had not finished before cancelling them, so onRestart knows what to
        // resume.
        restartRemoteLoad = remoteDataTask != null && remoteDataTask.getStatus() != AsyncTask.Status.FINISHED;
        restartLocalLoad = localDataTask != null && localDataTask.getStatus() != AsyncTask.Status.FINISHED;
        if (remoteDataTask != null)
        {
            remoteDataTask.cancel(true);
        }
        if (localDataTask != null)
        {
            localDataTask.cancel(true);
        }

    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        boolean local = restartLocalLoad;
        boolean remote = restartRemoteLoad;
        // The flags are reset before loading so that a later restart does not repeat the same
        // reload.
        restartLocalLoad = false;
        restartRemoteLoad = false;
        // The local load is preferred because it falls back to the server by itself when the table
        // is empty.
        if (local)
        {
            loadLocalData();
        } else if (remote)
        {
            loadData(false);
        }
    }

}
