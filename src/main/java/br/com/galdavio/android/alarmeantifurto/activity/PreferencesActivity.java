/*
 * Hosts the app's settings screen: the activity sets up the toolbar and embeds
 * PreferencesFragment, which builds the screen from R.xml.preferences and keeps preference
 * summaries in step with the default SharedPreferences. Tapping the sound row opens a
 * single-choice dialog. Built-in sounds are written straight to KEY_SOM, row 4 opens a
 * text-to-speech dialog, and row 3 goes through openAudioFileChooser. That method asks for
 * READ_EXTERNAL_STORAGE through EasyPermissions before showing an .mp3 chooser, whose result lands
 * in savePersonalizedSound. The static instance and soundPreference fields let these callbacks
 * reach each other, so onCreate and the fragment's onCreatePreferencesFix must run before a file
 * is chosen.
 */
package br.com.galdavio.android.alarmeantifurto.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import br.com.galdavio.android.alarmeantifurto.R;
import br.com.galdavio.android.alarmeantifurto.preferences.WizardBloqueioActivity;
import br.com.galdavio.android.alarmeantifurto.util.Util;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FileChooserDialog;
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receives both the file chooser's callbacks and the EasyPermissions results, so the permission
 * flow and the file choice both end back in this activity.
 */
@TargetApi(11)
public class PreferencesActivity extends AppCompatActivity implements FileChooserDialog.FileCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Set in onCreate to the most recently created activity; the static openAudioFileChooser uses
     * it as context, dialog host and permission requester, since the fragment calls that method
     * without holding a reference.
     */
    private static PreferencesActivity instance;
    /**
     * Assigned by the fragment in onCreatePreferencesFix and read by savePersonalizedSound, so the
     * activity can update the sound row after a file is chosen.
     */
    private static Preference soundPreference;
    /**
     * The one permission needed to browse for audio files; it is checked before the chooser is
     * shown and again whenever a grant or the settings screen reports back.
     */
    private static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Either shows the chooser at once or starts a permission request with code 101; when the user
     * grants it, onPermissionsGranted calls this method again, which then takes the first branch.
     */
    public static void openAudioFileChooser() {
        if (EasyPermissions.hasPermissions(instance, permissions)) {
            // Posting defers the chooser until the current callback, such as the sound list's
            // selection handler, has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Only files ending in .mp3 are listed; the picked file is delivered to
                    // onFileSelection because instance implements FileChooserDialog.FileCallback.
                    new FileChooserDialog.Builder(instance)
                            .extensionsFilter(new String[]{".mp3"})
                            .tag("optional-identifier")
                            .show(instance);

                    Toast.makeText(instance, R.string.selecione_o_arquivo_de_audio, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // The rationale string is shown to the user when needed; the outcome comes back
            // through onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied.
            EasyPermissions.requestPermissions(instance, instance.getString(R.string.precisa_de_permissoes), 101, permissions);
        }
    }

    /**
     * Stores the path under KEY_PATH_SOM and marks KEY_SOM as VALUE_PERSONALIZADO, the same pair
     * updateSoundSummary reads, so a later rebuild shows the same text. For example, /sdcard/a.mp3
     * shows as the personalizado label followed by " - /sdcard/a.mp3".
     */
    private void savePersonalizedSound(String path) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefs.edit().putString(getString(R.string.KEY_PATH_SOM), path).apply();
        // Each apply updates the in-memory preferences at once, so reads made right after this
        // line see both values.
        prefs.edit().putString(getString(R.string.KEY_SOM), getString(R.string.VALUE_PERSONALIZADO)).apply();

        // Shows the choice immediately, in the same format updateSoundSummary uses for
        // VALUE_PERSONALIZADO.
        soundPreference.setSummary(getString(R.string.personalizado) + " - " + path);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Re-checks the whole set, because this callback receives only the permissions that were
        // granted in this round.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            openAudioFileChooser();
        }
    }

    @Override
    public void onFileSelection(@NonNull FileChooserDialog dialog, @NonNull File file) {
        savePersonalizedSound(file.getPath());
    }

    @Override
    public void onFileChooserDismissed(@NonNull FileChooserDialog dialog) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog appears only when the user chose not to be asked again; a plain
        // denial does nothing and leaves the sound choice unchanged.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Request code 102 comes back to onActivityResult when the user returns from the app's
            // system settings screen, where the permission is checked again.
            new AppSettingsDialog.Builder(this, getString(R.string.ask_again))
                    .setTitle(getString(R.string.permissions))
                    .setPositiveButton(getString(R.string.configuracao))
                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setRequestCode(102)
                    .build()
                    .show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the permission was granted in system settings, the chooser reopens without the user
        // having to pick the sound row again.
        if (requestCode == 102) {
            if (EasyPermissions.hasPermissions(this, permissions)) {
                openAudioFileChooser();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preferences);

        // Must be set before any call to openAudioFileChooser, which relies on this static
        // reference.
        instance = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        assert getSupportActionBar() != null;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragLayout, new PreferencesFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected;

        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen, returning to whichever activity
            // started it.
            case android.R.id.home:
                finish();
                itemSelected = true;
                break;
            default:
                itemSelected = super.onOptionsItemSelected(item);
        }

        return itemSelected;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Fragment side of the settings screen: it owns the preference summaries and the sound and
     * lock-type pickers, and listens for preference changes only while resumed.
     */
    public static class PreferencesFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Row that launches WizardBloqueioActivity; its summary is refreshed when that activity
         * returns with request code 99.
         */
        private Preference lockTypePreference;

        /**
         * Chooses the summary text from KEY_SOM, defaulting to VALUE_SOM_1. VALUE_TTS shows the
         * stored phrase, VALUE_PERSONALIZADO shows the label plus KEY_PATH_SOM, and any other
         * value is shown as stored. Comparisons ignore case, matching the click handler's mapping.
         */
        private void updateSoundSummary() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            final String soundPath = prefs.getString(getString(R.string.KEY_SOM), getString(R.string.VALUE_SOM_1));

            if (soundPath.equalsIgnoreCase(getString(R.string.VALUE_TTS))) {
                updateTtsSummary();
            } else if (soundPath.equalsIgnoreCase(getString(R.string.VALUE_PERSONALIZADO))) {
                String path = prefs.getString(getString(R.string.KEY_PATH_SOM), "");
                soundPreference.setSummary(getString(R.string.personalizado) + " - " + path);
            } else {
                soundPreference.setSummary(soundPath);
            }
        }

        /**
         * Walks the tree depth-first, so nested categories and screens are reached and each leaf
         * preference passes through updateSummary.
         */
        private void updateSummaries(Preference p) {
            if (p instanceof PreferenceGroup) {
                PreferenceGroup pCat = (PreferenceGroup) p;
                for (int i = 0; i < pCat.getPreferenceCount(); i++) {
                    updateSummaries(pCat.getPreference(i));
                }
            } else {
                updateSummary(p);
            }
        }

        private void updateTtsSummary() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Callers reach this only after KEY_SOM already holds VALUE_TTS, so the summary reads
            // that value, then " - ", then the saved phrase.
            final String somPath = prefs.getString(getString(R.string.KEY_SOM), getString(R.string.VALUE_TTS));
            String tts = prefs.getString(getString(R.string.KEY_TTS_TEXT), "");
            soundPreference.setSummary(somPath + " - " + tts);
        }

        /**
         * List rows show the label of the chosen entry, and text rows show their text. A text row
         * whose title contains "password", in any case, is masked as six asterisks. Other
         * preference types keep their summary.
         */
        private void updateSummary(Preference p) {
            if (p instanceof ListPreference) {
                ListPreference listPref = (ListPreference) p;
                p.setSummary(listPref.getEntry());
            }
            if (p instanceof EditTextPreference) {
                EditTextPreference editTextPref = (EditTextPreference) p;
                if (p.getTitle().toString().toLowerCase().contains("password")) {
                    p.setSummary("******");
                } else {
                    p.setSummary(editTextPref.getText());
                }
            }
        }

        /**
         * autoDismiss(false) keeps the dialog open on every button press, so the neutral button
         * can speak the phrase repeatedly; the positive and negative handlers dismiss it
         * themselves.
         */
        private void showTtsDialog() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            String oldText = prefs.getString(getResources().getString(R.string.KEY_TTS_TEXT), "");

            new MaterialDialog.Builder(getContext())
                    .title(R.string.VALUE_TTS)
                    .content(R.string.digite_frase_tts)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .neutralText(R.string.testar)
                    .autoDismiss(false)
                    .input("", oldText, new MaterialDialog.InputCallback() {
                        // Left empty because the text is read from the edit field when a button is
                        // pressed.
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {

                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Speaks the current, unsaved text through Util.speakText so the
                            // phrase can be tried before saving.
                            String text = dialog.getInputEditText().getText().toString();
                            Util.speakText(getActivity(), text);
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Saves the phrase and switches KEY_SOM to VALUE_TTS together, so
                            // updateTtsSummary then shows the new phrase.
                            String text = dialog.getInputEditText().getText().toString();
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                            prefs.edit().putString(getActivity().getString(R.string.KEY_TTS_TEXT), text).apply();
                            prefs.edit().putString(getActivity().getString(R.string.KEY_SOM), getString(R.string.VALUE_TTS)).apply();

                            updateTtsSummary();

                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        // atualiza o summary do preferences referente ao tipo de bloqueio
        private void updateLockTypeSummary() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Shows the stored lock type, or VALUE_NENHUM when none has been saved.
            String lockName = prefs.getString(getString(R.string.KEY_TIPO_BLOQUEIO), getString(R.string.VALUE_NENHUM));
            lockTypePreference.setSummary(lockName);
        }

        @Override
        public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences);

            // With readAgain false, the XML defaults are written only for keys that have no value
            // yet, so user choices survive. This runs before the summaries are built, so they show
            // defaults on first launch.
            PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);

            updateSummaries(getPreferenceScreen());

            // Kept in the activity's static field so savePersonalizedSound can update it; the
            // click listener replaces the stock behaviour with a custom dialog.
            soundPreference = findPreference(getString(R.string.KEY_SOM));
            soundPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String path = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(PreferencesFragment.this.getString(R.string.KEY_SOM), PreferencesFragment.this.getString(R.string.VALUE_SOM_1));
                    int selectedIndex;

                    // Maps the stored KEY_SOM value to its row in R.array.lista_sons. An unset key
                    // reads as VALUE_SOM_1 and so gives row 1, and any unknown value also falls
                    // back to row 1.
                    if (path.equalsIgnoreCase(PreferencesFragment.this.getString(R.string.VALUE_MUDO))) {
                        selectedIndex = 0;
                    } else if (path.equalsIgnoreCase(PreferencesFragment.this.getString(R.string.VALUE_SOM_1))) {
                        selectedIndex = 1;
                    } else if (path.equalsIgnoreCase(PreferencesFragment.this.getString(R.string.VALUE_SOM_2))) {
                        selectedIndex = 2;
                    } else if (path.equalsIgnoreCase(PreferencesFragment.this.getString(R.string.VALUE_PERSONALIZADO))) {
                        selectedIndex = 3;
                    } else if (path.equalsIgnoreCase(PreferencesFragment.this.getString(R.string.VALUE_TTS))) {
                        selectedIndex = 4;
                    } else {
                        selectedIndex = 1;
                    }

                    // alwaysCallSingleChoiceCallback makes each tap call onSelection at once, so
                    // the list acts on the first tap instead of waiting for a button.
                    new MaterialDialog.Builder(getContext())
                            .title(R.string.som_do_alarme)
                            .items(R.array.lista_sons)
                            .alwaysCallSingleChoiceCallback()
                            .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {

                                    // Rows 3 and 4 open further dialogs and save only if those
                                    // complete. Other rows take the value at the same index of
                                    // R.array.lista_sons_values and save it at once; for example,
                                    // row 2 stores lista_sons_values[2].
                                    if (position == 3) {
                                        openAudioFileChooser();
                                    } else if (position == 4) {
                                        showTtsDialog();
                                    } else {
                                        String path = getResources().getStringArray(R.array.lista_sons_values)[position];
                                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(getString(R.string.KEY_SOM), path).apply();
                                        updateSoundSummary();
                                    }

                                    // Returning true accepts the tapped row as the selection.
                                    return true;
                                }
                            })
                            .show();

                    // True tells the framework the click was handled, so no default preference
                    // behaviour runs.
                    return true;
                }
            });

            lockTypePreference = findPreference(getString(R.string.KEY_TIPO_BLOQUEIO));
            lockTypePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), WizardBloqueioActivity.class);
                    // The result code is ignored; 99 only tells onActivityResult to reread the
                    // lock type.
                    startActivityForResult(intent, 99);
                    return true;
                }
            });

            // Runs after both fields are assigned, since these methods write to lockTypePreference
            // and soundPreference.
            updateLockTypeSummary();
            updateSoundSummary();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Refreshes with whatever the wizard saved, regardless of how it finished.
            if (requestCode == 99) {
                updateLockTypeSummary();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Paired with onResume, so the listener is attached only while the fragment is in the
            // foreground.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Locates the row by the changed key; updateSummary then refreshes it only if it is a
            // list or text row.
            Preference pref = findPreference(key);
            updateSummary(pref);
        }
    }
}
