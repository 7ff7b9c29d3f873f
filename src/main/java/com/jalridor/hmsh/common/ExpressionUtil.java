package com.jalridor.hmsh.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.jalridor.hmsh.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emoji codes of a text as pictures.
 */
public class ExpressionUtil {

	/**
	 * str with every match of zhengze (an emoji code such as "f012") drawn as the drawable of the
	 * same name, scaled to the text height. A match without such a drawable stays text.
	 */
	public static SpannableString getExpressionString(Context context, String str, String zhengze) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE).matcher(spannableString);
		int size = AndroidMethod.dip2px(context, 20);
		while (matcher.find()) {
			String key = matcher.group();
			int resId;
			try {
				Field field = R.drawable.class.getField(key);
				resId = field.getInt(null);
			} catch (Exception e) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap == null) {
				continue;
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
			spannableString.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
