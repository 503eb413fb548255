/*
 * Four-tab home screen. Each tab's click-target id keys an icon, a label and a fragment in
 * separate maps, and openFragment is the single path that highlights a tab and swaps its fragment
 * into the container. Other screens can pick a tab by sending an intent whose "tab" extra is "1"
 * to "4", which fNameIdIndex turns into a view id. The third tab needs login and sends the user to
 * LoginActivity instead. Back is intercepted so that two presses within two seconds are needed to
 * close.
 */
package com.norrovex.mobile.android.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.fragment.HomeFragment;
import com.norrovex.mobile.android.fragment.MeFragment;
import com.norrovex.mobile.android.fragment.MoreFragment;
import com.norrovex.mobile.android.fragment.ProductFragment;
import com.norrovex.mobile.android.util.FragmentUtil;
import com.norrovex.mobile.android.util.LoginUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MainActivity extends BaseActivity implements OnClickListener {

	private static String							TAG		= MainActivity.class.getSimpleName();

	/**
	 * These are the values for the KEY_TAB extra. TAB_1 to TAB_4 map in order to R.id.tab_0 to
	 * R.id.tab_3.
	 */
	public static final String						KEY_TAB	= "tab";
	public static final String						TAB_1	= "1";
	public static final String						TAB_2	= "2";
	public static final String						TAB_3	= "3";
	public static final String						TAB_4	= "4";

	/**
	 * All four maps are filled in initViews and keyed by the same four tab ids (fNameIdIndex maps
	 * names to them), so any new tab must be added to each.
	 */
	public Map<String, Integer>						fNameIdIndex;
	public Map<Integer, ImageButton>				fImageButtonIndex;
	public Map<Integer, TextView>					fTextViewIndex;
	public Map<Integer, Fragment>					fFragmentIndex;
	public View										fFragmentContainer;

	// 存储当前所选择的tab
	public int										fCurrentTab		= -1;
	/**
	 * This holds the time of the last back press that showed the toast. Starting at -1 makes the
	 * first press always show it.
	 */
	public long										clickBackTime	= -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		super.onNewIntent(intent);
		int tabId = R.id.tab_0;
		// A missing, empty or unknown tab name falls back to the first tab: "3" gives R.id.tab_2,
		// while "9" gives R.id.tab_0.
		if (intent.hasExtra(KEY_TAB)) {
			String tab = intent.getStringExtra(KEY_TAB);
			if (!TextUtils.isEmpty(tab) && fNameIdIndex.containsKey(tab)) {
				tabId = fNameIdIndex.get(tab);
			}
		}
		openFragment(tabId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return false;
	}

	/**
	 * 退出操作
	 */
	private void exit() {
		// Example: a press at 10,000 ms shows the toast and stores that time. A press at 11,500
		// (1,500 later) finishes, but one at 12,500 shows the toast again and resets the time.
		if (System.currentTimeMillis() - clickBackTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退键退出程序", Toast.LENGTH_SHORT).show();
			clickBackTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * 初始化当前页面View
	 */
	private void initViews() {
		Log.d(TAG, "initViews");
		// These clickable containers' ids are the keys of every map below and what onClick passes
		// to openFragment.
		int[] ids = {R.id.tab_0, R.id.tab_1, R.id.tab_2, R.id.tab_3};
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// Key -> ButtonView
		fImageButtonIndex = new HashMap<Integer, ImageButton>();
		fImageButtonIndex.put(R.id.tab_0, (ImageButton) findViewById(R.id.tab_button_0));
		fImageButtonIndex.put(R.id.tab_1, (ImageButton) findViewById(R.id.tab_button_1));
		fImageButtonIndex.put(R.id.tab_2, (ImageButton) findViewById(R.id.tab_button_2));
		fImageButtonIndex.put(R.id.tab_3, (ImageButton) findViewById(R.id.tab_button_3));
		// Key -> TextView
		fTextViewIndex = new HashMap<Integer, TextView>();
		fTextViewIndex.put(R.id.tab_0, (TextView) findViewById(R.id.tab_text_0));
		fTextViewIndex.put(R.id.tab_1, (TextView) findViewById(R.id.tab_text_1));
		fTextViewIndex.put(R.id.tab_2, (TextView) findViewById(R.id.tab_text_2));
		fTextViewIndex.put(R.id.tab_3, (TextView) findViewById(R.id.tab_text_3));
		// Key -> Fragment
		fFragmentIndex = new HashMap<Integer, Fragment>();
		// Each fragment is created once here and reused every time its tab is opened.
		fFragmentIndex.put(R.id.tab_0, new HomeFragment());
		fFragmentIndex.put(R.id.tab_1, new ProductFragment());
		fFragmentIndex.put(R.id.tab_2, new MeFragment());
		fFragmentIndex.put(R.id.tab_3, new MoreFragment());
		// Name -> Id
		fNameIdIndex = new HashMap<String, Integer>();
		fNameIdIndex.put(TAB_1, R.id.tab_0);
		fNameIdIndex.put(TAB_2, R.id.tab_1);
		fNameIdIndex.put(TAB_3, R.id.tab_2);
		fNameIdIndex.put(TAB_4, R.id.tab_3);
		// 设置 Fragment容器
		fFragmentContainer = findViewById(R.id.activity_main_fragment_container);
		// 设置默认选中第一个
		openFragment(R.id.tab_0);
	}

	/**
	 * 选择TAB
	 * @param tabId
	 */
	private void tab(int tabId) {
		Log.d(TAG, "tab," + tabId);
		// 切换对应状态的ImageButton
		Set<Entry<Integer, ImageButton>> imageButtonSet = fImageButtonIndex.entrySet();
		for (Entry<Integer, ImageButton> entry : imageButtonSet) {
			// Only the icon whose key equals tabId is selected and all others are deselected, so
			// the previous tab needs no separate reset.
			entry.getValue().setSelected(entry.getKey().equals(tabId));
		}
		// 修改对应状态的TextView颜色
		Set<Entry<Integer, TextView>> textViewSet = fTextViewIndex.entrySet();
		for (Entry<Integer, TextView> entry : textViewSet) {
			int color = entry.getKey().equals(tabId) ? getResources().getColor(R.color.tab_font_color_current) : getResources().getColor(R.color.tab_font_color);
			entry.getValue().setTextColor(color);
		}
	}

	public void openFragment(int id) {
		// fCurrentTab is updated even when the login redirect is taken, while the visible tab and
		// fragment stay as they were.
		fCurrentTab = id;
		// After a successful login, LoginActivity reopens this activity with tab "3", which maps
		// back to this tab.
		if (id == R.id.tab_2 && !LoginUtil.isLogin()) {
			Env.open(MainActivity.this, LoginActivity.class);
		} else {
			// 切换页面状态
			tab(id);
			// 更换内容视图
			FragmentUtil.replace(this, R.id.activity_main_fragment_container, fFragmentIndex.get(id));
		}
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick");
		// The clicked view's id is the tab key, since only the four tab containers register this
		// listener.
		openFragment(v.getId());
	}
}
