/*
 * Regex checks on whole form values; the password lookaheads refuse all-digit or all-letter input
 * such as "123456".
 */
package org.syvotra.utils;

public class MyValidateHelp {

	/**
	 * 11位手机号
	 */
	public boolean isMobileNO(String mobile) {
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 6到16位，字母和数字组合
	 */
	public boolean isPwd(String pwd) {
		return pwd.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
	}

	/**
	 * 两个以上汉字的姓名
	 */
	public boolean checkNameChese(String name) {
		return name.matches("^[\\u4e00-\\u9fa5]{2,}$");
	}
}
