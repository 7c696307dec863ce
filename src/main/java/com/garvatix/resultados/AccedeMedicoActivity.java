/*
 * Runs the doctor login screen. It restores the saved user and password, and a toggle switches
 * between internal mode (text user name) and external mode (numeric code). Each mode switch also
 * sets the shared ConfigConstants.interno flag that the login call sends. goIniciarSesion
 * validates the fields and starts WSAccedeAsyncTask, which calls the accede web service off the UI
 * thread. On success that task stores the credentials and token in SettingsUtils and
 * ConfigConstants and loads the category icon and color. onPostExecute then opens a registration
 * prompt, an error dialog, the password change screen, the terms screen or the main menu. A saved
 * password starts login automatically in onCreate and onRestart.
 */
package com.garvatix.resultados;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.beans.Accede;
import com.garvatix.resultados.beans.FiltrarVisita;
import com.garvatix.resultados.beans.ObtenerCategorias;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;

/**
 * Pantalla de accede
 *
 */
public class AccedeMedicoActivity extends Activity_Base {

	/**
	 * Flag passed to launchDialog so that processAfterDialog can recognise the registration prompt
	 * and open RegistroActivity.
	 */
	private static final int REGISTRESE = 2;

	/**
	 * Result of the last login call: reset to null at the start of doInBackground and read on the
	 * UI thread by onPostExecute.
	 */
	private Accede accede;
	private ObtenerCategorias listaCategorias = new ObtenerCategorias();

	// Controles
	private EditText etDni;
	private EditText etPassword;
	private LinearLayout lyDni;
	private LinearLayout lyPassword;
	private TextView tvContrasenaOlvidada;
	private TextView tvAvisoPrivacidad;
	private CheckBox checkInterno;

	/**
	 * Nothing shown here sets it to false; while false, goIniciarSesion shows a blocked-login
	 * dialog instead of calling the service.
	 */
	private boolean isEntrarEnabled = true;
	
	/**
	 * Sent as the user type to both web service calls and passed to the registration and
	 * forgotten-password screens.
	 */
	private String tipoUsuario = "MEDICO";

	/**
	 * Background bitmap, held only between onStart and onStop.
	 */
	Bitmap bitmapFondo = null;
	BitmapDrawable bitmapFondoDrawable = null;
	LinearLayout llFondo = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.accede_medico);

			ConfigConstants.pantallaActual = "AccedeMedicoActivity";

			llFondo = (LinearLayout)findViewById(R.id.llFondoAccedeMedico);

			Util.cambiarColorBarraEstado(getWindow(),getResources().getColor(R.color.color_header));

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			etDni = (EditText) findViewById(R.id.etDni);
			etPassword = (EditText) findViewById(R.id.etPassword);

			lyDni = (LinearLayout) findViewById(R.id.lyDni);
			lyPassword = (LinearLayout) findViewById(R.id.lyPassword);
			tvContrasenaOlvidada = (TextView) findViewById(R.id.tvContrasenaOlvidada);
			tvAvisoPrivacidad = (TextView) findViewById(R.id.tvAvisoPrivacidad);

			checkInterno = (CheckBox)findViewById(R.id.checkInterno);

			// Los datos guardados de un medico que en esta sesion entro como externo se usan como externo.
			if ("MEDICO".equalsIgnoreCase(SettingsUtils.getTipoUsuario(ctx)) && ConfigConstants.accede != null && !ConfigConstants.interno) {
				// External mode is chosen only when all three hold: the stored user type is
				// MEDICO, a login result is already in memory and interno is false; otherwise,
				// including a first launch, internal mode is used.
				checkInterno.setChecked(true);
				medicoExterno();
			} else {
				medicoInterno();
			}

			// Must run after the mode switch, because medicoInterno and medicoExterno clear etDni
			// and would wipe the restored user.
			etDni.setText(SettingsUtils.getUsuario(ctx));
			etPassword.setText(SettingsUtils.getPassword(ctx));

			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			int altoPantalla = metrics.heightPixels;

			// A password is saved only after a successful login, so a non-empty one starts the
			// login at once; v is null because goIniciarSesion does not read it.
			if (etPassword.getText().toString().length() > 0){
				goIniciarSesion(null);
			}

		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	/**
	 * When v is the checkbox, its checked state has already changed, so the mode follows it. For
	 * any other view, the mode is switched first and then the box is set to match. Example: box
	 * unchecked and another view tapped, so medicoExterno runs, then the box becomes checked.
	 */
	public void checkedInterno(View v){
		try {
			L.p("checkedInterno");
			if (v.equals(checkInterno)){
				if (checkInterno.isChecked()){
					medicoExterno();
				} else {
					medicoInterno();
				}
			} else {
				if (checkInterno.isChecked()){
					medicoInterno();
					checkInterno.setChecked(false);
				} else {
					medicoExterno();
					checkInterno.setChecked(true);
				}
			}
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	/**
	 * Clears the identifier because its format differs between modes; the interno flag set here is
	 * read by the login call.
	 */
	private void medicoInterno(){
		etDni.setText("");
		etDni.setHint(getString(R.string.usuario));
		etDni.setInputType(InputType.TYPE_CLASS_TEXT);
		tvContrasenaOlvidada.setVisibility(View.GONE);
		ConfigConstants.interno = true;
	}

	/**
	 * Numeric input for the registration code; the forgotten-password link is visible only in this
	 * mode.
	 */
	private void medicoExterno(){
		etDni.setText("");
		etDni.setHint(getString(R.string.codigo_colegiado));
		etDni.setInputType(InputType.TYPE_CLASS_NUMBER);
		tvContrasenaOlvidada.setVisibility(View.VISIBLE);
		ConfigConstants.interno = false;
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			ConfigConstants.pantallaActual = "AccedeMedicoActivity";
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	@Override
	protected void onStart() {

		try {
			super.onStart();

			// Decoding here and recycling in onStop keeps the bitmap in memory only while the
			// screen is visible; each restart decodes it again.
			bitmapFondo = BitmapFactory.decodeResource(getResources(), R.drawable.medico_login);
			bitmapFondoDrawable = new BitmapDrawable(getResources(), bitmapFondo);
			llFondo.setBackground(bitmapFondoDrawable);

		} catch (Exception e) {
			L.p(e.getMessage());
		}

	}

	@Override
	protected void onStop() {

		try {
			super.onStop();

			// The background is detached before the bitmap is recycled, so the view never draws a
			// recycled bitmap.
			if (llFondo!=null)
				llFondo.setBackground(null);
			if (bitmapFondoDrawable!=null)
				bitmapFondoDrawable = null;
			if (bitmapFondo!=null){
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

		// Repeats the restore and auto-login of onCreate, picking up any credentials stored in
		// SettingsUtils while the screen was stopped.
		etDni.setText(SettingsUtils.getUsuario(ctx));
		etPassword.setText(SettingsUtils.getPassword(ctx));

		if (etPassword.getText().toString().length() > 0){
			goIniciarSesion(null);
		}

	}

	/**
	 * Metodo ejecuta el webservice de login
	 *
	 * @param v
	 */
	public void goIniciarSesion(View v) {
		try {
			ocultarTeclado();
			// Checks run in this order: connectivity, then the lock flag, then the fields.
			if (!isOnline()) {
				Toast.makeText(getApplicationContext(), getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
			} else {
				if ( ! isEntrarEnabled ) {
					launchDialog(getString(R.string.laboratorios_en_linea), getString(R.string.login_entrar_bloqueado));
				} else {
					String dni = etDni.getText().toString();
					String password = etPassword.getText().toString();

					// Both fields are required. Each empty field's container turns red and each
					// filled one is reset to normal, so an earlier red mark clears. Example: empty
					// user and password "x" give a red lyDni, a normal lyPassword and the
					// incomplete-data dialog.
					if (!dni.isEmpty() && !password.isEmpty()) {
						// The task reads params 0 to 3 as user, password, ip and captcha token;
						// the last two are sent as empty strings.
						new WSAccedeAsyncTask().execute(dni, password, "", "");
					} else {
						if (dni.isEmpty())
							lyDni.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
						else
							lyDni.setBackgroundResource(R.drawable.rect_edittext_rounded);

						if (password.isEmpty())
							lyPassword.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
						else
							lyPassword.setBackgroundResource(R.drawable.rect_edittext_rounded);

						launchDialog(getString(R.string.laboratorios_en_linea), getString(R.string.datos_no_completos));
					}
				}
			}
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	public void goToRegistro(View v){

		try{

			L.p("goToRegistro");

			if (!isOnline()) {
				Toast.makeText(getApplicationContext(), getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
			} else {

				Intent i = new Intent(getApplicationContext(),
						RegistroActivity.class);
				i.putExtra("tipoUsuario",tipoUsuario);
				startActivity(i);
			}

		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	public void goToContrasenaOlvidada(View v){

		try{

			L.p("goToContrasenaOlvidada");

			if (!isOnline()) {
				Toast.makeText(getApplicationContext(), getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
			} else {

				Intent i = new Intent(getApplicationContext(),
						ContrasenaOlvidadaActivity.class);
				i.putExtra("tipoUsuario",tipoUsuario);
				// Passes the current identifier text, possibly empty, to the forgotten-password
				// screen.
				i.putExtra("usuario",etDni.getText().toString());
				startActivity(i);

			}

		} catch (Exception e) {
			L.p(e.getMessage());
		}

	}

	@Override
	public void processAfterDialog(int flag) {

		// Only the registration flag is handled; any other flag is ignored.
		if ( flag == REGISTRESE ) {

			try {
				goToRegistro(null);
			} catch (Exception e) {
				L.p(e.getMessage());
			}

		}

	}

	/**
	 * AsyncTask que llama al metodo accede del WebService
	 *
	 */
	private class WSAccedeAsyncTask extends AsyncTask<String, Void, Void> {

		FiltrarVisita listaVisitas;

		@Override
		protected void onPreExecute() {

			// Skips the loading dialog if the activity is already finishing.
			if (! isFinishing())
				showLoadingDialog(getString(R.string.txt_comprobando_user_pass), AccedeMedicoActivity.this, false);

		}

		protected Void doInBackground(String... params) {

			// Reset so that an exception or a null response leaves accede null, which
			// onPostExecute reports as wrong credentials.
			accede = null;
			try {

				String usuario = params[0];
				String contrasenia = params[1];
				String ip = params[2];
				String tokenCaptcha = params[3];

				accede = WebServicesManager.accede(ctx, tipoUsuario, usuario, contrasenia, "ANDROID",  SettingsUtils.getPushToken(ctx), ip, ConfigConstants.interno, tokenCaptcha, "");

				// Success means a non-null result with no error text. Only then are the
				// credentials and shared state overwritten, so a failed attempt keeps the
				// previously saved values.
				if (accede != null && accede.getError() == null) {

					SettingsUtils.setTipoUsuario(ctx,tipoUsuario);
					SettingsUtils.setUsuario(ctx, usuario);
					SettingsUtils.setPassword(ctx, contrasenia);
					SettingsUtils.setSecurityToken(ctx, accede.getToken());

					ConfigConstants.accede = accede;
					ConfigConstants.expedienteSeleccionado = accede.getIdUsuario();
					ConfigConstants.token = accede.getToken();

					Util.copiarDatosPacienteSel();

					// Sets the category to "laboratorio"; the loop then copies the icon and color
					// of every category whose link equals it, so if several match, the last one
					// wins.
					SettingsUtils.setCategoria(ctx, "laboratorio");

					// Replaces the list; a null list or a null category list skips the loop.
					listaCategorias = WebServicesManager.obtenerCategorias(ctx, accede.getIdUsuario(), tipoUsuario, accede.getToken());

					if (listaCategorias != null && listaCategorias.getCategorias() != null){

						for (int i=0; i<listaCategorias.getCategorias().size(); i++){

							if (listaCategorias.getCategorias().get(i).getLink().equals("laboratorio")){
								SettingsUtils.setIconoCategoria(ctx, listaCategorias.getCategorias().get(i).getIcono());
								SettingsUtils.setColorCategoria(ctx, listaCategorias.getCategorias().get(i).getColor());
							}

						}

					}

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

				// A token equal to "-999" is checked before any other outcome and shows the
				// registration prompt with the REGISTRESE flag.
				if (ConfigConstants.token!=null && ConfigConstants.token.equalsIgnoreCase("-999")){
					launchDialog(getString(R.string.laboratorios_en_linea),getString(R.string.registrese),true,REGISTRESE);
				} else if (accede == null) {
					launchDialog(getString(R.string.laboratorios_en_linea),getString(R.string.usuario_contrasena_incorrectos));
				} else if (accede.getResult()!=null && accede.getResult().equalsIgnoreCase("RegisterRequiredCustomException") && accede.getError()!=null) {
					launchDialog(getString(R.string.laboratorios_en_linea),accede.getError(),true,REGISTRESE);
				} else if ("".equalsIgnoreCase(accede.getToken()) || accede.getError()!=null && accede.getError().contains("DOCTYPE")) {

					if (accede.getError() == null) {
						launchDialog(getString(R.string.laboratorios_en_linea), getString(R.string.no_conexion));
					} else {
						launchDialog(getString(R.string.laboratorios_en_linea), accede.getError());
					}

				} else {

					if (accede.getError() != null) {
						launchDialog(getString(R.string.laboratorios_en_linea),accede.getError());
					} else if (accede.isPasswordAutogenerado()) {
						Intent i = new Intent(getApplicationContext(),ModificaContrasenaActivity.class);
						// The no-animation flag plus overridePendingTransition(0, 0) switches
						// screens with no transition.
						i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(i);
						overridePendingTransition(0, 0);
					} else if (!accede.isTerminosAceptados()) {
						Intent i = new Intent(getApplicationContext(), TerminosConfidencialidadActivity.class);
						i.putExtra("pantallaAnterior", "accede");
						i.putExtra("tipoUsuario", "MEDICO");
						startActivity(i);
					} else {
						Intent i = new Intent(getApplicationContext(), MenuPrincipal.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(i);
						overridePendingTransition(0, 0);
					}

				}
			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}
	}

}
