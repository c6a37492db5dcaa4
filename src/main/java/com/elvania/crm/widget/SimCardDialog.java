/*
 * A dialog that asks the user to pick one of two SIM cards. The button labels come from the given
 * list and are set in onCreate, which runs on the first show. A tap reports the label, cut at its
 * first line break, to the listener and then dismisses the dialog. The nested Helper creates the
 * dialog once and forwards listener, show and dismiss calls to it.
 */
package com.elvania.crm.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sytalin.saas.icrm.R;

import java.util.List;

public class SimCardDialog extends AlertDialog {
	
	private TextView tvTitle;
	private Button btnSimCard1;
	private Button btnSimCard2;
	/**
	 * Needs at least two entries. Only the first two are used, and fewer make get() throw when the
	 * dialog is first shown.
	 */
	private final List<String> mDualSimCards;
	private SimCardDialogOnItemClickListener listener;
	
	
	
	public SimCardDialog(@NonNull Context context, List<String> mDualSimCards) {
		super(context);
		this.mDualSimCards = mDualSimCards;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dual_sim_card);
		initEvent();
	}
	
	private void initEvent(){
		tvTitle=findViewById(R.id.dialog_sim_title);
		btnSimCard1=findViewById(R.id.sim1);
		btnSimCard2=findViewById(R.id.sim2);
		
		// The full label text is shown, including any line after a newline.
		btnSimCard1.setText(mDualSimCards.get(0));
		btnSimCard2.setText(mDualSimCards.get(1));
		
		btnSimCard1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					// The listener is called before dismiss(), and not at all when none is set.
					listener.onItemClick(getSimCardName(v));
				}
				dismiss();
			}
		});
		btnSimCard2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onItemClick(getSimCardName(v));
				}
				dismiss();
			}
		});
	}
	
	/**
	 * Returns the tapped button's text up to its first newline, so "A\nB" gives "A" and text with
	 * no newline is returned whole.
	 */
	private String getSimCardName(View view){
		String simCardName = view.getId() == btnSimCard1.getId() ? btnSimCard1.getText().toString() : btnSimCard2.getText().toString();
		int indexN = simCardName.length();
		if (simCardName.contains("\n")) {
			indexN = simCardName.indexOf("\n");
		}
		simCardName = simCardName.substring(0, indexN);
		return simCardName;
	}
	
	/**
	 * Private, but Helper can still call it because it is a nested class.
	 */
	private void setOnItemClickListener(SimCardDialogOnItemClickListener listener) {
		this.listener = listener;
	}
	
	public interface SimCardDialogOnItemClickListener {
		void onItemClick(String simCardName);
	}
	
	public static class Helper {
		private SimCardDialog simCardDialog;
		
		public Helper() {
		}
		
		public Helper create(Context context, List<String> mDualSimCards) {
			// Only the first call builds the dialog. Later calls keep that dialog, along with its
			// original context and list.
			if (null == simCardDialog) {
				simCardDialog = new SimCardDialog(context, mDualSimCards);
			}
			return this;
		}
		
		public void setOnItemClickListener(SimCardDialogOnItemClickListener listener) {
			// create() must have been called first, since simCardDialog stays null until then.
			simCardDialog.setOnItemClickListener(listener);
		}
		
		public void show(){
			if (null != simCardDialog) {
				simCardDialog.show();
			}
		}
		
		public void dismiss() {
			if (null != simCardDialog) {
				simCardDialog.dismiss();
			}
		}
	}
}
