/*
 * Checks where the launcher sends a user. With nothing stored, it stays and offers register and
 * login. After an application restart, a signed-up user's token is read back and the launcher goes
 * straight to the team list.
 */
package com.welnera.bentonotice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import com.welnera.bentonotice.App;

import com.welnera.bentonotice.ScreenTest;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.model.team.MyTeamResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends ScreenTest {

	@Test
	public void withoutTokenShowsRegisterAndLogin() {
		LoginRegisterActivity activity = start(LoginRegisterActivity.class);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_register).getVisibility());
		activity.findViewById(R.id.bt_login).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void afterRestartStoredTokenShowsMyTeams() throws Exception {
		signUp("张三", "13800000001", "secret1");
		createTeam("夏日", "123456");
		String token = App.token;
		App.token = "";
		// With App.token cleared, running the application's onCreate again must load the same
		// token from storage.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(token, App.token);

		LoginRegisterActivity launcher = start(LoginRegisterActivity.class);
		TeamListActivity list = next(launcher, TeamListActivity.class);
		assertTrue(launcher.isFinishing());
		GridView grid = (GridView) list.findViewById(R.id.gv_team);
		// One team gives two tiles, because the grid adds one tile after the teams, as TeamTest's
		// counts also show.
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		assertEquals("夏日", ((MyTeamResult.Team) grid.getAdapter().getItem(0)).name);
	}
}
