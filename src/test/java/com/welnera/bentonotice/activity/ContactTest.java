/*
 * Contact tests on a team built through the API by three users: the creator, 李四 with a hidden
 * phone, and 王五 with an uploaded head picture. Through the team detail's contacts tab they check
 * group headers, the detail screen, dialling, the avatar viewer, and the creator's member
 * operations. One test destroys the screen while a reload is pending. The helpers wait on the
 * static contactResultMap and the asynchronously filled views before asserting.
 */
package com.welnera.bentonotice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnera.bentonotice.App;
import com.welnera.bentonotice.ScreenTest;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.model.Contact;
import com.welnera.bentonotice.util.ApiUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactTest extends ScreenTest {

	/**
	 * Team id set by the test's setup steps and read by join.
	 */
	private String tid;

	/** A creator (main creator, 导演组), 李四 (摄影组, phone hidden) and 王五 (美术组, with a head picture); 李四's uid. */
	private String crew() throws Exception {
		// Each signUp replaces App.token, so the creator's token is kept and restored at the end
		// to make the screens load as the creator.
		signUp("张导", "13800000001", "secret1");
		String creator = App.token;
		// Sets the creator's city code; the detail screen must then show the city text asserted in
		// groupsDetailsAndPhone.
		call(ApiUtil.User::infoUpdate, "city", "7");
		tid = createTeam("山海", "123456");
		String li = signUp("李四", "13800000002", "secret2");
		// phoneHidden "1" is what later makes 李四's number show masked and not dial.
		join("摄影组", "摄影师", "1");
		signUp("王五", "13800000003", "secret3");
		join("美术组", "美术指导", "0");
		// A real PNG copied into a temp file gives the upload an actual image, and the viewer test
		// needs it to decode into a non-placeholder drawable.
		File head = File.createTempFile("head", ".png");
		head.deleteOnExit();
		Files.copy(Paths.get("src/main/res/drawable/image_launcher.png"), head.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// A file cannot pass through the name/value strings of call, so it is put on the params
		// directly; the checked exception of put is rewrapped because the lambda cannot throw it.
		call((p, h) -> {
			try {
				p.put("head_img", head);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			ApiUtil.User.infoUpdate(p, h);
		});
		App.token = creator;
		return li;
	}

	private void join(String department, String work, String phoneHidden) throws Exception {
		// Joins as the current token's user with the password createTeam set and create "0";
		// department and post go in the same JSON shape as IDENTITY.
		call(ApiUtil.Team::enter, "tid", tid, "password", "123456", "create", "0", "phoneHidden", phoneHidden,
				"identity", "[{\"department\":\"" + department + "\",\"work\":\"" + work + "\"}]");
	}

	/** The team detail opened from the team list, on the contacts tab once the list has loaded. */
	private TeamDetailActivity contacts() throws Exception {
		// Waits for the grid to hold two entries before tapping the first, which is the team
		// created here.
		TeamDetailActivity team = openFirstTeam(2);
		// Waits until the static contact map holds the three entries this crew produces, then
		// switches to the contacts tab.
		waitUntil(() -> TeamDetailActivity.contactResultMap.size() == 3);
		click(team, R.id.ll_menu_contact);
		return team;
	}

	private StickyListHeadersListView list(TeamDetailActivity team) {
		return (StickyListHeadersListView) team.findViewById(R.id.lv_contact);
	}

	private String header(TeamDetailActivity team, int position) {
		// Builds the header view fresh, with no convert view or parent, for the given row
		// position.
		View view = ((StickyListHeadersAdapter) list(team).getAdapter()).getHeaderView(position, null, null);
		return ((TextView) view.findViewById(R.id.tv_contact_header)).getText().toString();
	}

	private View row(TeamDetailActivity team, int position) {
		// Builds a fresh row view with the wrapped ListView as parent, so its click handlers can
		// be fired directly.
		return list(team).getAdapter().getView(position, null, list(team).getWrappedList());
	}

	private ContactDetailActivity detail(TeamDetailActivity team, int position) throws Exception {
		// The click goes to the wrapped ListView, whose item listener starts the detail screen.
		list(team).getWrappedList().performItemClick(row(team, position), position, position);
		ContactDetailActivity detail = next(team, ContactDetailActivity.class);
		// The detail fills its name asynchronously, so the test waits for it before reading any
		// field.
		waitUntil(() -> text(detail, R.id.tv_contact_name).length() > 0);
		return detail;
	}

	/** Opens the operate menu (after the member's info has been fetched again) and reads an entry. */
	private TextView menu(ContactDetailActivity detail, int id, String expected) throws Exception {
		// The menu labels follow the member's refreshed info, so the menu is reopened on each poll
		// until the entry shows the expected label.
		waitUntil(() -> {
			click(detail, R.id.tv_operate);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return ((TextView) popup.getContentView().findViewById(id)).getText().toString().equals(expected);
		});
		return (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private void choose(ContactDetailActivity detail, int id, String label, String toast) throws Exception {
		// Waits for the matching label first, so each toggle sees the state the previous one left.
		menu(detail, id, label).performClick();
		waitUntil(() -> toast.equals(lastToast()));
	}

	@Test
	public void groupsDetailsAndPhone() throws Exception {
		crew();
		TeamDetailActivity team = contacts();
		// Three rows under three headers, in the order 主创, 摄影组, 美术组.
		assertEquals(3, list(team).getAdapter().getCount());
		assertEquals("主创", header(team, 0));
		assertEquals("摄影组", header(team, 1));
		assertEquals("美术组", header(team, 2));

		// the creator: own phone shown, city name, dialled after the confirm dialog
		ContactDetailActivity me = detail(team, 0);
		assertEquals("张导", text(me, R.id.tv_contact_name));
		assertEquals("导演", text(me, R.id.tv_contact_work));
		assertEquals("北京市 海淀区", text(me, R.id.tv_contact_detail_city));
		assertEquals("13800000001", text(me, R.id.tv_contact_detail_phone));
		click(me, R.id.tv_contact_detail_phone);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您要拨打此电话吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the positive click lets the call intent be started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(me).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getData().toString());

		// 李四 hid the phone: masked, not dialled
		ContactDetailActivity li = detail(team, 1);
		assertEquals("摄影师", text(li, R.id.tv_contact_work));
		// The hidden number keeps its first three and last four digits and masks the four in
		// between.
		assertEquals("138****0002", text(li, R.id.tv_contact_detail_phone));
		click(li, R.id.tv_contact_detail_phone);
		// The dialog is still the creator's one, so tapping a hidden number opened no new dialog
		// and started no call.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(li).getNextStartedActivity());

		// 王五's avatar opens the picture; a tap closes it
		row(team, 2).findViewById(R.id.iv_contact_avatar).performClick();
		// Peek keeps the intent queued for next() while its URL extra is checked.
		Intent show = shadowOf(team).peekNextStartedActivity();
		assertTrue(show.getStringExtra("URL").endsWith(".png"));
		ImageShowActivity image = next(team, ImageShowActivity.class);
		ImageView picture = (ImageView) image.findViewById(R.id.div_img);
		waitUntil(() -> picture.getDrawable() != null);
		// The image must come from the uploaded file, not the default head placeholder.
		assertTrue(shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.image_user_head);
		click(image, R.id.div_img);
		assertTrue(image.isFinishing());
	}

	@Test
	public void teamLeftBeforeItsContactsArrive() throws Exception {
		signUp("张导", "13800000001", "secret1");
		String creator = App.token;
		tid = createTeam("山海", "123456");
		// Builds the controller directly so it can be destroyed later; the extra carries the team
		// id under the key the screen reads.
		ActivityController<TeamDetailActivity> team = Robolectric.buildActivity(TeamDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TeamDetailActivity.class).putExtra("7", tid)).setup();
		// Holds the static map itself, since it outlives the destroyed activity.
		Map<String, List<Contact>> contacts = TeamDetailActivity.contactResultMap;
		// With only the creator in the team, the map first holds one entry.
		waitUntil(() -> contacts.size() == 1);
		signUp("李四", "13800000002", "secret2");
		join("导演组", "副导演", "0");
		App.token = creator;

		// another date picked reloads everything, and the screen is left before the answers come
		team.get().onActivityResult(TeamDetailActivity.REQUEST_DATE_CODE, TeamDetailActivity.RESULT_DATE_CODE, null);
		team.destroy();
		// The answers arrive after destroy; the test passes only if handling them still fills the
		// map to two entries without throwing.
		waitUntil(() -> contacts.size() == 2);
	}

	@Test
	public void creatorManagesMembers() throws Exception {
		String liUid = crew();
		TeamDetailActivity team = contacts();
		ContactDetailActivity li = detail(team, 1);
		// The operate entry is visible because the viewer is the team's creator.
		assertEquals(View.VISIBLE, li.findViewById(R.id.tv_operate).getVisibility());
		choose(li, R.id.tv_set_admin, "设为管理员", "已设为管理员");
		choose(li, R.id.tv_set_admin, "取消管理员", "已取消管理员");
		choose(li, R.id.tv_set_main, "设为主创人员", "已设为主创");
		choose(li, R.id.tv_set_main, "取消主创", "已取消主创");

		// removing 王五 closes the detail and the list reloads without him
		ContactDetailActivity wang = detail(team, 2);
		choose(wang, R.id.tv_set_delete, "从剧组中删除", "已从剧组中删除");
		assertTrue(wang.isFinishing());
		// The removed member's screen finishes with result code 110, which is then passed on to
		// the team screen.
		assertEquals(110, shadowOf(wang).getResultCode());
		// Robolectric does not deliver the finished activity's result on its own, so it is handed
		// to the team screen by hand to trigger the reload.
		shadowOf(team).receiveResult(new Intent(team, ContactDetailActivity.class), 110, null);
		waitUntil(() -> list(team).getAdapter().getCount() == 2);
		// 王五's 美术组 row is gone, leaving 李四's 摄影组 at position 1.
		assertEquals("摄影组", header(team, 1));

		// handing the team over to 李四: the operate entry goes
		choose(li, R.id.tv_set_shift, "转移创建人", "已转移创建人");
		// After the handover the creator may no longer operate on 李四, so the operate entry is
		// gone.
		assertEquals(View.GONE, li.findViewById(R.id.tv_operate).getVisibility());
		// Both the app's stored jurisdiction and the server's value for 李四 must change after the
		// transfer.
		assertEquals("1", TeamDetailActivity.jurisdiction);
		assertEquals("3", call(ApiUtil.Team::userinfo, "tid", tid, "uid", liUid).getJSONObject("data").getString("jurisdiction"));
	}
}
