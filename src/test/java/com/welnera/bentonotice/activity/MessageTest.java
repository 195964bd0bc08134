/*
 * Drives the team detail's messages tab as a Robolectric test. Users and a team are set up through
 * direct API calls, and App.token is switched to act as whichever user is calling. The screen
 * itself is then worked by clicks, synthetic touch events and activity results handed back by
 * hand. The helpers find the pull-to-refresh list, unwrap its header adapter to reach the message
 * rows, and build a row to read its text. The one test runs posting, refreshing, deleting, losing
 * admin rights and a plain member's view in sequence, so each step relies on the server state the
 * step before it left.
 */
package com.welnera.bentonotice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnera.bentonotice.App;
import com.welnera.bentonotice.ScreenTest;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.util.ApiUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessageTest extends ScreenTest {

	/**
	 * Set by the test to the id of the team it creates; the helpers do not read it.
	 */
	private String tid;

	/** The team detail opened from the team list, on the messages tab once the list has loaded. */
	private TeamDetailActivity messages() throws Exception {
		TeamDetailActivity team = openFirstTeam(2);
		// The messages tab is clicked only after the static TeamDetailActivity.afficheResult is
		// non-null, so the tab opens on data that has arrived.
		waitUntil(() -> TeamDetailActivity.afficheResult != null);
		click(team, R.id.ll_menu_message);
		return team;
	}

	private PullToRefreshListView list(TeamDetailActivity team) {
		return (PullToRefreshListView) team.findViewById(R.id.lv_message);
	}

	private Adapter rows(TeamDetailActivity team) {
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter for its header
		// views. Unwrapping it leaves only the message rows, so getCount here excludes the header.
		return ((HeaderViewListAdapter) list(team).getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private TextView content(TeamDetailActivity team, int position) {
		// Builds a fresh row view for the position instead of reading a laid-out child, so it
		// works whether or not that row is on screen.
		return (TextView) rows(team).getView(position, null, list(team).getRefreshableView()).findViewById(R.id.tv_message_content);
	}

	private void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// This is a downward drag at x 100: DOWN at y 10, MOVEs to 40, 60, 200 and 400 in 50 ms
		// steps, then UP at y 400 at t + 250, a total travel of 390 pixels.
		float[] ys = { 10, 40, 60, 200, 400 };
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, 400, 0));
		// Runs the queued main-looper work so the reload started by the release is under way
		// before the caller waits on the row count.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void adminPostsRefreshesAndDeletes() throws Exception {
		// Three roles come from two accounts: the creator, and a second user who is made admin
		// with setAdmin and later demoted with unsetAdmin.
		signUp("张导", "13800000001", "secret1");
		String creator = App.token;
		tid = createTeam("山海", "123456");
		String adminUid = signUp("李四", "13800000002", "secret2");
		String admin = App.token;
		call(ApiUtil.Team::enter, "tid", tid, "password", "123456", "create", "0", "phoneHidden", "0",
				"identity", "[{\"department\":\"制片组\",\"work\":\"统筹\"}]");
		App.token = creator;
		call(ApiUtil.Team::setAdmin, "tid", tid, "uid", adminUid);

		// the admin posts: the send button is off while the text is empty
		App.token = admin;
		TeamDetailActivity team = messages();
		assertEquals(0, rows(team).getCount());
		click(team, R.id.tv_send_message);
		SendMessageActivity send = next(team, SendMessageActivity.class);
		EditText et = (EditText) send.findViewById(R.id.et_message);
		View bt = send.findViewById(R.id.bt_send);
		assertFalse(bt.isEnabled());
		et.setText("明早六点集合");
		assertTrue(bt.isEnabled());
		et.setText("");
		assertFalse(bt.isEnabled());
		et.setText("明早六点集合");
		click(send, R.id.bt_send);
		waitUntil(send::isFinishing);
		assertEquals("发布成功", lastToast());
		// The send screen's result code is passed back to the team screen by hand. The list then
		// reloads to one row.
		shadowOf(team).receiveResult(new Intent(team, SendMessageActivity.class), shadowOf(send).getResultCode(), null);
		waitUntil(() -> rows(team).getCount() == 1);
		assertEquals("明早六点集合", content(team, 0).getText().toString());

		// the creator posts another; a pull reloads the list, newest first
		App.token = creator;
		// Posted through the API rather than the UI, so only the pull below can bring it into the
		// admin's list.
		call(ApiUtil.Team::createAffiche, "tid", tid, "content", "转场到二号棚");
		App.token = admin;
		pull(list(team));
		waitUntil(() -> rows(team).getCount() == 2);
		assertEquals("转场到二号棚", content(team, 0).getText().toString());

		// a long press deletes one
		assertTrue(content(team, 0).performLongClick());
		// Item 0 of the long-press dialog deletes the newest message, which leaves the older one
		// at position 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> rows(team).getCount() == 1);
		assertEquals("明早六点集合", content(team, 0).getText().toString());

		// no longer admin: the server refuses the post and the text stays
		App.token = creator;
		call(ApiUtil.Team::unsetAdmin, "tid", tid, "uid", adminUid);
		App.token = admin;
		click(team, R.id.tv_send_message);
		SendMessageActivity again = next(team, SendMessageActivity.class);
		((EditText) again.findViewById(R.id.et_message)).setText("再发一条");
		click(again, R.id.bt_send);
		waitUntil(() -> "只有管理员和创建人可以管理公告".equals(lastToast()));
		// The send screen stays open after the refusal, which is what keeps the typed text.
		assertFalse(again.isFinishing());

		// a plain member sees the list but no post button
		TeamDetailActivity member = messages();
		assertEquals(View.GONE, member.findViewById(R.id.tv_send_message).getVisibility());
		assertEquals(1, rows(member).getCount());
	}
}
