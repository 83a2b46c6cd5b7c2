/*
 * Hosts two child fragments and switches between them from a two-button selector in the activity's
 * top bar, keeping both alive in one container by hiding and showing them. onCreateView reads the
 * start panel from the activity intent and gets both fragments and their button styling from the
 * subclass through OnInitFragmentA and OnInitFragmentB. It then styles the top bar and installs
 * click handlers. onLoadingCreateView inflates the container layout and shows the start panel.
 * Each click restyles both buttons and calls replaceFragment, which adds a fragment under its tag
 * on first use and afterwards only shows it while hiding the other.
 */
package org.obsalor.library_main.fragment.select;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridato.library_main.R;

import org.obsalor.library_main.activity.TopBarActvity;
import org.obsalor.library_main.widget.TopBarLayout;
import org.elnetra.utils.fragment.LoadingFragment;

/**
 * Subclasses supply the two panels. The host activity must be a TopBarActvity, because
 * onCreateView casts getActivity() to it.
 */
public abstract class SwitchFragment extends LoadingFragment {

	private TopBarLayout topBar;
	private Fragment mFragmentA;
	private Fragment mFragmentB;
	/**
	 * Styling for the two selector buttons, filled in by the subclass. A drawable id of -1 means
	 * that background is left unchanged.
	 */
	private ButtonParams bpA;
	private ButtonParams bpB;

	public static final int FRAGMENT_LAUNCH_PANEL_A = 0;
	public static final int FRAGMENT_LAUNCH_PANEL_B = 1;
	public static final String INTENT_KEY_FRAGMENT_LAUNCH_PANEL = "launch_panel";

	/**
	 * Defaults to panel A, and onCreateView overwrites it from the launching intent.
	 */
	private int launchPanel = FRAGMENT_LAUNCH_PANEL_A;

	public SwitchFragment() {
		super(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read on every view creation, so a missing extra falls back to panel A. Any value other
		// than 0 takes the panel B styling branch below.
		launchPanel = getActivity().getIntent().getIntExtra(INTENT_KEY_FRAGMENT_LAUNCH_PANEL, FRAGMENT_LAUNCH_PANEL_A);
		// Must run before the top bar is styled, because bpA and bpB are null until here. Each
		// call builds new params and asks the subclass for new fragments.
		initContentView();
		TopBarActvity actvity = (TopBarActvity) getActivity();
		topBar = actvity.getTopBar();
		// The two branches differ only in the initial styling: the starting side gets its select
		// drawable and colour, the other side its unselect ones. The click handlers are the same
		// in both branches.
		if (launchPanel == FRAGMENT_LAUNCH_PANEL_A) {
			// -1 is the unset marker, so no background resource is applied and the frame keeps its
			// current background.
			if (bpA.mSelectDrawID != -1)
				topBar.getSelectFrame1().setBackgroundResource(bpA.mSelectDrawID);
			if (bpB.mUnSelectDrawID != -1)
				topBar.getSelectFrame2().setBackgroundResource(bpB.mUnSelectDrawID);
			topBar.showSelectFrame(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bpA.mSelectDrawID != -1)
						topBar.getSelectFrame1().setBackgroundResource(bpA.mSelectDrawID);
					if (bpB.mUnSelectDrawID != -1)
						topBar.getSelectFrame2().setBackgroundResource(bpB.mUnSelectDrawID);
					// Text colours are applied without a -1 check. An unset colour of -1 is the
					// ARGB int 0xFFFFFFFF, which is opaque white.
					topBar.getSelectFrameTxt1().setTextColor(bpA.mSelecttextColor);
					topBar.getSelectFrameTxt2().setTextColor(bpB.mUnSelecttextColor);
					// immediately=true executes the transaction at once, so the panel switch is
					// finished when the click returns.
					replaceFragment(mFragmentA, FRAGMENT_TAG_A, true);
				}
			}, bpA.title, bpA.mSelecttextColor, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bpB.mSelectDrawID != -1)
						topBar.getSelectFrame2().setBackgroundResource(bpB.mSelectDrawID);
					if (bpA.mUnSelectDrawID != -1)
						topBar.getSelectFrame1().setBackgroundResource(bpA.mUnSelectDrawID);
	                topBar.getSelectFrameTxt2().setTextColor(bpB.mSelecttextColor);
	                topBar.getSelectFrameTxt1().setTextColor(bpA.mUnSelecttextColor);
					replaceFragment(mFragmentB, FRAGMENT_TAG_B, true);
				}
			}, bpB.title, bpB.mUnSelecttextColor);
		} else {
			if (bpA.mUnSelectDrawID != -1)
				topBar.getSelectFrame1().setBackgroundResource(bpA.mUnSelectDrawID);
			if (bpB.mSelectDrawID != -1)
				topBar.getSelectFrame2().setBackgroundResource(bpB.mSelectDrawID);
			topBar.showSelectFrame(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bpA.mSelectDrawID != -1)
						topBar.getSelectFrame1().setBackgroundResource(bpA.mSelectDrawID);
					if (bpB.mUnSelectDrawID != -1)
						topBar.getSelectFrame2().setBackgroundResource(bpB.mUnSelectDrawID);
					topBar.getSelectFrameTxt1().setTextColor(bpA.mSelecttextColor);
					topBar.getSelectFrameTxt2().setTextColor(bpB.mUnSelecttextColor);
					replaceFragment(mFragmentA, FRAGMENT_TAG_A, true);
				}
			}, bpA.title, bpA.mUnSelecttextColor, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bpB.mSelectDrawID != -1)
						topBar.getSelectFrame2().setBackgroundResource(bpB.mSelectDrawID);
					if (bpA.mUnSelectDrawID != -1)
						topBar.getSelectFrame1().setBackgroundResource(bpA.mUnSelectDrawID);
	                topBar.getSelectFrameTxt2().setTextColor(bpB.mSelecttextColor);
	                topBar.getSelectFrameTxt1().setTextColor(bpA.mUnSelecttextColor);
					replaceFragment(mFragmentB, FRAGMENT_TAG_B, true);
				}
			}, bpB.title, bpB.mSelecttextColor);
		}
		// The returned view comes from LoadingFragment. onLoadingCreateView depends on launchPanel
		// and both fragments, and this method sets them before delegating.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initContentView() {
		bpA = new ButtonParams();
		bpB = new ButtonParams();
		mFragmentA = OnInitFragmentA(bpA);
		mFragmentB = OnInitFragmentB(bpB);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent. The child fragments are placed into its R.id.select_container.
		View root = inflater.inflate(R.layout.fragment_select, null);
		if (launchPanel == FRAGMENT_LAUNCH_PANEL_A) {
			// Passes false, so the transaction is committed but not forced to execute while this
			// view is still being built.
			replaceFragment(mFragmentA, FRAGMENT_TAG_A, false);
		} else if (launchPanel == FRAGMENT_LAUNCH_PANEL_B) {
			replaceFragment(mFragmentB, FRAGMENT_TAG_B, false);
		}
		return root;
	}

	private static final String FRAGMENT_TAG_A = "Fragment_A";
	private static final String FRAGMENT_TAG_B = "Fragment_B";

	/**
	 * Works on the activity's fragment manager and looks up both panels by tag. It hides the other
	 * panel, then adds the wanted one to R.id.select_container the first time and only shows it
	 * afterwards. The instance added is the field that matches the tag, not the fragment argument.
	 * Example: the first tap on B, when only A exists, hides A and adds mFragmentB. A later tap on
	 * A hides B and shows the existing A. Any other tag commits an empty transaction.
	 */
	private void replaceFragment(Fragment fragment, String tag, boolean immediately) {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		if (FRAGMENT_TAG_A.equals(tag)) {
			Fragment fragmentaA = manager.findFragmentByTag(FRAGMENT_TAG_A);
			Fragment fragmentaB = manager.findFragmentByTag(FRAGMENT_TAG_B);
			if (null != fragmentaB) {
				// 隐藏b
				ft.hide(fragmentaB);
			}
			if (null == fragmentaA) {
				ft.add(R.id.select_container, mFragmentA, FRAGMENT_TAG_A);
			} else {
				ft.show(fragmentaA);
			}
		} else if (FRAGMENT_TAG_B.equals(tag)) {
			Fragment fragmentaB = manager.findFragmentByTag(FRAGMENT_TAG_B);
			Fragment fragmentaA = manager.findFragmentByTag(FRAGMENT_TAG_A);
			if (null != fragmentaA) {
				// 隐藏a
				ft.hide(fragmentaA);
			}
			if (null == fragmentaB) {
				ft.add(R.id.select_container, mFragmentB, FRAGMENT_TAG_B);
			} else {
				ft.show(fragmentaB);
			}
		}
		// commitAllowingStateLoss lets the commit go through even after the activity has saved its
		// state, at the cost of losing this change if that state is restored.
		ft.commitAllowingStateLoss();
		if (immediately) {
			// Runs the queued transaction synchronously instead of waiting for the next main-loop
			// pass.
			manager.executePendingTransactions();
		}
	}

	/**
	 * Called once per onCreateView. It must return the panel fragment and may fill the given
	 * params with a title, colours and drawable ids.
	 */
	abstract public Fragment OnInitFragmentA(ButtonParams bpA);

	abstract public Fragment OnInitFragmentB(ButtonParams bpB);

	/**
	 * The colour fields default to -1, which renders as opaque white. The drawable fields use -1
	 * to mean "no drawable".
	 */
	protected class ButtonParams {
		public String title;
		public int mSelecttextColor = -1;
		public int mUnSelecttextColor = -1;
		public int mSelectDrawID = -1;
		public int mUnSelectDrawID = -1;

		protected ButtonParams() {
		}
	}

}
