/*
 * Runs a contact search: the filter box sends trimmed text to a ContactsFragment, and the fragment
 * reports a count back through onProgress, which goes into the label. A "query" extra seeds the
 * filter once in onStart. When the intent carries the search-suggestion action, the query is
 * dialed at once and the activity finishes. A long press on the clear button empties the filter,
 * and sysCallContacts dials from the filter text.
 */
package yourapp.sunultimate.callrecorder_en;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import yourapp.sunultimate.callrecorder_en.callbacks.ProgressCallback;
import yourapp.sunultimate.callrecorder_en.callbacks.TextCallback;
import yourapp.sunultimate.callrecorder_en.filelist.ContactsFragment;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;

public class SearchContacts extends AppCompatActivity implements
		TextWatcher, ProgressCallback {
	private TextCallback filterFragment;
	/**
	 * Holds the query extra until onStart copies it into the filter box.
	 */
	private StringBuilder queryBuilder;
	private EditText filterEdit;
	private ActionBar actionBar;

	@Override
	public void afterTextChanged(Editable editable) {
		filterFragment.onText(editable.toString().trim());

	}

	@Override
	public void onProgress(int count) {
		if (actionBar != null) {
			// e.g. count 12 gives the contacts string followed by "(12)", which is passed to
			// actionBar.a.
			actionBar.setTitle(getResources().getString(
					R.string.contacts)
					+ "(" + count + ")");
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		setTheme(AppUtils.getInstance().getThemeResId(this, preferences));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contacts);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Intent intent = getIntent();

		queryBuilder = new StringBuilder();
		String query = intent.getStringExtra("query");
		if (query != null) {
			queryBuilder.append(query);
		}

		String action = intent.getAction();
		String searchSuggestAction = getResources().getString(
				R.string.searchSuggestIntentAction);
		// The action is compared against a string resource; on a match the query is dialed
		// directly and the activity finishes.
		if (searchSuggestAction.equals(action)) {
			AppUtils.getInstance().startDial(this, queryBuilder.toString());
			finish();
		}

		ContactsFragment contactsFragment = new ContactsFragment();
		filterFragment = contactsFragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_contacts_frame_layout, contactsFragment).commit();

		filterEdit = (EditText) findViewById(R.id.activity_contacts_filter_edittext);
		// Text content changed listener

		filterEdit.addTextChangedListener(this);

		ImageButton clearButton = (ImageButton) findViewById(R.id.activity_contacts_filter_button);
		clearButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				boolean handled = false;
				if (filterEdit != null) {
					filterEdit.setText("");
					filterEdit.clearFocus();
					handled = true;
				}
				return handled;
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		String initialFilter = queryBuilder.toString();
		if (!TextUtils.isEmpty(initialFilter)) {
			filterEdit.setText(initialFilter);
			// Clearing the builder makes this a one-time seed, so later onStart calls, such as on
			// returning to the screen, keep what was typed; setText also fires afterTextChanged,
			// so the fragment filters straight away.
			queryBuilder.setLength(0);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void sysCallContacts(View view) {
		// The filter text is trimmed, passed through stripNonDigits and the result handed to
		// startDial.
		String number = AppUtils.getInstance().stripNonDigits(
				filterEdit.getText().toString().trim());
		AppUtils.getInstance().startDial(this, number);
	}
}
