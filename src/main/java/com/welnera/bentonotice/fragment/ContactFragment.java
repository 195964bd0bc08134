/*
 * Shows a team's contacts as a grouped list with sticky section headers, built from the group map
 * held statically on TeamDetailActivity. initParam copies that map with its keys sorted into
 * contactResultMap and flattens it into keyList, with one key per group, and allContactList, with
 * every contact in group order. The adapter maps a flat row position back to its group by adding
 * up group sizes in that same order. Tapping a row opens ContactDetailActivity for a result, and a
 * CONTACT_DETAIL_RESULT_CODE result reloads the map from the server and rebuilds the adapter.
 * Tapping an avatar opens its image URL full screen.
 */
package com.welnera.bentonotice.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnera.bentonotice.BaseFragment;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.activity.ContactDetailActivity;
import com.welnera.bentonotice.activity.ImageShowActivity;
import com.welnera.bentonotice.activity.TeamDetailActivity;
import com.welnera.bentonotice.model.Contact;
import com.welnera.bentonotice.util.ApiUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactFragment extends BaseFragment {
	
	/**
	 * Request code for the detail screen; onActivityResult reloads only when this request returns
	 * CONTACT_DETAIL_RESULT_CODE.
	 */
	public static final int CONTACT_DETAIL_REQUEST_CODE = 100;
	public static final int CONTACT_DETAIL_RESULT_CODE = 110;
	
	/**
	 * Every contact of all groups, concatenated in sorted key order; adapter row positions index
	 * directly into this list.
	 */
	private List<Contact> allContactList;
	/**
	 * Sorted copy of the shared map; its entry order must match keyList and allContactList, or
	 * section lookups and group-end checks point at the wrong rows.
	 */
	private LinkedHashMap<String, List<Contact>> contactResultMap;
	private List<String> keyList;
	private StickyListHeadersListView lv_contact;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.init(inflater, container, R.layout.fragment_contact);
	}
	
	@Override
	protected void initParam() {
		allContactList = new ArrayList<Contact>();
		keyList = new ArrayList<String>();
		// A null shared map leaves both lists empty and contactResultMap unset.
		initAdapterData(TeamDetailActivity.contactResultMap);
	}
	
	/**
	 * Clears both lists before refilling so a reload never appends to old rows; all three
	 * structures are rebuilt together from one sorted map.
	 */
	private void initAdapterData(LinkedHashMap<String, List<Contact>> map) {
		if(map != null) {
			allContactList.clear();
			keyList.clear();
			contactResultMap = sortMap(map);
			Iterator<Entry<String, List<Contact>>> iterator = contactResultMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry<String, List<Contact>> entry = iterator.next();
				keyList.add(entry.getKey());
				allContactList.addAll(entry.getValue());
			}
		}
	}
	
	/**
	 * Keys use String natural order, so numeric-looking keys sort by character: "2", "1", "10"
	 * become "1", "10", "2". The value lists are the same list objects as in the input map.
	 */
	private LinkedHashMap<String, List<Contact>> sortMap(LinkedHashMap<String, List<Contact>> map) {
		List<String> keyList = new ArrayList<String>();
		Set<String> keySet = map.keySet();
		for (String key: keySet) {
			keyList.add(key);
		}
		Collections.sort(keyList);
		LinkedHashMap<String, List<Contact>> sortedMap = new LinkedHashMap<String, List<Contact>>();
		for(String key : keyList) {
			sortedMap.put(key, map.get(key));
		}
		return sortedMap;
	}

	@Override
	protected void initViews(View view) {
		lv_contact = (StickyListHeadersListView) view.findViewById(R.id.lv_contact);
		// Rows scroll beneath the header pinned at the top rather than starting below it.
		lv_contact.setDrawingListUnderStickyHeader(true);
		lv_contact.setAreHeadersSticky(true);
	}

	@Override
	protected void initListener() {
		lv_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view returns the adapter's item, which is the contact at this index of
				// allContactList.
				Contact contact = (Contact)parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
				// Passes the contact's uid, avatar URL and the team's jurisdiction to the detail
				// screen.
				intent.putExtra("8", contact.uid);
				intent.putExtra("9", contact.head);
				intent.putExtra("10", TeamDetailActivity.jurisdiction);
				startActivityForResult(intent, CONTACT_DETAIL_REQUEST_CODE);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == CONTACT_DETAIL_REQUEST_CODE) {
			switch (resultCode) {
			case CONTACT_DETAIL_RESULT_CODE:
				requestAddressList();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void initData() {
		// Each call sets a fresh adapter, which makes the list re-read allContactList and
		// contactResultMap after a reload.
		lv_contact.setAdapter(new StickListTaskAdapter());
	}
	
	/**
	 * Fetches the team's grouped address list by tid and, on success, replaces the contents of the
	 * shared map in place.
	 */
	private void requestAddressList() {
		RequestParams params = new RequestParams();
		params.add("tid", TeamDetailActivity.tid);
		// The answer goes into the map of the team screen, which stays valid after its onDestroy.
		final LinkedHashMap<String, List<Contact>> contactMap = TeamDetailActivity.contactResultMap;
		ApiUtil.Notice.addressList(params, new ApiUtil.HttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// The "ret" field is read as a string and compared with "0". Any other value,
					// a failed request or JSON that does not parse leaves the shared map and the
					// list unchanged; a success empties the map before filling it.
					if(TextUtils.equals(jsonObject.optString("ret"), "0")) {
						contactMap.clear();
						JSONObject data = jsonObject.optJSONObject("data");
						if(data != null) {
							Iterator<String> iterator = data.keys();
							while(iterator.hasNext()) {
								String key = iterator.next();
								// Each key under "data" becomes one group; a key whose value is
								// not an array still gets an empty group, and array elements that
								// are not objects are skipped.
								List<Contact> list = new ArrayList<Contact>();
								JSONArray jsonArray = data.optJSONArray(key);
								if(jsonArray != null) {
									for(int i = 0; i < jsonArray.length(); i++) {
										JSONObject contactJsonObject = jsonArray.optJSONObject(i);
										if(contactJsonObject != null) {
											Contact contact = new Contact();
											// optString yields an empty string for a missing
											// field, so no contact field is left null.
											contact.head = contactJsonObject.optString("head");
											contact.name = contactJsonObject.optString("name");
											contact.work = contactJsonObject.optString("work");
											contact.uid = contactJsonObject.optString("uid");
											list.add(contact);
										}
									}
								}
								contactMap.put(key, list);
							}
						}
						// Rebuilds the sorted map and flat lists from the shared map just filled,
						// then attaches a new adapter so the list shows them.
						initParam();
						initData();
					}
				} catch (JSONException e) {
					doResultError();
				}
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				doFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_contact_avatar:
			// The tag holds the contact's head URL, set in getView; an empty URL opens nothing.
			String url = (String) v.getTag();
			if(!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(getActivity(), ImageShowActivity.class);
				intent.putExtra("URL", url);
				getActivity().startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page view covers only the visible
		// time.
		MobclickAgent.onPageStart("通讯录页");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("通讯录页");
	}
	
	/**
	 * Serves rows from allContactList and derives each row's header from the group sizes in
	 * contactResultMap.
	 */
	public class StickListTaskAdapter extends BaseAdapter implements StickyListHeadersAdapter{
		@Override
		public int getCount() {
			return allContactList.size();
		}

		@Override
		public Object getItem(int position) {
			return allContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Contact contact = allContactList.get(position);
			// A new row is inflated on every call and convertView is ignored.
			convertView = View.inflate(getActivity(), R.layout.item_contact_people, null);
			ImageView iv_contact_avatar = (ImageView) convertView.findViewById(R.id.iv_contact_avatar);
			TextView tv_contact_name = (TextView) convertView.findViewById(R.id.tv_contact_name);
			TextView tv_contact_work = (TextView) convertView.findViewById(R.id.tv_contact_work);
			View view_contact_line = convertView.findViewById(R.id.view_contact_line);
			// Falls back to the default head image when the URL is empty or loading fails; loaded
			// images are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.image_user_head)
					.showImageOnFail(R.drawable.image_user_head)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			ImageLoader.getInstance().displayImage(contact.head, iv_contact_avatar, options);
			iv_contact_avatar.setTag(contact.head);
			iv_contact_avatar.setOnClickListener(ContactFragment.this);
			tv_contact_name.setText(contact.name);
			tv_contact_work.setText(contact.work);

			// Hides the divider under the last contact of each group; because the row is always
			// freshly inflated, it never has to be shown again.
			if(isEndForPosition(position))
			{
				view_contact_line.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			convertView = View.inflate(getActivity(), R.layout.item_contact_header, null);
			TextView tv_contact_header = (TextView) convertView.findViewById(R.id.tv_contact_header);
			int section = getSectionForPosition(position);
			String header = keyList.get(section);
			// The group key "1" is shown with a fixed label instead of the raw key.
			if(TextUtils.equals(header, "1")) {
				header = "主创";
			}
			tv_contact_header.setText(header);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Uses the section index as header id, so all rows of one group share a single header.
			return getSectionForPosition(position);
		}
		
		
		/**
		 * 获取索引所在分组的位置，找不到时返回 -1
		 */
		public int getSectionForPosition(int position) {
			// Adds group sizes until the running total passes the position: with groups of 3 and
			// 2, position 4 fails 4 < 3, then passes 4 < 5, giving section 1.
			int sum = 0;
			Iterator<Entry<String, List<Contact>>> iterator = contactResultMap.entrySet().iterator();
			int section = 0;
			while (iterator.hasNext()) {
				Entry<String, List<Contact>> entry = iterator.next();
				sum += entry.getValue().size();
				if (position < sum) {
					return section;
				}
				section++;
			}
			// Reached only when the position is at or beyond the total contact count.
			return -1;
		}

		/**
		 * 判断该索引是否为所在分组的最后一个item
		 */
		public boolean isEndForPosition(int position)
		{
			// A position is a group end when it equals a running total minus one: with groups of 3
			// and 2, positions 2 and 4 are ends.
			int sum = 0;
			boolean isEnd = false;
			Iterator<Entry<String, List<Contact>>> iterator = contactResultMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, List<Contact>> entry = iterator.next();
				sum += entry.getValue().size();
				if (position == sum -1) {
					isEnd = true;
					return isEnd;
				}
			}
			return isEnd;
		}
	}
}
