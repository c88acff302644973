/*
 * Estimates a text's width in full-width units: each char from 1 to 126 counts one half, and any
 * other char counts one.
 */
package com.valtetec.photoframe.goodmorning.util;

public class TextWidth {

    public static long calculateTextWidth(CharSequence cs) {
        double d = 0.0;
        for (int i = 0; i < cs.length(); i++) {
            char c = cs.charAt(i);
            if(c > 0 && c < 127)
                d += 0.5;
            else
                d += 1;
        }
        // Math.round rounds halves up, so "abc" gives 1.5 and returns 2.
        return Math.round(d);
    }

}
