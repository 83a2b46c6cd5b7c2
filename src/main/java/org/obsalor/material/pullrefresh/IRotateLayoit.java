/*
 * Extends the loading-layout states with calls to start loading more and to animate its finish.
 */
package org.obsalor.material.pullrefresh;

import android.view.animation.Animation;

public interface IRotateLayoit extends ILoadingLayout {
	
	// 加载完毕后，恢复到顶部
	public void moreOver(Animation.AnimationListener listener);
	
	//更多的回归处理（回归到刷新收但位置）
	public void moreStart();
}
