package com.brivovo.app.flashlight;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the application name and version, with the licence text in a close-only dialog.
 */
public class ActAbout extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setPadding(24, 24, 24, 24);
		tv.setText(getString(R.string.app_name));
		setContentView(tv);
		// The name is set before the package lookup, so it still shows if the lookup or the
		// licence dialog throws; a failure loses only the version line.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tv.append("\nVersion " + version);
			// Zero message codes give the close-only form, so no handler is needed.
			LicenseDialog.displayLicenseAgreement(this, new LicenseContainer(), null, 0, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
