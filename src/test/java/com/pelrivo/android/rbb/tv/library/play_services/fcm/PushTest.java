/*
 * Delivers push intents to FcmIntentService under Robolectric and checks what results:
 * notifications held by the shadowed NotificationManager, or registrations the test backend
 * recorded. Delivery runs synchronously through the Firebase stub's onStartCommand, while backend
 * registrations are polled with TestBackend.await. setUp blocks until the config_pushurl object is
 * readable, so no test delivers before that entry exists.
 */
package com.pelrivo.android.rbb.tv.library.play_services.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.rbb.tv.abendschau.TestBackend;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.activity.MainActivity;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Its pushRegistrations holds the form fields of every registration that carried both a token
     * and an action.
     */
    Backend backend;
    Application app;
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.get();
        app = (Application) RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        app.loadConfig();
        TestBackend.await(() -> Application.getDataManager().getObject("config", "config_pushurl", null, ConfigDataObject.class) != null);
    }

    void deliver(Intent intent) {
        // Runs create() and then onStartCommand with startId 1; the stub's onStartCommand calls
        // the handler directly, so handling is done when this returns.
        Robolectric.buildService(FcmIntentService.class, intent).create().startCommand(0, 1);
    }

    boolean registered(String action) {
        // The stub creates this token once and keeps it in the push_token preferences, so every
        // call gives the same value.
        return registered(action, FirebaseMessaging.getInstance().getToken(app));
    }

    boolean registered(String action, String token) {
        // The backend answers 400 to registrations missing a token or an action and never stores
        // them, so both keys are present in every entry compared here.
        return backend.pushRegistrations.stream().anyMatch(r -> token.equals(r.get("token")) && action.equals(r.get("action")));
    }

    @Test
    public void messageIsShownAndOpensMainScreenWithItsData() {
        // The stub turns these extras into the RemoteMessage data map, one string per key.
        deliver(new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra("title", "Eilmeldung")
                .putExtra("message", "Sperrung aufgehoben").putExtra("tablink", "traffic"));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Eilmeldung", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sperrung aufgehoben", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The intent wrapped by the content PendingIntent, that is, what tapping the notification
        // starts.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("traffic", open.getStringExtra("tablink"));
        assertEquals("Sperrung aufgehoben", open.getStringExtra("message"));

        // A newer push replaces the one shown, so the notification left opens its own message.
        deliver(new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra("title", "Wetter").putExtra("tablink", "weather"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Wetter", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("weather", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("tablink"));
    }

    @Test
    public void withPushOffNothingIsShownAndTheDeviceIsUnregistered() throws Exception {
        PreferenceStore.putBoolean(app, "PUSH_ENABLED", false);
        deliver(new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra("title", "Eilmeldung").putExtra("message", "x"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // Uses the stored device token, so this waits for an unregister of this device.
        TestBackend.await(() -> registered("unregister"));
    }

    @Test
    public void newTokenRegistersAtTheBackend() throws Exception {
        PreferenceStore.putBoolean(app, "PUSH_ENABLED", true);
        // The stub saves t1 as the device token before onNewToken runs.
        deliver(new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "t1"));
        TestBackend.await(() -> registered("register", "t1"));
    }
}
