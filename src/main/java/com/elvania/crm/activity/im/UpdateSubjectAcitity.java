/*
 * Edits a group name. The screen fills the field from the "name" intent extra. On save it returns
 * the trimmed text under the same key with RESULT_OK, or shows a toast if the text is empty.
 */
package com.elvania.crm.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

public class UpdateSubjectAcitity extends CommonActivity {
    private EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextDraw(R.mipmap.common_save);
        getTopbarTitle().setText(R.string.im_subject_update);
        initData();
    }

    @Override
    protected void findView() {
        super.findView();
        etName = (EditText) findViewById(R.id.et_subject);
    }

    @Override
    protected void onTvLeftClick() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // The text is trimmed first, so a name made only of spaces counts as empty and shows the
        // toast.
        String name = etName.getText().toString().trim();
        if (StringUtils.hasLength(name)) {
            Intent intent = new Intent();
            intent.putExtra("name", name);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Utils.showToast("群组名称不能为空");
        }
    }

    private void initData() {
        String name = getIntent().getStringExtra("name");
        etName.setText(name);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.im_update_subject;
    }
}
