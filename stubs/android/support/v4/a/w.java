/*
 * Stand-in for the support library's list fragment, under the shortened name the app uses: a k
 * whose view holds a ListView with the id android.R.id.list.
 */
package android.support.v4.a;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class w extends k {

	/** A row was clicked. */
	public void a(ListView listView, View view, int position, long id) {
	}

	/** Sets the list's adapter; null clears it. */
	public void a(ListAdapter adapter) {
		K().setAdapter(adapter);
	}

	/** The ListView. */
	public ListView K() {
		return (ListView) getView().findViewById(android.R.id.list);
	}

	/** Registers the view for a context menu. */
	public void a(View view) {
		registerForContextMenu(view);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		K().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				a((ListView) parent, row, position, id);
			}
		});
	}
}
