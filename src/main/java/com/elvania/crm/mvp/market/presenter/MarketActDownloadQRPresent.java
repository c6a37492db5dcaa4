/*
 * Fetches an activity's QR code info and saves a shown QR image to the app's cache folder.
 * requestData sends the activity id through the model and passes non-null results to the view.
 * saveBitmapToLocal writes the bitmap as JPEG on a new thread, shows a toast with the saved path,
 * then broadcasts a media scan so the gallery can index the file.
 */
package com.elvania.crm.mvp.market.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.elvania.crm.mvp.market.bean.GenerateQRInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.model.IMarketActDownloadQRModel;
import com.elvania.crm.mvp.market.model.impl.MarketDownloadQRModelImpl;
import com.elvania.crm.mvp.market.view.IMarketActDownloadQRView;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 活动生成二维码时处理者
 */
public class MarketActDownloadQRPresent extends BasePresenterImpl {
    /**
     * Built with this presenter, so the model can call back into it as well as through the
     * listener.
     */
    private IMarketActDownloadQRModel mModel;
    private IMarketActDownloadQRView mView;

    public MarketActDownloadQRPresent(IMarketActDownloadQRView mView) {
    	this.mView = mView;
    	mModel = new MarketDownloadQRModelImpl(this);
    }

    /**
     * 网络请求数据
     * 
     * @param activityId
     *            活动ID
     */
    public void requestData(String activityId) {
        // The id is wrapped by fixedSignParamsMap, which turns null into an empty string.
        Map<String, String> map = fixedSignParamsMap(activityId);
        Subscription s = mModel.requestQRCode(map, new onLoadCompleteListener<GenerateQRInfo>() {

            @Override
            public void loadComplete(GenerateQRInfo result) {
                // A null result leaves the view as it is.
                if (result != null) {
                    mView.setLoadData(result);
                }
            }
        });
        mCompositeSubscription.add(s);
    }

    /**
     * 显示加载失败
     */
    public void showError() {
        mView.loadError();
    }

    private Map<String, String> fixedSignParamsMap(String activityId) {
        Map<String, String> params = new HashMap<String, String>();

        // Null is replaced by "" so the request map never holds a null value.
        if (activityId == null) {
            activityId = "";
        }

        params.put("activityId", activityId);

        return params;
    }

    /**
     * 保存本地
     * 
     * @param imgUrl 图片地址
     * @param drawable 图片
     */
    public void saveBitmapToLocal(String imgUrl, Drawable drawable) {
        // The drawable must be a BitmapDrawable, or this cast throws on the caller's thread before
        // any thread starts.
        final Bitmap currentQRBitmap = ((BitmapDrawable)drawable).getBitmap();
        // A null or empty url means nothing is saved and no toast is shown.
        if (!TextUtils.isEmpty(imgUrl)) {
            final int imgNameIndex = imgUrl.lastIndexOf("/");

            new Thread(new Runnable() {
                @Override
                public void run() {

                    String imgDirStr = FileUtils.getHbyDataDir() + "";
                    // The path is the data dir plus "/cache" plus the last path segment, e.g.
                    // ".../cache/abc.png". JPEG bytes are written whatever extension the url has.
                    String imgPathStr = imgDirStr + "/cache" + imgUrl.substring(imgNameIndex, imgUrl.length());
                    File targetFile = new File(imgPathStr);

                    try {
                        // the cache folder is made here too: only the registration screens make it otherwise
                        targetFile.getParentFile().mkdirs();
                        // An existing file with the same name is reused, and the stream below
                        // overwrites it.
                        if (!targetFile.exists()) {
                            targetFile.createNewFile();
                        }

                        FileOutputStream outputStream = new FileOutputStream(imgPathStr);
                        try {
                            currentQRBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                            outputStream.flush();
                        } finally {
                            // Closing in finally releases the stream even when compress or flush
                            // throws.
                            outputStream.close();
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // On any I/O failure the trace is printed and the method returns before
                        // the toast and the broadcast, so the user sees no message.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    Utils.showToast("已成功保存在：" + targetFile.getAbsolutePath());

                    // 最后通知图库更新
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(targetFile);
                    intent.setData(uri);
                    // The scan broadcast asks the media scanner to index the new file so it shows
                    // up in the gallery.
                    mView.getContext().sendBroadcast(intent);
                }
            }).start();
        }

    }

    @Override
    public void addCompositeSubscription(CompositeSubscription mCompositeSubscription) {
        this.mCompositeSubscription = mCompositeSubscription;
    }

}
