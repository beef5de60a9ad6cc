/*
 * Runs a four-page setup wizard on a pager with swiping turned off, so pages change only through
 * the buttons and the option callback. Pages 0 and 3 are WizardTipoBloqueioFragment with two
 * different layouts, page 1 is the PIN/pattern fragment, and page 2 is the ads fragment; selecting
 * page 3 ends the wizard at once. The page fragments report choices through onOptionSelected. That
 * method moves the pager, stores the none lock type, and passes the option on to the page-1
 * fragment kept in the fragments array. A page-change listener keeps the buttons, the indicator
 * dots and the pager background in step with the current page.
 */
package br.com.galdavio.android.alarmeantifurto.preferences;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.galdavio.android.alarmeantifurto.R;
import br.com.galdavio.android.alarmeantifurto.util.AdsUtil;
import br.com.galdavio.android.alarmeantifurto.util.Util;

import com.nineoldandroids.view.ViewHelper;

/**
 * Implements OnOptionSelectedListener so that the cast in WizardPinPatternFragment.onAttach
 * succeeds when its pages are hosted here.
 */
public class WizardBloqueioActivity extends AppCompatActivity implements OnOptionSelectedListener {

    /**
     * The number of pages in the ViewPager
     */
    private static final int NUM_PAGES = 4;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPagerGaldavio pager;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a {@link FragmentStatePagerAdapter}
     * derivative.
     */
    PagerAdapter pagerAdapter;

    /**
     * Transparent or color, depending on the current fragment displayed
     */
    boolean backgroundColored = true;

    /**
     * The container Layout for the circle indicators
     */
    LinearLayout circles;

    /**
     * onPageSelected makes only one of skip or done visible for each handled page and hides next
     * on every one of them, though a click on next still advances one page.
     */
    Button skipButton;
    Button doneButton;
    ImageButton nextButton;

    /**
     * Adds NUM_PAGES - 1 = 3 dots, one for each page except page 3, which closes the wizard as
     * soon as it is selected, then highlights dot 0. It must run after setContentView because it
     * looks up R.id.circles.
     */
    private void setupIndicators() {
        // Retrieve the ViewGroup for placing the ImageView in
        circles = findViewById(R.id.circles);

        // Converts 5 dp to pixels, rounding to the nearest pixel by adding 0.5 before the int
        // cast: a density of 1.5 gives 7.5 + 0.5 = 8 px.
        int padding = (int) (getResources().getDisplayMetrics().density * 5 + 0.5f);

        // Create NUM_PAGES - 1 circle ImageViews
        for (int i = 0; i < NUM_PAGES - 1; ++i) {
            ImageView circle = new ImageView(this);
            circle.setImageResource(R.drawable.ic_swipe_indicator_white_18dp);
            circle.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            circle.setAdjustViewBounds(true);
            circle.setPadding(padding, 0, padding, 0);
            circles.addView(circle);
        }

        // Select the first indicator
        updateIndicators(0);
    }

    /**
     * Tints the dot at position with the accent colour and clears the tint on the rest. For
     * position 3 no dot matches, so all three end up transparent. It assumes circles already holds
     * three children, which setupIndicators guarantees.
     */
    private void updateIndicators(final int position) {
        if(position < NUM_PAGES){
            for (int i = 0; i < NUM_PAGES - 1; ++i) {
                ImageView circle = (ImageView) circles.getChildAt(i);
                if (i == position) {
                    circle.setColorFilter(getResources().getColor(R.color.colorAccent));
                } else {
                    circle.setColorFilter(getResources().getColor(android.R.color.transparent));
                }
            }
        }
    }

    /**
     * Latest fragment built for each page index, filled by the adapter. A slot stays null until
     * the adapter creates that page, and onOptionSelected reads slot 1.
     */
    private Fragment[] fragments = new Fragment[NUM_PAGES];

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Non-premium users get AdsUtil.loadAd here, paired with the AdsUtil.showAd call in
        // finishWizard.
        if(!Util.isPremium) {
            //carrega
            AdsUtil.loadAd();
        }

        // Translucent status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // requestWindowFeature has to come before setContentView; Android throws if the content
        // has already been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tutorial);

        skipButton = findViewById(R.id.skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip and done both end the wizard the same way, including the ad step in
                // finishWizard.
                finishWizard();
            }
        });
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward one page with animation. Because swiping is disabled below,
                // setCurrentItem calls like this one are the only way to change pages.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });
        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWizard();
            }
        });

        // Instantiate a ViewPager and a PagerAdapter.
        pager = findViewById(R.id.pager);
        // The adapter is built with the support FragmentManager, since its pages are support
        // Fragments.
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // false keeps the normal drawing order, and CrossfadePageTransformer replaces the default
        // slide with the fade set up below.
        pager.setPageTransformer(false, new CrossfadePageTransformer());
        // Disables swiping between pages; setCurrentItem still works because ViewPagerGaldavio
        // blocks only touch events.
        pager.setCanScroll(false);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

                // Only the move from page 2 toward page 3 clears the background, so position 2
                // with offset 0.3 turns it transparent, while position 1 with offset 0.9 restores
                // the light primary colour. backgroundColored makes each change happen once, not
                // on every scroll frame.
                if(position == 2 && positionOffset > 0){
                    if (backgroundColored){
                        pager.setBackgroundColor(Color.TRANSPARENT);
                        backgroundColored = false;
                    }
                }else {
                    if(!backgroundColored) {
                        pager.setBackgroundColor(getResources().getColor(R.color.primary_material_light));
                        backgroundColored = true;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

                // Page 0 shows skip, and page 1 (the position < 2 branch, since 0 is handled
                // first) also shows skip. Page 2 shows done, and selecting page 3 ends the wizard,
                // so the user never stays on it.
                updateIndicators(position);
                if(position == 0) {
                    pager.setCanScroll(false);
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.GONE);
                }else if(position == 2){
                    skipButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                }else if(position < 2){
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.GONE);
                }else if(position == 3){
                    finishWizard();
                }
            }
        });

        setupIndicators();
    }

    private void finishWizard() {
        // Premium users close without the ad call.
        if(!Util.isPremium)
            AdsUtil.showAd(WizardBloqueioActivity.this);
        finish();
        // This must come right after finish() for the fade to replace the default closing
        // animation.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pager != null) {
            // Removes the page-change listener, whose callbacks work on this activity's pager and
            // buttons.
            pager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the page fragments by index. FragmentStatePagerAdapter can destroy and rebuild
     * off-screen pages, so both getItem and instantiateItem write the current instance into
     * fragments.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Any position outside 0..3 falls through and returns null; getCount keeps the pager
            // from asking for one.
            switch (position) {

                case 0:
                    fragment = WizardTipoBloqueioFragment.newInstance(R.layout.wizard_tipo_bloqueio_fragment);
                    fragments[position] = fragment;
                    break;
                case 1:
                    fragment = WizardPinPatternFragment.newInstance(R.layout.activity_pin_and_pattern);
                    fragments[position] = fragment;
                    break;
                case 2:
                    fragment = WizardAdsFragment.newInstance(R.layout.wizard_ads_fragment);
                    fragments[position] = fragment;
                    break;
                case 3:
                    // Page 3 reuses WizardTipoBloqueioFragment with the finish layout. It appears
                    // only during the transition, because selecting it calls finishWizard.
                    fragment = WizardTipoBloqueioFragment.newInstance(R.layout.wizard_finish_fragment);
                    fragments[position] = fragment;
                    break;
            }
            return fragment;
        }

        /**
         * Pages restored after a rotation skip getItem, so every page is recorded here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            fragments[position] = (Fragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Four pages, and setupIndicators and updateIndicators size their loops from the same
            // constant.
            return NUM_PAGES;
        }
    }

    /**
     * For pages within one width of the centre, it cancels the pager's own slide so that pages
     * stack in place, then slides and fades the child views found on each page.
     */
    public class CrossfadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();

            // Each page layout holds only some of these ids. The missing ones come back null, and
            // the checks below skip them.
            View layoutAds = page.findViewById(R.id.layoutAds);
            View layoutTipoBloqueio = page.findViewById(R.id.layoutTipoBloqueio);
            View layoutPattern = page.findViewById(R.id.layoutPattern);
            View layoutPin = page.findViewById(R.id.layoutPin);
            View layoutListaBotoes = page.findViewById(R.id.layoutListaBotoes);
            View indicator_dots = page.findViewById(R.id.indicator_dots);
            View pin_lock_view = page.findViewById(R.id.pin_lock_view);
            View txtMensagem = page.findViewById(R.id.txtMensagem);
            View lock_9_view = page.findViewById(R.id.lock_9_view);
            View heading = page.findViewById(R.id.heading);
            View content = page.findViewById(R.id.content);
            View imgIconePin = page.findViewById(R.id.imgIconeAppPin);
            View imgIconePattern = page.findViewById(R.id.imgIconeAppPattern);
            View imgIconeApp = page.findViewById(R.id.imgIconeApp);

            // Shifting the page by -position widths holds it still on screen: at position 0.25
            // with a 1000 px page, the page gets -250 px, cancelling the pager's +250 px offset.
            if (0 <= position && position < 1) {
                ViewHelper.setTranslationX(page, pageWidth * -position);
            }
            if (-1 < position && position < 0) {
                ViewHelper.setTranslationX(page, pageWidth * -position);
            }

            // Pages one full width away or more, and a page that has settled at 0, get no child
            // transforms in this call.
            if (position <= -1 || position >= 1 || position == 0) {
                return;
            }


            if(layoutAds != null){
                // Alpha falls linearly from 1 at the centre to 0 one page away, so position -0.4
                // gives 0.6.
                ViewHelper.setAlpha(layoutAds, 1 - Math.abs(position));
            }

            if(layoutTipoBloqueio != null){
                ViewHelper.setAlpha(layoutTipoBloqueio, 1 - Math.abs(position));
            }

            if(layoutPattern != null){
                ViewHelper.setAlpha(layoutPattern, 1 - Math.abs(position));
            }

            if(layoutPin != null){
                ViewHelper.setAlpha(layoutPin, 1 - Math.abs(position));
            }

            if(layoutListaBotoes != null){
                // Child views move by pageWidth * position against the page's cancelling offset:
                // at 0.25 on a 1000 px page, this row sits 250 px to the right with alpha 0.75.
                ViewHelper.setTranslationX(layoutListaBotoes, pageWidth * position);
                ViewHelper.setAlpha(layoutListaBotoes, 1 - Math.abs(position));
            }

            if(txtMensagem != null){
                ViewHelper.setTranslationX(txtMensagem, pageWidth * position);
                ViewHelper.setAlpha(txtMensagem, 1 - Math.abs(position));
            }

            if(lock_9_view != null){
                ViewHelper.setTranslationX(lock_9_view, pageWidth * position);
                ViewHelper.setAlpha(lock_9_view, 1 - Math.abs(position));
            }

            if(indicator_dots != null){
                ViewHelper.setTranslationX(indicator_dots, pageWidth * position);
                ViewHelper.setAlpha(indicator_dots, 1 - Math.abs(position));
            }

            if(pin_lock_view != null){
                ViewHelper.setTranslationX(pin_lock_view, pageWidth * position);
                ViewHelper.setAlpha(pin_lock_view, 1 - Math.abs(position));
            }

            if(heading != null){
                ViewHelper.setTranslationX(heading, pageWidth * position);
                ViewHelper.setAlpha(heading, 1 - Math.abs(position));
            }

            if(content != null){
                ViewHelper.setTranslationX(content, pageWidth * position);
                ViewHelper.setAlpha(content, 1 - Math.abs(position));
            }

            if(imgIconePin != null){
                // Icons move half as far. pageWidth / 2 is integer division, so a 1001 px page
                // uses 500, and position 0.25 gives 125 px.
                ViewHelper.setTranslationX(imgIconePin, pageWidth /2 * position);
                ViewHelper.setAlpha(imgIconePin, 1 - Math.abs(position));
            }

            if(imgIconePattern != null){
                ViewHelper.setTranslationX(imgIconePattern, pageWidth /2 * position);
                ViewHelper.setAlpha(imgIconePattern, 1 - Math.abs(position));
            }

            if(imgIconeApp != null){
                ViewHelper.setTranslationX(imgIconeApp, pageWidth /2 * position);
                ViewHelper.setAlpha(imgIconeApp, 1 - Math.abs(position));
            }
        }
    }

    /**
     * NEXT_PAGE advances one page, FINISH closes the wizard, and NENHUM jumps straight to page 2
     * and saves the none lock type. PIN and DESENHO change no page here.
     */
    @Override
    public void onOptionSelected(MessageEvent.option option) {

        if(option == MessageEvent.option.NEXT_PAGE) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }else if(option == MessageEvent.option.FINISH){
            finishWizard();
        }else if(option == MessageEvent.option.NENHUM){
            pager.setCurrentItem(2, true);	/* 3rd item */

            // NENHUM is written to the same KEY_TIPO_BLOQUEIO preference that the PIN and pattern
            // flows set on confirmation.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit().putString(getString(R.string.KEY_TIPO_BLOQUEIO), getString(R.string.VALUE_NENHUM)).apply();
        }

        // Every option, including the three above, is passed on to the page-1 fragment, whose
        // showOption acts only on PIN and DESENHO. The slot is null until the adapter has built
        // page 1, hence the check.
        final WizardPinPatternFragment wizardPinPatternFragment = (WizardPinPatternFragment)fragments[1];
        if(wizardPinPatternFragment != null){
            wizardPinPatternFragment.showOption(option);
        }
    }
}
