/*
 * Stand-in for the support library's fragment manager and its transaction (p.a), under shortened
 * names. They hand on to the framework android.app.FragmentManager.
 */
package android.support.v4.a;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class p {
	private final FragmentManager manager;

	public p(FragmentManager manager) {
		this.manager = manager;
	}

	/** Begins a transaction. */
	public a a() {
		return new a(manager.beginTransaction());
	}

	public static class a {
		private final FragmentTransaction transaction;

		a(FragmentTransaction transaction) {
			this.transaction = transaction;
		}

		/** Puts the fragment in the container; the fragment already there changes nothing. */
		public a a(int containerId, k fragment) {
			if (!fragment.isAdded()) {
				transaction.replace(containerId, fragment);
			}
			return this;
		}

		/** Commits. */
		public int a() {
			return transaction.commit();
		}

		/** Commits, allowing state loss. */
		public int b() {
			return transaction.commitAllowingStateLoss();
		}
	}
}
