// Stand-in for the MP3Recorder library (com.kubility.demo), which no registry serves: it records the microphone
// through the platform's AudioRecord (16-bit mono PCM at the given rate, read as the device delivers it) and writes
// the recording as a WAV file instead of MP3, as no MP3 encoder is here; it drives the app's RecorderDialog.
package com.kubility.demo;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.elvania.crm.activity.im.RecorderDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    /** A release this far above the button (pixels) cancels the recording. */
    private static final float CANCEL_DISTANCE = -150;

    public interface OnRecorderListener {
        void onComplete(String path, int seconds);
    }

    private final Context context;
    private final int sampleRate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Recording recording;
    private RecorderDialog dialog;
    private OnRecorderListener listener;

    public MP3Recorder(Context context, int sampleRate) {
        this.context = context;
        this.sampleRate = sampleRate;
    }

    public void setRecorderListener(OnRecorderListener listener) {
        this.listener = listener;
    }

    public void start(String path) {
        new File(path).getParentFile().mkdirs();
        int buffer = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), sampleRate / 5);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, buffer);
            record.startRecording();
        } catch (RuntimeException e) {
            return;
        }
        recording = new Recording(record, path);
        recording.start();
        dialog = new RecorderDialog(context);
        dialog.show();
        handler.postDelayed(volume, 100);
    }

    private final Runnable volume = new Runnable() {
        @Override
        public void run() {
            Recording r = recording;
            if (r != null && dialog != null) {
                dialog.setDialogImage(r.amplitude);
                handler.postDelayed(this, 100);
            }
        }
    };

    public void updateRecorderDialog(String tips) {
        if (dialog != null) {
            dialog.setTvTips(tips);
        }
    }

    /**
     * Ends the recording; released above the button it is dropped, else the listener gets the file and its length in
     * whole seconds (begun seconds count).
     */
    public void stop(final float upY) {
        final Recording r = recording;
        recording = null;
        if (r != null) {
            r.finish();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (r == null) {
                    return;
                }
                File file = new File(r.path);
                if (upY < CANCEL_DISTANCE || !r.saved) {
                    file.delete();
                } else if (listener != null) {
                    listener.onComplete(r.path, (int) ((r.samples + sampleRate - 1) / sampleRate));
                }
            }
        });
    }

    /** Reads the microphone as its samples come in, until finished; then writes them as a WAV file. */
    private final class Recording extends Thread {
        final AudioRecord record;
        final String path;
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        volatile boolean running = true;
        volatile int amplitude;
        long samples;
        boolean saved;

        Recording(AudioRecord record, String path) {
            this.record = record;
            this.path = path;
        }

        @Override
        public void run() {
            long begin = System.nanoTime();
            short[] chunk = new short[sampleRate / 20];
            for (boolean last = false; !last; ) {
                last = !running;
                long due = (System.nanoTime() - begin) / 1000 * sampleRate / 1000000 - samples;
                int peak = 0;
                while (due > 0) {
                    int read = record.read(chunk, 0, (int) Math.min(due, chunk.length));
                    if (read <= 0) {
                        return;
                    }
                    for (int i = 0; i < read; i++) {
                        pcm.write(chunk[i] & 0xff);
                        pcm.write((chunk[i] >> 8) & 0xff);
                        peak = Math.max(peak, Math.abs(chunk[i]));
                    }
                    samples += read;
                    due -= read;
                }
                amplitude = peak;
                try {
                    Thread.sleep(last ? 0 : 20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        /** Stops the microphone and writes what was read. */
        void finish() {
            running = false;
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            record.stop();
            record.release();
            try (FileOutputStream out = new FileOutputStream(path)) {
                byte[] data = pcm.toByteArray();
                out.write(header(data.length));
                out.write(data);
                saved = samples > 0;
            } catch (IOException e) {
                saved = false;
            }
        }

        /** The 44-byte header of a PCM WAV file: mono, 16 bits, the recorder's rate. */
        private byte[] header(int length) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + length).put("WAVE".getBytes());
            b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(sampleRate)
                    .putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
            b.put("data".getBytes()).putInt(length);
            return b.array();
        }
    }
}
