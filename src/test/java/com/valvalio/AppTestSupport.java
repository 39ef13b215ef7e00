package com.valvalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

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
