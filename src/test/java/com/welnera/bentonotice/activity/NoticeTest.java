/*
 * Checks the notice tab of a team detail, plus the date and unread screens reached from it,
 * against server data set up by the test's own API calls. openTeam builds the same launch intent
 * the team list would, finding the team by name in myTeam. texts flattens all visible text under a
 * view, so whole notice sheets can be compared as strings. The assertions expect the created team
 * to hold two dated sheets, and a second team with no sheet covers the empty case.
 */
package com.welnera.bentonotice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welnera.bentonotice.ScreenTest;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.util.ApiUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NoticeTest extends ScreenTest {

	/** The team as TeamListActivity passes it: its row of myTeam. */
	private TeamDetailActivity openTeam(String name) throws Exception {
		JSONObject team = null;
		// Scans myTeam's data array until a row has the given name; if the name is absent,
		// getJSONObject throws a JSONException once the index passes the array's end.
		for (int i = 0; team == null; i++) {
			JSONObject each = call(ApiUtil.Team::myTeam).getJSONArray("data").getJSONObject(i);
			team = each.getString("name").equals(name) ? each : null;
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamDetailActivity.class);
		// The extras go under the numeric keys exactly as written. remind is parsed from its
		// string into an Integer, so a non-numeric value fails here with NumberFormatException.
		intent.putExtra("7", team.getString("id"));
		intent.putExtra("1", team.getString("name"));
		intent.putExtra("10", team.getString("jurisdiction"));
		intent.putExtra("13", Integer.valueOf(team.getString("remind")));
		return start(TeamDetailActivity.class, intent);
	}

	/** All texts shown under a view, one per line. */
	private static String texts(View view) {
		// A view that is INVISIBLE or GONE contributes nothing, and its children are not visited.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// A TextView ends the recursion with its text and a newline; for example, a visible
			// layout holding TextViews "a" and "b" yields "a\nb\n".
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		// A view that is neither a TextView nor a ViewGroup fails the instanceof test at once and
		// yields "".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	@Test
	public void noticeTabDateChoiceAndUnreadList() throws Exception {
		signUp("导演甲", "13800000001", "123456");
		String tid = createTeam("夜行者", "123456");
		signUp("场记乙", "13800000002", "123456");
		call(ApiUtil.Team::enter, "tid", tid, "password", "123456", "identity", IDENTITY, "create", "0",
				"phoneHidden", "0");

		TeamDetailActivity detail = openTeam("夜行者");
		View content = detail.findViewById(R.id.content);
		assertEquals("夜行者", ((TextView) content.findViewById(R.id.tv_team_name)).getText().toString());
		// The sheet is read only after this toast shows that the first notice has loaded.
		waitUntil(() -> "获取通告成功！".equals(lastToast()));
		// the newest sheet in its three parts; its unread count drops from 2 to 1
		String sheet = texts(content.findViewById(R.id.vp_notice));
		assertTrue(sheet, sheet.contains("2015-06-13") && sheet.contains("雷阵雨") && sheet.contains("横店影视城北门")
				&& sheet.contains("清明上河图·虹桥") && sheet.contains("外景备好雨布"));
		assertTrue(sheet, sheet.contains("刺客") && sheet.contains("桥上行人") && sheet.contains("美术组"));
		assertEquals("1", badge(content).getText().toString());
		// the tab shows its three parts again each time it comes back
		click(detail, R.id.ll_menu_contact);
		click(detail, R.id.ll_menu_message);
		click(detail, R.id.ll_menu_notice);
		// Going to contacts and messages and back must rebuild exactly the same text, compared as
		// one string against the first reading.
		assertEquals(sheet, texts(content.findViewById(R.id.vp_notice)));
		click(detail, R.id.tv_notice_need);
		// tv_notice_need moves the pager to its third page, index 2.
		assertEquals(2, ((android.support.v4.view.ViewPager) content.findViewById(R.id.vp_notice)).getCurrentItem());

		// the calendar: both dates, newest first, with who has not read each
		click(detail, R.id.iv_calendar);
		// The calendar is started for a result. The test starts DateChooseActivity itself with the
		// captured intent and later returns its result under that same intent.
		ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(TeamDetailActivity.REQUEST_DATE_CODE, forResult.requestCode);
		DateChooseActivity dates = start(DateChooseActivity.class, forResult.intent);
		StickyListHeadersListView lv_date = (StickyListHeadersListView) dates.findViewById(R.id.lv_date);
		// The null check lets this be polled before the list has an adapter.
		waitUntil(() -> lv_date.getAdapter() != null && lv_date.getAdapter().getCount() == 2);
		ListView list = lv_date.getWrappedList();
		View newest = lv_date.getAdapter().getView(0, null, list);
		View older = lv_date.getAdapter().getView(1, null, list);
		assertEquals("2015-06-13", texts(lv_date.getAdapter().getHeaderView(0, null, list)).trim());
		assertEquals("2015-06-12", texts(lv_date.getAdapter().getHeaderView(1, null, list)).trim());
		// Each date row flattens to its day label and unread count. The newest sheet was opened
		// above by one of the two members, so it shows 1; the older one still shows 2.
		assertEquals("第13天通告\n1人未读\n", texts(newest));
		assertEquals("第12天通告\n2人未读\n", texts(older));

		older.findViewById(R.id.tv_unread).performClick();
		UnReadListActivity unread = next(dates, UnReadListActivity.class);
		TextView names = (TextView) unread.findViewById(R.id.tv_user_list);
		waitUntil(() -> names.getText().length() > 0);
		// The unread names are joined by a newline, creator first.
		assertEquals("导演甲\n场记乙", names.getText().toString());

		// picking the other date shows that sheet, and its actors only
		list.performItemClick(older, 1, 1);
		assertTrue(dates.isFinishing());
		shadowOf(detail).receiveResult(forResult.intent, shadowOf(dates).getResultCode(), null);
		waitUntil(() -> texts(content.findViewById(R.id.vp_notice)).contains("2015-06-12"));
		String plan = texts(content.findViewById(R.id.ll_actor_plan_root_root));
		assertTrue(plan, plan.contains("城门百姓") && plan.contains("李青替身"));
		assertFalse(plan, plan.contains("桥上行人") || plan.contains("刺客"));
		assertEquals(View.GONE, badge(content).getVisibility());

		// a team with no sheet says so and shows no part
		createTeam("无通告剧组", "654321");
		TeamDetailActivity empty = openTeam("无通告剧组");
		waitUntil(() -> "该剧组暂无通告".equals(lastToast()));
		assertEquals(View.GONE, empty.findViewById(R.id.ll_date_weather_root).getVisibility());
		// An empty string means the pager holds no visible TextView at all.
		assertEquals("", texts(empty.findViewById(R.id.vp_notice)));
		click(empty, R.id.iv_home);
		assertTrue(empty.isFinishing());
	}
}
