/*
 * Slides added rows up from below the list and removed rows down past its bottom edge, using each
 * row view's property animator. Moves and changes are reported finished at once. animateAdd and
 * animateRemove only queue holders; runPendingAnimations starts them and moves each into a running
 * list. finish takes a holder out of whichever lists hold it and dispatches the matching callback.
 * isRunning is true while any of the four lists is non-empty, so the last slide to end dispatches
 * animationsFinished.
 */
package org.obsalor.material.pullrefresh.itemanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator of a RecyclerView list: added rows slide in from the bottom of the list, removed
 * rows slide out through it. Moves and changes are not animated.
 */
public class SlideInOutBottomItemAnimator extends SimpleItemAnimator {

	/**
	 * Its height at the time of the call is the slide distance: adds start that far below their
	 * place, and removes travel that far down.
	 */
	private final RecyclerView mRecyclerView;
	/**
	 * Holders queued by animateAdd and animateRemove but not yet started; runPendingAnimations
	 * empties both lists.
	 */
	private final List<RecyclerView.ViewHolder> mPendingAdds = new ArrayList<RecyclerView.ViewHolder>();
	private final List<RecyclerView.ViewHolder> mPendingRemoves = new ArrayList<RecyclerView.ViewHolder>();
	/**
	 * Holders whose slide has started; finish removes them, and isRunning reads these lists along
	 * with the pending ones.
	 */
	private final List<RecyclerView.ViewHolder> mRunningAdds = new ArrayList<RecyclerView.ViewHolder>();
	private final List<RecyclerView.ViewHolder> mRunningRemoves = new ArrayList<RecyclerView.ViewHolder>();

	public SlideInOutBottomItemAnimator(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
	}

	@Override
	public boolean animateAdd(RecyclerView.ViewHolder holder) {
		// Offset before the first frame so the row never shows in its final place; in a 500 px
		// tall list the row starts at translationY 500 and slides to 0.
		holder.itemView.setTranslationY(mRecyclerView.getHeight());
		mPendingAdds.add(holder);
		return true;
	}

	@Override
	public boolean animateRemove(RecyclerView.ViewHolder holder) {
		mPendingRemoves.add(holder);
		return true;
	}

	@Override
	public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
		// Reported finished immediately, and false asks RecyclerView for no runPendingAnimations
		// call on its behalf.
		dispatchMoveFinished(holder);
		return false;
	}

	@Override
	public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
			int fromLeft, int fromTop, int toLeft, int toTop) {
		dispatchChangeFinished(oldHolder, true);
		// The new holder is reported separately only when it is a different object, so one holder
		// is never reported twice.
		if (newHolder != null && newHolder != oldHolder) {
			dispatchChangeFinished(newHolder, false);
		}
		return false;
	}

	@Override
	public void runPendingAnimations() {
		for (RecyclerView.ViewHolder holder : mPendingRemoves) {
			slide(holder, mRecyclerView.getHeight(), false);
		}
		for (RecyclerView.ViewHolder holder : mPendingAdds) {
			slide(holder, 0, true);
		}
		// Cleared after both loops, since slide has already copied each holder into a running
		// list.
		mPendingRemoves.clear();
		mPendingAdds.clear();
	}

	private void slide(final RecyclerView.ViewHolder holder, float toY, final boolean add) {
		(add ? mRunningAdds : mRunningRemoves).add(holder);
		holder.itemView.animate().translationY(toY).setDuration(add ? getAddDuration() : getRemoveDuration())
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Each view keeps one property animator, so a listener left attached would
						// call finish again for the view's next animation.
						holder.itemView.animate().setListener(null);
						finish(holder);
						// Only the last slide to end dispatches animationsFinished.
						if (!isRunning()) {
							dispatchAnimationsFinished();
						}
					}
				}).start();
	}

	/** Puts the row back in place and reports it finished, once. */
	private void finish(RecyclerView.ViewHolder holder) {
		// Reset so that a slide stopped part-way does not leave a recycled view offset.
		holder.itemView.setTranslationY(0);
		// The non-short-circuit | removes the holder from both lists, and the dispatch fires only
		// if it was in either; a second finish on the same holder dispatches nothing.
		if (mPendingAdds.remove(holder) | mRunningAdds.remove(holder)) {
			dispatchAddFinished(holder);
		}
		if (mPendingRemoves.remove(holder) | mRunningRemoves.remove(holder)) {
			dispatchRemoveFinished(holder);
		}
	}

	@Override
	public void endAnimation(RecyclerView.ViewHolder holder) {
		holder.itemView.animate().cancel();
		finish(holder);
	}

	@Override
	public void endAnimations() {
		// A copy, because endAnimation removes holders from these lists while the loop runs.
		List<RecyclerView.ViewHolder> all = new ArrayList<RecyclerView.ViewHolder>(mPendingAdds);
		all.addAll(mPendingRemoves);
		all.addAll(mRunningAdds);
		all.addAll(mRunningRemoves);
		for (RecyclerView.ViewHolder holder : all) {
			endAnimation(holder);
		}
		// Dispatched even when no holder was queued.
		dispatchAnimationsFinished();
	}

	@Override
	public boolean isRunning() {
		return !mPendingAdds.isEmpty() || !mPendingRemoves.isEmpty() || !mRunningAdds.isEmpty() || !mRunningRemoves.isEmpty();
	}
}
