/*
 * Robolectric tests of what JAM does at start. They cover installing the suites bundled as assets
 * into Config.MIDLET_Install_PATH, listing the installed suites in the cover flow, and the error
 * dialogs for too little storage, a JAD the space calculation can't use, missing external storage
 * and storage removed while running. BrokenBundledJad is an AssetManager shadow, switched on per
 * test through the Config annotation. It adds one entry to the root listing and serves that
 * entry's text from memory; every other listing and open goes to the real AssetManager through the
 * reflector.
 */
package com.valvalio.nemogo.jam;

import static com.valvalio.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.nemogo.installer.CalculateStorageSpaceProcess;
import com.valvalio.nemogo.installer.Control;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.view.View_CoverFlowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	/** Bundles one more suite, broken.jad, that names no vendor and no MIDlet; it sorts before suite1.jad. */
	@Implements(AssetManager.class)
	public static class BrokenBundledJad extends ShadowArscAssetManager14 {
		@RealObject private AssetManager assets;

		@Implementation
		protected String[] list(String path) throws IOException {
			// The Direct reflector calls the real AssetManager method; calling list on the asset
			// manager itself would land back in this shadow.
			List<String> listed = new ArrayList<>(Arrays.asList(reflector(Assets.class, assets).list(path)));
			// Only the root listing, where the path is empty, gets the extra entry; index 0 makes
			// it come first.
			if (path.isEmpty()) {
				listed.add(0, "broken.jad");
			}
			return listed.toArray(new String[0]);
		}

		@Implementation
		protected InputStream open(String name) throws IOException {
			if (name.equals("broken.jad")) {
				// The file holds only a name line: no vendor, no MIDlet entry and no jar URL.
				return new ByteArrayInputStream("MIDlet-Name: Broken\n".getBytes());
			}
			return reflector(Assets.class, assets).open(name);
		}

		@ForType(AssetManager.class)
		interface Assets {
			/**
			 * Direct marks these as calls that bypass the shadow and run the real implementation.
			 */
			@Direct String[] list(String path) throws IOException;
			@Direct InputStream open(String name) throws IOException;
		}
	}

	@Before
	public void setUp() throws Exception {
		freshProcess();
	}

	private static int listed(JAM jam) {
		// The adapter's count is the number of suites shown in the cover flow.
		return ((View_CoverFlowView)jam.findViewById(R.id.cover_flow_view)).getAdapter().getCount();
	}

	@Test
	public void firstStartInstallsTheBundledSuiteAndListsIt() {
		// false stores a recent last-update time, so JAM's start does no update check.
		JAM jam = startApp(false).get();
		assertTrue(new File(Config.MIDLET_Install_PATH, "suite1.jar").exists());
		assertTrue(new File(Config.MIDLET_Install_PATH, "suite1.jad").exists());
		assertEquals("1.0", Config.versionName);
		assertEquals(1, listed(jam));
		TextView title = jam.findViewById(R.id.title02);
		assertEquals(jam.getString(R.string.c_mid_name_1), title.getText().toString());
	}

	@Test
	@org.robolectric.annotation.Config(shadows = BrokenBundledJad.class)
	public void aBundledJadThatIsNoSuiteIsSkippedAndTheSuitesAfterItInstall() {
		JAM jam = startApp(false).get();
		// The broken entry is not installed, yet the suite listed after it still is.
		assertFalse(new File(Config.MIDLET_Install_PATH, "broken.jad").exists());
		assertTrue(new File(Config.MIDLET_Install_PATH, "suite1.jar").exists());
		assertEquals(1, listed(jam));
	}

	@Test
	public void secondStartInstallsNothingAndListsWhatIsInstalled() throws Exception {
		startApp(false).destroy();
		File jar = new File(Config.MIDLET_Install_PATH, "suite1.jar");
		// The jar is emptied; if the second start reinstalled it, its length would not stay 0.
		Files.write(jar.toPath(), new byte[0]);
		JAM jam = startAppWithSecondSuite().get();
		assertEquals(0, jar.length());
		assertEquals(2, listed(jam));
	}

	@Test
	public void tooLittleStorageShowsTheErrorAndInstallsNothing() throws Exception {
		// freshProcess registers 102400 / 4096 = 25 available blocks, and the storage size check
		// multiplies them back to 102400 bytes, too little for the bundled suite.
		freshProcess(100 * 1024);
		JAM jam = startApp(false).get();
		AlertDialog dialog = latestDialog();
		assertEquals(jam.getString(R.string.MESSAGE_901_INFO_INSUFFICIENT_MEM_MSG), messageOf(dialog));
		assertFalse(new File(Config.MIDLET_Install_PATH, "suite1.jar").exists());
		assertEquals(0, listed(jam));
	}

	@Test
	public void aJadTheCalculationCantUseInstallsNothing() throws Exception {
		JAM jam = startApp(false).get();
		File jad = new File(jam.getCacheDir(), "nosize.jad");
		// The JAD has a name, vendor, one MIDlet and a jar URL, but no MIDlet-Jar-Size line.
		Files.write(jad.toPath(), "MIDlet-Name: No Size\nMIDlet-Vendor: V\nMIDlet-1: No Size, , a.B\nMIDlet-Jar-URL: nosize.jar\n".getBytes());
		// Runs the calculation step directly, outside the start flow, on a Control holding the
		// JAD's file URI.
		new CalculateStorageSpaceProcess().run(new Control(jam, jad.toURI().toString()));
		idle();
		assertEquals(jam.getString(R.string.message_error_install_calculate_memory_exception), messageOf(latestDialog()));
		assertFalse(new File(Config.MIDLET_Install_PATH, "nosize.jad").exists());
	}

	@Test
	public void noExternalStorageShowsTheErrorAndItsButtonFinishesJam() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		// delete removes the storage directory only when it is empty, so the assertion also checks
		// that nothing is left in it.
		assertTrue(!storage.exists() || storage.delete());
		ActivityController<JAM> controller = startApp(false);
		AlertDialog dialog = latestDialog();
		assertEquals(controller.get().getString(R.string.message_initalize_no_sd), messageOf(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(controller.get().isFinishing());
		// The controller is taken through the rest of the lifecycle, so the finished activity is
		// destroyed.
		controller.pause().stop().destroy();
	}

	@Test
	public void storageRemovedWhileRunningExits() throws Exception {
		JAM jam = startApp(false).get();
		// The install directory is emptied and removed before the unmount broadcast, so JAM finds
		// no storage when it checks.
		for (File f : new File(Config.MIDLET_Install_PATH).listFiles()) {
			f.delete();
		}
		new File(Config.MIDLET_Install_PATH).delete();
		jam.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		// Idling the main looper delivers the broadcast to JAM's receiver and shows its dialog.
		idle();
		AlertDialog dialog = latestDialog();
		assertEquals(jam.getString(R.string.message_run_no_sd), messageOf(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(jam.isFinishing());
	}
}
