/*
 * Holds typed references to eleven views of a title bar layout: eight RelativeLayouts, two
 * ImageViews and one TextView. These cover back, close and menu click areas, a second title row
 * with its own close and menu areas, and the root. A subclass resolves all of them, including the
 * root, and passes them in.
 */
package com.fc.zhuanke.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MenuBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout clickBackLayout;
    @NonNull
    public final RelativeLayout clickCloseLayout;
    @NonNull
    public final RelativeLayout clickClose2Layout;
    @NonNull
    public final RelativeLayout clickMenuLayout;
    @NonNull
    public final RelativeLayout clickMenu2Layout;
    @NonNull
    public final ImageView menuImage;
    @NonNull
    public final ImageView menuImage2;
    /**
     * Receives the layout's root view from slot 0 of the subclass's array. The subclass then
     * clears the root's tag through this field.
     */
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final RelativeLayout titleLayout;
    @NonNull
    public final RelativeLayout titleLayout2;

    /**
     * Parameter order differs from slot order. For example, clickClose2Layout, third here, comes
     * from slot 10.
     */
    protected MenuBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout clickBackLayout, RelativeLayout clickCloseLayout, RelativeLayout clickClose2Layout, RelativeLayout clickMenuLayout, RelativeLayout clickMenu2Layout, ImageView menuImage, ImageView menuImage2, RelativeLayout rootLayout, TextView titleText, RelativeLayout titleLayout, RelativeLayout titleLayout2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clickBackLayout = clickBackLayout;
        this.clickCloseLayout = clickCloseLayout;
        this.clickClose2Layout = clickClose2Layout;
        this.clickMenuLayout = clickMenuLayout;
        this.clickMenu2Layout = clickMenu2Layout;
        this.menuImage = menuImage;
        this.menuImage2 = menuImage2;
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.titleLayout = titleLayout;
        this.titleLayout2 = titleLayout2;
    }
}
