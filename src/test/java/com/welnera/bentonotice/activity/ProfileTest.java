/*
 * Covers the profile screen reached from the team list's my-info button: editing each field,
 * changing the head picture through album and crop, and logging out. openProfile keeps the team
 * list in a field so the logout test can check that it finishes too. A field changes in one of two
 * ways. edit opens a separate item screen and hands its result back by hand, and pick chooses from
 * a list dialog whose items are ChooseItem rows. Results are checked on screen and, where another
 * user would see them, through the API under that user's token.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.welnera.bentonotice.App;
import com.welnera.bentonotice.ScreenTest;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.model.ChooseItem;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ProfileTest extends ScreenTest {

	/** The team list of a logged-in user, and the profile opened from its "my info". */
	private Activity teamList;

	private UserInfoSetActivity openProfile() throws Exception {
		teamList = start(TeamListActivity.class);
		click(teamList, R.id.iv_my_info);
		UserInfoSetActivity profile = next(teamList, UserInfoSetActivity.class);
		// The phone row is filled once the profile has loaded, so a non-empty phone marks the
		// screen as ready before any field is edited.
		waitUntil(() -> text(profile, R.id.tv_userinfo_phone).length() > 0);
		return profile;
	}

	/** Opens the item screen from a profile row, saves the text and hands the result back. */
	private void edit(UserInfoSetActivity profile, int row, int field, String value) throws Exception {
		click(profile, row);
		// The recorded intent is used twice: to start the item screen and, later, to hand its
		// result back.
		Intent request = shadowOf(profile).getNextStartedActivity();
		UserInfoItemSetActivity item = start(UserInfoItemSetActivity.class, request);
		// Checks that the row opened the matching editor: the works row uses et_works, while name
		// and email use et_content.
		assertEquals(View.VISIBLE, item.findViewById(field).getVisibility());
		((EditText) item.findViewById(field)).setText(value);
		click(item, R.id.bt_submit);
		waitUntil(item::isFinishing);
		// Passes the item's result code with a null data intent, so only the code reaches the
		// profile; callers then wait for the new text to appear.
		shadowOf(profile).receiveResult(request, shadowOf(item).getResultCode(), null);
	}

	private static void pick(AlertDialog dialog, String name) {
		ListAdapter adapter = dialog.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Matches on ChooseItem.name. Every adapter item is cast, so a dialog holding other
			// item types throws ClassCastException.
			if (((ChooseItem) adapter.getItem(i)).name.equals(name)) {
				shadowOf(dialog).clickOnItem(i);
				// Idles the main looper so the choice's handler runs before the next lookup. For
				// the city, that handler is what opens the second dialog.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// No item had that name, so the test fails and the message names the missing choice.
		throw new AssertionError(name + " not offered");
	}

	@Test
	public void editsEveryFieldAndAContactSeesTheCity() throws Exception {
		signUp("王导", "13900000002", "secret1");
		String director = App.token;
		String tid = createTeam("夜行者", "abc123");
		String uid = signUp("张三", "13900000001", "secret1");
		// Joins the director's team so the director can later read this user's details through
		// Team.userinfo.
		call(ApiUtil.Team::enter, "tid", tid, "password", "abc123", "identity", IDENTITY, "create", "0",
				"phoneHidden", "0");

		UserInfoSetActivity profile = openProfile();
		assertEquals("张三", text(profile, R.id.tv_userinfo_name));
		assertEquals("13900000001", text(profile, R.id.tv_userinfo_phone));
		assertEquals("未设置", text(profile, R.id.tv_userinfo_sex));
		// An unset city may show as blank or whitespace, hence the trim.
		assertEquals("", text(profile, R.id.tv_userinfo_city).trim());

		// an empty entry is refused and the item screen stays
		click(profile, R.id.ll_userinfo_name);
		UserInfoItemSetActivity item = next(profile, UserInfoItemSetActivity.class);
		assertEquals("张三", ((EditText) item.findViewById(R.id.et_content)).getText().toString());
		((EditText) item.findViewById(R.id.et_content)).setText("  ");
		click(item, R.id.bt_submit);
		assertEquals("内容不能为空", lastToast());
		assertFalse(item.isFinishing());

		edit(profile, R.id.ll_userinfo_name, R.id.et_content, "张小三");
		waitUntil(() -> text(profile, R.id.tv_userinfo_name).equals("张小三"));
		edit(profile, R.id.ll_userinfo_email, R.id.et_content, "zs@example.com");
		waitUntil(() -> text(profile, R.id.tv_userinfo_email).equals("zs@example.com"));
		edit(profile, R.id.ll_userinfo_works, R.id.et_works, "摄影指导");
		waitUntil(() -> text(profile, R.id.tv_userinfo_works).equals("摄影指导"));

		click(profile, R.id.ll_userinfo_sex);
		pick(ShadowAlertDialog.getLatestAlertDialog(), "女");
		waitUntil(() -> text(profile, R.id.tv_userinfo_sex).equals("女"));

		click(profile, R.id.ll_userinfo_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// DatePicker months start at 0, so month 4 is May and the row shows 1990-05-06.
		date.updateDate(1990, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> text(profile, R.id.tv_userinfo_birthday).equals("1990-05-06"));

		click(profile, R.id.ll_userinfo_city);
		pick(ShadowAlertDialog.getLatestAlertDialog(), "河北省");
		pick(ShadowAlertDialog.getLatestAlertDialog(), "石家庄市");
		// Province and city are joined with one space, the same string the server later returns as
		// city_name.
		waitUntil(() -> text(profile, R.id.tv_userinfo_city).equals("河北省 石家庄市"));

		App.token = director;
		JSONObject contact = call(ApiUtil.Team::userinfo, "tid", tid, "uid", uid).getJSONObject("data");
		assertEquals("河北省 石家庄市", contact.getString("city_name"));
		assertEquals("张小三", contact.getString("name"));
	}

	/**
	 * Native graphics mode makes Robolectric decode the image files into real bitmaps.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headPictureIsCroppedUploadedAndShownFromTheServer() throws Exception {
		signUp("张三", "13900000001", "secret1");
		UserInfoSetActivity profile = openProfile();

		// the camera is opened and cancelled: the photo file it was given is not cropped
		click(profile, R.id.ll_userinfo_head);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);// 拍照
		cancelCamera(profile);

		click(profile, R.id.ll_userinfo_head);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);// 相册
		// Item 0 is the album. Its intent is answered with a media content Uri, as if a picture
		// had been chosen.
		Intent album = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(profile).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		Intent crop = shadowOf(profile).getNextStartedActivity();
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop output must sit in the profile's cache directory.
		assertTrue(new File(output.getPath()).getParent().startsWith(profile.getCacheDir().getPath()));
		// Writes an 8 by 8 RGB PNG at the crop output path, so the crop result points at a
		// readable image.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

		ImageView head = (ImageView) profile.findViewById(R.id.iv_user_head);
		Drawable local = head.getDrawable();
		// A one-element array lets the lambda keep the last URL it read, for the assertion after
		// the wait.
		String[] url = new String[1];
		waitUntil(() -> {
			url[0] = call(ApiUtil.User::info).getJSONObject("data").getString("head");
			return url[0].length() > 0;
		});
		// The stored head is a URL under the server's files/ path, which shows the upload reached
		// the server.
		assertTrue(url[0].startsWith(ApiUtil.BASE_URL + "files/"));
		// the picture the server now holds replaces the local crop in the view
		waitUntil(() -> head.getDrawable() instanceof BitmapDrawable && head.getDrawable() != local);
		assertNotNull(((BitmapDrawable) head.getDrawable()).getBitmap());
	}

	@Test
	public void logOutClearsTheTokenAndClosesTheTeamList() throws Exception {
		signUp("张三", "13900000001", "secret1");
		UserInfoSetActivity profile = openProfile();

		click(profile, R.id.bt_logout);
		// After logout, the stored preference under key "1" is empty.
		assertEquals("", CommonUtil.spGetString(RuntimeEnvironment.getApplication(), "1"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertTrue(teamList.isFinishing());
		assertTrue(profile.isFinishing());

		// A new launcher now stays open and shows its login button, unlike the signed-in start in
		// StartTest.
		LoginRegisterActivity launcher = start(LoginRegisterActivity.class);
		assertFalse(launcher.isFinishing());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.bt_login).getVisibility());
	}
}
