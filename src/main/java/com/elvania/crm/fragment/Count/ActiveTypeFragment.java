/*
 * Shows a selectable list of customer activity levels for the statistics filter and hands the
 * chosen ones back through ChangeFilterFragmentLister. onCreateView builds the view once and
 * starts getActiveType, which loads the options from the server. setDateAdatper then puts an "All"
 * entry with value "-1" at index 0 before giving the list to the adapter. Earlier choices passed
 * in through setSelData are matched against the loaded options by value in setAdpterSelData, and
 * the item click listener keeps "All" and individual levels apart. Confirm sends the selection
 * under key "data_list" with code 1000, which CountFilterFragment.setSortData reads.
 */
package com.elvania.crm.fragment.Count;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.Count.ActiveTypeAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.listener.Count.ChangeFilterFragmentLister;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import retrofit.RetrofitError;

/**
 * Describe:客户活跃度情况筛选界面
 */
public class ActiveTypeFragment extends Fragment implements View.OnClickListener {

     /**
      * Kept across view destruction, so onCreateView inflates and loads only once per fragment
      * instance.
      */
     private View rootView;

     private ListView listView;

     private ActiveTypeAdapter adapter;

     private ChangeFilterFragmentLister changeFilterFragmentLister;

     private TextView mCancelTv, mSureTv;

     /**
      * Sent as the "id" request parameter in getActiveType.
      */
     private int CUST_LABEL_TYPE_RELEASE_TYPE = 7;

     /**
      * 返回客户活跃度情况数据列表集合
      */
     private List<CboValue> cboValueList;

     /**
      * 选中的活跃度
      */
     private List<CboValue> selDataList;

     /**
      * Switches between loading, content and error states; a tap on it retries the request.
      */
     private BaseEmptyView emptyView;

     /**
      * 发起请求
      */
     private RequestResult<List<CboValue>> cboValuesRequestResult;

     @Nullable
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          // On first creation the steps run in this order: views are found, listeners set, the
          // adapter attached, then the request started. getActiveType needs emptyView and
          // setDateAdatper needs the adapter. Later calls reuse rootView and only reapply the
          // selection to cboValueList, which already holds the "All" entry, so no second request
          // is made.
          if (rootView == null) {
               rootView = inflater.inflate(getLayoutResID(), null);
               findView(rootView);
               setListener();
               initData();
               getActiveType();
          } else {
               setAdpterSelData(cboValueList);
          }
          return rootView;
     }

     @Override
     public void onActivityCreated(Bundle savedInstanceState) {
          super.onActivityCreated(savedInstanceState);
     }

     protected void findView(View rootView) {
          listView = (ListView) rootView.findViewById(R.id.count_active_type_frag_listview);
          mCancelTv = (TextView) rootView.findViewById(R.id.count_filter_reset);
          // The cancel button stays hidden; only the confirm button gets a click listener.
          mCancelTv.setVisibility(View.GONE);
          mSureTv = (TextView) rootView.findViewById(R.id.count_filter_sure);
          emptyView = (BaseEmptyView) rootView.findViewById(R.id.emptyview);
     }

     protected void setListener() {
          mSureTv.setOnClickListener(this);
          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CboValue info = (CboValue) adapter.getItem(position);
                    // Position 0 is the "All" entry added in setDateAdatper; tapping it selects it
                    // and sets the all flag.
                    if (position == 0) {
                         adapter.setSelectData(info);
                         adapter.setSelAll(true);
                    } else {
                         // Picking a specific level first drops "All" from the selection, so this
                         // listener never leaves "All" and a single level selected together.
                         if (adapter.isSelAll()) {
                              adapter.delSelectData((CboValue) adapter.getItem(0));
                              adapter.setSelAll(false);
                         }

                         // Toggles the tapped level. Example: with A and B selected, tapping A
                         // leaves only B selected, and tapping A again selects both.
                         if (adapter.isSelectData(info)) {
                              adapter.delSelectData(info);
                         } else {
                              adapter.addSelectData(info);
                         }
                    }
               }

          });

          emptyView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    getActiveType();
               }
          });
     }

     protected int getLayoutResID() {
          return R.layout.count_active_type_fragment;
     }

     private void initData() {
          adapter = new ActiveTypeAdapter(getActivity(), null);
          listView.setAdapter(adapter);
          mCancelTv.setText(getResources().getString(R.string.cancel));
     }

     /**
      * 获取客户活跃度情况信息
      */
     private void getActiveType() {
          // Cancels an in-flight request so only the latest response reaches the adapter and the
          // empty view.
          if (cboValuesRequestResult != null) {
               cboValuesRequestResult.cancle();
               cboValuesRequestResult = null;
          }
          emptyView.showLoading();
          Map<String, String> params = new HashMap<String, String>();
          // The request carries "id" as 7 and "fromFlag" as "statistics".
          params.put("id", String.valueOf(CUST_LABEL_TYPE_RELEASE_TYPE));
          params.put("fromFlag", "statistics");
          cboValuesRequestResult =
                    HttpRequestProxy.getInstance().request(new TypeToken<Result<List<CboValue>>>() {
                    }.getType(), R.string.action_common_loadCboValue, params,
                         new SubRequestCallback<List<CboValue>>() {

                              @Override
                              public void success(List<CboValue> returnObject) {
                                   // Any exception while building the list leaves the empty view
                                   // in its error state instead of showing content.
                                   try {
                                        setDateAdatper(returnObject);
                                        emptyView.showContent();
                                   } catch (Exception e) {
                                        // Building the list failed, so the loading state ends in
                                        // the error view, which allows a retry.
                                        emptyView.showError();
                                   }

                              }

                              @Override
                              public void responseError(int code, String msg) {
                                   emptyView.showError();
                              }

                              @Override
                              public void serverFailure(RetrofitError error) {
                                   emptyView.showError();
                              }

                         }, true);
     }

     /**
      * The "All" entry is inserted into the list received from the server, so cboValueList holds
      * that same list with "All" at index 0. The selection is applied before the data reach the
      * adapter. When cboValues is null, setAdpterSelData returns at once and addListData receives
      * null.
      */
     private void setDateAdatper(List<CboValue> cboValues) {
          cboValueList = cboValues;
          if (cboValues != null) {
               CboValue cboValues2 = new CboValue();
               cboValues2.setValue("-1");
               cboValues2.setLabel(getString(R.string.all));
               cboValues.add(0, cboValues2);
          }
          setAdpterSelData(cboValues);
          adapter.addListData(cboValues);
     }

     private void setAdpterSelData(List<CboValue> data) {
          // After setDateAdatper a non-null data list holds at least the "All" entry, so
          // data.get(0) below always has an item.
          if (data == null || adapter == null) {
               return;
          }
          if (selDataList != null && selDataList.size() > 0) {
               // Restores earlier choices as the loaded objects, not the passed-in ones. If "All"
               // is among them it comes first because it is first in data, which the "-1" check
               // below relies on.
               List<CboValue> selDatas = getSelDataList(selDataList, data);
               if (selDatas != null && selDatas.size() > 0) {
                    adapter.setSelectData(selDatas);
                    if (selDatas.get(0).getValue().equals("-1")) {
                         adapter.setSelAll(true);
                    }
               }
          } else {
               // With no earlier choices the default is "All" at index 0 with the all flag set.
               if (data != null) {
                    adapter.setSelectData(data.get(0));
               }
               adapter.setSelAll(true);
          }
     }

     /**
      * Must be set before confirm is tapped, because onClick calls it directly.
      */
     public void setChangeFilterFragmentLister(ChangeFilterFragmentLister changeFilterFragmentLister) {
          this.changeFilterFragmentLister = changeFilterFragmentLister;
     }

     @Override
     public void onClick(View v) {
          int id = v.getId();
          switch (id) {
               case R.id.count_filter_reset:
                    changeFilterFragmentLister.cancel();
                    break;
               case R.id.count_filter_sure:
                    List<CboValue> selDatas = adapter.getSelectData();
                    // A null or empty selection shows a tip toast and sends nothing.
                    if (selDatas == null
                         || (selDatas != null && selDatas.size() == 0)) {
                         Utils.showToast(getString(R.string.count_tip_sel_active));
                         return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data_list", (ArrayList<CboValue>) selDatas);
                    // Code 1000 is the activity-level case in CountFilterFragment.setSortData.
                    changeFilterFragmentLister.sure(1000, bundle);
                    break;
               default:
                    break;
          }
     }

     /**
      * Stored only. It is applied when options load or the view is recreated, through
      * setAdpterSelData.
      */
     public void setSelData(List<CboValue> selDataList2) {
          selDataList = selDataList2;
     }

     /**
      * Keeps the items of allDatas whose value equals some selected value, in allDatas order. The
      * break adds each item at most once. Example: allDatas [-1 All, 1 A, 2 B] and selDatas [2, 1]
      * give [A, B]. Returns an empty list when nothing matches, and null only if an argument is
      * null.
      */
     private List<CboValue> getSelDataList(List<CboValue> selDatas, List<CboValue> allDatas) {
          if (selDatas == null || allDatas == null) {
               return null;
          }

          List<CboValue> finalSels = new ArrayList<CboValue>();
          for (CboValue data : allDatas) {
               for (CboValue selData : selDatas) {
                    if (data.getValue().equals(selData.getValue())) {
                         finalSels.add(data);
                         break;
                    }
               }
          }

          return finalSels;
     }
}
