package com.privera.xiugao.ui;

import android.view.View;

import com.privera.xiugao.R;
import com.privera.xiugao.lib.BaseFragment;

/**
 * The home tab: shows the live-room list of TabLiveFragment, hosted as a child fragment.
 */
public class TabHomeFragment extends BaseFragment {
    private TabLiveFragment mLiveFragment;

    /**
     * The child fragment manager keeps the live list when this view is made again, so it is only
     * added the first time.
     */
    @Override
    protected void initView(View rootView) {
        mLiveFragment = (TabLiveFragment) getChildFragmentManager().findFragmentById(R.id.home_content);
        if (mLiveFragment == null) {
            mLiveFragment = new TabLiveFragment();
            // commit runs later, so the live fragment may not be attached yet when loadHome runs
            // straight after.
            getChildFragmentManager().beginTransaction().add(R.id.home_content, mLiveFragment).commit();
        }
    }

    /**
     * Reloads the room list; MainActivity calls this when the checked home tab is tapped again.
     */
    public void loadHome() {
        // Null until initView has run.
        if (mLiveFragment != null) {
            mLiveFragment.onRefresh();
        }
    }

    @Override
    protected int getLayoutResId() {
        // This layout must contain the R.id.home_content container used in initView.
        return R.layout.fragment_home;
    }
}
