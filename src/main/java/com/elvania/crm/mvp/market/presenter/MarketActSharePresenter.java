/*
 * Handles sharing an activity: it fetches or generates the activity's QR info, saves the QR image,
 * reads and checks a URL from the clipboard or user input, and opens the share dialog. Unlike the
 * detail and QR-download presenters, it does not extend BasePresenterImpl and keeps no
 * subscriptions. Model calls go out with completion listeners whose results go straight to the
 * view.
 */
package com.elvania.crm.mvp.market.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.elvania.crm.mvp.market.bean.GenerateQRInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.model.IMarketActShareModel;
import com.elvania.crm.mvp.market.model.impl.MarketActShareModelImpl;
import com.elvania.crm.mvp.market.view.IMacketActShareView;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ShareHelper;
import com.elvania.crm.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 活动分享给好友时处理者
 */
public class MarketActSharePresenter {
	private IMarketActShareModel mModel;
	private IMacketActShareView mView;
	private ShareHelper mHelper;
	public static final String regexUrl = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";

	public MarketActSharePresenter(IMacketActShareView mView) {
		this.mView = mView;
		// Built with this presenter, so the model can call back into it as well as through the
		// listeners.
		mModel = new MarketActShareModelImpl(this);
	}

	/**
	 * 保存本地
	 * 
	 * @param imgUrl
	 *            图片地址
	 * @param drawable
	 *            图片
	 */
	public void saveBitmapToLocal(String imgUrl, Drawable drawable) {
		// The save follows the same rules as the QR download presenter: a BitmapDrawable is
		// required, the url needs a "/", and the file lands at data dir + "/cache" + the last path
		// segment.
		final Bitmap currentQRBitmap = ((BitmapDrawable) drawable).getBitmap();
		if (!TextUtils.isEmpty(imgUrl)) {
			final int imgNameIndex = imgUrl.lastIndexOf("/");

			new Thread(new Runnable() {
				@Override
				public void run() {

					String imgDirStr = FileUtils.getHbyDataDir() + "";
					String imgPathStr = imgDirStr + "/cache" + imgUrl.substring(imgNameIndex, imgUrl.length());
					File targetFile = new File(imgPathStr);

					try {
						// the cache folder is made here too: only the registration screens make it otherwise
						targetFile.getParentFile().mkdirs();
						if (!targetFile.exists()) {
							targetFile.createNewFile();
						}

						FileOutputStream outputStream = new FileOutputStream(imgPathStr);
						try {
							currentQRBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

							outputStream.flush();
						} finally {
							outputStream.close();
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}

					// Reached only when the write succeeded; I/O failures return early with just a
					// printed trace.
					Utils.showToast("保存成功");

					// 最后通知图库更新
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(targetFile);
					intent.setData(uri);
					mView.getContext().sendBroadcast(intent);

				}
			}).start();
		}
	}

	/**
	 * 获取剪贴板的关联信息
	 * 
	 * @return
	 */
	public String getClipboardInfo() {
		// 得到剪贴板管理器
		ClipboardManager copy = (ClipboardManager) mView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

		// Only the first clip item is read. Null comes back when the clipboard is empty or that
		// item holds no text.
		ClipData clipData = copy.getPrimaryClip();

		if (clipData != null && clipData.getItemCount() > 0) {
			ClipData.Item item = clipData.getItemAt(0);
			// 剪贴板内容不是文本时没有文字
			CharSequence text = item.getText();
			return text == null ? null : text.toString();
		}

		return null;
	}

	/**
	 * 校验用户输入的信息
	 * 
	 * @param content
	 *            用户输入的字符串
	 * @return
	 */
	public boolean checkInputInfo(String content) {
		boolean isPast = false;
		// Empty input gets a prompt toast, and a mismatch gets an error toast; both return false.
		if (!TextUtils.isEmpty(content)) {
			isPast = content.matches(regexUrl);
			if (!isPast) {
				Utils.showToast("您输入的url有误，请检查后再试");
			}
		} else {
			Utils.showToast("请输入要分享的url");
		}
		return isPast;
	}

	/**
	 * 网络请求数据
	 * 
	 * @param activityId
	 *            活动ID
	 */
	public void requestData(String activityId) {
		mModel.requestDataForList(activityId, new onLoadCompleteListener<GenerateQRInfo>() {

			@Override
			public void loadComplete(GenerateQRInfo result) {
				// With no QR info returned, the view is sent to the generate screen instead.
				if (result != null) {
					mView.setListData(result);
				} else {
					jumpToGenerateRQ();
				}
			}
		});
	}

	/**
	 * 跳转到生成二维码界面
	 */
	private void jumpToGenerateRQ() {
		mView.jumpToGenerateRQ();
	}

	/**
	 * 分享
	 * 
	 * @param helper
	 */
	public void shareLink(ShareHelper helper, String url, String activityName) {
		// The title carries the activity name and the description carries the current user's
		// display name. The given url is the link being shared.
		helper.showRegisterDialog("[" + activityName + "]即将举行，盛况空前", "您的好朋友[" + DataUtils.getDisplayName() + "]诚挚邀请您参加此次活动", url);
	}

	/**
	 * 加载中
	 */
	public void showLoading() {
		mView.loading();
	}

	/**
	 * 显示内容
	 */
	public void showContent() {
		mView.loadContent();
	}

	/**
	 * 显示加载失败
	 */
	public void showError() {
		mView.loadError();
	}

	/**
	 * 生成二维码请求
	 * 
	 * @param finalActivityName
	 *            活动名称
	 * @param activityID
	 *            活动id
	 */
	public void generateQRCodeReq(String finalActivityName, String activityID) {
		// The model takes the id first and the name second, the reverse of this method's
		// parameters.
		mModel.generateRQCodeReq(activityID, finalActivityName, new onLoadCompleteListener<GenerateQRInfo>() {

			@Override
			public void loadComplete(GenerateQRInfo result) {
				if (result != null) {
					Utils.showToast("生成成功");
					mView.setListData(result);
				} else {
					// A null result shows the view's empty state with no toast.
					mView.loadNotData();
				}

			}
		});
	}
}
