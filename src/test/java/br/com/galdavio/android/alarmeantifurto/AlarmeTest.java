/*
 * Robolectric tests that drive the app end to end: screens are built from their classes,
 * broadcasts go through the receiver, services are started by hand, and sensor readings are fed to
 * a shadow accelerometer. Started activities and services are read back in order from the shadows'
 * queues, so each test checks them in the order the code starts them. Preferences are written
 * before a screen or service is built, because the code reads them at creation or on click. Every
 * media player created is recorded, letting tests check which sound plays and whether it stops.
 */
package br.com.galdavio.android.alarmeantifurto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import br.com.galdavio.android.alarmeantifurto.activity.AppActivity;
import br.com.galdavio.android.alarmeantifurto.activity.ClearActivity;
import br.com.galdavio.android.alarmeantifurto.activity.PINActivity;
import br.com.galdavio.android.alarmeantifurto.activity.PatternActivity;
import br.com.galdavio.android.alarmeantifurto.activity.PreferencesActivity;
import br.com.galdavio.android.alarmeantifurto.activity.TempoActivity;
import br.com.galdavio.android.alarmeantifurto.service.IniciaBootService;
import br.com.galdavio.android.alarmeantifurto.service.ScreenOnOffService;
import br.com.galdavio.android.alarmeantifurto.service.SensorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmeTest {

    /**
     * The default preferences are the same ones the app reads, so writes here configure it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Filled in creation order by the create listener; index 0 is the first player of the test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A shadow accelerometer registered with the sensor manager, so services that ask for one
        // find it and mover can reach their listeners.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        // Every data source reports a length of 1000 ms, so MediaPlayer.create succeeds and the
        // player can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private String s(int id) {
        return app.getString(id);
    }

    /**
     * Delivers one reading to every listener currently registered for the accelerometer.
     */
    private void mover(float x, float y, float z) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, z}).build());
    }

    /**
     * Class name of the component an intent targets, or null when nothing was queued, so
     * assertNull can check that nothing started.
     */
    private static String started(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launcherOpensMainScreenThatArmsDisarmsAndOpensSettings() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Stored before the click, since the delay is read only when arming.
        prefs.edit().putInt(s(R.string.KEY_DELAY_START), 7).apply();
        Activity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

        activity.findViewById(R.id.btnArmar).performClick();
        // Each call takes the next queued start, in the order the click made them.
        Intent tempo = shadowOf(activity).getNextStartedActivity();
        assertEquals(TempoActivity.class.getName(), started(tempo));
        assertEquals(7, tempo.getIntExtra(s(R.string.KEY_DELAY_START), 0));
        assertEquals(ScreenOnOffService.class.getName(), started(shadowOf(activity).getNextStartedService()));

        activity.findViewById(R.id.btnDesarmar).performClick();
        // Stops come out in the order the button issues them.
        assertEquals(ScreenOnOffService.class.getName(), started(shadowOf(activity).getNextStoppedService()));
        assertEquals(SensorService.class.getName(), started(shadowOf(activity).getNextStoppedService()));

        activity.findViewById(R.id.btnConfiguracoes).performClick();
        assertEquals(PreferencesActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void countdownShowsSecondsLeftAndClosesAtZero() throws Exception {
        // A two-second delay: the screen should count 2, 1, 0 and close.
        Intent intent = new Intent(app, TempoActivity.class).putExtra(s(R.string.KEY_DELAY_START), 2);
        Activity activity = Robolectric.buildActivity(TempoActivity.class, intent).create().get();
        TextView tempo = activity.findViewById(R.id.tempo_txtTempo);
        List<String> shown = new ArrayList<>();
        shown.add(tempo.getText().toString());

        // The countdown runs on a timer thread, in real seconds.
        for (int wait = 0; wait < 100 && !activity.isFinishing(); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (!shown.get(shown.size() - 1).equals(tempo.getText().toString())) {
                shown.add(tempo.getText().toString());
            }
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Read again after finishing, to show the text stays at 0.
        shown.add(tempo.getText().toString());
        assertEquals(List.of("2", "1", "0", "0"), shown);
        assertTrue(activity.isFinishing());

        // No delay counts as one second.
        Activity semAtraso = Robolectric.buildActivity(TempoActivity.class).setup().get();
        assertEquals("1", ((TextView) semAtraso.findViewById(R.id.tempo_txtTempo)).getText().toString());
    }

    @Test
    public void screenOffSamplesUntilStillThenStartsMotionWatch() {
        // Created but not started; each startCommand below hands it an intent as the system would.
        ServiceController<ScreenOnOffService> service = Robolectric.buildService(ScreenOnOffService.class).create();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the broadcast so the receiver queues the service start it carries.
        shadowOf(Looper.getMainLooper()).idle();
        Intent screenOff = shadowOf(app).getNextStartedService();
        assertTrue(screenOff.getBooleanExtra("screen_state", false));

        service.withIntent(screenOff).startCommand(0, 1);
        // The readings below are sent a second after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two readings that differ on y: the phone is not still yet, so nothing starts.
        mover(0, 0, 9.8f);
        mover(0, 0.3f, 9.8f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedService());

        // A repeat of the last reading counts as still; within a second SensorService starts and
        // this service stops listening.
        mover(0, 0.3f, 9.8f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SensorService.class.getName(), started(shadowOf(app).getNextStartedService()));
        assertFalse(shadowOf(sensorManager).hasListener(service.get()));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent screenOn = shadowOf(app).getNextStartedService();
        // Screen on is passed with screen_state false.
        assertFalse(screenOn.getBooleanExtra("screen_state", true));

        // The screen-on start keeps no wake lock; a new start lets go of the last lock, and so
        // does a stop before the phone lies still, which also stops sampling.
        service.withIntent(screenOn).startCommand(0, 2);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        service.withIntent(screenOff).startCommand(0, 3);
        // The lock taken by the start just made, kept to check that the next start lets it go.
        PowerManager.WakeLock sampling = ShadowPowerManager.getLatestWakeLock();
        service.withIntent(screenOff).startCommand(0, 4);
        assertFalse(sampling.isHeld());
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(shadowOf(sensorManager).hasListener(service.get()));
    }

    @Test
    public void motionBeyondSensitivityOpensLockScreenOfLockType() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Set to normal first so the test can see the service silence the ringer and then put it
        // back.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Sensitivity 5: the squared magnitude must change by 10.4.
        prefs.edit().putInt(s(R.string.KEY_SENSIBILIDADE), 5).apply();
        // Each lock type with the screen it should open; VALUE_NENHUM opens the plain
        // ClearActivity.
        Object[][] locks = {
                {R.string.VALUE_PIN, PINActivity.class},
                {R.string.VALUE_PATTERN, PatternActivity.class},
                {R.string.VALUE_NENHUM, ClearActivity.class}};
        for (Object[] lock : locks) {
            prefs.edit().putString(s(R.string.KEY_TIPO_BLOQUEIO), s((Integer) lock[0])).apply();
            // A fresh service for each lock type, since the last one stopped itself after firing.
            SensorService service = Robolectric.buildService(SensorService.class).create().startCommand(0, 1).get();
            assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

            // Squared magnitudes: 9.8 gives 96.04 and 10.3 gives 106.09, a change of 10.05, under
            // 10.4, so nothing fires.
            mover(0, 0, 9.8f);
            mover(0, 0, 10.3f);
            assertNull(shadowOf(app).getNextStartedActivity());

            // 10.4 gives 108.16, 12.12 above the first reading, so the lock screen opens.
            mover(0, 0, 10.4f);
            assertEquals(((Class<?>) lock[1]).getName(), started(shadowOf(app).getNextStartedActivity()));
            assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
            // Firing ends the watch: the service stops itself.
            assertTrue(shadowOf(service).isStoppedBySelf());
        }

        // Started again before any movement, then stopped: the first ringer mode comes back, and
        // the sensor and the wake lock are let go.
        ServiceController<SensorService> watch = Robolectric.buildService(SensorService.class).create().startCommand(0, 1);
        // The lock taken by the first start, kept to check that the second start releases it.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        watch.startCommand(0, 2);
        assertFalse(first.isHeld());
        watch.destroy();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(shadowOf(sensorManager).hasListener(watch.get()));
    }

    @Test
    public void clearScreenSoundsTheChosenAlarmUntilCleared() {
        // Set before building, as the screen chooses its sound in onCreate.
        prefs.edit().putString(s(R.string.KEY_SOM), s(R.string.VALUE_SOM_2)).apply();
        Activity activity = Robolectric.buildActivity(ClearActivity.class).setup().get();
        assertTrue(prefs.getBoolean(s(R.string.ALARME_ATIVO), false));
        ShadowMediaPlayer player = players.get(0);
        // The second built-in sound is played from its raw resource URI.
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.som2), player.getDataSource());
        assertTrue(player.isReallyPlaying());

        // The plain screen's button unlocks: the player stops, the firing flag is cleared and the
        // screen closes.
        activity.findViewById(R.id.btnDesativar).performClick();
        assertFalse(player.isReallyPlaying());
        assertFalse(prefs.getBoolean(s(R.string.ALARME_ATIVO), true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmSoundFollowsTheSoundSetting() {
        // Mute creates no player at all.
        prefs.edit().putString(s(R.string.KEY_SOM), s(R.string.VALUE_MUDO)).apply();
        Robolectric.buildActivity(ClearActivity.class).setup();
        assertTrue(players.isEmpty());

        // A custom sound is played from a file URI built from the saved path.
        prefs.edit().putString(s(R.string.KEY_SOM), s(R.string.VALUE_PERSONALIZADO))
                .putString(s(R.string.KEY_PATH_SOM), "/sdcard/ladrao.mp3").apply();
        Robolectric.buildActivity(ClearActivity.class).setup();
        assertEquals(DataSource.toDataSource(app, Uri.parse("file:///sdcard/ladrao.mp3")), players.get(0).getDataSource());
        assertTrue(players.get(0).isReallyPlaying());

        prefs.edit().putString(s(R.string.KEY_SOM), s(R.string.VALUE_TTS))
                .putString(s(R.string.KEY_TTS_TEXT), "pega ladrao").apply();
        Robolectric.buildActivity(ClearActivity.class).setup();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never initialises itself, so the test calls onInit with SUCCESS to
        // make it speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("pega ladrao", shadowOf(tts).getLastSpokenText());
        // Text to speech adds no player; the single one recorded came from the custom-sound
        // screen.
        assertEquals(1, players.size());
    }

    @Test
    public void pinScreenStopsOnlyForTheSavedPin() {
        prefs.edit().putString(s(R.string.KEY_PASSWORD_PIN), "2580").apply();
        Activity activity = Robolectric.buildActivity(PINActivity.class).setup().get();

        // A wrong last digit: the toast shows, the screen stays open and the alarm keeps playing.
        Telas.digitar(activity.findViewById(R.id.pin_lock_view), "2581");
        assertEquals(s(R.string.pin_incorreto), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(players.get(0).isReallyPlaying());

        // The keypad was reset after the wrong PIN, so a second full entry is taken and unlocks.
        Telas.digitar(activity.findViewById(R.id.pin_lock_view), "2580");
        assertTrue(activity.isFinishing());
        assertFalse(prefs.getBoolean(s(R.string.ALARME_ATIVO), true));
    }

    @Test
    public void patternScreenStopsOnlyForTheSavedPattern() {
        // Stored as the node numbers in drawing order.
        prefs.edit().putString(s(R.string.KEY_PASSWORD_PATTERN), "1235").apply();
        Activity activity = Robolectric.buildActivity(PatternActivity.class).setup().get();

        // Ends on 6 instead of 5, so the pattern is wrong and the screen stays.
        Telas.desenhar(activity.findViewById(R.id.lock_9_view), 1, 2, 3, 6);
        assertEquals(s(R.string.padrao_incorreto), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Telas.desenhar(activity.findViewById(R.id.lock_9_view), 1, 2, 3, 5);
        assertTrue(activity.isFinishing());
        assertFalse(prefs.getBoolean(s(R.string.ALARME_ATIVO), true));
    }

    @Test
    public void bootReopensFiringAlarmAndArmsWhenAutomatic() {
        // Boot goes through the receiver to IniciaBootService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent boot = shadowOf(app).getNextStartedService();
        assertEquals(IniciaBootService.class.getName(), started(boot));

        // Keep firing off: the alarm that was firing is not reopened, nor armed.
        prefs.edit().putBoolean(s(R.string.ALARME_ATIVO), true).apply();
        Robolectric.buildService(IniciaBootService.class, boot).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());

        // The firing flag is still true from above; with keep firing and automatic arming on, the
        // pattern lock screen opens again and ScreenOnOffService is started.
        prefs.edit().putBoolean(s(R.string.KEY_CONTINUAR_DISPARANDO), true)
                .putBoolean(s(R.string.KEY_ATIVAR_AUTOMATICAMENTE), true)
                .putString(s(R.string.KEY_TIPO_BLOQUEIO), s(R.string.VALUE_PATTERN)).apply();
        // A new service instance, so the boot handling runs again with the new preferences.
        Robolectric.buildService(IniciaBootService.class, boot).create().startCommand(0, 1);
        assertEquals(PatternActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
        assertEquals(ScreenOnOffService.class.getName(), started(shadowOf(app).getNextStartedService()));
    }
}
