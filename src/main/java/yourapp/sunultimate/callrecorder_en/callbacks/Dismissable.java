package yourapp.sunultimate.callrecorder_en.callbacks;

/** Told when the fragment's data changed. */
public interface Dismissable {
	void onDismiss();
}
