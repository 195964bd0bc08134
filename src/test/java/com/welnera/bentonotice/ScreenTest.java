package com.welnera.bentonotice;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welnera.bentonotice.activity.TeamDetailActivity;
import com.welnera.bentonotice.activity.TeamListActivity;
import com.welnera.bentonotice.server.ApiServer;
import com.welnera.bentonotice.util.ApiUtil;
import com.welnera.bentonotice.util.CommonUtil;
import com.welnera.bentonotice.view.BadgeView;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * Base of the screen tests: the stand-in API server runs on a free port of this machine for each
 * test and ApiUtil points at it; requests are answered on the main looper, which the helpers idle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	/** One department and post, as the work screen sends them. */
	protected static final String IDENTITY = "[{\"department\":\"导演组\",\"work\":\"导演\"}]";

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0, new String(Files.readAllBytes(Paths.get("stubs/server/notices.json")), "UTF-8"));
		ApiUtil.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
		App.token = "";
		App.activityList.clear();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * The system's media store, as far as a camera intent needs it: for an app that targets SDK 22,
	 * starting one creates and scans its file output, and the scan here answers with the file's own uri.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** One API call made through ApiUtil as the app makes it; returns the answer's JSON. */
	protected JSONObject call(ApiCall api, String... namesAndValues) throws Exception {
		RequestParams params = new RequestParams();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		final String[] answer = new String[1];
		api.call(params, new ApiUtil.HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				answer[0] = responseString;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				answer[0] = "{\"ret\":-1,\"msg\":\"http " + statusCode + "\"}";
			}
		});
		waitUntil(() -> answer[0] != null);
		return new JSONObject(answer[0]);
	}

	public interface ApiCall {
		void call(RequestParams params, ApiUtil.HttpResponseHandler handler);
	}

	/** Registers a user through the API and logs the app in as that user, as the register screen does. */
	protected String signUp(String name, String phone, String password) throws Exception {
		App.token = "";
		call(ApiUtil.User::sendMsg, "phone", phone);
		JSONObject result = call(ApiUtil.User::register, "username", name, "phone", phone,
				"password", CommonUtil.md5(password), "code", server.lastCode(phone));
		App.token = result.getJSONObject("data").getString("token");
		CommonUtil.spPutString(RuntimeEnvironment.getApplication(), "1", App.token);
		return result.getJSONObject("data").getString("uid");
	}

	/** Creates a team through the API as the logged-in user, who is its creator; returns its tid. */
	protected String createTeam(String name, String password) throws Exception {
		return call(ApiUtil.Team::create, "name", name, "type", "电视剧", "address", "横店", "password", password,
				"identity", IDENTITY, "create", "1", "phoneHidden", "0").getJSONObject("data").getString("tid");
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The activity the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return start(type, intent);
	}

	/** The team list, once it shows the given number of teams, and the first of them tapped. */
	protected TeamDetailActivity openFirstTeam(int teams) throws Exception {
		TeamListActivity list = start(TeamListActivity.class);
		GridView grid = (GridView) list.findViewById(R.id.gv_team);
		waitUntil(() -> grid.getCount() == teams);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		return next(list, TeamDetailActivity.class);
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The badge set beside a view's tv_badge_container. */
	protected static BadgeView badge(View view) {
		ViewGroup holder = (ViewGroup) view.findViewById(R.id.tv_badge_container).getParent();
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i) instanceof BadgeView) {
				return (BadgeView) holder.getChildAt(i);
			}
		}
		throw new AssertionError("no badge");
	}

	/** Cancels the camera the activity has just started: its photo file exists, and nothing is cropped. */
	protected static void cancelCamera(Activity activity) {
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertTrue(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).exists());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
