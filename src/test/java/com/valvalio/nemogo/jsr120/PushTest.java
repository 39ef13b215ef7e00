/*
 * Checks how JAM handles push events: alarm broadcasts, data SMS on registered ports, push enable
 * and disable, SMS send results, and teardown on destroy. setUp starts one JAM through its
 * controller, and each push is delivered to that JAM. Each test then pauses and resumes JAM with
 * toFront and answers the push dialog that appears. Started activities are read in order with
 * getNextStartedActivity, so a test that starts a midlet directly must consume that intent first.
 * The SMS engine's mMsgQueue is inspected directly to see what was queued or dropped.
 */
package com.valvalio.nemogo.jsr120;

import static com.valvalio.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.nemogo.jam.JAM;
import com.valvalio.nemogo.midp.BaseMIDPActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private ActivityController<JAM> controller;
	private JAM jam;

	@Before
	public void setUp() throws Exception {
		freshProcess();
		controller = startApp(false);
		jam = controller.get();
	}

	/** A data SMS (SMS-DELIVER, 8-bit) from 1234 whose user data header names destination port 5000 or 6000. */
	private static byte[] dataSmsPdu(int port) {
		// The destination port is written high byte first: 5000 is 0x1388, giving 0x13 then 0x88.
		return new byte[] {0x00, 0x44, 0x04, (byte)0x81, 0x21, 0x43, 0x00, 0x04, 0x62, (byte)0x80, 0x10, 0, 0, 0, 0,
				0x09, 0x06, 0x05, 0x04, (byte)(port >> 8), (byte)port, 0x00, 0x00, 'h', 'i'};
	}

	private void receiveSms(int port) {
		// Shaped like the platform's data-SMS broadcast, with the port in the data URI and one raw
		// PDU per element of the "pdus" array.
		Intent sms = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:" + port));
		sms.putExtra("pdus", new Object[] {dataSmsPdu(port)});
		deliver(jam, sms);
	}

	private static Intent alarmIntent() {
		return new Intent("J2MEPushAlarm").putExtra("pushRegistry", "alarm").putExtra("run", 5)
				.putExtra("suiteName", "Sample Game").putExtra("midlet", "Sample Game")
				.putExtra("storageName", "suite1").putExtra("startAgent", "MidpActivity1");
	}

	private void alarm() {
		deliver(jam, alarmIntent());
	}

	/** JAM comes to the front again, as the push's intent brings it. */
	private void toFront() {
		// The push dialogs are found only after this pause and resume; idle then runs the posted
		// work.
		controller.pause().resume();
		idle();
	}

	private void answer(String title, int button) {
		// Asserting the title before clicking makes a wrong dialog fail here rather than at a
		// later intent check.
		AlertDialog dialog = latestDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void alarmAsksAndStartsItsMidlet() {
		alarm();
		// The alarm first starts JAM itself; the midlet is started only after the alarm dialog is
		// accepted.
		assertEquals(JAM.class.getName(), shadowOf(jam).getNextStartedActivity().getComponent().getClassName());
		toFront();
		answer(jam.getString(R.string.title_push_registry_alarm), AlertDialog.BUTTON_POSITIVE);
		Intent started = shadowOf(jam).getNextStartedActivity();
		assertEquals("com.valvalio.nemogo.midp.MidpActivity1", started.getComponent().getClassName());
		assertEquals("suite1", started.getStringExtra("storageName"));
	}

	@Test
	public void anAlarmThatStartsJamIsPassedOnOnceHoweverOftenJamResumes() {
		// marked for JAM already (run 4), so that no receiver starts JAM again from it
		ActivityController<JAM> started = Robolectric.buildActivity(JAM.class, alarmIntent().putExtra("run", 4)).setup();
		// After two pause and resume cycles exactly one J2MEPushAlarm broadcast must exist in
		// total.
		started.pause().resume().pause().resume();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "J2MEPushAlarm".equals(i.getAction())).count());
	}

	@Test
	public void alarmForTheRunningMidletResumesIt() {
		// Starting the midlet directly makes it the running one, and reading its start intent here
		// lets the next read see what the alarm leads to.
		JAM.getMCtrl().startMidletInSuite("suite1", "Sample Game", "Sample Game", jam);
		shadowOf(jam).getNextStartedActivity();
		alarm();
		toFront();
		answer(jam.getString(R.string.title_push_registry_alarm), AlertDialog.BUTTON_POSITIVE);
		Intent resumed = shadowOf(jam).getNextStartedActivity();
		assertTrue(resumed.hasExtra("resume"));
		// Accepting an alarm for the running midlet resumes it with run set to 3 instead of
		// starting it anew; declining below also resumes it.
		assertEquals(3, resumed.getIntExtra("run", 0));

		alarm();
		toFront();
		answer(jam.getString(R.string.title_push_registry_alarm), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(jam).getNextStartedActivity().hasExtra("resume"));
	}

	@Test
	public void smsForARegisteredPortIsQueuedAndStartsItsMidlet() {
		receiveSms(5000);
		SmsEngine engine = jam.getSMSEngine();
		// Port 5000 is queued once with its port and "hi" payload, while port 6000 in the next
		// test is neither queued nor started.
		assertEquals(1, engine.mMsgQueue.size());
		assertEquals(5000, engine.mMsgQueue.get(0).getPort());
		assertEquals("hi", new String(engine.mMsgQueue.get(0).mData));
		toFront();
		answer(jam.getString(R.string.title_push_registry_sms), AlertDialog.BUTTON_POSITIVE);
		Intent started = shadowOf(jam).getNextStartedActivity();
		assertEquals("Sample Game", started.getStringExtra("midlet"));
		assertEquals("suite1", started.getStringExtra("storageName"));
	}

	@Test
	public void smsForAnUnregisteredPortIsDropped() {
		receiveSms(6000);
		assertTrue(jam.getSMSEngine().mMsgQueue.isEmpty());
		assertNull(shadowOf(jam).getNextStartedActivity());
	}

	@Test
	public void pushEnableTurnsPushHandlingOffAndOn() {
		deliver(jam, new Intent("J2MEPushEnable").putExtra("pushEnable", false));
		alarm();
		assertNull(shadowOf(jam).getNextStartedActivity());
		deliver(jam, new Intent("J2MEPushEnable").putExtra("pushEnable", true));
		alarm();
		assertNotNull(shadowOf(jam).getNextStartedActivity());
	}

	private void smsSent(boolean multipart) {
		Intent sent = new Intent("sms_send_action").putExtra("isMultipart", multipart).putExtra("port", 5000)
				.putExtra("emulatorID", 0);
		// As an ordered broadcast with initial result RESULT_OK, the receiver reads that code as
		// the send status.
		jam.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
		idle();
	}

	@Test
	public void smsSendResultCompletesTheEmulatorsConfirmUnlessMultipartDiffers() {
		// A multipart result leaves emulator 1's confirm incomplete, and the single-part result
		// completes it and records RESULT_OK.
		SmsEngine.SmsConfirm confirm = BaseMIDPActivity.getSmsConfirm(1);
		smsSent(true);
		assertFalse(confirm.isCompleteSend);
		smsSent(false);
		assertTrue(confirm.isCompleteSend);
		assertEquals(Activity.RESULT_OK, confirm.statusCode);
	}

	@Test
	public void destroyEmptiesTheQueueAndStopsReceiving() {
		receiveSms(5000);
		SmsEngine engine = jam.getSMSEngine();
		// After destroy the queue is empty, and an SMS on the same port is no longer queued.
		controller.pause().stop().destroy();
		assertTrue(engine.mMsgQueue.isEmpty());
		receiveSms(5000);
		assertTrue(engine.mMsgQueue.isEmpty());
	}
}
