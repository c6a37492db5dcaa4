/*
 * Estimates the frame rate by counting Choreographer frame callbacks while the app is in the
 * foreground. Each callback adds one to the count or, once 1000 ms have passed since the last
 * reset, passes the count to the collector if it is below sm_value and then resets. The callback
 * re-posts itself each frame. It stops in the background, and postFrameCallback restarts it.
 */
package com.blueware.agent.android.background;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Choreographer;

import com.blueware.agent.android.harvest.C;
import com.blueware.agent.android.harvest.e;
import com.blueware.agent.android.harvest.f;
import com.blueware.agent.android.logging.a;

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ApplicationStateMonitorWithFrame extends ApplicationStateMonitor implements Choreographer.FrameCallback {

    // 上次统计帧数的时间，以及自那以后的帧数
    private long lastFrameTime = 0;
    private long mFrameNumber = 0;

    ApplicationStateMonitorWithFrame(int foregroundLimit, int duration, TimeUnit durationUnit, int timeout){
        super(foregroundLimit, duration, durationUnit, timeout);
        // Posts the first callback so that counting starts when the object is created.
        Choreographer.getInstance().postFrameCallback(this);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void doFrame(long frameTimeNanos) {
        // Returning here without re-posting ends the callback chain until postFrameCallback posts
        // again.
        if(foregrounded.get() == false) {
            a.getAgentLog().info("waring : ui hidden ,ignore frame .");
            return;
        }

        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // lastFrameTime starts at 0, so the first frame closes a window at once with a count
            // of 0.
            if(System.currentTimeMillis() - lastFrameTime >= 1000){

                // 通过 getHarvestConfiguration().getSm_value() 来判断是否采样
                // 采样条件：sm_value > 当前帧数
                if(mFrameNumber < f.getHarvestConfiguration().getSm_value()) {
                    C collectFrameData = new C(System.currentTimeMillis(), mFrameNumber);
                    e.getInstance().addNewFPSCollectData(collectFrameData);
                }
                a.getAgentLog().debug("zhenlv " + mFrameNumber);

                // 清除帧数，重新开始
                mFrameNumber = 0;
                // The frame that closes a window is not counted.
                lastFrameTime = System.currentTimeMillis();
            }else {
                mFrameNumber++;
            }
            // A Choreographer callback fires only once, so it must be posted again for every
            // frame.
            Choreographer.getInstance().postFrameCallback(this);
        }else {
            a.getAgentLog().info("waring : api level " + android.os.Build.VERSION.SDK_INT +" have no ablitity to obtain frame.");
        }
    }

    @Override
    public void postFrameCallback(){
        super.postFrameCallback();

        //after foregrounded, add a frame callback lister to monitor fps
        if(foregrounded.get() == true){
            // The guard keeps a chain from starting while the app is in the background.
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}
