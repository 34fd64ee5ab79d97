// Stand-in for the one-tap login SDK: the look of the auth page and its consent listener. This
// stand-in never shows the page (no carrier SIM), so the builder accepts every setting unused.
package com.geetest.onelogin.config;

import android.graphics.Typeface;

import com.geetest.onelogin.listener.OneLoginAuthListener;

public class OneLoginThemeConfig {

    private OneLoginThemeConfig() {
    }

    public static class Builder {

        public Builder() {
        }

        /**
         * Every setter in this builder discards its arguments and build() returns a config holding
         * none of them, whereas the SDK's theme config carries these settings to the auth page it
         * draws.
         */
        public Builder setDialogTheme(boolean isDialog, int width, int height, int x, int y, boolean bottom,
                                      boolean webViewDialog) {
            return this;
        }

        public Builder setBlockReturnEvent(boolean blockReturnKey, boolean blockReturnButton) {
            return this;
        }

        public Builder setNavigationBar(int color, UserInterfaceStyle style, boolean hidden) {
            return this;
        }

        public Builder setAuthNavLayout(int color, int height, boolean immersive, boolean hidden) {
            return this;
        }

        public Builder setAuthNavTextView(String text, int color, int size, boolean hidden, String webTitle,
                                          int webTitleColor, int webTitleSize) {
            return this;
        }

        public Builder setAuthNavReturnImgView(String image, int width, int height, boolean hidden, int x, int y) {
            return this;
        }

        public Builder setLogoImgView(String image, int width, int height, boolean hidden, int y, int bottomY,
                                      int x) {
            return this;
        }

        public Builder setNumberView(int color, int size, int y, int bottomY, int x) {
            return this;
        }

        public Builder setNumberViewTypeface(Typeface typeface) {
            return this;
        }

        public Builder setSloganView(int color, int size, int y, int bottomY, int x) {
            return this;
        }

        public Builder setLogBtnLayout(String checkedImage, String uncheckedImage, int width, int height, int y,
                                       int bottomY, int x) {
            return this;
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            return this;
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden, int y, int bottomY, int x) {
            return this;
        }

        public Builder setPrivacyLayout(int width, int y, int bottomY, int x, boolean center, int gravity) {
            return this;
        }

        public Builder setPrivacyCheckBox(String uncheckedImage, String checkedImage, boolean checked, int width,
                                          int height, int x, int y) {
            return this;
        }

        public Builder setPrivacyUnCheckedToastText(boolean show, String text) {
            return this;
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            return this;
        }

        public Builder setPrivacyClauseTextStrings(String... texts) {
            return this;
        }

        public Builder setPrivacyAddFrenchQuotes(boolean add) {
            return this;
        }

        /**
         * The listener is dropped, so onOLAuthListener is never called here, while the SDK asks it
         * for consent before the login goes on.
         */
        public Builder setOneLoginAuthListener(OneLoginAuthListener listener) {
            return this;
        }

        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig();
        }
    }
}
