/*
 * Lets the user either create a folder or rename a document, depending on the "isRename" extra. In
 * rename mode, the old name and the CustDocument come from the intent and the field is prefilled.
 * Otherwise pid, itemid and module describe where the new folder goes. Saving validates the typed
 * name, then sends an add or an update request behind a progress dialog. Success returns RESULT_OK
 * and finishes, while failure only closes the dialog so the user can try again.
 */
package com.elvania.crm.activity.document;

import android.os.Bundle;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CustDocument;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.XClearEditText;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 文件夹的新建，重命名
 */
public class DocumentInputActivity extends CommonActivity {

    private XClearEditText editText;

    private boolean isRename;
    private String oldName;
    private CustDocument document;

    /**
     * Parent id and item id for a new folder. Both default to 0 when the extras are missing, and
     * neither is used in rename mode.
     */
    private long pid;
    private long itemId;

    private String module;

    /**
     * Handles of in-flight requests. Each is cancelled before a new request of the same kind
     * starts, and again in onDestroy.
     */
    private RequestResult<CustDocument> addDcoRequestResult;
    private RequestResult<Result> updateDcoRequestResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(0, R.mipmap.common_back);
        setTvRightNext(R.string.save, 0);
        isRename = getIntent().getBooleanExtra("isRename", false);
        if(isRename){
            oldName = getIntent().getStringExtra("oldName");
            document = (CustDocument) getIntent().getSerializableExtra("document");
            editText.setText(oldName);
        }else{
            pid = getIntent().getLongExtra("pid", 0l);
            itemId = getIntent().getLongExtra("itemid", 0l);
            editText.setText(null);
        }
        module = getIntent().getStringExtra("module");
        setTitle(isRename ? R.string.doc_rename_title : R.string.doc_new_folder_title);
    }

    @Override
    protected void findView() {
        super.findView();
        editText = (XClearEditText) findViewById(R.id.et_input_info);
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        String name = editText.getText().toString();
        // The checks run in order: empty name, byte length, then unchanged name (rename only).
        // Each failing check shows a toast and keeps the screen open.
        if(!StringUtils.hasLength(name)){
            Utils.showToast(R.string.doc_toast_warn_0);
            return;
        }
        try {
            // The limit counts GB2312 bytes, not characters. A Chinese character takes two bytes
            // and an ASCII one takes one, so 20 Chinese characters (40 bytes) pass while 21 (42
            // bytes) are rejected.
            if(name.getBytes("gb2312").length > 40){
                Utils.showToast(R.string.doc_toast_warn_2);
                return;
            }
        } catch (UnsupportedEncodingException e) {
            // If the charset is unavailable, the length check is skipped and saving continues.
            e.printStackTrace();
        }

        if(isRename){
            // Saving the same name as before is refused with a toast. A missing oldName skips this
            // check.
            if(StringUtils.hasLength(oldName) && name.contentEquals(oldName)){
                Utils.showToast(R.string.doc_toast_warn_1);
                return;
            }

            // The new name is written into the document object before the request, so the object
            // carries it even if the update fails.
            document.setName(name);
            updateDoc(document);
        }else{
            newFolder(name);
        }
    }

    private void newFolder(String name){
        // Repeats the empty-name guard, so a direct call with an empty name sends nothing.
        if(!StringUtils.hasLength(name)){
            return;
        }

        if (addDcoRequestResult != null) {
            addDcoRequestResult.cancle();
            addDcoRequestResult = null;
        }

        Utils.showDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("pid", String.valueOf(pid));
        params.put("itemid", String.valueOf(itemId));
        params.put("module", module);

        addDcoRequestResult = HttpRequestProxy.getInstance().request(CustDocument.class, R.string.action_document_add, params, new SubRequestCallback<CustDocument>() {

            @Override
            public void success(CustDocument t) {
                Utils.dismissDialog();
                Utils.showToast(R.string.doc_toast_new_folder_ok);
                // RESULT_OK is the only result this screen sets. Leaving by back gives the caller
                // Android's default cancelled result.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }

            @Override
            public void responseError(int errorCode, String errorMsg) {
                Utils.dismissDialog();
            }
        }, true);
    }

    private void updateDoc(CustDocument document){
        if(document == null){
            return;
        }

        if (updateDcoRequestResult != null) {
            updateDcoRequestResult.cancle();
            updateDcoRequestResult = null;
        }

        Utils.showDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        // A rename sends only the document id and its new name; module, pid and itemid are not
        // included.
        params.put("id", String.valueOf(document.getId()));
        params.put("name", document.getName());

        updateDcoRequestResult = HttpRequestProxy.getInstance().request(Result.class, R.string.action_document_update, params, new SubRequestCallback<Result>() {

            @Override
            public void success(Result t) {
                Utils.dismissDialog();
                Utils.showToast(R.string.doc_toast_rename_ok);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }

            @Override
            public void responseError(int errorCode, String errorMsg) {
                Utils.dismissDialog();
            }
        },true);
    }

    @Override
    protected void onDestroy() {
        // Both pending requests are cancelled here before the base class tears the activity down.
        if (updateDcoRequestResult != null) {
            updateDcoRequestResult.cancle();
            updateDcoRequestResult = null;
        }

        if (addDcoRequestResult != null) {
            addDcoRequestResult.cancle();
            addDcoRequestResult = null;
        }

        super.onDestroy();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.doc_input_edit;
    }
}
