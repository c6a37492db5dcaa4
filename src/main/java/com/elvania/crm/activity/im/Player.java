/*
 * Plays one voice clip at a time through a single shared instance. player() stops whatever is
 * playing and then, for a new non-null path, starts a PlayerThread. That task calls the listener's
 * onStart, prepares and starts a MediaPlayer in the background, and on completion posts a message
 * back so that stop() runs. stop() releases the MediaPlayer, calls onStop once, and clears both
 * the listener and the outer thread reference. After that, the same path counts as new and can be
 * played again.
 */
package com.elvania.crm.activity.im;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvania.crm.util.StringUtils;

/**
 * 语音播放工具类
 */
public class Player {
    // 语音文件播放器
    private PlayerThread thread;
    // 播放停止监听
    private OnStopListener onStopListener;
    // 单例
    private static Player instance;

    /**
     * Replaces the listener that the running task will notify. stop() clears this field after
     * calling onStop, so only a listener set before the stop receives that onStop.
     */
    public void setOnStopListener(OnStopListener onStopListener) {
        this.onStopListener = onStopListener;
    }

    /**
     * 实例化
     */
    public static Player getInstance() {
        // Created lazily on the first call and reused afterwards, so all callers share one current
        // playback.
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    public String getCurrentPath() {
        // Null when nothing is playing, because the task's stop() clears thread; a clip that has
        // finished no longer counts as current.
        return thread != null ? thread.getPath() : null;
    }

    /**
     * 开始播放
     * 
     * @param path 语音路径
     */
    public void player(String path, OnStopListener listener) {
        // Read before stop(), because stop() clears thread and the current path would then read as
        // null.
        String currentPath = getCurrentPath();
        // 通知上次监听来停止播放
        stop();
        // Calling again with the path that is already playing only stops it, which works as a
        // toggle, and a null path only stops. Example: while a.amr plays, player("a.amr") stops
        // it, and player("b.amr") stops a.amr and starts b.amr.
        if (path != null && !path.equals(currentPath)) {
            // Assigned after stop(), because stop() nulls onStopListener after notifying it and
            // would otherwise drop the new listener.
            this.onStopListener = listener;
            thread = new Player.PlayerThread(path);
            thread.execute();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (thread != null) {
            thread.stop();
        }
    }

    // 语音播放线程
    class PlayerThread extends AsyncTask<String, Integer, String> {
        // 语音URI
        private String path;
        // 媒体播放器
        private MediaPlayer player;

        public PlayerThread(String path) {
            super();
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        @Override
        protected void onPreExecute() {
            // 播放开始监听
            if (onStopListener != null) {
                // onPreExecute runs on the thread that called execute(), before doInBackground, so
                // onStart fires before preparing begins.
                onStopListener.onStart();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (StringUtils.hasLength(path)) {
                    // Kept local until started: a stop() meanwhile cancels this task, which then
                    // releases it instead of starting it.
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(path);
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // 通知外部UI
                            handler.obtainMessage(STOP).sendToTarget();
                        }
                    });
                    // prepare() blocks this background thread until the source is ready, which is
                    // why a stop() can arrive before the player starts.
                    player.prepare();
                    // Uses the same lock as stop(). A cancel either lands before this check, and
                    // the player is released without starting, or after it, and stop() then finds
                    // and releases this.player.
                    synchronized (this) {
                        if (isCancelled()) {
                            player.release();
                        } else {
                            this.player = player;
                            player.start();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // 停止消息
        private final int STOP = 0;
        /**
         * The Handler is bound to the looper of the thread that creates the task, so the
         * completion message runs stop() there and not on the media player's callback thread.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case STOP:
                    stop();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
                }
            }
        };

        // 停止播放
        private synchronized void stop() {
            try {
                // cancel(false) does not interrupt a prepare in progress; it only sets the flag
                // that doInBackground checks before starting.
                cancel(false);
                if (player != null) {
                    player.stop();
                    player.reset();
                    player.release();
                    player = null;
                }
                if (onStopListener != null) {
                    onStopListener.onStop();
                    onStopListener = null;
                }
                // Clearing the outer reference makes getCurrentPath() return null, so the same
                // path can be played again.
                Player.this.thread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnStopListener {
        /**
         * 播放开始时
         */
        void onStart();

        /**
         * 播放停止时
         */
        void onStop();
    }
}
