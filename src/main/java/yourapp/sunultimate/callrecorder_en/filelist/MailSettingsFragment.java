package yourapp.sunultimate.callrecorder_en.filelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import yourapp.sunultimate.callrecorder_en.R;

/**
 * Edits the private "mail_sent_preference" store: the switch settings_mail_close_open (off by
 * default) and the SMTP host and port, the sending account, its password and the address to send
 * to. The values are shown when the screen opens and stored when it pauses.
 */
public class MailSettingsFragment extends Fragment {
	/** Preference keys, in the order of FIELDS. */
	private static final String[] KEYS = { "settings_mail_host", "settings_mail_port", "settings_mail_account",
			"settings_mail_password", "settings_mail_to" };
	private static final int[] FIELDS = { R.id.settings_mail_host, R.id.settings_mail_port, R.id.settings_mail_account,
			R.id.settings_mail_password, R.id.settings_mail_to };
	private View fragmentView;
	private SharedPreferences preferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_mail_settings, container, false);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferences = getActivity().getSharedPreferences("mail_sent_preference", Context.MODE_PRIVATE);
		((CompoundButton) fragmentView.findViewById(R.id.settings_mail_close_open))
				.setChecked(preferences.getBoolean("settings_mail_close_open", false));
		for (int i = 0; i < KEYS.length; i++) {
			((EditText) fragmentView.findViewById(FIELDS[i])).setText(preferences.getString(KEYS[i], ""));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = preferences.edit().putBoolean("settings_mail_close_open",
				((CompoundButton) fragmentView.findViewById(R.id.settings_mail_close_open)).isChecked());
		for (int i = 0; i < KEYS.length; i++) {
			editor.putString(KEYS[i], ((EditText) fragmentView.findViewById(FIELDS[i])).getText().toString().trim());
		}
		editor.commit();
	}
}
