/*
 * Shows a centered, untitled dialog with a grid of LBS SDK entries, and passes each tapped cell,
 * along with the grid's adapter, to a listener the caller supplies. Callers build it with
 * newInstance, which stores the list directly in a field. They then register click and dismiss
 * listeners through the setters before showing it. onCreateView wraps the list in an
 * LBSAppGridAdapter and makes the fragment itself the grid's click handler. onActivityCreated
 * sizes the window once the dialog exists, and onDismiss forwards to the optional dismiss listener
 * after the framework's own handling.
 */
package com.elvania.crm.widget.lbs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.lbs.LBSAppGridAdapter;
import com.elvania.crm.data.holder.LBSSdkInfoHolder;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class LBSSwitchSDKDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Same as the grid's own click callback, plus the adapter, so the receiver can reach the list
     * behind the grid.
     */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id, LBSAppGridAdapter lbsAppGridAdapter);
    }

    /**
     * Optional, and null means dismissal goes unreported. The field is package-private, so classes
     * in this package can also assign it directly.
     */
    DialogInterface.OnDismissListener dismissListener;

    /**
     * @param dismissListener the dismissListener to set
     */
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private OnItemClickListener onItemClickListener;
    /**
     * @param onItemClickListener the onItemClickListener to set
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private TextView tipsTv;

    private GridView sdkGridView;

    private LBSAppGridAdapter mLbsAppGridAdapter;

    private List<LBSSdkInfoHolder> mLbsSdkInfoHolders;

    /**
     * Keeps the list reference as given, with no arguments Bundle. A null list reaches the adapter
     * unchanged in onCreateView.
     */
    public static LBSSwitchSDKDialog newInstance(List<LBSSdkInfoHolder> mLbsSdkInfoHolders) {
        LBSSwitchSDKDialog lbsDialogTimeSelector = new LBSSwitchSDKDialog();
        lbsDialogTimeSelector.mLbsSdkInfoHolders = mLbsSdkInfoHolders;
        return lbsDialogTimeSelector;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and the listener come from newInstance() and setOnItemClickListener(), not from
        // arguments, so one the system recreates (rotation, process death) can't be rebuilt: it
        // closes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No parent is passed at inflate time, so the root's own layout params are not applied.
        // The window size is set in onActivityCreated instead.
        View view = inflater.inflate(R.layout.lbs_dialog_app_grid, null, false);
        tipsTv = (TextView) view.findViewById(R.id.tv_navi_bottom);
        tipsTv.setText(R.string.lbs_grid_dialog_tips);
        sdkGridView = (GridView) view.findViewById(R.id.gridv_navi_list);

        mLbsAppGridAdapter = new LBSAppGridAdapter(mLbsSdkInfoHolders, R.layout.lbs_grid_item);
        sdkGridView.setAdapter(mLbsAppGridAdapter);
        sdkGridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This must be requested before the dialog's content is set, and the framework sets the
        // content after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // Width is four fifths of the display width and height is one third of the display height,
        // in pixels. For a 1080×1920 display that gives 1080/5*4 = 864 and 1920/3 = 640. The
        // division comes before the multiplication and truncates, so a width of 1079 gives 215*4 =
        // 860.
        window.setLayout((getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5) * 4, getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3);
        window.setGravity(Gravity.CENTER);
        // With a transparent window background, the layout's own background sets the visible
        // shape.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored when no listener was set.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, view, position, id, mLbsAppGridAdapter);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
    }
}
