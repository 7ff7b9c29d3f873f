/*
 * Stand-in for the sauronsoftware Base64 library (it.sauronsoftware.base64), which no registry
 * serves: decode(String) turns Base64 text into the UTF-8 text it encodes, handed on to
 * java.util.Base64 (its MIME decoder, which skips line breaks).
 */
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {
	public static String decode(String value) {
		return new String(java.util.Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
	}
}
