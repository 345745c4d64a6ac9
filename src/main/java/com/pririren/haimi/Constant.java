/*
 * Mutable process-wide statics that screens read and write directly; the flags are "0"/"1" strings
 * and nothing synchronizes access.
 */
package com.pririren.haimi;

import com.pririren.haimi.time.TimePickerView;

public class Constant {
	/** 极光推送的注册id，登录时上传 */
	public static String RegistrationID;
	/** "1" 时个人页刷新头像、昵称、签名 */
	public static String FLASH_FLAG = "0";
	/** "1" 时个人资料页重新加载 */
	public static String FLASH_FLAG2 = "0";
	/** 生日选择器 */
	public static TimePickerView pvTime;
}
