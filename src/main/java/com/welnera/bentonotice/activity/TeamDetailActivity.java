/*
 * Hosts a three-tab team screen (notice, contacts, messages) and loads the team's data through
 * four HTTP requests keyed by the team id. initParam copies intent extras into fields, mostly
 * static, and builds every fragment. initViews and initListener wire the tab bar, and initData
 * picks the starting tab and fires the requests. Each response handler stores its result in a
 * public static field that code outside this class can read, then refreshes whichever fragments
 * are attached. Later steps dereference fields set by initParam and initViews, so those two must
 * run first. onActivityResult reloads data when child screens report back, and onDestroy clears
 * the shared static state.
 */
package com.welnera.bentonotice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welnera.bentonotice.BaseFragmentActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.fragment.ContactFragment;
import com.welnera.bentonotice.fragment.MessageFragment;
import com.welnera.bentonotice.fragment.NoticeFragment;
import com.welnera.bentonotice.fragment.NoticeInfoFragment;
import com.welnera.bentonotice.fragment.NoticeNeedFragment;
import com.welnera.bentonotice.fragment.NoticePlanFragment;
import com.welnera.bentonotice.model.Contact;
import com.welnera.bentonotice.model.notice.AnnouncementResult;
import com.welnera.bentonotice.model.team.AfficheResult;
import com.welnera.bentonotice.model.team.GetJurisdictionResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamDetailActivity extends BaseFragmentActivity {
	
	// 活动组织
	private LinearLayout ll_menu_notice;
	// 通讯录
	private LinearLayout ll_menu_contact;
	// 消息
	private LinearLayout ll_menu_message;
	// 活动组织
	private ImageView iv_menu_notice;
	// 通讯录
	private ImageView iv_menu_contact;
	// 消息
	private ImageView iv_menu_message;
	// 活动组织
	private TextView tv_menu_notice;
	// 通讯录
	private TextView tv_menu_contact;
	// 消息
	private TextView tv_menu_message;
	// 活动组织
	private NoticeFragment noticeFragment;
	/**
	 * These three sub-fragments are handed to noticeFragment in initParam, and the announcement
	 * request refreshes each one that is added when the request finishes.
	 */
	private NoticeInfoFragment noticeInfoFragment;
	private NoticePlanFragment noticePlanFragment;
	private NoticeNeedFragment noticeNeedFragment;
	// 通讯录
	private ContactFragment contactFragment;
	// 消息
	private MessageFragment messageFragment;
	// 活动组织
	public static final String tag1 = "1";
	// 通讯录
	public static final String tag2 = "2";
	// 消息
	public static final String tag3 = "3";
	// 当前的显示的fragment标记
	public String curFragmentTag = "";
	// 今天的日期
	public static String today;
	// 日期请求码
	public static final int REQUEST_DATE_CODE = 1234;
	// 日期结果码
	public static final int RESULT_DATE_CODE = 1235;
	
	// 发送消息请求码
	public static final int REQUEST_SEND_MESSAGE_CODE = 1236;
	// 发送消息结果码
	public static final int RESULT_SEND_MESSAGE_CODE = 1237;
	// 团队id
	public static String tid;
	// 团队名称
	private String teamName;
	// 通知id
	public static String nid;
	// 用户在该团队的身份
	public static String jurisdiction;
	// 推送类型
	private String pushType;
	// 未读提醒数
	public static int remind = 0;
	// 通知请求结果
	public static AnnouncementResult announcementResult;
	// 通讯录请求结果
	public static LinkedHashMap<String, List<Contact>> contactResultMap;
	// 消息请求结果
	public static AfficheResult afficheResult;

	/**
	 * Only inflates the layout here; initViews looks up the tab bar views inside
	 * R.layout.activity_team_detail.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_detail);
	}

	@Override
	protected void initParam() {
		// Extras are read under numeric string keys as they stand; a missing string extra gives
		// null, and a missing "13" gives a remind count of 0.
		Intent intent = getIntent();
		pushType = intent.getStringExtra("12");
		tid = intent.getStringExtra("7");
		nid = intent.getStringExtra("14");
		jurisdiction = intent.getStringExtra("10");
		teamName = intent.getStringExtra("1");
		remind = intent.getIntExtra("13",0);
		// today is the current date as a dash-separated year-month-day string.
		today = CommonUtil.date2Str(new Date(), "yyyy-MM-dd");
		// Because these fields are static, values left by an earlier instance are reset here
		// before any request runs; contactResultMap gets a new empty map rather than null.
		announcementResult = null;
		afficheResult = null;
		contactResultMap = new LinkedHashMap<String, List<Contact>>();
		// An empty curFragmentTag ensures the first setTabSelection call is never skipped as a
		// repeat of the current tab.
		curFragmentTag = "";
		noticeFragment = new NoticeFragment();
		// The name from the intent is shown until a successful announcement response replaces it
		// through setTeamName.
		noticeFragment.teamName = teamName;
		noticeInfoFragment =  new NoticeInfoFragment();
		noticePlanFragment =  new NoticePlanFragment();
		noticeNeedFragment =  new NoticeNeedFragment();
		noticeFragment.setNoticeInfoFragment(noticeInfoFragment);
		noticeFragment.setNoticePlanFragment(noticePlanFragment);
		noticeFragment.setNoticeNeedFragment(noticeNeedFragment);
		contactFragment =  new ContactFragment();
		messageFragment =  new MessageFragment();
	}

	/**
	 * initListener and initData use these views, so this lookup has to happen before either of
	 * them.
	 */
	@Override
	protected void initViews() {
		// 活动组织
		ll_menu_notice = (LinearLayout) findViewById(R.id.ll_menu_notice);
		// 通讯录
		ll_menu_contact = (LinearLayout) findViewById(R.id.ll_menu_contact);
		// 消息
		ll_menu_message = (LinearLayout) findViewById(R.id.ll_menu_message);
		//活动组织
		iv_menu_notice = (ImageView) findViewById(R.id.iv_menu_notice);
		// 通讯录
		iv_menu_contact = (ImageView) findViewById(R.id.iv_menu_contact);
		// 消息
		iv_menu_message = (ImageView) findViewById(R.id.iv_menu_message);
		// 活动组织
		tv_menu_notice = (TextView) findViewById(R.id.tv_menu_notice);
		// 通讯录
		tv_menu_contact = (TextView) findViewById(R.id.tv_menu_contact);
		// 消息
		tv_menu_message = (TextView) findViewById(R.id.tv_menu_message);
	}

	/**
	 * This activity is the click listener for all three tabs; onClick maps each view id to a tab
	 * tag.
	 */
	@Override
	protected void initListener() {
		// 活动组织
		ll_menu_notice.setOnClickListener(this);
		// 通讯录
		ll_menu_contact.setOnClickListener(this);
		// 消息
		ll_menu_message.setOnClickListener(this);
	}
	
	/**
	 * The four requests start together and are not chained, so their responses can arrive in any
	 * order. Both the announcement and the jurisdiction handlers write jurisdiction, and the value
	 * that remains is whichever handler succeeds last; the jurisdiction handler skips empty
	 * values.
	 */
	private void requestData() {
		// 请求通知活动安排
		RequestParams requestParams = new RequestParams();
		requestParams.add("tid", tid);
		// nid is optional. When it is empty, only tid is sent.
		if (!TextUtils.isEmpty(nid)) {
			requestParams.add("nid", nid);
		}
		ApiUtil.Notice.announcement(requestParams,
				new ApiUtil.HttpResponseHandler() {
					@Override
					public void onStart() {
						// Clearing the result first means the fragments refreshed in onFinish see
						// null after a failed load. The dialog shown here is closed in onFinish,
						// which runs on both success and failure.
						announcementResult = null;
						CustomCommonDialog.showDialog(TeamDetailActivity.this);
					}

					@Override
					public void onFinish() {
						// Only fragments currently added are asked to update their layout.
						if (noticeInfoFragment.isAdded()) {
							noticeInfoFragment.updateLayout();
						}
						if (noticePlanFragment.isAdded()) {
							noticePlanFragment.updateLayout();
						}
						if (noticeNeedFragment.isAdded()) {
							noticeNeedFragment.updateLayout();
						}
						CustomCommonDialog.closeDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						announcementResult = JsonUtil.fromJson(
								responseString, AnnouncementResult.class);
						// A null result means the body could not be parsed into
						// AnnouncementResult.
						if (announcementResult == null) {
							doResultError();
						} else if (announcementResult.ret == 0) {
							if (announcementResult.data != null) {
								// Server values overwrite the ones from the intent. Later calls to
								// requestData then send the nid returned here.
								teamName = announcementResult.data.teamName;
								noticeFragment.setTeamName(teamName);
								jurisdiction = announcementResult.data.jurisdiction;
								nid = announcementResult.data.nid;
								// The venue is added as an extra entry labelled 集合地点 at the end of
								// the plan list. For example, two entries from the server become
								// three, with the venue third; with no list, a one-entry list is
								// created. Each response is parsed anew, so a reload does not
								// stack copies.
								AnnouncementResult.TimePlan timePlan = new AnnouncementResult.TimePlan();
								timePlan.label = "集合地点";
				    			timePlan.content = announcementResult.data.venue;
								if (announcementResult.data.timePlan == null) {
									List<AnnouncementResult.TimePlan> timePlanList = new ArrayList<AnnouncementResult.TimePlan>();
									timePlanList.add(timePlan);
									announcementResult.data.timePlan = timePlanList;
								} else {
									announcementResult.data.timePlan.add(timePlan);
								}
								// Each successful load of a notice whose userIsRead is "0" lowers
								// remind by one (3 becomes 2). The badge is refreshed either way.
								if (TextUtils.equals(
										announcementResult.data.userIsRead, "0")) {
									remind--;
								}
								noticeFragment.updateBadgeView();
							}
							ToastUtil.showToastShort(
									getApplicationContext(), "获取通告成功！");
						} else {
							// A non-zero ret shows the server's msg instead of the success toast.
							ToastUtil.showToastShort(
									getApplicationContext(),
									announcementResult.msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						doFailure(statusCode, headers, responseString,
								throwable);
					}
				});
		// 请求通讯录
		RequestParams addressListParams = new RequestParams();
		addressListParams.add("tid", tid);
		// The answer goes into the map of this screen, which stays valid after onDestroy.
		final LinkedHashMap<String, List<Contact>> contactMap = contactResultMap;
		// No dialog is shown for the contact list, so onFinish has nothing to close.
		ApiUtil.Notice.addressList(addressListParams, new ApiUtil.HttpResponseHandler() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					// optString turns a numeric 0 or the string "0" into "0", so both count as
					// success. Any other ret, or a missing ret, leaves the map as it was and shows
					// no message.
					if (TextUtils.equals(json.optString("ret"), "0")) {
						// The map is emptied first so results from an earlier load never mix with
						// new ones.
						contactMap.clear();
						JSONObject data = json.optJSONObject("data");
						if (data != null) {
							// Each key in data becomes one group in the map. A key whose value is
							// not an array still gets an empty list, and array entries that are
							// not objects are skipped. optString fills missing contact fields with
							// an empty string.
							Iterator<String> iterator = data.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								List<Contact> contactList = new ArrayList<Contact>();
								JSONArray contactJsonArray = data.optJSONArray(key);
								if (contactJsonArray != null) {
									for (int j = 0; j < contactJsonArray.length(); j++) {
										JSONObject contactJsonObject = contactJsonArray.optJSONObject(j);
										if (contactJsonObject != null) {
											Contact contact = new Contact();
											contact.head = contactJsonObject.optString("head");
											contact.name = contactJsonObject.optString("name");
											contact.work = contactJsonObject.optString("work");
											contact.uid = contactJsonObject.optString("uid");
											contactList.add(contact);
										}
									}
								}
								contactMap.put(key, contactList);
							}
						}
					}
				} catch (JSONException e) {
					// Only the JSONObject constructor can throw here, since the opt methods do
					// not, so a body that cannot be parsed leaves the map untouched.
					doResultError();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				doFailure(statusCode, headers, responseString, throwable);
			}
		});
        // 请求消息通知
        RequestParams afficheParams = new RequestParams();
        afficheParams.add("tid", tid);
        // Same affiche request that onActivityResult repeats after a message is sent.
        ApiUtil.Notice.affiche(afficheParams, new ApiUtil.HttpResponseHandler() {

            @Override
            public void onStart() {
            	afficheResult = null;

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            	// The message fragment reads this result when it builds its view, and is refreshed
            	// with it when it is already shown.
            	afficheResult = JsonUtil.fromJson(responseString, AfficheResult.class);
            	if (afficheResult == null) {
					doResultError();
				} else if (messageFragment.isAdded()) {
					messageFragment.refreshData();
				}

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                doFailure(statusCode, headers, responseString, throwable);
            }
        });
        // 获取用户团队身份：get_jurisdiction
        RequestParams jurisdictionParams = new RequestParams();
        jurisdictionParams.add("tid", tid);
        ApiUtil.Team.getJurisdiction(jurisdictionParams, new ApiUtil.HttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// The jurisdiction is replaced only by a non-empty value. An empty one keeps the
				// value from the intent or from the announcement response.
				GetJurisdictionResult getJurisdictionResult = JsonUtil.fromJson(responseString, GetJurisdictionResult.class);
				if (getJurisdictionResult != null) {
					if (getJurisdictionResult.ret == 0) {
						if (getJurisdictionResult.data != null) {
							if (!TextUtils.isEmpty(getJurisdictionResult.data.jurisdiction)) {
								jurisdiction = getJurisdictionResult.data.jurisdiction;
							}
						}
        			} else {
        				ToastUtil.showToastShort(getApplicationContext(), getJurisdictionResult.msg);
					}
				} else {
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
	 * The notice tab is committed first and the requests are then started. When the push type is
	 * "affiche", the messages tab replaces it immediately afterwards.
	 */
	@Override
	protected void initData() {
		// 默认显示活动组织
		setTabSelection(tag1);
		requestData();
		if (TextUtils.equals(pushType, "affiche")) {
			setTabSelection(tag3);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes of a pair must match. The date pair reruns all four requests, including the
		// announcement dialog.
		if (requestCode == REQUEST_DATE_CODE
				&& resultCode == RESULT_DATE_CODE) {
			requestData();
		} else if (requestCode == REQUEST_SEND_MESSAGE_CODE
				&& resultCode == RESULT_SEND_MESSAGE_CODE) {
			// 请求通知消息：messageFragment
            RequestParams requestParams = new RequestParams();
            // Only the message list is reloaded for the send-message pair, and on success
            // messageFragment.refreshData is called directly.
            requestParams.add("tid", tid);
            ApiUtil.Notice.affiche(requestParams, new ApiUtil.HttpResponseHandler() {

                @Override
                public void onStart() {
                	afficheResult = null;

                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                	afficheResult = JsonUtil.fromJson(responseString, AfficheResult.class);
                	if (afficheResult == null) {
    					doResultError();
    				} else {
    					messageFragment.refreshData();
    				}

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                        Throwable throwable) {
                    doFailure(statusCode, headers, responseString, throwable);
                }
            });
		}
	}

	/**
	 * 设置fragment
	 * 
	 * @param tag
	 */
	private void setTabSelection(String tag) {
		// Selecting the tab that is already shown does nothing, so the fragment is not replaced
		// again.
		if (!TextUtils.equals(tag, curFragmentTag)) {
			curFragmentTag = tag;
			// 设置图标选中,文字变色
			switchMenu(tag);
			// 切换内容
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			// Each tab always gets the same instance built in initParam, so state set on it, such
			// as teamName, carries across switches.
			fragmentTransaction.replace(R.id.content, getFragment(tag), tag);
			fragmentTransaction.commit();
		}
	}

	/**
	 * 获取fragment
	 * 
	 * @param tag
	 * @return
	 */
	private Fragment getFragment(String tag) {
		// Tags "1", "2" and "3" map to the notice, contact and message fragments; any other tag
		// returns null.
		if (TextUtils.equals(tag1, tag)) {
			return noticeFragment;
		} else if (TextUtils.equals(tag2, tag)) {
			return contactFragment;
		} else if (TextUtils.equals(tag3, tag)) {
			return messageFragment;
		}
		return null;
	}

	private void switchMenu(String tag) {
		// All three tabs are reset to the unselected colour and icon first, so only the matching
		// tab ends up highlighted. An unknown tag leaves every tab unselected.
		int unselectedColor = getResources().getColor(R.color.menu_tv_un);
		int selectedColor = getResources().getColor(R.color.menu_tv);
		// 文字还原默认色值
		tv_menu_notice.setTextColor(unselectedColor);
		tv_menu_contact.setTextColor(unselectedColor);
		tv_menu_message.setTextColor(unselectedColor);
		// 图标还原为默认图标
		iv_menu_notice.setImageResource(R.drawable.image_menu_notice_un);
		iv_menu_contact.setImageResource(R.drawable.image_menu_contact_un);
		iv_menu_message.setImageResource(R.drawable.image_menu_message_un);

		if (TextUtils.equals(tag1, tag)) {
			tv_menu_notice.setTextColor(selectedColor);
			iv_menu_notice.setImageResource(R.drawable.image_menu_notice);
		} else if (TextUtils.equals(tag2, tag)) {
			tv_menu_contact.setTextColor(selectedColor);
			iv_menu_contact.setImageResource(R.drawable.image_menu_contact);
		} else if (TextUtils.equals(tag3, tag)) {
			tv_menu_message.setTextColor(selectedColor);
			iv_menu_message.setImageResource(R.drawable.image_menu_message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_menu_notice:
			setTabSelection(tag1);
			break;
		case R.id.ll_menu_contact:
			setTabSelection(tag2);
			break;
		case R.id.ll_menu_message:
			setTabSelection(tag3);
			break;
		default:
			break;
		}
	}

	@Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	protected void onDestroy() {
		// The statics are cleared before super.onDestroy. remind is not reset here because
		// initParam reloads it from the intent. A contacts response that arrives late still fills
		// the map captured in requestData, not the field nulled here.
		tid = null;
		today = null;
		nid = null;
		jurisdiction = null;
		pushType = null;
		announcementResult = null;
		contactResultMap = null;
		afficheResult = null;
		super.onDestroy();
	}
}
