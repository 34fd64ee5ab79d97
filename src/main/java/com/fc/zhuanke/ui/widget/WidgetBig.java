/*
 * Declares the large widget provider as type 24, with one layout for data and another for the
 * empty state.
 */
package com.fc.zhuanke.ui.widget;

import cn.zhuanke.zhuankeAPP.vivo2.R;

public class WidgetBig extends BaseAppWidget {
    @Override
    public int getWidgetType() {
        return 24;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_widget_42_data;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.app_widget_42;
    }
}
