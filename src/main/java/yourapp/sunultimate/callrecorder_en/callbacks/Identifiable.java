package yourapp.sunultimate.callrecorder_en.callbacks;

/** The host's name (a number) and count (a type). */
public interface Identifiable {
	String getName();

	int getCount();
}
