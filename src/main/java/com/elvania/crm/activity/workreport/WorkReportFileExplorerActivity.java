/*
 * A folder browser that either picks a file to upload or picks a folder in which to save a work
 * report attachment, depending on the "operation" extra. It starts on the storage list. Tapping a
 * folder descends into it, and row 0 or the back key climbs up through onBack. All navigation
 * rewrites the shared pair currentParent and currentFiles, and then sets a new FileExplorerAdapter
 * whose first-row label describes where "up" leads. In "upload" mode, tapping a file returns its
 * absolute path. In "save" mode, the right button hands currentParent on as the save path.
 */
package com.elvania.crm.activity.workreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.mail.FileExplorerAdapter;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.Utils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkReportFileExplorerActivity extends CommonActivity implements View.OnClickListener {

    private final Logger logger = LoggerFactory.getLogger(WorkReportFileExplorerActivity.class);

    private ListView file_list;
    private LinearLayout memory;
    private LinearLayout sdcard;
    private LinearLayout storage_change;

    // File 数组
    private File[] currentFiles;
    // 当前目录
    private File currentParent;

    /**
     * Read from the intent only in "save" mode, so it stays null for uploads.
     */
    private WorkReportAttachment attachment;

    /**
     * Compared against "save" and "upload" throughout, so the extra must be present or every
     * equals call here fails.
     */
    private String operation;
    //是否是邮件模块
    private boolean isEmailModule;

    @Override
    protected int getLayoutResID() {
        return R.layout.mail_file_explorer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views, such as storage_change, are used right after super.onCreate, so they must
        // already be bound by then.
        Bundle bundle = getIntent().getExtras();
        isEmailModule = bundle.getBoolean("isEmailModule", false);
        operation = bundle.getString("operation");
        // Save mode shows a send button and hides the storage switcher, so browsing stays on the
        // storage list that toSdcard opens below.
        if (operation.equals("save")) {
            setTvRightNextDraw(R.mipmap.common_send);
            storage_change.setVisibility(View.GONE);
            attachment = (WorkReportAttachment) getIntent()
                    .getSerializableExtra("attachment");
        }
        setTvLeft(0, R.mipmap.common_back);
        toSdcard();
    }

    protected void findView() {
        super.findView();
        file_list = (ListView) findViewById(R.id.file_list);
        memory = (LinearLayout) findViewById(R.id.memory);
        sdcard = (LinearLayout) findViewById(R.id.sdcard);
        storage_change = (LinearLayout) findViewById(R.id.storage_change);
    }

    protected void setListener() {
        super.setListener();
        // 为两个LinearLayout注册事件监听器
        memory.setOnClickListener(this);
        sdcard.setOnClickListener(this);
        // 为ListView上条目选中事件绑定事件监听器
        file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                // Row 0 is the adapter's label row, so entries start at index position - 1. For
                // example, position 3 maps to currentFiles[2].
                if (position == 0) {
                    // 获取上级目录
                    onBack();
                } else {
                    // listFiles returns null for an unreadable folder, which leaves currentFiles
                    // null, so taps there are ignored instead of indexing into it.
                    if (currentFiles == null || currentFiles.length == 0) {
                        return;
                    }
                    // 获取用户单击的文件或文件夹
                    File file = currentFiles[position - 1];
                    if (file.isFile()) {
                        // In save mode a tapped file does nothing, because only folders can be
                        // chosen as the target.
                        if (operation.equals("upload")) {
                            // 文件路径
                            String filePath = currentFiles[position - 1].getAbsolutePath();
                            Intent fileIntent = new Intent();
                            fileIntent.putExtra("filePath", filePath);
                            setResult(Activity.RESULT_OK, fileIntent);
                            finish();
                        }
                    } else {
                        if (operation.equals("save")) {
                            // A real folder is now current, so saving becomes possible. onBack
                            // turns this off again when it returns to the storage list.
                            getTvRightNext().setClickable(true);
                        }
                        File[] fileNums = currentFiles[position - 1].listFiles();
                        currentParent = currentFiles[position - 1];
                        currentFiles = fileNums;

                        getTopbarTitle().setText(currentParent.getName());
                        File upDir = currentParent.getParentFile();
                        File[] sdFiles = FileUtils.getStorageDirectory();

                        // The back label depends on the new folder's parent. With storage dirs
                        // /a/x and /a/y (container /a), entering /a/x gives upDir /a, which
                        // matches the container, so the label is back_to_sdcard. Entering
                        // /a/x/Docs gives upDir /a/x, which falls to the last branch and shows
                        // "back" + "x".
                        if (upDir != null && upDir.equals(Environment.getRootDirectory())) {
                            file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.back_to_memory_device)));
                        } else if (upDir != null && sdFiles != null && upDir.equals(sdFiles[0].getParentFile())) {
                            file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.back_to_sdcard)));
                        } else {
                            file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.back) + currentParent.getParentFile().getName()));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onTvRightNextClick() {
        if (operation.equals("save")) {
            // The target name comes from FileUtils using the attachment's name and source id, so
            // it may differ from the raw attachment name.
            String file_name = FileUtils.getSaveFileName(attachment.getName(), attachment.getSourceId());// 保存的文件名称
            File f = new File(currentParent + "/" + file_name);
            // An existing file of that name blocks the save and keeps the screen open, because the
            // return skips the finish() at the end.
            if (f.exists()) {
                showToast(R.string.file_exists_here);
                return;
            }
            // Outside the mail module, the download screen does the saving itself. It gets the
            // attachment, the action code carried over from this intent, and the chosen folder.
            if (!isEmailModule) {
                Intent attachDownload = new Intent(this,
                        WorkReportAttachDownloadActivity.class);
                attachDownload.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                attachDownload.putExtra("attachment", attachment);
                attachDownload.putExtra("operation", "save");
                attachDownload.putExtra("action",getIntent().getIntExtra("action",0));
                attachDownload.putExtra("save_path", currentParent.getAbsolutePath());
                startActivityForResult(attachDownload, 0);

            }else{
                // The mail module receives the same extras as a result instead, and the caller
                // does the saving.
                Intent saveIntent = new Intent();
                saveIntent.putExtra("attachment", attachment);
                saveIntent.putExtra("operation", "save");
                saveIntent.putExtra("action",getIntent().getIntExtra("action",0));
                saveIntent.putExtra("save_path",
                        currentParent.getAbsolutePath());
                setResult(Activity.RESULT_OK,saveIntent);
                finish();
            }



        }
        // Reached after either save branch, and also whenever operation is not "save", so the
        // right button always closes the screen in those cases.
        finish();

    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Goes up one level. Top levels close the screen, and the level just under the storage
     * container rebuilds the storage list instead of listing that folder. With no current folder
     * the screen closes. Any other exception is only logged, and the current listing stays.
     */
    private void onBack() {
        try {
            // Fetched once at the start and reused by the comparisons below.
            File[] storageDirs = FileUtils.getStorageDirectory();
            // 获取上一级目录
            if (currentParent == null || currentParent.equals(Environment.getRootDirectory()) || currentParent.equals(Environment.getExternalStorageDirectory().getParentFile())) {
                finish();
            } else if (storageDirs != null && currentParent.getParentFile().equals(storageDirs[0].getParentFile())) {// 返回SD卡存储目录列表
                if (operation.equals("save")) {
                    getTvRightNext().setClickable(false);
                }
                currentFiles = FileUtils.getStorageDirectory();
                if (currentFiles != null) {
                    // 保存当前目录
                    currentParent = currentFiles[0].getParentFile();

                    getTopbarTitle().setText(R.string.sd_card);
                    file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.exit_catalogue)));
                }
            } else if (storageDirs != null && currentParent.getParentFile().getParentFile().equals(storageDirs[0].getParentFile())) {// 返回SD卡下的上一级目录
                currentParent = currentParent.getParentFile();
                currentFiles = currentParent.listFiles();
                // 时刻保存当前目录的名称
                getTopbarTitle().setText(currentParent.getName());
                file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.back_to_sdcard)));
            } else if (currentParent.getParentFile().equals(Environment.getRootDirectory())) {
                File rootFile = Environment.getRootDirectory();
                if (rootFile.exists()) {
                    getTopbarTitle().setText(R.string.memory_device);

                    currentParent = rootFile;
                    currentFiles = rootFile.listFiles();
                    file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.exit_catalogue)));
                }
            } else if (currentParent.getParentFile().getParentFile().equals(Environment.getRootDirectory())) {
                currentParent = currentParent.getParentFile();
                currentFiles = currentParent.listFiles();
                getTopbarTitle().setText(currentParent.getName());
                file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.back_to_memory_device)));
            } else {
                // The general case moves up one folder and labels the first row with "back" plus
                // the name of the new parent's parent.
                currentParent = currentParent.getParentFile();
                currentFiles = currentParent.listFiles();
                getTopbarTitle().setText(currentParent.getName());
                file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.back) + currentParent.getParentFile().getName()));
            }

        } catch (Exception ex) {
            logger.error("Exception:" + Utils.getStackTrace(ex));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.memory:
                // The memory button lists the system root directory and swaps the switcher
                // background. If that root does not exist, a toast is shown and the current
                // listing is kept.
                File rootFile = Environment.getRootDirectory();
                if (rootFile.exists()) {
                    storage_change.setBackgroundResource(R.mipmap.bg_fileexplorer_memory);
                    getTopbarTitle().setText(R.string.memory_device);
                    // 保存当前目录
                    currentParent = rootFile;
                    currentFiles = rootFile.listFiles();
                    file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.exit_catalogue)));
                } else {
                    showToast(R.string.no_memory_device);
                }
                break;
            case R.id.sdcard:
                toSdcard();
                break;
        }
    }

    /**
     * Shows the storage dirs from FileUtils as top-level rows. currentParent is set to their
     * shared container, which is the reference the back checks compare against.
     */
    private void toSdcard() {
        currentFiles = FileUtils.getStorageDirectory();
        if (currentFiles != null) {
            storage_change.setBackgroundResource(R.mipmap.bg_fileexplorer_sdcard);
            getTopbarTitle().setText(R.string.sd_card);
            // 保存当前目录
            currentParent = currentFiles[0].getParentFile();
            file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.exit_catalogue)));
        } else {
            // With no storage dirs, currentFiles stays null and currentParent keeps its previous
            // value.
            showToast(R.string.no_sd_card);
            file_list.setAdapter(new FileExplorerAdapter(currentFiles, getString(R.string.exit_catalogue)));
        }
    }

}
