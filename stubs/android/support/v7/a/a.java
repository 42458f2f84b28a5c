/*
 * Stand-in for the support library's action bar, under the shortened name the app uses. It hands
 * on to the framework android.app.ActionBar of the hosting activity.
 */
package android.support.v7.a;

import android.app.ActionBar;

public class a {
	private final ActionBar bar;

	a(ActionBar bar) {
		this.bar = bar;
	}

	/** Sets the title. */
	public void a(CharSequence title) {
		bar.setTitle(title);
	}

	/** Shows the home button as "up". */
	public void c(boolean homeAsUp) {
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}
}
