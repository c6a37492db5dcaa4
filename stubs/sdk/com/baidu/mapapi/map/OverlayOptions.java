// Stand-in for the Baidu map SDK: what an overlay is to be.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
