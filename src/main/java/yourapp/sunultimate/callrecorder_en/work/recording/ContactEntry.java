package yourapp.sunultimate.callrecorder_en.work.recording;

/** A number and the name kept with it in CallRecordStore's lists. */
public class ContactEntry {
	private final String number;
	private final String name;

	public ContactEntry(String number, String name) {
		this.number = number;
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}
}
