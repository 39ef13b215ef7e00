/*
 * Tests the banner that RtAdsSdk puts into JAM's ad layouts: which ad unit id and channel it
 * takes, the report to the ad server, and cancelling on destroy. The id and channel come either
 * from Config.AdKeyString and a default channel, or from the key app's IKeyService binder, which
 * installKeyApp installs and maps to the implicit intent. The banner shows its id because AdView's
 * loadAd sets the text to "Ad " plus the unit id. The shadow lets that implicit binding through
 * when the app's target SDK is below Lollipop.
 */
package com.valvalio.rtadssdk;

import static com.valvalio.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.key.IKeyService;
import com.valvalio.key.KeyServiceBinder;
import com.valvalio.key.RtKey;
import com.valvalio.nemogo.jam.JAM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdTest.ServiceIntentByTarget.class)
public class AdTest {
	/**
	 * Binds implicit service intents as Android does for apps that target SDK 20 or lower; the
	 * host's own check refuses them for every target.
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class ServiceIntentByTarget extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			// Implicit service intents are refused only from target API 21 (Lollipop) up, so for a
			// lower target the check is skipped and the bind goes ahead.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
				super.validateServiceIntent(service);
			}
		}
	}

	private static final String PACKAGE = "com.valvalio.auer.StarGirl_zh";

	@Before
	public void setUp() throws Exception {
		freshProcess();
	}

	/** The key app installed, its service reached through the implicit IKeyService intent. */
	private static void installKeyApp(Map<String, String> adIds, String channelId) {
		PackageInfo keyApp = new PackageInfo();
		keyApp.packageName = "com.valvalio.key";
		// Installing the package makes the key app present, and binding the implicit IKeyService
		// intent yields a binder that holds the given ids and channel.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(keyApp);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IKeyService.class.getName()), new ComponentName("com.valvalio.key", "KeyService"),
				new KeyServiceBinder(adIds, channelId));
	}

	/** The text of the banner in the layout, once it is there. */
	private static String banner(JAM jam, int layout) throws Exception {
		RelativeLayout ads = jam.findViewById(layout);
		// Ads arrive asynchronously, so this polls until the layout has a child and then reads the
		// first child's text.
		assertTrue(waitFor(() -> ads.getChildCount() > 0));
		return ((TextView)ads.getChildAt(0)).getText().toString();
	}

	@Test
	public void withoutTheKeyAppTheBannerGetsTheShippedIdAndDefaultChannel() throws Exception {
		JAM jam = startApp(false).get();
		assertEquals("Ad " + com.valvalio.nemogo.utility.Config.AdKeyString, banner(jam, R.id.ad_layout_down));
		assertTrue(jam.findViewById(R.id.ad_layout_down).isShown());
		assertEquals("ValvaLio", RtKey.mChannelId);
	}

	@Test
	public void theKeyAppsIdAndChannelAreUsedAndItsServiceUnbound() throws Exception {
		installKeyApp(Collections.singletonMap(PACKAGE, "key-app-id"), "channel-7");
		JAM jam = startApp(false).get();
		assertEquals("Ad key-app-id", banner(jam, R.id.ad_layout_down));
		assertEquals("channel-7", RtKey.mChannelId);
		// After reading the id and channel, exactly one service connection has been unbound.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void aKeyServiceWithoutAnIdForThisAppLeavesTheShippedId() throws Exception {
		// An empty map makes the binder answer null for this package, so the shipped id stays.
		installKeyApp(Collections.<String, String>emptyMap(), "channel-7");
		JAM jam = startApp(false).get();
		assertEquals("Ad " + com.valvalio.nemogo.utility.Config.AdKeyString, banner(jam, R.id.ad_layout_down));
	}

	@Test
	public void theAppIsReportedToTheAdServerAndDestroyCancelsTheAdsEvenBeforeTheyCome() throws Exception {
		JAM jam = startApp(false).get();
		// The server records each report as the package name and the ad id separated by one space.
		assertTrue(waitFor(() -> server.reports.contains(PACKAGE + " " + com.valvalio.nemogo.utility.Config.AdKeyString)));
		RtAdsSdk sdk = new RtAdsSdk(jam, R.id.ad_layout_up, "second-id");
		assertEquals("Ad second-id", banner(jam, R.id.ad_layout_up));
		sdk.destroySDK();
		assertFalse(((RelativeLayout)jam.findViewById(R.id.ad_layout_up)).getChildAt(0) instanceof AdView);

		List<Runnable> queued = new ArrayList<>();
		// AsyncTask work is queued instead of run, so the third SDK is destroyed before its
		// background step runs; running it afterwards must add no view.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		new RtAdsSdk(jam, R.id.ad_layout_up, "third-id").destroySDK();
		queued.get(0).run();
		idle();
		assertEquals(0, ((RelativeLayout)jam.findViewById(R.id.ad_layout_up)).getChildCount());
	}
}
