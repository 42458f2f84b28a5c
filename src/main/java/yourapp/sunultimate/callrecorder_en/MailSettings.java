/*
 * Applies the theme chosen in default preferences before super.onCreate, so the layout inflated
 * next uses it, then creates a MailSettingsFragment for R.id.mail_settings_layout; the class holds
 * no other logic.
 */
package yourapp.sunultimate.callrecorder_en;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import yourapp.sunultimate.callrecorder_en.filelist.MailSettingsFragment;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;

public class MailSettings extends AppCompatActivity {
	private SharedPreferences preferences;
	private MailSettingsFragment mailFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		setTheme(AppUtils.getInstance().getThemeResId(this, preferences));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_settings);
		ActionBar  actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		mailFragment = new MailSettingsFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.mail_settings_layout, mailFragment)
				.commitAllowingStateLoss();

	}
}
