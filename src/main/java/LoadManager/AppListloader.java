package LoadManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.List;

@SuppressLint("NewApi")
public class AppListloader<T> extends AsyncTaskLoader<List<T>> {
	@SuppressLint("NewApi")
	private List<T> lists;
	private MyGB mAppsObserver;
	private SystemLoaderObserver mLocaleObserver;

	public AppListloader(Context context, List<T> lists) {
		super(context);
		this.lists = lists;
	}

	public List<T> ferList() {
		return lists;
	}

	@Override
	protected void onStopLoading() {
		Log.v("abcd", "onStopLoading");
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	@Override
	protected void onStartLoading() {
		Log.v("abcd", "onStartLoading");
		// A cached list is delivered at once. A reload runs only if a broadcast flagged a change
		// while stopped, or nothing is cached yet.
		if (lists != null) {
			deliverResult(lists);
		}
		// Each observer is created at the first start, and again after a reset. It registers itself for
		// broadcasts in its constructor.
		if (mAppsObserver == null) {
			mAppsObserver = new MyGB(this);
		}
		if (mLocaleObserver == null) {
			mLocaleObserver = new SystemLoaderObserver(this);
		}

		if (takeContentChanged()) {
			forceLoad();
		} else if (lists == null) {
			forceLoad();
		}

	}

	@Override
	protected void onReset() {
		Log.v("abcd", "onReset");
		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with 'lists'
		// if needed.
		if (lists != null) {
			releaseResources(lists);
			// Clearing the list makes the next start force a load.
			lists = null;
		}

		// The observers stop listening; the next start registers new ones.
		if (mAppsObserver != null) {
			getContext().unregisterReceiver(mAppsObserver);
			mAppsObserver = null;
		}
		if (mLocaleObserver != null) {
			getContext().unregisterReceiver(mLocaleObserver);
			mLocaleObserver = null;
		}
	}

	private void releaseResources(List<T> apps) {
		// For a simple List<> there is nothing to do. For something
		// like a Cursor, we would close it here.
	}

	@Override
	public List<T> loadInBackground() {
		Log.v("abcd", "loadInBackground" + (lists == null ? 0 : lists.size()));
		return lists;
	}

	@Override
	public void onCanceled(List<T> apps) {
		Log.v("abcd", "onCanceled");
		// Attempt to cancel the current asynchronous load.
		super.onCanceled(apps);

		// The load has been canceled, so we should release the resources
		// associated with 'apps'.
		releaseResources(apps);
	}

	@Override
	public void forceLoad() {

		Log.v("abcd", "forceLoad");
		super.forceLoad();
	}

	@Override
	public void deliverResult(List<T> data) {
		Log.v("abcd", "deliverResult" + (data == null ? 0 : data.size()));
		if (isReset() && data != null) {
			// A result came in while the loader is reset. We
			// don't need the result.
			releaseResources(data);
		} else {

			// We have a new list, so we can remove the reference
			// to the one we had last.
			List<T> oldApps = lists;
			// The list is kept even while stopped, so the next start can deliver it.
			lists = data;
			if (isStarted()) {
				// If the Loader is in a started state, have the superclass
				// deliver the
				// results to the client.
				super.deliverResult(data);
			}

			// Release the old list if it was replaced.
			if (oldApps != null && oldApps != lists) {
				releaseResources(oldApps);

			}

		}
	}
}
