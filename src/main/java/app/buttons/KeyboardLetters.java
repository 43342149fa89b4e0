/*
 * Picks the key characters for an on-screen keyboard by exact language code, once in the
 * constructor, and returns them through getLetters.
 */
package app.buttons;

import android.content.Context;

// Holds the letters of a keyboard for a language
public class KeyboardLetters {
    private String letters;
    private String language;

    public KeyboardLetters(String locale, Context ctx) {
        this.language = locale;
        loadLetters(ctx);
    }

    public String getLetters() {
        return letters;
    }

    /**
     * Codes are compared exactly, so "NL" or "nl-NL" gets the default set. The "cs" set comes from
     * a string resource instead of a literal, and every set ends in the digits 1 to 0.
     */
    public void loadLetters(Context ctx) {
        if (language.equals("nl")) {
            letters = "abcdefghijklmnopqrstuvwxyz,?1234567890";
        } else if (language.equals("es")) {
            letters = "abcdefghijklmnopqrstuvwxyz,?¿¡áéíóñú1234567890";
        } else if (language.equals("de")) {
            letters = "abcdefghijklmnopqrstuvwxyz,?ßäëöü1234567890";
        } else if (language.equals("fr")) {
            letters = "abcdefghijklmnopqrstuvwxyz,?'àçèéêîôù1234567890";
        } else if (language.equals("it")) {
            letters = "abcdefghijklmnopqrstuvwxyz,?'àèéìò1234567890";
        } else if (language.equals("cs")) {
            letters = ctx.getString(2131494192);
        } else {
            letters = "abcdefghijklmnopqrstuvwxyz,?'1234567890";
        }
    }
}
