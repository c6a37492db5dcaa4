/*
 * A dialog fragment that shows a grid of navigation apps for one route. When an app is tapped, it
 * builds an intent for that app from the route's source and destination points, starts the intent
 * and closes itself. newInstance stores the list and marks the fragment retained, so the list
 * survives recreation without going through a bundle. onCreateView builds the adapter from that
 * list and registers the fragment as the grid's click listener. onCreateDialog removes the title
 * bar, onActivityCreated sizes and centres the window, and onDismiss forwards every dismissal to
 * an optional caller listener.
 */
package com.elvania.crm.widget.navigation;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.navigation.NavigationAppGridAdapter;
import com.elvania.crm.data.holder.NaviAppDataHolder;
import com.elvania.crm.util.map.NavigationUtils;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class NavigationAppGridDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Assigned only in newInstance and kept as a plain field rather than in the fragment
     * arguments, so it reaches onCreateView only through the retained instance.
     */
    private List<NaviAppDataHolder> appDataHolders;

    private NavigationAppGridAdapter appGridAdapter;

    private GridView appGridView;

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Optional; called after the fragment's own dismiss handling, for taps that launch an app as
     * well as for cancels.
     */
    OnDismissListener dismissListener;

    /**
     * Use this instead of the constructor, because the list is assigned only here and onCreateView
     * hands it to the adapter as is.
     */
    public static NavigationAppGridDialog newInstance(List<NaviAppDataHolder> appDataHolders) {

        NavigationAppGridDialog naviDialog = new NavigationAppGridDialog();
        naviDialog.appDataHolders = appDataHolders;
        // Keep this instance, and so the list, across configuration changes
        naviDialog.setRetainInstance(true);

        return naviDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because the returned view becomes the dialog's content.
        View view = inflater.inflate(R.layout.navigation_dialog_app_grid, null, false);
        appGridView = (GridView) view.findViewById(R.id.gridv_navi_list);

        appGridAdapter = new NavigationAppGridAdapter(this.appDataHolders, R.layout.navigation_grid_item);
        appGridView.setAdapter(appGridAdapter);

        appGridView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Keep a retained dialog from being dismissed when its view is torn down on recreation
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested here, before the dialog receives its content view, or
        // requestWindowFeature throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Sizing happens here because the window only has its content at this point. Example: a
        // 1080x1920 display gives 1080/5*4 = 864 wide and 1920/3 = 640 high. Dividing before
        // multiplying drops the remainder, so 1083 also gives 216*4 = 864.
        Window win = getDialog().getWindow();

        // Set the alert width to 4/5 of the screen width and the height to 1/3 of the screen height
        win.setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5 * 4,
                getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3);

        // Center the alert on the screen
        win.setGravity(Gravity.CENTER);

        // Remove default alert background
        win.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (null != appGridAdapter) {
            // The position comes from this grid, so it indexes the same list the adapter was built
            // on.
            NaviAppDataHolder appDataHolder = appGridAdapter.getItem(position);

            // Replaced by the helper's intent for the two known app types; the null check below
            // lets a helper return null to skip the launch and keep the dialog open.
            Intent intent = new Intent();

            if (null != appDataHolder) {

                // 0: AMap, 1: Baidu Map
                switch (appDataHolder.getNaviAppType()) {
                case 0:
                    intent = NavigationUtils.naviWithAMap(appDataHolder.getSourcePointInfo(), appDataHolder.getDestPointInfo());
                    break;
                case 1:
                    intent = NavigationUtils.naviWithBaiduMap(appDataHolder.getSourcePointInfo(), appDataHolder.getDestPointInfo());
                    break;
                default:
                    break;
                }

                if (null != intent) {
                    startActivity(intent);
                    // The dialog closes only after the launch call, so the caller's dismiss
                    // listener runs once the app has been asked to start.
                    dismiss();
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

}
