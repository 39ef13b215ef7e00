package com.valvalio.nemogo.jam;

import static com.valvalio.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Before
	public void setUp() throws Exception {
		freshProcess();
	}

	private static int listed(JAM jam) {
		return ((View_CoverFlowView)jam.findViewById(R.id.cover_flow_view)).getAdapter().getCount();
	}

	@Test
	public void firstStartInstallsTheBundledSuiteAndListsIt() {
		JAM jam = startApp(false).get();
		assertTrue(new File(Config.MIDLET_Install_PATH, "suite1.jar").exists());
		assertTrue(new File(Config.MIDLET_Install_PATH, "suite1.jad").exists());
		assertEquals("1.0", Config.versionName);
		assertEquals(1, listed(jam));
		TextView title = jam.findViewById(R.id.title02);
		assertEquals(jam.getString(R.string.c_mid_name_1), title.getText().toString());
	}

	@Test
	public void secondStartInstallsNothingAndListsWhatIsInstalled() throws Exception {
		startApp(false).destroy();
		File jar = new File(Config.MIDLET_Install_PATH, "suite1.jar");
		Files.write(jar.toPath(), new byte[0]);
		JAM jam = startAppWithSecondSuite().get();
		assertEquals(0, jar.length());
		assertEquals(2, listed(jam));
	}

	@Test
	public void tooLittleStorageShowsTheErrorAndInstallsNothing() throws Exception {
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
		Files.write(jad.toPath(), "MIDlet-Name: No Size\nMIDlet-Vendor: V\nMIDlet-1: No Size, , a.B\nMIDlet-Jar-URL: nosize.jar\n".getBytes());
		new CalculateStorageSpaceProcess().run(new Control(jam, jad.toURI().toString()));
		idle();
		assertEquals(jam.getString(R.string.message_error_install_calculate_memory_exception), messageOf(latestDialog()));
		assertFalse(new File(Config.MIDLET_Install_PATH, "nosize.jad").exists());
	}

	@Test
	public void noExternalStorageShowsTheErrorAndItsButtonFinishesJam() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		assertTrue(!storage.exists() || storage.delete());
		ActivityController<JAM> controller = startApp(false);
		AlertDialog dialog = latestDialog();
		assertEquals(controller.get().getString(R.string.message_initalize_no_sd), messageOf(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void storageRemovedWhileRunningExits() throws Exception {
		JAM jam = startApp(false).get();
		for (File f : new File(Config.MIDLET_Install_PATH).listFiles()) {
			f.delete();
		}
		new File(Config.MIDLET_Install_PATH).delete();
		jam.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		idle();
		AlertDialog dialog = latestDialog();
		assertEquals(jam.getString(R.string.message_run_no_sd), messageOf(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(jam.isFinishing());
	}
}
