/*
 * Shows the product tab as one list. onCreateView starts getAllProject when the network is
 * available; the callback posts GetAllProjectMain to Env.HANDLER, which, only while tab_1 is
 * current, flattens the response into one JSONArray of header rows and product rows, each tagged
 * with "_type", and sets MyAdapter and the click listener on product_list. MyAdapter inflates a
 * row for each position and passes it to the setter that matches its _type. Clicking a product
 * opens its detail page in a web view, or the login screen when there is no login. fActivity is
 * set in onViewCreated, and the later steps check it before use.
 */
package com.norrovex.mobile.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovex.mobile.android.R;
import com.norrovex.mobile.android.activity.LoginActivity;
import com.norrovex.mobile.android.activity.MainActivity;
import com.norrovex.mobile.android.activity.WebViewActivity;
import com.norrovex.mobile.android.api.SettingApi;
import com.norrovex.mobile.android.common.ApiBackgroundCallback;
import com.norrovex.mobile.android.common.Env;
import com.norrovex.mobile.android.util.LoginUtil;
import com.norrovex.mobile.android.util.MoneyUtil;
import com.norrovex.mobile.android.util.NetworkUtil;
import com.norrovex.mobile.android.widget.CircularProgressBar;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFragment extends Fragment {
    private static final String TAG = ProductFragment.class.getSimpleName();
    /**
     * Set in onViewCreated; GetAllProjectMain and the click listener skip their work while it is
     * null, and MyAdapter takes its inflater from it.
     */
    private MainActivity fActivity;

    /**
     * Inflates a section header row and stores its icon and text views in itemView for
     * setGroupView.
     */
    private View initGroupView(LayoutInflater inflater, ItemView itemView) {
        View view = inflater.inflate(R.layout.item_product_group, null);
        //icon
        itemView.item_product_group_icon = (ImageView) view.findViewById(R.id.item_product_group_icon);
        //mark
        itemView.item_product_group_mark = (TextView) view.findViewById(R.id.item_product_group_mark);
        return view;
    }

    /**
     * Inflates a product row and caches every widget the four product setters write; the row's fId
     * is copied from the item.
     */
    private View initItemView(LayoutInflater inflater, ItemView itemView, JSONObject item) {
        View view = inflater.inflate(R.layout.item_product, null);
        itemView.fId = item.optString("fId");
        //标题
        itemView.item_product_title = (TextView) view.findViewById(R.id.item_product_title);
        itemView.item_product_mark = (TextView) view.findViewById(R.id.item_product_mark);
        //icon
        itemView.item_product_icon_bi = (ImageView) view.findViewById(R.id.item_product_icon_bi);
        itemView.item_product_icon_quan = (LinearLayout) view.findViewById(R.id.item_product_icon_quan);
        itemView.item_product_column_1_title = (TextView) view.findViewById(R.id.item_product_column_1_title);
        itemView.item_product_column_1_title_mark = (TextView) view.findViewById(R.id.item_product_column_1_title_mark);
        itemView.item_product_column_1_mark = (TextView) view.findViewById(R.id.item_product_column_1_mark);
        itemView.item_product_column_2_title = (TextView) view.findViewById(R.id.item_product_column_2_title);
        itemView.item_product_column_2_title_mark = (TextView) view.findViewById(R.id.item_product_column_2_title_mark);
        itemView.item_product_column_2_mark = (TextView) view.findViewById(R.id.item_product_column_2_mark);
        itemView.item_product_column_3_title = (TextView) view.findViewById(R.id.item_product_column_3_title);
        itemView.item_product_column_3_title_mark = (TextView) view.findViewById(R.id.item_product_column_3_title_mark);
        itemView.item_product_column_3_mark = (TextView) view.findViewById(R.id.item_product_column_3_mark);
        itemView.item_product_column_3_text = (LinearLayout) view.findViewById(R.id.item_product_column_3_text);
        itemView.item_product_column_3_progress = (CircularProgressBar) view.findViewById(R.id.item_product_column_3_progress);
        return view;
    }

    //setFix
    private void setFix(ItemView itemView, JSONObject item) {
        //column 3
        itemView.item_product_column_3_text.setVisibility(View.INVISIBLE);
        // Fixed-income rows show the circular progress in column 3 instead of the text block;
        // setFixProcess fills it. INVISIBLE keeps the hidden views' space, so rows of all kinds
        // line up.
        itemView.item_product_column_3_progress.setVisibility(View.VISIBLE);
        //icon
        itemView.item_product_icon_bi.setVisibility(View.INVISIBLE);
        // The coupon icon shows only when isCouponProject is present and equals 1; any other value
        // or a missing key hides it.
        if (item.has("isCouponProject") && item.optInt("isCouponProject") == 1) {
            itemView.item_product_icon_quan.setVisibility(View.VISIBLE);
        } else {
            itemView.item_product_icon_quan.setVisibility(View.INVISIBLE);
        }
        //标题
        itemView.item_product_title.setText(item.optString("fName"));
        //副标题
        itemView.item_product_mark.setText(item.optString("fSubtitle"));
        //column 1
        itemView.item_product_column_1_title.setText(item.optString("fAnnualBaseInterest"));
        // Column 1 is the rate from fAnnualBaseInterest with a percent suffix, and column 2 the
        // period from fPeriod with a day unit.
        itemView.item_product_column_1_title_mark.setText("%");
        itemView.item_product_column_1_mark.setText("约定年化");
        //column 2
        itemView.item_product_column_2_title.setText(item.optString("fPeriod"));
        itemView.item_product_column_2_title_mark.setText("天");
        itemView.item_product_column_2_mark.setText("投资期限");

        //column 3 => process
        setFixProcess(itemView, item);
    }

    //setFixProcess
    private void setFixProcess(ItemView itemView, JSONObject item) {
        // getResources needs the fragment to be attached. Gray marks only the sold-out state; the
        // other states use red.
        int colorGray = getResources().getColor(R.color.gray_FFE9E9E9);
        int colorRed = getResources().getColor(R.color.red_FFFF5500);
        // fInvestable picks one of three states; any other value, including a missing key which
        // optInt reads as 0, leaves the progress bar as inflated.
        switch (item.optInt("fInvestable")) {
            case 1:
                //即将启动
                long startInvestLine = item.optLong("startInvestLine");
                // startInvestLine is read as epoch milliseconds. Hours and minutes come from the
                // device time zone; minutes always have two digits.
                Date date = new Date(startInvestLine);
                // An upcoming product shows an empty ring with its start time: a start at 9:05
                // local time gives "9:05" above the start label, with hours unpadded and minutes
                // padded to two digits.
                itemView.item_product_column_3_progress.setPercent(0, colorRed, date.getHours() + ":" + String.format("%02d", date.getMinutes()) + "\n开始", colorRed);
                break;
            case 2:
                //在售
                int fAlreadyFinancingAmount = item.optInt("fAlreadyFinancingAmount");//已经融资
                // Both amounts are read as ints, so fractional amounts are cut. The ratio is
                // scaled to CircularProgressBar.MAX, and the multiply is done in long so the
                // product can exceed the int range before the divide; for example 2500000 raised
                // of 10000000 gives a quarter of MAX.
                int fFinancingAmount = item.optInt("fFinancingAmount");//可以融资
                //fAlreadyFinancingAmount/fFinancingAmount
                int percent = (int) ((long) fAlreadyFinancingAmount * CircularProgressBar.MAX / fFinancingAmount);
                // The ring label is MoneyUtil.formatPercent applied to the same scaled value.
                itemView.item_product_column_3_progress.setPercent(percent, colorRed, MoneyUtil.formatPercent(percent), colorRed);
                break;
            case 3:
                //已售罄
                itemView.item_product_column_3_progress.setPercent(CircularProgressBar.MAX, colorGray, "售罄", colorGray);
                break;
        }
    }

    //setGroupView
    private void setGroupView(ItemView itemView, JSONObject item) {
        //icon
        itemView.item_product_group_icon.setBackgroundResource(item.optInt("icon"));
        //mark
        itemView.item_product_group_mark.setText(item.optString("mark"));
    }

    //setNovice
    private void setNovice(ItemView itemView, JSONObject item) {
        //column 3
        itemView.item_product_column_3_text.setVisibility(View.VISIBLE);
        // Novice rows show column 3 as text and hide both icons; column 3 holds fFinancingStart
        // with the money unit under the investment-amount label.
        itemView.item_product_column_3_progress.setVisibility(View.INVISIBLE);
        //icon
        itemView.item_product_icon_bi.setVisibility(View.INVISIBLE);
        itemView.item_product_icon_quan.setVisibility(View.INVISIBLE);
        //标题
        itemView.item_product_title.setText(item.optString("fName"));
        //副标题
        itemView.item_product_mark.setText(item.optString("fSubtitle"));
        //column 1
        itemView.item_product_column_1_title.setText(item.optString("fAnnualBaseInterest"));
        itemView.item_product_column_1_title_mark.setText("%");
        itemView.item_product_column_1_mark.setText("约定年化");
        //column 2
        itemView.item_product_column_2_title.setText(item.optString("fPeriod"));
        itemView.item_product_column_2_title_mark.setText("天");
        itemView.item_product_column_2_mark.setText("投资期限");
        //column 3
        itemView.item_product_column_3_title.setText(item.optString("fFinancingStart"));
        itemView.item_product_column_3_title_mark.setText("元");
        itemView.item_product_column_3_mark.setText("投资金额");
    }

    //setVirtual
    private void setVirtual(ItemView itemView, JSONObject item) {
        //column 3
        itemView.item_product_column_3_text.setVisibility(View.VISIBLE);
        // Virtual rows match novice rows except that the bi icon is shown and column 3 shows
        // fTotalInvestAmount with a unit taken from the item itself, under the purchased label.
        itemView.item_product_column_3_progress.setVisibility(View.INVISIBLE);
        //icon
        itemView.item_product_icon_bi.setVisibility(View.VISIBLE);
        itemView.item_product_icon_quan.setVisibility(View.INVISIBLE);
        //标题
        itemView.item_product_title.setText(item.optString("fName"));
        //副标题
        itemView.item_product_mark.setText(item.optString("fSubtitle"));
        //column 1
        itemView.item_product_column_1_title.setText(item.optString("fAnnualBaseInterest"));
        itemView.item_product_column_1_title_mark.setText("%");
        itemView.item_product_column_1_mark.setText("约定年化");
        //column 2
        itemView.item_product_column_2_title.setText(item.optString("fPeriod"));
        itemView.item_product_column_2_title_mark.setText("天");
        itemView.item_product_column_2_mark.setText("投资期限");
        //column 3
        itemView.item_product_column_3_title.setText(item.optString("fTotalInvestAmount"));
        itemView.item_product_column_3_title_mark.setText(item.optString("fTotalInvestAmountUnit"));
        itemView.item_product_column_3_mark.setText("已购买");
    }

    //setWallet
    private void setWallet(ItemView itemView, JSONObject item) {
        //column 3
        itemView.item_product_column_3_text.setVisibility(View.VISIBLE);
        // Wallet rows hide both icons; only column 2 differs from the other text-style rows.
        itemView.item_product_column_3_progress.setVisibility(View.INVISIBLE);
        //icon
        itemView.item_product_icon_bi.setVisibility(View.INVISIBLE);
        itemView.item_product_icon_quan.setVisibility(View.INVISIBLE);
        //标题
        itemView.item_product_title.setText(item.optString("fName"));
        //副标题
        itemView.item_product_mark.setText(item.optString("fSubtitle"));
        //column 1
        itemView.item_product_column_1_title.setText(item.optString("fAnnualBaseInterest"));
        itemView.item_product_column_1_title_mark.setText("%");
        itemView.item_product_column_1_mark.setText("约定年化");
        //column 2
        int fFrozenDuration = item.optInt("fFrozenDuration");
        // A fFrozenDuration of 0, or a missing key, shows the flexible-deposit text with no unit;
        // a value of 7 shows "7+N" with the day unit.
        if (fFrozenDuration == 0) {
            itemView.item_product_column_2_title.setText("随存随取");
            // The unit is cleared explicitly so the column shows no day suffix.
            itemView.item_product_column_2_title_mark.setText("");
        } else {
            itemView.item_product_column_2_title.setText(fFrozenDuration + "+N");
            itemView.item_product_column_2_title_mark.setText("天");
        }
        itemView.item_product_column_2_mark.setText("投资期限");
        //column 3
        itemView.item_product_column_3_title.setText(item.optString("fTotalInvestAmount"));
        // Column 3 is filled the same way as in setVirtual, with the unit read from the item.
        itemView.item_product_column_3_title_mark.setText(item.optString("fTotalInvestAmountUnit"));
        itemView.item_product_column_3_mark.setText("已购买");
    }

    /**
     * Adapter over the merged list from GetAllProjectMain; it keeps the array it is given and
     * builds each row from that position's JSONObject.
     */
    class MyAdapter extends BaseAdapter {
        private static final String TAG = "MyAdapter";
        private JSONArray fList;
        private LayoutInflater fInflater;

        public MyAdapter(JSONArray fList) {
            this.fList = fList;
            fInflater = LayoutInflater.from(fActivity);
        }

        @Override
        public int getCount() {
            return fList.length();
        }

        @Override
        public Object getItem(int position) {
            // opt returns null for a position outside the array.
            return fList.opt(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click listener finds its item by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject item = (JSONObject) getItem(position);
            // optString gives an empty string for a missing key, so the has check below decides
            // whether a row is built.
            String _type = item.optString("_type");
            View view = null;
            if (item.has("_type")) {
                ItemView itemView = new ItemView();
                // Group rows get the header layout and every other type the product layout; the
                // switch then fills it, and a product-layout type with no case keeps the inflated
                // defaults.
                if ("group".equals(_type)) {
                    view = initGroupView(fInflater, itemView);
                } else {
                    view = initItemView(fInflater, itemView, item);
                }
                switch (_type) {
                    case "group":
                        setGroupView(itemView, item);
                        break;
                    case "novice":
                        setNovice(itemView, item);
                        break;
                    case "virtual":
                        setVirtual(itemView, item);
                        break;
                    case "wallet":
                        setWallet(itemView, item);
                        break;
                    case "fix":
                        setFix(itemView, item);
                        break;
                }
            }
            return view;
        }
    }

    /**
     * Opens a product's detail page. The item must carry fId and _type; header rows built in
     * GetAllProjectMain have no fId, so clicks on them only log.
     */
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        private static final String TAG = "MyOnItemClickListener";

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick");
            Log.d(TAG, "onItemClick," + view.getTag());
            JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
            if (item != null && item.has("fId") && fActivity != null && item.has("_type")) {
                String fId = item.optString("fId");
                String _type = item.optString("_type");
                if (LoginUtil.isLogin()) {
                    // The detail URL is built from the row's _type and fId; without a login the
                    // login screen opens instead.
                    Env.open(fActivity, WebViewActivity.class, "url", Env.H5_PRODUCT_DETAIL(_type, fId));
                } else {
                    Env.open(fActivity, LoginActivity.class);
                }
            } else {
                Log.d(TAG, "onItemClick,E");
            }
        }
    }

    /**
     * Does no list work itself; it hands the response to GetAllProjectMain through Env.HANDLER so
     * the views are touched where that handler runs.
     */
    class GetAllProjectCallback implements ApiBackgroundCallback {
        private static final String TAG = "GetAllProjectCallback";

        @Override
        public void runCallback(JSONObject json) {
            Log.d(TAG, "runCallback");
            Env.HANDLER.post(new GetAllProjectMain(json));
        }
    }

    /**
     * Turns one getAllProject response into list rows; fList is rebuilt on each run.
     */
    class GetAllProjectMain implements Runnable {
        private static final String TAG = "GetAllProjectMain";
        private JSONArray fList;
        private JSONObject fJson;
        private JSONObject fAllPjList;

        public GetAllProjectMain(JSONObject json) {
            this.fJson = json;
        }

        /**
         * Header rows store a drawable resource id under "icon", which setGroupView passes to
         * setBackgroundResource; they carry no fId.
         */
        private void addGuShou() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("icon", R.drawable.icon_product_gushou);
            jsonObject.put("mark", "低风险 约定收益 本金保障");
            jsonObject.put("_type", "group");
            fList.put(jsonObject);
        }

        private void addQianBao() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("icon", R.drawable.icon_product_qianbao);
            jsonObject.put("mark", "超低风险 灵活存取 本息保障");
            jsonObject.put("_type", "group");
            fList.put(jsonObject);
        }

        private void addTiYan() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("icon", R.drawable.icon_product_tiyan);
            jsonObject.put("mark", "会员体验 本息保障");
            jsonObject.put("_type", "group");
            fList.put(jsonObject);
        }

        /**
         * A null array adds nothing, not even the header; an empty array adds the header alone.
         * Each response object is tagged in place by put before it is appended.
         */
        private void processGuShou(JSONArray arr) throws JSONException {
            Log.d(TAG, "processGuShou");
            if (arr != null) {
                addGuShou();
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject jsonObject = arr.getJSONObject(i);
                    jsonObject.put("_type", "fix");
                    fList.put(jsonObject);
                }
            }
        }

        private void processQianBao(JSONArray arr) throws JSONException {
            Log.d(TAG, "processQianBao");
            if (arr != null) {
                addQianBao();
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject jsonObject = arr.getJSONObject(i);
                    jsonObject.put("_type", "wallet");
                    fList.put(jsonObject);
                }
            }
        }

        /**
         * Novice and virtual items share one header, added when either array is present, with
         * novice rows placed before virtual rows.
         */
        private void processTiYan(JSONArray noviceProject, JSONArray virtualProject) throws JSONException {
            Log.d(TAG, "processTiYan");
            if (noviceProject != null || virtualProject != null) {
                addTiYan();
                if (noviceProject != null) {
                    for (int i = 0; i < noviceProject.length(); ++i) {
                        JSONObject jsonObject = noviceProject.getJSONObject(i);
                        jsonObject.put("_type", "novice");
                        fList.put(jsonObject);
                    }
                }
                if (virtualProject != null) {
                    for (int i = 0; i < virtualProject.length(); ++i) {
                        JSONObject jsonObject = virtualProject.getJSONObject(i);
                        jsonObject.put("_type", "virtual");
                        fList.put(jsonObject);
                    }
                }
            }
        }


        @Override
        public void run() {
            Log.d(TAG, "run");
            // Runs only while tab_1 is current; otherwise this response is dropped and the list is
            // not filled.
            if (fActivity != null && fActivity.fCurrentTab == R.id.tab_1) {
                try {
                    // A fresh array each run, so a repeated run does not append to older rows.
                    fList = new JSONArray();
                    if (fJson != null && fJson.has("data") && fJson.getJSONObject("data").has("allPjList")) {
                        //allPjList
                        //noviceProject => 新手区
                        //virtualProject => 体验区
                        //walletProject => 钱包类
                        //fixProject => 固收类
                        fAllPjList = fJson.getJSONObject("data").getJSONObject("allPjList");
                        // A missing key gives null, and its section is left out.
                        JSONArray noviceProject = fAllPjList.optJSONArray("noviceProject");
                        JSONArray virtualProject = fAllPjList.optJSONArray("virtualProject");
                        JSONArray walletProject = fAllPjList.optJSONArray("walletProject");
                        JSONArray fixProject = fAllPjList.optJSONArray("fixProject");
                        //合并
                        processTiYan(noviceProject, virtualProject);
                        processQianBao(walletProject);
                        processGuShou(fixProject);
                        MyAdapter adapter = new MyAdapter(fList);
                        ListView productList = (ListView) fActivity.findViewById(R.id.product_list);
                        productList.setAdapter(adapter);
                        // The click listener is set only in this branch; the fallback list of
                        // headers gets none.
                        productList.setOnItemClickListener(new MyOnItemClickListener());
                    } else {
                        // Without allPjList the list holds only the three headers, in the same
                        // section order.
                        addTiYan();
                        addQianBao();
                        addGuShou();
                        ((ListView) fActivity.findViewById(R.id.product_list)).setAdapter(new MyAdapter(fList));
                    }
                } catch (Exception e) {
                    // Any JSON or cast failure is logged and the list keeps whatever adapter it
                    // had.
                    Log.e(TAG, "run,", e);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (NetworkUtil.isAvailable()) {
            // The request starts before the view is inflated, and its result arrives later through
            // the handler; with no network no request is made and the list stays empty.
            SettingApi.getAllProject(new GetAllProjectCallback());
        }
        return inflater.inflate(R.layout.fragment_product, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the activity reference that GetAllProjectMain and the click listener check before
        // use.
        fActivity = (MainActivity) getActivity();
    }

    /**
     * Per-row view holder; group rows fill only the two group fields and product rows only the
     * rest.
     */
    public class ItemView {
        public String fId;
        //群组
        public ImageView item_product_group_icon;
        public TextView item_product_group_mark;
        //产品
        //icon
        public ImageView item_product_icon_bi;
        public LinearLayout item_product_icon_quan;
        //标题
        public TextView item_product_title;
        //副标题
        public TextView item_product_mark;
        //第一列
        public TextView item_product_column_1_title;
        public TextView item_product_column_1_title_mark;
        public TextView item_product_column_1_mark;
        //第二列
        public TextView item_product_column_2_title;
        public TextView item_product_column_2_title_mark;
        public TextView item_product_column_2_mark;
        //第三列
        public TextView item_product_column_3_title;
        public TextView item_product_column_3_title_mark;
        public TextView item_product_column_3_mark;
        /**
         * Column 3 has two alternatives, this text block and the progress ring below; each setter
         * shows one and makes the other INVISIBLE.
         */
        public LinearLayout item_product_column_3_text;
        public CircularProgressBar item_product_column_3_progress;
    }

}
