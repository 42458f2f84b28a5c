package yourapp.sunultimate.callrecorder_en.callbacks;

/** Plays the recordings of a list one after another. */
public interface PlaybackControl {
	/** The position of the item to play in the list. */
	void seekTo(int position);

	/** The item to play. */
	void addItem(String path);

	/** The number of items in the list. */
	void setSpeed(int count);

	/** The whole list. */
	void addItems(String[] paths);

	void play();

	void pause();
}
