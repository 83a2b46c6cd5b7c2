/*
 * Builds a two-tab switcher: a ViewPager whose pages come from the subclass's onViewPagerItem, two
 * title views A and B, and a bar underneath whose left or right half is highlighted. mIndex
 * records which tab the bar marks; title clicks and settled swipes both go through selectGotoAmin,
 * which slides the bar half a screen width and updates mIndex at once. When the slide ends the bar
 * snaps back to its place and the A and B highlights swap, so the bar itself never stays moved.
 */
package org.obsalor.library_main.fragment.select;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pridato.library_main.R;

import org.obsalor.library_main.GlobalVar;
import org.elnetra.utils.fragment.LoadingFragment;

/**
 * <p>
 * 说明：左右切换的选择控件，底部为滑动条
 */
public abstract class SlideSwitchFragment extends LoadingFragment {
    public final static String INTENT_KEY_VIEWPAGER_INDEX = "ViewPager_index";
    /**
     * Starting page, applied to the pager and to mIndex once when the adapter is set.
     */
    private int pagerPos = 0;

    // 左右切换及的选择view（A在左边，B在右边）
    protected ViewPager mPager = null; // 页卡内容
    protected ViewPagerAdapter mAdapter = null;
    /**
     * Updated when a slide starts, not when it ends, so a second trigger for the same tab is
     * ignored.
     */
    private int mIndex = 0; // 当前页卡编号
    /**
     * 底部滑动条及指示处
     */
    private View slideBar;
    private View viewBarA;
    private View viewBarB;
    // 两个标题
    private TextView TextViewA;
    private TextView TextViewB;

    public SlideSwitchFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 1.填充view
        View root = inflater.inflate(R.layout.fragment_slide_switch, null);
        // 2.设置ViewPager
        mPager = (ViewPager) root.findViewById(R.id.scrollbar_viewpager_ViewPager);
        // Must run after mPager is found, because the adapter is attached to it here; the count of
        // 2 matches the two titles.
        paddingViewPagerAndTabs(2);
        // 滑动条
        slideBar = root.findViewById(R.id.slide_switch_bar);
        viewBarA = root.findViewById(R.id.slide_switch_bar_A);
        viewBarB = root.findViewById(R.id.slide_switch_bar_B);
        TextViewA = (TextView) root.findViewById(R.id.slide_switch_title_A);
        TextViewB = (TextView) root.findViewById(R.id.slide_switch_title_B);

        // The title fields must already be set, since onPaddingTitle uses them as well as its
        // arguments.
        onPaddingTitle(TextViewA, TextViewB);

        return root;
    }

    protected void paddingViewPagerAndTabs(int size) {
        paddingViewPagerData(size);
    }

    /**
     * 设置Viewpager数据的方法
     */
    private void paddingViewPagerData(int size) {
        // Uses this fragment's child manager, so the page fragments belong to this fragment.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), size);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The bar moves only after a swipe settles. A settle on the same page is ignored
                // by selectGotoAmin.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    selectGotoAmin(mPager.getCurrentItem());
            }
        });
        // 设置当前页卡
        mPager.setCurrentItem(pagerPos);
        // Set directly rather than through selectGotoAmin, so no slide animation plays for the
        // initial page.
        mIndex = pagerPos;
    }

    protected void onPaddingTitle(TextView titleA, TextView titleB) {
        TextViewA.setTextColor(getActivity().getResources().getColor(R.color.theme_color));

        titleA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIndex != 0) {
                    // Calling this before setCurrentItem updates mIndex first, so when the pager
                    // later settles on page 0 the idle callback finds no change and does not
                    // animate a second time.
                    selectGotoAmin(0);
                    mPager.setCurrentItem(0, true);
                    TextViewA.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
                    TextViewB.setTextColor(getActivity().getResources().getColor(R.color.black1));
                }
            }
        });

        titleB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIndex != 1) {
                    selectGotoAmin(1);
                    mPager.setCurrentItem(1, true);
                    TextViewB.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
                    TextViewA.setTextColor(getActivity().getResources().getColor(R.color.black1));
                }
            }
        });

    }

    private void selectGotoAmin(int index) {
        if (mIndex != index) {
            int goX;
            if (index == 1) {
                goX = GlobalVar.screenWidth >> 1;
            } else {
                // Unary minus binds before the shift, so this is (-screenWidth) >> 1, which rounds
                // down: a width of 1080 gives -540 and 1081 gives -541, while the rightward case
                // gives 540 for both.
                goX = -GlobalVar.screenWidth >> 1;
            }
            gotoAmin(goX);
            mIndex = index;
        }
    }

    private void gotoAmin(int goX) {
        // Offsets are in pixels relative to the bar's laid-out position; y stays 0.
        TranslateAnimation translate = new TranslateAnimation(0, goX, 0, 0);
        translate.setDuration(150);
        translate.setFillAfter(true);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Flips whichever half is visible rather than reading the target index, so it
                // relies on exactly one of the two being visible; each finished slide swaps once.
                if (viewBarA.getVisibility() == View.VISIBLE) {
                    viewBarA.setVisibility(View.INVISIBLE);
                    viewBarB.setVisibility(View.VISIBLE);
                    TextViewB.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
                    TextViewA.setTextColor(getActivity().getResources().getColor(R.color.black1));
                } else if (viewBarB.getVisibility() == View.VISIBLE) {
                    viewBarA.setVisibility(View.VISIBLE);
                    viewBarB.setVisibility(View.INVISIBLE);
                    TextViewA.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
                    TextViewB.setTextColor(getActivity().getResources().getColor(R.color.black1));
                }
                // Removing the animation that fillAfter held at its end puts the bar back at its
                // laid-out spot, now with the other half showing.
                slideBar.clearAnimation();
            }
        });
        slideBar.startAnimation(translate);
    }

    /**
     * Called by the adapter when a page must be created; with the count of 2 used here, position
     * is 0 or 1.
     */
    public abstract Fragment onViewPagerItem(int position);

    /**
     * The page count is fixed when the adapter is built; FragmentStatePagerAdapter may destroy
     * off-screen pages and ask getItem again later.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private int mSize = 0;

        public ViewPagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public Fragment getItem(int position) {
            return onViewPagerItem(position);
        }

        @Override
        public int getCount() {
            return mSize;
        }

    }

}
