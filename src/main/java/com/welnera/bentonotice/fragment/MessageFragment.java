/*
 * Lists a team's announcements from the result held statically on TeamDetailActivity, with
 * pull-down refresh, a send button shown only for some jurisdiction values, and delete by long
 * press. Refresh and delete both go through the server: requestAffiche clears the shared result
 * when the request starts, stores the parsed response there and calls refreshData, which re-reads
 * the list and attaches a new adapter. A successful delete chains into requestAffiche. Each row's
 * content view carries the announcement id as its tag, which onLongClick reads to know what to
 * delete.
 */
package com.welnera.bentonotice.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.welnera.bentonotice.BaseFragment;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.activity.SendMessageActivity;
import com.welnera.bentonotice.activity.TeamDetailActivity;
import com.welnera.bentonotice.model.BaseResult;
import com.welnera.bentonotice.model.team.AfficheResult;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.JsonUtil;
import com.welnera.bentonotice.util.ToastUtil;
import com.welnera.bentonotice.view.CustomCommonDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;

public class MessageFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnLongClickListener {

	/**
	 * The data list of the shared result, or null when there is none; the adapter treats null as
	 * zero rows.
	 */
	private List<AfficheResult.Affiche> afficheList;
	private TextView tv_send_message;
	private PullToRefreshListView lv_message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.init(inflater, container, R.layout.fragment_message);
	}

	@Override
	protected void initParam() {
		if (TeamDetailActivity.afficheResult != null) {
			this.afficheList = TeamDetailActivity.afficheResult.data;
		} else {
			this.afficheList = null;
		}
	}

	/**
	 * Re-reads the shared result and sets a new adapter so the list view rebuilds its rows.
	 */
	public void refreshData() {
		if (TeamDetailActivity.afficheResult != null) {
			this.afficheList = TeamDetailActivity.afficheResult.data;
		} else {
			this.afficheList = null;
		}
		lv_message.setAdapter(new MessageAdapter());
	}

	@Override
	protected void initViews(View view) {
		tv_send_message = (TextView) view.findViewById(R.id.tv_send_message);
		lv_message = (PullToRefreshListView) view
				.findViewById(R.id.lv_message);
		// The send button shows only when jurisdiction is "2" or "3".
		if (TextUtils.equals(TeamDetailActivity.jurisdiction, "3")
				|| TextUtils.equals(TeamDetailActivity.jurisdiction, "2")) {
			tv_send_message.setVisibility(View.VISIBLE);
		} else {
			tv_send_message.setVisibility(View.GONE);
		}

		// Labels apply to the pull-down header only, matching onPullDownToRefresh being the
		// refresh path.
		ILoadingLayout loadingLayoutProxy = lv_message
				.getLoadingLayoutProxy(true, false);
		loadingLayoutProxy.setPullLabel("下拉刷新...");
		loadingLayoutProxy.setRefreshingLabel("正在刷新...");
		loadingLayoutProxy.setReleaseLabel("放开刷新...");
	}

	@Override
	protected void initListener() {
		tv_send_message.setOnClickListener(this);
		lv_message.setOnRefreshListener(this);
	}

	@Override
	protected void initData() {
		lv_message.setAdapter(new MessageAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_message:
			Intent intent = new Intent(getActivity(), SendMessageActivity.class);
			// Started from the host activity, so TeamDetailActivity receives the result under
			// REQUEST_SEND_MESSAGE_CODE, not this fragment.
			getActivity().startActivityForResult(intent, TeamDetailActivity.REQUEST_SEND_MESSAGE_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("公告页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("公告页");
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down reloads the announcements from the server.
		requestAffiche();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	private void requestAffiche() {
		RequestParams params = new RequestParams();
		params.add("tid", TeamDetailActivity.tid);
		ApiUtil.Notice.affiche(params, new ApiUtil.HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// The parsed response replaces the shared result; a null parse reports an error
				// and leaves afficheList on the previous list.
				TeamDetailActivity.afficheResult = JsonUtil.fromJson(
						responseString, AfficheResult.class);
				if (TeamDetailActivity.afficheResult == null) {
					doResultError();
				} else if (TeamDetailActivity.afficheResult.ret == 0) {
					refreshData();
				} else {
					refreshData();
					ToastUtil.showToastShort(getActivity(),
							TeamDetailActivity.afficheResult.msg);
				}
			}

			@Override
			public void onStart() {
				// Clears the shared result before the request so a failed reload does not leave
				// the previous response there.
				TeamDetailActivity.afficheResult = null;
			}

			@Override
			public void onFinish() {
				// Ends the pull-to-refresh indicator.
				lv_message.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				doFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	private void requestDeleteAffiche(String id) {
		// An empty id sends no request.
		if (!TextUtils.isEmpty(id)) {
			RequestParams params = new RequestParams();
			params.add("tid", TeamDetailActivity.tid);
			params.add("id", id);
			ApiUtil.Team.deleteAffiche(params, new ApiUtil.HttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,String responseString) {
					BaseResult baseResult = JsonUtil.fromJson(responseString,
							BaseResult.class);
					if (baseResult == null) {
						doResultError();
					} else if (baseResult.ret == 0) {
						// A successful delete reloads the list so the removed announcement
						// disappears.
						requestAffiche();
					} else {
						ToastUtil.showToastShort(getActivity(), baseResult.msg);
					}
				}

				@Override
				public void onStart() {
					// A blocking progress dialog covers the delete request and is closed in
					// onFinish.
					CustomCommonDialog.showDialog(getActivity());
				}

				@Override
				public void onFinish() {
					CustomCommonDialog.closeDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					doFailure(statusCode, headers, responseString, throwable);
				}
			});
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		// The tag was set in getView to the announcement's id.
		final String id = (String) v.getTag();
		new AlertDialog.Builder(getActivity())
        .setTitle("操作")
        .setItems(new String[] { "删除公告" }, new DialogInterface.OnClickListener() {

        	@Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                    	requestDeleteAffiche(id);
                        dialog.dismiss();
                        break;
                }
            }
        }).show();
		// Returning true consumes the long press so no click follows it.
		return true;
	}
	
	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return afficheList == null ? 0 : afficheList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and wires a row only when none is recycled; the long-click listener is
			// attached once here.
			if (convertView == null) {
				convertView = View
						.inflate(getActivity(), R.layout.item_message, null);
				ViewHolder holder = new ViewHolder();
				holder.tv_message_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				holder.tv_message_content = (TextView) convertView
						.findViewById(R.id.tv_message_content);
				holder.tv_message_content
						.setOnLongClickListener(MessageFragment.this);
				convertView.setTag(holder);
			}
			AfficheResult.Affiche affiche = afficheList.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tv_message_time.setText(affiche.time);
			holder.tv_message_content.setText(affiche.content);
			// The tag is rewritten on every bind, so a recycled row always carries the id of the
			// announcement it now shows.
			holder.tv_message_content.setTag(affiche.id);
			return convertView;
		}
		
		private class ViewHolder {
			private TextView tv_message_time;
			private TextView tv_message_content;
		}
	}
}
