/*
 * Holds ten user-interface texts (button labels, a volume title, share and no-text messages) for
 * one language, loaded from string resources chosen by language code. The constructor calls
 * loadStrings, and every branch of it assigns all ten public fields, so callers can read any field
 * right after construction. Calling loadStrings again on the same object switches all texts to
 * another language at once.
 */
package app.buttons;

import android.content.Context;

public class LocalizedStrings {

    /**
     * Public and non-final; loadStrings overwrites all ten fields on every call.
     */
    public String shareEmptyTitle;
    public String volumeTitle;
    public String noTextMessage;
    public String volumeLabel;
    public String speakLabel;
    public String sendLabel;
    public String closeLabel;
    public String rotateLabel;
    public String shareEmptyMessage;
    public String soundLabel;

    /**
     * The locale must not be null, because loadStrings calls equals on it first.
     */
    public LocalizedStrings(Context ctx, String locale) {
        loadStrings(ctx, locale);
    }

    // Loads the strings for the given language code, English being the fallback
    public void loadStrings(Context ctx, String locale) {
        // Exact, case-sensitive match on the bare code; a region code such as "de-DE" falls to the
        // last branch.
        if (locale.equals("nl")) {
            // Each branch assigns the same ten fields in the same order. A new field must be added
            // to every branch, including the last one, or it stays null for the languages that
            // miss it.
            soundLabel = ctx.getString(2131494464);
            volumeLabel = ctx.getString(2131493195);
            speakLabel = ctx.getString(2131493147);
            sendLabel = ctx.getString(2131493179);
            closeLabel = ctx.getString(2131494512);
            rotateLabel = ctx.getString(2131494998);
            shareEmptyMessage = ctx.getString(2131494966);
            shareEmptyTitle = ctx.getString(2131492971);
            volumeTitle = ctx.getString(2131493243);
            noTextMessage = ctx.getString(2131493219);
        } else if (locale.equals("es")) {
            soundLabel = ctx.getString(2131494461);
            volumeLabel = ctx.getString(2131493192);
            speakLabel = ctx.getString(2131493144);
            sendLabel = ctx.getString(2131493176);
            closeLabel = ctx.getString(2131494509);
            rotateLabel = ctx.getString(2131494995);
            shareEmptyMessage = ctx.getString(2131494963);
            shareEmptyTitle = ctx.getString(2131492967);
            volumeTitle = ctx.getString(2131493240);
            noTextMessage = ctx.getString(2131493216);
        } else if (locale.equals("de")) {
            soundLabel = ctx.getString(2131494459);
            volumeLabel = ctx.getString(2131493190);
            speakLabel = ctx.getString(2131493142);
            sendLabel = ctx.getString(2131493174);
            closeLabel = ctx.getString(2131494507);
            rotateLabel = ctx.getString(2131494993);
            shareEmptyMessage = ctx.getString(2131494961);
            shareEmptyTitle = ctx.getString(2131492965);
            volumeTitle = ctx.getString(2131493238);
            noTextMessage = ctx.getString(2131493214);
        } else if (locale.equals("fr")) {
            soundLabel = ctx.getString(2131494462);
            volumeLabel = ctx.getString(2131493193);
            speakLabel = ctx.getString(2131493145);
            sendLabel = ctx.getString(2131493177);
            closeLabel = ctx.getString(2131494510);
            rotateLabel = ctx.getString(2131494996);
            shareEmptyMessage = ctx.getString(2131494964);
            shareEmptyTitle = ctx.getString(2131492968);
            volumeTitle = ctx.getString(2131493241);
            noTextMessage = ctx.getString(2131493217);
        } else if (locale.equals("it")) {
            soundLabel = ctx.getString(2131494463);
            volumeLabel = ctx.getString(2131493194);
            speakLabel = ctx.getString(2131493146);
            sendLabel = ctx.getString(2131493178);
            closeLabel = ctx.getString(2131494511);
            rotateLabel = ctx.getString(2131494997);
            shareEmptyMessage = ctx.getString(2131494965);
            shareEmptyTitle = ctx.getString(2131492969);
            volumeTitle = ctx.getString(2131493242);
            noTextMessage = ctx.getString(2131493218);
        } else if (locale.equals("pt")) {
            soundLabel = ctx.getString(2131494465);
            volumeLabel = ctx.getString(2131493196);
            speakLabel = ctx.getString(2131493148);
            sendLabel = ctx.getString(2131493180);
            closeLabel = ctx.getString(2131494513);
            rotateLabel = ctx.getString(2131494999);
            shareEmptyMessage = ctx.getString(2131494967);
            shareEmptyTitle = ctx.getString(2131492972);
            volumeTitle = ctx.getString(2131493244);
            noTextMessage = ctx.getString(2131493220);
        } else if (locale.equals("cs")) {
            soundLabel = ctx.getString(2131494458);
            volumeLabel = ctx.getString(2131493189);
            speakLabel = ctx.getString(2131493141);
            sendLabel = ctx.getString(2131493173);
            closeLabel = ctx.getString(2131494506);
            rotateLabel = ctx.getString(2131494992);
            shareEmptyMessage = ctx.getString(2131494960);
            shareEmptyTitle = ctx.getString(2131492964);
            volumeTitle = ctx.getString(2131493237);
            noTextMessage = ctx.getString(2131493213);
        } else {
            // The resource ids in this branch follow the same field order as the branches above.
            soundLabel = ctx.getString(2131494460);
            volumeLabel = ctx.getString(2131493191);
            speakLabel = ctx.getString(2131493143);
            sendLabel = ctx.getString(2131493175);
            closeLabel = ctx.getString(2131494508);
            rotateLabel = ctx.getString(2131494994);
            shareEmptyMessage = ctx.getString(2131494962);
            shareEmptyTitle = ctx.getString(2131492966);
            volumeTitle = ctx.getString(2131493239);
            noTextMessage = ctx.getString(2131493215);
        }
    }
}
