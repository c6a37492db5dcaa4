/*
 * Shows a full-screen dialog without a title while recording voice, with a microphone area, a
 * preparing progress bar, a volume image and a hint line. The caller drives it by passing volume
 * levels to setDialogImage, which picks one of thirteen animation frames. The caller can also
 * change the hint text or reach the microphone area and the progress bar to switch between the
 * preparing and recording states.
 */
package com.elvania.crm.activity.im;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;

public class RecorderDialog extends Dialog {

    // 录音时显示麦克图片
    private LinearLayout llMic;
    // 录音准备时间
    private ProgressBar pbPrepare;
    // 音量图片
    private ImageButton image;
    private TextView tvTips;

    public TextView getTvTips() {
        return tvTips;
    }

    /**
     * Overwrites the hint that findView sets to the slide-up-to-cancel prompt.
     */
    public void setTvTips(String text) {
        this.tvTips.setText(text);
    }

    /**
     * Sets the volume image directly and skips the level bands in setDialogImage.
     */
    public void setImageResource(int res) {
        image.setImageResource(res);
    }

    public LinearLayout getLlMic() {
        return llMic;
    }

    /**
     * Replaces only the field; the view in the inflated layout stays as it is.
     */
    public void setLlMic(LinearLayout llMic) {
        this.llMic = llMic;
    }

    public ProgressBar getPbPrepare() {
        return pbPrepare;
    }

    public void setPbPrepare(ProgressBar pbPrepare) {
        this.pbPrepare = pbPrepare;
    }

    public RecorderDialog(Context context) {
        super(context, R.style.DialogStyle);
        // The window feature has to be requested before setContentView, because Android does not
        // allow features to be requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.im_voice_dialog);
        // Must run after setContentView, since findViewById searches the inflated layout.
        findView();
    }

    private void findView() {
        this.llMic = (LinearLayout) this.findViewById(R.id.ll_mic);
        this.pbPrepare = (ProgressBar) this.findViewById(R.id.pb_prepare);
        this.image = (ImageButton) this.findViewById(R.id.talk_log);
        this.image.setImageResource(R.mipmap.record_animate_01);
        this.tvTips = (TextView) this.findViewById(R.id.tv_tips);
        this.tvTips.setText("手指上滑，取消发送");
    }

    /**
     * Maps a volume level to frames 01 to 13 using bands that widen as the level rises. Below 200,
     * including negative values, gives frame 01; 250 gives 02, 5000 gives 07 and 27999 gives 13. A
     * value of 28000 or more matches no branch and leaves the current frame in place.
     */
    public void setDialogImage(int voiceValue) {
        if (voiceValue < 200) {
            image.setImageResource(R.mipmap.record_animate_01);
        } else if (voiceValue >= 200 && voiceValue < 400) {
            image.setImageResource(R.mipmap.record_animate_02);
        } else if (voiceValue >= 400 && voiceValue < 800) {
            image.setImageResource(R.mipmap.record_animate_03);
        } else if (voiceValue >= 800 && voiceValue < 1600) {
            image.setImageResource(R.mipmap.record_animate_04);
        } else if (voiceValue >= 1600 && voiceValue < 3200) {
            image.setImageResource(R.mipmap.record_animate_05);
        } else if (voiceValue >= 3200 && voiceValue < 5000) {
            image.setImageResource(R.mipmap.record_animate_06);
        } else if (voiceValue >= 5000 && voiceValue < 7000) {
            image.setImageResource(R.mipmap.record_animate_07);
        } else if (voiceValue >= 7000 && voiceValue < 10000) {
            image.setImageResource(R.mipmap.record_animate_08);
        } else if (voiceValue >= 10000 && voiceValue < 14000) {
            image.setImageResource(R.mipmap.record_animate_09);
        } else if (voiceValue >= 14000 && voiceValue < 17000) {
            image.setImageResource(R.mipmap.record_animate_10);
        } else if (voiceValue >= 17000 && voiceValue < 20000) {
            image.setImageResource(R.mipmap.record_animate_11);
        } else if (voiceValue >= 20000 && voiceValue < 24000) {
            image.setImageResource(R.mipmap.record_animate_12);
        } else if (voiceValue >= 24000 && voiceValue < 28000) {
            image.setImageResource(R.mipmap.record_animate_13);
        }
    }
}
