package org.obsalor.library_main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import com.pridato.library_main.R;

import org.obsalor.library_main.widget.TopBarLayout;
import org.obsalor.library_main.widget.menu.SimpleMenuLayout;

/**
 * Activity with a top bar over one content container. It runs in one of two modes:
 * tab mode (installButtomMenu: a bottom menu whose tab fragments are kept and switched with
 * hide/show) or detail mode (the intent's "fragment_index" goes to installSimpleFragment, which
 * puts its fragment in with replaceFragment). The intent's "title" becomes the top-bar title.
 */
public abstract class TopBarActvity extends BaseActvity {

    public static final String INTENT_KEY_FRAGMENT_INDEX = "fragment_index";
    public static final String INTENT_KEY_TITLE = "title";

    private TopBarLayout mTopBar;
    private SparseArray<Fragment> mMenuFragments = new SparseArray<Fragment>();
    private Fragment mShownMenuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_top_bar);
        mTopBar = (TopBarLayout) findViewById(R.id.base_top_bar);
        onCreateView(mTopBar);
        String title = getIntent().getStringExtra(INTENT_KEY_TITLE);
        if (title != null) {
            setTopBarTitle(title);
        }
        installSimpleFragment(getIntent().getIntExtra(INTENT_KEY_FRAGMENT_INDEX, -1));
    }

    /**
     * Called once in onCreate, after the top bar exists and before any fragment is put in.
     */
    protected abstract void onCreateView(TopBarLayout topBar);

    public TopBarLayout getTopBar() {
        return mTopBar;
    }

    /**
     * Detail mode: called with the intent's "fragment_index" (-1 when absent).
     */
    protected void installSimpleFragment(int fragmentIndex) {
    }

    protected void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.base_content, fragment).commit();
    }

    /**
     * Tab mode: shows the bottom menu, lets the subclass fill it and shows the default tab.
     */
    protected void installButtomMenu() {
        SimpleMenuLayout menuLayout = (SimpleMenuLayout) findViewById(R.id.base_bottom_menu);
        menuLayout.setVisibility(View.VISIBLE);
        onInstallMenuLayout(menuLayout);
        showMenuFragment(getDefaultMultilevelFragmentIndex());
    }

    protected void onInstallMenuLayout(SimpleMenuLayout simpleMenuLayout) {
    }

    protected int getDefaultMultilevelFragmentIndex() {
        return 0;
    }

    /**
     * Builds the fragment of tab childIndex; called once per tab.
     */
    protected Fragment holdAtObtainFragment(int childIndex) {
        return null;
    }

    /**
     * A bottom menu item was clicked: its tab fragment is shown and the others are hidden.
     */
    public void onMenuClick(View v, int menuIndex) {
        showMenuFragment(menuIndex);
    }

    private void showMenuFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = mMenuFragments.get(index);
        if (fragment == null) {
            fragment = holdAtObtainFragment(index);
            mMenuFragments.put(index, fragment);
            transaction.add(R.id.base_content, fragment);
        } else {
            transaction.show(fragment);
        }
        if (mShownMenuFragment != null && mShownMenuFragment != fragment) {
            transaction.hide(mShownMenuFragment);
        }
        mShownMenuFragment = fragment;
        transaction.commit();
    }

    /**
     * Shows the top bar with only the back button (finishes the activity) and the title.
     */
    protected void showTopBarOnlyBack() {
        showTopBar();
        mTopBar.showBack();
    }

    protected EditText showSearchEditText() {
        return mTopBar.showSearchEditText(1);
    }

    public EditText showSearchEditText3() {
        return mTopBar.showSearchEditText(3);
    }

    protected void hideSearchEditText() {
        mTopBar.hideSearchEditText(1);
    }

    protected void hideSearchEditText2() {
        mTopBar.hideSearchEditText(2);
    }

    protected void setTopBarTitle(String title) {
        mTopBar.setTopBarTitle(title);
    }

    public void hideTopBar() {
        mTopBar.setVisibility(View.GONE);
    }

    public void showTopBar() {
        mTopBar.setVisibility(View.VISIBLE);
    }
}
