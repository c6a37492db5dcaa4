package com.elvania.crm.util;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks camera picture and preview sizes that match the screen's shape.
 */
public class CamParaUtil {

    private static CamParaUtil instance;

    private final Comparator<Camera.Size> byWidth = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return lhs.width - rhs.width;
        }
    };

    public static synchronized CamParaUtil getInstance() {
        if (instance == null) {
            instance = new CamParaUtil();
        }
        return instance;
    }

    /** Long side over short side of the screen, e.g. 1920x1080 gives 1.78. */
    public static float getScreenRate(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float high = Math.max(metrics.widthPixels, metrics.heightPixels);
        float low = Math.min(metrics.widthPixels, metrics.heightPixels);
        return low == 0 ? 1f : high / low;
    }

    public Camera.Size getPropPictureSize(List<Camera.Size> sizes, float rate, int minWidth) {
        return getPropSize(sizes, rate, minWidth);
    }

    public Camera.Size getPropPreviewSize(List<Camera.Size> sizes, float rate, int minWidth) {
        return getPropSize(sizes, rate, minWidth);
    }

    /**
     * The narrowest size at least minWidth wide whose shape is within 0.03 of rate; when none fits,
     * the first size.
     */
    private Camera.Size getPropSize(List<Camera.Size> sizes, float rate, int minWidth) {
        List<Camera.Size> sorted = new ArrayList<Camera.Size>(sizes);
        Collections.sort(sorted, byWidth);
        for (Camera.Size size : sorted) {
            if (size.width >= minWidth && Math.abs((float) size.width / size.height - rate) <= 0.03f) {
                return size;
            }
        }
        return sorted.isEmpty() ? null : sorted.get(0);
    }
}
