package yourapp.sunultimate.callrecorder_en.location;

/** Where a number is registered and its carrier; the number itself is not kept. */
public class LocationInfo {
	private final String location;
	private final String type;

	public LocationInfo(String number, String location, String type) {
		this.location = location;
		this.type = type;
	}

	public String getLocation() {
		return location;
	}

	/** The carrier. */
	public String getType() {
		return type;
	}
}
