/*
 * Holds app-wide settings: the H5 base URL, page URLs built from it, lookup tables from URLs and
 * view ids to tabs and pages, and a table from app ids to Activity classes. Each page URL method
 * reads H5 when it is called, but init() copies the current URLs into the sets and maps. H5 must
 * therefore be set before init(), and changing it afterwards leaves the tables holding the old
 * URLs. open() starts an Activity either from a class plus key/value extras, or from a URI whose
 * "app" query parameter picks the class from APPS. BACKGROUND and HANDLER are the shared thread
 * pool and delivery handler that Network uses for requests and results.
 */
package com.norrovex.mobile.android.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.LaunchActivity;
import com.norrovex.mobile.android.activity.LoginLockActivity;
import com.norrovex.mobile.android.activity.MainActivity;
import com.norrovex.mobile.android.activity.SetLoginLockActivity;
import com.norrovex.mobile.android.activity.ShareActivity;
import com.norrovex.mobile.android.activity.WebViewActivity;
import com.norrovex.mobile.android.activity.more.AboutActivity;
import com.norrovex.mobile.android.activity.more.DeviceLockActivity;
import com.norrovex.mobile.android.activity.more.WeiXinActivity;
import com.norrovex.mobile.android.activity.register.Register1Activity;
import com.norrovex.mobile.android.activity.register.Register2Activity;
import com.norrovex.mobile.android.activity.register.Register3Activity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Env {
    public static final String H5_PROD = "https://m.app.example/";
    public static final String H5_TEST = "http://203.0.113.10/";
    public static final String H5_LOCAL = "http://192.168.1.110/branch/mnw-web-v2/";
    public static final String H5_RC = "https://rc-m.app.example/";

    public static String H5 = H5_PROD;

    /**
     * The asset and external pages below do not depend on H5, so they stay the same whichever base
     * is set.
     */
    public static String H5_INDEX_TEST() {
        return "file:///android_asset/index.html";
    }

    public static String H5_ERROR() {
        return "file:///android_asset/error.html";
    }

    public static String H5_BLANK() {
        return "file:///android_asset/blank.html";
    }

    public static String H5_WEI_XIN() {
        return "http://weixin.qq.com/r/YOUR_ACCOUNT_CODE";
    }

    public static String H5_REG_PROTOCOL() {
        return H5 + "Assist/regProtocol";
    }

    public static String H5_REGISTER_1() {
        return H5 + "Account/show/register1";
    }

    public static String H5_GESTURE_SETTING() {
        return H5 + "Assist/gestureSetting";
    }

    public static String H5_HOME() {
        return H5 + "Index/index";
    }

    public static String H5_PRODUCT() {
        return H5 + "Proj/lists";
    }

    public static String H5_PRODUCT_DETAIL() {
        return H5 + "proj/detail/";
    }

    /**
     * Only the exact type "wallet" selects the wallet path; any other type, including null, uses
     * the project path. For example, ("wallet", "42") gives H5 + "Wallet/index/42", and ("fix",
     * "42") gives H5 + "proj/detail/42".
     */
    public static String H5_PRODUCT_DETAIL(String type, String id) {
        if (TextUtils.equals("wallet", type)) {
            return H5_PRODUCT_WALLET_DETAIL() + id;
        } else {
            return H5_PRODUCT_DETAIL() + id;
        }
    }

    public static String H5_PRODUCT_WALLET_DETAIL() {
        return H5 + "Wallet/index/";
    }

    public static String H5_ME() {
        return H5 + "Account/show/login";
    }

    public static String H5_ME_INDEX() {
        return H5 + "Account/index";
    }

    public static String H5_ME_WITHDRAW() {
        return H5 + "Withdraw/index";
    }

    public static String H5_ME_RECHARGE() {
        return H5 + "Recharge/index";
    }

    public static String H5_ME_COUPON() {
        return H5 + "Account/coupon";
    }

    public static String H5_ME_FIX_DETAIL() {
        return H5 + "Account/myPro";
    }

    public static String H5_ME_WALLET_DETAIL() {
        return H5 + "Wallet/walletDetail";
    }

    public static String H5_ME_REMAINING() {
        return H5 + "Account/remaining";
    }

    public static String H5_ME_TOTAL_ASSET() {
        return H5 + "Account/totalAsset";
    }

    public static String H5_ME_MNB() {
        return H5 + "Mnb/my";
    }

    public static String H5_ME_INCOME() {
        return H5 + "Account/income";
    }

    public static String H5_ME_INCOME_LAST() {
        return H5 + "Account/incomeLast";
    }

    public static String H5_USER_CENTER() {
        return H5 + "Account/userCenter";
    }

    public static String H5_MORE() {
        return H5 + "Assist/index";
    }

    public static String H5_FORGET_LOGIN_PWD_1() {
        return H5 + "Pwd/show/forgetLoginPwd1";
    }

    /**
     * These sets are empty until init() fills them, and they match exact URL strings only, so a
     * URL with a query string or an extra slash is not a member.
     */
    public static final Set<String> H5_NATIVE_TAB_SET = new HashSet<>();
    public static final Set<String> H5_SHOW_TAB_SET = new HashSet<>();
    public static final Set<String> H5_CLEAR_HISTORY_SET = new HashSet<>();

    /**
     * URL 对应的 tabIndex
     */
    public static final Map<String, String> URL_TAB_INDEX = new HashMap<>();

    /**
     * Map layout ids to the page URL for each id; init() fills them.
     */
    public static final Map<Integer, String> MORE_ID_URL_INDEX = new HashMap<>();

    public static final Map<Integer, String> ME_ID_URL_INDEX = new HashMap<>();

    /**
     * Each call adds the URLs built from the current H5. Repeating it with the same H5 changes
     * nothing, but repeating it after H5 changes leaves the old entries in place beside the new
     * ones.
     */
    public static void init() {
        // The bare base URL is added so that the site root is treated the same as the home page.
        H5_SHOW_TAB_SET.add(H5);
        H5_SHOW_TAB_SET.add(H5_HOME());
        H5_SHOW_TAB_SET.add(H5_PRODUCT());
        H5_SHOW_TAB_SET.add(H5_MORE());
        H5_SHOW_TAB_SET.add(H5_ME_INDEX());
        H5_SHOW_TAB_SET.add(Env.H5_ERROR());
        H5_SHOW_TAB_SET.add(Env.H5_BLANK());

        H5_CLEAR_HISTORY_SET.add(H5);
        H5_CLEAR_HISTORY_SET.add(H5_HOME());
        H5_CLEAR_HISTORY_SET.add(H5_PRODUCT());
        H5_CLEAR_HISTORY_SET.add(H5_MORE());
        // The blank page is in the show-tab set but not here, and the login page H5_ME() is in
        // neither.
        H5_CLEAR_HISTORY_SET.add(Env.H5_ERROR());

        H5_NATIVE_TAB_SET.add(H5);
        H5_NATIVE_TAB_SET.add(H5_HOME());
        H5_NATIVE_TAB_SET.add(H5_PRODUCT());
        H5_NATIVE_TAB_SET.add(H5_ME());
        H5_NATIVE_TAB_SET.add(H5_ME_INDEX());
        H5_NATIVE_TAB_SET.add(H5_MORE());

        // Several URLs can share one tab. Both the bare base and the home page map to TAB_1, and
        // the login page and the account index both map to TAB_3.
        URL_TAB_INDEX.put(H5, MainActivity.TAB_1);
        URL_TAB_INDEX.put(H5_HOME(), MainActivity.TAB_1);
        URL_TAB_INDEX.put(H5_PRODUCT(), MainActivity.TAB_2);
        URL_TAB_INDEX.put(H5_ME(), MainActivity.TAB_3);
        URL_TAB_INDEX.put(H5_ME_INDEX(), MainActivity.TAB_3);
        URL_TAB_INDEX.put(H5_MORE(), MainActivity.TAB_4);

        MORE_ID_URL_INDEX.put(R.id.more_safe, H5_MORE_SAFE());
        MORE_ID_URL_INDEX.put(R.id.more_help, H5_MORE_HELP());
        MORE_ID_URL_INDEX.put(R.id.more_share, H5_MORE_SHARE());

        ME_ID_URL_INDEX.put(R.id.me_recharge, H5_ME_RECHARGE());
        ME_ID_URL_INDEX.put(R.id.me_withdraw, H5_ME_WITHDRAW());
        ME_ID_URL_INDEX.put(R.id.me_total_asset_container, H5_ME_TOTAL_ASSET());
        ME_ID_URL_INDEX.put(R.id.me_available_asset_container, H5_ME_REMAINING());
        ME_ID_URL_INDEX.put(R.id.me_total_profit_container, H5_ME_INCOME());
        ME_ID_URL_INDEX.put(R.id.me_yesterday_profit_container, H5_ME_INCOME_LAST());
        ME_ID_URL_INDEX.put(R.id.me_wallet_container, H5_ME_WALLET_DETAIL());
        ME_ID_URL_INDEX.put(R.id.me_fix_container, H5_ME_FIX_DETAIL());
        ME_ID_URL_INDEX.put(R.id.me_maobaobi_container, H5_ME_MNB());
        ME_ID_URL_INDEX.put(R.id.me_coupon_container, H5_ME_COUPON());
    }

    public static String H5_AJAX_LOGIN() {
        return H5 + "Account/ajaxLogin";
    }

    public static String H5_LOGOUT() {
        return H5 + "Account/logout";
    }

    public static String H5_MORE_HELP() {
        return H5 + "Assist/help";
    }

    public static String H5_MORE_SAFE() {
        return H5 + "Assist/safe";
    }

    public static String H5_MORE_ABOUT() {
        return H5 + "Assist/intro";
    }

    public static String H5_MORE_SHARE() {
        return H5 + "Assist/download";
    }

    /**
     * Headers sent on every request: Network.http() applies these first and then the per-call
     * headers, so a per-call header with the same name replaces the one set here. It is a plain
     * HashMap that the pool threads read.
     */
    public static Map<String, String> http_context = new HashMap<>();

    /**
     * Filled in the static initializer rather than in init(), so open(Activity, Uri) can resolve
     * ids before init() runs.
     */
    public static final Map<String, Class> APPS = new HashMap<>();

    static {
        APPS.put("000001", LaunchActivity.class);
        APPS.put("000002", MainActivity.class);
        APPS.put("000003", SetLoginLockActivity.class);
        APPS.put("000004", LoginLockActivity.class);
        APPS.put("000005", WebViewActivity.class);
        APPS.put("000006", ShareActivity.class);
        APPS.put("000007", AboutActivity.class);
        APPS.put("000008", WeiXinActivity.class);
        APPS.put("000009", DeviceLockActivity.class);
        APPS.put("001001", Register1Activity.class);
        APPS.put("001002", Register2Activity.class);
        APPS.put("001003", Register3Activity.class);
    }

    /**
     * Ten threads with an unbounded queue. An eleventh concurrent task waits in the queue rather
     * than being rejected, and the zero keep-alive has no effect because the core and maximum
     * sizes are equal.
     */
    public static final ThreadPoolExecutor BACKGROUND = new ThreadPoolExecutor(
            10,
            10,
            0,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>()
    );

    /**
     * The no-argument Handler binds to the Looper of whichever thread first loads Env, and every
     * ApiMainCallback runs on that thread. It throws if that thread has no Looper.
     */
    public static final Handler HANDLER = new Handler();

    public static boolean is_network_ok = false;

    /**
     * params alternate key, value, key, value. For example, ("id", "7", "type", "wallet") adds the
     * extras id=7 and type=wallet. A null or odd-length list adds no extras, but the Activity is
     * still started.
     */
    public static void open(Activity activity, Class clz, String... params) {
        Intent it = new Intent(activity, clz);
        if (params == null || params.length % 2 != 0) {
            // do nothing
        } else {
            for (int i = 0; i < params.length; i = i + 2) {
                it.putExtra(params[i], params[i + 1]);
            }
        }
        activity.startActivity(it);
    }

    /**
     * The Activity is started only when the "app" parameter matches a key in APPS. A null uri, a
     * missing parameter or an unknown id gives a null class, and the call does nothing. Every
     * query parameter, "app" included, is copied as a String extra, so "?app=000005&url=x" starts
     * WebViewActivity with the extras app and url.
     */
    public static void open(Activity activity, Uri uri) {
        String aid = "";
        if (uri != null) {
            aid = uri.getQueryParameter("app");
        }
        Class clz = Env.APPS.get(aid);
        if (clz != null) {
            Intent it = new Intent(activity, clz);
            for (String name : uri.getQueryParameterNames()) {
                it.putExtra(name, uri.getQueryParameter(name));
            }
            activity.startActivity(it);
        }
    }
}
