/*
 * Hosts the summary screen of the statistics filter, with four rows for activity level, submitting
 * user, profession and submission time, each showing the current choice. Tapping a row asks
 * ChangeFilterFragmentLister to open the matching picker with codes 1000 to 1003. Pickers report
 * back through setSortData with the same code and a "data_list" bundle item. Selections given
 * through setSelData before the first view creation are rendered by initDataView. getSpileString
 * joins list choices with commas and shows "全部" when nothing is chosen. Reset restores the default
 * labels and confirm sends code 1004.
 */
package com.elvania.crm.fragment.Count;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Count.ProfessionInfo;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.listener.Count.ChangeFilterFragmentLister;
import com.elvania.crm.util.StringUtils;

import java.util.List;

/**
 * Describe:图表筛选conutFilterfragment内容承载界面
 */
public class CountFilterFragment extends Fragment implements View.OnClickListener {

     /**
      * Kept so the view and its labels survive recreation; only the first onCreateView inflates
      * and renders.
      */
     private View rootView = null;

     /**
      * 筛选条目:客户活跃度
      */
     private View typeBtn, commitUserBtn, professionBtn, commitTimeBtn;

     private TextView typeTv, commitUserTv, professionTv, commitTimeTv;

     private ChangeFilterFragmentLister changeFilterFragmentLister;

     /**
      * Last chosen activity levels, users, professions and time item, set through setSelData or
      * setSortData.
      */
     private List<CboValue> selActiveTypeInfoList;

     private List<ManageUser> manageUserList;

     private List<ProfessionInfo> selProfessionList;

     private SortItem sortItem;

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          // initDataView runs only here, so values set through setSelData after the first view
          // creation reach the labels only through setSortData.
          if (rootView == null) {
               rootView = inflater.inflate(R.layout.count_filter_flagment, null);
               findView(rootView);
               setListener();
               initDataView();
          }
          return rootView;
     }

     protected void findView(View rootView) {
          typeBtn = rootView.findViewById(R.id.count_filter_type_btn);

          commitUserBtn = rootView.findViewById(R.id.count_filter_commit_user_btn);

          professionBtn = rootView.findViewById(R.id.count_filter_profession_btn);

          commitTimeBtn = rootView.findViewById(R.id.count_filter_commit_time_btn);

          typeTv = (TextView) rootView.findViewById(R.id.count_filter_type_tv);
          commitUserTv = (TextView) rootView.findViewById(R.id.count_filter_commit_user_tv);
          professionTv = (TextView) rootView.findViewById(R.id.count_filter_profession_tv);
          commitTimeTv = (TextView) rootView.findViewById(R.id.count_filter_commit_time_tv);

          rootView.findViewById(R.id.count_filter_reset).setOnClickListener(this);
          rootView.findViewById(R.id.count_filter_sure).setOnClickListener(this);
     }

     protected void setListener() {
          typeBtn.setOnClickListener(this);
          commitUserBtn.setOnClickListener(this);
          professionBtn.setOnClickListener(this);
          commitTimeBtn.setOnClickListener(this);
     }

     /**
      * Each list label ends as the literal "全部" in grey, because setTextColor overwrites the
      * R.string.all text just set. The time label gets the today string and keeps its current
      * color.
      */
     private void restViewData() {
          typeTv.setText(getString(R.string.all));
          setTextColor(typeTv, "全部");

          commitUserTv.setText(getString(R.string.all));
          setTextColor(commitUserTv, "全部");

          professionTv.setText(getString(R.string.all));
          setTextColor(professionTv, "全部");

          commitTimeTv.setText(getString(R.string.date_today));
     }

     @Override
     public void onActivityCreated(Bundle savedInstanceState) {
          super.onActivityCreated(savedInstanceState);
     }

     @Override
     public void onClick(View v) {
          int id = v.getId();
          // type stays 0 for reset and confirm, so changeFragment below does nothing for them.
          int type = 0;
          switch (id) {
               case R.id.count_filter_type_btn:
                    // Codes 1000 to 1003 are the same codes the pickers pass back to setSortData.
                    type = 1000;
                    break;
               case R.id.count_filter_commit_user_btn:
                    type = 1001;
                    break;
               case R.id.count_filter_profession_btn:
                    type = 1002;
                    break;
               case R.id.count_filter_commit_time_btn:
                    type = 1003;
                    break;
               case R.id.count_filter_reset:
                    // Only the labels are reset here; the stored lists keep their values.
                    restViewData();
                    changeFilterFragmentLister.reset();
                    break;
               case R.id.count_filter_sure:
                    // Code 1004 confirms the whole filter and carries no bundle.
                    changeFilterFragmentLister.sure(1004, null);
                    break;
               default:
                    break;
          }
          changeFragment(type);
     }

     private void changeFragment(int i) {
          // Does nothing without a listener or for code 0.
          if (changeFilterFragmentLister != null && i != 0) {
               changeFilterFragmentLister.changeFilterContentLister(i);
          }
     }

     public void setChangeFilterFragmentLister(
          ChangeFilterFragmentLister changeFilterFragmentLister) {
          this.changeFilterFragmentLister = changeFilterFragmentLister;
     }

     /**
      * Stores the picker's result and redraws the matching label. For 1000 to 1002 the bundle item
      * is a list joined by getSpileString. For 1003 it is a single SortItem whose label is shown
      * as is. Other codes change nothing.
      */
     public void setSortData(int type, Bundle bundle) {
          List<?> list = null;
          String strData = "";
          switch (type) {
               case 1000:
                    selActiveTypeInfoList = (List<CboValue>) bundle.getSerializable("data_list");
                    list = selActiveTypeInfoList;
                    strData = getSpileString(type, list);
                    setTextColor(typeTv, strData);
                    break;
               case 1001:
                    manageUserList = (List<ManageUser>) bundle.getSerializable("data_list");
                    list = manageUserList;
                    strData = getSpileString(type, list);
                    setTextColor(commitUserTv, strData);
                    break;
               case 1002:
                    selProfessionList = (List<ProfessionInfo>) bundle.getSerializable("data_list");
                    list = selProfessionList;
                    strData = getSpileString(type, list);
                    setTextColor(professionTv, strData);
                    break;
               case 1003:
                    sortItem = (SortItem) bundle.getSerializable("data_list");
                    setTextColor(commitTimeTv, sortItem.getLabel());
                    break;
               default:
                    break;
          }
     }

     /**
      * The literal "全部" is drawn in grey #999999 and any other text in #fa9b2b, so an empty choice
      * looks inactive. A null view is skipped.
      */
     private void setTextColor(TextView view, String text) {
          if (view == null) {
               return;
          }

          view.setText(text);
          if ("全部".equals(text)) {
               view.setTextColor(Color.parseColor("#999999"));
          } else {
               view.setTextColor(Color.parseColor("#fa9b2b"));
          }
     }

     /**
      * Appends each item's label and a comma, using the field that fits the type: the CboValue
      * label, the ManageUser display name or the ProfessionInfo type name. Example: labels A and B
      * give "A,B,", and the last comma is cut to give "A,B". A null or empty list, or a type
      * without a case, leaves "", which becomes "全部".
      */
     private String getSpileString(int type, List<?> list) {
          String strData = "";
          if (list != null) {
               String spere = ",";
               for (Object o : list) {
                    switch (type) {
                         case 1000:
                              strData += ((CboValue) o).getLabel() + spere;
                              break;
                         case 1001:
                              strData += ((ManageUser) o).getDisplayName() + spere;
                              break;
                         case 1002:
                              strData += ((ProfessionInfo) o).getTypeName() + spere;
                              break;
                    }
               }
          }
          if (!StringUtils.hasLength(strData)) {
               strData = "全部";
          }
          // Only the final comma is removed; "全部" has none and stays as it is.
          if (strData.indexOf(",") != -1) {
               strData = strData.substring(0, strData.lastIndexOf(","));
          }

          return strData;
     }

     /**
      * Call before the view is first created so that initDataView can render these values.
      */
     public void setSelData(List<CboValue> selActiveTypeInfoList, List<ManageUser> manageUserList,
          List<ProfessionInfo> selProfessionList, SortItem sortItem) {
          this.selActiveTypeInfoList = selActiveTypeInfoList;
          this.manageUserList = manageUserList;
          this.selProfessionList = selProfessionList;
          this.sortItem = sortItem;
     }

     private void initDataView() {
          String strData = getSpileString(1000, selActiveTypeInfoList);
          setTextColor(typeTv, strData);
          strData = getSpileString(1001, manageUserList);
          setTextColor(commitUserTv, strData);
          strData = getSpileString(1002, selProfessionList);
          setTextColor(professionTv, strData);

          // Without a SortItem the time label keeps the text it already has.
          if (sortItem != null) {
               setTextColor(commitTimeTv, sortItem.getLabel());
          }
     }
}
