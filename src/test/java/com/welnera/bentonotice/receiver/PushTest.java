/*
 * Checks that tapping a push notification opens the team screen the push names. tap() delivers a
 * push message as a broadcast to the app's own package, in the way the SDK does. It then runs the
 * main looper so the receiver handles it, and starts whatever activity the receiver launched.
 * shows() searches the view tree for visible text. The test builds a user, two teams and their
 * announcements through the API helpers. It then taps a non-JSON push, two affiche pushes and one
 * notice push.
 */
package com.welnera.bentonotice.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnera.bentonotice.ScreenTest;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.activity.TeamDetailActivity;
import com.welnera.bentonotice.util.ApiUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends ScreenTest {

	/** Delivers a tapped notification as the SDK does and opens the screen it starts, if any. */
	private TeamDetailActivity tap(String content) {
		Application app = RuntimeEnvironment.getApplication();
		MiPushMessage message = new MiPushMessage();
		message.setContent(content);
		app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.KEY_MESSAGE, message));
		// Robolectric delivers broadcasts on the main looper, so idling it runs the receiver
		// before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// A push that the receiver ignores starts nothing, so null stands for "no screen opened".
		if (intent == null) {
			return null;
		}
		// An activity started outside an activity context needs FLAG_ACTIVITY_NEW_TASK, so the
		// intent must carry it.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return start(TeamDetailActivity.class, intent);
	}

	/**
	 * Depth-first search for a TextView whose whole text equals text. isShown also needs every
	 * ancestor to be visible, so text in a hidden fragment does not count.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void tappedPushOpensItsTeamOnItsSheetOrMessages() throws Exception {
		signUp("王导", "13900000002", "secret1");
		String tid = createTeam("夜行者", "abc123");
		String other = createTeam("晨光", "abc123");
		// the older of the team's two sheets, not the newest one the team opens on
		String nid = call(ApiUtil.Notice::calendar, "tid", tid).getJSONObject("data")
				.getJSONArray("2015-06-12").getJSONObject(0).getString("nid");
		call(ApiUtil.Team::createAffiche, "tid", tid, "content", "明早六点集合");
		call(ApiUtil.Team::createAffiche, "tid", other, "content", "晨光剧组今日休息");

		// Content that is not the push JSON must open no screen.
		assertNull(tap("不是推送内容"));

		// on a fresh start, then for another team: each shows its own messages
		TeamDetailActivity affiche = tap("{\"tid\":\"" + tid + "\",\"type\":\"affiche\"}");
		assertEquals(TeamDetailActivity.tag3, affiche.curFragmentTag);
		waitUntil(() -> shows(affiche.getWindow().getDecorView(), "明早六点集合"));
		assertTrue(affiche.findViewById(R.id.lv_message).isShown());
		TeamDetailActivity otherAffiche = tap("{\"tid\":\"" + other + "\",\"type\":\"affiche\"}");
		// Checked at once, before loading finishes, so nothing from the first team's screen may
		// show on the second.
		assertFalse(shows(otherAffiche.getWindow().getDecorView(), "明早六点集合"));
		waitUntil(() -> shows(otherAffiche.getWindow().getDecorView(), "晨光剧组今日休息"));

		Activity sheet = tap("{\"tid\":\"" + tid + "\",\"nid\":\"" + nid + "\",\"type\":\"notice\"}");
		// The date belongs to the older sheet requested by nid, so seeing it proves that sheet was
		// loaded rather than the newest one.
		waitUntil(() -> shows(sheet.getWindow().getDecorView(), "2015-06-12"));
		assertEquals(TeamDetailActivity.tag1, ((TeamDetailActivity) sheet).curFragmentTag);
		assertEquals("夜行者", ((TextView) sheet.findViewById(R.id.tv_team_name)).getText().toString());
	}
}
