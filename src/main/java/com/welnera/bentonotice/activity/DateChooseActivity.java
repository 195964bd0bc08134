/*
 * Shows one team's notices grouped under date headers, with the newest date first, and lets the
 * user pick one. initData fetches the calendar for TeamDetailActivity.tid and parses each date
 * key's JSON array into SubNotice objects. initAdapterData then re-sorts the map and flattens it
 * into keyList and allSubNoticeList, which the adapter reads. markSubNotice highlights the notice
 * whose nid equals the static TeamDetailActivity.nid. Tapping a row overwrites that static field,
 * sets RESULT_DATE_CODE and finishes, and tapping an unread badge opens UnReadListActivity for
 * that row's nid.
 */
package com.welnera.bentonotice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.model.SubNotice;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.LogUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * <p>
 * Description: (选择通告日期页面)
 * </p>
 * 
 */
public class DateChooseActivity extends BaseActivity {

    private ImageView iv_back;
    private StickyListHeadersListView lv_date;
    // 存放所有日历数据
    private LinkedHashMap<String, List<SubNotice>> subNoticeResultMap;
    /**
     * Every notice of every date, flattened in the same key order as subNoticeResultMap. List
     * positions index into this list, so it must be rebuilt whenever the map is replaced.
     */
    private List<SubNotice> allSubNoticeList;
    /**
     * Date keys in the same order as the map, so a section index from getSectionForPosition is
     * also an index into this list.
     */
    private List<String> keyList;
    /**
     * Created in initParam and attached in initData; its methods read the three collections above
     * directly rather than holding copies.
     */
    private StickListTaskAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_choose);
    }

    @Override
    protected void initParam() {
        // Created before any response arrives, so onSuccess can put into it and the adapter's
        // section methods can iterate it while it is still empty.
        subNoticeResultMap = new LinkedHashMap<String, List<SubNotice>>();
        allSubNoticeList = new ArrayList<SubNotice>();
        keyList = new ArrayList<String>();
        adapter = new StickListTaskAdapter();
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_date = (StickyListHeadersListView) findViewById(R.id.lv_date);
    }

    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
        lv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                SubNotice subNotice = (SubNotice) parent.getItemAtPosition(position);
                // The chosen id goes back through this static field, because setResult below
                // carries only a code and no Intent data.
                TeamDetailActivity.nid = subNotice.nid; //修改后的通告id
                // Moves the highlight to the tapped row, since markSubNotice compares against the
                // static nid just written.
                markSubNotice();
                adapter.notifyDataSetChanged();
                setResult(TeamDetailActivity.RESULT_DATE_CODE);
                finish();
            }

        });
    }
    
    /**
     * Replaces the field with a sorted copy of the given map and rebuilds keyList and
     * allSubNoticeList from it in one pass, so all three share one order. A null map leaves
     * everything untouched. Because the field is reassigned, later puts from onSuccess go into the
     * sorted copy.
     */
    private void initAdapterData(
            LinkedHashMap<String, List<SubNotice>> subNoticeResultMap) {
        if (subNoticeResultMap != null) {
            allSubNoticeList.clear();
            keyList.clear();
            this.subNoticeResultMap = sortMap(subNoticeResultMap);
            Iterator<Map.Entry<String, List<SubNotice>>> iter = this.subNoticeResultMap.entrySet()
                    .iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<SubNotice>> entry = iter.next();
                keyList.add(entry.getKey());
                allSubNoticeList.addAll(entry.getValue());
            }
        }
    }

    /**
     * 日期列表排序
     * @param map
     * @return
     */
    private LinkedHashMap<String, List<SubNotice>> sortMap(
            LinkedHashMap<String, List<SubNotice>> map) {
        // 用来存放排完序的日期,注意key是String类型
        List<String> list = new ArrayList<String>(); 
        // Keys are copied into a list because a LinkedHashMap cannot be reordered in place.
        Set<String> set = map.keySet();
        for (String key : set) {
            list.add(key);
        }
        // 对日期进行排序
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Dashes are stripped so that each key compares as one number; for keys "3-1" and
                // "3-12" this gives 31 and 312.
                int lhsInt = Integer.valueOf(lhs.replaceAll("-", ""));
                int rhsInt = Integer.valueOf(rhs.replaceAll("-", ""));
                // rhs minus lhs sorts in descending order: compare("3-1", "3-12") is 312 - 31 =
                // 281, which is positive, so "3-12" comes first.
                return rhsInt - lhsInt;
            }
        });

        // A new LinkedHashMap keeps insertion order, which is now the sorted order that the
        // adapter's position arithmetic relies on.
        LinkedHashMap<String, List<SubNotice>> sortedMap = new LinkedHashMap<String, List<SubNotice>>();
        for (String key : list) {
            LogUtil.d(">> " + key);
            sortedMap.put(key, map.get(key));
        }
        return sortedMap;
    }

    /**
     * 标记通告，针对已经选中的通告
     */
    private void markSubNotice() {
        // Every notice is reset first, so at most the rows whose nid equals TeamDetailActivity.nid
        // stay marked; if none match, nothing is highlighted.
        for (int i = 0; i < allSubNoticeList.size(); i++) {
            SubNotice subNotice = allSubNoticeList.get(i);
            subNotice.isMark = 0;
            if (TextUtils.equals(subNotice.nid, TeamDetailActivity.nid)) {
                subNotice.isMark = 1;
            }
        }
    }

    @Override
    protected void initData() {
        // Attached before the request, so the list renders empty (getCount returns 0) until data
        // arrives. This needs lv_date from initViews and the adapter from initParam.
        lv_date.setAdapter(adapter);

        RequestParams params = new RequestParams();
        params.add("tid", TeamDetailActivity.tid);
        ApiUtil.Notice.calendar(params, new ApiUtil.HttpResponseHandler() {

            @Override
            public void onStart() {
                CustomCommonDialog.showDialog(DateChooseActivity.this);
            }

            @Override
            public void onFinish() {
                CustomCommonDialog.closeDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {

                    JSONObject jsonObject = new JSONObject(responseString);
                    String ret = jsonObject.optString("ret");
                    // ret is read as a string, so only the value "0" counts as success; any other
                    // value shows the server's msg.
                    if (TextUtils.equals(ret, "0")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // Each key of data becomes one section, and a key whose value is not
                            // an array still gets an empty list.
                            Iterator<String> iterator = data.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                ArrayList<SubNotice> subNoticeList = new ArrayList<SubNotice>();
                                JSONArray jsonArray = data.optJSONArray(key);
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject subNoticeJsonObject = jsonArray
                                                .optJSONObject(i);
                                        if (subNoticeJsonObject != null) {
                                            SubNotice subNotice = new SubNotice();
                                            subNotice.nid = subNoticeJsonObject
                                                    .optString("nid");
                                            subNotice.name = subNoticeJsonObject
                                                    .optString("name");
                                            subNotice.remind = subNoticeJsonObject
                                                    .optString("remind");
                                            subNotice.unreadNumber = subNoticeJsonObject
                                                    .optString("unreadNumber");
                                            subNoticeList.add(subNotice);
                                        }
                                    }
                                }
                                // put replaces the list of an existing key, so a repeated response
                                // does not duplicate rows for the same date.
                                subNoticeResultMap.put(key, subNoticeList);
                            }
                        }
                        // Order matters here. The lists must be rebuilt before marking, since
                        // markSubNotice walks allSubNoticeList, and before notifyDataSetChanged,
                        // which makes the adapter re-read them.
                        initAdapterData(subNoticeResultMap);
                        markSubNotice();
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToastShort(getApplicationContext(),
                                jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // Parse errors go to the shared error handler, and the list keeps whatever it
                    // showed before.
                    doResultError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                doFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Feeds the sticky-header list from the flattened allSubNoticeList and works out each row's
     * header by summing section sizes in map order.
     */
    public class StickListTaskAdapter extends BaseAdapter implements
            StickyListHeadersAdapter {

        public int getCount() {
            return allSubNoticeList == null ? 0 : allSubNoticeList.size();
        }

        public Object getItem(int position) {
            return allSubNoticeList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {

            SubNotice subNotice = allSubNoticeList.get(position);
            // Each call inflates a new row instead of reusing convertView, so no state carries
            // over between rows, such as a divider hidden for another position.
            View view = View.inflate(DateChooseActivity.this, R.layout.item_date_choose,
                    null);
            RelativeLayout rl_item_date = (RelativeLayout) view
                    .findViewById(R.id.rl_item_date);
            TextView tv_subnotice_name = (TextView) view
                    .findViewById(R.id.tv_subnotice_name);
            tv_subnotice_name.setText(subNotice.name);
            View view_line = view.findViewById(R.id.view_line);
            TextView tv_unread = (TextView) view.findViewById(R.id.tv_unread);

            // 每一部分最后一个条目
            if (isEndForPosition(position)) {
                // Hides the divider under the last row of a date so that sections do not end with
                // a line; other rows keep the layout's default visibility.
                view_line.setVisibility(View.GONE);
            }

            // 标记的
            if (subNotice.isMark == 1) {
                // 设置底部颜色
                rl_item_date.setBackgroundColor(0xffdadada);
                // 设置文本颜色
                tv_subnotice_name.setTextColor(Color.WHITE);
            } else {
                rl_item_date.setBackgroundColor(Color.WHITE);
                // When remind is neither "0" nor "1", the text keeps the colour from the layout.
                if (TextUtils.equals("0", subNotice.remind)) {// 未提醒的
                    tv_subnotice_name.setTextColor(getResources().getColor(
                            R.color.font_2));
                } else if (TextUtils.equals("1", subNotice.remind)) {// 已经提醒的
                    tv_subnotice_name.setTextColor(getResources().getColor(
                            R.color.font_4));
                }
            }
            
            // The nid tag is what onClick reads to know which notice's unread list to open.
            tv_unread.setOnClickListener(DateChooseActivity.this);
            tv_unread.setTag(subNotice.nid);
            
            // unreadNumber arrives as a string. A count of 0 hides the badge; otherwise the badge
            // shows the number followed by a fixed suffix.
            int unRead = Integer.valueOf(subNotice.unreadNumber);
            if (unRead == 0) {
                tv_unread.setVisibility(View.GONE);
            } else {
                tv_unread.setVisibility(View.VISIBLE);
                tv_unread.setText(unRead + "\u4eba\u672a\u8bfb");
            }
            return view;
        }

        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(DateChooseActivity.this,
                    R.layout.item_date_choose_header, null);
            TextView tv_date_choose_header = (TextView) view
                    .findViewById(R.id.tv_date_choose_header);
            // The section index picks the date label from keyList, which follows the same order as
            // the map being summed.
            int section = getSectionForPosition(position);
            tv_date_choose_header.setText(keyList.get(section));
            return view;
        }

        @Override
        public long getHeaderId(int position) {
            // Rows in the same section return the same id, which is how the list groups them under
            // one sticky header.
            return getSectionForPosition(position);
        }

        /**
         * Walks the sections, adding their sizes until the running total passes position. For
         * sizes [2,3], positions 0-1 give 0, positions 2-4 give 1, and position 5 or more falls
         * through to -1. An empty section adds nothing but still advances the index, so it never
         * gets rows yet keeps later indices aligned with keyList.
         */
        public int getSectionForPosition(int position) {
            int sum = 0;
            int section = 0;
            Iterator<Map.Entry<String, List<SubNotice>>> iter = subNoticeResultMap
                    .entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<SubNotice>> entry = iter.next();
                sum += entry.getValue().size();
                // 因为从0开始，所以小于
                if (position < sum) {
                    return section;
                }
                section++;
            }
            return -1;
        }

        /**
         * True when position is the last item of a section. For sizes [2,3], that is positions 1
         * and 4. An empty section gives sum-1 equal to the previous end, so this still returns
         * true there.
         */
        public boolean isEndForPosition(int position) {
            int sum = 0;
            Iterator<Map.Entry<String, List<SubNotice>>> iter = subNoticeResultMap
                    .entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<SubNotice>> entry = iter.next();
                sum += entry.getValue().size();
                if (position == sum - 1) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Serves the back arrow and every row's unread badge, which all share this listener and
        // are told apart by view id.
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.tv_unread:
            // Set to the row's nid in getView.
            String nid = (String) v.getTag();
            Intent intent = new Intent(this, UnReadListActivity.class);
            intent.putExtra("nid", nid);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end use the same name string so the analytics library can pair them
        // into one visit.
        MobclickAgent.onPageStart("\u9009\u62e9\u901a\u544a\u65e5\u671f\u9875");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("\u9009\u62e9\u901a\u544a\u65e5\u671f\u9875");
        MobclickAgent.onPause(this);
    }
}
