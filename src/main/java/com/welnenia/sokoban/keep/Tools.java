/*
 * Static helpers for string conversion and clock-style time text.
 */
package com.welnenia.sokoban.keep;

public class Tools {
	private static StringBuilder sbu;

	public static CharSequence toCharSequence(String str) {
		return str.subSequence(0, str.length());
	}

	public static String formatTime(int time) {
		sbu = new StringBuilder();
		// Seconds are split into minutes and seconds, each padded to two digits: 125 gives
		// "02:05". Minutes over 99 print in full.
		int f = time / 60;// 分
		int s = time % 60;// 秒
		if (f < 10)
			sbu.append('0');
		sbu.append(f);
		sbu.append(':');
		if (s < 10)
			sbu.append('0');
		sbu.append(s);
		return sbu.toString();
	}
}
