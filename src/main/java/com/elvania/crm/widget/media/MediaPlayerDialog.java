/*
 * Shows playback of a RecordPlayer as a seek bar and an elapsed/total time label, and lets the
 * user drag the bar to seek. When the view is created the dialog makes itself the player's
 * listener, and on dismiss it removes itself again. In between, the player callbacks move the bar
 * in milliseconds and reformat the label as minutes and seconds. Completion or error closes the
 * dialog. On dismiss, the optional OnDismissListener gets the call record values and the last
 * reported position, but only if playback did not complete. Without a player set before the view
 * is built, the seek bar gets no range and the time label is never looked up.
 */
package com.elvania.crm.widget.media;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.call.CallRecordActionValue;
import com.elvania.crm.data.model.call.CallRecordDetail;
import com.elvania.crm.util.RecordPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaPlayerDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener, RecordPlayer.PlayerListener {

    private Logger logger = LoggerFactory.getLogger(MediaPlayerDialog.class);

    private RecordPlayer recordPlayer;

    private SeekBar seekBar;
    private TextView timeTv;
    /**
     * The name says seconds, but this holds milliseconds as passed to onPlaying, and it becomes
     * the seek bar's starting progress when the view is built.
     */
    private int currentSecond;
    /**
     * The position last reported by a player callback, which is passed on to the dismiss listener.
     */
    private int position;
    private RecordPlayer.PlayerListener playerListener;
    /**
     * Set only by onPlayCompelete and cleared by onPlaying and onPlayError; while true, dismissing
     * does not notify dismissListener.
     */
    private boolean isComplete;

    private CallRecordActionValue callRecordActionValue;
    private CallRecordDetail callRecordDetail;

    private OnDismissListener dismissListener;

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setPlayerListener(RecordPlayer.PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public RecordPlayer getRecordPlayer() {
        return recordPlayer;
    }

    public void setRecordPlayer(RecordPlayer recordPlayer) {
        this.recordPlayer = recordPlayer;
    }

    public int getPosition() {
        return position;
    }

    public int getCurrentSecond() {
        return currentSecond;
    }

    public void setCurrentSecond(int currentSecond) {
        this.currentSecond = currentSecond;
    }

    public CallRecordActionValue getCallRecordActionValue() {
        return callRecordActionValue;
    }

    public void setCallRecordActionValue(CallRecordActionValue callRecordActionValue) {
        this.callRecordActionValue = callRecordActionValue;
    }

    public CallRecordDetail getCallRecordDetail() {
        return callRecordDetail;
    }

    public void setCallRecordDetail(CallRecordDetail callRecordDetail) {
        this.callRecordDetail = callRecordDetail;
    }

    public static MediaPlayerDialog newInstance() {

        return new MediaPlayerDialog();
    }

    /**
     * Sets the player so that onCreateView can attach to it; the no-argument factory needs
     * setRecordPlayer called before the dialog is shown.
     */
    public static MediaPlayerDialog newInstance(RecordPlayer recordPlayer) {
        MediaPlayerDialog dialog = new MediaPlayerDialog();
        dialog.setRecordPlayer(recordPlayer);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_call_media_palyer, null);
        seekBar = (SeekBar) view.findViewById(R.id.call_player_seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        if (null != recordPlayer) {
            recordPlayer.setPlayerListener(this);
            int total = recordPlayer.getTotalMilliSeconds();
            // The maximum is the total length in milliseconds, so progress values, onPlaying's
            // currentSecond and seekTo all share one unit.
            seekBar.setMax(total);
            seekBar.setProgress(currentSecond);
            timeTv = (TextView) view.findViewById(R.id.call_player_duration);
            // The label starts as four zero pairs: elapsed minutes and seconds, then total minutes
            // and seconds.
            timeTv.setText(String.format(getString(R.string.call_player_duration),"00","00","00","00"));
        }
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls made from onPlaying report fromUser as false, so only real drags seek
        // and the player's own updates do not feed back into it.
        if (fromUser) {
            if (recordPlayer != null) {
                getRecordPlayer().seekTo(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onPlayCompelete(int position, String filePath) {
        this.position = position;
        isComplete = true;
        // Jumps the bar to its end and shows the total as both elapsed and total time: 125000 ms
        // gives 125 s, m = 2, s = 5, so "02" and "05" appear twice.
        int total = seekBar.getMax();
        seekBar.setProgress(total);
        int second = total / 1000;
        int m = second / 60;
        int s = second % 60;
        timeTv.setText(String.format(getString(R.string.call_player_duration),addZero(m),addZero(s),addZero(m),addZero(s)));
        try {
            // The state-loss variant lets the close go ahead even if the activity has already
            // saved its state; the IllegalStateException catch covers the remaining failure cases.
            dismissAllowingStateLoss();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaying(int position, int total, int currentSecond, String filePath) {
        isComplete = false;
        this.position = position;
        this.currentSecond = currentSecond;
        seekBar.setProgress(currentSecond);
        // For example 65432 ms gives 65 s, which shows as 01:05; total is converted the same way
        // for the second pair.
        int second = currentSecond / 1000;
        int m = second / 60;
        int s = second % 60;
        int totalSecond = total/ 1000;
        int tm = totalSecond / 60;
        int ts = totalSecond % 60;
        timeTv.setText(String.format(getString(R.string.call_player_duration),addZero(m),addZero(s),addZero(tm),addZero(ts)));
    }

    private String addZero(int t){
        // Pads to two digits: 7 becomes "07" and 12 stays "12"; 100 or more is printed unpadded.
        return (t<10)?"0"+t:t+"";
    }

    @Override
    public void onPlayError(int position, String filePath) {
        isComplete = false;
        this.position = position;

        // isComplete was just cleared, so this dismiss does notify dismissListener.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // Full width and content height, centred, with a transparent window so only the layout's
        // own background shows.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != recordPlayer) {
            // Detaches this dialog so the player stops calling back into a fragment that has been
            // dismissed.
            recordPlayer.removePlayerListener(this);
        }

        // Fires when the user closes the dialog or playback fails, and not after normal
        // completion.
        if (null != dismissListener && !isComplete) {
            dismissListener.onDismiss(dialog, callRecordActionValue, callRecordDetail, position);
        }
    }

    public interface OnDismissListener {

        void onDismiss(DialogInterface dialog, CallRecordActionValue callRecordActionValue, CallRecordDetail callRecordDetail, int position);

    }

}
