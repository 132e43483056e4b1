package com.zaldeza.util;

/**
 * Wildcard matching on char arrays: '*' stands for any run of characters (also none), '?' for
 * exactly one; every other character stands for itself. The whole text must match.
 */
public class StringMatch {
	/** Separates the patterns given together to the constructor, e.g. "30.8,1.*,2.?". */
	private static final char SEPARATOR = ',';

	private final char[][] patterns;
	private final boolean ignoreCase;

	/**
	 * @param patterns   several patterns separated by SEPARATOR
	 * @param ignoreCase letters match regardless of case
	 * @param trim       blanks around each pattern are dropped
	 */
	public StringMatch(char[] patterns, boolean ignoreCase, boolean trim) {
		String[] parts = new String(patterns).split(String.valueOf(SEPARATOR));
		this.patterns = new char[parts.length][];
		for (int i = 0; i < parts.length; i++)
			this.patterns[i] = (trim ? parts[i].trim() : parts[i]).toCharArray();
		this.ignoreCase = ignoreCase;
	}

	/** true if text matches any of the patterns. */
	public boolean multiMatchingString(char[] text) {
		for (int i = 0; i < patterns.length; i++) {
			if (matchingString(text, patterns[i], ignoreCase))
				return true;
		}
		return false;
	}

	/** true if the whole text matches pattern. */
	public static boolean matchingString(char[] text, char[] pattern, boolean ignoreCase) {
		int t = 0, p = 0;
		// Position after the last '*' seen and the text position it was tried from, for backtracking.
		int star = -1, mark = 0;
		while (t < text.length) {
			if (p < pattern.length && pattern[p] == '*') {
				star = ++p;
				mark = t;
			} else if (p < pattern.length && (pattern[p] == '?' || same(pattern[p], text[t], ignoreCase))) {
				p++;
				t++;
			} else if (star >= 0) {
				// Let the last '*' take one more character and retry.
				p = star;
				t = ++mark;
			} else
				return false;
		}
		while (p < pattern.length && pattern[p] == '*')
			p++;
		return p == pattern.length;
	}

	private static boolean same(char a, char b, boolean ignoreCase) {
		return a == b || ignoreCase && Character.toUpperCase(a) == Character.toUpperCase(b);
	}
}
