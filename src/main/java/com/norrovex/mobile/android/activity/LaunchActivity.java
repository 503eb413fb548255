/*
 * Splash screen that restores saved API and H5 hosts, sets up the image loader, starts two server
 * requests (the start-page picture and a session check), and schedules a jump to the gesture-lock
 * screen two seconds later. It then registers the push client and fills the shared
 * Env.http_context map with app and device details. The two requests answer through callbacks that
 * run independently of the timed jump. Errors in push or context setup are logged, not thrown.
 */
package com.norrovex.mobile.android.activity;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.api.BaseApi;
import com.norrovex.mobile.android.api.SettingApi;
import com.norrovex.mobile.android.common.ApiBackgroundCallback;
import com.norrovex.mobile.android.common.ApiMainCallback;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.LoginUtil;
import com.norrovex.mobile.android.util.OSUtil;
import com.norrovex.mobile.android.util.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

public class LaunchActivity extends BaseActivity {

	private static String		TAG	= LaunchActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here: saved hosts are restored before any request is sent, and the image
		// loader is initialised before downloadLaunchPic, whose callback calls loadImageSync on
		// it.
		setContentView(R.layout.activity_launch);

		// API地址
		initApi();
		// 页面版本
		initH5();
		// 初始化图片加载组件
		initImageLoader();
		// 下载欢迎图
		downloadLaunchPic();
		// (并)检测是否登录
		checkLogin();
		// 延迟跳转页面
		delayLaunchPage();
		// Push registration comes before bindApi because bindApi reads the push client id. Any
		// Throwable from either step is only logged.
		try {
			// 绑定个推
			bindGetui();
			// 绑定服务器
			bindApi();
		} catch (final Throwable e) {
			Log.e(TAG, "onCreate", e);
		}
	}

	/**
	 * 封装公用参数，绑定服务器
	 */
	private void bindApi() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Each put stores a string in the shared Env.http_context map. OSUtil.initHttpContext
			// is called only after every entry is in place.
			Env.http_context.put("server_versions", String.valueOf(packageInfo.versionCode)); // 升级版本号
			Env.http_context.put("client_type", "android"); // 终端类型
			Env.http_context.put("app_version_name", packageInfo.versionName); // 版本名称 
			// 个推参数
			Env.http_context.put("client_uuid", PushManager.getInstance().getClientid(this)); // 个推设备号
			// 操作系统
			try {
				// This has its own try, so a failure reading the OS release still lets the channel
				// entry and initHttpContext run.
				Env.http_context.put("system_versions", Build.VERSION.RELEASE); // 操作系统版本号设备系统版本号
			} catch (final Throwable e) {
				Log.e(TAG, "system_versions", e);
			}
			// 渠道
			Env.http_context.put("channel", getResources().getString(R.string.channel)); // 接入渠道
			OSUtil.initHttpContext();
		} catch (final Throwable e) {
			Log.e(TAG, "onCreate", e);
		}
	}

	/**
	 * 读取保存的API地址
	 */
	private void initApi() {
		// An empty or missing saved value keeps the current BaseApi.F_DOMAIN_CURRENT, so the saved
		// host overrides it only when set.
		final String host = PreferencesUtil.getString("API_HOST");
		if (!TextUtils.isEmpty(host)) {
			BaseApi.F_DOMAIN_CURRENT = host;
		}
		Log.d(TAG, "initApi," + BaseApi.F_DOMAIN_CURRENT);
	}

	/**
	 * 读取保存的H5地址
	 */
	private void initH5() {
		final String host = PreferencesUtil.getString("H5_HOST");
		if (!TextUtils.isEmpty(host)) {
			Env.H5 = host;
		}
		Env.init();
		Log.d(TAG, "initH5," + Env.H5);
	}

	/**
	 * 初始化图片加载组件
	 */
	private void initImageLoader() {
		final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 下载欢迎图
	 */
	private void downloadLaunchPic() {
		SettingApi.getStartPage(new ApiBackgroundCallback() {
			@Override
			public void runCallback(JSONObject result) {
				Log.d(TAG, "onCreate,runCallback," + result);
				if (result != null) {
					JSONObject data = result.optJSONObject("data");
					if (data != null) {
						Log.d(TAG, "data," + data);
						// Without f3xImgUrl the bundled asset image is loaded instead. A null
						// result or missing data leaves the layout's image unchanged.
						String url = data.optString("f3xImgUrl", "assets://welcome_288.png");
						Log.d(TAG, "url," + url);
						// bitmap
						final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
						Log.d(TAG, "bitmap," + bitmap);
						Env.HANDLER.post(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "onCreate,Env.HANDLER.post()");
								// 设置图片
								ImageView imageView = (ImageView) findViewById(R.id.launch_image);
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 检测是否登录，否则退出登录
	 */
	private void checkLogin() {
		SettingApi.isLogin(new ApiBackgroundCallback() {
			@Override
			public void runCallback(JSONObject result) {
				Log.d(TAG, "isLogin," + result);
				if (result == null) {
					LoginUtil.logout();
				} else {
					SettingApi.getUserBaseInfo(new ApiMainCallback() {
						@Override
						public void runCallback(JSONObject result) {
							// Only a reply carrying code equal to 0 keeps the session. For
							// example, {"code":0} stays logged in, while a null reply, a reply
							// without code, or {"code":1} logs out.
							boolean isLogout = result == null || !result.has("code") || result.optInt("code") != 0;
							if (isLogout) {
								LoginUtil.logout();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 延迟跳转
	 */
	private void delayLaunchPage() {
		// This runs 2000 ms after onCreate whether or not the requests have answered. It opens the
		// lock screen in "login" mode and finishes, so back cannot return here.
		Env.HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() { // 跳转手势密码页面
				Env.open(LaunchActivity.this, LoginLockActivity.class, "action", "login");
				finish(); // 最后finish
			}
		}, 2000);
	}

	/**
	 * 绑定个推
	 */
	private void bindGetui() {
		PushManager.getInstance().initialize(this.getApplicationContext());
	}
}
