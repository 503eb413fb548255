/*
 * Static request builders: each method assembles a JSONObject of parameters, encodes or signs it,
 * and passes the URL, an optional signature and the callback to Network. getSignedUrl adds
 * timeStamp and nonceStr to the parameter object and appends its URL-safe Base64 JSON as the query
 * string. getHttpSign hashes that same Base64 text with the login token. Because getSignedUrl
 * mutates its argument, any signature or body encoded afterwards covers the added fields, which is
 * why several POST methods call it and discard the URL it returns.
 */
package com.norrovex.mobile.android.api;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.norrovex.mobile.android.common.ApiBackgroundCallback;
import com.norrovex.mobile.android.common.ApiMainCallback;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.common.Network;
import com.norrovex.mobile.android.util.LoginUtil;
import com.norrovex.mobile.android.util.NetworkUtil;
import com.norrovex.mobile.android.util.SignUtil;

import java.security.SecureRandom;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User api
 */
public class SettingApi extends BaseApi {

	private static final String TAG = SettingApi.class.getSimpleName();

	/**
	 * A single SecureRandom instance supplies the nonceStr for every signed request.
	 */
	private static final SecureRandom NONCE_RANDOM = new SecureRandom();

	public static void isLogin(ApiBackgroundCallback callback) {
		Log.d(TAG, "isLogin");
		Network.getWithPhpCookie(Env.H5_ME_INDEX(), callback);
	}

	/**
	 * 登录
	 */
	public static void login(String cellphone, String pwd, ApiMainCallback callback) {
		Log.d(TAG, "login");
		StringBuilder data = new StringBuilder();
		// Uri.encode percent-escapes the values so an & or = inside a phone number or password
		// cannot split the form body.
		data.append("username=").append(Uri.encode(cellphone));
		data.append("&pwd=").append(Uri.encode(pwd));
		Network.post(Env.H5_AJAX_LOGIN(), data.toString(), callback);
	}

	/**
	 * 获取所有项目列表
	 */
	public static void getAllProject(ApiBackgroundCallback callback) {

		try {
			Log.d(TAG, "getAllProject");
			JSONObject parameter = new JSONObject();
			parameter.put("fId", LoginUtil.getFId());
			// Sent without a header signature, unlike the account endpoints that pass getHttpSign
			// output to Network.get.
			String url = getSignedUrl(F_API_GET_ALL_PROJECTS(), parameter);
			Network.get(url, callback);
		} catch (Exception e) {
			Log.e(TAG, "getAllProject", e);
		}
	}

	/**
	 * 获取底部广告条
	 */
	public static void getBanner(ApiBackgroundCallback callback) {
		Log.d(TAG, "getBanner");
		Network.get(F_API_GET_BANNER(), callback);
	}

	/**
	 * get sign
	 * 
	 * @param parameter
	 * @return
	 */
	private static String getHttpSign(JSONObject parameter) {
		// Encodes the parameters as URL-safe Base64 JSON without line breaks and takes the MD5 of
		// that text plus "key=" plus the login token, upper-cased. It returns the SHA-1 of the
		// Base64 text followed by that MD5. A null parameter signs "{}"; any exception is printed
		// and an empty string returned.
		String ret = "";
		try {
			if (parameter == null) {
				parameter = new JSONObject();
			}
			String tmp = Base64.encodeToString(parameter.toString().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
			String md5Temp = SignUtil.getMd5(tmp + "key=" + LoginUtil.getFToken(), "UTF-8");
			ret = SignUtil.getSha1(tmp + md5Temp.toUpperCase());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获取推荐列表
	 */
	public static void getRecommendProjects(ApiMainCallback callback) {
		try {
			Log.d(TAG, "getRecommendProjects");
			JSONObject parameter = new JSONObject();
			parameter.put("fId", LoginUtil.getFId());
			parameter.put("custType", "2");
			String url = getSignedUrl(F_API_GET_RECOMMEND_PROJECTS(), parameter);
			Network.get(url, callback);
		} catch (Exception e) {
			Log.e(TAG, "getRecommendProjects", e);
		}
	}

	/**
	 * The payload is the whole query string, not key=value pairs: {"fId":"a"} becomes url?Base64
	 * of {"fId":"a","timeStamp":"<millis>","nonceStr":"<double>"}.
	 */
	private static String getSignedUrl(String url, JSONObject parameter) throws JSONException {
		if (parameter == null) {
			parameter = new JSONObject();
		}
		Date date = new Date();
		parameter.put("timeStamp", String.valueOf(date.getTime()));
		// nextDouble returns a value in [0, 1), so nonceStr is the decimal text of a number below
		// one.
		parameter.put("nonceStr", String.valueOf(NONCE_RANDOM.nextDouble()));
		Log.d(TAG, "getSignedUrl");
		String sign = Base64.encodeToString(parameter.toString().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
		return url + "?" + sign;
	}

	/**
	 * 启动页图片
	 */
	public static void getStartPage(ApiBackgroundCallback callback) {
		Log.d(TAG, "getStartPage");
		Network.get(F_API_START_PAGE(), callback);
	}

	/**
	 * 获取用户账户信息：个人中心，账户余额、收益
	 */
	public static void getUserAccountInfo(ApiMainCallback callback) {
		try {
			JSONObject parameter = new JSONObject();
			parameter.put("fId", LoginUtil.getFId());
			parameter.put("fToken", LoginUtil.getFToken());
			String url = getSignedUrl(F_API_GET_USER_ACCOUNT_INFO(), parameter);
			// Computed after getSignedUrl so the header signature covers the same fields as the
			// query payload, including timeStamp and nonceStr.
			String hSign = getHttpSign(parameter);
			Network.get(url, hSign, callback);
		} catch (JSONException e) {
			Log.e(TAG, "getUserAccountInfo", e);
		}
	}

	/**
	 * 获取用户基本信息
	 */
	public static void getUserBaseInfo(ApiMainCallback callback) {
		try {
			JSONObject parameter = new JSONObject();
			parameter.put("fId", LoginUtil.getFId());
			parameter.put("fToken", LoginUtil.getFToken());
			String url = getSignedUrl(F_API_GET_USER_BASE_INFO(), parameter);
			String hSign = getHttpSign(parameter);
			Network.get(url, hSign, callback);
		} catch (JSONException e) {
			Log.e(TAG, "getUserBaseInfo", e);
		}
	}

	/**
	 * 我的钱包
	 */
	public static void myWalletAccount(ApiMainCallback callback) {
		try {
			JSONObject parameter = new JSONObject();
			parameter.put("fId", LoginUtil.getFId());
			String url = getSignedUrl(F_API_MY_WALLET_ACCOUNT(), parameter);
			String hSign = getHttpSign(parameter);
			Network.get(url, hSign, callback);
		} catch (JSONException e) {
			Log.e(TAG, "myWalletAccount", e);
		}
	}

	/**
	 * 客户注册
	 */
	public static void register(String fCellphone, String fPasswd, String identCode, ApiMainCallback callback) {
		try {
			JSONObject parameter = new JSONObject();
			parameter.put("clientID", Env.http_context.get("client_uuid"));
			parameter.put("fromType", 4);
			parameter.put("fPasswd", fPasswd);
			parameter.put("fCellphone", fCellphone);
			parameter.put("phoneIdentCode", identCode);
			getSignedUrl(F_API_REGISTER(), parameter);
			String sign = Base64.encodeToString(parameter.toString().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
			// Posts to the plain endpoint with an empty second argument, where the other posts
			// pass getHttpSign output. The third argument is the Base64 parameters, including
			// timeStamp and nonceStr.
			Network.post(F_API_REGISTER(), "", sign, callback);
		} catch (Exception e) {
			Log.e(TAG, "register", e);
		}
	}

	/**
	 * 发送注册验证码
	 * 
	 * @param fCellphone
	 */
	public static void sendRegVcode(String fCellphone, ApiMainCallback callback) {
		try {
			JSONObject parameter = new JSONObject();
			// The device's local IP is the only field set here; the phone number travels in the
			// URL path instead.
			parameter.put("ip", NetworkUtil.getLocalIpAddress());
			getSignedUrl(F_API_SEND_REG_VCODE(), parameter);
			String hSign = getHttpSign(parameter);
			String sign = Base64.encodeToString(parameter.toString().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
			Network.post(F_API_SEND_REG_VCODE() + "/" + fCellphone, hSign, sign, callback);
		} catch (Exception e) {
			Log.e(TAG, "sendRegVcode", e);
		}
	}
	
	/**
	 * 校验验证码
	 * 
	 * @param fCellphone
	 * @param vCode
	 */
	public static void checkCaptcha(String fCellphone, String vCode, ApiMainCallback callback) {
		
		try {
			// Sends no parameters or signatures: both values go in the path and the signature
			// argument is empty.
			Network.get(F_API_CHECK_REG_VCODE()+"/"+fCellphone+"/"+vCode, "", callback);
		} catch (Exception e) {
			Log.e(TAG, "checkCaptcha",e);
		}
	}
	
	/**
	 * 我的钱包 - 投资记录列表
	 * @param callback
	 */
	public static void getWalletInvestHistory(ApiMainCallback callback) {
		try {
			JSONObject parameter = new JSONObject();
			parameter.put("fId", LoginUtil.getFId());
			// Requests a fixed first page of 20 rows; the activity shows whatever arrives in
			// data.rows.
			parameter.put("page", 1);
			parameter.put("rows", 20);
			getSignedUrl(F_API_GET_WALLET_INVEST_HISTORY(), parameter);
			String hSign = getHttpSign(parameter);
			String sign = Base64.encodeToString(parameter.toString().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
			Network.post(F_API_GET_WALLET_INVEST_HISTORY(), hSign, sign, callback);
		} catch (JSONException e) {
			Log.e(TAG, "getWalletInvestHistory", e);
		}
	}

}
