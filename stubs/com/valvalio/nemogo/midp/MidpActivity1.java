/*
 * Stand-in for the MIDP engine's first activity, which would run a MIDlet's bytecode and is not
 * rebuilt: it shows which MIDlet of which suite it runs. The back key returns result 1
 * (JAM's PUSH_BACK_KEY) with the extra EmulatorID 1; the extra "finish" finishes it, "resume"
 * brings it back. With Config.UserShowVKManual set it shows the virtual keypad manual first.
 */
package com.valvalio.nemogo.midp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.view.VirtualKeyboardManualView;

public class MidpActivity1 extends BaseMIDPActivity {
	private static final int EMULATOR_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("finish")) {
			finish();
			return;
		}
		FrameLayout root = new FrameLayout(this);
		TextView running = new TextView(this);
		running.setText("Running " + getIntent().getStringExtra("midlet") + " of "
				+ getIntent().getStringExtra("suiteName"));
		root.addView(running);
		setContentView(root);

		if (Config.UserShowVKManual) {
			VirtualKeyboardManualView manual = (VirtualKeyboardManualView)getLayoutInflater()
					.inflate(R.layout.vk_manual_view, root, false);
			root.addView(manual);
			manual.start(this, true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("finish")) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent result = new Intent();
			result.putExtra("EmulatorID", EMULATOR_ID);
			setResult(1, result);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
