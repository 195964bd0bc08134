package com.welnera.bentonotice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.welnera.bentonotice.JobTest;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.util.CommonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends JobTest {

	@Test
	public void withoutTokenShowsRegisterAndLogin() {
		LoginRegisterActivity activity = start(LoginRegisterActivity.class);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_register).getVisibility());
		activity.findViewById(R.id.bt_login).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withStoredTokenOpensTeamList() {
		CommonUtil.spPutString(RuntimeEnvironment.getApplication(), "1", "some-token");
		LoginRegisterActivity activity = start(LoginRegisterActivity.class);
		assertEquals(TeamListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
