/*
 * Exercises the team screens: the team list grid and its badges, creating a team through
 * TeamCreateActivity then WorkSetActivity, searching and joining with a password, and editing or
 * leaving a team in TeamInfoActivity. Push topics are checked alongside the screens. Creating and
 * joining add the team id as a topic, and leaving removes it. clearTopics empties the topics
 * before each test so earlier tests cannot satisfy these checks. submitExpecting clicks and
 * asserts the toast, while cropPicture answers the album and crop intents a picture field starts.
 * The grid shows one tile more than the user's teams.
 */
package com.welnera.bentonotice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnera.bentonotice.ScreenTest;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

public class TeamTest extends ScreenTest {

	@Before
	public void clearTopics() {
		// Unsubscribes every topic still registered, so each contains check below only sees topics
		// this test's own steps added.
		for (String topic : MiPushClient.getAllTopic(null)) {
			MiPushClient.unsubscribe(null, topic, null);
		}
	}

	@Test
	public void teamListShowsMyTeamsWithBadges() throws Exception {
		signUp("王导", "13800000001", "abc123");
		String tid1 = createTeam("夜行者", "123456");
		String tid2 = createTeam("春风", "123456");
		TeamListActivity list = start(TeamListActivity.class);
		GridView gv = (GridView) list.findViewById(R.id.gv_team);
		waitUntil(() -> gv.getAdapter().getCount() == 3);
		assertEquals("夜行者", text(tile(gv, 0), R.id.tv_team_name));
		// A badge shows only with a count: the first team shows 2, and the second team's badge is
		// GONE.
		assertEquals("2", badge(tile(gv, 0)).getText().toString());
		assertEquals(View.VISIBLE, badge(tile(gv, 0)).getVisibility());
		assertEquals("春风", text(tile(gv, 1), R.id.tv_team_name));
		assertEquals(View.GONE, badge(tile(gv, 1)).getVisibility());
		// The third tile is the one after the teams, and it has no info icon.
		assertEquals(View.GONE, tile(gv, 2).findViewById(R.id.view_team_icon_i).getVisibility());
		assertTrue(MiPushClient.getAllTopic(list).contains(tid1));
		assertTrue(MiPushClient.getAllTopic(list).contains(tid2));

		signUp("新人", "13800000002", "abc123");
		TeamListActivity empty = start(TeamListActivity.class);
		GridView gv2 = (GridView) empty.findViewById(R.id.gv_team);
		waitUntil(() -> "您还没有加入任何剧组".equals(lastToast()));
		assertEquals(1, gv2.getAdapter().getCount());
		// With no teams, the only tile is the extra one, and its name is hidden.
		assertEquals(View.GONE, tile(gv2, 0).findViewById(R.id.tv_team_name).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void createTeam() throws Exception {
		String uid = signUp("王导", "13800000001", "abc123");
		// Built through a controller rather than start, so the list can later be paused and
		// resumed to reload.
		ActivityController<TeamListActivity> list = Robolectric.buildActivity(TeamListActivity.class).setup();
		GridView gv = (GridView) list.get().findViewById(R.id.gv_team);
		waitUntil(() -> "您还没有加入任何剧组".equals(lastToast()));

		click(list.get(), R.id.tv_create);
		TeamCreateActivity create = next(list.get(), TeamCreateActivity.class);
		// Required fields are refused in order: title, type, address, password. Each step fills
		// one field and expects the next message.
		submitExpecting(create, R.id.bt_finish, "请输入片名！");
		type(create, R.id.et_drama_name, "夜行者");
		submitExpecting(create, R.id.bt_finish, "请选择影片类型！");
		click(create, R.id.tv_drama_type);
		// Item 3 of the type dialog is the type asserted next.
		pick(3);
		assertEquals("电视剧", text(create, R.id.tv_drama_type));
		submitExpecting(create, R.id.bt_finish, "请输入拍摄地址！");
		type(create, R.id.et_drama_city, "横店");
		submitExpecting(create, R.id.bt_finish, "请输入进组密码！");
		type(create, R.id.et_team_password, "12345");
		click(create, R.id.bt_finish);
		// A five-character password passes the empty check but fails the six-character rule. This
		// toast is waited for rather than asserted at once.
		waitUntil(() -> "请输入六位进组密码！".equals(lastToast()));
		type(create, R.id.et_team_password, "123456");
		// the camera is opened and cancelled: the photo file it was given is not cropped
		click(create, R.id.iv_drama_pic);
		// Item 1 is the camera and item 0 the album, the same order as the profile's head picture
		// dialog.
		pick(1);
		cancelCamera(create);
		click(create, R.id.iv_drama_pic);
		pick(0);
		cropPicture(create);
		// Once a picture is set, its placeholder label is hidden.
		assertEquals(View.GONE, create.findViewById(R.id.tv_drama_pic).getVisibility());
		click(create, R.id.bt_finish);
		waitUntil(create::isFinishing);
		// Finishing the create form goes on to WorkSetActivity. The team exists only after that
		// screen submits.
		WorkSetActivity work = next(create, WorkSetActivity.class);

		// opened again before the team exists: the form comes back from its cache
		click(list.get(), R.id.tv_create);
		TeamCreateActivity again = next(list.get(), TeamCreateActivity.class);
		assertEquals("夜行者", text(again, R.id.et_drama_name));
		assertEquals("电视剧", text(again, R.id.tv_drama_type));
		assertEquals("横店", text(again, R.id.et_drama_city));
		assertEquals("123456", text(again, R.id.et_team_password));
		assertNotNull(((ImageView) again.findViewById(R.id.iv_drama_pic)).getDrawable());

		// The work screen checks its fields in order: department, work, main-creator choice, then
		// phone choice.
		submitExpecting(work, R.id.bt_finish, "请选择您的部门！");
		click(work, R.id.tv_department_1);
		pick(0);
		submitExpecting(work, R.id.bt_finish, "请输入您的职务！");
		type(work, R.id.et_work_1, "导演");
		assertEquals(View.GONE, work.findViewById(R.id.ll_shen_fen_2).getVisibility());
		click(work, R.id.tv_add_work);
		// tv_add_work shows a second identity row. It is left empty, and the later submits are not
		// refused for it.
		assertEquals(View.VISIBLE, work.findViewById(R.id.ll_shen_fen_2).getVisibility());
		submitExpecting(work, R.id.bt_finish, "请选择是否主创人员！");
		click(work, R.id.bt_not_create);
		// The two main-creator buttons act as a pair: selecting one deselects the other.
		click(work, R.id.bt_is_create);
		assertTrue(work.findViewById(R.id.bt_is_create).isSelected());
		assertFalse(work.findViewById(R.id.bt_not_create).isSelected());
		submitExpecting(work, R.id.bt_finish, "请选择是否隐藏电话！");
		click(work, R.id.bt_is_phone_hidden);
		click(work, R.id.bt_finish);
		waitUntil(() -> "创建成功".equals(lastToast()));
		assertTrue(work.isFinishing());
		// After success, the preference under key "2" is empty.
		assertEquals("", CommonUtil.spGetString(RuntimeEnvironment.getApplication(), "2"));

		// Pausing and resuming reloads the list; two tiles means the new team plus the extra tile.
		list.pause().resume();
		waitUntil(() -> gv.getAdapter().getCount() == 2);
		assertEquals("夜行者", text(tile(gv, 0), R.id.tv_team_name));
		// The info icon carries the team id as a tag under R.id.tid.
		String tid = (String) tile(gv, 0).findViewById(R.id.view_team_icon_i).getTag(R.id.tid);
		assertTrue(MiPushClient.getAllTopic(list.get()).contains(tid));
		JSONObject info = call(ApiUtil.Team::info, "tid", tid).getJSONObject("data");
		assertEquals("电视剧", info.getString("type"));
		assertTrue(info.getString("img").endsWith(".jpg"));
		JSONObject me = call(ApiUtil.Team::userinfo, "tid", tid, "uid", uid).getJSONObject("data");
		// main_people is "1" because bt_is_create was chosen, and work comes from the first
		// identity row.
		assertEquals("1", me.getString("main_people"));
		assertEquals("导演", me.getString("work"));
	}

	@Test
	public void searchAndJoinTeam() throws Exception {
		signUp("王导", "13800000001", "abc123");
		String tid = createTeam("夜行者", "123456");
		signUp("李青", "13800000002", "abc123");
		ActivityController<TeamListActivity> list = Robolectric.buildActivity(TeamListActivity.class).setup();
		GridView gv = (GridView) list.get().findViewById(R.id.gv_team);
		waitUntil(() -> "您还没有加入任何剧组".equals(lastToast()));
		// With no teams, clicking the only tile opens the search screen.
		gv.performItemClick(tile(gv, 0), 0, 0);
		TeamSearchActivity search = next(list.get(), TeamSearchActivity.class);

		type(search, R.id.et_search, "没有这部");
		click(search, R.id.tv_search);
		waitUntil(() -> "没有相关剧组！".equals(lastToast()));
		// A partial title is enough to find the team.
		type(search, R.id.et_search, "夜行");
		click(search, R.id.tv_search);
		GridView found = (GridView) search.findViewById(R.id.gv_team);
		waitUntil(() -> found.getAdapter().getCount() == 1);
		assertEquals("夜行者", text(tile(found, 0), R.id.tv_team_name));

		tile(found, 0).findViewById(R.id.view_team_icon_i).performClick();
		TeamSearchInfoActivity info = next(search, TeamSearchInfoActivity.class);
		waitUntil(() -> "夜行者".equals(text(info, R.id.tv_drama_name)));
		assertEquals("电视剧", text(info, R.id.tv_drama_type));

		// The password panel shows when a result tile is clicked and hides again after a wrong
		// password.
		View panel = search.findViewById(R.id.ll_team_password);
		assertEquals(View.GONE, panel.getVisibility());
		found.performItemClick(tile(found, 0), 0, 0);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// seven characters pasted at once are undone
		((EditText) search.findViewById(R.id.et_hint)).setText("1234567");
		// The pasted seven characters are cleared, and no digit box is filled.
		assertEquals("", text(search, R.id.et_hint));
		assertEquals("", text(search, R.id.tv_password_1));
		// Five digits fill boxes 1 to 5, so box 5 shows "2". The sixth digit then submits the
		// password.
		typePassword(search, "65432");
		assertEquals("2", text(search, R.id.tv_password_5));
		typePassword(search, "1");
		waitUntil(() -> "进组密码错误".equals(lastToast()));
		assertEquals(View.GONE, panel.getVisibility());

		found.performItemClick(tile(found, 0), 0, 0);
		// Reopening the panel starts with empty boxes.
		assertEquals("", text(search, R.id.tv_password_1));
		typePassword(search, "123456");
		// The right password starts WorkSetActivity and finishes the search screen.
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		WorkSetActivity work = next(search, WorkSetActivity.class);
		assertTrue(search.isFinishing());
		click(work, R.id.tv_department_1);
		pick(2);
		type(work, R.id.et_work_1, "演员");
		click(work, R.id.bt_not_create);
		click(work, R.id.bt_not_phone_hidden);
		click(work, R.id.bt_finish);
		waitUntil(() -> "进组成功".equals(lastToast()));
		// Joining adds the team id to the push topics.
		assertTrue(MiPushClient.getAllTopic(work).contains(tid));

		list.pause().resume();
		waitUntil(() -> gv.getAdapter().getCount() == 2);
		assertEquals("夜行者", text(tile(gv, 0), R.id.tv_team_name));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void teamInfoEditedByCreatorAndLeftByMember() throws Exception {
		signUp("王导", "13800000001", "abc123");
		String tid = createTeam("夜行者", "123456");
		TeamInfoActivity edit = openInfo(start(TeamListActivity.class));
		// For the creator, the exit row is INVISIBLE and the fields can be edited.
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.ll_exit).getVisibility());
		type(edit, R.id.et_drama_name, "夜行者二");
		type(edit, R.id.et_team_password, "65432");
		// Five characters are refused with the six-digit message.
		submitExpecting(edit, R.id.tv_save, "请输入六位数字进组密码！");
		type(edit, R.id.et_team_password, "654321");
		submitExpecting(edit, R.id.tv_save, "请输入开机时间！");
		click(edit, R.id.tv_start_time);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 5 is June, so the field shows 2015-06-01.
		date.updateDate(2015, 5, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2015-06-01", text(edit, R.id.tv_start_time));
		type(edit, R.id.et_drama_city, "象山");
		click(edit, R.id.tv_drama_type);
		// Item 4 is the type that the saved screen later shows.
		pick(4);
		click(edit, R.id.iv_drama_pic);
		// Here the picture tap goes straight to the album with no choice dialog, so cropPicture
		// follows the click directly.
		cropPicture(edit);
		click(edit, R.id.tv_save);
		waitUntil(() -> "保存成功".equals(lastToast()));

		// A new list and info screen read every saved value back from the server.
		TeamInfoActivity saved = openInfo(start(TeamListActivity.class));
		assertEquals("夜行者二", text(saved, R.id.et_drama_name));
		assertEquals("654321", text(saved, R.id.et_team_password));
		assertEquals("2015-06-01", text(saved, R.id.tv_start_time));
		assertEquals("象山", text(saved, R.id.et_drama_city));
		assertEquals("网络剧", text(saved, R.id.tv_drama_type));
		assertTrue(call(ApiUtil.Team::info, "tid", tid).getJSONObject("data").getString("img").endsWith(".jpg"));

		signUp("李青", "13800000002", "abc123");
		// A second user joins with the changed password.
		call(ApiUtil.Team::enter, "tid", tid, "password", "654321", "identity", IDENTITY, "create", "0", "phoneHidden", "0");
		ActivityController<TeamListActivity> list = Robolectric.buildActivity(TeamListActivity.class).setup();
		TeamInfoActivity read = openInfo(list.get());
		assertTrue(MiPushClient.getAllTopic(read).contains(tid));
		// A member gets a read-only screen: save is hidden and the name cannot take focus.
		assertEquals(View.GONE, read.findViewById(R.id.tv_save).getVisibility());
		assertFalse(read.findViewById(R.id.et_drama_name).isFocusable());
		// one task at a time, so the answer is checked before a layout pass of the list behind binds
		// its old tiles, and with them the team's push topic, again
		read.findViewById(R.id.bt_exit).performClick();
		// Runs one main-looper task per pass for up to 10 seconds of wall time, and stops as soon
		// as the info screen finishes.
		for (long end = System.currentTimeMillis() + 10000; !read.isFinishing() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("已退出剧组", lastToast());
		// Leaving removes the team id from the push topics.
		assertFalse(MiPushClient.getAllTopic(read).contains(tid));
		list.pause().resume();
		waitUntil(() -> "您还没有加入任何剧组".equals(lastToast()));
		assertEquals(1, ((GridView) list.get().findViewById(R.id.gv_team)).getAdapter().getCount());
	}

	/** Taps the "i" of the first team in the list and waits for its info to load. */
	private TeamInfoActivity openInfo(TeamListActivity list) throws Exception {
		GridView gv = (GridView) list.findViewById(R.id.gv_team);
		// Expects exactly two tiles, the one team plus the extra tile, so callers must have
		// exactly one team.
		waitUntil(() -> gv.getAdapter().getCount() == 2);
		tile(gv, 0).findViewById(R.id.view_team_icon_i).performClick();
		TeamInfoActivity info = next(list, TeamInfoActivity.class);
		// A non-empty name marks the info screen as loaded.
		waitUntil(() -> !text(info, R.id.et_drama_name).isEmpty());
		return info;
	}

	/** Picks a picture from the album, then hands back a small file as the crop screen's result. */
	private void cropPicture(Activity activity) throws Exception {
		// Consumes the album intent and answers it with a media content Uri.
		Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri output = cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop is told to write into the activity's cache directory.
		assertTrue(output.getPath().startsWith(activity.getCacheDir().getPath()));
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			// Writes fixed image bytes, decoded from Base64, to the crop output path, so the
			// result points at a readable file.
			out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
		}
		// Hands the crop result back with the same output Uri in its extra.
		shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
	}

	private static View tile(GridView gv, int position) {
		// Idles first so the grid has laid out its children. getChildAt counts only attached
		// views, so the position is an index among those.
		shadowOf(Looper.getMainLooper()).idle();
		return gv.getChildAt(position);
	}

	private void submitExpecting(Activity activity, int id, String toast) {
		click(activity, id);
		// The toast must be there right after the click; steps whose toast comes later use
		// waitUntil instead.
		assertEquals(toast, lastToast());
	}

	private static void pick(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
		// Idles the main looper so the choice's handler runs before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void typePassword(Activity activity, String chars) {
		EditText hint = (EditText) activity.findViewById(R.id.et_hint);
		for (char c : chars.toCharArray()) {
			// Appends one character at a time, so each digit arrives as its own text change,
			// unlike the seven-character setText in searchAndJoinTeam.
			hint.append(String.valueOf(c));
		}
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
