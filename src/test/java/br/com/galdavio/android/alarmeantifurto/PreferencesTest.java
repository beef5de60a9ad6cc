/*
 * Drives the settings screen as a user would under Robolectric: AppActivity's settings button
 * starts PreferencesActivity, and its preference fragment is clicked through list, input and
 * permission dialogs. Results are read back from the default SharedPreferences and from the
 * preference summaries. The sound list is used by position, where 2 is a built-in sound, 3 a
 * personalised file behind the storage permission and 4 text to speech. Permission and settings
 * round trips are played by hand through the activity's shadow, with codes 101 and 102.
 */
package br.com.galdavio.android.alarmeantifurto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SeekBarPreference;
import android.support.v7.preference.TwoStatePreference;
import android.view.MenuItem;

import br.com.galdavio.android.alarmeantifurto.activity.AppActivity;
import br.com.galdavio.android.alarmeantifurto.activity.PreferencesActivity;
import br.com.galdavio.android.alarmeantifurto.preferences.WizardBloqueioActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FileChooserDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Used both to grant the permission in the shadow application and as the permissions argument
     * of onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default file that the preference screen writes to, so reads here see what the fragment
     * stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private PreferencesActivity activity;
    private PreferenceFragmentCompat fragment;

    /** Opens the settings as the main screen does. */
    @Before
    public void setUp() {
        Activity main = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The activity is opened through the main screen's button so that PreferencesActivity gets
        // the Intent that AppActivity builds; getNextStartedActivity takes that Intent from the
        // shadow.
        main.findViewById(R.id.btnConfiguracoes).performClick();
        activity = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The cast fails if R.id.fragLayout holds another kind of fragment.
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragLayout);
    }

    private String s(int id) {
        return app.getString(id);
    }

    private Preference preference(int key) {
        return fragment.findPreference(s(key));
    }

    /**
     * Clicks the sound entry and then the list row at the given position. The looper is idled
     * before the lookup so that the dialog's posted work runs, and again afterwards so that any
     * dialog the choice opens is shown. The returned dialog is the list itself when the choice
     * opens none.
     */
    private MaterialDialog chooseSound(int position) {
        preference(R.string.KEY_SOM).performClick();
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The file chooser is added as a fragment under this tag; idling lets a pending transaction
     * commit, and the result is null when no chooser was added.
     */
    private FileChooserDialog chooser() {
        shadowOf(Looper.getMainLooper()).idle();
        return (FileChooserDialog) activity.getSupportFragmentManager().findFragmentByTag("optional-identifier");
    }

    @Test
    public void opensWithToolbarAndSummaries() {
        // With nothing stored, the summaries show the defaults: no lock type and the first
        // built-in sound.
        assertEquals(s(R.string.VALUE_NENHUM), preference(R.string.KEY_TIPO_BLOQUEIO).getSummary());
        assertEquals(s(R.string.VALUE_SOM_1), preference(R.string.KEY_SOM).getSummary());

        // The home (up) item finishes the settings screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void builtInSoundIsPreselectedAndStored() {
        prefs.edit().putString(s(R.string.KEY_SOM), s(R.string.VALUE_MUDO)).apply();
        preference(R.string.KEY_SOM).performClick();
        // With VALUE_MUDO stored, the list opens with index 0 selected.
        assertEquals(0, ((MaterialDialog) ShadowDialog.getLatestDialog()).getSelectedIndex());

        chooseSound(2);
        assertEquals(s(R.string.VALUE_SOM_2), prefs.getString(s(R.string.KEY_SOM), null));
        assertEquals(s(R.string.VALUE_SOM_2), preference(R.string.KEY_SOM).getSummary());
    }

    @Test
    public void personalizedSoundAsksForStorageThenStoresTheChosenFile() throws Exception {
        // Without storage permission, position 3 only requests the permission with code 101 and
        // opens no chooser yet.
        chooseSound(3);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertNull(chooser());

        // The file is created before the grant so that the chooser's listing includes it.
        File som = new File(Environment.getExternalStorageDirectory(), "sirene.mp3");
        som.createNewFile();
        // The permission is granted in the shadow application and also reported to the callback,
        // so any later permission check agrees with the callback.
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        FileChooserDialog chooser = chooser();
        MaterialDialog files = (MaterialDialog) chooser.getDialog();
        // onSelection is called directly with the file's index in the listing. The stored path is
        // the full path, and the summary reads "personalizado - <path>".
        chooser.onSelection(files, null, files.getItems().indexOf("sirene.mp3"), "sirene.mp3");
        assertEquals(som.getPath(), prefs.getString(s(R.string.KEY_PATH_SOM), null));
        assertEquals(s(R.string.VALUE_PERSONALIZADO), prefs.getString(s(R.string.KEY_SOM), null));
        assertEquals(s(R.string.personalizado) + " - " + som.getPath(), preference(R.string.KEY_SOM).getSummary());
    }

    @Test
    public void permanentDenialLeadsToAppSettingsAndBack() {
        chooseSound(3);
        // The permission request is also recorded as an activity started for result with code 101.
        // Taking it off the queue here makes the next one read the settings screen.
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // After this denial the activity shows an AlertDialog whose positive button opens the
        // app's details settings with code 102.
        activity.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, forResult.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, forResult.intent.getAction());

        shadowOf(app).grantPermissions(STORAGE);
        // Settings return RESULT_CANCELED, so the chooser opening shows that the activity goes by
        // the permission the test granted, not by the result code.
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(chooser());
    }

    @Test
    public void textToSpeechIsTriedSavedOrCancelled() {
        prefs.edit().putString(s(R.string.KEY_TTS_TEXT), "antigo").apply();
        MaterialDialog dialog = chooseSound(4);
        // The input opens with the text stored earlier.
        assertEquals("antigo", dialog.getInputEditText().getText().toString());

        dialog.getInputEditText().setText("pega ladrao");
        // NEUTRAL tries the text. The shadow engine keeps the init listener, so the test reports
        // SUCCESS itself and then expects the typed text to be spoken; the stored text stays
        // "antigo".
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("pega ladrao", shadowOf(tts).getLastSpokenText());
        assertEquals("antigo", prefs.getString(s(R.string.KEY_TTS_TEXT), null));

        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        // Picking row 4 stores nothing by itself, so KEY_SOM is still absent after cancelling.
        assertFalse(prefs.contains(s(R.string.KEY_SOM)));

        dialog = chooseSound(4);
        dialog.getInputEditText().setText("pega ladrao");
        // POSITIVE stores both the text and VALUE_TTS, and the summary becomes "VALUE_TTS - text".
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("pega ladrao", prefs.getString(s(R.string.KEY_TTS_TEXT), null));
        assertEquals(s(R.string.VALUE_TTS), prefs.getString(s(R.string.KEY_SOM), null));
        assertEquals(s(R.string.VALUE_TTS) + " - pega ladrao", preference(R.string.KEY_SOM).getSummary());
    }

    @Test
    public void lockTypeOpensWizardAndShowsWhatItStored() {
        preference(R.string.KEY_TIPO_BLOQUEIO).performClick();
        ShadowActivity.IntentForResult wizard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WizardBloqueioActivity.class.getName(), wizard.intent.getComponent().getClassName());

        // The test stores the PIN type itself in place of the wizard and returns a cancelled
        // result. The summary is reread on return whatever the result code.
        prefs.edit().putString(s(R.string.KEY_TIPO_BLOQUEIO), s(R.string.VALUE_PIN)).apply();
        shadowOf(activity).receiveResult(wizard.intent, Activity.RESULT_CANCELED, null);
        assertEquals(s(R.string.VALUE_PIN), preference(R.string.KEY_TIPO_BLOQUEIO).getSummary());
    }

    @Test
    public void numbersAndSwitchesAreStoredWithTheTypesTheServicesRead() {
        // The default of 3 is already in the preferences when the screen opens.
        assertEquals(3, prefs.getInt(s(R.string.KEY_DELAY_START), -1));
        ((SeekBarPreference) preference(R.string.KEY_SENSIBILIDADE)).setValue(5);
        ((SeekBarPreference) preference(R.string.KEY_DELAY_START)).setValue(10);
        ((TwoStatePreference) preference(R.string.KEY_CONTINUAR_DISPARANDO)).setChecked(true);
        ((TwoStatePreference) preference(R.string.KEY_ATIVAR_AUTOMATICAMENTE)).setChecked(true);

        // getInt and getBoolean throw ClassCastException when a key was stored as another type, so
        // these reads also check the stored types.
        assertEquals(5, prefs.getInt(s(R.string.KEY_SENSIBILIDADE), -1));
        assertEquals(10, prefs.getInt(s(R.string.KEY_DELAY_START), -1));
        assertTrue(prefs.getBoolean(s(R.string.KEY_CONTINUAR_DISPARANDO), false));
        assertTrue(prefs.getBoolean(s(R.string.KEY_ATIVAR_AUTOMATICAMENTE), false));
    }
}
