/*
 * Shows a grid dialog of five share targets and sends one title, description and link to the
 * chosen target. showRegisterDialog stores the three values in fields that every share method
 * reads later, and it only shows the dialog when all three are non-empty. Weixin and QQ requests
 * go straight to their SDKs with the app icon or a remote image; SMS opens the messaging app with
 * the text joined by line breaks. Weibo first runs SSO authorization, then AuthListener saves the
 * token and sends the post, and the outcome arrives in onResponse.
 */
package com.elvania.crm.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elvania.crm.adapter.DialogItemTAdapter;
import com.elvania.crm.data.model.Menu;
import com.elvania.crm.widget.customer.GridViewDialog;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the Weibo response handler passed to handleWeiboResponse, turning the reply code into
 * a toast.
 */
public class ShareHelper implements IWeiboHandler.Response {

	private final Logger  logger        = LoggerFactory.getLogger(ShareHelper.class);
	/**
	 * Redirect address given to AuthInfo for Weibo SSO authorization.
	 */
	private final String  WEIBO_AUTH_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Sent as imageUrl in the QQ share bundle, so QQ gets a remote image rather than the local
	 * icon.
	 */
	private final String  QQ_REMOTE_IMAGE_URI     = "http://static.example/images/logo.png";

	private FragmentActivity activity;
	/**
	 * Built on the first showRegisterDialog call and reused after that.
	 */
	private GridViewDialog dialog;

	public GridViewDialog getDialog() {
	    return dialog;
	}

	public ShareHelper(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Null until shareToWeibo has run; replaced on every Weibo share.
	 */
	public SsoHandler getmSsoHandler() {
		return mSsoHandler;
	}

	/**
	 * Set by showRegisterDialog and read when a target is clicked, so they hold the values from
	 * the latest call.
	 */
	private String        url;
	private String        title;
	private String        description;

	private IWXAPI        mWxapi;
	private Tencent       mTencent;
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;

	/**
	 * 微博认证授权回调类。授权成功后保存 Token 并发送分享消息。
	 */
	class AuthListener implements WeiboAuthListener {

		/**
		 * Copies taken when authorization starts; the web page object still reads the outer fields
		 * when the post is built.
		 */
		private String title;
		private String description;

		public AuthListener(String title, String description) {
			this.title = title;
			this.description = description;
		}

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			logger.error("mAccessToken obtained = " + (mAccessToken != null));
			// Only a valid session leads to saving the token and sending; otherwise only whether
			// an error code came back is logged.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				writeAccessToken(activity, mAccessToken);

				// 1. 初始化微博的分享消息
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

				// 文本
				TextObject textObject = new TextObject();
				// Title and description on separate lines, e.g. title A and description B give
				// "A\r\nB".
				textObject.text = title.concat("\r\n").concat(description);
				weiboMessage.textObject = textObject;

				// 网页，可以设置图标、描述等
				WebpageObject webpageObj = getWebpageObj();
				weiboMessage.mediaObject = webpageObj;

				// 2. 初始化从第三方到微博的消息请求
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// 用transaction唯一标识一个请求
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;

				// 3. 发送请求消息到微博，唤起微博微博分享界面
				boolean result = mWeiboShareAPI.sendRequest(activity, request);
				logger.debug("result = " + result);
			} else {
				String code = values.getString("code");
				logger.error("complete code present: " + (code != null));
			}
		}

		@Override
		public void onCancel() {
			logger.error("onCancel");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			logger.error("onWeiboException e = " + e);
			// Shows the SDK's exception message in a long toast.
			Toast.makeText(activity, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/** 微博认证授权类 */
	private AuthInfo      mWeiboAuth;
	/** 微博SSO认证 */
	private SsoHandler    mSsoHandler;
	/** 微博认证后获取的令牌 */
	private Oauth2AccessToken mAccessToken;

	public void showRegisterDialog(String title, String description,
			String url) {
		// Any empty value skips the dialog entirely and keeps the previous values.
		if (StringUtils.hasLength(title) && StringUtils.hasLength(description) && StringUtils.hasLength(url)) {

			this.url = url;
			this.title = title;
			this.description = description;

			// Created only once; later calls only replace the fields and show it again, and the
			// click listener reads those fields at click time.
			if (dialog == null) {
				dialog = new GridViewDialog(activity);

				List<Menu> list = new ArrayList<>();
				list.add(new Menu(R.string.share_weixin_friend, R.mipmap.weixin));
				list.add(new Menu(R.string.share_weixin_friends_circle, R.mipmap.weixin_friend));
				list.add(new Menu(R.string.share_qq, R.mipmap.qq));
				list.add(new Menu(R.string.share_sina, R.mipmap.sina));
				list.add(new Menu(R.string.share_sms, R.mipmap.sms));

				DialogItemTAdapter adapter = new DialogItemTAdapter(activity, list);
				dialog.setAdapter(adapter);

				dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Positions follow the menu list order above: 0 Weixin chat, 1 Weixin
						// timeline, 2 QQ, 3 Weibo, 4 SMS.
						switch (position) {
						case 0:
							shareToWeixin(SendMessageToWX.Req.WXSceneSession);
							break;
						case 1:
							shareToWeixin(SendMessageToWX.Req.WXSceneTimeline);
							break;
						case 2:
							shareToQQ();
							break;
						case 3:
							shareToWeibo();
							break;
						case 4:
							shareToSMS();
							break;
						default:
							break;
						}
						// The dialog closes after every click, whether or not the share could
						// start.
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
			}
			dialog.show();
		}
	}

	/**
	 * shareToWeixin
	 * 以网页形式分享到微信
	 * @param type， 0:会话； 1:朋友圈；
	 */
	private void shareToWeixin(int type) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		mWxapi = WXAPIFactory.createWXAPI(activity, AppID.weixin.getValue());
		// The API object is created and registered on each share rather than cached.
		boolean result = mWxapi.registerApp(AppID.weixin.getValue());
		logger.error("weixin registered? " + result);
		// Without the Weixin app installed, the share stops with a toast.
		if (mWxapi != null && !mWxapi.isWXAppInstalled()) {
			Utils.showToast(R.string.share_not_installed_weixin);
			return;
		}

		// 初始化一个WXWebpageObject，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		// For timeline shares whose title equals the share_link string, the description is used as
		// the title; chat shares keep the title.
		if (type == SendMessageToWX.Req.WXSceneTimeline && activity.getString(R.string.share_link).equals(title)) {
			msg.title = description;
		}
		msg.description = description;
		Bitmap bmp = getBitmap();
		msg.setThumbImage(bmp);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// transaction字段用于唯一标识一个请求
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = type;
		// 调用api接口发送数据到微信
		boolean fla = mWxapi.sendReq(req);
		logger.debug("fla=" + fla);
	}

	// 生成唯一字符串，用来标识不同的请求
	private String buildTransaction(final String type) {
		// Yields the prefix followed by the current time in milliseconds, so two calls within the
		// same millisecond repeat a value.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * getBitmap
	 * @return 分享使用的应用图标
	 */
	@SuppressWarnings("deprecation")
	private Bitmap getBitmap() {
		// The same icon serves as the Weixin thumbnail and the Weibo web page thumbnail.
		return ImageUtil.readBitmap(R.mipmap.icon_app_shape);
	}



	/**
	 * shareToQQ
	 * 以图文链接形式分享到QQ
	 */
	private void shareToQQ() {
		// url is non-empty here because showRegisterDialog stores only non-empty values.
		if (!checkUrl(url)) {
			return;
		}
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", description);
		params.putString("targetUrl", url);
		params.putString("imageUrl", QQ_REMOTE_IMAGE_URI);
		// A new Tencent instance is made for each share; BaseUiListener turns the outcome into a
		// toast.
		mTencent = Tencent.createInstance(AppID.qq.getValue(), activity);
		mTencent.shareToQQ(activity, params, new BaseUiListener());
	}

	/**
	 * checkUrl
	 * 检查url是否以http://或https://开头
	 * @param url
	 * @return 合法时返回true
	 */
	private boolean checkUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return true;
		} else {
			// Rejects any other scheme with a toast; https is accepted too.
			Utils.showToast("分享的url需要带http://前缀");
			return false;
		}
	}

	/**
	 * shareSMS
	 */
	private void shareToSMS() {
		// smsto with no number leaves the recipient to the user; the body is title, description
		// and url on separate lines.
		Uri uri = Uri.parse("smsto:");
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body",
				title.concat("\r\n").concat(description)
						.concat("\r\n").concat(url));
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(it);
	}

	private void shareToWeibo() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, AppID.weibo.getValue());
		boolean result = mWeiboShareAPI.registerApp();
		logger.debug("weibo registered? " + result);
		// Passes any Weibo reply carried by the host activity's intent to onResponse before a new
		// share starts.
		mWeiboShareAPI.handleWeiboResponse(activity.getIntent(), this);
		// Stops with a toast when the Weibo app is not installed, before any authorization.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			Utils.showToast(R.string.share_not_installed_weibo);
			return;
		}

		// 创建微博实例
		mWeiboAuth = new AuthInfo(activity, AppID.weibo.getValue(), WEIBO_AUTH_REDIRECT_URL,
				null);
		mSsoHandler = new SsoHandler(activity, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener(title, description));
	}

	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID identifies each web page object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = description;

		// 设置 Bitmap 类型的图片到网页对象里
		Bitmap bmp = getBitmap();
		mediaObject.setThumbImage(bmp);
		mediaObject.actionUrl = url;
		mediaObject.defaultText = "";
		return mediaObject;
	}

	/**
	 * 保存 Token 对象到 SharedPreferences。
	 *
	 * @param context
	 *            应用程序上下文环境
	 * @param token
	 *            Token 对象
	 */
	public void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token leaves storage untouched.
		if (null == context || null == token) {
			return;
		}

		// Stores uid, token and expiry time in the Weibo preferences file; commit writes
		// synchronously and its result is ignored.
		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putLong("expires_in", token.getExpiresTime());
		editor.commit();
	}

	// 微博客户端发送微博的返回
	@Override
	public void onResponse(BaseResponse baseResp) {
		logger.error("onResponse, baseResp = " + baseResp);
		// Codes 0, 1 and 2 map to success, cancel and failure toasts, as the log tags show; any
		// other code is ignored.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(activity, R.string.share_result_ok, Toast.LENGTH_SHORT).show();
			logger.error("ERR_OK");
			break;
		case 1:
			Toast.makeText(activity, R.string.share_result_cancel, Toast.LENGTH_SHORT).show();
			logger.error("ERR_CANCEL");
			break;
		case 2:
			Toast.makeText(activity, R.string.share_result_fail, Toast.LENGTH_SHORT).show();
			logger.error("ERR_FAIL");
			break;
		}
	}

	/**
	 * QQ share callback: each outcome gets its own toast, and errors also log code, message and
	 * detail.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onError(UiError error) {
			logger.error("onError: code:" + error.errorCode + ", msg:" + error.errorMessage + ", detail:"
					+ error.errorDetail);
			Toast.makeText(activity, R.string.share_result_fail, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			logger.error("onCancel");
			Toast.makeText(activity, R.string.share_result_cancel, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(activity, R.string.share_result_ok, Toast.LENGTH_SHORT).show();
			logger.error("onComplete:" + response);
		}

	}

	/**
	 * App identifiers handed to each SDK: qq to Tencent.createInstance, weibo to the share API and
	 * AuthInfo, weixin to createWXAPI and registerApp.
	 */
	public static enum AppID {

		qq("YOUR_QQ_APP_ID"), weibo("YOUR_WEIBO_APP_KEY"), weixin("YOUR_WEIXIN_APP_ID");

		private String value;

		private AppID(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
