/*
 * Renders the update notice built from a Version object. setVersion() turns the version into a
 * formatted title, a list of change lines and a must-update flag, and records the login-again
 * value and the installed version code in preferences. onCreateDialog() then reads those fields,
 * and the "isTipsAgain" preference, to fill the layout, show the lines through ContentAdapter, and
 * attach the caller's listener to four views. Call setVersion() and setClickListener() before the
 * dialog is created, because nothing is read again afterwards.
 */
package com.elvania.crm.widget.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Version;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.Utils;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckVersionDialogFragment extends DialogFragment {
    private final Logger logger = LoggerFactory.getLogger(CheckVersionDialogFragment.class);

    boolean autoDetected;

    View.OnClickListener mClickListener;

    String title;

    List<String> functions;

    boolean mustUpdate;

    public static final CheckVersionDialogFragment newInstance() {
        CheckVersionDialogFragment f = new CheckVersionDialogFragment();
        return f;
    }

    public void setAutoDetected(boolean autoDetected) {
        this.autoDetected = autoDetected;
    }

    public void setVersion(Version version) {

        // With a null version nothing is set, so the dialog shows an empty title and no rows. Any
        // exception in the try block, such as one from a null field, skips the remaining steps and
        // is only logged.
        if (version != null) {
            try {
                title = MainApplication.getInstance().getContext().getString(R.string.check_version_update);

                // The resource string acts as a format pattern, and the version name fills its
                // placeholder.
                title = String.format(title, version.getName());

                // Each CRLF-separated line becomes one list row: "Fix A\r\nAdd B" gives the rows
                // "Fix A" and "Add B". A lone "\n" does not split.
                functions = Arrays.asList(version.getFunctions().split("\r\n"));
                
                // The flag is set only on an exact "Y" and is never cleared here, which is fine
                // because each show() builds a new fragment.
                if(version.getMustUpdate().equals("Y")){
                    mustUpdate = true;
                }

                PrefercesService preferces = MainApplication.getInstance().getPreferces();
                preferces.put("loginAgain", version.getLoginAgain());
                
                PackageInfo pkgInfo = MainApplication.getInstance().getPackageInfo();
                // The version code falls back to -1 when package info is unavailable.
                preferces.putInt("version", pkgInfo == null ? -1 : pkgInfo.versionCode);
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }

    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title, rows and listener come from setVersion() and setClickListener(), not from
        // arguments, so one the system recreates (rotation, process death) can't be rebuilt: it
        // closes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.customDialog);
        dialog.setContentView(R.layout.check_version_dialog);

        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        titleView.setText(title);

        ListView listView = (ListView) dialog.findViewById(R.id.listview);

        ContentAdapter contentAdapter = new ContentAdapter(getActivity(), functions);
        listView.setAdapter(contentAdapter);

        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        CheckBox cb = ((CheckBox) dialog.findViewById(R.id.dialog_item_06));
        // The box starts checked only when the stored value is exactly "no"; a missing key or any
        // other value leaves it unchecked.
        String isTipsAgain = preferces.get("isTipsAgain");
        if (isTipsAgain != null && isTipsAgain.equals("no")) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
        
        // One listener serves all four views, so it must tell them apart by view id. Without a
        // listener, these views get no click handling here.
        if (mClickListener != null) {
            dialog.findViewById(R.id.dialog_item_03).setOnClickListener(mClickListener);
            dialog.findViewById(R.id.ll_dialog_item_06).setOnClickListener(mClickListener);
            dialog.findViewById(R.id.dialog_item_04).setOnClickListener(mClickListener);
            dialog.findViewById(R.id.dialog_item_07).setOnClickListener(mClickListener);
        }

        // For a mandatory update, the button dialog_item_04 shows the no-update-exit text instead
        // of its layout text.
        if(mustUpdate){
            Button btn03 = (Button) dialog.findViewById(R.id.dialog_item_04);
            String text = MainApplication.getInstance().getContext().getResources().getString(R.string.no_update_exit);
            btn03.setText(text);
        }
        
        // The checkbox and its row are made visible only for auto-detected checks; otherwise they
        // keep whatever visibility the layout gives them.
        if (autoDetected) {
            dialog.findViewById(R.id.dialog_item_06).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ll_dialog_item_06).setVisibility(View.VISIBLE);
        }

        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(p); // 设置生效

        return dialog;
    }

    class ContentAdapter extends BaseAdapter {
        private Context context;

        List<String> functions;

        public ContentAdapter(Context cxt, List<String> list) {
            this.context = cxt;
            functions = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so a failed split in setVersion() yields an empty
            // list instead of a crash.
            return functions != null ? functions.size() : 0;
        }

        @Override
        public String getItem(int position) {
            return functions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and only their text is replaced.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.check_version_item, null);
            }

            ((TextView) convertView.findViewById(R.id.function)).setText(getItem(position));

            return convertView;
        }
    }

}
