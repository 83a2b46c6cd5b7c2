/*
 * Keeps one static Fragment shared by all subclasses; it is created once and cleared by any
 * CacheFragment's onDestroy.
 */
package org.elnetra.utils.fragment;

import android.support.v4.app.Fragment;

/** 
 * @ClassName: CacheFragment 
 * @Description: 具体用来处理Fragment之间的跳转
 * 1.初始化时获取fragment
 * 2.页面销毁时清除
 */
public abstract class CacheFragment extends Fragment{
	private static Fragment mInterior = null;

	public static Fragment obtainFragment(Class<?> clazz) {
		// Once the slot is filled, later calls return that same instance whatever class is passed;
		// a failed instantiation is printed and null is returned.
		if (mInterior == null && clazz != null) {
			try {
				mInterior = (Fragment) clazz.newInstance();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return mInterior;
	}

	public static boolean isCache() {
		return mInterior != null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mInterior = null;
	}

}
