/*
 * Drives JAM's toolbar under Robolectric (update check, share, recommendation page, about and
 * help), plus the manual checkbox of the MIDP engine activity. Each test calls startApp for its
 * own JAM and presses toolbar buttons through press. It then either polls with waitFor or runs the
 * main looper with idle before it asserts on dialogs, started intents or view visibility. The jam
 * field is set by each test and read by press and showing, so those helpers work only after
 * startApp has been called. Update tests depend on an HTTP server answering the app's requests,
 * and one test breaks that on purpose by changing the http.proxyPort system property.
 */
package com.valvalio.nemogo.jam;

import static com.valvalio.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.nemogo.midp.MidpActivity1;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.update.NemoConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
	private JAM jam;

	@Before
	public void setUp() throws Exception {
		freshProcess();
	}

	/**
	 * Taps the view at point (1, 1) through the support code's tap, so the id must exist in the
	 * current JAM's layout.
	 */
	private void press(int id) {
		tap(jam.findViewById(id), 1, 1);
	}

	/**
	 * Gives false when there is no dialog, when it is dismissed or when its message differs from
	 * the string resource, which lets waitFor keep polling until the expected dialog is up.
	 */
	private boolean showing(int message) {
		AlertDialog dialog = latestDialog();
		return dialog != null && dialog.isShowing() && jam.getString(message).equals(messageOf(dialog).toString());
	}

	private AlertDialog updateOffered() throws Exception {
		assertTrue(waitFor(() -> showing(R.string.update_content)));
		return latestDialog();
	}

	@Test
	public void updateIsCheckedAtStartOnceTheIntervalHasPassed() throws Exception {
		// With startApp(true) the offer appears with no button press at all; the other tests pass
		// false and press the update button instead.
		jam = startApp(true).get();
		assertEquals(jam.getString(R.string.update_title), shadowOf(updateOffered()).getTitle().toString());
	}

	@Test
	public void updateButtonChecksWithProgressAndSaysWhenThereIsNone() throws Exception {
		jam = startApp(false).get();
		// The server reports an update only when the app's version code is below its own, so equal
		// codes give "none" and the update_content_none message.
		Config.versionCode = SERVER_VERSION_CODE;
		press(R.id.jamtoolbar_update);
		assertTrue(waitFor(() -> showing(R.string.update_content_none)));
		// The progress dialog may already be gone, so every dialog ever shown is searched for one
		// whose message is check_update.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
				&& jam.getString(R.string.check_update).equals(shadowOf((ProgressDialog)d).getMessage().toString())));
	}

	@Test
	public void overseasUpdateOpensTheStorePage() throws Exception {
		jam = startApp(false).get();
		press(R.id.jamtoolbar_update);
		updateOffered().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(jam).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("?id=" + Config.packageName));
	}

	@Test
	public void chinaUpdateDownloadsTheApkAndInstallsItAgainAfterARestart() throws Exception {
		// In the China region, accepting the offer downloads the APK inside the app instead of
		// opening a store page.
		Config.Region = NemoConstant.CHINA_VERSION;
		ActivityController<JAM> first = startApp(false);
		jam = first.get();
		press(R.id.jamtoolbar_update);
		updateOffered().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> showing(R.string.downloaded)));
		AlertDialog progress = latestDialog();
		assertTrue(progress.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		// The APK must be saved as cache_1 in the external cache directory with exactly the served
		// byte count.
		File apk = new File(jam.getExternalCacheDir(), "cache_1");
		assertEquals(APK.length, apk.length());
		progress.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent install = shadowOf(jam).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		// Destroying the first JAM and starting a second one checks that a later download shows
		// its dialog on the new activity; the dialog's base context must be the new JAM.
		first.destroy();
		jam = startApp(false).get();
		press(R.id.jamtoolbar_update);
		updateOffered().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> showing(R.string.downloaded)));
		assertSame(jam, ((ContextWrapper)latestDialog().getContext()).getBaseContext());
	}

	@Test
	public void failedDownloadSaysSoAndCancelBecomesClose() throws Exception {
		Config.Region = NemoConstant.CHINA_VERSION;
		jam = startApp(false).get();
		press(R.id.jamtoolbar_update);
		AlertDialog offer = updateOffered();
		// The proxy port is changed only after the offer has arrived, so the check succeeds but
		// the APK request cannot connect.
		System.setProperty("http.proxyPort", "1");
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> showing(R.string.download_fail)));
		assertEquals(jam.getString(R.string.close), latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void shareOffersTheStoreLink() throws Exception {
		jam = startApp(false).get();
		press(R.id.jamtoolbar_share);
		Intent chooser = shadowOf(jam).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(jam.getString(R.string.share_subject) + jam.getString(R.string.app_name) + "!!",
				share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + Config.packageName));
	}

	@Test
	public void recommendLoadsThePageAndShowsItOnceFinished() throws Exception {
		jam = startApp(false).get();
		WebView web = jam.findViewById(R.id.webview);
		View page = jam.findViewById(R.id.jamrecommandpage);
		press(R.id.jamtoolbar_recom);
		// Robolectric's WebView loads nothing, so the test calls onPageFinished itself; only then
		// must the recommendation page become visible.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://vas.player.example/NemoAD/api/MorePage"));
		assertEquals(View.VISIBLE, jam.findViewById(R.id.jamtoolbar_recom_progressbar).getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.getVisibility());
		press(R.id.jamwebview_refresh);
		assertEquals(View.VISIBLE, jam.findViewById(R.id.jamwebview_refresh_progressbar).getVisibility());
		press(R.id.jamwebview_back);
		assertEquals(View.GONE, page.getVisibility());
	}

	@Test
	public void recommendLoadErrorToastsAndATapWhileLoadingCancels() throws Exception {
		jam = startApp(false).get();
		WebView web = jam.findViewById(R.id.webview);
		press(R.id.jamtoolbar_recom);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(jam.getString(R.string.no_connections) + "(-2)"));
		assertEquals(View.GONE, jam.findViewById(R.id.jamrecommandpage).getVisibility());

		// This press starts a new load and the client is captured; the next press comes while
		// loading and cancels it, so a late onPageFinished must leave the page hidden.
		press(R.id.jamtoolbar_recom);
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		press(R.id.jamtoolbar_recom);
		assertEquals(View.GONE, jam.findViewById(R.id.jamtoolbar_recom_progressbar).getVisibility());
		client.onPageFinished(web, "");
		assertEquals(View.GONE, jam.findViewById(R.id.jamrecommandpage).getVisibility());
	}

	@Test
	public void aboutShowsVersionAndHelpOpensTheManual() throws Exception {
		jam = startApp(false).get();
		press(R.id.jamtoolbar_about);
		AlertDialog about = latestDialog();
		assertTrue(messageOf(about).toString().contains(Config.versionName));
		about.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		View help = jam.findViewById(R.id.jamhelppage);
		assertEquals(View.VISIBLE, help.getVisibility());

		View progress = jam.findViewById(R.id.vk_manual_scrollview_progress);
		// Each poll advances the main looper by one second, so delayed work posted by the manual
		// gets to run while the test waits for its progress view.
		assertTrue(waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return progress.getVisibility() == View.VISIBLE;
		}));
		View pages = jam.findViewById(R.id.vk_manual_scrollview);
		// Swipes leftwards from 90% to 10% of the pager's width; for a 480 px wide view that is
		// from x 432 to x 48, toward the next page.
		swipe(pages, pages.getWidth() * 0.9f, pages.getWidth() * 0.1f);
		// The indicator row is the parent of vk_manual_page0, and after the swipe its second child
		// must carry a GradientDrawable background.
		ViewGroup marks = (ViewGroup)jam.findViewById(R.id.vk_manual_page0).getParent();
		assertTrue(marks.getChildAt(1).getBackground() instanceof GradientDrawable);

		press(R.id.jamhelp_back);
		assertEquals(View.GONE, help.getVisibility());
	}

	@Test
	public void manualCheckboxOfTheMidpEngineStoresTheSetting() {
		MidpActivity1 midp = Robolectric.buildActivity(MidpActivity1.class, new Intent()).setup().get();
		midp.findViewById(R.id.vk_manual_checkboxbg).performClick();
		assertFalse(Config.UserShowVKManual);
		// The preference is read with a default of true, so reading false shows that the click
		// wrote the value rather than the key being absent.
		assertFalse(midp.getSharedPreferences(midp.getString(R.string.general_preferences_name), Context.MODE_PRIVATE)
				.getBoolean("showVirtualKeypadManual", true));
	}
}
