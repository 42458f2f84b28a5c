/*
 * Stand-in for the support library's fragment, under the shortened name the app uses. It is a
 * framework android.app.Fragment whose lifecycle calls are handed on to the short names.
 */
package android.support.v4.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class k extends Fragment {

	/** Creates the view. */
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/** Attached to its host. */
	public void a(Context context) {
	}

	/** The host activity has been created. */
	public void e(Bundle savedInstanceState) {
	}

	/** Resumed. */
	public void k() {
	}

	/** Paused. */
	public void m() {
	}

	/** A context menu item was chosen. */
	public boolean b(MenuItem item) {
		return false;
	}

	public final Activity c() {
		return getActivity();
	}

	public final Resources d() {
		return getResources();
	}

	public final String a(int resId) {
		return getString(resId);
	}

	public void a(Intent intent) {
		startActivity(intent);
	}

	public x h() {
		return new x(getLoaderManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		a(context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		e(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		k();
	}

	@Override
	public void onPause() {
		super.onPause();
		m();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return b(item);
	}
}
