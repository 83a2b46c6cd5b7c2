/*
 * Forwards each broadcast with action "abcLoader" to the loader it was built with, marking that
 * loader's content as changed. It registers itself on the loader's context when constructed, and
 * the loader unregisters it on reset.
 */
package LoadManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class MyGB extends BroadcastReceiver {
	private AppListloader appListloader;

	public MyGB(AppListloader appListloader) {

		this.appListloader = appListloader;

		IntentFilter filter = new IntentFilter();
		Log.v("good", "MyGB           BroadcastReceiver");

		filter.addAction("abcLoader");
		appListloader.getContext().registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.v("good", "MyGB      onReceive");
		// A started loader reloads at once; a stopped one keeps the flag that takeContentChanged
		// reads on its next start.
		appListloader.onContentChanged();
	}
}
