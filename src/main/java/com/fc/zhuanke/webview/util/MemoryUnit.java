package com.fc.zhuanke.webview.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 内存单位定义
 */
@Retention(RetentionPolicy.SOURCE)
public @interface MemoryUnit {
}
