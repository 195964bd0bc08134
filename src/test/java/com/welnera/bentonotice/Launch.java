/*
 * Runs the Screen test from a plain main through JUnitCore. The test resolves the launcher
 * activity, starts it, and follows one hop if that activity finished after starting another. It
 * then walks the window's view tree.
 */
package com.welnera.bentonotice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity opens with App, against
 * ApiUtil's default address, and the texts and controls of the screen it shows are printed.
 */
public class Launch {

	public static void main(String[] args) {
		// Tells Robolectric not to use its pre-instrumented Android jars.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Screen.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exit code 0 only when every test passed, otherwise 1, so a calling script can check the
		// outcome.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {

		@Test
		public void show() throws Exception {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// Takes the first match; get(0) throws if no activity in the package declares the
			// launcher category.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			// setup() drives the activity through create, start and resume, so its first screen is
			// laid out before it is read.
			Activity activity = Robolectric.buildActivity(type, launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			// Follows a single hop only, for a launcher that finishes itself after starting
			// another screen; a second hop is not followed.
			if (activity.isFinishing() && next != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
		}

		private void print(View view) {
			// Invisible and gone views are skipped together with their whole subtree.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			// Only ids in the app's own resource package (0x7f high byte) are named; framework or
			// generated ids print as an empty name.
			String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
			// TextView covers buttons and edit fields too; a view with empty text prints nothing
			// itself, but its children are still visited.
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println(view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
			} else if (view instanceof ImageView && view.isClickable()) {
				// Clickable images are listed as buttons with their content description, which
				// prints "null" when unset.
				System.out.println("button " + id + ": " + view.getContentDescription());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
