/*
 * Shows a bottom sheet whose menu entries sit in one horizontal RecyclerView row, sized so that
 * two to five entries spread evenly across the usable width. onCreateView narrows the dialog on
 * landscape screens and tablets wider than 456 dp and stores the data binding. onBind needs that
 * binding to wire the cancel button, the adapter and the item widths, so onCreateView must run
 * first. Choosing an entry closes the dialog and reports its position to the callback.
 */
package com.fc.zhuanke.ui.browser;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.binding.RecyclerBinding;
import com.fc.zhuanke.ui.dialog.base.BaseDialog;
import com.fc.zhuanke.ui.dialog.base.DialogCallback;

import app.common.lib.adapter.BaseMenuAdapter;
import app.util.LogUtils;
import sdk.common.core.app.DensityUtil;

import java.util.List;

/**
 * Bottom menu of action codes laid out horizontally. Widths are worked in dp and converted to px
 * at the end.
 */
public class BrowserMenuDialog extends BaseDialog<BrowserMenuDialog> {

    private List<Integer> items;
    private DialogCallback itemListener;
    private RecyclerBinding binding;

    public BrowserMenuDialog(Context context) {
        super(context);
    }

    /**
     * 获取item 宽度
     */
    private int getItemWidth() {
        // Returns each entry's width in px and, as a side effect, sets the list's side padding and
        // overscroll. With 2 to 5 entries the spare width is split into size+1 equal gaps. For 360
        // dp and 3 entries the gap is (360 - 3*48) / 4 = 54 dp, so each entry gets 48 + 54 = 102
        // dp and the padding is 27 dp per side, which gives 3*102 + 2*27 = 360. More than 5
        // entries get a fixed 80 dp and scroll. An empty list falls into the last branch and gets
        // screenWidth + 48 dp.
        int itemWidth = 48;
        int screenWidth = getScreenWidth();

        // Uses the same 456 dp cap and the same tablet-or-landscape test as onCreateView.
        if ((DensityUtil.isTablet(getContext()) || isLandscape())) {
            // 横屏或平板，电视等横屏展示 默认按照竖屏宽度展示
            if (screenWidth > 456) {
                screenWidth = 456;
            }
        }

        // item 大于1个 小于6个平分屏幕，取左右间距的一半进行设置
        if (items.size() < 6 && items.size() > 1) {
            int itemPadding = ((screenWidth - items.size() * itemWidth) / (items.size() + 1) / 2);
            binding.recyclerView.setPadding(DensityUtil.dp2px(itemPadding), 0, DensityUtil.dp2px(itemPadding), 0);
            binding.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        if (items.size() > 5) {
            itemWidth = 80;
        } else if (items.size() == 1) {
            // 只有一个item，以剩余屏幕宽度填充，禁止过度拖动
            binding.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            itemWidth = screenWidth;
        } else {// 大于1小于6平分剩余宽度设置
            itemWidth = (screenWidth - items.size() * itemWidth) / (items.size() + 1) + itemWidth;
        }

        itemWidth = DensityUtil.dp2px(itemWidth);
        return itemWidth;
    }

    /**
     * 获取在不同分辨率下动态获取手机宽度
     */
    private int getScreenWidth() {
        return DensityUtil.px2dp(context.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * 是否横屏布局
     */
    private boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void onCancelClick(View view) {
        cancel();
    }

    /**
     * 显示底部菜单选择弹窗
     *
     * @param activity 弹窗显示的上下文
     * @param items    菜单项类型（1–5，见MenuAdapter）
     * @param listener 菜单点击事件
     */
    public static void show(ZKBaseActivity activity, List<Integer> items,
                            DialogCallback listener) {
        // Items and listener are assigned before show(), because onBind reads both.
        BrowserMenuDialog dialog = new BrowserMenuDialog(activity);
        dialog.items = items;
        dialog.itemListener = listener;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public View onCreateView() {

        // Once the screen is wider than 456 dp, ratio becomes 456 divided by the screen width in
        // dp, so 912 dp gives 0.5. Otherwise it stays 1.
        float ratio = 1f;
        if (isLandscape()) {
            // 当前为横屏布局
            int screenWidth = getScreenWidth();
            if (screenWidth > 456) {
                ratio = 456f / screenWidth;
            }
        } else if (DensityUtil.isTablet(context)) {
            // 平板布局
            int screenWidth = getScreenWidth();
            if (screenWidth > 456) {
                ratio = 456f / screenWidth;
            }
        }

        setWidthScale(ratio);

        View view = View.inflate(context, R.layout.dialog_browser_menu, null);
        // DataBindingUtil.bind checks the root view's tag against the value expected for this
        // layout, so the tag is set before binding.
        view.setTag("layout/dialog_browser_menu_0");
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onBind() {
        binding.cancel.setOnClickListener(this::onCancelClick);

        MenuAdapter adapter = new MenuAdapter(items);
        int itemWidth = getItemWidth();
        LogUtils.info("tag", "itemWidth：" + itemWidth);
        adapter.setItemWidth(itemWidth);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseMenuAdapter adapter, View view, int pos) {
                cancel();
                if (itemListener != null) {
                    itemListener.onItemClick(pos);
                }
            }
        });
    }
}
