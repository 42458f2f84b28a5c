/*
 * Stand-in for the support library's loader manager and its callbacks (x.a), under shortened
 * names. It hands on to the framework android.app.LoaderManager.
 */
package android.support.v4.a;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.content.m;

public class x {
	private final LoaderManager manager;

	x(LoaderManager manager) {
		this.manager = manager;
	}

	public interface a<D> {
		/** Creates the loader for the id. */
		m<D> a(int id, Bundle args);

		/** The loader delivered its data. */
		void a(m<D> loader, D data);

		/** The loader was reset. */
		void a(m<D> loader);
	}

	/** Starts the loader, or reconnects to the one already running. */
	public <D> void a(int id, Bundle args, a<D> callbacks) {
		manager.initLoader(id, args, new Callbacks<D>(callbacks));
	}

	/** Starts the loader anew. */
	public <D> void b(int id, Bundle args, a<D> callbacks) {
		manager.restartLoader(id, args, new Callbacks<D>(callbacks));
	}

	private static class Callbacks<D> implements LoaderManager.LoaderCallbacks<D> {
		private final a<D> callbacks;
		private m<D> loader;

		Callbacks(a<D> callbacks) {
			this.callbacks = callbacks;
		}

		@Override
		public Loader<D> onCreateLoader(int id, Bundle args) {
			loader = callbacks.a(id, args);
			return loader == null ? null : loader.loader;
		}

		@Override
		public void onLoadFinished(Loader<D> l, D data) {
			callbacks.a(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<D> l) {
			callbacks.a(loader);
		}
	}
}
