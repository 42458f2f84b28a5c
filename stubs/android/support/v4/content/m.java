/*
 * Stand-in for the support library's loader, under the shortened name the app uses. It holds the
 * framework android.content.Loader that does the work.
 */
package android.support.v4.content;

import android.content.Loader;

public class m<D> {
	public final Loader<D> loader;

	protected m(Loader<D> loader) {
		this.loader = loader;
	}
}
