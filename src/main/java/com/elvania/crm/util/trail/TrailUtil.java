/*
 * Two static helpers: a confirmation dialog that, when confirmed, opens the opportunity-creation
 * screen for a given customer, and a map lookup that returns an empty string when the map or key
 * is missing.
 */
package com.elvania.crm.util.trail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.opportunity.OppoCreatActivity;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.util.Map;

public class TrailUtil {

    public static void addOppoDialog(final Context mContext, final String customName,
            final String customId, DialogInterface.OnDismissListener dismissListener) {

        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) mContext);
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(mContext.getResources().getString(R.string.trail_add_cancel));
        confirmDialog.setmConfirmText(mContext.getResources().getString(R.string.trail_add_sure));
        confirmDialog.setMessageText(mContext.getString(R.string.trail_tip_add_oppo));
        confirmDialog.setDismissListener(dismissListener);
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new screen receives the customer as the extras "customerId" and
                // "customerName". The dialog is closed only after the activity has been started.
                Intent intent = new Intent(mContext, OppoCreatActivity.class);
                intent.putExtra("customerId", customId);
                intent.putExtra("customerName", customName);
                mContext.startActivity(intent);
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Returns "" for a null map or a missing key. A key present with a null value returns null,
     * not "".
     */
    public static String getEntryValus(Map<String, String> content, String key) {
        return (content != null && content.containsKey(key)) ? content.get(key) : "";
    }

}
