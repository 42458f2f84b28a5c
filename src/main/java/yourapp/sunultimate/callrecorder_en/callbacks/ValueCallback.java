package yourapp.sunultimate.callrecorder_en.callbacks;

/** Receives a chosen value, such as a sort choice. */
public interface ValueCallback {
	void onValue(int value);
}
