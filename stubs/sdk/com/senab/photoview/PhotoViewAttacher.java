// Stand-in for the PhotoView library (com.senab.photoview), which no registry serves: it hands the
// image's taps and long presses to the listeners; it does not zoom.
package com.senab.photoview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        /** x and y are the tap's place on the image, from 0 to 1. */
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private float lastX;
    private float lastY;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastX = event.getX();
                lastY = event.getY();
                return false;
            }
        });
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        imageView.setOnLongClickListener(listener);
    }

    public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float width = Math.max(1, v.getWidth());
                float height = Math.max(1, v.getHeight());
                listener.onPhotoTap(v, lastX / width, lastY / height);
            }
        });
    }

    /** Called when the image changed; the view is drawn again. */
    public void update() {
        imageView.invalidate();
    }
}
