package com.jalridor.hmsh.common;

import java.util.regex.Pattern;

/**
 * Input rules of the account screens.
 */
public class ValidatorUtil {
	/** A mainland mobile number: 11 digits starting with 13-19. */
	public static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";
	/** A number the mobile editor hands back: a mainland one, or a Hong Kong one (8 digits, sent with +852). */
	public static final String REGEX_MOBILE_HK = "^(1[3-9]\\d{9}|\\d{8})$";
	/** A verification code: six digits from 0 to 9. */
	public static final String REGEX_CODE = "^\\d{6}$";
	/** A password: 6 to 16 letters or digits. */
	public static final String REGEX_PASSWORD = "^[a-zA-Z0-9]{6,16}$";
	public static final String REGEX_EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$";

	public static boolean isMobile(String mobile) {
		return mobile != null && Pattern.matches(REGEX_MOBILE_HK, mobile);
	}

	public static boolean isCorrectCode(String code) {
		return code != null && Pattern.matches(REGEX_CODE, code);
	}

	public static boolean isCorrectPwd(String password) {
		return password != null && Pattern.matches(REGEX_PASSWORD, password);
	}

	public static boolean isEmail(String email) {
		return email != null && Pattern.matches(REGEX_EMAIL, email);
	}
}
