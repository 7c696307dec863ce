/*
 * Runs the patient login screen: it fills the identifier and password fields from saved settings
 * and, when a saved password exists, logs in at once in onCreate and onRestart. Each onStart loads
 * a background image and fetches the document types from a web service, then picks a default type
 * that the picker dialog can later replace. goIniciarSesion checks connectivity and field contents
 * before starting WSAccedeAsyncTask, which calls the login service off the main thread and saves
 * the credentials and session token on success. Back on the main thread, the reply decides whether
 * the user goes to registration, password change, terms, or the next screen, with the selected
 * type, the reply and the background bitmap shared as fields.
 */
package com.garvatix.resultados;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.adapters.SimpleAdapterTipoDocumento;
import com.garvatix.resultados.beans.Accede;
import com.garvatix.resultados.beans.FiltrarVisita;
import com.garvatix.resultados.beans.ObtenerTipoDocumento;
import com.garvatix.resultados.beans.TipoDocumento;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;

/**
 * AccedePacienteActivity
 * Login de Pacientes
 */
public class AccedePacienteActivity extends Activity_Base {
	
	/** EditText para el dni */
	private EditText etDni;
	/** EditText para el password */
	private EditText etPassword;
	/** LinearLayout para el dni, el password y el tipo de documento */
	private LinearLayout lyDni, lyPassword, lyTipoDocumento;
	/** TextView para mostrar acceso a privacidad */
	private TextView tvAvisoPrivacidad;
	/** TextView para mostrar el tipo de documento en el desplegable */
	private TextView tvTipoDocumento;
	
	/** Boolean que define si se permite entrar */
	private boolean isEntrarEnabled = true;
	
	/** String que define el tipo de usuario */
	private String tipoUsuario = "PACIENTE";
	
	// Datos recibidos del WS
	private Accede accede;
	/**
	 * Request code passed to launchDialog when the reply asks the user to register;
	 * processAfterDialog matches it to open the registration screen.
	 */
	private static final int REGISTRESE = 2;
	
	/**
	 * Background bitmap, its drawable and target layout, created in onStart and released in onStop
	 * so the image is held only while the screen is visible.
	 */
	Bitmap bitmapFondo = null;
	LinearLayout llFondo = null;
	BitmapDrawable bitmapFondoDrawable = null;
	
	private View headerView;
	
	/**
	 * Starts as a freshly constructed object so the picker dialog and the post-load step have
	 * something to read before WSTipoDocumentoAsyncTask replaces it.
	 */
	ObtenerTipoDocumento listaTiposDocumento = new ObtenerTipoDocumento();
	
	private SimpleAdapterTipoDocumento simpleAdapterTipoDocumento;
	
	/**
	 * Set either by a tap in the picker dialog or by the default chosen after the types load; the
	 * login task reads it only when no document type id is saved.
	 */
	TipoDocumento selectedTipoDocumento;
	
	// Id del tipo de documento usado para acceder
	private String idTipoDocumento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
        	setContentView(R.layout.accede_paciente);
        	super.onCreate(savedInstanceState);
			ConfigConstants.pantallaActual = "AccedePacienteActivity";
            
			llFondo = (LinearLayout) findViewById(R.id.llFondoAccedePaciente);
			
			Util.cambiarColorBarraEstado(getWindow(), getResources().getColor(R.color.color_header));
			
        	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        	
        	// iniciar variables
        	etDni = (EditText) findViewById(R.id.etDni);
			etPassword = (EditText) findViewById(R.id.etPassword);
			lyDni = (LinearLayout) findViewById(R.id.lyDni);
			lyPassword = (LinearLayout) findViewById(R.id.lyPassword);
			lyTipoDocumento = (LinearLayout) findViewById(R.id.lyTipoDocumento);
			tvAvisoPrivacidad = (TextView) findViewById(R.id.tvAvisoPrivacidad);
			tvTipoDocumento = (TextView)findViewById(R.id.tvTipoDocumento);

			DisplayMetrics displayMetrics = new DisplayMetrics();
	        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	        wm.getDefaultDisplay().getMetrics(displayMetrics);
	        int heightPixels = displayMetrics.heightPixels;

			// The password is saved only after a successful login, so a non-empty saved password
			// triggers an automatic attempt. This runs before onStart requests the document types,
			// so on a first automatic login no type is selected yet and the saved id or the
			// fallback id is used.
			etDni.setText(SettingsUtils.getUsuario(ctx));
			etPassword.setText(SettingsUtils.getPassword(ctx));
			if(etPassword.getText().toString().length() > 0) {
				goIniciarSesion(null);
			}
        } catch (Exception e) {
        	L.p(e.getMessage());
        }
    }
    
    @Override
	protected void onStart() {
    	try {
    		super.onStart();
    		
    		// Fondo específico
			bitmapFondo = BitmapFactory.decodeResource(getResources(), R.drawable.paciente_login);
			bitmapFondoDrawable = new BitmapDrawable(this.getResources(), bitmapFondo);
			llFondo.setBackground(bitmapFondoDrawable);
			
			// The types are reloaded on every start, so returning to the screen refreshes the
			// list, while the task's post step keeps any existing selection.
			getTipoDocumentos();
    	} catch (Exception e) {
        	L.p(e.getMessage());
        }
	}
    
    @Override
    protected void onStop() {
    	try {
    		super.onStop();
    		// Fondo específico
			if(llFondo != null) {
				// The background is detached before the bitmap is recycled, because a view that
				// still drew a recycled bitmap would fail on its next draw.
				llFondo.setBackground(null);
			}
			
			if(bitmapFondoDrawable != null) {
				bitmapFondoDrawable = null;
			}
			
			if(bitmapFondo != null) {
				bitmapFondo.recycle();
				bitmapFondo = null;
			}
    	} catch (Exception e) {
    		L.p(e.getMessage());
    	}
    }
    
    @Override
	protected void onRestart() {
    	super.onRestart();
    	// Same prefill and automatic login as onCreate, run when the stopped screen returns to the
    	// foreground; with no saved password the fields fill but no request starts.
    	etDni.setText(SettingsUtils.getUsuario(ctx));
		etPassword.setText(SettingsUtils.getPassword(ctx));
		if(etPassword.getText().toString().length() > 0) {
			goIniciarSesion(null);
		}
	}
    
    /**
     * Funcion que va a llamar a inicio de sesion
     * @param v: View
     */
    public void goIniciarSesion(View v) {
    	try {
    		ocultarTeclado();
    		if(!this.isOnline()) {
    			Toast.makeText(getApplicationContext(), getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
    		} else if (!this.isEntrarEnabled) {
    			// While isEntrarEnabled is false, login is refused with a blocked-login message
    			// before any field is read.
    			launchDialog(getString(R.string.laboratorios_en_linea), getString(R.string.login_entrar_bloqueado));
    		} else {
	    		String dni = etDni.getText().toString();
	    		String password = etPassword.getText().toString();
	    		// Both fields are checked in one pass so each empty one gets a red outline and
	    		// each filled one has its normal outline restored; for example, an empty password
	    		// with a filled identifier turns only lyPassword red.
	    		if(dni.isEmpty() || password.isEmpty()) {
	    			if(dni.isEmpty()) {
	    				lyDni.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
	    			} else {
	    				lyDni.setBackgroundResource(R.drawable.rect_edittext_rounded);
	    			}
	    			
	    			if(password.isEmpty()) {
	    				lyPassword.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
	    			} else {
	    				lyPassword.setBackgroundResource(R.drawable.rect_edittext_rounded);
	    			}
	    			launchDialog(getString(R.string.laboratorios_en_linea), getString(R.string.datos_no_completos));
	    		} else {
	    			// The identifier goes through Util.validarDNI whatever document type is
	    			// selected; a failure outlines it red and reuses the incomplete-data message.
	    			if(!Util.validarDNI(dni)) {
	    				lyDni.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
	    				launchDialog(getString(R.string.laboratorios_en_linea), getString(R.string.datos_no_completos));
	    			} else {
	    				// Parameters are user, password, IP and captcha token, and the last two
	    				// are sent empty from this screen.
	    				new WSAccedeAsyncTask().execute(dni, password, "", "");
	    			}
	    		}
    		}
    	} catch (Exception e) {
    		L.p(e.getMessage());
    	}
    }
    
    /**
     * Funcion que va a llamar a ir a la pantalla de registro
     * @param v: View
     */
    public void goToRegistro(View v) {
    	try{
	    	L.p("goToRegistro");
	    	if(!this.isOnline()) {
	    		Toast.makeText(getApplicationContext(), getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
	    	} else {
		    	Intent i = new Intent(getApplicationContext(), RegistroActivity.class);
				i.putExtra("tipoUsuario", tipoUsuario);
				
				startActivity(i);
	    	}
    	} catch (Exception e) {
    		L.p(e.getMessage());
    	}
    }
    
    /**
     * Funcion que va a llamar a recuperar contrasenia
     * @param v: View
     */
    public void goToContrasenaOlvidada(View v) {
    	try{
			L.p("goToContrasenaOlvidada");
			if(!this.isOnline()) {
				Toast.makeText(getApplicationContext(), getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
			} else {
				Intent i = new Intent(getApplicationContext(), ContrasenaOlvidadaActivity.class);
				i.putExtra("tipoUsuario", tipoUsuario);
				// Passes the identifier as typed, even when empty, without validating it.
				i.putExtra("usuario", etDni.getText().toString());
				startActivity(i);
			}
    	} catch (Exception e) {
    		L.p(e.getMessage());
    	}
    }
    
    /***********************************************************************************************
	 * WEB SERVICES
	 **********************************************************************************************/
    
    /**
     * AsyncTask para realizar la llamada al webservice "Accede" de manera asincrona usando la
     *  clase WebServicesManager
     */
    private class WSAccedeAsyncTask extends AsyncTask<String, Void, Void> {

    	FiltrarVisita listaVisitas;
    	
        @Override
        protected void onPreExecute() {
            // The loading dialog is skipped when the activity is already finishing, so no window
            // is shown for a closing screen.
            if (!isFinishing()) {
            	 showLoadingDialog(getString(R.string.txt_comprobando_user_pass), 
	                		AccedePacienteActivity.this, false);
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // Cleared first so that a thrown exception and a null reply both reach onPostExecute
            // as accede == null and show the wrong-credentials message.
            accede = null;
            try {
            	String usuario = params[0];
				String contrasenia = params[1];
				String ip = params[2];
				String tokenCaptcha = params[3];
				
				// Marks this login as non-internal in the shared flag, which is also passed to the
				// service call.
				ConfigConstants.interno = false;
            	
				// se usa el tipo seleccionado si no hay otro guardado; sin tipos cargados, el DNI que se muestra.
				if (SettingsUtils.getIdTipoDocumento(ctx).isEmpty()) {
					idTipoDocumento = selectedTipoDocumento != null ? selectedTipoDocumento.getId() : "1";
				} else {
					// A saved id wins over the current selection, so after one successful login a
					// type picked in the dialog is not sent while that id stays saved.
					idTipoDocumento = SettingsUtils.getIdTipoDocumento(ctx);
				}
				
				accede = WebServicesManager.accede(ctx,
						tipoUsuario, usuario, contrasenia, "ANDROID", SettingsUtils.getPushToken(ctx), ip, ConfigConstants.interno, tokenCaptcha, idTipoDocumento);
				
				// Session data is stored only when a reply arrives with no error text; the saved
				// password is what later triggers automatic login.
				if(accede != null && accede.getError() == null) {
					SettingsUtils.setTipoUsuario(ctx, tipoUsuario);
					SettingsUtils.setUsuario(ctx, usuario);
					SettingsUtils.setPassword(ctx, contrasenia);
					SettingsUtils.setSecurityToken(ctx, accede.getToken());
					SettingsUtils.setIdTipoDocumento(ctx, idTipoDocumento);

					// The reply is also copied into shared static fields, and
					// ConfigConstants.token is the value onPostExecute checks first.
					ConfigConstants.accede = accede;
					ConfigConstants.expedienteSeleccionado = accede.getIdUsuario();
					ConfigConstants.token = accede.getToken();
					Util.copiarDatosPacienteSel();
				}

            } catch (Exception e) {
            	L.p(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	try {
            	closeProgressDialog();
            	
            	// Checks the shared static token rather than this reply; it is written only on
            	// success, so it can still hold a value from an earlier login. A value of -999,
            	// compared ignoring case, offers registration through REGISTRESE.
            	if(ConfigConstants.token != null && ConfigConstants.token.equalsIgnoreCase("-999")) {
            		launchDialog(getString(R.string.laboratorios_en_linea), getString(R.string.registrese), true, REGISTRESE);
            	} else if(accede == null) {
        			launchDialog(getString(R.string.laboratorios_en_linea), getString(R.string.usuario_contrasena_incorrectos));
        		} else if(accede.getResult() != null && accede.getResult().equalsIgnoreCase("RegisterRequiredCustomException") && accede.getError() != null) {
        			launchDialog(getString(R.string.laboratorios_en_linea), accede.getError(), true, REGISTRESE);
        		} else if("".equalsIgnoreCase(accede.getToken()) || (accede.getError() != null && accede.getError().contains("DOCTYPE"))) {
            		if(accede.getError() == null) {
            			launchDialog(getString(R.string.laboratorios_en_linea), getString(R.string.no_conexion));	
            		} else {
            			launchDialog(getString(R.string.laboratorios_en_linea), accede.getError());
            		}
            	} else {
	            	// Order matters: error text first, then a generated password forces the
	            	// change-password screen, then unaccepted terms, and only a clean reply
	            	// reaches CategorizacionActivity.
	            	if(accede.getError() != null) {
	            		launchDialog(getString(R.string.laboratorios_en_linea), accede.getError());
	            	} else if(accede.isPasswordAutogenerado()) {
	            		Intent i = new Intent(getApplicationContext(), ModificaContrasenaActivity.class);
	        			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        			startActivity(i);
	        			// Zero transition animations together with FLAG_ACTIVITY_NO_ANIMATION make
	        			// the switch to the change-password screen instant.
	        			overridePendingTransition(0, 0);
	            	} else if (!accede.isTerminosAceptados()) {
                        Intent i = new Intent(getApplicationContext(), TerminosConfidencialidadActivity.class);
                        i.putExtra("pantallaAnterior", "accede");
                        i.putExtra("tipoUsuario", "PACIENTE");
                        startActivity(i);

                    }
                    else {
                        Intent intent = new Intent(getApplicationContext(), CategorizacionActivity.class);
                        intent.putExtra("tipoUsuario", tipoUsuario);
                        startActivity(intent);
                    }

	            }
            } catch (Exception e) {
            	L.p(e.getMessage());
            }
        }
    }

	@Override
	public void processAfterDialog(int code) {
		// Only the REGISTRESE code is handled; other dialog codes are ignored here.
		if(code == REGISTRESE) {
			try {
				goToRegistro(null);
			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}
	}
	
	private void getTipoDocumentos() {
		// Offline, only a toast is shown and no type is chosen, so the label and hint stay unset
		// until a later onStart succeeds, and login meanwhile uses the saved or fallback id.
		if(!this.isOnline()) {
			Toast.makeText(getApplicationContext(), getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
		}
		else {
			// ejecutar hilo
			new WSTipoDocumentoAsyncTask().execute();
		}
	}
	
	/**
	 * Abre el dialogo para seleccionar las diferentes opciones de tipo de documento
	 * @param v: View
	 */
	public void goListDocumento(View v) {
		// muestra el custom dialog.
		launchCustomDialogTipoDocumento(ctx);
	}
	
	/**
	 * Lanza el custom dialog de tipos de documento
	 * @param ctx - Context de esta activity
	 */
    public void launchCustomDialogTipoDocumento(Context ctx) {
    	try {
    		//Create the Dialog here
			Dialog dialog = new Dialog(ctx, R.style.cust_dialog);
			dialog.setContentView(R.layout.custom_alert_tipo_documento);
			dialog.setTitle(getResources().getString(R.string.dialog_title_tipo_documento));
			//Set Dialog Background Color
			dialog.getWindow().setBackgroundDrawableResource(R.color.color_gris_fondo);
			// sin tipos que elegir, el dialogo se puede cerrar
			dialog.setCancelable(listaTiposDocumento.getTiposDocumentos().isEmpty());
			ListView lsTipoDocumento = (ListView) dialog.findViewById(R.id.lsTipoDocumento);

			// The adapter is rebuilt from the current list each time the dialog opens, so it shows
			// the latest loaded types.
			simpleAdapterTipoDocumento = new SimpleAdapterTipoDocumento(ctx, 
							listaTiposDocumento.getTiposDocumentos());
			lsTipoDocumento.setAdapter(simpleAdapterTipoDocumento);

			// item onclick
			lsTipoDocumento.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position indexes the list the adapter shows; the choice updates
					// the acronym label and the identifier hint, and closing on a selection is the
					// only way out when types exist.
					selectedTipoDocumento = listaTiposDocumento.getTiposDocumentos().get(position);
					tvTipoDocumento.setText(selectedTipoDocumento.getSigla());
					etDni.setHint(selectedTipoDocumento.getNombre());
					
					dialog.dismiss();
				}		
			});

			dialog.show();     		
    	} catch (Exception e) {
    		L.p(e.toString());
    	}
    }

	/**
	 * AsyncTask para realizar la llamada al webservice de tipo de documentos
	 *  clase WebServicesManager
	 */
	private class WSTipoDocumentoAsyncTask extends AsyncTask<String, Void, Void> {
		
		
		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				showLoadingDialog(getString(R.string.txt_loading), AccedePacienteActivity.this, false);
			}
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				// If the call throws, the assignment never happens and the previous
				// listaTiposDocumento is kept.
				listaTiposDocumento = WebServicesManager.obtenerTiposDocumento(ctx);
			} catch (Exception e) {
				L.p(e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				closeProgressDialog();
				
				// An existing selection is kept across reloads; otherwise the first loaded type
				// becomes the default, and with no types a local entry with id 1 is built from the
				// DNI resource strings.
				if (selectedTipoDocumento == null && listaTiposDocumento.getTiposDocumentos().size() > 0) {
					selectedTipoDocumento = listaTiposDocumento.getTiposDocumentos().get(0);
				}
				else if (selectedTipoDocumento == null) {
					selectedTipoDocumento = new TipoDocumento("1",
							getResources().getString(R.string.dni),
							getResources().getString(R.string.dni_sigla));
				}
				
				// The label shows the acronym and the hint the full name, the same pair the dialog
				// updates.
				tvTipoDocumento.setText(selectedTipoDocumento.getSigla());
				etDni.setHint(selectedTipoDocumento.getNombre());
				
			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}
	}
}
