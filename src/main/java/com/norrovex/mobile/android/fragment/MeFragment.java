/*
 * Shows the signed-in user's account figures on the tab_2 page and opens web pages for each tapped
 * section. onCreateView requests the account info; GetUserAccountInfoMain checks the reply, keeps
 * its data object in fData and writes each amount into its view. onViewCreated stores the activity
 * and makes this fragment the click handler for the sections, and onClick opens WebViewActivity
 * with a URL chosen by view id. The income link uses fData, so it works only after a reply has
 * been accepted.
 */
package com.norrovex.mobile.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.MainActivity;
import com.norrovex.mobile.android.activity.WebViewActivity;
import com.norrovex.mobile.android.api.SettingApi;
import com.norrovex.mobile.android.common.ApiMainCallback;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.MoneyUtil;

import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = MeFragment.class.getSimpleName();

	/**
	 * Updates the views only if the page is open and on tab_2 and the reply carries code 0 and a
	 * data field; for example {"code":1} is dropped.
	 */
	class GetUserAccountInfoMain implements ApiMainCallback {

		@Override
		public void runCallback(final JSONObject data) {
			// 页面退出时就不再进行数据刷新
			if (fActivity == null) {
				return;
			}
			// 只有当前为个人中心时，才刷新数据
			if (fActivity.fCurrentTab != R.id.tab_2) {
				return;
			}
			if (data == null) {
				return;
			}
			// 没有返回码
			if (!data.has("code")) {
				return;
			}
			// 返回码非0
			if (data.optInt("code") != 0) {
				return;
			}
			// 登录用户账户数据
			if (!data.has("data")) {
				return;
			}
			Log.d(TAG, "GetUserAccountInfoMain," + data.toString());
			// Kept so onClick can build the income link; each accepted reply replaces it. The
			// amounts and percentages below go through formatFen, and a missing field reaches it
			// as NaN from optDouble; virtualAsset and couponCount are read as longs, 0 when
			// missing, and go through formatYuan.
			fData = data.optJSONObject("data");
			((TextView) fActivity.findViewById(R.id.me_total_asset)).setText(MoneyUtil.formatFen(fData.optDouble("totalAsset")));
			((TextView) fActivity.findViewById(R.id.me_available_asset)).setText(MoneyUtil.formatFen(fData.optDouble("availableAsset")));
			((TextView) fActivity.findViewById(R.id.me_total_profit)).setText(MoneyUtil.formatFen(fData.optDouble("totalProfit")));
			((TextView) fActivity.findViewById(R.id.me_yesterday_profit)).setText(MoneyUtil.formatFen(fData.optDouble("previousProfit")));
			((TextView) fActivity.findViewById(R.id.me_wallet_total_asset)).setText(MoneyUtil.formatFen(fData.optDouble("walletTotalAsset")));
			((TextView) fActivity.findViewById(R.id.me_wallet_yesterday_profit)).setText(MoneyUtil.formatFen(fData.optDouble("walletPreviousProfit")));
			((TextView) fActivity.findViewById(R.id.me_wallet_total_profit)).setText(MoneyUtil.formatFen(fData.optDouble("walletTotalProfit")));
			((TextView) fActivity.findViewById(R.id.me_wallet_total_asset_percent)).setText(MoneyUtil.formatFen(fData.optDouble("walletAssetPercent")) + "%");
			((TextView) fActivity.findViewById(R.id.me_wallet_yesterday_profit_percent)).setText(MoneyUtil.formatFen(fData.optDouble("walletPreviousPercent")) + "%");
			((TextView) fActivity.findViewById(R.id.me_fix_total_asset)).setText(MoneyUtil.formatFen(fData.optDouble("fixedTotalAsset")));
			((TextView) fActivity.findViewById(R.id.me_fix_yesterday_profit)).setText(MoneyUtil.formatFen(fData.optDouble("fixedPreviousProfit")));
			((TextView) fActivity.findViewById(R.id.me_fix_total_profit)).setText(MoneyUtil.formatFen(fData.optDouble("fixedTotalProfit")));
			((TextView) fActivity.findViewById(R.id.me_fix_total_asset_percent)).setText(MoneyUtil.formatFen(fData.optDouble("fixAssetPercent")) + "%");
			((TextView) fActivity.findViewById(R.id.me_fix_yesterday_profit_percent)).setText(MoneyUtil.formatFen(fData.optDouble("fixPreviousPercent")) + "%");
			// 单位为元
			((TextView) fActivity.findViewById(R.id.me_virtual_asset)).setText(MoneyUtil.formatYuan(fData.optLong("virtualAsset")));
			((TextView) fActivity.findViewById(R.id.me_coupon_asset)).setText(MoneyUtil.formatYuan(fData.optLong("couponCount")) + "张");
		}
	}

	private MainActivity fActivity;
	/**
	 * Null until the first accepted reply.
	 */
	private JSONObject fData;

	@Override
	public void onClick(View view) {
		// Only the total-profit section builds its URL here; every other view looks its URL up by
		// its id in Env.ME_ID_URL_INDEX.
		int id = view.getId();
		if (id == R.id.me_total_profit_container) {
			// The raw optDouble value becomes a path segment, e.g. a profit of 123 appends
			// "/123.0". Until the account figures have arrived the tap does nothing.
			if (fData != null) {
				Env.open(fActivity, WebViewActivity.class, "url", Env.H5_ME_INCOME() + "/" + fData.optDouble("totalProfit"));
			}
		} else {
			Env.open(fActivity, WebViewActivity.class, "url", Env.ME_ID_URL_INDEX.get(id));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// The request is sent before fActivity is set in onViewCreated, so a reply that arrives
		// first fails the null check and is dropped.
		SettingApi.getUserAccountInfo(new GetUserAccountInfoMain());
		return inflater.inflate(R.layout.fragment_me, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fActivity = (MainActivity) getActivity();
		// Each listed section routes its tap to onClick.
		fActivity.findViewById(R.id.me_recharge).setOnClickListener(this);
		fActivity.findViewById(R.id.me_withdraw).setOnClickListener(this);
		fActivity.findViewById(R.id.me_total_asset_container).setOnClickListener(this);
		fActivity.findViewById(R.id.me_available_asset_container).setOnClickListener(this);
		fActivity.findViewById(R.id.me_total_profit_container).setOnClickListener(this);
		fActivity.findViewById(R.id.me_yesterday_profit_container).setOnClickListener(this);
		fActivity.findViewById(R.id.me_wallet_container).setOnClickListener(this);
		fActivity.findViewById(R.id.me_fix_container).setOnClickListener(this);
		fActivity.findViewById(R.id.me_maobaobi_container).setOnClickListener(this);
		fActivity.findViewById(R.id.me_coupon_container).setOnClickListener(this);
	}
}
