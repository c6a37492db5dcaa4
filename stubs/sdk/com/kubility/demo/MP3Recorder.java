// Stand-in for the MP3Recorder library (com.kubility.demo), which no registry serves: it records with the
// platform's MediaRecorder (AAC) instead of an MP3 encoder, and drives the app's RecorderDialog.
package com.kubility.demo;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.elvania.crm.activity.im.RecorderDialog;

import java.io.File;

public class MP3Recorder {
    /** A release this far above the button (pixels) cancels the recording. */
    private static final float CANCEL_DISTANCE = -150;

    public interface OnRecorderListener {
        void onComplete(String path, int seconds);
    }

    private final Context context;
    private final int sampleRate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder mediaRecorder;
    private RecorderDialog dialog;
    private OnRecorderListener listener;
    private String path;
    private long startTime;

    public MP3Recorder(Context context, int sampleRate) {
        this.context = context;
        this.sampleRate = sampleRate;
    }

    public void setRecorderListener(OnRecorderListener listener) {
        this.listener = listener;
    }

    public void start(String path) {
        this.path = path;
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(sampleRate);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            mediaRecorder = null;
            return;
        }
        startTime = System.currentTimeMillis();
        dialog = new RecorderDialog(context);
        dialog.show();
        handler.postDelayed(volume, 100);
    }

    private final Runnable volume = new Runnable() {
        @Override
        public void run() {
            if (mediaRecorder != null && dialog != null) {
                dialog.setDialogImage(mediaRecorder.getMaxAmplitude());
                handler.postDelayed(this, 100);
            }
        }
    };

    public void updateRecorderDialog(String tips) {
        if (dialog != null) {
            dialog.setTvTips(tips);
        }
    }

    /** Ends the recording; released above the button it is dropped, else the listener gets the file and its seconds. */
    public void stop(final float upY) {
        final MediaRecorder recorder = mediaRecorder;
        mediaRecorder = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (recorder == null) {
                    return;
                }
                int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    seconds = 0;
                }
                recorder.release();
                if (upY < CANCEL_DISTANCE || seconds < 1) {
                    new File(path).delete();
                } else if (listener != null) {
                    listener.onComplete(path, seconds);
                }
            }
        });
    }
}
