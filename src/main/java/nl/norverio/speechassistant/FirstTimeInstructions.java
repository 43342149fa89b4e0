/*
 * Runs a swipeable first-run instruction screen. onCreate reads the screen diagonal and app
 * language from the default shared preferences and loads the matching strings through
 * loadLocalizedStrings. It then hands them to InstructionPagerAdapter, which inflates one shared
 * page layout per position and sizes its padding, text and images by diagonal and display density.
 * Swipes reach showPage through the page-change listener, while the arrow buttons and the back key
 * go through showNextPage and showPreviousPage, which call showPage themselves before moving the
 * pager. showPage keeps the dots, the previous button and the next button's look in step with the
 * page and records which pages were seen, so onBackPressed can refuse to close early; Czech gets
 * two pages instead of three, and unlisted codes fall back to English.
 */
package nl.norverio.speechassistant;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class FirstTimeInstructions extends Activity {
	private ViewPager viewPager;
	/**
	 * Screen diagonal in inches as stored under "screeninches"; every size bucket in this class
	 * compares against it, and a missing value reads as 1.0, which lands in the smallest buckets.
	 */
	private float screenInches;
	private float scaleWidth;
	/**
	 * Display density factor; sizes are converted from dp to pixels as (int)(dp * density + 0.5f),
	 * so 15dp at density 2 becomes 30px and at density 1.5 becomes 23px.
	 */
	private float density;
	/**
	 * Value of the "apptaal" preference; "cs" changes the page count and the indicator handling,
	 * and the default "xxx" matches no branch and so selects English.
	 */
	private String languageCode;

	private RelativeLayout rootLayout;
	/**
	 * Dots under the pager; showPage swaps their drawables so that only the current page's dot
	 * uses the selected image.
	 */
	private ImageView pageIndicator1;
	private ImageView pageIndicator2;
	private ImageView pageIndicator3;

	/**
	 * Arrow buttons around the pager; nextButton also serves as the labelled resume button on the
	 * last page.
	 */
	private Button prevButton;
	private Button nextButton;

	/**
	 * Page texts filled by loadLocalizedStrings; instantiateItem reads them, so they must be set
	 * before the adapter builds any page.
	 */
	private String introTitle;
	private String introText1;
	private String introText2;
	private String introText3;
	private String introText4;
	private String pageTwoTitle;
	private String pageTwoText;
	private String pageOneText;
	private String pageOneTitle;

	/**
	 * Set by showPage when the matching page is styled and read only by onBackPressed to decide
	 * whether back may close the screen.
	 */
	private boolean visitedPageOne = false;
	private boolean visitedPageTwo = false;
	
	/**
	 * Builds each instruction page from one shared layout, choosing content and sizes from the
	 * position and from the enclosing activity's screenInches, density and languageCode.
	 */
	private class InstructionPagerAdapter extends PagerAdapter {

		private Context context;
		LayoutInflater inflater;

		public InstructionPagerAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Czech has no image page, so its pager holds only the intro and the final page.
			return languageCode.equals("cs") ? 2 : 3; 
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page view itself as the page key, so an
			// identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View viewItem = inflater.inflate(R.layout.first_time_instruction_page, container, false);
			RelativeLayout rootLayout = (RelativeLayout) viewItem.findViewById(R.id.rootlayout);
			TextView txtHeader = (TextView) viewItem.findViewById(R.id.txtHeader);
			TextView txtText1 = (TextView) viewItem.findViewById(R.id.txtPageText1);
			TextView txtText2 = (TextView) viewItem.findViewById(R.id.txtPageText2);
			TextView txtText3 = (TextView) viewItem.findViewById(R.id.txtPageText3);
			TextView txtText4 = (TextView) viewItem.findViewById(R.id.txtPageText4);
			ImageView imgIndication1 = (ImageView) viewItem.findViewById(R.id.imgIndication1);
			ImageView imgIndication2 = (ImageView) viewItem.findViewById(R.id.imgIndication2);

			// Extra top padding in dp for large portrait screens; only the two larger padding
			// buckets add it, so it takes effect only above 6.5 inches.
			int addition = 0;
			if (screenInches > 6.5
					&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				addition = 40;
			}
			// Bottom padding is always zero while the other sides grow with the diagonal; for
			// example, a 7-inch portrait screen at density 2 gets left 80px, top (40 + 40) * 2 =
			// 160px and right 80px.
			if (screenInches < 4.2) {
				rootLayout.setPadding((int) (15 * density + 0.5f), (int) ((15) * density + 0.5f),
						(int) (15 * density + 0.5f), 0);
			} else if (screenInches < 5.7) {
				rootLayout.setPadding((int) (20 * density + 0.5f), (int) (20 * density + 0.5f),
						(int) (15 * density + 0.5f), 0);
			} else if (screenInches < 8.5) {
				rootLayout.setPadding((int) (40 * density + 0.5f), (int) ((40 + addition) * density + 0.5f),
						(int) (40 * density + 0.5f), 0);
			} else {
				rootLayout.setPadding((int) (60 * density + 0.5f), (int) ((40 + addition) * density + 0.5f),
						(int) (60 * density + 0.5f), 0);
			}

			// Body size in dp grows one step per inch up to a cap of 23, then small screens shrink
			// and 6.5–7.5 inch screens grow: 5.0 inches gives 18 - 0.5 = 17.5, 7.0 gives 20 + 1 =
			// 21, and 10 inches stays at 23.
			float textSize = Math.min(13f + screenInches, 23f);
			if (screenInches < 4.2) {
				textSize -= 1f;
			} else if (screenInches < 5.7) {
				textSize -= 0.5f;
			}
			if (screenInches > 6.5 && screenInches < 7.5) {
				textSize += 1f;
			}
			txtText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			txtText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			txtText3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			txtText4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

			// Position 0 is the intro, with four paragraphs and a slightly larger header than the
			// other pages.
			if (position == 0) {
				if (screenInches > 6) {
					txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 3f);
				} else {
					txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 2.5f);
				}
				txtHeader.setText(introTitle);
				// Only the intro texts go through Html.fromHtml; the other pages set their strings
				// as plain text.
				txtText1.setText(Html.fromHtml(introText1));
				txtText2.setText(Html.fromHtml(introText2));
				txtText3.setText(Html.fromHtml(introText3));
				txtText4.setText(Html.fromHtml(introText4));
				// The shared page layout carries both images on every page, so pages that show
				// none must hide them.
				imgIndication1.setVisibility(ImageView.GONE);
				imgIndication2.setVisibility(ImageView.GONE);
			} else if (position == 1  && !languageCode.equals("cs")) {
				if (screenInches > 6) {
					txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 2f);
					txtText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 2f);
				} else {
					txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 1f);
					txtText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 1f);
				}
				txtHeader.setText(pageOneTitle);
				txtText1.setText(pageOneText);

				// Each image is width wide and twice as tall; for example, 5 inches at density 2
				// gives width 380px, height 760px and a top margin of 20px.
				int width = 0;
				int margin = 0;
				if (screenInches < 4.2) {
					width = (int) (160 * density + 0.5f);
					margin = (int) ((0 * density) + 0.5f);
				} else if (screenInches < 6) {
					width = (int) (190 * density + 0.5f);
					margin = (int) ((10 * density) + 0.5f);
				} else if (screenInches < 7.5) {
					width = (int) (220 * density + 0.5f);
					margin = (int) ((20 * density) + 0.5f);
				} else if (screenInches < 9) {
					width = (int) (240 * density + 0.5f);
					margin = (int) ((25 * density) + 0.5f);
				} else {
					width = (int) (280 * density + 0.5f);
					margin = (int) ((25 * density) + 0.5f);
				}

				RelativeLayout.LayoutParams rparamsImage1 = new RelativeLayout.LayoutParams(width, 2 * width);
				rparamsImage1.topMargin = margin;
				rparamsImage1.bottomMargin = (int) ((10 * density) + 0.5f);
				// Anchoring below the first paragraph keeps the images under the text whatever its
				// length.
				rparamsImage1.addRule(RelativeLayout.BELOW, R.id.txtPageText1);
				imgIndication1.setLayoutParams(rparamsImage1);

				RelativeLayout.LayoutParams rparamsImage2 = new RelativeLayout.LayoutParams(width, 2 * width);
				// On screens above 5.7 inches, or in landscape, the second image sits beside the
				// first; otherwise it is stacked under it.
				if (screenInches > 5.7 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					rparamsImage2.topMargin = margin;
					rparamsImage2.leftMargin = (int) ((20 * density) + 0.5f);
					rparamsImage2.addRule(RelativeLayout.BELOW, R.id.txtPageText1);
					rparamsImage2.addRule(RelativeLayout.RIGHT_OF, R.id.imgIndication1);
				} else {
					rparamsImage2.addRule(RelativeLayout.BELOW, R.id.imgIndication1);
				}
				imgIndication2.setLayoutParams(rparamsImage2);

				// The image page uses only the first paragraph.
				txtText2.setVisibility(TextView.GONE);
				txtText3.setVisibility(TextView.GONE);
				txtText4.setVisibility(TextView.GONE);
			} else {
				if (screenInches > 6) {
					txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 2f);
				} else {
					txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 1.5f);
				}
				txtHeader.setText(pageTwoTitle);
				txtText1.setText(pageTwoText);
				txtText2.setVisibility(TextView.GONE);
				txtText3.setVisibility(TextView.GONE);
				txtText4.setVisibility(TextView.GONE);

				imgIndication1.setVisibility(ImageView.GONE);
				imgIndication2.setVisibility(ImageView.GONE);
			}

			// instantiateItem must attach the page to the container itself; destroyItem removes it
			// again when the pager drops the position.
			container.addView(viewItem);
			return viewItem;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
	
	/**
	 * Advances one page and closes the activity once past the last page; showPage is called
	 * directly, so the indicators and buttons change along with the animated move.
	 */
	private void showNextPage() {
		int nextItem = viewPager.getCurrentItem() + 1;
		if (nextItem >= viewPager.getAdapter().getCount()){
			finish();
		}
		showPage(nextItem);
		viewPager.setCurrentItem(nextItem, true);		
	}

	/**
	 * Steps back one page, wrapping from the first page to the last.
	 */
	private void showPreviousPage() {
		int prev = viewPager.getCurrentItem() - 1;
		if (prev < 0){
			prev = viewPager.getAdapter().getCount() - 1;
		}
		showPage(prev);
		viewPager.setCurrentItem(prev, true);		
	}

	/**
	 * An index of 2 or higher selects final-page styling; for Czech the listener passes 2 for its
	 * second page, which lights the second dot because the third dot is hidden.
	 */
	private void showPage(final int i) {
		if (i == 0) {
			pageIndicator1.setImageDrawable(getResources().getDrawable(R.drawable.selindicator));
			pageIndicator2.setImageDrawable(getResources().getDrawable(R.drawable.indicator));
			pageIndicator3.setImageDrawable(getResources().getDrawable(R.drawable.indicator));
				
			// On the intro there is nothing to go back to, and the next button shows as a round
			// arrow whose label a transparent text colour hides.
			prevButton.setVisibility(Button.INVISIBLE);
			nextButton.setBackgroundResource(R.drawable.arrowrightroundbutton);
			nextButton.setTextColor(Color.TRANSPARENT);
		} else if (i == 1) {
			visitedPageOne = true;
			pageIndicator1.setImageDrawable(getResources().getDrawable(R.drawable.indicator));
			pageIndicator2.setImageDrawable(getResources().getDrawable(R.drawable.selindicator));
			pageIndicator3.setImageDrawable(getResources().getDrawable(R.drawable.indicator));
			
			prevButton.setVisibility(Button.VISIBLE);
			nextButton.setBackgroundResource(R.drawable.arrowrightroundbutton);
			nextButton.setTextColor(Color.TRANSPARENT);
		} else {
			visitedPageTwo = true;
			// Czech has no image page, so reaching its final page also counts as seeing page one,
			// which lets back close the screen from the intro later.
			if (languageCode.equals("cs")){
				visitedPageOne = true;
				pageIndicator1.setImageDrawable(getResources().getDrawable(R.drawable.indicator));
				pageIndicator2.setImageDrawable(getResources().getDrawable(R.drawable.selindicator));				
			} else {
				pageIndicator1.setImageDrawable(getResources().getDrawable(R.drawable.indicator));
				pageIndicator2.setImageDrawable(getResources().getDrawable(R.drawable.indicator));
				pageIndicator3.setImageDrawable(getResources().getDrawable(R.drawable.selindicator));
			}
			
			prevButton.setVisibility(Button.VISIBLE);
			// On the last page the arrow background is removed and the text turned black, so the
			// localized resume label becomes the visible button.
			nextButton.setBackgroundDrawable(null);
			nextButton.setTextColor(Color.BLACK);
		}

		// Pages 0 and 1 use a square arrow button, 50dp below 6 inches and 60dp otherwise; the
		// final page widens it to 100x50dp to fit the label, with a right margin of 20 or 30dp.
		if (i == 0 || i == 1) {
			RelativeLayout.LayoutParams rparamsNext = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
			rparamsNext.leftMargin = (int) ((15 * density) + 0.5f);
			if (screenInches < 6) {
				rparamsNext.height = rparamsNext.width = (int) ((50 * density) + 0.5f);
			} else {
				rparamsNext.height = rparamsNext.width = (int) ((60 * density) + 0.5f);
			}
			nextButton.setLayoutParams(rparamsNext);			
		} else {
			RelativeLayout.LayoutParams rparamsNext = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
			if (screenInches < 6) {
				rparamsNext.rightMargin = (int) ((20 * density) + 0.5f);
			} else {
				rparamsNext.rightMargin = (int) ((30 * density) + 0.5f);
			}
			rparamsNext.width = (int) ((100 * density) + 0.5f);
			rparamsNext.height = (int) ((50 * density) + 0.5f);
			nextButton.setLayoutParams(rparamsNext);
		}
	}
	
	/**
	 * Fills every page text and the next button label for languageCode; nextButton and
	 * pageIndicator3 must already be bound when this runs.
	 */
	private void loadLocalizedStrings() {
		if (languageCode.equals("nl")) {
			introTitle = getString(R.string.first_time_info_page_title_nl);
			introText1 = getString(R.string.first_time_info_page_intro_text_nl1);
			introText2 = getString(R.string.first_time_info_page_intro_text_nl2);
			introText3 = getString(R.string.first_time_info_page_intro_text_nl3);
			introText4 = getString(R.string.first_time_info_page_intro_text_nl4);
			pageTwoTitle = getString(R.string.first_time_info_page_page_two_title_nl);
			pageTwoText = getString(R.string.first_time_info_page_page_two_text_nl);
			pageOneText = getString(R.string.first_time_info_page_page_one_text_nl);
			pageOneTitle = getString(R.string.first_time_info_page_page_one_title_nl);
			nextButton.setText(getString(R.string.global_resume_button_title_nl));
		} else if (languageCode.equals("es")) {
			introTitle = getString(R.string.first_time_info_page_title_es);
			introText1 = getString(R.string.first_time_info_page_intro_text_es1);
			introText2 = getString(R.string.first_time_info_page_intro_text_es2);
			introText3 = getString(R.string.first_time_info_page_intro_text_es3);
			introText4 = getString(R.string.first_time_info_page_intro_text_es4);
			pageTwoTitle = getString(R.string.first_time_info_page_page_two_title_es);
			pageTwoText = getString(R.string.first_time_info_page_page_two_text_es);
			pageOneText = getString(R.string.first_time_info_page_page_one_text_es);
			pageOneTitle = getString(R.string.first_time_info_page_page_one_title_es);
			nextButton.setText(getString(R.string.global_resume_button_title_es));
		} else if (languageCode.equals("de")) {
			introTitle = getString(R.string.first_time_info_page_title_de);
			introText1 = getString(R.string.first_time_info_page_intro_text_de1);
			introText2 = getString(R.string.first_time_info_page_intro_text_de2);
			introText3 = getString(R.string.first_time_info_page_intro_text_de3);
			introText4 = getString(R.string.first_time_info_page_intro_text_de4);
			pageTwoTitle = getString(R.string.first_time_info_page_page_two_title_de);
			pageTwoText = getString(R.string.first_time_info_page_page_two_text_de);
			pageOneText = getString(R.string.first_time_info_page_page_one_text_de);
			pageOneTitle = getString(R.string.first_time_info_page_page_one_title_de);
			nextButton.setText(getString(R.string.global_resume_button_title_de));
		} else if (languageCode.equals("fr")) {
			introTitle = getString(R.string.first_time_info_page_title_fr);
			introText1 = getString(R.string.first_time_info_page_intro_text_fr1);
			introText2 = getString(R.string.first_time_info_page_intro_text_fr2);
			introText3 = getString(R.string.first_time_info_page_intro_text_fr3);
			introText4 = getString(R.string.first_time_info_page_intro_text_fr4);
			pageTwoTitle = getString(R.string.first_time_info_page_page_two_title_fr);
			pageTwoText = getString(R.string.first_time_info_page_page_two_text_fr);
			pageOneText = getString(R.string.first_time_info_page_page_one_text_fr);
			pageOneTitle = getString(R.string.first_time_info_page_page_one_title_fr);
			nextButton.setText(getString(R.string.global_resume_button_title_fr));
		} else if (languageCode.equals("it")) {
			introTitle = getString(R.string.first_time_info_page_title_it);
			introText1 = getString(R.string.first_time_info_page_intro_text_it1);
			introText2 = getString(R.string.first_time_info_page_intro_text_it2);
			introText3 = getString(R.string.first_time_info_page_intro_text_it3);
			introText4 = getString(R.string.first_time_info_page_intro_text_it4);
			pageTwoTitle = getString(R.string.first_time_info_page_page_two_title_it);
			pageTwoText = getString(R.string.first_time_info_page_page_two_text_it);
			pageOneText = getString(R.string.first_time_info_page_page_one_text_it);
			pageOneTitle = getString(R.string.first_time_info_page_page_one_title_it);
			nextButton.setText(getString(R.string.global_resume_button_title_it));
		} else if (languageCode.equals("pt")) {
			introTitle = getString(R.string.first_time_info_page_title_pt);
			introText1 = getString(R.string.first_time_info_page_intro_text_pt1);
			introText2 = getString(R.string.first_time_info_page_intro_text_pt2);
			introText3 = getString(R.string.first_time_info_page_intro_text_pt3);
			introText4 = getString(R.string.first_time_info_page_intro_text_pt4);
			pageTwoTitle = getString(R.string.first_time_info_page_page_two_title_pt);
			pageTwoText = getString(R.string.first_time_info_page_page_two_text_pt);
			pageOneText = getString(R.string.first_time_info_page_page_one_text_pt);
			pageOneTitle = getString(R.string.first_time_info_page_page_one_title_pt);
			nextButton.setText(getString(R.string.global_resume_button_title_pt));
		} else if (languageCode.equals("cs")) {
			introTitle = getString(R.string.first_time_info_page_title_cs);
			introText1 = getString(R.string.first_time_info_page_intro_text_cs1);
			introText2 = getString(R.string.first_time_info_page_intro_text_cs2);
			introText3 = getString(R.string.first_time_info_page_intro_text_cs3);
			introText4 = getString(R.string.first_time_info_page_intro_text_cs4);
			pageTwoTitle = getString(R.string.first_time_info_page_page_two_title_cs);
			pageTwoText = getString(R.string.first_time_info_page_page_two_text_cs);
			pageOneText = getString(R.string.first_time_info_page_page_one_text_cs);
			pageOneTitle = getString(R.string.first_time_info_page_page_one_title_cs);
			nextButton.setText(getString(R.string.global_resume_button_title_cs));
			// The Czech pager has only two pages, so the third dot is removed from the layout.
			pageIndicator3.setVisibility(ImageView.GONE);
		} else {
			// Any other code, including the "xxx" default, uses English.
			introTitle = getString(R.string.first_time_info_page_title_en);
			introText1 = getString(R.string.first_time_info_page_intro_text_en1);
			introText2 = getString(R.string.first_time_info_page_intro_text_en2);
			introText3 = getString(R.string.first_time_info_page_intro_text_en3);
			introText4 = getString(R.string.first_time_info_page_intro_text_en4);
			pageTwoTitle = getString(R.string.first_time_info_page_page_two_title_en);
			pageTwoText = getString(R.string.first_time_info_page_page_two_text_en);
			pageOneText = getString(R.string.first_time_info_page_page_one_text_en);
			pageOneTitle = getString(R.string.first_time_info_page_page_one_title_en);
			nextButton.setText(getString(R.string.global_resume_button_title_en));
		}
	}

	/**
	 * The clicked view is ignored; advancing and closing are handled by showNextPage.
	 */
	public void doNext(View v){
		showNextPage();
	}

	public void doPrev(View v){
		showPreviousPage();
	}

	/**
	 * Back closes the screen only once the pages after the current one have been seen, and
	 * otherwise moves forward. For example, on the intro with only page one visited, back advances
	 * to page one instead of leaving; positions 2 and above always close.
	 */
	@Override
	public void onBackPressed() {
		if (viewPager.getCurrentItem() == 0){
			if (visitedPageOne && visitedPageTwo){
				super.onBackPressed();
			} else{
				showNextPage();
			}
		} else if (viewPager.getCurrentItem() == 1){
			if (visitedPageTwo){
				super.onBackPressed();
			} else{
				showNextPage();
			}			
		} else if (viewPager.getCurrentItem() == 2){
			super.onBackPressed();
		} else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_time_instructions);

		Window w = getWindow(); 
		// Translucent status and navigation bars let the layout draw behind the system bars.
		w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, 
			WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
			WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);			

		viewPager = (ViewPager) findViewById(R.id.pager);
		rootLayout = (RelativeLayout) findViewById(R.id.rootlayout_main);
		prevButton = (Button) findViewById(R.id.btnPrev);
		nextButton = (Button) findViewById(R.id.btnNext);
		pageIndicator1  = (ImageView) findViewById(R.id.imgPageIndicator1);
		pageIndicator2  = (ImageView) findViewById(R.id.imgPageIndicator2);
		pageIndicator3  = (ImageView) findViewById(R.id.imgPageIndicator3);

		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Size and language come from preferences; the defaults of 1.0 inch and "xxx" select the
		// smallest sizes and English.
		screenInches = prefs.getFloat("screeninches", 1.0f);
		scaleWidth = prefs.getFloat("scalewidth", 1.0f);
		languageCode = prefs.getString("apptaal", "xxx");				
		density = getResources().getDisplayMetrics().density;
		// Must follow the findViewById calls, since it sets the next button's text and may hide
		// the third dot, and must come before setAdapter because the adapter reads the loaded
		// strings.
		loadLocalizedStrings();

		viewPager.setAdapter(new InstructionPagerAdapter(FirstTimeInstructions.this));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int i) {
				/* Small workaround for Czech language so it will not show a page for just an extra image.*/
				if (i == 1 && languageCode.equals("cs")) i = 2;

				showPage(i);
			}
		});

		// The next button's label size follows the same 6.5–7.5 inch bump as the page text;
		// setTextSize without a unit is in sp.
		if (screenInches > 6.5 && screenInches < 7.5){
			nextButton.setTextSize(19f+screenInches);
		} else{
			nextButton.setTextSize(18f+screenInches);
		}
		// The label stays hidden until showPage reaches the final page.
		nextButton.setTextColor(Color.TRANSPARENT);

		// Styles the first page's indicators and buttons directly, before any page change has
		// reached the listener.
		showPage(0);

		int pagerWeight = 8;
		/* pager weight depends on orientation and screen size */
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			pagerWeight = 6;
		} else{
			if (screenInches < 6){
				pagerWeight = 7;
			}
		}

		// A height of 0 with a weight lets the pager take its share of the parent LinearLayout's
		// height: weight 6 in landscape, 7 for portrait screens under 6 inches, and 8 otherwise.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0, pagerWeight);
		viewPager.setLayoutParams(lparams);

		// The previous button is 50dp square up to 8.5 inches and 60dp beyond, and the outer
		// layout gets side padding of 0, 10 or 20dp by the same screen buckets.
		RelativeLayout.LayoutParams rparamsPrev = (RelativeLayout.LayoutParams) prevButton.getLayoutParams();
		if (screenInches < 6) {
			rparamsPrev.height = rparamsPrev.width = (int) ((50 * density) + 0.5f);
			rootLayout.setPadding(0, 0, 0, 0);
		} else if (screenInches < 8.5) {
			rparamsPrev.height = rparamsPrev.width = (int) ((50 * density) + 0.5f);
			rootLayout.setPadding((int) (10 * density + 0.5f), 0, (int) (10 * density + 0.5f), 0);
		} else {
			rparamsPrev.height = rparamsPrev.width = (int) ((60 * density) + 0.5f);
			rootLayout.setPadding((int) (20 * density + 0.5f), 0, (int) (20 * density + 0.5f), 0);
		}
		prevButton.setLayoutParams(rparamsPrev);
	}	
}
