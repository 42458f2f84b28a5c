package yourapp.sunultimate.callrecorder_en;

import android.app.Application;
import android.content.IntentFilter;

import yourapp.sunultimate.callrecorder_en.calllog.provider.CalllogSyncReceiver;

/**
 * Registers the call-log sync receiver while the app runs: an implicit broadcast such as
 * "sunultimate.sync" reaches no receiver that only the manifest declares.
 */
public class App extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(new CalllogSyncReceiver(), new IntentFilter("sunultimate.sync"));
	}
}
