package com.valvalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.auer.StarGirl_zh.Starter;
import com.valvalio.key.RtKey;
import com.valvalio.nemogo.jam.JAM;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.server.FamilyServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests: a fresh process, storage, the stand-in server, and the app
 * started as Android starts it (Starter, then the intent it sends into JAM).
 */
public class AppTestSupport {
	public static final int SERVER_VERSION_CODE = 2;
	public static final byte[] APK = new byte[4000];

	public static FamilyServer server;

	/** Statics as a new process has them; the server on this machine; free storage. */
	public static void freshProcess(long freeBytes) throws Exception {
		for (String field : new String[] {"mCheckUpdateThread", "mUpdateInstallDialog", "mUpdateBundle",
				"mUpdateDialog", "mUpdateTask", "mUpdateUrl"}) {
			ReflectionHelpers.setStaticField(JAM.class, field, null);
		}
		Config.Region = 0;
		Config.UserShowVKManual = true;
		RtKey.isKeyAccessed = false;
		RtKey.mChannelId = "ValvaLio";
		if (server == null) {
			server = new FamilyServer("com.valvalio.auer.StarGirl_zh", SERVER_VERSION_CODE, APK);
		}
		server.reports.clear();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, (int)(freeBytes / 4096), (int)(freeBytes / 4096));
	}

	public static void freshProcess() throws Exception {
		freshProcess(64L * 1024 * 1024);
	}

	/** Starts the app; the update check of JAM's start is due only when asked for. */
	public static ActivityController<JAM> startApp(boolean updateCheckDue) {
		Context app = RuntimeEnvironment.getApplication();
		if (!updateCheckDue) {
			app.getSharedPreferences(app.getString(R.string.general_preferences_name), Context.MODE_PRIVATE).edit()
					.putLong(app.getString(R.string.last_update_time_key), System.currentTimeMillis()).commit();
		}
		Starter starter = Robolectric.buildActivity(Starter.class).setup().get();
		Intent toJam = shadowOf(starter).getNextStartedActivity();
		return Robolectric.buildActivity(JAM.class, toJam).setup();
	}

	/** Starts the app once, installs a second suite ("Other Game", suite2) beside the bundled one, and starts it again. */
	public static ActivityController<JAM> startAppWithSecondSuite() throws IOException {
		startApp(false).destroy();
		Path dir = Paths.get(Config.MIDLET_Install_PATH);
		String jad = new String(Files.readAllBytes(dir.resolve("suite1.jad")), StandardCharsets.UTF_8);
		Files.write(dir.resolve("suite2.jad"), jad.replace("Sample Game", "Other Game").getBytes(StandardCharsets.UTF_8));
		Files.copy(dir.resolve("suite1.jar"), dir.resolve("suite2.jar"));
		return startApp(false);
	}

	public static void tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	public static void swipe(View view, float fromX, float toX) {
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}

	public static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Delivers a broadcast to the receivers registered for it, with the activity as their context, as Android does. */
	public static void deliver(Activity activity, Intent intent) {
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
			receiver.onReceive(activity, intent);
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	public static AlertDialog latestDialog() {
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	public static CharSequence messageOf(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}
}
