// Stand-in for androidx.emoji2:emoji2-views' EmojiTextView, which the package registry does not
// serve. Only the constructor IconLoader calls; the emoji work is handed on to emoji2-views-helper,
// which uses EmojiCompat once it is configured and leaves the text as it is until then.
package androidx.emoji2.widget;

import android.content.Context;
import android.widget.TextView;

import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

public class EmojiTextView extends TextView {

    public EmojiTextView(Context context) {
        super(context);
        EmojiTextViewHelper helper = new EmojiTextViewHelper(this, false);
        helper.updateTransformationMethod();
        setFilters(helper.getFilters(getFilters()));
    }
}
