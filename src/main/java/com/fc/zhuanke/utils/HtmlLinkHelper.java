/*
 * Turns an HTML string into styled text whose links open inside the app. Each URLSpan produced by
 * Html.fromHtml is swapped for a UrlClickSpan over the same range and with the same flags, and
 * tapping that span starts WebActivity with the link. Link text is drawn in a fixed purple with no
 * underline.
 */
package com.fc.zhuanke.utils;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.fc.zhuanke.base.ZKBaseActivity;
import com.fc.zhuanke.ui.aty.WebActivity;

import app.util.LogUtils;

/**
 * 显示可点击跳转的内容
 * 使用：buildLinkedText(activity, string)
 */
public class HtmlLinkHelper {

    public SpannableStringBuilder buildLinkedText(ZKBaseActivity activity,String html) {//通过html设置
        Spanned htmlString = Html.fromHtml(html);
        SpannableStringBuilder ssb = new SpannableStringBuilder(htmlString);
        // The spans are collected into an array first, so replacing them inside the loop does not
        // change the array being walked.
        URLSpan[] spans = ssb.getSpans(0, htmlString.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            int flag = ssb.getSpanFlags(span);
            UrlClickSpan clickableSpan = new UrlClickSpan(span.getURL(), activity);// 设置字符串中被标记的链接可点击
            // Reusing start, end and flags gives the new span the same range and behaviour as the
            // link it replaces; the old span is then removed so only the new click handler
            // remains.
            ssb.setSpan(clickableSpan, start, end, flag);
            ssb.removeSpan(span);
        }
        return ssb;
    }

    /**
     * 点击文本跳转
     */
    private static class UrlClickSpan extends ClickableSpan {
        private String url;
        private ZKBaseActivity activity;

        UrlClickSpan(String url, ZKBaseActivity activity) {
            this.url = url;
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            LogUtils.log("tag", "url:" + url);
            // The URL is passed together with an empty string and three zeros as fixed arguments
            // to WebActivity.start.
            WebActivity.start(activity,"",url,0,0,0);
        }

        @Override
        public void updateDrawState(TextPaint ds) {//设置文字颜色
            ds.setColor(Color.parseColor("#6447B5"));
            // 去掉下划线
            ds.setUnderlineText(false);
        }
    }
}
