// Stand-in for the TipsView library (code.qiao.com.tipsview), which no registry serves: a badge attached
// to it can be dragged away; dragged far enough it is dismissed and the listener hears onComplete.
package code.qiao.com.tipsview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class TipsView {
    /** How far (pixels) a badge must be dragged to be dismissed. */
    private static final float DISMISS_DISTANCE = 100;

    public interface DragListener {
        void onStart();

        void onCancel();

        void onComplete();
    }

    public static TipsView create(Activity activity) {
        return new TipsView();
    }

    public void attach(final View view, final DragListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        listener.onStart();
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > DISMISS_DISTANCE) {
                            v.setVisibility(View.INVISIBLE);
                            listener.onComplete();
                        } else {
                            listener.onCancel();
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        listener.onCancel();
                        return true;
                    default:
                        return true;
                }
            }
        });
    }
}
