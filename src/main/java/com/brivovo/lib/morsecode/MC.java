package com.brivovo.lib.morsecode;

import java.util.Hashtable;

/**
 * Morse code definitions helper class
 */
public class MC {

    /** Defines the length of the delay between characters, in dot/space length units. */
    private static final long CHARACTER_DELAY_DOTS = 3;

    /** Defines the length of the delay between two words, in dot/space length units. */
    private static final long WORD_DELAY_DOTS = 7;

    /**
     * Built on the first lookup, and keys are single upper-case letters or digits only.
     */
    private static Hashtable<String, int[]> codes = null;

    /**
     * Returns the Morse code for the provided character. The generated list of alternating on/off values contains the timing delay.
     * Each element is either 1x (dot or inter dot/dash gap) or 3x (dash) delay
     */
    public static int[] getCharacterCode(char ch) {

        // Lower-case input finds no entry, so callers upper-case the text first.
        String key = Character.toString(ch);
        return getCharacterCode(key);
    }

    /**
     * Returns the Morse code for the provided character. The generated list of alternating on/off values contains the timing delay.
     * Each element is either 1x (dot or inter dot/dash gap) or 3x (dash) delay
     */
    public static int[] getCharacterCode(String ch) {

        initCodes();
        // Unknown characters, including space, give null.
        int[] code = (codes.containsKey(ch)) ? codes.get(ch) : null;
        return code;
    }

    /**
     * For example, a dot of 26 ms gives a 78 ms gap between characters.
     */
    public static long getInterCharacterDelay(long dotDuration){
        return CHARACTER_DELAY_DOTS * dotDuration;
    }

    public static long getInterWordDelay(long dotDuration){
        return WORD_DELAY_DOTS * dotDuration;
    }

    /**
     * Synchronized, so that no thread sees the table before it is filled.
     */
    private static synchronized void initCodes() {

        if(codes == null) {

            codes = new Hashtable<String, int[]>();

            // Odd positions are signals and even positions are gaps inside the character: A =
            // dot(1), gap(1), dash(3).
            codes.put("A", new int[]{1, 1, 3});
            codes.put("B", new int[]{3, 1, 1, 1, 1, 1, 1});
            codes.put("C", new int[]{3, 1, 1, 1, 3, 1, 1});
            codes.put("D", new int[]{3, 1, 1, 1, 1});
            codes.put("E", new int[]{1});
            codes.put("F", new int[]{1, 1, 1, 1, 3, 1, 1});
            codes.put("G", new int[]{3, 1, 3, 1, 1});
            codes.put("H", new int[]{1, 1, 1, 1, 1, 1, 1});
            codes.put("I", new int[]{1, 1, 1});
            codes.put("J", new int[]{1, 1, 3, 1, 3, 1, 3});
            codes.put("K", new int[]{3, 1, 1, 1, 3});
            codes.put("L", new int[]{1, 1, 3, 1, 1, 1, 1});
            codes.put("M", new int[]{3, 1, 3});
            codes.put("N", new int[]{3, 1, 1});
            codes.put("O", new int[]{3, 1, 3, 1, 3});
            codes.put("P", new int[]{1, 1, 3, 1, 3, 1, 1});
            codes.put("Q", new int[]{3, 1, 3, 1, 1, 1, 3});
            codes.put("R", new int[]{1, 1, 3, 1, 1});
            codes.put("S", new int[]{1, 1, 1, 1, 1});
            codes.put("T", new int[]{3});
            codes.put("U", new int[]{1, 1, 1, 1, 3});
            codes.put("V", new int[]{1, 1, 1, 1, 1, 1, 3});
            codes.put("W", new int[]{1, 1, 3, 1, 3});
            codes.put("X", new int[]{3, 1, 1, 1, 1, 1, 3});
            codes.put("Y", new int[]{3, 1, 1, 1, 3, 1, 3});
            codes.put("Z", new int[]{3, 1, 3, 1, 1, 1, 1});

            codes.put("1", new int[]{1, 1, 3, 1, 3, 1, 3, 1, 3});
            codes.put("2", new int[]{1, 1, 1, 1, 3, 1, 3, 1, 3});
            codes.put("3", new int[]{1, 1, 1, 1, 1, 1, 3, 1, 3});
            codes.put("4", new int[]{1, 1, 1, 1, 1, 1, 1, 1, 3});
            codes.put("5", new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1});
            codes.put("6", new int[]{3, 1, 1, 1, 1, 1, 1, 1, 1});
            codes.put("7", new int[]{3, 1, 3, 1, 1, 1, 1, 1, 1});
            codes.put("8", new int[]{3, 1, 3, 1, 3, 1, 1, 1, 1});
            codes.put("9", new int[]{3, 1, 3, 1, 3, 1, 3, 1, 1});
            codes.put("0", new int[]{3, 1, 3, 1, 3, 1, 3, 1, 3});

            // NOTE the elements can be multiplied with a dot duration
        }
    }
}
