package com.privera.xiugao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Fluent way to start an activity:
 * {@code ActivityUtils.from(this).to(X.class).extra("url", url).defaultAnimate().go()}.
 */
public class ActivityUtils {

    public static Builder from(Context context) {
        return new Builder(context);
    }

    /**
     * Each extra, the request code and the animation flag stay on this builder, and go reuses the
     * same intent if called again.
     */
    public static class Builder {
        private Context mContext;
        private Intent mIntent;
        /**
         * -1 means no result is wanted. go starts for result only for codes of 0 or more.
         */
        private int mRequestCode = -1;
        private boolean mAnimate;

        Builder(Context context) {
            mContext = context;
            // The intent is empty until to sets the class. Extras can be added before or after it.
            mIntent = new Intent();
        }

        public Builder to(Class<?> cls) {
            mIntent.setClass(mContext, cls);
            return this;
        }

        public Builder extra(String key, String value) {
            mIntent.putExtra(key, value);
            return this;
        }

        public Builder extra(String key, int value) {
            mIntent.putExtra(key, value);
            return this;
        }

        public Builder extra(String key, boolean value) {
            mIntent.putExtra(key, value);
            return this;
        }

        public Builder extra(String key, Parcelable value) {
            mIntent.putExtra(key, value);
            return this;
        }

        /**
         * Starts for result on the from-activity; the result comes back to its onActivityResult.
         */
        public Builder requestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        /**
         * Fades the new screen in over the old one.
         */
        public Builder defaultAnimate() {
            mAnimate = true;
            return this;
        }

        /**
         * A context that is not an activity (a view's or the application's) starts the screen in
         * a new task, and gets neither a result nor the animation.
         */
        public void go() {
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                if (mRequestCode >= 0) {
                    activity.startActivityForResult(mIntent, mRequestCode);
                } else {
                    activity.startActivity(mIntent);
                }
                if (mAnimate) {
                    // Must follow the start call directly to apply to this transition.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            } else {
                // The platform refuses to start an activity from a non-activity context without
                // this flag.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(mIntent);
            }
        }
    }
}
