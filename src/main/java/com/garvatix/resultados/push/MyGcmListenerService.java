package com.garvatix.resultados.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.garvatix.resultados.R;
import com.garvatix.resultados.SplashActivity;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;
import com.google.android.gms.gcm.GcmListenerService;

import java.net.URLDecoder;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String titulo = "";

        String mensaje = "";

        String idVisita = "";

        String idPaciente = "";

        try {

            idVisita = data.getString("ID_VISITA");
            idPaciente = data.getString("ID_PACIENTE");
            titulo = URLDecoder.decode(data.getString("titulo"), "UTF-8");
            mensaje = URLDecoder.decode(data.getString("mensaje"), "UTF-8");

        } catch (Exception e) {
            L.p(e.toString());
        }

        L.p("From: " + from);
        L.p("titulo: " + titulo + ", mensaje: " + mensaje + ", idVisita: " + idVisita + ", idPaciente: " + idPaciente);

        /**
         * Show a notification indicating to the user that a message was received.
         */
        sendNotification(titulo, mensaje, idVisita, idPaciente);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param titulo Notification title.
     * @param mensaje GCM message received.
     * @param idVisita Visit id passed on to the splash screen.
     * @param idPaciente Patient id passed on to the splash screen.
     */
    private void sendNotification(String titulo, String mensaje, String idVisita, String idPaciente) {
        Intent intent = new Intent(this, SplashActivity.class);


        intent.putExtra("idVisitaPdte",idVisita);
        intent.putExtra("idPacientePdte", idPaciente);
        intent.putExtra("fechaPdte", Util.getCurrentFecha());


        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0 /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(titulo)
                .setContentText(mensaje)
                .setContentIntent(pendingIntent);



        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(notificationBuilder);
        bigText.bigText(mensaje);

        notificationBuilder.setStyle(bigText);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
