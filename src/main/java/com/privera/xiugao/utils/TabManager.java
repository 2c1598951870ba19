package com.privera.xiugao.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Switches the fragments in one container from a RadioGroup: the n-th child of the group shows
 * the n-th fragment. Fragments are added the first time they are shown and hidden, not
 * removed, when another tab is picked. The first tab is shown at start.
 */
public class TabManager implements RadioGroup.OnCheckedChangeListener {
    private FragmentActivity mActivity;
    private List<Fragment> mFragments;
    private int mContainerId;
    private RadioGroup mRadioGroup;
    /**
     * Starts at -1 so the first showTab call, for index 0, is never skipped.
     */
    private int mCurrentIndex = -1;
    private boolean[] mAdded;
    private OnRadioGroupCheckedChangedListener mListener;

    /**
     * context and activity are the same screen; the activity's support FragmentManager holds
     * the fragments.
     */
    public TabManager(Context context, FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup radioGroup) {
        mActivity = activity;
        mFragments = fragments;
        mContainerId = containerId;
        // One flag per fragment, so the list must not change size after construction.
        mAdded = new boolean[fragments.size()];
        mRadioGroup = radioGroup;
        mRadioGroup.setOnCheckedChangeListener(this);
        // Runs before check below. check then calls onCheckedChanged with index 0, which showTab
        // skips as already current.
        showTab(0);
        if (mRadioGroup.getCheckedRadioButtonId() == -1) {
            // Checks the first child only when nothing is checked yet. That child must be a button
            // with an id.
            mRadioGroup.check(mRadioGroup.getChildAt(0).getId());
        }
    }

    /**
     * Set after construction, so the start tab is never reported.
     */
    public void setOnRadioGroupCheckedChangedListener(OnRadioGroupCheckedChangedListener listener) {
        mListener = listener;
    }

    /**
     * RadioGroup.check also calls this with the id of the button it unchecks; only the button that
     * is now checked switches the tab and is passed on.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        CompoundButton button = (CompoundButton) group.findViewById(checkedId);
        int index = group.indexOfChild(button);
        // index is below 0 when the id is not a direct child of the group.
        if (index < 0 || !button.isChecked()) {
            return;
        }
        showTab(index);
        if (mListener != null) {
            mListener.OnRgsExtraCheckedChanged(group, checkedId, index);
        }
    }

    private void showTab(int index) {
        // Ignores picks beyond the fragment list and re-picks of the current tab.
        if (index == mCurrentIndex || index >= mFragments.size()) {
            return;
        }
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (i == index) {
                if (!mAdded[i]) {
                    // Added only once; later picks just show it, so its state survives tab
                    // changes.
                    ft.add(mContainerId, fragment);
                    mAdded[i] = true;
                }
                ft.show(fragment);
            } else if (mAdded[i]) {
                ft.hide(fragment);
            }
        }
        // The transaction runs later, but mCurrentIndex changes now, so a quick repeat pick is
        // already skipped.
        ft.commit();
        mCurrentIndex = index;
    }

    /**
     * Told after the tab has been switched; index is the checked child's place in the group.
     */
    public interface OnRadioGroupCheckedChangedListener {
        void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }
}
