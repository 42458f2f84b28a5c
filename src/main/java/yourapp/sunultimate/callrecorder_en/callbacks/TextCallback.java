package yourapp.sunultimate.callrecorder_en.callbacks;

/** Receives the filter text typed in the host. */
public interface TextCallback {
	void onText(String text);
}
