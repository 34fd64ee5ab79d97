// Stand-in for the one-tap login SDK: a view the app adds to the auth page.
package com.geetest.onelogin.config;

import android.view.View;

public class AuthRegisterViewConfig {

    private final View view;
    private final int rootViewId;

    private AuthRegisterViewConfig(Builder builder) {
        this.view = builder.view;
        this.rootViewId = builder.rootViewId;
    }

    /** Test use only (not SDK API): the registered view. */
    public View getViewForTest() {
        return view;
    }

    public static class Builder {
        private View view;
        private int rootViewId;

        public Builder() {
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** The part of the auth page the view goes into. */
        public Builder setRootViewId(int rootViewId) {
            this.rootViewId = rootViewId;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig(this);
        }
    }
}
