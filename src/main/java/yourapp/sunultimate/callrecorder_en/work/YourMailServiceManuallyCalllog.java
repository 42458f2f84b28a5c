package yourapp.sunultimate.callrecorder_en.work;

import android.content.Intent;

/** Mails the text of the extra "content" under the subject of the extra "title". */
public class YourMailServiceManuallyCalllog extends MailService {

	public YourMailServiceManuallyCalllog() {
		super("YourMailServiceManuallyCalllog");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		send(intent.getStringExtra("title"), intent.getStringExtra("content"), null);
	}
}
