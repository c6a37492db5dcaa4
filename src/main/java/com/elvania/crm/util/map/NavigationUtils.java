/*
 * Builds intents that open a route from a source point to a destination point in an external map
 * app. Each method returns null when no installed activity can handle its intent. Both fill a URI
 * template from string resources with the points' coordinates, and use default names from
 * resources when a point's name is empty. Both then query the PackageManager with
 * MATCH_DEFAULT_ONLY to confirm that some app resolves the intent. A caller can start a non-null
 * result directly, or try the other method when it gets null.
 */
package com.elvania.crm.util.map;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.net.URISyntaxException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigationUtils {

	private static Logger logger = LoggerFactory.getLogger(NavigationUtils.class);

	public static Intent naviWithAMap(PointInfo sourcePoint, PointInfo destPoint) {
		if (sourcePoint == null) {
			logger.error("sourcePoint can not be null");
		}

		if (destPoint == null) {
			logger.error("destPoint can not be null");
		}
		PackageManager pm = MainApplication.getInstance().getPackageManager();
		Intent intent = new Intent(MainApplication.getInstance().getString(R.string.navi_amap_action));
		// The format arguments fill the resource template by position: a literal "route", the app
		// name, source latitude, longitude and name, destination latitude, longitude and name,
		// then the literals 0, 0 and 1.
		intent.setData(Uri.parse(String.format(MainApplication.getInstance().getString(R.string.navi_amap_uri),
				"route", MainApplication.getInstance().getString(R.string.app_name), sourcePoint.latitude, sourcePoint.longitude,
				StringUtils.hasLength(sourcePoint.name) ? sourcePoint.name
						: MainApplication.getInstance().getString(R.string.navi_source_position), destPoint.latitude,
				destPoint.longitude,
				StringUtils.hasLength(destPoint.name) ? destPoint.name
						: MainApplication.getInstance().getString(R.string.navi_destination_position),
				0, 0, 1)));

		intent.addCategory(MainApplication.getInstance().getString(R.string.navi_amap_category));
		// Fixing the package limits resolution to that one app, so when it is not installed the
		// query below finds nothing and the method returns null.
		intent.setPackage(MainApplication.getInstance().getString(R.string.navi_amap_package));

		// 判断是否安装高德地图
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return (resolveInfos != null && resolveInfos.size() > 0) ? intent : null;
	}

	public static Intent naviWithBaiduMap(PointInfo sourcePoint, PointInfo destPoint) {
		if (sourcePoint == null) {
			logger.error("sourcePoint can not be null");
		}

		if (destPoint == null) {
			logger.error("destPoint can not be null");
		}
		PackageManager pm = MainApplication.getInstance().getPackageManager();
		try {
			// Intent.parseUri with flags 0 turns the whole formatted string into an intent. Its
			// template receives source coordinates and name, destination coordinates and name, the
			// mode "driving" and the app name, in that order.
			Intent intent = Intent.parseUri(
					String.format(MainApplication.getInstance().getString(R.string.navi_baidu_uri), sourcePoint.latitude,
							sourcePoint.longitude,
							StringUtils.hasLength(sourcePoint.name) ? sourcePoint.name
									: MainApplication.getInstance().getString(R.string.navi_source_position),
							destPoint.latitude, destPoint.longitude,
							StringUtils.hasLength(destPoint.name) ? destPoint.name
									: MainApplication.getInstance().getString(R.string.navi_destination_position),
							"driving",
							MainApplication.getInstance().getString(R.string.app_name)),
					0);
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return (resolveInfos != null && resolveInfos.size() > 0) ? intent : null;
		} catch (URISyntaxException e) {
			// A malformed URI is caught here and the method falls through to return null, the same
			// result as when no app resolves the intent.
			Utils.getStackTrace(e);
		}
		return null;
	}
}
