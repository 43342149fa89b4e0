/*
 * Static helpers for a speech app: they clean user-typed names, derive button and category text
 * sizes from preferences and screen diagonal, lighten hex colours, parse locale codes, apply word
 * corrections before speech, split text into sentences, and build localized dialogs, toasts and a
 * feedback mail. Both size helpers subtract getSizeOffset from their raw size. The dialog builders
 * pick string resources by a two-letter language code and fall back to a default set for any other
 * code. showVoiceInfoDialog's neutral button calls sendFeedbackEmail. shareText and
 * sendFeedbackEmail fall back to showInfoDialog, which delegates to showIconDialog with no icon.
 */
package app.buttons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import nl.norverio.speechassistant.Upgrade;

/**
 * Abstract and made only of static members, so it cannot be instantiated directly and is used as a
 * holder of utility methods.
 */
public abstract class SpeechHelper{

	/**
	 * Public and static, so one value is shared process-wide by everything that uses the class;
	 * none of the methods below read or write it.
	 */
	public static Spannable spannedText;
	

	/**
	 * Returns "" for null or empty input. Otherwise it filters code point by code point and then
	 * normalises whitespace. Example: "  #tag  hello:world " loses ':' to give "  #tag  helloworld
	 * ", collapses to " #tag helloworld ", trims, drops the leading "#tag" word and trims again to
	 * "helloworld".
	 */
	public static String sanitizeName(String name){

		if(name==null||name.isEmpty()) return "";

		Set<Integer> badChars = new HashSet<>();
		// The literal is written with regex-style escapes but is only split into chars, so each
		// backslash becomes a bad character too; the HashSet absorbs the repeats.
		for (char c : "/\\\\:;\"<>|*=&{}\\[\\]^~`".toCharArray())
		{
			badChars.add((int)c);
		}

		StringBuilder sb = new StringBuilder();
		for (int offset = 0; offset < name.length();)
		{
			// codePointAt reads a whole surrogate pair as one code point and charCount then
			// advances by 2, so a character above the Basic Multilingual Plane is kept or dropped
			// as a unit, never split.
			int codePoint = name.codePointAt(offset);
			offset += Character.charCount(codePoint);

			boolean keep = true;

			// symbols and surrogates from code point 1000 up (emoji and the like) are dropped
			boolean other =  codePoint >= 1000  && (Character.getType(codePoint)==Character.OTHER_SYMBOL || Character.getType(codePoint)==Character.SURROGATE) ;

			// Besides the symbol group and the listed punctuation, three fixed code points are
			// always removed whatever their Unicode type.
			if (other || badChars.contains(codePoint) || codePoint==8205 || codePoint==65039 || codePoint==65532)
				keep = false;

			if (keep)
				sb.appendCodePoint(codePoint);

		}

		// Order matters: runs of spaces or tabs become one space and runs of CR/LF become one
		// newline before trimming, so the "^#\S+" pattern only removes a hashtag-like first word
		// once leading blanks are gone; the final trim removes the space left after it.
		return sb.toString().replaceAll("[ \\t]+"," ").replaceAll("[\\n\\r]+","\n").trim().replaceAll("^#\\S+","").trim();
	}

	/**
	 * Reads "catbuttonsize" (default "N"). Above 9 inches every size is scaled by 0.93. "N" picks
	 * 27, 30 or 32 by diagonal, "L" gives 32, and any other value gives 25. Example: "N" on an
	 * 8-inch screen gives 30 - 11 = 19; on a 10.5-inch screen 0.93 * 27 = 25.11, truncated to 25,
	 * minus 8 gives 17.
	 */
	public static int getCatButtonSize(Context context, double screenInches){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String size = sharedPrefs.getString("catbuttonsize", "N");
		float correct = 1;
		if(screenInches > 9) correct = 0.93f;
		float fontsize = 32;
		if(size.equals("N")||size.equals("L")){
			if(size.equals("N")){
				if(screenInches > 9) fontsize = correct * 27;
				else if(screenInches > 7) fontsize = correct * 30;
				else fontsize = correct * 32;
			}
			else
				fontsize = correct * 32;
		}
		else fontsize = correct * 25;
		return (int)fontsize - getSizeOffset(screenInches);
	}

	/**
	 * Combines "buttonsize" (default "N") with "buttontextsize" (default "x"). Each button size
	 * has a base (S 28, N 30, XL 55, anything else 38), and the text sizes XS, S and N scale it
	 * down. The 0.93 tablet factor only applies with one of those three text sizes; any other text
	 * size uses the bare base. Example: S with S on a 7.5-inch screen gives 28 * 0.8 = 22.4,
	 * truncated to 22, minus 13 gives 9.
	 */
	public static int getButtonSize(Context context, double screenInches){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String buttonsize = sharedPrefs.getString("buttonsize", "N");
		String textsize = sharedPrefs.getString("buttontextsize", "x");
		float correct = 1;
		if(screenInches > 9) correct = 0.93f;
		double size = 30;
		if(buttonsize.equals("S")){
			if(textsize.equals("XS")) size = 28 * 0.7 * correct;
			else if(textsize.equals("S")) size = 28 * 0.8 * correct;
			else if(textsize.equals("N")) size = 28 * 0.9 * correct;
			else size = 28;
		}
		else if(buttonsize.equals("N")){
			if(textsize.equals("XS")) size = 30 * 0.7 * correct;
			else if(textsize.equals("S")) size = 30 * 0.8 * correct;
			else if(textsize.equals("N")) size = 30 * 0.9 * correct;
			else size = 30;
		}		
		else if(buttonsize.equals("XL")){
			if(textsize.equals("XS")) size = 55 * 0.62 * correct;
			else if(textsize.equals("S")) size = 55 * 0.75 * correct;
			else if(textsize.equals("N")) size = 55 * 0.87 * correct;
			else size = 55;
		}
		else{
			if(textsize.equals("XS")) size = 38 * 0.65 * correct;
			else if(textsize.equals("S")) size = 38 * 0.75 * correct;
			else if(textsize.equals("N")) size = 38 * 0.85 * correct;
			else size = 38;
		}
		// The value is truncated and then held within 20..50 before the offset is taken off, so XL
		// with an unrecognised text size (55) becomes 50; on a 5.5-inch screen that returns 50 -
		// 17 = 33.
		size = Math.max((int)size,20);
		size = Math.min((int)size,50);
		
		return (int)size - getSizeOffset(screenInches);
	}

	/**
	 * Try-with-resources closes both streams even when a read or write throws, and the IOException
	 * reaches the caller. FileOutputStream truncates an existing destination. Data moves in 1 KB
	 * chunks until read signals end of stream.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException{
		try (InputStream in = new FileInputStream(sourceFile);OutputStream out = new FileOutputStream(destFile)){
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
		} 
	}

	public static void shareText(final Context context, final String text, final String emptyMessage, final String emptyTitle, float screenInches){

		// text must not be null. For empty text, emptyMessage becomes the dialog message and
		// emptyTitle its title, and screenInches is passed as the text size increment.
		if(text.length() == 0) 
			showInfoDialog(context,16,screenInches,emptyMessage,emptyTitle);
		else{
			// A non-empty text is sent as plain-text ACTION_SEND wrapped in a chooser with no
			// title, so the user picks the target app each time instead of a remembered default.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setType("text/plain");
			context.startActivity(Intent.createChooser(intent, null));
		}
	}


	/**
	 * String.matches must match the whole code, so "nl" gives "emoji_info_nl.txt", while "pt",
	 * "en" or "nl-BE" all get the generic file.
	 */
	public static String getEmojiInfoFile(String lang){
		if(lang.matches("nl|es|de|fr|it"))
			return "emoji_info_" + lang + ".txt";        
		else 
			return "emoji_info.txt";

	}

	/**
	 * Larger screens subtract less. Each test is strictly greater-than, so a boundary value falls
	 * into the lower band: 6.0 inches gives 17, 10.0 gives 9, and anything at or below 5 gives 18.
	 */
	public static int getSizeOffset(double screenInches){
		int diff = 18;
		if(screenInches > 10) diff = 8;
		else if(screenInches > 9) diff = 9;
		else if(screenInches > 8) diff = 11;
		else if(screenInches > 7) diff = 13;
		else if(screenInches > 6) diff = 15;
		else if(screenInches > 5) diff = 17;
		return diff;
	}

	/**
	 * Height is measured against 752 for "L" and 1232 for any other orientation string. Any ratio
	 * other than exactly 1 is cut by 3%: a portrait height of 1232 returns 1.0, while 616 gives
	 * 0.5 - 0.015 = 0.485.
	 */
	public static float getRelativeHeight(int height, String orientation){
		float ratio = height/(orientation.equals("L") ? 752f : 1232f);
		if(ratio==1) return ratio;
		return ratio-0.03f*ratio;
	}

	/**
	 * Width reference is 1280 for "L" and 800 otherwise, with no 3% reduction; a landscape width
	 * of 1600 returns 1.25.
	 */
	public static float getRelativeWidth(int width, String orientation){
		return width/(orientation.equals("L") ? 1280f : 800f);
	}

	/**
	 * Same whole-string language match as getEmojiInfoFile, choosing between a per-language and a
	 * generic symbol info file name.
	 */
	public static String getSymbolInfoFile(String lang){
		if(lang.matches("nl|es|de|fr|it"))
			return "symbol_info_" + lang + ".txt";     
		else 
			return "symbol_info.txt";
	}

	/**
	 * The initial true is always overwritten. An installed but disabled package gives false via
	 * the enabled flag, and a missing package gives false via NameNotFoundException.
	 */
	public static boolean isGoogleTtsEnabled(final Context context){
		boolean isEnabled = true;
		try{
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.google.android.tts", 0);
			isEnabled = applicationInfo.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			isEnabled = false;
		}
		return isEnabled;
	}

	/**
	 * Anything Double.parseDouble accepts counts as numeric, including surrounding whitespace,
	 * "NaN", "Infinity", exponents such as "1e5" and a trailing "d" or "f". A null argument raises
	 * NullPointerException, which this catch does not cover.
	 */
	public static boolean isNumeric(String str){
		try{
			double d = Double.parseDouble(str);
		}
		catch(NumberFormatException nfe){
			return false;
		}
		return true;
	}

	public static String maybeLighten(String engine, String textcolor, String buttoncolor){
		// Lightening only happens when the engine is not exactly "SPEA" and the button colour is
		// one of two exact strings; the comparison is case-sensitive, so "#a1a1a1" would not
		// match.
		if(!engine.equals("SPEA") && (buttoncolor.equals("#A1A1A1") || buttoncolor.equals("#99B3C5"))) return lightenColor(textcolor);
		return textcolor;
	}

	/**
	 * Expects "#RRGGBB" and moves each channel 28% of the way to 255, truncating. Example
	 * "#007AAA": red 0 + (int)71.4 = 71, green 122 + (int)37.24 = 159, blue 170 + (int)23.8 = 193,
	 * giving "#479fc1" in lower case. On any parse or substring failure the input is returned
	 * unchanged.
	 */
	public static String lightenColor(String currentcolor){
		String newcolor = currentcolor;
		try{
			int red = Integer.parseInt(currentcolor.substring(1, 3), 16);
			int green = Integer.parseInt(currentcolor.substring(3,5), 16);
			int blue = Integer.parseInt(currentcolor.substring(5,7), 16);
			red += (int)((255 - red) * 0.28);
			green += (int)((255 - green) * 0.28);
			blue += (int)((255 - blue) * 0.28);
			newcolor = "#" + Integer.toHexString(red) + Integer.toHexString(green) + Integer.toHexString(blue);
		}catch(Exception e){
		}
		return newcolor;	
	}


	public static Locale parseLocale(String loc){
        try {
            if (loc != null) {
                String delimiter = "_";
                // A hyphen anywhere switches the delimiter, so "pt-BR" and "pt_BR" both become
                // language "pt", country "BR". Neither character has a special meaning in the
                // regex that split takes.
                if (loc.contains("-")) {
                    delimiter = "-";
                }
                String[] tokens = loc.split(delimiter);
                // One to three parts map to language, country and variant. Null input, four or
                // more parts, or an exception fall through to the device's default locale.
                switch (tokens.length) {
                    case 1:
                        return new Locale(tokens[0]);
                    case 2:
                        return new Locale(tokens[0], tokens[1]);
                    case 3:
                        return new Locale(tokens[0], tokens[1], tokens[2]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Locale.getDefault();
    }

    public static void showVoiceInfoDialog(final Context context, final String lang, final String version, final String engine, final boolean isFree, float factor, final float screenInches){

		// Layout, view, colour and string resources are referenced by raw integer ids throughout
		// this method, so each must match the ids packaged with the app.
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialoglayout = li.inflate(2131230720, null);

		LinearLayout main_container = (LinearLayout)dialoglayout.findViewById(2131099859);

		TextView textVersie = (TextView)dialoglayout.findViewById(2131099992);
		TextView textEngine = (TextView)dialoglayout.findViewById(2131099988);
		TextView textVoice = (TextView)dialoglayout.findViewById(2131099993);
		TextView textInfo = (TextView)dialoglayout.findViewById(2131099987);
		TextView textFree = (TextView)dialoglayout.findViewById(2131099989);
		TextView textBuy = (TextView)dialoglayout.findViewById(2131099990);
		TextView textWork = (TextView)dialoglayout.findViewById(2131099991);
		View line1 = dialoglayout.findViewById(2131100025);
		View line2 = dialoglayout.findViewById(2131100023);
        Button upgradeButton = (Button)dialoglayout.findViewById(2131099771);

		// Pixel paddings are dp times display density plus 0.5, truncated, which rounds to
		// nearest; at density 1.5, 12 dp gives 18.5, truncated to 18 px.
		float scale = context.getResources().getDisplayMetrics().density;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean darkboolean = sharedPrefs.getBoolean("darkthemesettings", false);

		int textsize = 0;
		int buttonsize = 0;
		// Below 6 inches the labels get 17 sp with 12 dp vertical button padding, otherwise 19 sp
		// with 20 dp. The upgrade button's own text size is set here and the seven labels below.
		if(screenInches<6.0f){
			textsize = 17;
			buttonsize = (int)(12.0f * scale + 0.5f);
			upgradeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,18.0f);
		}
		else{
			textsize = 19;
			buttonsize = (int)(20.0f * scale + 0.5f);
			upgradeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,19.0f);
		}


		textVersie.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);
		textEngine.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);
		textVoice.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);
		textInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);
		textFree.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);
		textBuy.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);
		textWork.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);

		// Side padding starts at 40 dp, drops to 20 dp for nl, es, it and pt, and gains 10 dp
		// above 8 inches. At density 2, "nl" on a 10-inch screen gets 40 + 20 = 60 px.
		int sidesize = (int)(40.0f * scale + 0.5f);

		if(lang.matches("nl|es|it|pt"))
			sidesize = (int)(20.0f * scale + 0.5f);

		if(screenInches>8.0f)
			sidesize += (int)(10.0f * scale + 0.5f);

		upgradeButton.setPadding(sidesize,buttonsize,sidesize,buttonsize);

		int textcol = 0;
		if(darkboolean)
			textcol = context.getResources().getColor(2130903059);
		else
			textcol = context.getResources().getColor(2130903060);

		textInfo.setTextColor(textcol);
		textFree.setTextColor(textcol);
		textBuy.setTextColor(textcol);
		textWork.setTextColor(textcol);
		textVersie.setTextColor(textcol);
		textEngine.setTextColor(textcol);
		textVoice.setTextColor(textcol);

        // The pressed state must be added before WILD_CARD because StateListDrawable uses the
        // first entry that matches; the other way round the wildcard would always win and the
        // press colour (the lightened "#479fc1") would never show.
        String lighterColor = lightenColor("#007AAA");
        int color2 = Color.parseColor(lighterColor);
        upgradeButton.setTextColor(Color.WHITE);
		int color = Color.parseColor("#007AAA");
		ColorDrawable cd = new ColorDrawable(color);
		ColorDrawable cd2 = new ColorDrawable(color2);
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, cd2);
		states.addState(StateSet.WILD_CARD, cd);
		upgradeButton.setBackgroundDrawable(states);


		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(true);
		// This holds the system language, the "apptaal" setting and the speech language, joined
		// by commas. It is sent as the "Language" line of the feedback mail.
		String languages = Locale.getDefault().getLanguage()+","+sharedPrefs.getString("apptaal","")+","+sharedPrefs.getString("speechlanguage","default");
		// selectedVoice keeps the raw preference, empty or "default" included, for the feedback
		// mail. The displayed voice instead falls back to the speech language setting in those two
		// cases.
		String sv = sharedPrefs.getString("speechvoice","");
		final String selectedVoice = sv;

		if(sv.isEmpty() || sv.equals("default"))
			sv=sharedPrefs.getString("speechlanguage","default");

		final String voice = sv;

		// Shortens the engine package for display: "com.google.android.tts" becomes
		// "google.android.tts", then "google.tts", then "google". The star marks that Google TTS
		// is enabled but a different engine is in use, the same marker sendFeedbackEmail adds to
		// the raw engine name.
		String engname = engine.replace("com.","").replace(".android","").replace(".tts","").replace(".SMT",".smt");

		if(isGoogleTtsEnabled(context) && !engine.equals("com.google.android.tts"))
			engname += "*";

		String emailButton;
		String subject;
		String OK;

		final String finlanguages = languages;

		// Hidden here before any language branch runs; only the fallback branch sets its text, and
		// the visibility block after the branches decides whether it shows.
		textWork.setVisibility(View.GONE);

		// Each language branch fills the info text, title, version line, engine and voice lines,
		// and picks the mail button label, mail subject and OK label. Free builds get a different
		// title and a suffix after the version, paid ones the buy text and upgrade label. Codes
		// without a branch use the fallback set.
		if(!lang.equals("nl")){
			if(lang.equals("es")){
				textInfo.setText(context.getString(2131492875));
				if(isFree){
					dialog.setTitle(context.getString(2131494155));
					textVersie.setText(context.getString(2131492901)+" "+version+" ("+context.getString(2131493923)+")");
					textFree.setText(context.getString(2131492892));
				}
				else{
					dialog.setTitle(context.getString(2131494163));
					textVersie.setText(context.getString(2131492901)+" "+version);
					textBuy.setText(context.getString(2131495290));
					upgradeButton.setText(context.getString(2131495264));
				}
				textEngine.setText(context.getString(2131492883)+" "+engname);
				textVoice.setText(context.getString(2131492909)+" "+voice);
				emailButton = context.getString(2131493835);
				subject = context.getString(2131493835)+" "+context.getString(2131492951);
				OK = context.getString(2131493144);
			}
			else if(lang.equals("de")){
				textInfo.setText(context.getString(2131492873));
				if(isFree){
					dialog.setTitle(context.getString(2131494153));
					textVersie.setText(context.getString(2131492899)+" "+version+" ("+context.getString(2131493921)+")");
					textFree.setText(context.getString(2131492890));
				}
				else{
					dialog.setTitle(context.getString(2131494161));
					textVersie.setText(context.getString(2131492899)+" "+version);
					textBuy.setText(context.getString(2131495288));
					upgradeButton.setText(context.getString(2131495262));
				}
				textEngine.setText(context.getString(2131492881)+" "+engname);
				textVoice.setText(context.getString(2131492907)+" "+voice);
				emailButton = context.getString(2131493833);
				subject = context.getString(2131493833)+" "+context.getString(2131492949);
				OK = context.getString(2131493142);
			}
			else if(lang.equals("fr")){
				textInfo.setText(context.getString(2131492876));
				if(isFree){
					dialog.setTitle(context.getString(2131494156));
					textVersie.setText(context.getString(2131492902)+" "+version+" ("+context.getString(2131493924)+")");
					textFree.setText(context.getString(2131492893));
				}
				else{
					dialog.setTitle(context.getString(2131494164));
					textVersie.setText(context.getString(2131492902)+" "+version);
					textBuy.setText(context.getString(2131495291));
					upgradeButton.setText(context.getString(2131495265));
				}
				textEngine.setText(context.getString(2131492884)+" "+engname);
				textVoice.setText(context.getString(2131492910)+" "+voice);
				emailButton = context.getString(2131493836);
				subject = context.getString(2131493836)+" "+context.getString(2131492952);
				OK = context.getString(2131493145);
			}
			else if(lang.equals("it")){
				textInfo.setText(context.getString(2131492877));
				if(isFree){
					dialog.setTitle(context.getString(2131494157));
					textVersie.setText(context.getString(2131492903)+" "+version+" ("+context.getString(2131493925)+")");
					textFree.setText(context.getString(2131492894));
				}
				else{
					dialog.setTitle(context.getString(2131494165));
					textVersie.setText(context.getString(2131492903)+" "+version);
					textBuy.setText(context.getString(2131495292));
					upgradeButton.setText(context.getString(2131495266));
				}
				textEngine.setText(context.getString(2131492885)+" "+engname);
				textVoice.setText(context.getString(2131492911)+" "+voice);
				emailButton = context.getString(2131493837);
				subject = context.getString(2131493837)+" "+context.getString(2131492953);
				OK = context.getString(2131493146);
			}
			else if(lang.equals("pt")){
				textInfo.setText(context.getString(2131492879));
				if(isFree){
					dialog.setTitle(context.getString(2131494159));
					textVersie.setText(context.getString(2131492905)+" "+version+" ("+context.getString(2131493935)+")");
					textFree.setText(context.getString(2131492896));
				}
				else{
					dialog.setTitle(context.getString(2131494167));
					textVersie.setText(context.getString(2131492905)+" "+version);
					textBuy.setText(context.getString(2131495294));
					upgradeButton.setText(context.getString(2131495268));
				}
				textEngine.setText(context.getString(2131492887)+" "+engname);
				textVoice.setText(context.getString(2131492913)+" "+voice);
				emailButton = context.getString(2131493839);
				subject = context.getString(2131493839)+" "+context.getString(2131492955);
				OK = context.getString(2131493148);
			}
			else if(lang.equals("cs")){
				// The "cs" branch uses one title for free and paid builds and hides the whole
				// upgrade block, its info text and the first divider, so nothing below that block
				// depends on those views having text.
				dialog.setTitle(context.getString(2131494152));
				textInfo.setVisibility(View.GONE);
				textFree.setVisibility(View.GONE);
				textBuy.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
				upgradeButton.setVisibility(View.GONE);
				textVersie.setText(context.getString(2131492898)+" "+version);
				textEngine.setText(context.getString(2131492880)+" "+engname);
				textVoice.setText(context.getString(2131492906)+" "+voice);
				emailButton = context.getString(2131493832);
				subject = context.getString(2131493832)+" "+context.getString(2131492948);
				OK = context.getString(2131493141);
			}
			else{
				textInfo.setText(context.getString(2131492874));
				textWork.setText(context.getString(2131492897));
				if(isFree){
					dialog.setTitle(context.getString(2131494154));
					textVersie.setText(context.getString(2131492900)+" "+version+" ("+context.getString(2131493922)+")");
					textFree.setText(context.getString(2131492891));
				}
				else{
					dialog.setTitle(context.getString(2131494162));
					textVersie.setText(context.getString(2131492900)+" "+version);
					textBuy.setText(context.getString(2131495289));
					upgradeButton.setText(context.getString(2131495263));
				}
				textEngine.setText(context.getString(2131492882)+" "+engname);
				textVoice.setText(context.getString(2131492908)+" "+voice);
				emailButton = context.getString(2131493834);
				subject = context.getString(2131493834)+" "+context.getString(2131492950);
				OK = context.getString(2131493143);
			}
		}
		else{
			textInfo.setText(context.getString(2131492878));
			if(isFree){
				dialog.setTitle(context.getString(2131494158));
				textVersie.setText(context.getString(2131492904)+" "+version+" ("+context.getString(2131493926)+")");
				textFree.setText(context.getString(2131492895));
			}
			else{
				dialog.setTitle(context.getString(2131494166));
				textVersie.setText(context.getString(2131492904)+" "+version);
				textBuy.setText(context.getString(2131495293));
				upgradeButton.setText(context.getString(2131495267));
			}
			textEngine.setText(context.getString(2131492886)+" "+engname);
			textVoice.setText(context.getString(2131492912)+" "+voice);
			emailButton = context.getString(2131493838);
			subject = context.getString(2131493838)+" "+context.getString(2131492954);
			OK = context.getString(2131493147);
		}

        // Only the exact code "en" shows textWork and the second divider. Every other code, the
        // fallback ones included, hides both, so the text set in the fallback branch appears only
        // for "en".
        if(lang.equals("en"))
            textWork.setVisibility(View.VISIBLE);
        else {
            line2.setVisibility(View.GONE);
            textWork.setVisibility(View.GONE);
        }

        // Free builds hide the upgrade button, both purchase texts and the first divider; paid
        // builds keep the buy text and the button and hide only textFree.
        if(isFree){
            upgradeButton.setVisibility(View.GONE);
            textFree.setVisibility(View.GONE);
            textBuy.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
        else textFree.setVisibility(View.GONE);


        upgradeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The dialog is cancelled before the Upgrade activity is started from the caller's
                // context.
                dialog.cancel();
                final Intent intent = new Intent(context, Upgrade.class);
                context.startActivity(intent);
            }
        });

		dialog.setView(dialoglayout);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, OK,  new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.cancel();
			}
		});


		final String finalsubject = subject;
		// The neutral button hands over selectedVoice rather than the display value, so the mail
		// shows the stored preference exactly as saved.
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, emailButton,  new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				// The version already carries its "f" (full) or "l" (light) letter from the caller.
				SpeechHelper.sendFeedbackEmail(context, finalsubject, version, finlanguages, selectedVoice, engine, screenInches);
			}
		});
		// show() must come before getButton, because the AlertDialog creates its buttons only once
		// shown; the null check still guards the resize.
		dialog.show();

		TextView button1  = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		TextView button2  = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		if(button1!=null && button2!=null){
			button1.setTextSize(18.0f);
			button2.setTextSize(18.0f);
		}

		// Phones under 6 inches keep the default dialog width. Between 6 and 9 inches the width is
		// 700 (portrait) or 850 (landscape) times factor, above that 600 or 700; e.g. factor 1.5
		// in portrait on an 8-inch screen gives 1050 px.
		if(screenInches<6.0f)
			return;
		else if(screenInches<9.0f){
			if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
				dialog.getWindow().setLayout((int)(700*factor),WindowManager.LayoutParams.WRAP_CONTENT);
			else
				dialog.getWindow().setLayout((int)(850*factor),WindowManager.LayoutParams.WRAP_CONTENT);
		}
		else{
			if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
				dialog.getWindow().setLayout((int)(600*factor),WindowManager.LayoutParams.WRAP_CONTENT);
			else
				dialog.getWindow().setLayout((int)(700*factor),WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Passing 0 as the icon resource makes AlertDialog show no icon.
	 */
	public static void showInfoDialog(final Context context, final int textsize, float scale, final String message, final String title){
		SpeechHelper.showIconDialog(context, textsize, scale, message, title, 0);
	}

	/**
	 * Literal "\n" sequences in the message become real line breaks, and a blank line is added
	 * above and below. The size is textsize plus scale capped at 7, truncated: 16 with 5.5 gives
	 * 21, 16 with 10.1 gives 23. Touching outside does not close it; the empty Ok listener relies
	 * on AlertDialog dismissing after a button click.
	 */
	public static void showIconDialog(final Context context, final int textsize, float scale, final String message, final String title, int icon){

		TextView mtext = new TextView(context);
		mtext.setText("\n"+message.replace("\\n", "\n")+"\n");
		mtext.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(textsize+Math.min(7.0f, scale)));
		float pdp = context.getResources().getDisplayMetrics().density;
		int paddingdp = (int)(15.0f * pdp + 0.5f);
		mtext.setPadding(paddingdp, 0, paddingdp, 0);
		
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);
		dialog.setIcon(icon);
		dialog.setView(mtext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",  new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});
		dialog.show();
		
		TextView button1  = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(button1!=null){
			button1.setTextSize(18.0f);
		}
	}
    /**
     * Unlike showIconDialog, the scale added to the text size is not capped and literal "\n"
     * sequences are left as typed. The neutral label is padded with two spaces on each side; the
     * positive button closes the dialog and opens the Upgrade activity.
     */
    public static void showUpgradeDialog(final Context context, final int textsize, float scale, final String message, final String title, final String lang){

        TextView mtext = new TextView(context);
        mtext.setText("\n"+message+"\n");
        mtext.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(textsize+scale));
        float pdp = context.getResources().getDisplayMetrics().density;
        int paddingdp = (int)(15.0f * pdp + 0.5f);
        mtext.setPadding(paddingdp, 0, paddingdp, 0);
        String cancel;
        String upgrade;


        // Labels come from per-language resources; any code other than nl, es, de, fr, it and pt
        // uses the fallback pair.
        if(lang.equals("nl")){
            cancel = context.getString(2131493284);
            upgrade = context.getString(2131495242);
        }

        else if(lang.equals("es")){
            cancel = context.getString(2131493281);
            upgrade = context.getString(2131495239);
        }

        else if(lang.equals("de")){
            cancel = context.getString(2131493279);
            upgrade = context.getString(2131495237);
        }


        else if(lang.equals("fr")){
            cancel = context.getString(2131493282);
            upgrade = context.getString(2131495240);
        }

        else if(lang.equals("it")){
            cancel = context.getString(2131493283);
            upgrade = context.getString(2131495241);
        }

        else if(lang.equals("pt")) {
            cancel = context.getString(2131493285);
            upgrade = context.getString(2131495243);
        }
        else {
            cancel = context.getString(2131493280);
            upgrade = context.getString(2131495238);
        }


        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setView(mtext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "  "+cancel+"  ",  new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, upgrade,  new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
                final Intent intent = new Intent(context, Upgrade.class);
                context.startActivity(intent);
            }
        });
        // Buttons exist only after show(), so the sizes are applied afterwards.
        dialog.show();

        TextView button1  = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        TextView button2  = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if(button1!=null){
            button1.setTextSize(18.0f);
            button2.setTextSize(18.0f);
        }
    }

    /**
     * The text colour follows the darkboolean argument rather than the stored theme preference.
     * setCancelable(false) blocks both the back key and outside touches, so the dialog closes only
     * through its buttons.
     */
    public static void showPromoDialog(final Context context, final String lang, boolean isFree, float factor, float screenInches, boolean darkboolean){

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = li.inflate(2131230778, null);

        LinearLayout main_container = (LinearLayout)dialoglayout.findViewById(2131099859);
        ImageView image = (ImageView)dialoglayout.findViewById(2131099826);
        TextView text1 = (TextView)dialoglayout.findViewById(2131099982);
        TextView text2 = (TextView)dialoglayout.findViewById(2131099983);
        TextView text3 = (TextView)dialoglayout.findViewById(2131099984);
        TextView text4 = (TextView)dialoglayout.findViewById(2131099985);

        int sp =  Math.min((int)(14 + screenInches), 22);
        text1.setTextSize(TypedValue.COMPLEX_UNIT_SP,sp);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_SP,sp);
        text3.setTextSize(TypedValue.COMPLEX_UNIT_SP,sp);
        text4.setTextSize(TypedValue.COMPLEX_UNIT_SP,sp);

        // The image is given a fixed pixel size of 461 by 375 scaled by factor; at factor 2 that
        // is 922 by 750 px.
        image.setLayoutParams(new LinearLayout.LayoutParams((int)(461 * factor), (int)(375 * factor)));

        if(screenInches<4.5) sp = 16;
        else if(screenInches<6.0f) sp = 17;
        else sp= 19;
        text1.setTextSize(TypedValue.COMPLEX_UNIT_SP,sp);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_SP,sp);
        text3.setTextSize(TypedValue.COMPLEX_UNIT_SP,sp);
        text4.setTextSize(TypedValue.COMPLEX_UNIT_SP,sp);

        int textcol = 0;
        if(darkboolean)
            textcol = context.getResources().getColor(2130903059);
        else
            textcol = context.getResources().getColor(2130903060);

        text1.setTextColor(textcol);
        text2.setTextColor(textcol);
        text3.setTextColor(textcol);
        text4.setTextColor(textcol);

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        image.setImageResource(2131034207);

        String upgrade;
        // Title, four texts and the upgrade label come from per-language resources; cs has its own
        // set and unknown codes use the fallback set.
        if(lang.equals("nl")){
            dialog.setTitle(context.getString(2131494633));
            text1.setText(context.getString(2131494601));
            text2.setText(context.getString(2131494609));
            text3.setText(context.getString(2131494617));
            text4.setText(context.getString(2131494625));
            upgrade = context.getString(2131495267);
        }

        else if(lang.equals("es")){
            dialog.setTitle(context.getString(2131494630));
            text1.setText(context.getString(2131494598));
            text2.setText(context.getString(2131494606));
            text3.setText(context.getString(2131494614));
            text4.setText(context.getString(2131494622));
            upgrade = context.getString(2131495264);
        }

        else if(lang.equals("de")){
            dialog.setTitle(context.getString(2131494628));
            text1.setText(context.getString(2131494596));
            text2.setText(context.getString(2131494604));
            text3.setText(context.getString(2131494612));
            text4.setText(context.getString(2131494620));
            upgrade = context.getString(2131495262);
        }


        else if(lang.equals("fr")){
            dialog.setTitle(context.getString(2131494631));
            text1.setText(context.getString(2131494599));
            text2.setText(context.getString(2131494607));
            text3.setText(context.getString(2131494615));
            text4.setText(context.getString(2131494623));
            upgrade = context.getString(2131495265);
        }

        else if(lang.equals("it")){
            dialog.setTitle(context.getString(2131494632));
            text1.setText(context.getString(2131494600));
            text2.setText(context.getString(2131494608));
            text3.setText(context.getString(2131494616));
            text4.setText(context.getString(2131494624));
            upgrade = context.getString(2131495266);
        }

        else if(lang.equals("pt")) {
            dialog.setTitle(context.getString(2131494634));
            text1.setText(context.getString(2131494602));
            text2.setText(context.getString(2131494610));
            text3.setText(context.getString(2131494618));
            text4.setText(context.getString(2131494626));
            upgrade = context.getString(2131495268);
        }
        else if(lang.equals("cs")){
            dialog.setTitle(context.getString(2131494627));
            text1.setText(context.getString(2131494595));
            text2.setText(context.getString(2131494603));
            text3.setText(context.getString(2131494611));
            text4.setText(context.getString(2131494619));
            upgrade = context.getString(2131495261);
        }
        else {
            dialog.setTitle(context.getString(2131494629));
            text1.setText(context.getString(2131494597));
            text2.setText(context.getString(2131494605));
            text3.setText(context.getString(2131494613));
            text4.setText(context.getString(2131494621));
            upgrade = context.getString(2131495263);
        }

        // For free builds the second and fourth texts are hidden and the second text's content is
        // copied into the third slot, so two texts remain: the first and the copy.
        if(isFree) {
            text2.setVisibility(View.GONE);
            text3.setText(text2.getText());
            text4.setVisibility(View.GONE);
        }

        dialog.setView(dialoglayout);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",  new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });
        // The upgrade button exists only for paid builds, so the later resize of the neutral
        // button is guarded by the same flag.
        if(!isFree){
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, upgrade,  new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                    final Intent intent = new Intent(context, Upgrade.class);
                    context.startActivity(intent);
                }
            });
        }



        dialog.show();

        TextView button1  = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if(button1!=null){
            button1.setTextSize(18.0f);

        }
        if(!isFree){
            TextView button2  = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if(button2!=null){
                button2.setTextSize(18.0f);

            }
        }

    }

	/**
	 * Enlarges the toast text by reaching into the toast's default view: the first child of its
	 * layout must be the TextView. When getView returns null the toast still shows at default
	 * size. A view that is not a LinearLayout throws ClassCastException, which is caught and
	 * logged, and that toast is not shown.
	 */
	public static void showToast(Context c, int textsize, float scale, String m){
		try{
			Toast toast = Toast.makeText(c, m, Toast.LENGTH_SHORT);			
			ViewGroup toasttext = (LinearLayout) toast.getView();
			if(null != toasttext){
				TextView mText = ((TextView)toasttext.getChildAt(0));
				if(null != mText){
					mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(textsize+scale));
				}
			}
			toast.show();        
		}catch(Exception e){
			Log.e("debug",e.getMessage());
		}
	}
	
	
	/**
	 * Words are found by lowercasing and splitting on single spaces. A word longer than one
	 * character is stripped of . , : ; ( ) for the lookup, and on a hit its last original
	 * character is put back after the replacement. Example, map {"dr" to "doctor"}: "Ask Dr.
	 * Smith" becomes " ask doctor. smith", with a leading space. If nothing matched, the original
	 * text is returned, original case intact.
	 */
	public static String applySpeechCorrections(String text, Map speechCorrections){
		if (speechCorrections.isEmpty())
			return text;
		StringBuilder sb = new StringBuilder();
		boolean correction = false;
		boolean trailingChar = false;
		String wordtmp = "";
		String[] words = text.toLowerCase().split(" ");
		for (int i = 0; i < words.length; i++) {
			wordtmp = words[i];
			if ((wordtmp.length() > 1) && (wordtmp.matches(".*[.,:;()].*"))) {
				trailingChar = true;
				wordtmp = wordtmp.replaceAll("[.,:;()]", "");
			}
			if (speechCorrections.containsKey(wordtmp)) {
				correction = true;
				sb.append(" " + speechCorrections.get(wordtmp));
				if (trailingChar) {
					sb.append(words[i].substring(words[i].length() - 1));
				}
			} else {
				sb.append(" " + words[i]);
			}
			trailingChar = false;
		}
		if (correction)
			return sb.toString();
		return text;
	}

	/**
	 * Sentence boundaries come from BreakIterator for the device's default locale, and each span
	 * is trimmed. "Hi. How are you?" gives ["Hi.", "How are you?"]; an empty string gives an empty
	 * list because next() returns DONE at once.
	 */
	public static List splitSentences(String speak){
		List list = new ArrayList();
		
		BreakIterator iterator = BreakIterator.getSentenceInstance(Locale.getDefault());  
		
		iterator.setText(speak);  

		int start = iterator.first();  
		for (int end = iterator.next();  
				end != BreakIterator.DONE;  
				start = end, end = iterator.next()) {  
			String trimmed = speak.substring(start,end).trim();
			list.add(trimmed);
		} 
		
		return list;
	}

    public static void sendFeedbackEmail(Context context, String subject, String version, String language, String voice, String engine, float screenInches){
		// The engine gets the same star marker as in the voice info dialog when Google TTS is
		// enabled but not the engine in use.
		if(isGoogleTtsEnabled(context) && !engine.equals("com.google.android.tts"))
			engine += "*";
		
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// The current STREAM_MUSIC volume index is written right after the engine name on the
		// body's Engine line.
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		List targetedShareIntents = new ArrayList();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
		// If no activity handles plain-text sends at all, the method returns without opening
		// anything or showing a message.
		if (!resInfo.isEmpty()){
			for (ResolveInfo info : resInfo){
				Intent targetedShare = new Intent(Intent.ACTION_SEND);
				targetedShare.setType("text/plain");
				// only mail apps are offered
				if (info.activityInfo.packageName.toLowerCase().contains("mail") || 
						info.activityInfo.packageName.toLowerCase().equals("com.google.android.gm") ||
						info.activityInfo.packageName.toLowerCase().equals("com.microsoft.office.outlook")){
					// Each kept app gets its own intent with the fixed recipient, subject and a
					// body of device, version, language, voice and engine details; setPackage
					// binds it to that one app.
					targetedShare.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-feedback.example"});
					targetedShare.putExtra(Intent.EXTRA_SUBJECT,subject);
					String intro = "Manufacturer: " + Build.MANUFACTURER +
							"\nDevice: " + Build.MODEL + ", " + Build.DEVICE +
							"\nAndroid version: " + Build.VERSION.RELEASE +
							"\nApp version: " + version +
							"\nLanguage: " + language;
					// The voice line is left out only for an empty string; a stored "default" is
					// still written.
					if(!voice.equals(""))
					intro += "\nVoice: "+voice;
			    	targetedShare.putExtra(Intent.EXTRA_TEXT, intro +
					"\nEngine: " + engine + " " + volume +
					"\n________________________________\n\n");
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
			}
			if(targetedShareIntents.size()!=0){
				// The last intent is removed and becomes the chooser's main intent, and the rest
				// go in EXTRA_INITIAL_INTENTS, so each mail app appears once in the chooser.
				Intent chooserIntent = Intent.createChooser((Intent) targetedShareIntents.remove(targetedShareIntents.size()-1), subject);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targetedShareIntents.toArray(new Parcelable[] {}));
                context.startActivity(chooserIntent);
			}
			else{
				// Shown when apps handle plain-text sends but none of them passed the mail filter.
				showInfoDialog(context,18,screenInches,"No email client installed.",subject);
			}
		}
	}
}
