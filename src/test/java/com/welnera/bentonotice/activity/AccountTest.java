/*
 * Account tests that drive the login/register, login and forgotten-password screens against the
 * stub server. They check input validation, server error toasts, the token saved in preferences,
 * the push account, and which screens finish. Codes sent by SMS are read back from the server by
 * phone number.
 */
package com.welnera.bentonotice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.welnera.bentonotice.App;
import com.welnera.bentonotice.ScreenTest;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

public class AccountTest extends ScreenTest {

	private void confirm() {
		// Presses the positive button of the newest alert dialog, such as the confirm dialog shown
		// before a code is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private void waitStarted(Activity activity) throws Exception {
		// Uses peek rather than get so the started intent stays queued for a following next() or
		// assertion.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
	}

	private void assertStays(Activity activity) {
		// A screen that neither finishes nor starts another after an error has kept the user on
		// it; peek leaves the queue untouched.
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	/** A user who signed up earlier and is logged out again. */
	private String loggedOutUser(String phone, String password) throws Exception {
		// signUp logs the user in and saves the token, so both the static token and the saved
		// preference are cleared to make the screens see a logged-out app.
		String uid = signUp("李四", phone, password);
		App.token = "";
		CommonUtil.spPutString(RuntimeEnvironment.getApplication(), "1", "");
		return uid;
	}

	@Test
	public void registerInThreeSteps() throws Exception {
		LoginRegisterActivity launcher = start(LoginRegisterActivity.class);
		click(launcher, R.id.bt_register);
		RegisterStepOneActivity one = next(launcher, RegisterStepOneActivity.class);
		type(one, R.id.et_name, "王五");
		click(one, R.id.bt_next);
		RegisterStepTwoActivity two = next(one, RegisterStepTwoActivity.class);
		type(two, R.id.et_phone, "13800000002");
		type(two, R.id.et_password, "secret1");
		click(two, R.id.bt_next);
		// Step two asks for confirmation before going on, and step three only opens after the
		// asynchronous request answers, hence the wait.
		confirm();
		waitStarted(two);
		RegisterStepThreeActivity three = next(two, RegisterStepThreeActivity.class);

		// A code the server did not issue must raise the error toast and leave step three open.
		type(three, R.id.et_check_code, "000000");
		click(three, R.id.bt_finish);
		waitUntil(() -> "验证码错误".equals(lastToast()));
		assertStays(three);

		// The code the stub server last issued for this phone.
		type(three, R.id.et_check_code, server.lastCode("13800000002"));
		click(three, R.id.bt_finish);
		waitStarted(three);
		assertEquals(TeamListActivity.class.getName(),
				shadowOf(three).getNextStartedActivity().getComponent().getClassName());
		// Registration must set the token, save that same token in preferences, and finish all
		// four screens of the flow.
		assertTrue(App.token.length() > 0);
		assertEquals(App.token, CommonUtil.spGetString(RuntimeEnvironment.getApplication(), "1"));
		for (Activity activity : new Activity[] { launcher, one, two, three }) {
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void logIn() throws Exception {
		String uid = loggedOutUser("13800000003", "secret1");
		// Seeds a foreign push account, so the check at the end proves login left the new uid as
		// the only account.
		MiPushClient.setUserAccount(RuntimeEnvironment.getApplication(), "nobody", null);
		LoginRegisterActivity launcher = start(LoginRegisterActivity.class);
		click(launcher, R.id.bt_login);
		LoginActivity login = next(launcher, LoginActivity.class);
		// The button starts disabled and tracks the inputs: with a 7-digit phone, passwords of 5
		// and 17 characters keep it off, while 6 characters enable it.
		assertFalse(login.findViewById(R.id.bt_login).isEnabled());
		type(login, R.id.et_phone, "1380000");
		type(login, R.id.et_password, "12345");
		assertFalse(login.findViewById(R.id.bt_login).isEnabled());
		type(login, R.id.et_password, "12345678901234567");
		assertFalse(login.findViewById(R.id.bt_login).isEnabled());
		type(login, R.id.et_password, "wrong1");
		assertTrue(login.findViewById(R.id.bt_login).isEnabled());

		// The short phone is only rejected on click, and the toast appears at once because click
		// idles the looper.
		click(login, R.id.bt_login);
		assertEquals("手机号格式有误！", lastToast());
		type(login, R.id.et_phone, "13800000003");
		String base = ApiUtil.BASE_URL;
		// A path the stub server does not serve makes the request fail, which must show the
		// network error toast and keep the screen.
		ApiUtil.BASE_URL = base + "gone/";
		click(login, R.id.bt_login);
		waitUntil(() -> "网络请求异常".equals(lastToast()));
		assertStays(login);
		// Restores the real address so the next attempt reaches the server and gets the
		// wrong-password answer.
		ApiUtil.BASE_URL = base;
		click(login, R.id.bt_login);
		waitUntil(() -> "手机号或密码错误".equals(lastToast()));
		assertStays(login);

		type(login, R.id.et_password, "secret1");
		click(login, R.id.bt_login);
		waitStarted(login);
		assertEquals(TeamListActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// A successful login must persist the token, register the uid for push, and finish both
		// the login and launcher screens.
		assertEquals(App.token, CommonUtil.spGetString(RuntimeEnvironment.getApplication(), "1"));
		assertEquals(Collections.singletonList(uid), MiPushClient.getAllUserAccount(login));
		assertTrue(login.isFinishing() && launcher.isFinishing());
	}

	@Test
	public void forgottenPassword() throws Exception {
		loggedOutUser("13800000004", "oldpass1");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_forget_password);
		ForgetPasswordStepOneActivity one = next(login, ForgetPasswordStepOneActivity.class);

		// A number that was never registered is rejected after the confirm dialog, and step one
		// stays open.
		type(one, R.id.et_phone, "13900000009");
		click(one, R.id.bt_next);
		confirm();
		waitUntil(() -> "该手机号未注册".equals(lastToast()));
		assertStays(one);

		type(one, R.id.et_phone, "13800000004");
		click(one, R.id.bt_next);
		confirm();
		waitStarted(one);
		// Step one finishes itself once step two starts.
		assertTrue(one.isFinishing());
		ForgetPasswordStepTwoActivity two = next(one, ForgetPasswordStepTwoActivity.class);
		type(two, R.id.et_check_code, server.lastCode("13800000004"));
		type(two, R.id.et_password, "newpass1");
		click(two, R.id.bt_finish);
		waitUntil(() -> "设置成功，请重新登录！".equals(lastToast()));
		assertTrue(two.isFinishing());

		// The login screen from the start of the test is still open and is reused: the old
		// password must now fail and the new one must pass.
		type(login, R.id.et_phone, "13800000004");
		type(login, R.id.et_password, "oldpass1");
		click(login, R.id.bt_login);
		waitUntil(() -> "手机号或密码错误".equals(lastToast()));
		assertStays(login);
		type(login, R.id.et_password, "newpass1");
		click(login, R.id.bt_login);
		waitStarted(login);
		assertEquals(TeamListActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
