package yourapp.sunultimate.callrecorder_en.callbacks;

/** Told how many items were loaded. */
public interface ProgressCallback {
	void onProgress(int count);
}
