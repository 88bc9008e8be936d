/*
 * Static tables for language and letter data.
 */
package app.util;

import app.main.Language;

public class LanguageData {

    /**
     * Not initialized here, so the value is 0 until some code assigns it.
     */
    public static float scale;
    public final static Language[] languages = new Language[] {
            Language.EN,
            Language.PT,
            Language.ES
    };
    /**
     * Nine strings, the first eight with seven letters each and the last with eight.
     */
    public static String[] letterPatterns = new String[] {
            "ABCDEFG","BCDEFGH","ACDEFGH","ABDEFGH","ABCEFGH","ABCDFGH","ABCDEGH","ABCDEFH", "ABCDEFGI"
    };

}
