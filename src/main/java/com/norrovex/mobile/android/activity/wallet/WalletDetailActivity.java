/*
 * Shows a wallet summary of four figures and a list of investment history rows. onCreate sets the
 * layout, then initViews binds the views and starts two SettingApi requests, but only when
 * NetworkUtil reports a connection. Each response callback posts a Runnable to Env.HANDLER. That
 * Runnable either fills the four TextViews or builds a new WalletDetailListAdapter from the
 * returned rows and attaches it to the list. The activity and its inner classes share the view
 * fields and the adapter field, so initViews must run before any response is handled.
 */
package com.norrovex.mobile.android.activity.wallet;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.BaseActivity;
import com.norrovex.mobile.android.adapter.WalletDetailListAdapter;
import com.norrovex.mobile.android.api.SettingApi;
import com.norrovex.mobile.android.common.ApiMainCallback;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包详细界面
 */
public class WalletDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = WalletDetailActivity.class.getSimpleName();
	private ListView walletListView;
	private WalletDetailListAdapter walletDetailListAdapter;
	private TextView totalAssetTV;// 总资产
	private TextView previousProfitTV;// 昨日收益
	private TextView totalProfitTV;// 累计收益
	private TextView averageInterestTV;// 平均收益

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting them after content
		// is added makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_walletdetail);
		// Runs after setContentView because findViewById returns null until the layout is set, and
		// initListeners relies on walletListView being bound here.
		initViews();
		initListeners();
		initializeDatas();

	}

	private void initListeners() {
		walletListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		walletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	private void initViews() {

		walletListView = (ListView) this.findViewById(R.id.wallet_listview);
		totalAssetTV = (TextView) this.findViewById(R.id.wd_tv_2);
		previousProfitTV = (TextView) this.findViewById(R.id.wd_tv_4);
		totalProfitTV = (TextView) this.findViewById(R.id.wd_tv_5);
		averageInterestTV = (TextView) this.findViewById(R.id.wd_tv_7);
		// When offline no request is sent, so the TextViews keep the layout's text and the list
		// stays without an adapter.
		if (NetworkUtil.isAvailable()) {
			// The two requests are independent and their responses may be handled in either order,
			// since each touches different views.
			SettingApi.myWalletAccount(new MyWalletAccountCallback());
			SettingApi.getWalletInvestHistory(new GetWalletInvestHistoryCallback());
		}
	}

	private void initializeDatas() {

		walletDetailListAdapter = new WalletDetailListAdapter(this);
	}

	/**
	 * Fills the list with ten identical sample rows carrying the four keys the adapter reads,
	 * replacing any adapter already attached.
	 */
	private void walletListStub() throws JSONException {

		JSONArray walletList = new JSONArray();
		for (int i = 0; i < 10; i++) {
			JSONObject wallet = new JSONObject();
			wallet.put("fName", "日活宝");
			wallet.put("assetAmount", "15,070.79");
			wallet.put("interest", "5.2%");
			wallet.put("fPreviousProfit", "2.09");
			walletList.put(i, wallet);
		}
		walletDetailListAdapter = new WalletDetailListAdapter(this);
		walletDetailListAdapter.setWalletList(walletList);
		walletListView.setAdapter(walletDetailListAdapter);
	}

	/**
	 * Hands the response to Env.HANDLER so the view updates happen in MyWalletAccountMain on that
	 * handler's thread rather than in the callback itself.
	 */
	class MyWalletAccountCallback implements ApiMainCallback {
		private static final String TAG = "MyWalletAccountCallback";

		@Override
		public void runCallback(JSONObject fJson) {
			Log.d(TAG, "runCallback");
			Env.HANDLER.post(new MyWalletAccountMain(fJson));
		}
	}

	class MyWalletAccountMain implements Runnable {
		private static final String TAG = "MyWalletAccountMain";
		private JSONObject walletAccount;
		private JSONObject fJson;

		public MyWalletAccountMain(JSONObject fJson) {
			this.fJson = fJson;
		}

		@Override
		public void run() {
			Log.d(TAG, "MyWalletAccountMain.run");
			try {
				// Expects {"data": {totalAsset, previousProfit, totalProfit, averageInterest}}.
				// Fields are set in order, so if totalProfit is missing the first two TextViews
				// are updated, getString throws, and the last two keep their old text.
				if (fJson != null && fJson.has("data")) {
					walletAccount = fJson.getJSONObject("data");
					if (walletAccount != null) {
						totalAssetTV.setText(walletAccount.getString("totalAsset"));// 总资产
						previousProfitTV.setText(walletAccount.getString("previousProfit"));// 昨日收益
						totalProfitTV.setText(walletAccount.getString("totalProfit"));// 累计收益
						averageInterestTV.setText(walletAccount.getString("averageInterest"));// 平均收益
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "run,", e);
			}
		}
	}

	class GetWalletInvestHistoryCallback implements ApiMainCallback {
		private static final String TAG = "GetWalletInvestHistoryCallback";

		@Override
		public void runCallback(JSONObject json) {
			Env.HANDLER.post(new GetWalletInvestHistoryMain(json));
		}
	}

	class GetWalletInvestHistoryMain implements Runnable {
		private static final String TAG = "GetWalletInvestHistoryMain";
		private JSONArray walletList;
		private JSONObject fJson;

		public GetWalletInvestHistoryMain(JSONObject fJson) {
			this.fJson = fJson;
		}

		@Override
		public void run() {
			try {
				// Expects data.rows as an array, and each response builds a fresh adapter that
				// replaces the attached one. If data or rows is missing, the JSONException is
				// logged and the list keeps its previous adapter.
				if (fJson != null && fJson.has("data")) {
					walletList = fJson.getJSONObject("data").getJSONArray("rows");
					// The outer activity is passed because the adapter constructor casts its
					// context to WalletDetailActivity.
					walletDetailListAdapter = new WalletDetailListAdapter(WalletDetailActivity.this);
					walletDetailListAdapter.setWalletList(walletList);
					walletListView.setAdapter(walletDetailListAdapter);
				}
			} catch (JSONException e) {
				Log.e(TAG, "run", e);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}
}
