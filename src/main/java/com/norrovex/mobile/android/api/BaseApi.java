/*
 * Builds server endpoint URLs by string concatenation: F_DOMAIN_CURRENT, then mnw-war/api/ or
 * mnw-war/webapp/, then a module path, then a method name. Every builder is a method that reads
 * F_DOMAIN_CURRENT on each call, so reassigning that field redirects all URLs built afterwards.
 * For example F_API_MY_WALLET_ACCOUNT() yields F_DOMAIN_CURRENT +
 * "mnw-war/api/wallet/myWalletAccount".
 */
package com.norrovex.mobile.android.api;

public class BaseApi {

	public static String F_DOMAIN_PROD = "https://api.wallet-service.example:8443/";
	public static String F_DOMAIN_RC = "https://rc-api.wallet-service.example:8443/";
	public static String F_DOMAIN_TEST = "http://203.0.113.10:8080/";
	public static String F_DOMAIN_DEV = "http://203.0.113.11:8080/";
	/**
	 * Takes the value of F_DOMAIN_PROD at class load, so later changes to F_DOMAIN_PROD do not
	 * reach it, and the builders below read only this field.
	 */
	public static String F_DOMAIN_CURRENT = F_DOMAIN_PROD;

	public static String F_DOMAIN_API() {
		return F_DOMAIN_CURRENT + "mnw-war/api/";
	}

	public static String F_DOMAIN_WEBAPP() {
		return F_DOMAIN_CURRENT + "mnw-war/webapp/";
	}

	public static String F_API_ASSET() {
		return F_DOMAIN_API() + "asset/";
	}

	public static String F_API_PROJECT() {
		return F_DOMAIN_API() + "project/";
	}

	public static String F_API_SETTING() {
		return F_DOMAIN_API() + "SettingInfor/";
	}

	public static String F_API_USERACCOUNT() {
		return F_DOMAIN_API() + "userAccount/";
	}

	public static String F_API_USER_INFO() {
		return F_DOMAIN_API() + "userInfo/";
	}
	
	public static String F_API_WALLET() {
		return F_DOMAIN_API() + "wallet/";
	}

	/**
	 * WebApp api:用于配置化
	 */
	public static String F_WEBAPP_SETTING() {
		// Rooted at the webapp path, not the api path, so banner URLs differ from the api
		// endpoints in their second segment.
		return F_DOMAIN_WEBAPP() + "setting/setting-info/";
	}

	/**
	 * (get)获取启动页图片地址
	 */
	public static String F_API_START_PAGE() {
		// The start page lives under the api SettingInfor module, while the banner uses the webapp
		// setting path.
		return F_API_SETTING() + "getAppStartPage";
	}

	/**
	 * 底部广告条+消息条 获取底部广告条+消息条数据
	 */
	public static String F_API_GET_BANNER() {
		return F_WEBAPP_SETTING() + "get-banner";
	}

	/**
	 * 获取用户账户信息：个人中心，账户余额、收益
	 */
	public static String F_API_GET_USER_ACCOUNT_INFO() {
		return F_API_ASSET() + "getUserAccountInfo";
	}

	/**
	 * 获取基本信息
	 */
	public static String F_API_GET_USER_BASE_INFO() {
		return F_API_USER_INFO() + "getUserBaseInfo";
	}
	
	/**
	 * 我的钱包
	 */
	public static String F_API_MY_WALLET_ACCOUNT() {
		return F_API_WALLET() + "myWalletAccount";
	}

	/**
	 * 获取所有项目列表
	 */
	public static String F_API_GET_ALL_PROJECTS() {
		return F_API_PROJECT() + "getAllProject";
	}

	/**
	 * 获取推荐列表
	 */
	public static String F_API_GET_RECOMMEND_PROJECTS() {
		return F_API_PROJECT() + "getRecommendProjects";
	}

	/**
	 * 发送注册验证码
	 */
	public static String F_API_SEND_REG_VCODE() {
		return F_API_USERACCOUNT() + "sendRegVcode";
	}

	/**
	 * 校验验证码
	 */
	public static String F_API_CHECK_REG_VCODE() {
		return F_API_USERACCOUNT() + "checkRegVCode";
	}
	
	/**
	 * 注册
	 */
	public static String F_API_REGISTER() {
		return F_API_USERACCOUNT() + "register";
	}
	
	/** 钱包投资记录列表
	 */
	public static String F_API_GET_WALLET_INVEST_HISTORY() {
		return F_API_WALLET() + "getWalletInvestHistory";
	}
}
