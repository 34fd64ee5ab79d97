/*
 * Fills each row of the menu dialog from an integer action code, giving every row the same width,
 * which comes from setItemWidth. Codes 1 to 5 map to refresh, copy link, open in browser, share to
 * WeChat and share to QQ. Any other code sets no icon or text for that row.
 */
package com.fc.zhuanke.ui.browser;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import app.common.lib.adapter.BaseMenuAdapter;
import app.common.lib.adapter.BaseViewHolder;

import java.util.List;

public class MenuAdapter extends BaseMenuAdapter<Integer, BaseViewHolder> {

    /**
     * Applied to every bound row; it stays 0 until setItemWidth is called.
     */
    private int itemWidth;

    public MenuAdapter(@Nullable List<Integer> data) {
        super(R.layout.dialog_menu_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item, int position) {
        View itemView = helper.itemView;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // The view's existing layout params are changed in place, so the width takes effect
        // without calling setLayoutParams again.
        params.width = itemWidth;
        if (item == 1) {
            helper.setImageResource(R.id.icon, R.drawable.icon_web_action_refresh);
            helper.setText(R.id.textTv, "刷新");
        } else if (item == 2) {
            //copy
            helper.setImageResource(R.id.icon, R.drawable.icon_web_action_copy);
            helper.setText(R.id.textTv, "复制链接");
        } else if (item == 3) {
            //打开浏览器
            helper.setImageResource(R.id.icon, R.drawable.icon_web_action_browser);
            helper.setText(R.id.textTv, "浏览器打开");
        } else if (item == 4) {
            //分享微信
            helper.setImageResource(R.id.icon, R.drawable.icon_web_action_wechat);
            helper.setText(R.id.textTv, "分享至微信");
        } else if (item == 5) {
            //分享qq
            helper.setImageResource(R.id.icon, R.drawable.icon_web_action_qq);
            helper.setText(R.id.textTv, "分享至QQ");
        }
    }

    /**
     * Affects only rows bound after this call; rows already shown keep their old width.
     */
    public void setItemWidth(int width) {
        itemWidth = width;
    }
}
