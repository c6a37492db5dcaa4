/*
 * Form for creating or editing one tag's name and colour. The "requestCode" extra picks the mode:
 * 0 builds a new Tag with a random default colour, and 1 edits the tag passed in the intent. The
 * chosen colour code lives in ivColor's view tag. It is set on start and by the bottom colour
 * grid, and read back on save. Save checks the name, then posts an add or an update. Success
 * returns the tag under "tag" with RESULT_OK and broadcasts it locally, and failure closes the
 * progress dialog, showing the server message on a response error.
 */
package com.elvania.crm.activity.tag;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.tag.ColorSelecterAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import retrofit.RetrofitError;

public class TagCreateActivity extends CommonActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * 0 means create and 1 means edit. Any other value sets no title and keeps the tag from the
     * intent.
     */
    private int requestCode;

    private Common.Module module;

    private Tag tag;

    private EditText etName;

    private ImageView ivColor;

    private LinearLayout llColor;

    private TextView tvSave;

    private Dialog colorSelector;

    /**
     * Twelve colour codes, each parsed with a leading "#", shown in the grid. They pair by index
     * with the pressed entries.
     */
    private final String[] enabled = new String[] { "cc528f", "f2616f", "f29d61", "edda5f", "7cc24e", "56b347", "4ec291", "5cbae6", "579ad9", "384a8c", "533d99", "843d99" };

    private final String[] pressed = new String[] { "d675a5", "f5818c", "f5b181", "f1e17f", "96ce71", "78c26c", "71cea7", "7dc8eb", "79aee1", "606ea3", "7564ad", "9d64ad" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        Intent intent = getIntent();
        requestCode = intent.getIntExtra("requestCode", 0);
        module = (Common.Module) intent.getSerializableExtra("module");
        tag = (Tag) intent.getSerializableExtra("tag");
        switch (requestCode) {
        case 0:
            getTopbarTitle().setText(R.string.tag_create);
            tag = new Tag();
            // nextInt(length - 1) gives 0 to 10 for the twelve entries, so the last code is never
            // the random default.
            tag.setTagcolor(enabled[new Random().nextInt(enabled.length - 1)]);
            break;
        case 1:
            getTopbarTitle().setText(R.string.tag_edit);
            break;
        default:
            break;
        }

        // The GradientDrawable built here is the one the colour grid later casts and recolours.
        if (tag != null) {
            etName.setText(tag.getTagname());
            ivColor.setTag(tag.getTagcolor());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#" + tag.getTagcolor()));
            drawable.setCornerRadius(DisplayUtil.dip2px(2));
            ivColor.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewHelper.hideKeyboard(etName);
        return super.onTouchEvent(event);
    }

    @Override
    protected void findView() {
        super.findView();
        etName = (EditText) findViewById(R.id.et_name);
        ivColor = (ImageView) findViewById(R.id.iv_color);
        llColor = (LinearLayout) findViewById(R.id.ll_color);
        tvSave = (TextView) findViewById(R.id.tv_save);
    }

    @Override
    protected void setListener() {
        super.setListener();
        llColor.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.tag_create;
    }

    /**
     * Posts the module, name and colour. Success copies id into tagid, because TagActivity and
     * TagManagerActivity match tags by tagid. A null body only closes the dialog and leaves the
     * screen open.
     */
    private void addTag(final Common.Module module, String name, String color) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("module", module.getName());
        params.put("tagname", name);
        params.put("tagcolor", color);

        showDialog();
        HttpRequestProxy.getInstance().request(Tag.class, R.string.action_tag_add, params, new SubRequestCallback<Tag>() {

            @Override
            public void success(Tag tag) {
                if (tag == null) {
                    dismissDialog();
                    return;
                }

                tag.setTagid(tag.getId());

                dismissDialog();
                Intent intent = new Intent();
                intent.putExtra("tag", tag);
                setResult(RESULT_OK, intent);
                finish();

                Bundle bundle = new Bundle();
                bundle.putSerializable("tag", tag);
                bundle.putSerializable("module", module);
                // The broadcast still goes out after finish(), since finish does not end this
                // method.
                sendBroadcastLocal("com.action.customer_tag_add", bundle);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                dismissDialog();
            }

            @Override
            public void responseError(int code, String msg) {
                dismissDialog();
                Utils.showToast(msg);
            }
        }, false);
    }

    // 编辑
    private void updateTag(final Common.Module module, String id, String name, String color) {
        // Same flow as addTag, plus the tag's id. The result is set and broadcast before finish,
        // and the dialog is closed last.
        Map<String, String> params = new HashMap<String, String>();
        params.put("module", module.getName());
        params.put("id", id);
        params.put("tagname", name);
        params.put("tagcolor", color);
        showDialog();
        HttpRequestProxy.getInstance().request(Tag.class, R.string.action_tag_update, params, new SubRequestCallback<Tag>() {

            @Override
            public void success(Tag tag) {
                if (tag == null) {
                    dismissDialog();
                    return;
                }
                tag.setTagid(tag.getId());
                Intent intent = new Intent();
                intent.putExtra("tag", tag);
                setResult(RESULT_OK, intent);

                Bundle bundle = new Bundle();
                bundle.putSerializable("tag", tag);
                bundle.putSerializable("module", module);
                sendBroadcastLocal("com.action.customer_tag_edit", bundle);

                finish();
                dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                dismissDialog();
            }

            @Override
            public void responseError(int code, String msg) {
                dismissDialog();
                Utils.showToast(msg);
            }
        }, false);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        onTvLeftClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_color:
            showColorSelector();
            break;
        case R.id.tv_save:
            // The name is trimmed before checking. For example, "  Sales  " becomes "Sales", which
            // is 5 characters and passes. Empty names and names over 10 characters stop with a
            // toast.
            final String name = etName.getText().toString().trim();
            // The colour code comes from the view tag set in onCreate or by the grid.
            final String color = (String) ivColor.getTag();

            if (name.equals("")) {
                showToast("请填写标签名称");
                return;
            }

            if (name.length() > 10) {
                showToast("标签名称不能大于10个字符");
                return;
            }

            switch (requestCode) {
            case 0: {
                countTag(module, "b_newCustomerLabel");

                addTag(module, name, color);
            }
                break;
            case 1:
                // Edit needs a tag that has a tagid. Otherwise no request is sent.
                if (tag != null && tag.getTagid() != null) {
                    countTag(module, "b_modifyCustomerLabel");
                    String id = String.valueOf(tag.getTagid());

                    updateTag(module, id, name, color);
                }
                break;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @SuppressWarnings("deprecation")
    private void showColorSelector() {
        // The dialog is built on the first tap and reused after that.
        if (colorSelector == null) {
            // The window width minus six 40dp cells is split into seven gaps, one at each edge and
            // five between cells. For example, with width 1080 and dip2px(40) at 120, that gives
            // 360, so colSpacing is 51 and padding is 47.
            int distance = DisplayUtil.getWindowWidth() - DisplayUtil.dip2px(40) * 6;
            int colSpacing = distance / 7;
            int padding = colSpacing - 4;

            colorSelector = new Dialog(this, R.style.customDialog);

            GridView gridView = new GridView(this);
            gridView.setSelector(android.R.color.transparent);
            gridView.setCacheColorHint(android.R.color.transparent);
            gridView.setBackgroundColor(Color.WHITE);
            gridView.setGravity(Gravity.CENTER);
            gridView.setPadding(padding, padding, padding, padding);
            gridView.setHorizontalSpacing(colSpacing);
            gridView.setVerticalSpacing(colSpacing);
            gridView.setNumColumns(6);

            ColorSelecterAdapter adapter = new ColorSelecterAdapter(this, enabled, pressed);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Closes the dialog, recolours the existing swatch drawable, and stores the
                    // code that save will send.
                    if (colorSelector.isShowing()) {
                        colorSelector.dismiss();
                    }
                    String color = ((ColorSelecterAdapter) parent.getAdapter()).getItem(position);
                    GradientDrawable drawable = (GradientDrawable) ivColor.getBackground();
                    drawable.setColor(Color.parseColor("#" + color));

                    ivColor.setTag(color);
                }
            });

            colorSelector.setContentView(gridView, new AbsListView.LayoutParams(DisplayUtil.getWindowWidth(), AbsListView.LayoutParams.WRAP_CONTENT));
            colorSelector.getWindow().setGravity(Gravity.BOTTOM);
        }

        colorSelector.show();
    }

    private void countTag(final Common.Module module, String eventId) {
        if (Common.Module.CUSTOMER.equals(module) || Common.Module.CUSTOMER_HIGHSEA.equals(module)) {
        }
    }
}
