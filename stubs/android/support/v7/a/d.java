/*
 * Stand-in for the support library's activity base, under the shortened name the app uses. It is
 * a framework android.app.Activity; f() wraps its action bar and e() its fragment manager. The
 * home ("up") button closes the screen.
 */
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.a.p;
import android.view.MenuItem;

public class d extends Activity {

	/** The action bar, or null when the theme has none. */
	public a f() {
		return getActionBar() == null ? null : new a(getActionBar());
	}

	/** The fragment manager. */
	public p e() {
		return new p(getFragmentManager());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
