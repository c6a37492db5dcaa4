/*
 * Shows a full-screen menu of department entries, group entries and two fixed rows (home page and
 * public), and lets the user narrow them by typing or dictating a keyword. The caller builds it
 * with newInstance, which copies both lists into full and filtered copies, and registers its
 * listeners before the view is created. onCreateView binds each list view to its own adapter over
 * the filtered copy. Every text change rebuilds the filtered copies from the full lists and pushes
 * them to the adapters. Speech results are written into the keyword box, so they filter through
 * the same text watcher, and every click except the microphone dismisses the dialog and is then
 * forwarded to the caller.
 */
package com.elvania.crm.widget.dynamic;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.dynamic.DynamicGroupMenuAdapter;
import com.elvania.crm.data.model.PopChild;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.FlyTekSpeechUtil;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class DynamicGroupMenuDialog extends DialogFragment implements View.OnClickListener{

    private NoScrollListView departmentListView;
    private NoScrollListView groupListView;
    private TextView departTitleTv;
    private TextView groupTitleTv;
    private EditText inputKeywordsEdit;
    private LinearLayout homePageLayout;
    private TextView homePageTv;
    private LinearLayout publicLayout;
    private TextView publicTv;
    private ImageView closeBtn;
    private ImageView searchBtn;
    private ImageView speechBtn;
    private ImageView clearBtn;
    /**
     * Full department and group lists; only newInstance writes them, and the text watcher reads
     * them as the source for every filter pass.
     */
    private List<PopChild> deptChilds = new ArrayList<PopChild>();
    private List<PopChild> childs = new ArrayList<PopChild>();
    /**
     * Filtered lists that the two adapters display; they start as full copies and are cleared and
     * refilled on each keyword change.
     */
    private List<PopChild> selectedDeptChilds = new ArrayList<PopChild>();
    private List<PopChild> selectedChilds = new ArrayList<PopChild>();
    private DynamicGroupMenuAdapter departmentAdapter;
    private DynamicGroupMenuAdapter childAdapter;
    private String keywords;

    /**
     * Stored until onCreateView hands them to the list views, so they must be set before the view
     * is created; setting them later does not reach an already built list.
     */
    private android.widget.AdapterView.OnItemClickListener departmentOnItemClickListener;
    private android.widget.AdapterView.OnItemClickListener groupOnItemClickListener;
    /**
     * Called after dismiss() for every click except the microphone, with the clicked view so the
     * caller can tell the buttons and rows apart by id.
     */
    public View.OnClickListener onClickListener;
    private FlyTekSpeechUtil speechUtil;

    /**
     * Returns null until onCreateView has run, because setDepartData creates the adapter lazily.
     */
    public DynamicGroupMenuAdapter getDepartmentAdapter() {
        return departmentAdapter;
    }

    public DynamicGroupMenuAdapter getChildAdapter() {
        return childAdapter;
    }


    public void setDepartmentOnItemClickListener(android.widget.AdapterView.OnItemClickListener departmentOnItemClickListener) {
        this.departmentOnItemClickListener = departmentOnItemClickListener;
    }

    public void setGroupOnItemClickListener(android.widget.AdapterView.OnItemClickListener groupOnItemClickListener) {
        this.groupOnItemClickListener = groupOnItemClickListener;
    }


    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * A null list is skipped, leaving that section empty. Both the full and the filtered list
     * start as copies of the same input, so the first render shows every entry.
     */
    public static DynamicGroupMenuDialog newInstance(List<PopChild> deptChilds, List<PopChild> childs) {
        DynamicGroupMenuDialog fragment = new DynamicGroupMenuDialog();
        if (deptChilds != null) {
            fragment.deptChilds.clear();
            fragment.deptChilds.addAll(deptChilds);
            fragment.selectedDeptChilds.clear();
            fragment.selectedDeptChilds.addAll(deptChilds);
        }

        if(childs != null){
            fragment.childs.clear();
            fragment.childs.addAll(childs);
            fragment.selectedChilds.clear();
            fragment.selectedChilds.addAll(childs);
        }

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses the style from R and requests no title bar so the inflated layout fills
        // the window.
        final Dialog dialog = new Dialog(getActivity(), R.style.full_screnn_dialog_title);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * 创建视图对象
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_group_menu, container, false);
        closeBtn = contentView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(this);
        searchBtn = contentView.findViewById(R.id.btn_search);
        searchBtn.setOnClickListener(this);
        inputKeywordsEdit = contentView.findViewById(R.id.et_keywords);
        //文本监听
        inputKeywordsEdit.addTextChangedListener(keywordTextWatcher);
        speechBtn = contentView.findViewById(R.id.btn_microphone);
        speechBtn.setOnClickListener(this);
        clearBtn = contentView.findViewById(R.id.btn_clear);
        clearBtn.setOnClickListener(this);
        homePageLayout = contentView.findViewById(R.id.ll_dynamic_my_home_page);
        homePageTv = homePageLayout.findViewById(R.id.tv_menu_name);
        homePageLayout.setOnClickListener(this);
        publicLayout = contentView.findViewById(R.id.ll_dynamic_public);
        publicTv = publicLayout.findViewById(R.id.tv_menu_name);
        // The home-page row keeps the label from its layout, while the public row's label is set
        // here; the text watcher matches keywords against both labels.
        publicTv.setText(R.string.dynamic_public);
        publicLayout.setOnClickListener(this);
        departTitleTv = contentView.findViewById(R.id.tv_title_department);
        departmentListView = contentView.findViewById(R.id.lv_department_menu);
        departmentListView.setOnItemClickListener(departmentOnItemClickListener);
        // setDepartData runs after the list view is found because it attaches the new adapter to
        // it; the height is then measured from the populated rows.
        setDepartData(selectedDeptChilds);
        ListUtil.setListViewHeightBasedOnChildren(departmentListView);
        groupTitleTv = contentView.findViewById(R.id.tv_title_group);
        groupListView = contentView.findViewById(R.id.lv_group_menu);
        groupListView.setOnItemClickListener(groupOnItemClickListener);
        setGroupData(selectedChilds);
        ListUtil.setListViewHeightBasedOnChildren(groupListView);
        TextView statusTv = (TextView) contentView.findViewById(R.id.status);
        DisplayUtil.translucentStatus(getActivity(), statusTv);
        return contentView;
    }

    private TextWatcher keywordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both filtered lists are emptied first so each call rebuilds them from the full lists
            // instead of narrowing the previous result.
            keywords = s.toString();
            selectedDeptChilds.clear();
            selectedChilds.clear();
            // Matching is a case-sensitive substring test on entry names and row labels. For
            // example, keyword "Sal" keeps "Sales East" and drops "sales west" and "Finance".
            // Section titles are hidden while a keyword is present, and the clear button replaces
            // the microphone.
            if (s.length() > 0) {
                speechBtn.setVisibility(View.GONE);
                clearBtn.setVisibility(View.VISIBLE);
                if (StringUtils.hasLength(keywords)) {
                    homePageLayout.setVisibility(homePageTv.getText().toString().contains(keywords) ? View.VISIBLE : View.GONE);
                    publicLayout.setVisibility(publicTv.getText().toString().contains(keywords) ? View.VISIBLE : View.GONE);
                    departTitleTv.setVisibility(View.GONE);
                    for (PopChild popChild : deptChilds) {
                        if (popChild != null && popChild.getName().contains(keywords)) {
                            selectedDeptChilds.add(popChild);
                        }
                    }
                    groupTitleTv.setVisibility(View.GONE);
                    for (PopChild popChild : childs) {
                        if (popChild != null && popChild.getName().contains(keywords)) {
                            selectedChilds.add(popChild);
                        }
                    }
                }
            } else {
                // Empty text restores the unfiltered view: all rows and titles visible, filtered
                // lists refilled from the full lists, and the microphone shown in place of the
                // clear button.
                homePageLayout.setVisibility(View.VISIBLE);
                publicLayout.setVisibility(View.VISIBLE);
                departTitleTv.setVisibility(View.VISIBLE);
                selectedDeptChilds.addAll(deptChilds);
                groupTitleTv.setVisibility(View.VISIBLE);
                selectedChilds.addAll(childs);
                speechBtn.setVisibility(View.VISIBLE);
                clearBtn.setVisibility(View.GONE);
            }
            // Runs on both branches so the adapters always show the just-rebuilt lists.
            setDepartData(selectedDeptChilds);
            setGroupData(selectedChilds);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Creates the adapter on the first call, made from onCreateView, and afterwards swaps its
     * items and notifies, so the instance returned by getDepartmentAdapter stays attached.
     */
    private void setDepartData(List<PopChild> deptChilds) {
        if (departmentAdapter == null) {
            departmentAdapter = new DynamicGroupMenuAdapter(deptChilds);
            departmentListView.setAdapter(departmentAdapter);
        } else {
            departmentAdapter.setItems(deptChilds);
            departmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern as setDepartData, for the group list and childAdapter.
     */
    private void setGroupData(List<PopChild> selectedChilds) {
        if (childAdapter == null) {
            childAdapter = new DynamicGroupMenuAdapter(selectedChilds);
            groupListView.setAdapter(childAdapter);
        } else {
            childAdapter.setItems(selectedChilds);
            childAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the text fires the text watcher, which restores the full lists before the
        // fall-through dismisses the dialog. Close, search, both menu rows and any unlisted id
        // share the dismiss path, and the caller's listener runs after dismiss with the clicked
        // view.
        switch (v.getId()) {
            case R.id.btn_clear:
                inputKeywordsEdit.setText("");
                // fall through: clearing also dismisses the dialog
            case R.id.btn_close:
            case R.id.btn_search:
            case R.id.ll_dynamic_my_home_page:
            case R.id.ll_dynamic_public:
            default:
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                break;
            case R.id.btn_microphone:
                // The speech helper is created once and kept; the engine is initialized and both
                // parameters are set again on every press before startSpeech receives the
                // listener.
                if (speechUtil == null) {
                    speechUtil = new FlyTekSpeechUtil(getActivity());
                }
                speechUtil.initFlyTechEngin();
                speechUtil.setParameter("vad_eos", "3000");
                speechUtil.setParameter("asr_ptt", "0");
                speechUtil.startSpeech(flyTekRecordListener);
                break;
        }

    }


    private FlyTekSpeechUtil.FlyTekRecordListener flyTekRecordListener = new FlyTekSpeechUtil.FlyTekRecordListener() {

        @Override
        public void onResult(String str, RecognizerResult results, boolean isLast) {
            // Inserts the recognized text at the cursor only when the cursor lies strictly inside
            // the text; otherwise it appends. With "abc" and the cursor at 1, "x" gives "axbc"; a
            // cursor at 3 (the end) or -1 appends, giving "abcx". Each edit passes through the
            // text watcher, so results filter the lists as they arrive, and isLast is not checked,
            // so every result is inserted.
            int curPos = inputKeywordsEdit.getSelectionStart();
            Editable editable = inputKeywordsEdit.getEditableText();
            if (curPos >= 0 && curPos < editable.length()) {
                editable.insert(curPos, str);
            } else {
                editable.append(str);
            }
        }

        @Override
        public void onInitError(int errorCode) {

        }

        @Override
        public void onError(SpeechError error) {

        }
    };
}
