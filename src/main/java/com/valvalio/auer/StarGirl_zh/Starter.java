/*
 * Launch activity that immediately opens the JAM activity and finishes itself, so Back does not
 * return to this screen.
 */
package com.valvalio.auer.StarGirl_zh;

import android.content.Intent;
import android.os.Bundle;

import com.valvalio.nemogo.NemoBaseActivity;
import com.valvalio.nemogo.jam.JAM;

public class Starter extends NemoBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = new Intent(this, JAM.class);
		startActivity(i);
		finish();
	}

}
