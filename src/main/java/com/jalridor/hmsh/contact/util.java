package com.jalridor.hmsh.contact;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * The pinyin initials by which contacts are sorted and grouped under letters.
 */
public class util {

	/**
	 * The first pinyin letter of each Chinese character of str ("张三" gives "zs"); other
	 * characters stay as they are.
	 */
	public static String getPinYinHeadChar(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder convert = new StringBuilder();
		for (char c : str.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			convert.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
		}
		return convert.toString();
	}
}
