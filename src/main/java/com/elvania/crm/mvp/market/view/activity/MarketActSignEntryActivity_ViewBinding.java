/*
 * Links the sign-entry activity's annotated view fields to the views in its layout, and clears
 * them again. The one-argument constructor searches the activity window's decor view. The
 * two-argument constructor resolves each id with findRequiredViewAsType, which fails when a view
 * is missing or has a different type, and puts the field name in the error message. unbind clears
 * the stored target before touching any field, so a second call throws instead of running twice.
 * It then sets each of the fifteen bound fields back to null.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.empty.BasicEmptyView;

public class MarketActSignEntryActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind. Null means the bindings are already cleared.
     */
    private MarketActSignEntryActivity target;

    @UiThread
    public MarketActSignEntryActivity_ViewBinding(MarketActSignEntryActivity target) {
        // Searches the whole window, so every id must be somewhere under the decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MarketActSignEntryActivity_ViewBinding(MarketActSignEntryActivity target, View source) {
        this.target = target;

        // Each lookup writes straight into the activity's package-visible field, which is why the
        // fields carry no private modifier. The quoted text names the field in the failure
        // message.
        target.mMarketSignTopTipTv = Utils.findRequiredViewAsType(source, R.id.market_sign_top_tip, "field 'mMarketSignTopTipTv'", TextView.class);
        target.mMarketHappyFaceRootView = Utils.findRequiredViewAsType(source, R.id.market_happy_face_root_view, "field 'mMarketHappyFaceRootView'", LinearLayout.class);
        target.mCustomDataView = Utils.findRequiredViewAsType(source, R.id.market_sign_entry_view, "field 'mCustomDataView'", CustomDataView.class);
        target.mMarketSignBottomTipTv = Utils.findRequiredViewAsType(source, R.id.market_sign_bottom_tip, "field 'mMarketSignBottomTipTv'", TextView.class);
        target.mMarketGoSignTv = Utils.findRequiredViewAsType(source, R.id.market_go_sign_tv, "field 'mMarketGoSignTv'", TextView.class);
        target.mMarketGoSignLayout = Utils.findRequiredViewAsType(source, R.id.market_go_sign_layout, "field 'mMarketGoSignLayout'", RelativeLayout.class);
        target.mMarketConfirmTv = Utils.findRequiredViewAsType(source, R.id.market_confirm_tv, "field 'mMarketConfirmTv'", TextView.class);
        target.mMarketConfirmLayout = Utils.findRequiredViewAsType(source, R.id.market_confirm_layout, "field 'mMarketConfirmLayout'", LinearLayout.class);
        // The empty view is bound like the others even though the activity never uses it.
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", BasicEmptyView.class);
        target.mMarketSignNumberChargesTv = Utils.findRequiredViewAsType(source, R.id.market_sign_number_charges_tv, "field 'mMarketSignNumberChargesTv'", TextView.class);
        target.mMarketNumberReduceTv = Utils.findRequiredViewAsType(source, R.id.market_sign_number_reduce_tv, "field 'mMarketNumberReduceTv'", TextView.class);
        target.mMarketSignNumberTv = Utils.findRequiredViewAsType(source, R.id.market_sign_number_tv, "field 'mMarketSignNumberTv'", TextView.class);
        target.mMarketSignTotalTv = Utils.findRequiredViewAsType(source, R.id.market_sign_total_tv, "field 'mMarketSignTotalTv'", TextView.class);
        target.mMarketNumberAddTv = Utils.findRequiredViewAsType(source, R.id.market_sign_number_add_tv, "field 'mMarketNumberAddTv'", TextView.class);
        target.mMarketSignNumberChargesRootView = Utils.findRequiredViewAsType(source, R.id.market_sign_number_charges_root_view, "field 'mMarketSignNumberChargesRootView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MarketActSignEntryActivity target = this.target;
        // A repeated unbind throws IllegalStateException instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so the binding object no longer refers to the
        // activity.
        this.target = null;

        // Nulling each field lets the views be released along with the activity's window. Any
        // later use of these fields in the activity will throw a NullPointerException.
        target.mMarketSignTopTipTv = null;
        target.mMarketHappyFaceRootView = null;
        target.mCustomDataView = null;
        target.mMarketSignBottomTipTv = null;
        target.mMarketGoSignTv = null;
        target.mMarketGoSignLayout = null;
        target.mMarketConfirmTv = null;
        target.mMarketConfirmLayout = null;
        target.mEmptyView = null;
        target.mMarketSignNumberChargesTv = null;
        target.mMarketNumberReduceTv = null;
        target.mMarketSignNumberTv = null;
        target.mMarketSignTotalTv = null;
        target.mMarketNumberAddTv = null;
        target.mMarketSignNumberChargesRootView = null;
    }
}
