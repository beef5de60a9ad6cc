/*
 * Tests the lock wizard under Robolectric, opened from the settings screen's lock type entry.
 * Buttons on page 0 pick a PIN, a pattern or none. A PIN or pattern must be entered twice and is
 * then stored, leading to page 2, which shows ads and sells their removal. Premium and billing are
 * static flags in Util that each test sets, with the billing processor swapped for a subclass that
 * records the product asked for.
 */
package br.com.galdavio.android.alarmeantifurto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.galdavio.android.alarmeantifurto.activity.PreferencesActivity;
import br.com.galdavio.android.alarmeantifurto.preferences.WizardBloqueioActivity;
import br.com.galdavio.android.alarmeantifurto.util.AdsUtil;
import br.com.galdavio.android.alarmeantifurto.util.Util;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The product id that the overriding purchase() saw, or null before any purchase.
     */
    private String purchased;

    @Before
    public void setUp() {
        // Util's static flags outlive a test in the same JVM, so they are reset here to keep one
        // test's premium or billing state from reaching the next.
        Util.isPremium = false;
        Util.billingAvailable = false;
    }

    private String s(int id) {
        return app.getString(id);
    }

    /** Opens the wizard from the settings screen's lock type entry. */
    private Activity open() {
        // Built without an Intent, unlike PreferencesTest, which goes through the main screen.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragLayout);
        fragment.findPreference(s(R.string.KEY_TIPO_BLOQUEIO)).performClick();
        // The wizard gets the Intent that the settings screen started for result.
        return Robolectric.buildActivity(WizardBloqueioActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void click(Activity wizard, int id) {
        wizard.findViewById(id).performClick();
        // Idling runs posted work such as page changes and shown toasts before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int page(Activity wizard) {
        return ((ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem();
    }

    private static String text(Activity wizard, int id) {
        return ((TextView) wizard.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageChoosesLockTypeOrSkips() {
        Activity wizard = open();
        click(wizard, R.id.btnPin);
        assertEquals(1, page(wizard));
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.layoutPin).getVisibility());
        assertEquals(View.GONE, wizard.findViewById(R.id.layoutPattern).getVisibility());

        wizard = open();
        click(wizard, R.id.btnDesenho);
        assertEquals(1, page(wizard));
        assertEquals(View.GONE, wizard.findViewById(R.id.layoutPin).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.layoutPattern).getVisibility());

        wizard = open();
        click(wizard, R.id.btnNenhum);
        // Choosing none stores VALUE_NENHUM and jumps straight from page 0 to page 2.
        assertEquals(2, page(wizard));
        assertEquals(s(R.string.VALUE_NENHUM), prefs.getString(s(R.string.KEY_TIPO_BLOQUEIO), null));

        wizard = open();
        click(wizard, R.id.skip);
        assertTrue(wizard.isFinishing());

        // After a rotation the restored pages still take the choice.
        wizard = Robolectric.buildActivity(WizardBloqueioActivity.class).setup().recreate().get();
        click(wizard, R.id.btnDesenho);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.layoutPattern).getVisibility());
    }

    @Test
    public void pinIsEnteredTwiceAndSaved() {
        Activity wizard = open();
        click(wizard, R.id.btnPin);
        View keypad = wizard.findViewById(R.id.pin_lock_view);
        ViewGroup dots = wizard.findViewById(R.id.indicator_dots);

        Telas.digitar(keypad, "12");
        // Four dots means a four-digit PIN; after "12" only dots 0 and 1 are lit.
        assertEquals(4, dots.getChildCount());
        assertTrue(dots.getChildAt(1).isActivated());
        assertFalse(dots.getChildAt(2).isActivated());
        Telas.digitar(keypad, "34");
        // The fourth digit asks for confirmation and clears the dots.
        assertEquals(s(R.string.confirme_o_pin), text(wizard, R.id.txtMensagemPin));
        assertFalse(dots.getChildAt(0).isActivated());

        // "1243" differs from "1234", so a toast shows and the wizard asks for a new PIN; the next
        // entry must be given twice again.
        Telas.digitar(keypad, "1243");
        assertEquals(s(R.string.pin_incorreto), ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.digite_o_pin), text(wizard, R.id.txtMensagemPin));

        // "12341234" is 1234 followed by its confirmation 1234.
        Telas.digitar(keypad, "12341234");
        assertEquals(s(R.string.VALUE_PIN), prefs.getString(s(R.string.KEY_TIPO_BLOQUEIO), null));
        assertEquals("1234", prefs.getString(s(R.string.KEY_PASSWORD_PIN), null));
        assertEquals(2, page(wizard));
    }

    @Test
    public void premiumUserFinishesRightAfterSaving() {
        Util.isPremium = true;
        Activity wizard = open();
        click(wizard, R.id.btnPin);
        // "5566" twice; premium users skip the ads page and the wizard finishes at once.
        Telas.digitar(wizard.findViewById(R.id.pin_lock_view), "55665566");
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void patternIsDrawnTwiceAndSaved() {
        Activity wizard = open();
        click(wizard, R.id.btnDesenho);
        View grid = wizard.findViewById(R.id.lock_9_view);

        // Nodes 1, 4 and 7 run down the left column and 8 is bottom centre, so the grid reports
        // "1478".
        Telas.desenhar(grid, 1, 4, 7, 8);
        assertEquals(s(R.string.confirme_o_padrao), text(wizard, R.id.txtMensagem));
        // "147" differs from "1478", so the first drawing is dropped.
        Telas.desenhar(grid, 1, 4, 7);
        assertEquals(s(R.string.padrao_incorreto), ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.desenhe_o_padrao), text(wizard, R.id.txtMensagem));

        Telas.desenhar(grid, 1, 4, 7, 8);
        Telas.desenhar(grid, 1, 4, 7, 8);
        assertEquals(s(R.string.VALUE_PATTERN), prefs.getString(s(R.string.KEY_TIPO_BLOQUEIO), null));
        assertEquals("1478", prefs.getString(s(R.string.KEY_PASSWORD_PATTERN), null));
        assertEquals(2, page(wizard));
    }

    @Test
    public void adsPageShowsBannerSellsRemovalAndShowsInterstitialOnDone() {
        Activity wizard = open();
        // The interstitial is already loaded when the wizard opens.
        assertTrue(AdsUtil.interstitialAd.isLoaded());
        click(wizard, R.id.btnNenhum);
        // For a non-premium user, page 2's layout gets the banner as its first child.
        assertTrue(((ViewGroup) wizard.findViewById(R.id.LinearLayout_wizard)).getChildAt(0) instanceof AdView);

        click(wizard, R.id.btnRemoverPropagandaPager);
        // setUp left billing unavailable, so the removal button only shows "try again later".
        assertEquals(s(R.string.tente_novamente_mais_tarde), ShadowToast.getTextOfLatestToast());

        Util.billingAvailable = true;
        // The subclass records the product id. Its super call returns false, so the purchase never
        // completes and isPremium stays false.
        Util.billingHelper = new BillingProcessor(app) {
            @Override
            public boolean purchase(Activity activity, String productId) {
                purchased = productId;
                return super.purchase(activity, productId);
            }
        };
        click(wizard, R.id.btnRemoverPropagandaPager);
        assertEquals("retirar_propagandas_alarmeantifurto", purchased);
        assertFalse(Util.isPremium);

        click(wizard, R.id.done);
        // Done shows the interstitial, which clears its loaded flag, and then finishes.
        assertFalse(AdsUtil.interstitialAd.isLoaded());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void pagesDoNotSwipeAndDotsFollowThePage() {
        Activity wizard = open();
        ViewGroup circles = wizard.findViewById(R.id.circles);
        // Filters are compared with equals, so the current page's dot must carry a filter of the
        // accent colour in SRC_ATOP mode.
        PorterDuffColorFilter accent = new PorterDuffColorFilter(wizard.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        assertEquals(accent, ((ImageView) circles.getChildAt(0)).getColorFilter());

        long now = SystemClock.uptimeMillis();
        // The pager refuses a touch down, so pages change only through buttons.
        assertFalse(wizard.findViewById(R.id.pager).onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0)));

        click(wizard, R.id.btnNenhum);
        // After the jump to page 2, dot 2 carries the accent and dot 0 no longer does.
        assertEquals(accent, ((ImageView) circles.getChildAt(2)).getColorFilter());
        assertFalse(accent.equals(((ImageView) circles.getChildAt(0)).getColorFilter()));
    }
}
