/*
 * Watches for the system locale-change broadcast and marks the given loader's content as changed.
 * It registers itself on the loader's context when constructed, and the loader unregisters it on
 * reset.
 */
package LoadManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class SystemLoaderObserver extends BroadcastReceiver {
	private AppListloader appListloader;

	public SystemLoaderObserver(AppListloader appListloader) {

		this.appListloader = appListloader;
		Log.v("abc", "SystemLoaderObserver");
		IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		appListloader.getContext().registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.v("abc", "SystemLoaderObserver");
		// A started loader reloads at once; a stopped one reloads on its next start.
		appListloader.onContentChanged();

	}
}
