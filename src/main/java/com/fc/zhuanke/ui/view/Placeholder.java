/*
 * Declares an empty class with no fields or methods.
 */
package com.fc.zhuanke.ui.view;

public class Placeholder {
}
