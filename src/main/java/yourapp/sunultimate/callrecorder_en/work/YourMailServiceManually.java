package yourapp.sunultimate.callrecorder_en.work;

import android.content.Intent;

import java.io.File;

/** Mails the recording whose path comes in the extra "name" as an attachment. */
public class YourMailServiceManually extends MailService {

	public YourMailServiceManually() {
		super("YourMailServiceManually");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		File file = new File(intent.getStringExtra("name"));
		send(file.getName(), file.getName(), file);
	}
}
