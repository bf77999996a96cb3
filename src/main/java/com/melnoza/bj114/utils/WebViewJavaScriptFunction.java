package com.melnoza.bj114.utils;

/**
 * WebViewJavascript function
 */
public interface WebViewJavaScriptFunction {
	/**
	 * JS调用Java方法
	 *
	 * @param str JS传入的参数
	 */
	void onJsFunctionCalled(String str);
}
