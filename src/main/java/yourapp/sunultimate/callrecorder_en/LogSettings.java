/*
 * Applies the theme chosen in default preferences, then shows a LogSettingsFragment in
 * R.id.log_settings_layout, as MailSettings does with its fragment.
 */
package yourapp.sunultimate.callrecorder_en;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import yourapp.sunultimate.callrecorder_en.filelist.LogSettingsFragment;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;

public class LogSettings extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that the theme applies to the layout.
		setTheme(AppUtils.getInstance().getThemeResId(this, PreferenceManager.getDefaultSharedPreferences(this)));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_settings);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// replace leaves one fragment in the frame. Allowing state loss means the commit does not
		// throw if the state was already saved, but the transaction can then be lost.
		getSupportFragmentManager().beginTransaction().replace(R.id.log_settings_layout, new LogSettingsFragment()).commitAllowingStateLoss();
	}
}
