/*
 * Declares the small widget provider as type 22, supplying its data layout and the layout shown
 * when there is no data.
 */
package com.fc.zhuanke.ui.widget;

import cn.zhuanke.zhuankeAPP.vivo2.R;

public class WidgetSmall extends BaseAppWidget {

    @Override
    public int getWidgetType() {
        return 22;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_widget_22_data;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.app_widget_22;
    }
}
