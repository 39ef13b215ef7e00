/*
 * Runs the app's launch path under Robolectric: it builds Starter, takes the intent Starter
 * started and builds JAM with it, then lets the main looper and background threads run for about
 * two seconds. It then prints the suites in JAM's cover flow, the selected title and any showing
 * dialog, and saves a PNG of JAM's window. Before the launch, the standard http.proxyHost and
 * http.proxyPort properties send the app's HTTP requests to the FamilyServer's local port, and
 * StatFs reports free space for external storage. The finally block stops the server and clears
 * both properties, even when a step throws.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.auer.StarGirl_zh.Starter;
import com.valvalio.nemogo.jam.JAM;
import com.valvalio.nemogo.view.View_CoverFlowView;
import com.valvalio.server.FamilyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as Android would (mvn -q -Pstart test): the launcher's
 * Starter, then the intent it sends into JAM. The host's part: the stand-in family server on
 * 127.0.0.1 and free external storage. Prints what JAM shows and writes target/jam.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		FamilyServer server = new FamilyServer("com.valvalio.auer.StarGirl_zh", 1, new byte[0]);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Registers 100000 blocks, with 50000 free and 50000 available, so space checks on
		// external storage see room to install.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		try {
			Starter starter = Robolectric.buildActivity(Starter.class).setup().get();
			// Starter is expected to have started JAM during setup; this intent carries whatever
			// Starter put in it.
			Intent toJam = shadowOf(starter).getNextStartedActivity();
			JAM jam = Robolectric.buildActivity(JAM.class, toJam).setup().get();
			// Twenty rounds of 100 ms: idleFor advances Robolectric's clock and runs the posted
			// tasks, and the real sleep gives background threads time to finish their work.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}

			// A null adapter is printed as 0 suites and skips the loop below.
			Adapter suites = ((View_CoverFlowView)jam.findViewById(R.id.cover_flow_view)).getAdapter();
			System.out.println("JAM shows " + (suites == null ? 0 : suites.getCount()) + " suite(s) in the cover flow:");
			for (int i = 0; suites != null && i < suites.getCount(); i++) {
				// The cast relies on the adapter's views being TextViews, as MIDletControl's
				// adapter builds them.
				System.out.println("  " + (i + 1) + ". " + ((TextView)suites.getView(i, null, null)).getText());
			}
			System.out.println("Selected title: " + ((TextView)jam.findViewById(R.id.title02)).getText());
			// getLatestDialog returns null when no dialog was created; the cast assumes it is an
			// AlertDialog.
			AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			}

			View screen = jam.getWindow().getDecorView();
			// createBitmap throws on a zero width or height, so the decor view must already have
			// been laid out.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The path is relative to the working directory, so the target folder must exist
			// there.
			try (FileOutputStream out = new FileOutputStream("target/jam.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/jam.png");
		} finally {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
