/*
 * Edits two preferences for missed calls, a number under CALL_MISSED_SMS_NUMBER and a reply text
 * under CALL_MISSED_SMS_CONTENT, filling both boxes from the stored values at start. Each value
 * has a save handler and a cancel handler bound from views; cancel stores "" and closes the
 * screen. When CALL_RECORDER_SWITCH is off, every control is disabled and a dialog sends the user
 * to Settings.
 */
package yourapp.sunultimate.callrecorder_en;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import yourapp.sunultimate.callrecorder_en.dialog.MessageDialog;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;

public class MissedSettings extends AppCompatActivity {
	
	private SharedPreferences preferences;
	private EditText numberEdit, replyEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		setTheme(AppUtils.getInstance().getThemeResId(this, preferences));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_missed_settings);
		ActionBar  actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		numberEdit = (EditText) findViewById(R.id.activity_mised_settings_edittext);
		
		// A missing value shows as empty text.
		numberEdit.setText(preferences.getString("CALL_MISSED_SMS_NUMBER", "") );
		
		
		
		replyEdit = (EditText) findViewById(R.id.activity_mised_settings_edittext_reply);
		
		replyEdit.setText(preferences.getString("CALL_MISSED_SMS_CONTENT", "") );
		
		
		
		// The switch defaults to on, so only an explicit false disables the screen.
		if (!preferences.getBoolean("CALL_RECORDER_SWITCH", true)) {
			// disable all options related to missed calls
			Button cancel = (Button) findViewById(R.id.activity_mised_settings_button_cancel);
			
			Button save = (Button) findViewById(R.id.activity_mised_settings_button);
			cancel.setEnabled(false);
			save.setEnabled(false);
			numberEdit.setEnabled(false);
			
			Button cancelReply = (Button) findViewById(R.id.activity_mised_settings_button_cancel_reply);
			Button reply = (Button) findViewById(R.id.activity_mised_settings_button_reply);
			cancelReply.setEnabled(false);
			reply.setEnabled(false);
			replyEdit.setEnabled(false);
			
		
			new AlertDialog.Builder(
					MissedSettings.this)
.setMessage(
	getResources().getString(R.string.recorder_disabled_tip_missed))
.setPositiveButton(getResources().getString(android.R.string.ok),
		new DialogInterface.OnClickListener() {

			@Override
			public void onClick(
					DialogInterface dialog,
					int which) {
				
				// Finishing here means going back does not return to the disabled form.
				startActivity(new Intent(MissedSettings.this, Settings.class));
				finish();
			}
		})
.create().show();
			
		}

	}
	
	public void setSMSContent(View v) {
		String content = replyEdit
				.getText().toString().trim();
			// The trimmed text is committed even when empty, so saving an empty box clears the
			// reply like cancel does, but keeps the screen open.
			preferences.edit()
						.putString(
								"CALL_MISSED_SMS_CONTENT",
								content)
						.commit();
		 if (!TextUtils.isEmpty(content)) {
			
			// The message shows the value read back from preferences after the commit.
			new MessageDialog(
					MissedSettings.this)
					.show(getResources().getString(
									R.string.current_receiving_content)
									+ preferences.getString("CALL_MISSED_SMS_CONTENT",
											""), 
							false, 0);

		} else {
			new MessageDialog(
					MissedSettings.this)
					.show(getResources().getString(
									R.string.reply_missed_calls_hint),
							false, 0);
		}
	}
	
	public void setSMScontentCancel(View v) {
		// Clears the stored reply without reading the edit box, then closes the screen.
		preferences.edit()
		.putString(
				"CALL_MISSED_SMS_CONTENT",
				"")
		.commit();
		finish();
	}

	public void setSMSnumber(View v) {
		String number = numberEdit
				.getText().toString().trim();
		if (!TextUtils.isEmpty(number)) {
			// Only a nonempty number that PhoneNumberUtils accepts as an SMS address is stored; an
			// invalid entry leaves the previously saved number unchanged.
			if (PhoneNumberUtils
					.isWellFormedSmsAddress(number)) {
				// set the number
				preferences.edit()
						.putString(
								"CALL_MISSED_SMS_NUMBER",
								number)
						.commit();
				new MessageDialog(
						MissedSettings.this)
						.show(getResources().getString(
										R.string.current_receiving_number)
										+ preferences.getString("CALL_MISSED_SMS_NUMBER",
												""), 
								false, 0);
			} else {
				// number is not valid
				new MessageDialog(
						MissedSettings.this)
						.show(getResources().getString(
										R.string.current_receiving_number_invalid),
								false, 0);
			}
		} else {
			// empty content alert
			new MessageDialog(
					MissedSettings.this)
					.show(getResources().getString(
									R.string.send_missed_calls_hint),
							false, 0);

		}
	}
	
	public void setSMSnumberCancel(View v) {
		// Clears the stored number without reading the edit box, then closes the screen.
		preferences.edit()
		.putString(
				"CALL_MISSED_SMS_NUMBER",
				"")
		.commit();
		finish();
	}
}
