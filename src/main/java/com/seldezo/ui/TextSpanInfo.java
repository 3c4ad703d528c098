/*
 * Holds a text piece with its start and end offsets.
 */
package com.seldezo.ui;

class TextSpanInfo {
	TextSpanInfo(String emoji, int start, int end) {
		this.text = emoji;
		this.start = start;
		this.end = end;
	}

	String text;
	int start;
	int end;
}
