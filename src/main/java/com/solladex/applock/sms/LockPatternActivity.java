/*
 * Runs one pattern screen in create or compare mode, chosen by the intent action. onCreate sets
 * the prompt and, in compare mode, the reference pattern. LockPatternView then calls
 * onPatternDetected each time the finger lifts; that method turns the cells into digits with
 * ENCRYPTER and compares the char arrays. When a try is decided, the screen ends through setResult
 * and finish, and a created pattern goes back in EXTRA_PATTERN.
 */
package com.solladex.applock.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.solladex.applock.sms.util.IEncrypter;
import com.solladex.applock.sms.util.Settings;
import com.solladex.applock.sms.widget.LockPatternView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates a pattern (drawn twice to confirm) or compares a drawn pattern with the given or the
 * saved one. Too many wrong tries give result code 2.
 */
public class LockPatternActivity extends Activity implements LockPatternView.OnPatternListener {

	public static final String ACTION_CREATE_PATTERN = "com.solladex.applock.sms.CREATE_PATTERN";
	public static final String ACTION_COMPARE_PATTERN = "com.solladex.applock.sms.COMPARE_PATTERN";
	public static final String EXTRA_PATTERN = "com.solladex.applock.sms.PATTERN";
	public static final int MAX_RETRIES = 5;

	/** Writes each cell as one digit, '1' to '9' row by row. */
	private static final IEncrypter ENCRYPTER = new IEncrypter() {
		@Override
		public char[] encrypt(Context context, List<LockPatternView.Cell> pattern) {
			char[] encoded = new char[pattern.size()];
			for (int i = 0; i < encoded.length; i++)
				encoded[i] = (char) ('1' + pattern.get(i).getRow() * 3 + pattern.get(i).getColumn());
			return encoded;
		}

		@Override
		public List<LockPatternView.Cell> decrypt(Context context, char[] encoded) {
			List<LockPatternView.Cell> pattern = new ArrayList<LockPatternView.Cell>();
			for (char c : encoded)
				pattern.add(new LockPatternView.Cell((c - '1') / 3, (c - '1') % 3));
			return pattern;
		}
	};

	private TextView messageView;
	private LockPatternView lockPatternView;
	/** The pattern to compare with, or in create mode the first drawing. */
	private char[] pattern;
	private int retries = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lock_pattern);
		messageView = (TextView) findViewById(R.id.pattern_message_textview);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
		lockPatternView.setOnPatternListener(this);
		if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
			messageView.setText(R.string.draw_pattern_string);
		} else {
			// A pattern in the intent wins over the saved one; with neither, pattern stays null
			// and every drawing counts as wrong.
			pattern = getIntent().getCharArrayExtra(EXTRA_PATTERN);
			if (pattern == null)
				pattern = Settings.Security.getPattern(this);
			messageView.setText(R.string.enter_pattern_string);
		}
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> cells) {
		char[] drawn = ENCRYPTER.encrypt(this, cells);
		// Cleared before the check, so the grid is empty for the next try whatever the outcome.
		lockPatternView.clearPattern();
		if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
			if (pattern == null) {
				pattern = drawn;
				messageView.setText(R.string.confirm_pattern_string);
			} else if (Arrays.equals(pattern, drawn)) {
				// With auto-save off, the pattern only travels back in the result.
				if (Settings.Security.isAutoSavePattern(this))
					Settings.Security.setPattern(this, drawn);
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, drawn));
				finish();
			} else {
				// The next drawing starts creation over as a first drawing.
				pattern = null;
				messageView.setText(R.string.no_match_pattern_string);
			}
		} else if (Arrays.equals(pattern, drawn)) {
			setResult(RESULT_OK);
			finish();
		} else if (++retries >= MAX_RETRIES) {
			setResult(2);
			finish();
		} else {
			messageView.setText(R.string.wrong_pattern_string);
		}
	}
}
