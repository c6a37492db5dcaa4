/*
 * Shows one schedule entry without allowing changes, reusing the layout logic of the editing
 * screen it extends, and adds an Edit button that opens the editor. A caller starts it through
 * create, passing the schedule and a related item id and name as extras. loadData then fetches the
 * schedule again by its id, so an entry deleted elsewhere is caught. After a confirmed edit,
 * onActivityResult redraws the screen from the returned intent and passes that intent on as this
 * screen's own result.
 */
package com.elvania.crm.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.schedule.Filter;
import com.elvania.crm.data.model.schedule.Prarams;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class CalendarDetailActivity extends CalendarUpdateActivity {


    /**
     * Used only to recognise the editor's reply in onActivityResult.
     */
    private final int REQUEST_CODE_EDIT=1;

    private String itemId;

    private String itemName;

    public static void create(Activity act, int requestCode, Schedlue schedlue, String itemId, String itemName) {
        // The schedule goes under the key schedlue, the same key onActivityResult reads from the
        // editor's reply; itemId and itemName are read back in onCreate.
        Intent intent = new Intent(act, CalendarDetailActivity.class);
        intent.putExtra("schedlue", schedlue);
        intent.putExtra("itemId", itemId);
        intent.putExtra("itemName", itemName);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relabels the inherited right-hand button as Edit; clicking it goes to
        // onTvRightNextClick.
        setTvRightNextText(R.string.edit);
        itemId=getIntent().getStringExtra("itemId");
        itemName=getIntent().getStringExtra("itemName");
    }

    @Override
    protected void showTitle(boolean isDarkTheme){
        getTopbarTitle().setText("日程详情");
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The superclass attaches its click handlers first, and clearing them afterwards makes
        // these four fields read-only here. Swapping the order would leave them clickable.
        tvContent.setOnClickListener(null);
        tvTime.setOnClickListener(null);
        tvRemind.setOnClickListener(null);
        tvRelationBusiness.setOnClickListener(null);
    }

    @Override
    protected void loadData() {
        List<Filter> filters = new ArrayList<>();
        // Asks the server for rows whose a.id equals the current schedule's id; only the first
        // element of the reply is shown.
        filters.add(new Filter("=", "a.id", String.valueOf(schedlue.getId())));
        Prarams prarams = new Prarams("listView", filters);
        Map<String, String> args = new HashMap<String, String>();
        args.put("data", new Gson().toJson(prarams));

        Type type = new TypeToken<Result<List<Schedlue>>>() {
        }.getType();

        showDialog();
        HttpRequestProxy.getInstance().request(type, R.string.action_calendar_executedto, args, new SubRequestCallback<List<Schedlue>>() {
            @Override
            public void success(List<Schedlue> data) {
                dismissDialog();
                // A null or empty list means the entry no longer exists: the user is told it was
                // deleted and the screen closes.
                if (data == null || data.isEmpty()) {
                    showToast("该日程已经被删除");
                    finish();
                } else {
                    showData(data.get(0));
                }
            }

            @Override
            public void responseError(int code, String message) {
                dismissDialog();
                // On an error the screen stays open and is drawn with null data.
                showData(null);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                dismissDialog();
                showData(null);
            }
        }, true);

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.calendar_detail;
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        update(this,REQUEST_CODE_EDIT,schedlue,itemId,itemName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed reply to this screen's own edit request changes the view, so a
        // cancelled edit keeps the current data.
        if(resultCode==RESULT_OK&&requestCode==REQUEST_CODE_EDIT){
            schedlue=(Schedlue)data.getSerializableExtra("schedlue");
            showData(schedlue);
            //将结果带回去
            setResult(RESULT_OK,data);
        }
    }

}
