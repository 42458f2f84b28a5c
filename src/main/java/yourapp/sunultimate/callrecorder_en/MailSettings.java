/*
 * Applies the theme chosen in default preferences before super.onCreate, so the layout inflated
 * next uses it, then creates a MailSettingsFragment for R.id.mail_settings_layout; the class holds
 * no other logic.
 */
package yourapp.sunultimate.callrecorder_en;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.a.d;

import yourapp.sunultimate.callrecorder_en.filelist.MailSettingsFragment;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;

public class MailSettings extends d {
	private SharedPreferences preferences;
	private MailSettingsFragment mailFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		setTheme(AppUtils.getInstance().getThemeResId(this, preferences));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_settings);
		android.support.v7.a.a  actionBar = f();
		if (actionBar != null) {
			actionBar.c(true);
		}
		mailFragment = new MailSettingsFragment();
		e().a()
				.a(R.id.mail_settings_layout, mailFragment)
				.b();

	}
}
