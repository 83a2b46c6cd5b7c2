/*
 * A single null-or-zero-length check on strings; text made only of spaces is not empty.
 */
package org.elnetra.utils.common;

public class StringUtil {

	/** null或""为空 */
	public static boolean isEmpty(String str) {
		// Whitespace is not trimmed, so " " counts as non-empty.
		return str == null || str.length() == 0;
	}
}
