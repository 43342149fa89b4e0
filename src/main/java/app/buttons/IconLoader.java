/*
 * Produces button backgrounds either from image files or by drawing a text string, such as an
 * emoji, onto a bitmap. setButtonIcon picks the source from the name. Names containing "_mb.png"
 * open from the app assets. Other names containing ".png" or ".jpg" open from the Images folder
 * under internal files. Any other name goes to render, which lays the text out in an EmojiTextView
 * at triple size and draws it into a square ARGB bitmap.
 */
package app.buttons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageButton;

import androidx.emoji2.widget.EmojiTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class IconLoader {

    public static Drawable render(Context ctx, String str) {
        BitmapDrawable bImage = null;
        try {
            final SpannableString text = new SpannableString(str);
            // A RelativeSizeSpan of 3 over the whole string triples the text size.
            text.setSpan(new RelativeSizeSpan(3f), 0, text.length(), 0);
            EmojiTextView textView = new EmojiTextView(ctx);
            textView.setText(text);
            textView.setTypeface(Typeface.DEFAULT);
            // Measure unconstrained, then lay the text out in a square of its measured height
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Both sides of the square come from the measured height, so the bitmap is height ×
            // height and text wider than it is tall is cut off on the right.
            textView.layout(0, 0, textView.getMeasuredHeight(), textView.getMeasuredHeight());
            Bitmap myBitmap = Bitmap.createBitmap(textView.getHeight(), textView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas myCanvas = new Canvas(myBitmap);
            textView.draw(myCanvas);
            bImage = new BitmapDrawable(ctx.getResources(), myBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result passed to setBackground leaves the button with no background.
        return bImage;
    }

    // Set button background from a bundled symbol, a stored image file, or else the text rendered as emoji
    public static void setButtonIcon(Context ctx, String name, ImageButton button) {
        // Uses contains, not endsWith, so an extension anywhere in the name sends it to the file
        // path rather than to render.
        if (name.contains(".png") || name.contains(".jpg")) {
            try {
                InputStream stream;
                // Only names with "_mb.png" read from assets; every ".jpg" name and any other
                // ".png" name read from internal storage.
                if (name.contains("_mb.png")) {
                    stream = ctx.getAssets().open("MulberrySymbolsPng/" + name);
                } else {
                    stream = new FileInputStream(ctx.getFilesDir() + File.separator + "Images/" + name);
                }
                // Drawable.createFromStream may return null for data it cannot decode, which
                // clears the background.
                Drawable d = Drawable.createFromStream(stream,null);
                button.setBackground(d);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
           // Render button as emoji
           button.setBackground(render(ctx, name));
        }
    }
}
