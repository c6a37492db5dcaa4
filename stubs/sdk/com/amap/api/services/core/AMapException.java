// Stand-in for the AMap (Gaode) search SDK: its result codes.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** No place of the stand-in's table matched the request. */
    public static final int CODE_AMAP_NO_RESULT = 1800;

    public AMapException(String message) {
        super(message);
    }
}
