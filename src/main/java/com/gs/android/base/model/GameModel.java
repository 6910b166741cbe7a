/*
 * Holds process-wide app, device, channel and role settings in static fields, read elsewhere
 * through static getters. Most fields are filled by init from the host Context, the bundled asset
 * files and the utility helpers; role and server names come only through setters. Until init runs,
 * values are null or their declared defaults, and any setter can overwrite a value afterwards.
 * Nothing here is synchronized, so threads share plain static fields.
 */
package com.gs.android.base.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.gs.android.base.utils.HwIdHelper;
import com.gs.android.base.utils.KeyUtils;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class GameModel {

	public static String adjust_revenue_token;
	public static String third_advertising_app_token;
	
	private static Context applicationContext;
	private static String platform = "google";// 平台
	private static String platform_type = "3";
	private static String merchant_id;
	private static String app_id;
	private static String server_id;
	private static String app_key;
	private static String app_ver;// 游戏应用内部版本名号
	private static String app_ver_code;
	private static String dp;// 分辨率
	private static String channel_id;// 渠道
	private static String ad_ext;// 渠道的附加参数
	private static String udid;// 设备ID
	private static String net = "";// 网络连接类型
	private static String operators = "";// 运营商
	private static String model = "";// 手机型号
	private static String pf_ver = "";// Android版本
	private static String lang = "cn";
	private static String trace_id = "";
	private static String role_id;
	private static String role_name;
	private static String server_name;
	private static String isRoot;// 是否 root
	private static String sdk_log_type = "1";
	/**
	 * 用于加密保存用户信息的秘钥
	 */
	private static String key;

	/**
	 * Calling init again replaces every value below with freshly read ones. The caller's context
	 * is still used for the reads, and getDp needs it to be an Activity.
	 */
	public static void init(final Context context, String merchantId, String appId, String serverId, String appKey) {
		// Only the application context is kept in the static field, so no Activity is held here.
		applicationContext = context.getApplicationContext();
		GSData.sdkConfig = new SDKConfig(applicationContext);
		GameModel.merchant_id = merchantId;
		GameModel.app_id = appId;
		GameModel.server_id = serverId;
		GameModel.app_key = appKey;
		// Fills app_ver and app_ver_code as a side effect rather than through a return value.
		getAppVersion(context);
		dp = getDp(context);
		channel_id = getAssetsChannel(context);
		ad_ext = getAssetsExt(context);
		udid = HwIdHelper.getUdid(context);
		// Model reuses this key and fetches one from KeyUtils itself only while this is still
		// empty.
		key = KeyUtils.getsInstance(context).getKey();
		isRoot = Utils.isRoot();
		pf_ver = Utils.getPfVer(context);
		model = Utils.getModel(context);
		operators = Utils.getOperator(context);
		net = Utils.getNetWork(context);
		// Both sides compare a different constant with "xm" and are false, so init always sets
		// platform to "google", replacing any earlier setPlatform value.
		if (GSConstants.SDK_TYPE_KRO.equals("xm") || GSConstants.SDK_TYPE_XMKO.equals("xm")) {
			setPlatform("one-store");
		} else {
			setPlatform("google");
		}
	}

	/**
	 * 返回 Application Context
	 */
	public static Context getApplicationContext() {
		// Null until init runs; CollectionApi.saveLog hands this to FileUtils for its cache file.
		return applicationContext;
	}

	public static String getApp_id() {
		return app_id;
	}

	public static String getServer_id() {
		return server_id;
	}

	public static String getMerchant_id() {
		return merchant_id;
	}

	public static String getApp_key() {
		return app_key;
	}

	public static String getApp_ver() {
		return app_ver;
	}

	public static String getApp_ver_code() {
		return app_ver_code;
	}

	public static String getDp() {
		return dp;
	}

	public static String getChannel_id() {
		return channel_id;
	}

	public static String getAd_ext() {
		return ad_ext;
	}

	public static String getUdid() {
		return udid;
	}
	
	public static String getServer_name() {
		return server_name;
	}

	public static void setServer_name(String server_name) {
		GameModel.server_name = server_name;
	}

	public static String getRole_id() {
		return role_id;
	}

	public static void setRole_id(String role_id) {
		GameModel.role_id = role_id;
	}

	public static String getRole_name() {
		return role_name;
	}

	public static void setRole_name(String role_name) {
		GameModel.role_name = role_name;
	}
	
	/*
	 * 获取渠道号
	 */
	private static String getAssetsChannel(Context context) {
		// The channel is the first line of distributor.txt in the app's assets, as read by
		// getAssets.
		String filename = "distributor.txt";
		String result = GameModel.getAssets(context, filename);
		if (result == null) {
			return "1";
		} else {
			return result;
		}
	}

	/**
	 * 获取渠道的附加参数
	 */
	private static String getAssetsExt(Context context) {

		// Unlike the channel, no default is applied; whatever getAssets returns is stored as
		// ad_ext.
		String filename = "ext.txt";
		return getAssets(context, filename);
	}


	/**
	 * 获取应用内部版本名号
	 */
	private static void getAppVersion(Context context) {
		// On NameNotFoundException, the trace is logged and both version fields keep their earlier
		// values, null on the first init. versionCode is the int turned to text, so 42 becomes
		// "42".
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			app_ver = packInfo.versionName;
			app_ver_code = String.valueOf(packInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.printExceptionStackTrace(e);
		}
	}

	/** 读取 assets 中 .txt 文件的第一行 */
	private static String getAssets(Context context, String filename) {
		// Once the try begins, the result becomes "". A file that is missing, empty or unreadable
		// therefore yields an empty string, and only the first line of a longer file is kept.
		String result = null;
		try {
			InputStreamReader inputReader = null;
			result = "";
			try {
				// Tries the AssetManager first; if that throws, it falls back to the class-loader
				// resource assets/<filename>. If that lookup also finds nothing, the reader
				// constructor throws on the null stream and the outer catch returns the empty
				// string.
				inputReader = new InputStreamReader(context.getResources().getAssets().open(filename));
			} catch (Exception e) {
				inputReader = new InputStreamReader(context.getClass().getClassLoader().getResourceAsStream("assets/" + filename));
			}
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line;
			if ((line = bufReader.readLine()) != null) {
				result = line;
			}
			inputReader.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 获取分辨率
	 */
	private static String getDp(Context context) {
		// The cast requires an Activity; any other Context throws ClassCastException, which is
		// caught and leaves "". Otherwise the result is width*height in pixels, such as
		// "1080*2340".
		String dp = "";
		try {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			dp = dm.widthPixels + "*" + dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dp;
	}

	/**
	 * 获取操作系统支持的 ABI 版本, 用逗号分开
	 * 
	 * @return SUPPORTED_ABIS, or CPU_ABI and CPU_ABI2 on older versions
	 */
	@SuppressWarnings("deprecation")
	private static String getSupportedAbis() {
		// Returns "unknown" on any failure. API 21 and later use every supported ABI, while older
		// devices use CPU_ABI and CPU_ABI2. Entries that are empty or equal to "unknown" are
		// skipped.
		String abiStr = "unknown";
		try {
			String[] versionAbis;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				versionAbis = Build.SUPPORTED_ABIS;
			} else {
				versionAbis = new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
			}

			final StringBuilder abiBuilder = new StringBuilder();
			for (final String abi : versionAbis) {
				if (!TextUtils.isEmpty(abi) && !TextUtils.equals(abi, "unknown")) {
					abiBuilder.append(abi).append(',');
				}
			}
			// Removes the trailing comma: ["arm64-v8a","armeabi-v7a"] builds
			// "arm64-v8a,armeabi-v7a," and ends as "arm64-v8a,armeabi-v7a". If every entry was
			// skipped, the builder is empty, charAt(-1) throws, and the catch keeps "unknown".
			final int lastCommaCharIndex = abiBuilder.length() - 1;
			if (abiBuilder.charAt(lastCommaCharIndex) == ',') {
				abiBuilder.deleteCharAt(lastCommaCharIndex);
			}

			abiStr = abiBuilder.toString();
		} catch (Exception e) {
		}
		return abiStr;
	}

	/**
	 * Null before init; Model fills it from KeyUtils on first use if it is still empty.
	 */
	public static String getKey() {
		return key;
	}

	public static void setKey(String key) {
		GameModel.key = key;
	}

	public static void setApp_id(String app_id) {
		GameModel.app_id = app_id;
	}

	public static void setServer_id(String server_id) {
		GameModel.server_id = server_id;
	}

	public static void setMerchant_id(String merchant_id) {
		GameModel.merchant_id = merchant_id;
	}

	public static void setApp_key(String app_key) {
		GameModel.app_key = app_key;
	}

	public static void setApp_ver(String app_ver) {
		GameModel.app_ver = app_ver;
	}

	public static void setApp_ver_code(String app_ver_code) {
		GameModel.app_ver_code = app_ver_code;
	}

	public static void setDp(String dp) {
		GameModel.dp = dp;
	}

	public static void setChannel_id(String channel_id) {
		GameModel.channel_id = channel_id;
	}

	public static void setAd_ext(String ad_ext) {
		GameModel.ad_ext = ad_ext;
	}

	public static void setUdid(String udid) {
		GameModel.udid = udid;
	}

	public static String getPlatform() {
		return platform;
	}

	/**
	 * init overwrites this each time it runs, so a value set before init does not survive.
	 */
	public static void setPlatform(String platform) {
		GameModel.platform = platform;
	}

	public static String getPlatform_type() {
		return platform_type;
	}

	public static void setPlatform_type(String platform_type) {
		GameModel.platform_type = platform_type;
	}

	public static String getNet() {
		return net;
	}

	public static void setNet(String net) {
		GameModel.net = net;
	}

	public static String getOperators() {
		return operators;
	}

	public static void setOperators(String operators) {
		GameModel.operators = operators;
	}

	public static String getModel() {
		return model;
	}

	public static void setModel(String model) {
		GameModel.model = model;
	}

	public static String getPf_ver() {
		return pf_ver;
	}

	public static void setPf_ver(String pf_ver) {
		GameModel.pf_ver = pf_ver;
	}

	public static String getLang() {
		return lang;
	}

	public static void setLang(String lang) {
		GameModel.lang = lang;
	}

	public static String getTrace_id() {
		return trace_id;
	}

	public static void setTrace_id(String trace_id) {
		GameModel.trace_id = trace_id;
	}

	public static String getIsRoot() {
		return isRoot;
	}

	public static void setIsRoot(String isRoot) {
		GameModel.isRoot = isRoot;
	}

	public static String getSdk_log_type() {
		return sdk_log_type;
	}

	public static void setSdk_log_type(String sdk_log_type) {
		GameModel.sdk_log_type = sdk_log_type;
	}
}
