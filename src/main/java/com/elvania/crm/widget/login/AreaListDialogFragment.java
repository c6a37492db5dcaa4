/*
 * Shows the AreaAdapter rows in a plain ListView inside a dialog with no title. The caller must
 * set the adapter and the item click listener before the dialog is shown, because onCreateView
 * reads both fields when it builds the list. Choosing a row only calls that listener.
 */
package com.elvania.crm.widget.login;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvania.crm.adapter.AreaAdapter;

/**
 * Dialog listing phone area codes; a tap goes to the listener set by the caller, which dismisses
 * the dialog and reads the picked row from getAdapter().
 */
public class AreaListDialogFragment extends DialogFragment {

    private AreaAdapter adapter;

    private AdapterView.OnItemClickListener onItemClickListener;

    public AreaAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(AreaAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because a window feature must be set before the dialog's content view is
        // added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new ListView is built on each call, using whatever adapter and listener are set at
        // that time.
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        return listView;
    }
}
