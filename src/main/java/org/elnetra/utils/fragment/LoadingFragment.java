package org.elnetra.utils.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.pridato.library_main.R;

/**
 * Fragment whose content (onLoadingCreateView) is built with the view. With momentInit the
 * content shows at once; otherwise a loading placeholder covers it until loadingContent() or
 * loadingWithAnimationContent() is called, usually when the first response arrives.
 * onCreateViewRequestData() runs once the view exists, or, after setDelayAsyn(true), only when
 * executeDelayAsyn() is called.
 */
public abstract class LoadingFragment extends Fragment {

    private boolean momentInit;
    private boolean viewAlive = false;
    private boolean delayAsyn = false;
    private FrameLayout loadingRoot;
    private View loadingView;
    private View contentView;

    public LoadingFragment(boolean momentInit) {
        this.momentInit = momentInit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewAlive = true;
        contentView = onLoadingCreateView(inflater, container, savedInstanceState);
        View root = contentView;
        if (!momentInit) {
            loadingRoot = new FrameLayout(getActivity());
            // The wrapper takes the place the content was laid out for.
            if (contentView.getLayoutParams() != null) {
                loadingRoot.setLayoutParams(contentView.getLayoutParams());
            }
            contentView.setVisibility(View.GONE);
            loadingRoot.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView = inflater.inflate(R.layout.base_loading, loadingRoot, false);
            loadingRoot.addView(loadingView);
            root = loadingRoot;
        }
        if (!delayAsyn) {
            onCreateViewRequestData();
        }
        return root;
    }

    public abstract View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Runs after the view is created: the place to read extras and send the first request.
     */
    protected void onCreateViewRequestData() {
    }

    /**
     * Replaces the loading placeholder with the content. Safe to call again.
     *
     * @return true while the fragment's view is alive
     */
    protected boolean loadingContent() {
        return showLoadedContent(null);
    }

    /**
     * As loadingContent(), fading the content in.
     */
    protected boolean loadingWithAnimationContent() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        return showLoadedContent(animation);
    }

    private boolean showLoadedContent(Animation animation) {
        if (!viewAlive) {
            return false;
        }
        if (loadingView != null) {
            loadingRoot.removeView(loadingView);
            loadingView = null;
            contentView.setVisibility(View.VISIBLE);
            if (animation != null) {
                contentView.startAnimation(animation);
            }
        }
        return true;
    }

    /**
     * True when the fragment has no live view (before onCreateView or after onDestroyView).
     */
    protected boolean isDestroyView() {
        return !viewAlive;
    }

    @Override
    public void onDestroyView() {
        viewAlive = false;
        loadingRoot = null;
        loadingView = null;
        contentView = null;
        super.onDestroyView();
    }

    /**
     * While set, onCreateViewRequestData() waits for executeDelayAsyn().
     */
    public void setDelayAsyn(boolean delayAsyn) {
        this.delayAsyn = delayAsyn;
    }

    /**
     * Runs the held-back onCreateViewRequestData() once; called again it does nothing. Called
     * before the view exists, the request runs when the view is created.
     */
    public void executeDelayAsyn() {
        if (delayAsyn) {
            delayAsyn = false;
            if (viewAlive) {
                onCreateViewRequestData();
            }
        }
    }
}
