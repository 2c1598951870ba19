package com.privera.xiugao.lib;

import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import rx.subscriptions.CompositeSubscription;

/**
 * Subclasses call setContentView with their layout; views are bound as soon as it returns.
 * Subscriptions added to mCompositeSubscription end with the activity.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Holds the runtime subclass's name, so log lines show the concrete screen.
     */
    public String TAG = getClass().getSimpleName();
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding needs the inflated views, so it must follow super.setContentView.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unsubscribe the composite accepts nothing new; a subscription added later is
        // unsubscribed at once.
        if (mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()) {
            mCompositeSubscription.unsubscribe();
        }
    }
}
