/*
 * Robolectric tests of the cover flow on JAM's main screen, with two suites installed. They cover
 * swiping and selecting, tapping an item to start a MIDlet activity, and how JAM handles results,
 * back presses and restarts around a running MIDlet. Each test gets a fresh process and a new JAM.
 * tapSelected taps the centre of the selected item and returns the intent JAM started, or null if
 * it started none.
 */
package com.valvalio.nemogo.jam;

import static com.valvalio.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.nemogo.midp.MidpActivity1;
import com.valvalio.nemogo.view.View_CoverFlowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CoverFlowTest {
	private ActivityController<JAM> controller;
	private JAM jam;
	private View_CoverFlowView coverFlow;

	@Before
	public void setUp() throws Exception {
		freshProcess();
		// Two suites give swipes and setSelection(1) a second item to move to.
		controller = startAppWithSecondSuite();
		jam = controller.get();
		coverFlow = jam.findViewById(R.id.cover_flow_view);
	}

	/** Taps the selected item; returns what JAM started. */
	private Intent tapSelected() {
		View item = coverFlow.getSelectedView();
		// The centre of the selected child falls inside its bounds, so the cover flow's hit test
		// clicks that item.
		tap(coverFlow, (item.getLeft() + item.getRight()) / 2f, (item.getTop() + item.getBottom()) / 2f);
		return shadowOf(jam).getNextStartedActivity();
	}

	private static Intent result(int emulatorID) {
		return new Intent().putExtra("EmulatorID", emulatorID);
	}

	@Test
	public void swipeAndSetSelectionMoveTheSelectionAndShowItsTitle() {
		TextView title = jam.findViewById(R.id.title02);
		assertEquals("Sample Game", ((TextView)coverFlow.getSelectedView()).getText().toString());
		// A leftward swipe of 70% of the width moves the selection to a later item; clamping stops
		// it at the last one, the second suite.
		swipe(coverFlow, coverFlow.getWidth() * 0.8f, coverFlow.getWidth() * 0.1f);
		assertEquals("Other Game", ((TextView)coverFlow.getSelectedView()).getText().toString());
		// After the relayout the new selection is centred; integer halves are compared.
		assertEquals(coverFlow.getWidth() / 2, (coverFlow.getSelectedView().getLeft() + coverFlow.getSelectedView().getRight()) / 2);
		// Clearing the title first shows that the selection listener writes it again on
		// setSelection.
		title.setText("");
		coverFlow.setSelection(0);
		assertEquals(jam.getString(R.string.c_mid_name_1), title.getText().toString());
	}

	@Test
	public void tappingAnItemStartsTheFirstMidletOfItsSuite() {
		Intent started = tapSelected();
		assertEquals("com.valvalio.nemogo.midp.MidpActivity1", started.getComponent().getClassName());
		assertEquals("suite1", started.getStringExtra("storageName"));
		assertEquals("Sample Game", started.getStringExtra("suiteName"));
		assertEquals("Sample Game", started.getStringExtra("midlet"));
		MidpActivity1 midp = Robolectric.buildActivity(MidpActivity1.class, started).setup().get();
		ViewGroup root = (ViewGroup)((ViewGroup)midp.findViewById(android.R.id.content)).getChildAt(0);
		TextView running = (TextView)root.getChildAt(0);
		assertEquals("Running Sample Game of Sample Game", running.getText().toString());
	}

	@Test
	public void tappingTheRunningSuiteAgainResumesItWithItsInstanceStatus() {
		Intent started = tapSelected();
		// Hands JAM a result for the started activity, built by result(1) with a state extra; the
		// next tap must carry that state in a resume intent.
		shadowOf(jam).receiveResult(started, 0, result(1).putExtra("state", "level 3"));
		Intent resumed = tapSelected();
		assertTrue(resumed.hasExtra("resume"));
		assertEquals("level 3", resumed.getStringExtra("state"));
	}

	@Test
	public void tappingAnotherSuiteWhileOneRunsShowsTheError() {
		tapSelected();
		coverFlow.setSelection(1);
		idle();
		// With one suite running, tapping the other suite starts nothing and shows the start error
		// instead.
		assertNull(tapSelected());
		assertEquals(jam.getString(R.string.message_start_midlet_error), messageOf(latestDialog()));
	}

	@Test
	public void aMidletThatComesBackIsClearedAndTheListRefreshed() {
		tapSelected();
		Object shown = coverFlow.getAdapter();
		// After onAgentBack the emulator slot is empty and the adapter is a new one that still
		// lists both suites.
		jam.onAgentBack(1);
		idle();
		assertNull(JAM.getMCtrl().findMidletObjectByEmulatorID(0));
		assertNotSame(shown, coverFlow.getAdapter());
		assertEquals(2, coverFlow.getAdapter().getCount());
	}

	@Test
	public void backFromTheMidletEndsItAndFinishesJam() {
		Intent started = tapSelected();
		MidpActivity1 midp = Robolectric.buildActivity(MidpActivity1.class, started).setup().get();
		pressBack(midp);
		assertTrue(midp.isFinishing());
		// Passes the MIDlet activity's result back to JAM, as Android would when it finishes.
		shadowOf(jam).receiveResult(started, shadowOf(midp).getResultCode(), shadowOf(midp).getResultIntent());
		assertEquals(-1, JAM.getMCtrl().getCurrentRunningMidlet());
		assertNull(JAM.getMCtrl().findMidletObjectByEmulatorID(0));
		assertTrue(jam.isFinishing());
	}

	@Test
	public void pushRegistryBackStartsTheMidletTheResultNames() {
		Intent started = tapSelected();
		// A PUSH_REGISTRY_BACK result whose extras name the second suite; JAM must start that
		// suite next and record it in the slot.
		shadowOf(jam).receiveResult(started, JAM.PUSH_REGISTRY_BACK, result(1)
				.putExtra("suiteName", "Other Game").putExtra("midlet", "Sample Game").putExtra("storageName", "suite2"));
		Intent next = shadowOf(jam).getNextStartedActivity();
		assertEquals("suite2", next.getStringExtra("storageName"));
		assertEquals("suite2", JAM.getMCtrl().findMidletObjectByEmulatorID(0).getStorageName());
	}

	@Test
	public void jamBroughtBackToTheFrontBringsTheRunningMidletBack() {
		tapSelected();
		// Taking JAM to the background and back must restart the running MIDlet with a resume
		// intent.
		controller.pause().stop().restart();
		assertTrue(shadowOf(jam).getNextStartedActivity().hasExtra("resume"));
	}

	@Test
	public void backClosesAnOpenPageFirstThenEndsTheMidletAndJam() {
		View page = jam.findViewById(R.id.jamrecommandpage);
		tapSelected();
		// Reports a finished page load the way RecommandWebViewClient does, so the recommend page
		// is open when back is pressed.
		jam.response(true, 0);
		pressBack(jam);
		assertEquals(View.GONE, page.getVisibility());
		assertFalse(jam.isFinishing());
		pressBack(jam);
		// The second back sends the running MIDlet an intent with a finish extra and finishes JAM.
		assertTrue(shadowOf(jam).getNextStartedActivity().hasExtra("finish"));
		assertTrue(jam.isFinishing());
	}
}
