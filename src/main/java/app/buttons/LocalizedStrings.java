package app.buttons;

import android.content.Context;

/**
 * Holder for the UI strings of one language. The public fields are all replaced each time
 * loadStrings runs.
 */
public class LocalizedStrings {

    public String confirmText;
    public String cancelText;
    public String hintText;
    public String helpTitle;
    public String settingsTitle;
    public String speakText;
    public String clearText;
    public String deleteText;
    public String spaceText;
    public String languageName;

    /**
     * Loads at once, so every field is set when construction returns.
     */
    public LocalizedStrings(Context ctx, String locale) {
        loadStrings(ctx, locale);
    }

    // Loads the strings for the given language code, English being the fallback
    public void loadStrings(Context ctx, String locale) {
        // Codes match exactly and case-sensitively, so "NL" or "nl_NL" fall through to the last
        // branch. A null locale throws NullPointerException. Each branch must assign all ten
        // fields, or a field keeps the value from an earlier call or stays null.
        if (locale.equals("nl")) {
            languageName = ctx.getString(2131494464);
            helpTitle = ctx.getString(2131493195);
            settingsTitle = ctx.getString(2131493147);
            speakText = ctx.getString(2131493179);
            clearText = ctx.getString(2131494512);
            deleteText = ctx.getString(2131494998);
            spaceText = ctx.getString(2131494966);
            confirmText = ctx.getString(2131492971);
            cancelText = ctx.getString(2131493243);
            hintText = ctx.getString(2131493219);
        } else if (locale.equals("es")) {
            languageName = ctx.getString(2131494461);
            helpTitle = ctx.getString(2131493192);
            settingsTitle = ctx.getString(2131493144);
            speakText = ctx.getString(2131493176);
            clearText = ctx.getString(2131494509);
            deleteText = ctx.getString(2131494995);
            spaceText = ctx.getString(2131494963);
            confirmText = ctx.getString(2131492967);
            cancelText = ctx.getString(2131493240);
            hintText = ctx.getString(2131493216);
        } else if (locale.equals("de")) {
            languageName = ctx.getString(2131494459);
            helpTitle = ctx.getString(2131493190);
            settingsTitle = ctx.getString(2131493142);
            speakText = ctx.getString(2131493174);
            clearText = ctx.getString(2131494507);
            deleteText = ctx.getString(2131494993);
            spaceText = ctx.getString(2131494961);
            confirmText = ctx.getString(2131492965);
            cancelText = ctx.getString(2131493238);
            hintText = ctx.getString(2131493214);
        } else if (locale.equals("fr")) {
            languageName = ctx.getString(2131494462);
            helpTitle = ctx.getString(2131493193);
            settingsTitle = ctx.getString(2131493145);
            speakText = ctx.getString(2131493177);
            clearText = ctx.getString(2131494510);
            deleteText = ctx.getString(2131494996);
            spaceText = ctx.getString(2131494964);
            confirmText = ctx.getString(2131492968);
            cancelText = ctx.getString(2131493241);
            hintText = ctx.getString(2131493217);
        } else if (locale.equals("it")) {
            languageName = ctx.getString(2131494463);
            helpTitle = ctx.getString(2131493194);
            settingsTitle = ctx.getString(2131493146);
            speakText = ctx.getString(2131493178);
            clearText = ctx.getString(2131494511);
            deleteText = ctx.getString(2131494997);
            spaceText = ctx.getString(2131494965);
            confirmText = ctx.getString(2131492969);
            cancelText = ctx.getString(2131493242);
            hintText = ctx.getString(2131493218);
        } else if (locale.equals("pt")) {
            languageName = ctx.getString(2131494465);
            helpTitle = ctx.getString(2131493196);
            settingsTitle = ctx.getString(2131493148);
            speakText = ctx.getString(2131493180);
            clearText = ctx.getString(2131494513);
            deleteText = ctx.getString(2131494999);
            spaceText = ctx.getString(2131494967);
            confirmText = ctx.getString(2131492972);
            cancelText = ctx.getString(2131493244);
            hintText = ctx.getString(2131493220);
        } else if (locale.equals("cs")) {
            languageName = ctx.getString(2131494458);
            helpTitle = ctx.getString(2131493189);
            settingsTitle = ctx.getString(2131493141);
            speakText = ctx.getString(2131493173);
            clearText = ctx.getString(2131494506);
            deleteText = ctx.getString(2131494992);
            spaceText = ctx.getString(2131494960);
            confirmText = ctx.getString(2131492964);
            cancelText = ctx.getString(2131493237);
            hintText = ctx.getString(2131493213);
        } else {
            languageName = ctx.getString(2131494460);
            helpTitle = ctx.getString(2131493191);
            settingsTitle = ctx.getString(2131493143);
            speakText = ctx.getString(2131493175);
            clearText = ctx.getString(2131494508);
            deleteText = ctx.getString(2131494994);
            spaceText = ctx.getString(2131494962);
            confirmText = ctx.getString(2131492966);
            cancelText = ctx.getString(2131493239);
            hintText = ctx.getString(2131493215);
        }
    }
}
