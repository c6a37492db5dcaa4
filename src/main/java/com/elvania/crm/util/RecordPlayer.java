/*
 * Plays one recording file at a time through a MediaPlayer and reports progress, completion and
 * errors to registered listeners, tagged with the list position and file path. startPlay releases
 * any current player, prepares a new one synchronously and starts it. It then posts a main-thread
 * task that reports the current position every 200 ms while playing. pause and play cancel and
 * restart that task. Completion, errors and release all go through stopPlayer, which cancels the
 * task and frees the player. position changes only through setPosition and is reset to -1 by
 * release.
 */
package com.elvania.crm.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音播放：播放列表中第position条的录音文件，播放中每隔一段时间把进度告诉所有监听者
 */
public class RecordPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final Logger logger = LoggerFactory.getLogger(RecordPlayer.class);

    /** 进度回调的间隔（毫秒） */
    private static final int PROGRESS_INTERVAL = 200;

    /** 播放状态 */
    public interface PlayerListener {
        void onPlayCompelete(int position, String filePath);

        /**
         * @param total         总时长（毫秒）
         * @param currentSecond 当前位置（毫秒）
         */
        void onPlaying(int position, int total, int currentSecond, String filePath);

        void onPlayError(int position, String filePath);
    }

    /**
     * setPlayerListener refuses null and duplicates, so each listener is told of an event once.
     */
    private final List<PlayerListener> listeners = new ArrayList<PlayerListener>();

    /**
     * Bound to the main looper, so progress callbacks run on the UI thread whichever thread
     * started playback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer mediaPlayer;

    private String filePath;

    private int position = -1;

    private int totalMilliSeconds;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself only while playing, so it ends on its own once playback
            // pauses or the player is gone.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int current = mediaPlayer.getCurrentPosition();
                // Iterates over a copy, so a listener may add or remove listeners inside the
                // callback without a ConcurrentModificationException.
                for (PlayerListener l : new ArrayList<PlayerListener>(listeners)) {
                    l.onPlaying(position, totalMilliSeconds, current, filePath);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public void setPlayerListener(PlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    /** 正在播放（或暂停）的是列表中的第几条，没有为-1 */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 从头播放一个录音文件
     *
     * @param total 录音总时长（毫秒）；取不到文件时长时用它
     */
    public void startPlay(String path, int total) {
        // Frees the previous player and cancels its progress task before loading the new file.
        stopPlayer();
        filePath = path;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(path);
            // prepare blocks until the file is ready. A bad path or unreadable file throws and
            // lands in the catch.
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            // Falls back to the caller's total when the file reports no positive duration, as when
            // getDuration returns -1.
            totalMilliSeconds = duration > 0 ? duration : total;
            mediaPlayer.start();
            handler.post(progressTask);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            // The half-built player is released first, and then listeners get onPlayError with the
            // current position.
            stopPlayer();
            notifyError();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
        }
    }

    /** 暂停后继续播放 */
    public void play() {
        // Resumes only an existing player that is not playing. After completion the player is
        // null, so only startPlay can play again.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            handler.post(progressTask);
        }
    }

    public void seekTo(int milliSeconds) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(milliSeconds);
        }
    }

    /** 当前位置（毫秒） */
    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public int getTotalMilliSeconds() {
        return totalMilliSeconds;
    }

    public void release() {
        stopPlayer();
        listeners.clear();
        // Listeners are cleared as well, so they must be registered again after release.
        position = -1;
    }

    private void stopPlayer() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
            // Set to null even when release throws, so later calls see no player.
            mediaPlayer = null;
        }
    }

    private void notifyError() {
        for (PlayerListener l : new ArrayList<PlayerListener>(listeners)) {
            l.onPlayError(position, filePath);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops before notifying, so a listener may call startPlay for the next item from
        // onPlayCompelete.
        stopPlayer();
        for (PlayerListener l : new ArrayList<PlayerListener>(listeners)) {
            l.onPlayCompelete(position, filePath);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlayer();
        notifyError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
