/*
 * An EditText that puts an emoji's code text at the cursor or over the selection, and can simulate
 * a backspace; EMOJI is a public pattern for codes written as bracketed text.
 */
package cn.lorvaria.survivalwartwobox.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.lorvaria.survivalwartwobox.data.EmojiData;

import java.util.regex.Pattern;

public class EmojiEditText extends EditText {

	/**
	 * Matches one or more characters from the range U+4E00 to U+9FA5 wrapped in square brackets.
	 */
	public static final Pattern EMOJI = Pattern.compile("\\[[\u4e00-\u9fa5]+\\]");

	public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiEditText(Context context) {
		super(context);
	}

	public void insertEmoji(EmojiData emoji) {
		if (emoji == null) {
			return;
		}
		int start = getSelectionStart();
		int end = getSelectionEnd();
		String code = emoji.getCode();
		// A negative start means there is no cursor, so the code goes at the end. Otherwise min
		// and max put a backwards selection in order: start 5 and end 2 replace characters 2 to 5,
		// and an empty selection just inserts.
		if (start < 0) {
			append(code);
		} else {
			getText().replace(Math.min(start, end), Math.max(start, end), code,
					0, code.length());
		}
	}

	// Simulates a backspace (KEYCODE_DEL) key press
	public void delete() {
		// The editor removes the character or selection before the cursor as a real backspace
		// would.
		dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
	}
}
