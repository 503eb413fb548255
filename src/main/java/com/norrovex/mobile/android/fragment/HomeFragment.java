/*
 * Builds the home tab: on view creation it requests banners and recommended projects through
 * SettingApi, and each reply fills its own part of the screen. Banner replies go to
 * GetBannerBackground, which loads every image with loadImageSync, attaches each Bitmap to its
 * banner object, then posts GetBannerMain through Env.HANDLER to build the image pages, the dot
 * row, a looping MyPagerAdapter and a MyOnPageChangeListener sharing the same dot list. The
 * product reply fills the product card and the buy button. Both screen updates stop when fActivity
 * is null, which is set in onViewCreated and cleared in onDestroyView, or when the current tab is
 * not tab_0.
 */
package com.norrovex.mobile.android.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.MainActivity;
import com.norrovex.mobile.android.activity.WebViewActivity;
import com.norrovex.mobile.android.api.SettingApi;
import com.norrovex.mobile.android.common.ApiBackgroundCallback;
import com.norrovex.mobile.android.common.ApiMainCallback;
import com.norrovex.mobile.android.common.Env;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

	private static final String TAG = HomeFragment.class.getSimpleName();

	private static final String KEY_DATA = "data";
	/**
	 * Not a server field: GetBannerBackground adds it to each banner object to carry the loaded
	 * Bitmap to GetBannerMain.
	 */
	private static final String KEY_BITMAP = "key_bitmap";

	/**
	 * Runs after GetBannerBackground and expects the array it prepared, with each entry's image
	 * already under KEY_BITMAP.
	 */
	class GetBannerMain implements Runnable {
		private JSONArray fData;

		public GetBannerMain(JSONArray dataArray) {
			fData = dataArray;
		}

		@Override
		public void run() {
			// 页面退出时就不再进行数据刷新
			if (fActivity == null) {
				return;
			}
			// 只有当前为首页时，才刷新数据
			if (fActivity.fCurrentTab != R.id.tab_0) {
				return;
			}
			// One page per banner in array order, each bound to its own JSON object for clicks; an
			// entry with no bitmap gets setImageBitmap(null), so the page has no image.
			List<ImageView> imageViewList = new ArrayList<ImageView>();
			for (int i = 0; i < fData.length(); i++) {
				JSONObject data = fData.optJSONObject(i);
				ImageView child = new ImageView(fActivity);
				child.setImageBitmap((Bitmap) data.opt(KEY_BITMAP));
				child.setOnClickListener(new AdOnClickListener(data));
				imageViewList.add(child);
			}

			// 动态生成小圆点，提示用户当前在第几个图片
			// 未选中的为灰色
			// 选中的为蓝色
			LinearLayout dots = (LinearLayout) fActivity
					.findViewById(R.id.home_viewpager_navigation_bar);
			// Clears the dots from an earlier reply so a repeat reply does not append a second
			// row.
			dots.removeAllViews();
			final List<ImageView> tips = new ArrayList<ImageView>();
			for (int i = 0; i < fData.length(); i++) {
				ImageView child = new ImageView(fActivity);
				child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tips.add(child);
				// Dot 0 starts blue, which matches preIndex starting at 0 in
				// MyOnPageChangeListener.
				if (i == 0) {
					child.setBackgroundResource(R.drawable.shape_blue_dot);
				} else {
					child.setBackgroundResource(R.drawable.shape_gray_dot);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				params.leftMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.dp5);
				params.rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.dp5);
				dots.addView(child, params);
			}

			// A new adapter and listener are built on each reply; the listener gets the same tips
			// list, so dot i stands for page i modulo the banner count.
			MyPagerAdapter adapter = new MyPagerAdapter(imageViewList);
			ViewPager viewPager = (ViewPager) fActivity.findViewById(R.id.home_viewpager);
			viewPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// This setter keeps a single listener, so the one from an earlier reply is replaced
			// rather than added to.
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener(tips));
		}
	}

	class GetRecommendProductMain implements ApiMainCallback {
		@Override
		public void runCallback(JSONObject data) {
			// 页面退出时就不再进行数据刷新
			if (fActivity == null) {
				return;
			}
			// 只有当前为首页时，才刷新数据
			if (fActivity.fCurrentTab != R.id.tab_0) {
				return;
			}
			// 空指针时，直接返回
			if (data == null) {
				return;
			}
			// data为空时，直接返回
			if (!data.has(KEY_DATA)) {
				return;
			}
			// 获取不到数据时，直接返回
			JSONArray array = data.optJSONArray(KEY_DATA);
			if (array == null || array.length() == 0) {
				return;
			}
			// Only the first project is shown; the rest of the array is ignored.
			JSONObject product = array.optJSONObject(0);
			// The opt getters return 0 or "" for a missing field, so a missing flag shows the hot
			// icon and a missing category leaves the period text unchanged.
			int isNoviciate = product.optInt("fIsNoviciate");
			int rootCategoryId = product.optInt("rootCategoryId");
			String name = product.optString("fName");
			String subtitle = product.optString("fSubtitle");
			String annualBaseInterest = product.optString("fAnnualBaseInterest");
			String period = product.optString("fPeriod");
			int periodType = product.optInt("fPeriodType");
			int frozenDuration = product.optInt("fFrozenDuration");
			int investable = product.optInt("fInvestable");

			// 新手标、热销标
			ImageView logo = (ImageView) fActivity.findViewById(R.id.home_product_logo);
			if (isNoviciate == 1) {
				logo.setBackgroundResource(R.drawable.icon_product_new);
			} else {
				logo.setBackgroundResource(R.drawable.icon_product_hot);
			}
			// 产品名字
			TextView nameView = (TextView) fActivity.findViewById(R.id.home_product_name);
			nameView.setText(name);
			// 产品描述
			TextView subtitleView = (TextView) fActivity.findViewById(R.id.home_product_name_mark);
			subtitleView.setText(subtitle);
			// 产品年化 
			TextView annualBaseInterestView = (TextView) fActivity.findViewById(R.id.home_product_annual_base_interest);
			annualBaseInterestView.setText(annualBaseInterest);
			// 产品期限
			TextView periodView = (TextView) fActivity.findViewById(R.id.home_product_period);
			// Category 1 with frozenDuration 7 shows "7+N", with 0 it shows the any-time text;
			// category 2 shows fPeriod as sent; any other category leaves the view as it was.
			if (rootCategoryId == 1) {
				// 活期存赎期设为"N"
				if (frozenDuration != 0) {
					periodView.setText(frozenDuration + "+N");
				} else {
					periodView.setText("随存随取");
				}
			} else if (rootCategoryId == 2) {
				periodView.setText(period);
			}
			// 产品期限单位
			TextView periodUnitView = (TextView) fActivity.findViewById(R.id.home_product_period_unit);
			// 1 selects the month unit and 2 the day unit; any other value leaves the unit text
			// unchanged.
			if (periodType == 1) {
				periodUnitView.setText("月");
			} else if (periodType == 2) {
				periodUnitView.setText("天");
			}

			// 投资按钮
			// 确定按钮点击后的动作
			Button buy = (Button) fActivity.findViewById(R.id.home_product_buy);
			// The listener is attached before the state switch, so a disabled button still holds
			// it but gets no clicks until a later reply enables it.
			buy.setOnClickListener(new ProductBuyOnClickListener(product));
			// Category 1 is always enabled whatever fInvestable says; otherwise 1 and 3 disable
			// the button, 2 enables it, and any other value keeps its earlier text and state.
			if (rootCategoryId == 1) {
				buy.setText("立即转入");
				buy.setBackgroundResource(R.drawable.shape_blue_button);
				buy.setEnabled(true);
			} else {
				// 按投资状态设置按钮
				switch (investable) {
				case 1:
					buy.setText("开始");
					buy.setBackgroundResource(R.drawable.shape_gray_button);
					buy.setEnabled(false);
					break;
				case 2:
					buy.setText("立即抢购");
					buy.setBackgroundResource(R.drawable.shape_blue_button);
					buy.setEnabled(true);
					break;
				case 3:
					buy.setText("售罄");
					buy.setBackgroundResource(R.drawable.shape_gray_button);
					buy.setEnabled(false);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Opens the product detail page; a non-zero isWalletProject passes type "wallet", otherwise an
	 * empty type, and a missing fId passes "".
	 */
	class ProductBuyOnClickListener implements View.OnClickListener {
		private static final String TAG = "ProductBuyOnClickListener";

		private JSONObject fProduct;

		public ProductBuyOnClickListener(JSONObject product) {
			fProduct = product;
		}

		@Override
		public void onClick(View v) {
			Log.d(TAG, "onClick," + fProduct);
			String productId = fProduct.optString("fId", "");
			boolean isWalletProject = fProduct.optInt("isWalletProject", 0) != 0;
			String type = (isWalletProject ? "wallet" : "");
			Env.open(fActivity, WebViewActivity.class, "url", Env.H5_PRODUCT_DETAIL(type, productId));
		}
	}

	private class GetBannerBackground implements ApiBackgroundCallback {
		@Override
		public void runCallback(JSONObject data) {
			Log.d(TAG, "getBanner,runCallback");
			if (data == null) {
				return;
			}
			JSONArray array = data.optJSONArray(KEY_DATA);
			// An error reply carries no data array.
			if (array == null) {
				return;
			}
			// Images load one after another, so nothing is shown until every URL has been tried.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				Log.d(TAG, object.toString());
				String url = object.optString("url");
				Log.d(TAG, "url=" + url);
				ImageLoader loader = ImageLoader.getInstance();
				// 结合ImageLoader类的loadImageSync方法在异步线程中完成网络图片的获取
				Bitmap bitmap = loader.loadImageSync(url);
				try {
					object.put(KEY_BITMAP, bitmap);
				} catch (JSONException e) {
					Log.d(TAG, "", e);
				}
			}
			// Posts even for an empty array, which clears the dots and installs an adapter with no
			// pages.
			Env.HANDLER.post(new GetBannerMain(array));
		}
	}

	/**
	 * Looping adapter: the count is Integer.MAX_VALUE and each position maps onto the real list by
	 * modulo. An empty list has no pages, since its size is the divisor.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private static final String TAG = "MyPagerAdapter";

		private List<ImageView> fImageViewList;

		public MyPagerAdapter(List<ImageView> data) {
			fImageViewList = data;
		}

		/**
		 * The page view is left in the container; instantiateItem detaches it from its old parent
		 * before it is used again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.d(TAG, "destroyItem," + position);
		}

		@Override
		public int getCount() {
			return fImageViewList.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d(TAG, "instantiateItem,position=" + position);
			// With 3 banners, position 5 gives index 2, the third image.
			int newPosition = position % fImageViewList.size();
			Log.d(TAG, "instantiateItem,position=" + newPosition);
			View child = fImageViewList.get(newPosition);
			// The same ImageView serves positions 2, 5, 8 and so on, and a View can have only one
			// parent, so addView would throw if it were not detached first.
			ViewParent parent = child.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(child);
			}
			container.addView(child);
			return child;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private static final String TAG = "MyOnPageChangeListener";

		private List<ImageView> fTips;
		/**
		 * Holds an index already reduced modulo the dot count, never a raw pager position.
		 */
		private int preIndex = 0;

		public MyOnPageChangeListener(List<ImageView> tips) {
			fTips = tips;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * 此方法在页面被显示的时候回调。改变小圆点的选中状态。
		 */
		@Override
		public void onPageSelected(int position) {
			// With 3 dots, selecting position 4 turns the previous dot gray and dot 1 blue, then
			// stores 1.
			Log.d(TAG, "onPageSelected," + position);
			if (preIndex >= 0) {
				// 把之前的设为正常样式
				fTips.get(preIndex % fTips.size()).setBackgroundResource(R.drawable.shape_gray_dot);
			}
			// 设置当前显示的小圆点为选中状态
			fTips.get(position % fTips.size()).setBackgroundResource(R.drawable.shape_blue_dot);
			// 更新位置
			preIndex = position % fTips.size();
		}
	}

	/**
	 * Opens the ad page with share parameters appended to adUrl.
	 */
	class AdOnClickListener implements View.OnClickListener {
		private static final String TAG = "AdOnClickListener";

		private JSONObject fAd;

		public AdOnClickListener(JSONObject ad) {
			fAd = ad;
		}

		@Override
		public void onClick(View v) {
			Log.d(TAG, "onClick");
			String url = fAd.optString("adUrl");
			// Adds a dummy query so every later parameter can start with "&"; a missing adUrl
			// becomes "" and so yields "?1=1&wei_xin_title=..." alone.
			if (!url.contains("?")) {
				url += "?1=1";
			}
			// A missing share field still adds its parameter, with an empty value. Values are
			// URL-encoded.
			url += "&wei_xin_title=" + Uri.encode(fAd.optString("shareTitle", ""));
			url += "&wei_xin_body=" + Uri.encode(fAd.optString("shareDesc", ""));
			url += "&wei_xin_image=" + Uri.encode(fAd.optString("sharePicUrl", ""));
			url += "&share_url=" + Uri.encode(fAd.optString("shareUrl", ""));
			url += "&sms_body=" + Uri.encode(fAd.optString("shareSmsContent", ""));
			Env.open(fActivity, WebViewActivity.class, "url", url);
		}
	}

	/**
	 * Set in onViewCreated and cleared in onDestroyView; every reply handler checks it before
	 * touching views.
	 */
	private MainActivity fActivity;

	/**
	 * Both requests go out at once and their replies are handled independently, in whatever order
	 * they arrive.
	 */
	public void initViews() {
		SettingApi.getBanner(new GetBannerBackground());
		SettingApi.getRecommendProjects(new GetRecommendProductMain());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host must be a MainActivity, otherwise the cast throws; views are then looked up
		// through the activity.
		fActivity = (MainActivity) getActivity();
		initViews();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Replies that arrive after the page is gone are dropped by the fActivity null checks.
		fActivity = null;
	}

}
