package nl.norverio.speechassistant;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start with Robolectric as its host: launches the launcher activity, saves a PNG of
 * its screen to target/screen.png and prints the texts shown. -Dapptaal=nl picks the app language;
 * -Dshow="some text" then shows that text with SHOW and saves FullScreen to target/fullscreen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1232dp-port-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		String language = System.getProperty("apptaal", "");
		if (language.length() > 0) {
			Screens.prefs().edit().putString("apptaal", language).commit();
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
		save(main.get(), "target/screen.png");
		String show = System.getProperty("show", "");
		if (show.length() > 0) {
			((TextView) main.get().findViewById(R.id.textbox)).setText(show);
			Screens.action(main.get(), "SHOW");
			save(Screens.next(main, FullScreen.class).visible().get(), "target/fullscreen.png");
		}
	}

	static void save(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file + "; texts shown:");
		print(root);
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
