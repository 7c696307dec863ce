/*
 * Shows the startup screen, starts Crashlytics, loads settings and sets up push-registration
 * listening before handing over to DesambiguarAccedeActivity. A background thread reads
 * pending-notification extras and stores the patient and visit ids through SettingsUtils, clearing
 * them when the notification is older than ConfigConstants.MAX_TIME_PUSH. It then waits up to
 * ConfigConstants._splashTime in 100 ms steps, and its finally block opens the next screen and
 * finishes. A local receiver for REGISTRATION_COMPLETE is registered in onCreate and onResume and
 * removed in onPause, with isReceiverRegistered preventing a double registration. The background
 * bitmap is decoded in onStart and recycled in onStop.
 */
package com.garvatix.resultados;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import com.garvatix.resultados.push.RegistrationIntentService;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivity extends Activity_Base{

	//local
	private Context ctx;
	/**
	 * Only logs whether the push token was sent; it changes no state.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * Guards registerReceiver, which is called from both onCreate and onResume, so the receiver is
	 * added only once.
	 */
	private boolean isReceiverRegistered;

	private String idPacientePdte = "";
	private String idVisitaPdte = "";
	private String fechaPdte = "";

	Bitmap bitmapFondo = null;
	LinearLayout llFondo = null;
	BitmapDrawable bitmapFondoDrawable = null;

	 @Override
	    public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);

	        Fabric.with(this, new Crashlytics()); // Load FABRIC

	        setContentView(R.layout.splash);

			//obtener componentes
			llFondo = (LinearLayout) findViewById(R.id.llFondoSplash);

	        //cargar settings
			SettingsUtils.loadSettings(getApplicationContext());

			//cambiar color de status_bar
			Util.cambiarColorBarraEstado(getWindow(),getResources().getColor(R.color.color_verde_status_bar));

			//iniciar gcm
			ctx = getApplicationContext();
			// ctx is assigned just before this call, and the splash thread started below also uses
			// it to store the pending ids.
			inicializaNotificacionesPush(ctx);

	        Thread splashTread = new Thread() {
	            @Override
	            public void run() {
	                try {
	                    // Milliseconds waited so far, compared against
	                    // ConfigConstants._splashTime.
	                    int waited = 0;
	                    
	                    try {
	                    	 if(getIntent().getExtras() != null){
									idPacientePdte = getIntent().getExtras().getString("idPacientePdte");
									idVisitaPdte = getIntent().getExtras().getString("idVisitaPdte");
									fechaPdte = getIntent().getExtras().getString("fechaPdte");

									SimpleDateFormat format = new SimpleDateFormat(ConfigConstants.dateEuropeanFormatAccuracy);
									Date dateFrom = format.parse(fechaPdte);
									Date dateTo = format.parse(Util.getCurrentFecha());

									// Measures from the notification's time to now; if either date
									// fails to parse, the catch below skips storing the ids.
									long diff = Util.minutesDiff(dateFrom, dateTo);

									// pendientes de mas de un dia se descartan
									if (diff > ConfigConstants.MAX_TIME_PUSH){
										idPacientePdte = "";
										idVisitaPdte = "";
									}

									// The ids are written even when cleared, so an expired
									// notification leaves empty ids in settings; fechaPdte itself
									// is not stored.
									SettingsUtils.setIdPacientePdte(ctx, idPacientePdte);
									SettingsUtils.setIdVisitaPdte(ctx, idVisitaPdte);
								}
	                    } catch (Exception e) {
	                        L.p(e.toString());
	                    }
	                    
	                    // Splash screen pause time
	                    while (ConfigConstants._active && (waited < ConfigConstants._splashTime)) {
	                        // Waits in 100 ms steps; with a _splashTime of 3000 that is 30
	                        // iterations, and the loop ends early once _active turns false.
	                        sleep(100);
	                        if (ConfigConstants._active) {
	                            waited += 100;
	                        }
	                    }
	                } catch (Exception e) {
	                	// se continua igualmente a la siguiente pantalla
                } finally {
                    // Runs in finally, so the next screen opens even if the wait or the extras
                    // handling throws.
                    Intent intent = new Intent(getApplicationContext(), DesambiguarAccedeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };

        splashTread.start();
    }

	 private void inicializaNotificacionesPush(Context ctx){

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean sentToken = SettingsUtils.getSentTokenToServer(context);
				L.p("sentToken: " + sentToken);
			}
		};

		// Registered before the service starts, so a completion broadcast sent right away is not
		// missed.
		registerReceiver();

		//comprobar si hay playservices
		if(checkPlayServices()) {
			// Start IntentService to register this application with GCM.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			// RegistrationIntentService starts only when checkPlayServices returns true.
			startService(intent);
		}
	}

	 @Override
	    protected void onStart() {
	    	try{
	    		super.onStart();

		    	//fondo
				bitmapFondo = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_login_2);
				bitmapFondoDrawable = new BitmapDrawable(getResources(), bitmapFondo);
				llFondo.setBackground(bitmapFondoDrawable);

			}catch(Exception e){
				L.p(e.getMessage());
			}
	    }

	    /**
	     * Detaches the background, drops the drawable and recycles the bitmap, in that order,
	     * undoing what onStart set up.
	     */
	    @Override
	    protected void onStop() {
	    	try{
	    		super.onStop();

	    		//borrar fondo
	    		if(llFondo != null)
	    			llFondo.setBackground(null);

	    		if(bitmapFondoDrawable != null)
	    			bitmapFondoDrawable = null;

	    		if(bitmapFondo != null) {
	    			bitmapFondo.recycle();
	    			bitmapFondo = null;
	    		}
			}catch(Exception e){
				L.p(e.getMessage());
			}
	    }

	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onResume() {
		super.onResume();

		registerReceiver();
	}

	@Override
	protected void onPause() {
		// Unregisters while paused and clears the flag, so that onResume registers the receiver
		// again.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		isReceiverRegistered = false;

		super.onPause();
	}

	private void registerReceiver(){
		if(!isReceiverRegistered) {
			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
					new IntentFilter(REGISTRATION_COMPLETE));
			isReceiverRegistered = true;
		}
	}

	/**
	 * Returns true only on SUCCESS; a user-resolvable error shows the Play Services dialog, and
	 * any other error finishes this activity; both failure paths return false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				L.p("This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}
}
