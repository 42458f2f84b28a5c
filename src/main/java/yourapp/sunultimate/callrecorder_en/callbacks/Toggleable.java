package yourapp.sunultimate.callrecorder_en.callbacks;

/** Tells whether the host's mode is on. */
public interface Toggleable {
	boolean isActive();
}
