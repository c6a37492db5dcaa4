/*
 * Shows the approval progress of one document: an attention line with the agent's name and
 * coloured state, the carbon-copy names, and a three-level nested list of flow nodes. newInstance
 * packs a DocumentDetail and a flag into the arguments, and onCreateView reads them back after
 * binding its views with ButterKnife. The outer adapter treats each group of flow items as one
 * main node, each item of a group becomes a second-level row, and each row's child items form a
 * collapsible third level. Tapping a row's arrow shows or hides that third level and then calls
 * updateUI on the top-level list.
 */
package com.elvania.crm.fragment.approval;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.ApprovalConstant;
import com.elvania.crm.data.model.approval.AgenterBean;
import com.elvania.crm.data.model.approval.ApproverBean;
import com.elvania.crm.data.model.approval.AprvFlowNodeItemsBean;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.approval.ApprovalUtils;
import com.elvania.crm.widget.nest_full_listview.NestFullListView;
import com.elvania.crm.widget.nest_full_listview.NestFullListViewAdapter;
import com.elvania.crm.widget.nest_full_listview.NestFullViewHolder;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 审批状态
 */
public class ApprovalStateFragment extends Fragment {

  /**
   * Set from the application context in onCreateView; every string lookup in the adapters goes
   * through it, so they rely on onCreateView having run first.
   */
  private Context mContext;
  /**
   * Read from the arguments in onCreateView, so a recreated fragment shows its own detail.
   */
  private DocumentDetail documentDetail;
  /**
   * Used only by getMainNodeName for debug output.
   */
  private Logger logger = LoggerFactory.getLogger(ApprovalStateFragment.class);

  /**
   * These views stay null until ButterKnife.bind runs in onCreateView.
   */
  @BindView(R.id.gl_state_bottom)
  GridLayout glStateBottom;
  @BindView(R.id.approvl_state_value_attn)
  TextView tvAttns;
  @BindView(R.id.approvl_state_value_cc)
  TextView tvCcs;
  @BindView(R.id.approval_layout_state_nest_scrollview_first_node)
  NestFullListView nestFullListView;

  /**
   * Delegates with false, so the bottom grid is hidden.
   */
  public static ApprovalStateFragment newInstance(DocumentDetail detail) {
    return newInstance(detail, false);
  }
  /**
   * Kept in the arguments, so each instance keeps the value it was created with; the one-argument
   * newInstance passes false.
   */
  private boolean showStateBottom;
  /**
   * The detail is stored with putSerializable, so DocumentDetail must be Serializable; both values
   * are read back under the same keys in onCreateView.
   */
  public static ApprovalStateFragment newInstance(DocumentDetail detail, boolean showStateBottom) {
    ApprovalStateFragment approvalStateFragment = new ApprovalStateFragment();
    Bundle args = new Bundle();
    args.putSerializable("documentDetail", detail);
    args.putBoolean("showStateBottom", showStateBottom);
    approvalStateFragment.setArguments(args);
    return approvalStateFragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The application context is used here, not the hosting activity's; it serves only getString
    // calls.
    mContext = MainApplication.getInstance().getContext();
    View view = inflater.inflate(R.layout.approval_fragment_state_layout, container, false);
    // Binding must come before any use of glStateBottom, tvAttns, tvCcs or nestFullListView.
    ButterKnife.bind(this, view);
    // Expects the arguments set by newInstance; getArguments() returns null for a fragment built
    // any other way, and this line would then throw.
    documentDetail = (DocumentDetail) getArguments().getSerializable("documentDetail");
    showStateBottom = getArguments().getBoolean("showStateBottom");
    glStateBottom.setVisibility(showStateBottom?View.VISIBLE: View.GONE);
    // An empty agent name blanks the whole attention line, whatever the state and colour.
    String attn = documentDetail.getAgenterName();
    if (StringUtils.hasLength(attn)) {
      // The name is HTML-escaped so any markup in it shows as text, while the state part stays
      // markup; e.g. name "Li", state "Approved", colour "#00AA00" passes "Li" and " (<font
      // color='#00AA00'>Approved</font>) " to the format.
      attn = String.format(mContext.getString(R.string.approval_state_attn_desc), TextUtils.htmlEncode(attn),
        getAttnState(documentDetail.getAgenterStateDesc(), documentDetail.getAgenterColorRgb()));
    } else {
      attn = "";
    }
    // Html.fromHtml turns the font tag into coloured text.
    tvAttns.setText(Html.fromHtml(attn));
    tvCcs.setText(ApprovalUtils.contactNames(documentDetail.getAprvCcs(), ','));

    // Each element of getAprvFlowNodeItems is a list of items under one main node; the first item
    // supplies that node's state, colour and approve standard.
    nestFullListView.setAdapter(new NestFullListViewAdapter<List<AprvFlowNodeItemsBean>>(
            R.layout.approval_layout_item_first_node, documentDetail.getAprvFlowNodeItems()) {
      @Override
      public void onBind(final int index, List<AprvFlowNodeItemsBean> firstNode, final NestFullViewHolder holder) {
        // firstNode.get(0) throws on an empty group, so every group must hold at least one item.
        int parentState = firstNode.get(0).getParentState();
        // INVISIBLE rather than GONE hides the first node's top connector but keeps its space, so
        // all rows line up.
        holder.getView(R.id.approval_iv_state_top_line).setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);

        // 主节点
        TextView tvNode = holder.getView(R.id.approval_iv_state_view);
        // With an empty colour getMainNodeBgDrawable returns null, which removes the background.
        tvNode.setBackgroundDrawable(
                getMainNodeBgDrawable(holder.getView(R.id.approval_iv_state_view), firstNode.get(0).getParentColorRgb()));
        holder.setText(R.id.approval_iv_state_view, getMainNodeName(parentState));
        holder.setText(R.id.approval_iv_state_view_pass,
                ApprovalConstant.ApproveStandardEnum.getDescriptionByValue(firstNode.get(0).getApproveStandard()));
        // The approve-standard label only matters when several approvers share a node: a group of
        // 3 shows it, a group of 1 hides it.
        holder.setVisible(R.id.approval_iv_state_view_pass, firstNode.size() > 1);
        // The bottom connector shows on all but the last main node; with 4 groups, indexes 0 to 2
        // show it.
        holder.setVisible(R.id.approval_state_bottom_line, index + 1 < getDatas().size());


        // 子节点
        NestFullListView nestFullListView = holder.getView(R.id.approval_layout_state_nest_scrollview_second_node);
        // The second level runs over the same group list, one row per item.
        nestFullListView.setAdapter(new NestFullListViewAdapter<AprvFlowNodeItemsBean>(
                R.layout.approval_layout_item_second_node, firstNode) {
          @Override
          public void onBind(final int index, AprvFlowNodeItemsBean sencondNode, final NestFullViewHolder holder) {
            ApproverBean approver = sencondNode.getApprover();
            AgenterBean agenter = sencondNode.getAgenter();
            // 二级节点
            holder.setText(R.id.approval_tv_state_node_name, getName(agenter, approver));
            String secondState = sencondNode.getStateDesc();
            holder.setText(R.id.approval_tv_state_node_state, String.format(mContext.getString(R.string.approval_state_approver_state), secondState));
            String secondTime = sencondNode.getModifyOn();
            holder.setText(R.id.approval_tv_state_node_time, secondTime);
            holder.setVisible(R.id.approval_tv_state_node_time, StringUtils.hasLength(secondTime));
            // The separator shows under every row but the last of its group.
            holder.setVisible(R.id.approval_layout_state_bottom_line, index < firstNode.size() - 1);
            // The arrow appears only for an item whose child list is non-null and non-empty, so
            // the third level is reachable only then.
            holder.setVisible(R.id.approval_tv_state_node_child_arrow, sencondNode.getChildAprvFlowItems() != null &&
                    (sencondNode.getChildAprvFlowItems().size()) > 0);
            holder.setOnClickListener(R.id.approval_tv_state_node_child_arrow, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Tag "1" marks an expanded row; any other tag, including the initial null, counts
                // as collapsed, so the first tap expands.
                if (!"1".equals(holder.getView(R.id.approval_tv_state_node_child_arrow).getTag())) {
                  holder.setImageResource(R.id.approval_tv_state_node_child_arrow, R.mipmap.approval_state_child_arrow_up);
                  holder.setVisible(R.id.approval_layout_state_nest_scrollview_third_node, true);
                  holder.setTag(R.id.approval_tv_state_node_child_arrow, "1");
                } else {
                  holder.setImageResource(R.id.approval_tv_state_node_child_arrow, R.mipmap.approval_state_child_arrow_down);
                  holder.setVisible(R.id.approval_layout_state_nest_scrollview_third_node, false);
                  holder.setTag(R.id.approval_tv_state_node_child_arrow, "0");
                }
                // The top-level list, not the row's own list, gets updateUI after each toggle.
                ApprovalStateFragment.this.nestFullListView.updateUI();
              }
            });

            // 三级节点
            NestFullListView secondJointNestFullListView = holder.getView(R.id.approval_layout_state_nest_scrollview_third_node);
            // The child list is passed as is and may be null for rows whose arrow is hidden.
            secondJointNestFullListView.setAdapter(
                    new NestFullListViewAdapter<AprvFlowNodeItemsBean>(R.layout.approval_layout_item_third_node,
                            sencondNode.getChildAprvFlowItems()) {
                      @Override
                      public void onBind(int index, AprvFlowNodeItemsBean item, NestFullViewHolder holder) {
                        ApproverBean approver1 = item.getApprover();
                        AgenterBean agenter1 = item.getAgenter();
                        holder.setText(R.id.approval_tv_state_node_name, getName(agenter1, approver1));
                        // The state label is shown only for children whose state is 1.
                        holder.setVisible(R.id.approval_tv_state_node_state, item.getState() == 1);
                        holder.setText(R.id.approval_tv_state_node_state, String.format(mContext.getString(R.string.approval_state_approver_state), item.getStateDesc()));
                        String secondTime = item.getModifyOn();
                        holder.setText(R.id.approval_tv_state_node_time, secondTime);
                        holder.setVisible(R.id.approval_tv_state_node_time, StringUtils.hasLength(secondTime));

                        holder.setText(R.id.approval_iv_state_view, item.getStateDesc());
                        // An empty colour is skipped; otherwise it must parse, e.g. "#FF8800";
                        // Color.parseColor throws IllegalArgumentException on a malformed string.
                        if (StringUtils.hasLength(item.getColorRgb())) {
                          holder.setTextColor(R.id.approval_iv_state_view, Color.parseColor(item.getColorRgb()));
                        }
                        // The top line shows for all but the last child; with 3 children, indexes
                        // 0 and 1 show it.
                        holder.setVisible(R.id.approval_iv_state_top_line,
                                index < sencondNode.getChildAprvFlowItems().size() - 1);
                        // True for every child but the last, and for the last only when its state
                        // is below 1; e.g. with 2 children, a last child in state 1 hides its
                        // indicator and bottom line, while state 0 shows them.
                        boolean visibleView = index < sencondNode.getChildAprvFlowItems().size() - 1 || item.getState() < 1;
                        holder.setVisible(R.id.approval_iv_state_view, visibleView);
                        holder.setVisible(R.id.approval_state_bottom_line, visibleView);
                      }
                    });
          }

        });

      }
    });

    return view;
  }

  /**
   * An empty colour drops the state entirely, even when the text is set; the text is inserted
   * without escaping, unlike the agent name.
   */
  private String getAttnState(String text, String colorRgb) {
    if (StringUtils.hasLength(colorRgb)) {
      return " " + "(" + "<font color='" + colorRgb + "'>" + text + "</font>" + ")" + " ";
    }
    return "";
  }

  /**
   * Builds the label from department and display name, from the agent if present, else the
   * approver, else an empty string.
   */
  private String getName(AgenterBean agenter, ApproverBean approver) {
    return agenter != null ?
            String.format(mContext.getString(R.string.approval_state_agenter_name),
                    agenter.getDepName(), agenter.getDisplayName()) : (approver != null ?
            String.format(mContext.getString(R.string.approval_state_approver_name),
                    approver.getDepName(), approver.getDisplayName()) : "");
  }

  /**
   * Maps the numeric node state to its description through FlowNodeStateEnum.
   */
  private String getMainNodeName(int state) {
    logger.debug("getMainNodeName: state -> " + state);
    return ApprovalConstant.FlowNodeStateEnum.getDescriptionByValue(state);
  }

  /**
   * The view's background must be a GradientDrawable or the cast throws; it is mutated first so its
   * colour is not shared with other views.
   */
  private Drawable getMainNodeBgDrawable(View view, String colorRgb) {
    // Returns null for a null view or empty colour; a malformed colour makes Color.parseColor
    // throw.
    if (view != null && StringUtils.hasLength(colorRgb)) {
      GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground().mutate();
      gradientDrawable.setColor(Color.parseColor(colorRgb));
      return gradientDrawable;
    }
    return null;
  }

}
