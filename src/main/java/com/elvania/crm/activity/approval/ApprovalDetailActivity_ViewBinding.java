/*
 * Binds the approval detail screen's views into fields of an ApprovalDetailActivity and routes
 * taps on its eight action buttons to the matching onClick methods of that activity. Seven buttons
 * each have a paired line view. The constructor does all lookups and listener wiring in one pass.
 * unbind() then nulls the activity's fields and detaches every listener, and it may run only once
 * per binding.
 */
package com.elvania.crm.activity.approval;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;

public class ApprovalDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared at the start of unbind(), so a null value means the
   * bindings have already been released.
   */
  private ApprovalDetailActivity target;

  /**
   * The clicked views are kept only so unbind() can remove their listeners, since each anonymous
   * listener captures the activity.
   */
  private View passClickView;
  private View turnClickView;
  private View backSpaceClickView;
  private View rejectClickView;
  private View modifyClickView;
  private View handlingClickView;
  private View handledClickView;
  private View confirmClickView;

  @UiThread
  public ApprovalDetailActivity_ViewBinding(ApprovalDetailActivity target) {
    // Uses the window's decor view as the lookup root, so call this only after the activity's
    // content view is set; otherwise the required ids are not found and construction fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ApprovalDetailActivity_ViewBinding(final ApprovalDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the source tree, and the quoted text
    // names the field in that error.
    target.linePass = Utils.findRequiredView(source, R.id.approval_line_pass, "field 'linePass'");
    view = Utils.findRequiredView(source, R.id.approval_pass, "field 'btnPass' and method 'onClickPass'");
    // castView checks that the found view really is a TextView and throws with the quoted
    // description if it is not.
    target.btnPass = Utils.castView(view, R.id.approval_pass, "field 'btnPass'", TextView.class);
    passClickView = view;
    // The debouncing listener merges rapid repeated taps into a single onClickPass call, so one
    // approval action is not sent twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPass();
      }
    });
    target.lineTurn = Utils.findRequiredView(source, R.id.approval_line_turn, "field 'lineTurn'");
    view = Utils.findRequiredView(source, R.id.approval_turn, "field 'btnTurn' and method 'onClickTurn'");
    target.btnTurn = Utils.castView(view, R.id.approval_turn, "field 'btnTurn'", TextView.class);
    turnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTurn();
      }
    });
    target.lineBackSpace = Utils.findRequiredView(source, R.id.approval_line_backspace, "field 'lineBackSpace'");
    view = Utils.findRequiredView(source, R.id.approval_backspace, "field 'btnBackSpace' and method 'onClickBackSpace'");
    target.btnBackSpace = Utils.castView(view, R.id.approval_backspace, "field 'btnBackSpace'", TextView.class);
    backSpaceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBackSpace();
      }
    });
    target.lineReject = Utils.findRequiredView(source, R.id.approval_line_reject, "field 'lineReject'");
    view = Utils.findRequiredView(source, R.id.approval_reject, "field 'btnReject' and method 'onClickReject'");
    target.btnReject = Utils.castView(view, R.id.approval_reject, "field 'btnReject'", TextView.class);
    rejectClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickReject();
      }
    });
    target.lineModify = Utils.findRequiredView(source, R.id.approval_line_modify, "field 'lineModify'");
    view = Utils.findRequiredView(source, R.id.approval_modify, "field 'btnModify' and method 'onClickModify'");
    target.btnModify = Utils.castView(view, R.id.approval_modify, "field 'btnModify'", TextView.class);
    modifyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickModify();
      }
    });
    target.lineHandling = Utils.findRequiredView(source, R.id.approval_line_handling, "field 'lineHandling'");
    view = Utils.findRequiredView(source, R.id.approval_handling, "field 'btnHandling' and method 'onClickHandling'");
    target.btnHandling = Utils.castView(view, R.id.approval_handling, "field 'btnHandling'", TextView.class);
    handlingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHandling();
      }
    });
    target.lineHandled = Utils.findRequiredView(source, R.id.approval_line_handled, "field 'lineHandled'");
    view = Utils.findRequiredView(source, R.id.approval_handled, "field 'btnHandled' and method 'onClickHandled'");
    target.btnHandled = Utils.castView(view, R.id.approval_handled, "field 'btnHandled'", TextView.class);
    handledClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHandled();
      }
    });
    // Unlike the other seven actions, confirm has no paired line view, so only the button is
    // looked up.
    view = Utils.findRequiredView(source, R.id.approval_confirm, "field 'btnConfirm' and method 'onClickConfirm'");
    target.btnConfirm = Utils.castView(view, R.id.approval_confirm, "field 'btnConfirm'", TextView.class);
    confirmClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ApprovalDetailActivity target = this.target;
    // A second unbind() on the same binding fails here instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means any later unbind() call hits the guard above, even if a
    // step below throws.
    this.target = null;

    target.linePass = null;
    target.btnPass = null;
    target.lineTurn = null;
    target.btnTurn = null;
    target.lineBackSpace = null;
    target.btnBackSpace = null;
    target.lineReject = null;
    target.btnReject = null;
    target.lineModify = null;
    target.btnModify = null;
    target.lineHandling = null;
    target.btnHandling = null;
    target.lineHandled = null;
    target.btnHandled = null;
    target.btnConfirm = null;

    // Removing each listener drops the last reference from the views to the activity held through
    // the captured target.
    passClickView.setOnClickListener(null);
    passClickView = null;
    turnClickView.setOnClickListener(null);
    turnClickView = null;
    backSpaceClickView.setOnClickListener(null);
    backSpaceClickView = null;
    rejectClickView.setOnClickListener(null);
    rejectClickView = null;
    modifyClickView.setOnClickListener(null);
    modifyClickView = null;
    handlingClickView.setOnClickListener(null);
    handlingClickView = null;
    handledClickView.setOnClickListener(null);
    handledClickView = null;
    confirmClickView.setOnClickListener(null);
    confirmClickView = null;
  }
}
