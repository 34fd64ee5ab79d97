// Stand-in for the one-tap login SDK: the light/dark style of the auth page's navigation bar.
package com.geetest.onelogin.config;

public enum UserInterfaceStyle {
    UNSPECIFIED
}
