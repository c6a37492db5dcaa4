package com.netease.runnable;

import java.io.File;

/**
 * Told by IMFileDownload when the file of a message is on the device.
 */
public interface SimpleFileLoadListener {
    void onComplete(String url, File file);
}
