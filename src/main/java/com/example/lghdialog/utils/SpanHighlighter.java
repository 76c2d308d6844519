package com.example.lghdialog.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * ClassName:SpanHighlighter
 */

public class SpanHighlighter {

	/**
	 * With highlightAll true every occurrence of word is coloured, otherwise only the first; content
	 * is shown uncoloured when word is absent (or, with highlightAll true, empty).
	 */
	public static void highlight(TextView textView, String word, String content, int color, boolean highlightAll) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(content);
		int start = content.indexOf(word);
		if (highlightAll) {
			while (start != -1 && word.length() > 0) {
				int end = start + word.length();
				ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (end >= content.length()) {
					break;
				}
				// Searching from end keeps matches non-overlapping, e.g. "aa" in "aaaa" matches at
				// 0 and 2.
				start = content.indexOf(word, end);
			}
		} else if (start != -1) {
			int end = start + word.length();
			ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(ssb);
	}

}
