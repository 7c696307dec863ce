package com.garvatix.resultados.push;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garvatix.resultados.R;
import com.garvatix.resultados.SplashActivity;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Started by SplashActivity. Obtains the push token of this app instance and stores it; the sign-in
 * sends it to the server as pushToken. Always ends with the REGISTRATION_COMPLETE local broadcast.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            L.p("GCM Registration Token: " + token);

            SettingsUtils.setPushToken(this, token);
            SettingsUtils.setSentTokenToServer(this, true);
        } catch (Exception e) {
            L.p("Failed to complete token refresh: " + e.toString());
            SettingsUtils.setSentTokenToServer(this, false);
        }

        // Avisar a SplashActivity de que el registro ha terminado
        Intent registrationComplete = new Intent(SplashActivity.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
