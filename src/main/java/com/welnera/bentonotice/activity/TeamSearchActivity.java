/*
 * Lets the user search teams by keyword, show the matches in a grid, and join one by entering its
 * six-character password. A keyword from the search button or the IME action goes to
 * requestTeamSearch, whose result replaces the list that the inner adapter reads. Tapping a grid
 * cell stores its teamId and opens the password panel, where et_hint feeds the six boxes through
 * mWatcher. The sixth character triggers requestCheckPassword, and success opens WorkSetActivity
 * and closes this screen. Each cell's info icon opens TeamSearchInfoActivity instead. initParam
 * creates the listeners that initListener attaches, so initParam and initViews must both run
 * before initListener.
 */
package com.welnera.bentonotice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnera.bentonotice.BaseActivity;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.model.BaseResult;
import com.welnera.bentonotice.model.team.SearchResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.AppUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TeamSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ImageView iv_back;
	private EditText et_search;
	private TextView tv_search;
	private ImageView iv_search_delete;
	private GridView gv_team;
	private LinearLayout ll_team_password;
	private EditText et_hint;
	private TextView tv_password_1;
	private TextView tv_password_2;
	private TextView tv_password_3;
	private TextView tv_password_4;
	private TextView tv_password_5;
	private TextView tv_password_6;

	private TeamAdapter adapter;
	/**
	 * Shared with TeamAdapter, which reads this field on every call. requestTeamSearch swaps in
	 * the server's list, and the delete button clears it.
	 */
	private List<SearchResult.Team> list;
	/**
	 * Set by onItemClick and sent as tid by the password check. It stays null until a cell is
	 * tapped.
	 */
	private String teamId;
	/**
	 * Holds the last complete six-character entry, which mWatcher uses to cut back longer input.
	 * It is reset to an empty string when another team is chosen.
	 */
	private String sixNum;
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_search);
	}

	@Override
	protected void initParam() {
		list = new ArrayList<SearchResult.Team>();
		adapter = new TeamAdapter();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Tapping any password box moves focus to et_hint and toggles the keyboard, so all typing
		// goes through that one field.
		tvPasswordClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_hint.requestFocus();
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		};
		// Mirrors the hidden input into the six password boxes and checks the password once complete
		mWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clears the boxes past the current length, starting from the sixth. For "123" it
				// blanks indices 5, 4 and 3.
				for (int i = 6; i > s.length(); i--) {
					setTvPassword(i - 1, "");
				}
				// Then writes each character into its own box, so "123" fills indices 0 to 2.
				for (int j = 0; j < s.length(); j++) {
					char c = s.charAt(j);
					setTvPassword(j, String.format("%c", c));
				}
				// Only a length of exactly six sends the check. Shorter input just updates the
				// boxes.
				if (s.length() == 6) {
					sixNum = s.toString();
					requestCheckPassword(teamId, sixNum);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// A seventh character is undone by restoring sixNum and putting the cursor at its
				// end. That setText re-enters onTextChanged with six characters, which sends the
				// check again.
				if (s.length() > 6) {
					et_hint.setText(sixNum);
					et_hint.setSelection(sixNum.length());
				}
			}
		};
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);

		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_search.setInputType(InputType.TYPE_CLASS_TEXT);
		et_search.setSingleLine(true);
		tv_search = (TextView) findViewById(R.id.tv_search);
		iv_search_delete = (ImageView) findViewById(R.id.iv_search_delete);
		iv_search_delete.setVisibility(View.INVISIBLE);

		gv_team = (GridView) findViewById(R.id.gv_team);
		gv_team.setSelector(R.color.alpha);
		gv_team.setEmptyView(findViewById(R.id.ll_empty));
		ll_team_password = (LinearLayout) findViewById(R.id.ll_team_password);
		et_hint = (EditText) ll_team_password.findViewById(R.id.et_hint);
		tv_password_1 = (TextView) ll_team_password.findViewById(R.id.tv_password_1);
		tv_password_2 = (TextView) ll_team_password.findViewById(R.id.tv_password_2);
		tv_password_3 = (TextView) ll_team_password.findViewById(R.id.tv_password_3);
		tv_password_4 = (TextView) ll_team_password.findViewById(R.id.tv_password_4);
		tv_password_5 = (TextView) ll_team_password.findViewById(R.id.tv_password_5);
		tv_password_6 = (TextView) ll_team_password.findViewById(R.id.tv_password_6);
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		// This must come after setOnClickListener, which makes the view clickable. The search text
		// watcher enables it again once there is text.
		tv_search.setClickable(false);
		gv_team.setOnItemClickListener(this);
		iv_search_delete.setOnClickListener(this);
		tv_password_1.setOnClickListener(tvPasswordClickListener);
		tv_password_2.setOnClickListener(tvPasswordClickListener);
		tv_password_3.setOnClickListener(tvPasswordClickListener);
		tv_password_4.setOnClickListener(tvPasswordClickListener);
		tv_password_5.setOnClickListener(tvPasswordClickListener);
		tv_password_6.setOnClickListener(tvPasswordClickListener);
		et_hint.addTextChangedListener(mWatcher);

		// Handles both the IME search action and a hardware Enter key. The event may be null for
		// IME actions, hence the null check.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// A hardware Enter comes as a key-down and a key-up; only the key-down searches.
					if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
						return true;
					}
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					String data = v.getText().toString().trim();
					if (!TextUtils.isEmpty(data)) {
						requestTeamSearch(data);
					} else {
						ToastUtil.showToastShort(getApplicationContext(), "请输入搜索关键字！");
					}
					// Returning true consumes the action whether or not a search was sent, so an
					// empty keyword only shows the toast.
					flag = true;
				}
				return flag;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the delete icon, the search button's clickability and its colour in step
				// with whether the field has text.
				if (TextUtils.isEmpty(s)) {
					iv_search_delete.setVisibility(View.INVISIBLE);
					tv_search.setClickable(false);
					tv_search.setTextColor(getResources().getColor(R.color.font_4));
				} else {
					iv_search_delete.setVisibility(View.VISIBLE);
					tv_search.setClickable(true);
					tv_search.setTextColor(0xff0072e3);
				}
			}
		});
	}

	@Override
	protected void initData() {
		gv_team.setAdapter(adapter);

		// Opens the keyboard on et_search 100 ms after initData runs.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				CommonUtil.showInputManager(getApplicationContext(), et_search);
			}
		}, 100);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition returns TeamAdapter.getItem, which is the Team at that position in
		// list.
		SearchResult.Team team = (SearchResult.Team) parent.getItemAtPosition(position);
		teamId = team.id;
		// Clearing et_hint also runs mWatcher with empty text, and the boxes are blanked here as
		// well, so no characters from a previous team remain.
		et_hint.setText("");
		tv_password_1.setText("");
		tv_password_2.setText("");
		tv_password_3.setText("");
		tv_password_4.setText("");
		tv_password_5.setText("");
		tv_password_6.setText("");
		sixNum = "";
		if (ll_team_password.getVisibility() == View.GONE) {
			ll_team_password.setVisibility(View.VISIBLE);
		}
		et_hint.requestFocus();
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private View.OnClickListener tvPasswordClickListener;

	/**
	 * Maps a zero-based index to its password box. Indices outside 0 to 5 are ignored.
	 */
	private void setTvPassword(int index, String text) {
		switch (index) {
		case 0:
			tv_password_1.setText(text);
			break;
		case 1:
			tv_password_2.setText(text);
			break;
		case 2:
			tv_password_3.setText(text);
			break;
		case 3:
			tv_password_4.setText(text);
			break;
		case 4:
			tv_password_5.setText(text);
			break;
		case 5:
			tv_password_6.setText(text);
			break;
		default:
			break;
		}
	}

	private TextWatcher mWatcher;

	/**
	 * Sends the team id and the six characters. The panel is hidden after any parsed reply, so
	 * after a wrong password the user must tap the team again to retry.
	 */
	private void requestCheckPassword(final String tid, final String password) {
		RequestParams params = new RequestParams();
		params.put("tid", tid);
		params.put("password", password);
		ApiUtil.Team.checkPassword(params, new ApiUtil.HttpResponseHandler() {

			@Override
			public void onStart() {
				CustomCommonDialog.showDialog(TeamSearchActivity.this);
			}

			@Override
			public void onFinish() {
				CustomCommonDialog.closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BaseResult result = JsonUtil.fromJson(responseString, BaseResult.class);
				if (result == null) {
					doResultError();
				} else if (result.ret == 0) {
					if (ll_team_password.getVisibility() == View.VISIBLE) {
						ll_team_password.setVisibility(View.GONE);
					}
					ToastUtil.showToastShort(getApplicationContext(), "进组密码正确，请初始化身份");
					Intent intent = new Intent(TeamSearchActivity.this, WorkSetActivity.class);
					// WorkSetActivity receives the team id under "7" and the password under "5".
					intent.putExtra("7", tid);
					intent.putExtra("5", password);
					startActivity(intent);
					finish();
				} else {
					ToastUtil.showToastShort(getApplicationContext(), result.msg);
					if (ll_team_password.getVisibility() == View.VISIBLE) {
						ll_team_password.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				doFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	/**
	 * Uses the same dialog handling as the password check: onStart shows the shared
	 * CustomCommonDialog and onFinish closes it.
	 */
	private void requestTeamSearch(final String wd) {
		RequestParams params = new RequestParams();
		params.put("wd", wd);
		ApiUtil.Team.search(params, new ApiUtil.HttpResponseHandler() {

			@Override
			public void onStart() {
				CustomCommonDialog.showDialog(TeamSearchActivity.this);
			}

			@Override
			public void onFinish() {
				CustomCommonDialog.closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				SearchResult result = JsonUtil.fromJson(responseString, SearchResult.class);
				if (result == null) {
					doResultError();
				} else if (result.ret == 0) {
					// The grid changes only when data holds at least one team. An empty or null
					// list leaves the previous results on screen and shows the no-result toast.
					if (result.data != null && result.data.size() >= 1) {
						list = result.data;
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.showToastShort(getApplicationContext(), "没有相关剧组！");
					}
				} else if (result.ret == -41) {
					ToastUtil.showToastShort(getApplicationContext(), "没有相关剧组！");
				} else {
					ToastUtil.showToastShort(getApplicationContext(), result.msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				doFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.anim_null, R.anim.anim_down);
			break;
		// Same check as the IME search path: whitespace-only input gets the toast instead of a
		// request.
		case R.id.tv_search:
			final String data = et_search.getText().toString().trim();
			if (!TextUtils.isEmpty(data)) {
				requestTeamSearch(data);
			} else {
				ToastUtil.showToastShort(getApplicationContext(), "请输入搜索关键字！");
			}
			break;
		// Clearing the text also resets the delete icon and the search button through the text
		// watcher. The grid then empties, so its empty view shows.
		case R.id.iv_search_delete:
			et_search.setText("");
			list.clear();
			adapter.notifyDataSetChanged();
			if (ll_team_password.getVisibility() == View.VISIBLE) {
				ll_team_password.setVisibility(View.GONE);
			}
			break;
		// Clicks on a cell's info icon arrive here through the listener set in getView. The team
		// id is stored as a tag under the same resource id.
		case R.id.view_team_icon_i:
			String tid = (String) v.getTag(R.id.view_team_icon_i);
			Intent intent = new Intent(TeamSearchActivity.this, TeamSearchInfoActivity.class);
			intent.putExtra("7", tid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the password panel is open, Back only closes it. Otherwise the normal Back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && ll_team_password.getVisibility() == View.VISIBLE) {
			ll_team_password.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Grid adapter over the activity's list field. Replacing or clearing list and then calling
	 * notifyDataSetChanged is enough to refresh the grid.
	 */
	private class TeamAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, and onItemClick looks up the Team by position instead.
			return 0;
		}

		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call, and convertView is not reused.
			View view = View.inflate(TeamSearchActivity.this, R.layout.item_team_list, null);
			RelativeLayout rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl_item.getLayoutParams();
			// Cells are square, each a third of the screen width left after 40 dp. For example, if
			// dip2px gives 120 for 40 on a screen 1080 wide, availableWidth is 960 and each side is 320.
			int padding = CommonUtil.dip2px(getApplicationContext(), 40);
			int availableWidth = AppUtil.getWidth(getApplicationContext()) - padding;
			int tileSize = availableWidth / 3;
			layoutParams.height = tileSize;
			layoutParams.width = tileSize;
			rl_item.setLayoutParams(layoutParams);
			ImageView iv_team_pic = (ImageView) rl_item.findViewById(R.id.iv_team_pic);
			TextView tv_team_name = (TextView) rl_item.findViewById(R.id.tv_team_name);
			View view_team_icon_i = rl_item.findViewById(R.id.view_team_icon_i);
			// The icon's own listener takes this tap and routes it to the activity's onClick under
			// view_team_icon_i.
			view_team_icon_i.setOnClickListener(TeamSearchActivity.this);
			SearchResult.Team team = list.get(position);
			view_team_icon_i.setTag(R.id.view_team_icon_i, team.id);
			ImageLoader.getInstance().displayImage(team.img, iv_team_pic);
			tv_team_name.setText(team.name);
			return view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageEnd in onPause, so the start and end calls pair
		// up.
		MobclickAgent.onPageStart("剧组搜索页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("剧组搜索页");
		MobclickAgent.onPause(this);
	}
}
