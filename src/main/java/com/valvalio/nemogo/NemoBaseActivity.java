package com.valvalio.nemogo;

import com.valvalio.nemogo.midp.BaseMIDPActivity;

/**
 * Base of the app's own screens, Starter and JAM.
 */
public class NemoBaseActivity extends BaseMIDPActivity {
}
