/*
 * Base for fragments. onCreateView inflates the layout named by getLayoutResId, binds views with
 * ButterKnife, sets TAG to the simple class name, and then calls initView. Subscriptions that
 * subclasses add to mCompositeSubscription are cancelled together in onDestroy.
 */
package com.privera.xiugao.lib;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends Fragment {
    public String TAG;
    View rootView;
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing a null parent means the layout_ attributes on the XML root are not applied
        // against the container.
        rootView = inflater.inflate(getLayoutResId(), null);
        ButterKnife.bind(this, rootView);
        TAG = getClass().getName();
        // Keeps the text after the last dot, so com.example.HomeFragment becomes HomeFragment.
        // With no dot, lastIndexOf returns -1 and the whole name stays.
        TAG = TAG.substring(TAG.lastIndexOf(".") + 1);
        // initView runs after binding, so bound fields are already set when it runs.
        initView(rootView);
        return rootView;
    }

    protected abstract void initView(View rootView);

    protected abstract int getLayoutResId();

    /**
     * The no-argument inflater of later support libraries, which adapters of subclasses call.
     */
    public LayoutInflater getLayoutInflater() {
        return getLayoutInflater(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing a CompositeSubscription cannot be undone, and anything added later is
        // unsubscribed at once. For that reason it happens only at destroy.
        if(mCompositeSubscription!=null && !mCompositeSubscription.isUnsubscribed()){
            mCompositeSubscription.unsubscribe();
        }
    }
}
