/*
 * The recorder's settings: CALL_RECORDER_SWITCH (on by default), the recordings folder name
 * CALL_RECORD_FILE_SAVE_PATH (default "Callrecords") and the theme (light by default, or dark),
 * all in the default preferences. The screens opened after a change use it.
 */
package yourapp.sunultimate.callrecorder_en;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import yourapp.sunultimate.callrecorder_en.tools.AppUtils;

public class Settings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
	private SharedPreferences preferences;
	private CompoundButton recorderSwitch;
	private RadioButton darkRadio;
	private EditText folderEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		setTheme(AppUtils.getInstance().getThemeResId(this, preferences));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		recorderSwitch = (CompoundButton) findViewById(R.id.settings_recorder_switch);
		recorderSwitch.setChecked(preferences.getBoolean("CALL_RECORDER_SWITCH", true));
		recorderSwitch.setOnCheckedChangeListener(this);
		darkRadio = (RadioButton) findViewById(R.id.settings_theme_dark);
		boolean dark = preferences.getBoolean("settings_theme_dark", false);
		((RadioButton) findViewById(dark ? R.id.settings_theme_dark : R.id.settings_theme_light)).setChecked(true);
		darkRadio.setOnCheckedChangeListener(this);
		folderEdit = (EditText) findViewById(R.id.settings_save_path);
		folderEdit.setText(preferences.getString("CALL_RECORD_FILE_SAVE_PATH", "Callrecords"));
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		preferences.edit().putBoolean(button == recorderSwitch ? "CALL_RECORDER_SWITCH" : "settings_theme_dark", checked)
				.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// An empty name would put the recordings in the root folder, so it is not kept.
		String folder = folderEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(folder)) {
			preferences.edit().putString("CALL_RECORD_FILE_SAVE_PATH", folder).commit();
		}
	}
}
