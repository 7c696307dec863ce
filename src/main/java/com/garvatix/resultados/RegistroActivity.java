/*
 * Runs a sign-up form for either a doctor or a patient, chosen by the "tipoUsuario" intent extra,
 * which sets the icon, title and code hint. goToRegistrar checks each field for emptiness and then
 * for format, paints each field's container red or normal, and either shows a dialog or starts
 * WSRegistroAsyncTask. That task calls WebServicesManager.registro off the UI thread and reports
 * the outcome in onPostExecute, closing the screen on success. The terms checkbox is driven by the
 * result of TerminosConfidencialidadActivity under request code 1. onStart decodes the background
 * bitmap and onStop detaches and recycles it, so the two must stay paired.
 */
package com.garvatix.resultados;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.beans.Registro;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegistroActivity extends Activity_Base {

	//elementos vista
	private EditText etNombre, etApellidoPaterno, etApellidoMaterno, etDni, etEmail, etCodigo;
	/**
	 * Containers around the inputs; their background drawable is swapped to show each field's
	 * validation state.
	 */
	private LinearLayout lyNombre, lyApellidoPaterno, lyDni, lyEmail, lyCodigo;
	private LinearLayout layout_body;
	private CheckBox check_terminos;
	private ImageView ivRegistrarme;
	private TextView tvRegistrarme, label_terminos;
	private Button btRegistrar;

	//deficion variables
	private String tipoUsuario = "PACIENTE";

	//para controlar el fondo
	Bitmap bitmapFondo = null;
	LinearLayout llFondo = null;
	/**
	 * Kept as a field so onStop can drop the reference after detaching it from layout_body.
	 */
	BitmapDrawable bitmapFondoDrawable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.registro);

            // Colours the status bar green through the shared Util helper before the views are
            // looked up.
            Util.cambiarColorBarraEstado(getWindow(),getResources().getColor(R.color.color_verde_status_bar));
            inicializarComponentes();

			//ocultar teclado
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	}catch(Exception e){
    		L.p(e.getMessage());
    	}
    }

    /**
     * Looks up every view and applies the user-type branding; it must run after setContentView,
     * since findViewById searches the inflated layout.
     */
    private void inicializarComponentes(){
    	try{
			etNombre = (EditText) findViewById(R.id.etNombre);
			etApellidoPaterno = (EditText) findViewById(R.id.etApellidoPaterno);
			etApellidoMaterno = (EditText) findViewById(R.id.etApellidoMaterno);
			etDni = (EditText) findViewById(R.id.etDni);
			etEmail  = (EditText) findViewById(R.id.etEmail);
			etCodigo = (EditText) findViewById(R.id.etCodigo);
			lyNombre = (LinearLayout) findViewById(R.id.lyNombre);
			lyApellidoPaterno = (LinearLayout) findViewById(R.id.lyApellidoPaterno);
			lyDni = (LinearLayout) findViewById(R.id.lyDni);
			lyEmail = (LinearLayout) findViewById(R.id.lyEmail);
			lyCodigo = (LinearLayout) findViewById(R.id.lyCodigo);
			check_terminos = (CheckBox) findViewById(R.id.check_terminos);
			label_terminos = (TextView) findViewById(R.id.label_terminos);
    		ivRegistrarme = (ImageView) findViewById(R.id.ivRegistrarme);
    		btRegistrar = (Button) findViewById(R.id.btRegistrar);
    		tvRegistrarme = (TextView) findViewById(R.id.tvRegistrarme);
			layout_body = (LinearLayout) findViewById(R.id.layout_body);

    		//objetos de pantalla anterior
    		tipoUsuario = getIntent().getStringExtra("tipoUsuario");

    		// Compared case-insensitively, so "medico" also matches; any other value, such as
    		// "PACIENTE", takes the patient branch.
    		if(tipoUsuario.equalsIgnoreCase("MEDICO")){
    			ivRegistrarme.setImageResource(R.drawable.icono_medico);
    			tvRegistrarme.setText(getString(R.string.registrarme_medico));
    			etCodigo.setHint(getString(R.string.codigo_colegiado));
    		}else{
    			ivRegistrarme.setImageResource(R.drawable.icono_paciente);
    			tvRegistrarme.setText(getString(R.string.registrarme_paciente));
    			etCodigo.setHint(getString(R.string.codigo_paciente));
    		}
    	}catch(Exception e){
    		L.p(e.getMessage());
    	}
    }

    public void goToCancelar(View v){
    	L.p("goToCancelar");
    	finish();
    }

    public void goToRegistrar(View v){
    	try{
    		L.p("goToRegistrar");

    		// Each flag starts true and is only ever cleared, so a field fails if it is empty or
    		// if its format check fails; both checks run on every field.
    		boolean nombreOK = true;
    		boolean apellidoPaternoOK = true;
    		boolean dniOK = true;
    		boolean emailOK = true;
    		boolean codigoOK = true;
    		boolean checkTerminosOk = true;
    		String mensajePopup = "";

    		String nombre = etNombre.getText().toString();
    		String apellidoPaterno = etApellidoPaterno.getText().toString();
    		String apellidoMaterno = etApellidoMaterno.getText().toString();
    		String dni = etDni.getText().toString();
    		String email = etEmail.getText().toString();
    		String codigo = etCodigo.getText().toString();

    		//validar campos vacios
    		if(nombre.isEmpty()) nombreOK = false;
    		if(apellidoPaterno.isEmpty()) apellidoPaternoOK = false;
    		if(dni.isEmpty()) dniOK = false;
    		if(email.isEmpty()) emailOK = false;
    		if(codigo.isEmpty()) codigoOK = false;
    		// The checkbox state is also used later to colour the terms label red or gray.
    		checkTerminosOk = check_terminos.isChecked();

    		// An empty field or an unchecked box sets the popup text; so does a badly formatted
    		// field, below.
    		if(!nombreOK || !apellidoPaternoOK || !dniOK || !emailOK || !codigoOK || !checkTerminosOk)
    			mensajePopup = getString(R.string.datos_no_completos);

    		//validar campos introducidos
        	if(!Util.validarNombreApellido(nombre)) nombreOK = false;
        	// The format validators also run on empty strings; their result can only lower a flag,
        	// never restore it.
        	if(!Util.validarNombreApellido(apellidoPaterno)) apellidoPaternoOK = false;
        	if(!Util.validarDNI(dni)) dniOK = false;
        	if(!Util.validarEmail(email)) emailOK = false;
        	if(!Util.validarCodigoColegiado(codigo)) codigoOK = false;
        	// Same message as for empty fields, so the user sees one generic text for either kind
        	// of failure.
        	if(!nombreOK || !apellidoPaternoOK || !dniOK || !emailOK || !codigoOK)
        		mensajePopup = getString(R.string.datos_no_completos);

        	//terminos condiciones
        	if(!checkTerminosOk)
        		label_terminos.setTextColor( ctx.getResources().getColor(R.color.color_red));
        	else
        		label_terminos.setTextColor( ctx.getResources().getColor(R.color.color_gray_registro));

        	//pintar estado nombre
        	if(nombreOK)
        		lyNombre.setBackgroundResource(R.drawable.rect_edittext_rounded);
        	else
        		lyNombre.setBackgroundResource(R.drawable.rect_edittext_rounded_red);

        	//pintar estado apellido paterno
        	if(apellidoPaternoOK)
        		lyApellidoPaterno.setBackgroundResource(R.drawable.rect_edittext_rounded);
        	else
        		lyApellidoPaterno.setBackgroundResource(R.drawable.rect_edittext_rounded_red);

        	//pintar estado dni
        	if(dniOK)
        		lyDni.setBackgroundResource(R.drawable.rect_edittext_rounded);
        	else
        		lyDni.setBackgroundResource(R.drawable.rect_edittext_rounded_red);

			//pintar estado email
			if(emailOK)
				lyEmail.setBackgroundResource(R.drawable.rect_edittext_rounded);
			else
				lyEmail.setBackgroundResource(R.drawable.rect_edittext_rounded_red);

			//pintar estado colegiado
			if(codigoOK)
				lyCodigo.setBackgroundResource(R.drawable.rect_edittext_rounded);
			else
				lyCodigo.setBackgroundResource(R.drawable.rect_edittext_rounded_red);

        	//hacer registro
        	if(nombreOK && apellidoPaternoOK && dniOK && emailOK && codigoOK && checkTerminosOk) {

        		// A new task is built per submission because an AsyncTask instance can be executed
        		// only once.
        		WSRegistroAsyncTask registroTask = new WSRegistroAsyncTask();
        		// The argument order must match the params indices read in doInBackground: 0
        		// nombre through 5 codigo.
        		registroTask.execute(nombre, apellidoPaterno, apellidoMaterno, dni, email, codigo);

        	} else {
        		// Drops everything from the last newline on; for example "A\nB" becomes "A", and a
        		// text without a newline is shown unchanged.
        		if(mensajePopup.contains("\n"))
        			mensajePopup = mensajePopup.substring(0, mensajePopup.lastIndexOf("\n"));

				launchDialog(getString(R.string.laboratorios_en_linea), mensajePopup);
        	}
    	}catch(Exception e){
    		L.p(e.getMessage());
    	}
    }

    /**
     * registro is written on the background thread and read in onPostExecute on the UI thread,
     * after doInBackground has returned.
     */
    private class WSRegistroAsyncTask extends AsyncTask<String, Void, Void>{

    	Registro registro;

        @Override
        protected void onPreExecute() {
			// Skips the loading dialog when the activity is already closing, so no dialog is shown
			// over a finishing window.
			if (!isFinishing()) {
				showLoadingDialog(getString(R.string.txt_loading), RegistroActivity.this, false);
			}
        }

		@Override
		protected Void doInBackground(String... params) {

			try{
				String nombre = params[0];
				String apellidoPaterno = params[1];
				String apellidoMaterno = params[2];
				String dni = params[3];
				String email = params[4];
				String codigo = params[5];

				// Any exception leaves registro null, which onPostExecute reports as no
				// connection.
				registro = WebServicesManager.registro(ctx, nombre, apellidoPaterno, apellidoMaterno, dni, email, codigo);
			}catch(Exception e){
				L.p(e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				// The progress dialog is closed first on every path, before any toast is shown.
				closeProgressDialog();
				if (registro == null){
					Toast.makeText(RegistroActivity.this, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
				}
				else {
					// On "OK" (any case) the activity finishes and returns to the previous screen;
					// otherwise the server's error text is shown and the form stays open.
					if (registro.getResult().equalsIgnoreCase("OK")) {

						Toast.makeText(RegistroActivity.this, getString(R.string.envio_datos_acceso), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(RegistroActivity.this, registro.getError(), Toast.LENGTH_SHORT).show();
					}
				}
			}catch(Exception e){
				L.p(e.getMessage());
			}
		}
    }

    /**
     * Opens the terms screen only when online, always passing "MEDICO" as the user type; request
     * code 1 is the one onActivityResult checks.
     */
    public void goToTerminos(View v){
    	try{
    		L.p("goToTerminos");

    		if(!isOnline()){
    			Toast.makeText(getApplicationContext(), getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
    		}else{
    			Intent i = new Intent(getApplicationContext(), TerminosConfidencialidadActivity.class);
    			i.putExtra("pantallaAnterior", "registro");
    			i.putExtra("tipoUsuario", "MEDICO");
    			startActivityForResult(i, 1);
    		}
    	}catch(Exception e){
    		L.p(e.getMessage());
    	}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 1){
			// The box is checked only on RESULT_OK; any other result, including a cancel, unchecks
			// it.
			check_terminos.setChecked(resultCode == Activity.RESULT_OK ? true : false);
		}
	}

	/**
	 * Shows a date picker that starts on today's date; the listener copies the chosen year, month
	 * and day into myCalendar.
	 */
	public void goToMostrarCalendario(View v){
		Calendar hoy = Calendar.getInstance();
		DatePickerDialog dpd = new android.app.DatePickerDialog(this, new android.app.DatePickerDialog.OnDateSetListener() {

			final Calendar myCalendar = Calendar.getInstance();

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				String myFormat = "dd/MM/yyyy";
				SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

			}

		},hoy.get(Calendar.YEAR),hoy.get(Calendar.MONTH),hoy.get(Calendar.DAY_OF_MONTH));

	    // The minimum date is the current instant, so days before today cannot be picked.
	    dpd.getDatePicker().setMinDate(System.currentTimeMillis());

	    dpd.show();
	}

	/**
	 * A new bitmap is decoded each time the activity becomes visible; onStop releases it.
	 */
	@Override
    protected void onStart() {
    	try{
    		super.onStart();

	    	//fondo
			bitmapFondo = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_registro_colegiado);
			bitmapFondoDrawable = new BitmapDrawable(getResources(), bitmapFondo);
			layout_body.setBackground(bitmapFondoDrawable);

		}catch(Exception e){
			L.p(e.getMessage());
		}
    }

    @Override
    protected void onStop() {
    	try{
    		super.onStop();

    		//borrar fondo
    		if(layout_body != null)
    			layout_body.setBackground(null);

    		// The drawable is released only after layout_body has let go of it, so the view no
    		// longer draws it.
    		if(bitmapFondoDrawable != null)
    			bitmapFondoDrawable = null;

    		// Recycling happens last, after the background is cleared, so the view never draws a
    		// recycled bitmap.
    		if(bitmapFondo != null) {
    			bitmapFondo.recycle();
    			bitmapFondo = null;
    		}
		}catch(Exception e){
			L.p(e.getMessage());
		}
    }
}
