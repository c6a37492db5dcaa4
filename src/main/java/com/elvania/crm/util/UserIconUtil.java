/*
 * Finds an employee's avatar path in the local database and loads it into views through Universal
 * Image Loader and ImageUtil, falling back to a name text view or a default icon. getPhotoUrl is
 * the shared lookup: it asks the employee table first, then the user-detail table for the current
 * user. The load methods join the image server base, the large-size prefix and that path, unless
 * the path already contains the image host string, in which case it is the full address. The
 * static size fields read resources when the class loads, so MainApplication must exist before
 * first use.
 */
package com.elvania.crm.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.storage.dao.UserDetailDaoImpl;
import com.elvania.crm.widget.RoundedDrawable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 头像帮助类
 */
@SuppressLint("DefaultLocale")
public class UserIconUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(UserIconUtil.class);
	private final static Resources resources = MainApplication.getInstance().getApplicationContext().getResources();
	/**
	 * Portrait size in pixels, truncated from the dimension's float; used only to size the
	 * grayscale copy made for offline users.
	 */
	private final static int imageWidth = Float.valueOf(resources.getDimension(R.dimen.icon_portrait_width)).intValue();
	private final static int imageHeight = Float.valueOf(resources.getDimension(R.dimen.icon_portrait_height)).intValue();
	/**
	 * Corner radius passed to ImageUtil and RoundedDrawable for each avatar.
	 */
	public final static int pixels = 12;
	
	/**
	 * Both DAO getters log and return null if DBHelper throws; callers check for null before use.
	 */
	private static EmployeeDaoImpl getEmployeeDao() {
		try {
			return (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
		} catch (Exception e) {
			LOGGER.error(Utils.getStackTrace(e));
		}
		return null;
	}
	
	private static UserDetailDaoImpl getUserDetailDao() {
		try {
			return (UserDetailDaoImpl) DBHelper.getInstance().getDao(UserDetail.class);
		} catch (Exception e) {
			LOGGER.error(Utils.getStackTrace(e));
		}
		return null;
	}
	
	private UserIconUtil() {};
	
	/**
	 * File-name prefixes by image size. The load methods here all use large: for a server base "H"
	 * and a path "p.jpg" the address is "Hl_p.jpg".
	 */
	public enum SizeType {
		small("s_"),
		middle("m_"),
		large("l_"),
		orginal("");
		private String value;
		private SizeType(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}

	/**
	 * 异步加载用户图标
	 * @param emp_id
	 */
	public static void loadUserIcon( Long emp_id, final ImageLoadingListener listener) {
		if(emp_id == null) return;
		String host = DataUtils.getImageServer();
		String photo = UserIconUtil.getPhotoUrl(emp_id, DataUtils.getDbId());
		if(StringUtils.hasLength(photo)){
			if(photo.contains("images.example")){
				//如果加载的头像已经是带服务器地址的图片地址了，再拼接会出现两个地址是同样的值，这个时候加载不出图片的，用加载头像不带前缀就ok
				host = photo;
			}else{
				host = host.concat(SizeType.large.getValue()).concat(photo);
			}
		}
        // The load only runs when both host and photo are non-null; a missing employee id returns
        // earlier.
        if(host != null && photo != null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565);
            ImageLoader.getInstance().loadImage(host, builder.build(), listener);
        }
	}
	
	/**
	 * 显示用户头像，可以是设置界面，筛选界面的用户图标
	 */
	public static void getUserIcon(Long userId,Long employId, String name, ImageView headerImg, TextView headerTxt) {
		// userId serves both as the user argument of the lookup and as the image server key in the
		// six-argument overload.
		getUserIcon(userId,getPhotoUrl(employId, userId), name, headerImg, headerTxt,false);
	}
	
	/**
	 * 显示用户头像，可以是设置界面，筛选界面的用户图标
	 */
	public static void getUserIcon(Long employeeId, String name, ImageView headerImg, TextView headerTxt) {
		// The database id is the user argument of the lookup, and a null user id picks the image
		// server.
		getUserIcon(null, getPhotoUrl(employeeId, DataUtils.getDbId()), name, headerImg, headerTxt,false);
	}

	/**
	 * 显示用户头像，可以是设置界面，筛选界面的用户图标
	 */
	public static void getUserIcon(String photo, String name, ImageView headerImg, TextView headerTxt) {
		getUserIcon(null,photo, name, headerImg, headerTxt,false);
	}
	
	/**
	 * 根据employeeId, 获取员工头像地址，如果员工表中没有保存，且是当前用户时，再去取userDetail数据
	 * @param employeeId
	 * @return
	 */
	public static String getPhotoUrl(Long employeeId, Long user_id){
		String photoUrl = null;
		EmployeeDaoImpl employeeDao = getEmployeeDao();
		// The result is null when employeeId is null or the employee DAO could not be obtained.
		if(employeeId != null && employeeDao != null) {
				photoUrl = employeeDao.getPhotoUrl(employeeId, user_id);
				if(StringUtils.hasLength(photoUrl)) return photoUrl;
				
				Long curr_user_id = DataUtils.getUserId();
				// The user-detail fallback is used only when the id is the logged-in user's own;
				// for anyone else an empty employee value is returned as is.
				if(employeeId.equals(curr_user_id)){
					UserDetailDaoImpl userDetailDao = getUserDetailDao();
					if(userDetailDao != null) {
						photoUrl = userDetailDao.getPhotoUrl(String.valueOf(curr_user_id));
					}
				} 
		}
		
		return photoUrl;
	}
	
	private static void showHeader(String name,  final ImageView headerImg, TextView headerTxt, int colorId, int backColor){
		// A non-empty name shows the text view with backColor as its background; the text itself
		// is not set here.
		if(StringUtils.hasLength(name)){//显示首字母的背景图
			headerImg.setVisibility(View.GONE);
			headerTxt.setVisibility(View.VISIBLE);
			headerTxt.setBackgroundResource(backColor);
		} else {//显示头像的默认背景图
			headerTxt.setVisibility(View.GONE);
			headerImg.setVisibility(View.VISIBLE);
			headerImg.setBackgroundResource(R.mipmap.icon_user_default);
		}	
	}
	
	/**
	 * 显示用户头像，可以是设置界面，筛选界面的用户图标
	 */
	public static void getUserIcon(final Long user_id, String url, final String name, final ImageView headerImg, final TextView headerTxt, boolean isAdd) {
		try {
			// isAdd shows the add icon in place of an avatar and skips the lookup and the name
			// fallback.
			if (isAdd) {
				headerTxt.setVisibility(View.GONE);
				headerImg.setVisibility(View.VISIBLE);
			    ImageUtil.loadImage(null, headerImg, pixels, null, R.mipmap.icon_add, null, null);
			    return;
			} 
			if (StringUtils.hasLength(url)) {
				String host = DataUtils.getImageServer(user_id);
				if(url.contains("images.example")){
					host = url;
				}else{
					host = host.concat(SizeType.large.getValue()).concat(url);
				}
			    // The fallback header is shown when loading starts and again on failure. Only on
			    // completion is the image shown and the text hidden, so a slow or failed load
			    // still leaves a placeholder.
			    ImageUtil.loadImage(host, headerImg, pixels, null, null, null, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						showHeader(name, headerImg, headerTxt, R.color.dark_gray, R.mipmap.icon_user_default);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						showHeader(name, headerImg, headerTxt, R.color.dark_gray, R.mipmap.icon_user_default);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						headerImg.setVisibility(View.VISIBLE);
						headerTxt.setVisibility(View.GONE);
					}
				});
			} else {
				// With no url the fallback header is shown at once, without a load.
				showHeader(name, headerImg, headerTxt, R.color.dark_gray, R.mipmap.icon_user_default);
			}
		} catch (Exception e) {
			LOGGER.error(Utils.getStackTrace(e));
		}
	}

	public static void displayUserIcon(Long employeeId, ImageView ivIcon, final boolean isOnline) {
		String host = DataUtils.getImageServer();
			
		String photo = UserIconUtil.getPhotoUrl(employeeId, DataUtils.getDbId());
		// The prefix is added only when host and photo both have text and photo lacks the host
		// string. Otherwise photo is used as is, even when null or empty.
		if(StringUtils.hasLength(host) && StringUtils.hasLength(photo) && !photo.contains("images.example")){
			host = host.concat(SizeType.large.getValue()).concat(photo);
		}else{
			host = photo;
		}
		ImageUtil.loadImage(host, ivIcon, pixels, R.mipmap.icon_user_default, R.mipmap.icon_user_default, R.mipmap.icon_user_default,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// 离线用户显示灰度头像
						if (!isOnline) {
							// For offline users the loaded bitmap is redrawn in grayscale at
							// imageWidth by imageHeight, rounded by pixels, replacing the coloured
							// image.
							RoundedDrawable drawable = RoundedDrawable.fromBitmap(ImageUtil.toGrayscale(loadedImage, imageWidth, imageHeight, pixels))
									.setCornerRadius(pixels);
							((ImageView)view).setImageDrawable(drawable);
						}
					}
				});
	}
}
