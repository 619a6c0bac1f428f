package com.solladex.applock.sms.util;

import android.content.Context;

import com.solladex.applock.sms.widget.LockPatternView;

import java.util.List;

/**
 * Interface for pattern encrypters
 */
public interface IEncrypter {
	
    /**
     * Encrypt a sequence of pattern cells to an opaque string
     *
     * @param context An Android context
     * @param pattern The sequence of cells in the pattern
     * @return The opaque string representing the encrypted pattern.
     */
    public char[] encrypt(Context context, List<LockPatternView.Cell> pattern);

    /**
     * Decrypt a given opaque string representation of a pattern encryption
     *
     * @param context An Android context
     * @param encoded The string contains encrypted pattern
     * @return The sequence of cells in the pattern
     */
    public List<LockPatternView.Cell> decrypt(Context context, char[] encoded);

}
