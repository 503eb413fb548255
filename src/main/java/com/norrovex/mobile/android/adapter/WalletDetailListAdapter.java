/*
 * Adapts a JSONArray of wallet objects to list rows, each showing the string values of fName,
 * assetAmount, interest and fPreviousProfit. Rows are recycled through a ViewHolder kept in each
 * view's tag. The array is read on every getView call, so callers set it with setWalletList before
 * attaching the adapter, as the activity does.
 */
package com.norrovex.mobile.android.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.wallet.WalletDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My wallet list
 */
public class WalletDetailListAdapter extends BaseAdapter {

	private static final String TAG = WalletDetailListAdapter.class.getSimpleName();
	private Context context;
	private int screenWidth = 0;
	private JSONArray walletList;

	/**
	 * The context must be a WalletDetailActivity; any other Context fails the cast with
	 * ClassCastException.
	 */
	public WalletDetailListAdapter(Context c) {
		context = c;
		DisplayMetrics dm = new DisplayMetrics();
		((WalletDetailActivity) c).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	@Override
	public int getCount() {

		// A null list reports zero rows, so the ListView does not call getView before
		// setWalletList.
		return walletList != null ? walletList.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there is no list or the position is out of range, since JSONArray.get
		// throws JSONException there.
		Object ret = null;
		if (walletList != null) {
			try {
				ret = walletList.get(position);
			} catch (JSONException e) {
				Log.e(TAG, "WalletDetailListAdapter.getItem,", e);
			}
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View ret = convertView;
		ViewHolder holder;
		try {
			// A recycled view already carries its holder from setTag below; a fresh view gets its
			// four TextViews looked up once.
			if (convertView != null) {
				holder = (ViewHolder) ret.getTag();
			} else {
				holder = new ViewHolder();
				ret = LayoutInflater.from(this.context).inflate(R.layout.item_wallet, null);

				holder.fNameTV = (TextView) ret.findViewById(R.id.item_wallet_fName);
				holder.assetAmountTV = (TextView) ret.findViewById(R.id.item_wallet_assetAmount);
				holder.interestTV = (TextView) ret.findViewById(R.id.item_wallet_interest);
				holder.fPreviousProfitTV = (TextView) ret.findViewById(R.id.item_wallet_fPreviousProfit);
				ret.setTag(holder);
			}

			// If a key is missing, getString throws after the earlier fields are set, so on a
			// recycled view the later fields keep the previous row's text.
			JSONObject wallet = walletList.getJSONObject(position);
			if (wallet != null) {
				holder.fNameTV.setText(wallet.getString("fName"));
				holder.assetAmountTV.setText(wallet.getString("assetAmount"));
				holder.interestTV.setText(wallet.getString("interest"));
				holder.fPreviousProfitTV.setText(wallet.getString("fPreviousProfit"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return ret;
	}

	private class ViewHolder {
		private TextView fNameTV;
		private TextView assetAmountTV;
		private TextView interestTV;
		private TextView fPreviousProfitTV;
	}

	public JSONArray getWalletList() {
		return walletList;
	}

	public void setWalletList(JSONArray walletList) {
		this.walletList = walletList;
	}

}
