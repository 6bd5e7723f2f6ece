/*
 * Shows the user's recharge history as a paged list. initUI binds a SimpleAdapter to mChargeList
 * and requests page 1. loadChargeHistory fetches a page on a background thread through
 * GritUtil.queryChargeHistory, turns each JSON record into a row map and stores the server's
 * paging numbers in mData. It then passes the rows to the UI thread to be appended. When the
 * pull-down view asks for more, the listener reads currentPage and totalPage from mData and either
 * fetches the next page or hides the footer, so mData is shared between the worker threads and the
 * UI thread.
 */
package com.telrolia.sdk.userCenter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolia.sdk.Constants;
import com.telrolia.sdk.component.PullDownView;
import com.telrolia.sdk.pipe.core.GritUtil;
import com.telrolia.sdk.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值历史
 *
 */
@SuppressLint("HandlerLeak")
public class ChargeListActivity extends UserCenterBaseActivity {

    public static final String TAG = "ChargeListActivity";

    /**
     * Paging state taken from the latest non-empty page: currentPage, pageSize, totalPage and
     * totalRecord, stored as Integers. Both loadChargeHistory and onMore read an absent key as 0.
     */
    public HashMap<String, Object> mData = new HashMap<String, Object>();

    public PullDownView mPullDownView;
    public ListView mListView;
    public SimpleAdapter mAdapter;
    public LinearLayout mLinearLayout;
    /**
     * Backing list of mAdapter. Rows are only ever appended, one map per record, using the keys
     * from getItemKeys.
     */
    public ArrayList<HashMap<String, Object>> mChargeList = new ArrayList<HashMap<String, Object>>();

    @Override
    public String getTitleText() {
        return getText("telrolia_uc_charge");
    }

    @Override
    public View getLayout(Bundle savedInstanceState) {
        return getLayoutInflater().inflate(getId("telrolia_uc_charge_list", "layout"), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mPullDownView = (PullDownView) findViewById(getId("telrolia_uc_listview", "id"));
        mLinearLayout = (LinearLayout) findViewById(getId("telrolia_uc_layout", "id"));
        // The empty-history layout stays hidden until a response reports zero records.
        mLinearLayout.setVisibility(View.GONE);

        mPullDownView.setOnPullDownListener(OnPullDownListener);
        mListView = mPullDownView.getListView();
        // Each row binds getItemKeys()[i] to the view getItemIds()[i], so both arrays must keep the
        // same length and order.
        mAdapter = new SimpleAdapter(mContext, mChargeList, mContext.getId("telrolia_uc_charge_item", "layout"), getItemKeys(), getItemIds()) {

            // SimpleAdapter has already bound the raw resultState string to the state view, so
            // reading the text back gives the server's digit, which is then replaced by its label.
            // Because super.getView rebinds the text on every call, a recycled view never keeps a
            // label from an earlier row. Only "2" turns green; every other value is red, and a
            // value with no label keeps its raw text.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView stateView = (TextView) view.findViewById(mContext.getId("telrolia_uc_charge_state", "id"));
                stateView.setTextColor(Color.rgb(255, 13, 13));
                String state = stateView.getText().toString();
                int color = 0;
                if (("0").equals(state)) {
                    stateView.setText("未回调");
                    color = Color.rgb(255, 13, 13);
                } else if (("1").equals(state)) {
                    stateView.setText("充值失败");
                    color = Color.rgb(255, 13, 13);
                } else if (("2").equals(state)) {
                    stateView.setText("充值成功");
                    color = Color.rgb(24, 195, 102);
                } else if (("3").equals(state)) {
                    stateView.setText("充值异常");
                    color = Color.rgb(255, 13, 13);
                } else {
                    color = Color.rgb(255, 13, 13);
                }
                stateView.setTextColor(color);
                return view;
            }
        };
        mListView.setAdapter(mAdapter);
        mPullDownView.enableAutoFetchMore(true, 1);
        mPullDownView.setShowFooter();
        mPullDownView.setHideHeader();
        // Pages are numbered from 1 here; later pages are requested from onMore.
        loadChargeHistory(1);
    }

    /**
     * The request and the parsing run off the UI thread, and every change to views or to
     * mChargeList is posted back with runOnUiThread. hideProgressBar runs at the end of run on
     * each path that reaches it: a null result, a non-success code, a parsed page, or a caught
     * JSONException.
     */
    private void loadChargeHistory(final int currentPage) {
        new Thread() {

            public void run() {
                showProgressBar();
                String result = GritUtil.queryChargeHistory(currentPage, Constants.VALUE_PAGE_SIZE);
                Log.i(TAG, "loadChargeHistory,result=" + result);
                if (result == null) {
                    Log.i(TAG, "读取充值历史失败");
                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A response without a code field keeps 0 and is compared as if the server
                        // had sent 0.
                        int code = 0;
                        if (jsonObject.has("code")) {
                            code = jsonObject.getInt("code");
                        }
                        if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
                            if (jsonObject.has("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data.has("list")) {
                                    JSONArray list = data.getJSONArray("list");
                                    if (list != null && list.length() > 0) {
                                        // rows join the adapter's list on the UI thread, where the list is told of them
                                        final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                                        for (int i = 0; i < list.length(); i++) {
                                            HashMap<String, Object> map = new HashMap<String, Object>();
                                            JSONObject charge = list.getJSONObject(i);
                                            if (charge.has("passageCode")) {
                                                String code_passage = charge.getString("passageCode");
                                                map.put("telrolia_uc_image", getImageResource(code_passage));
                                            } else {
                                                // A record without passageCode gets the same generic
                                                // drawable that getImageResource uses for
                                                // unrecognised codes.
                                                map.put("telrolia_uc_image", ChargeListActivity.this.getId("telrolia_uc_other_charge", "drawable"));
                                            }
                                            // A field missing from the record leaves its key out
                                            // of the row map.
                                            if (charge.has("passageName")) {
                                                map.put("telrolia_uc_charge_name", charge.getString("passageName"));
                                            }
                                            if (charge.has("time")) {
                                                map.put("telrolia_uc_charge_time", charge.getString("time"));
                                            }
                                            if (charge.has("order")) {
                                                map.put("telrolia_uc_charge_order", "订单号：" + charge.getString("order"));
                                            }
                                            if (charge.has("areaName")) {
                                                map.put("telrolia_uc_charge_area", "充值区服：" + charge.getString("areaName"));
                                            }
                                            if (charge.has("amount")) {
                                                // amount arrives as an integer in hundredths and is
                                                // stored divided by 100, so 1250 becomes 12.5.
                                                map.put("telrolia_uc_charge_amount", charge.getInt("amount") / 100.0);
                                            }
                                            if (charge.has("resultState")) {
                                                map.put("telrolia_uc_charge_state", charge.getString("resultState"));
                                            }
                                            rows.add(map);
                                        }
                                        // Paging fields are recorded only when the page has at
                                        // least one record, so an empty page leaves mData as it
                                        // was.
                                        if (data.has("currentPage")) {
                                            mData.put("currentPage", data.getInt("currentPage"));
                                        }
                                        if (data.has("pageSize")) {
                                            mData.put("pageSize", data.getInt("pageSize"));
                                        }
                                        if (data.has("totalPage")) {
                                            mData.put("totalPage", data.getInt("totalPage"));
                                        }
                                        if (data.has("totalRecord")) {
                                            mData.put("totalRecord", data.getInt("totalRecord"));
                                        }
                                        final int currentPage = (mData.get("currentPage") == null ? 0 : (Integer) mData.get("currentPage"));
                                        final int totalPage = (mData.get("totalPage") == null ? 0 : (Integer) mData.get("totalPage"));
                                        mContext.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // On the last page, for example currentPage 3 of
                                                // totalPage 3, the footer is hidden so that no
                                                // further load is offered.
                                                if (currentPage == totalPage) {
                                                    mPullDownView.setHideFooter();
                                                }
                                                mPullDownView.notifyDidMore();
                                                mChargeList.addAll(rows);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                    // This check runs whether or not the list had rows. If no
                                    // non-empty page has arrived yet, totalRecord is absent and
                                    // counts as 0, so an empty first response replaces the list
                                    // with the empty layout.
                                    if ((mData.get("totalRecord") == null ? 0 : (Integer) mData.get("totalRecord")) == 0) {
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPullDownView.setVisibility(View.GONE);
                                                mLinearLayout.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }

                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                hideProgressBar();
            };
        }.start();
    }

    /**
     * The order must match getItemIds index by index, and these strings are also the keys used
     * when loadChargeHistory builds each row map.
     */
    private String[] getItemKeys() {
        return new String[] { "telrolia_uc_image", "telrolia_uc_charge_name", "telrolia_uc_charge_time", "telrolia_uc_charge_order", "telrolia_uc_charge_area",
                "telrolia_uc_charge_amount", "telrolia_uc_charge_state" };
    }

    private int[] getItemIds() {
        return new int[] { getId("telrolia_uc_image", "id"), getId("telrolia_uc_charge_name", "id"), getId("telrolia_uc_charge_time", "id"), getId("telrolia_uc_charge_order", "id"),
                getId("telrolia_uc_charge_area", "id"), getId("telrolia_uc_charge_amount", "id"), getId("telrolia_uc_charge_state", "id") };
    }

    /**
     * Returns a drawable resource id looked up by name. Listed exact codes pick fixed drawables,
     * and any non-blank code starting with "98" picks the yeepay drawable. Everything else,
     * including a blank code, falls through to telrolia_uc_other_charge.
     */
    private int getImageResource(String code_passage) {
        String name = "";
        if ("7100".equals(code_passage) || "6500".equals(code_passage)) {
            name = "telrolia_uc_unionpay";
        } else if ("7500".equals(code_passage)) {
            name = "telrolia_uc_wechat";
        } else if ("9600".equals(code_passage) || "9601".equals(code_passage)) {
            name = "telrolia_uc_alipay";
        } else if (!Validator.isBlank(code_passage) && code_passage.startsWith("98")) {
            name = "telrolia_uc_yeepay";
        } else {
            name = "telrolia_uc_other_charge";
        }
        return getId(name, "drawable");

    }

    /**
     * onRefresh is empty, so this listener only ever loads further pages.
     */
    public PullDownView.OnPullDownListener OnPullDownListener = new PullDownView.OnPullDownListener() {

        @Override
        public void onRefresh() {

        }

        @Override
        public void onMore() {
            // The decision runs on a background thread, and when pages remain, loadChargeHistory
            // starts a further thread from it. Before any page has filled mData, both values read
            // as 0, so 0 < 0 fails and the footer is hidden instead of a fetch. Example:
            // currentPage 2 with totalPage 5 requests page 3.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    int currentPage = (mData.get("currentPage") == null ? 0 : (Integer) mData.get("currentPage"));
                    int totalPage = (mData.get("totalPage") == null ? 0 : (Integer) mData.get("totalPage"));
                    if (currentPage < totalPage) {
                        loadChargeHistory(currentPage + 1);
                    } else {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPullDownView.setHideFooter();
                            }
                        });
                    }
                }
            }).start();

        }
    };

}
