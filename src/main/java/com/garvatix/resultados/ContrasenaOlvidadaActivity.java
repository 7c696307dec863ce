/*
 * Lets a user ask for a password reset by document number. On creation it reads the user type and
 * calls a service for the document types. When those arrive, a type is preselected and shown as a
 * sigla label and an input hint, and the user may change it through a list dialog. The recovery
 * button validates the number, then a second task sends it with the user type and the selected
 * type's id; success opens a dialog whose button closes the screen, and failure shows a toast. The
 * background image, chosen by user type, is decoded in onStart and recycled in onStop.
 */
package com.garvatix.resultados;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.adapters.SimpleAdapterTipoDocumento;
import com.garvatix.resultados.beans.ObtenerTipoDocumento;
import com.garvatix.resultados.beans.RecuperaContrasenia;
import com.garvatix.resultados.beans.TipoDocumento;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;

public class ContrasenaOlvidadaActivity extends Activity_Base {
		
	private Button btRecuperarContrasena;
	private TextView tvAvisoPrivacidad; 
	private LinearLayout lyDni,layout_body;
	private EditText etDni;
	private ImageView ivDni;
	
	private TextView tvTipoDocumento;

	/**
	 * Default used when the intent has no extras. It also picks the background in onStart and is
	 * sent with the recovery request.
	 */
	private String tipoUsuario = "PACIENTE";
	private String usuario = "";
	Bitmap bitmapFondo = null;
	private TextView tvRecuperarContrasena;
	
	LinearLayout llFondo = null;
	BitmapDrawable bitmapFondoDrawable = null;
	
	private SimpleAdapterTipoDocumento simpleAdapterTipoDocumento;
	ObtenerTipoDocumento listaTiposDocumento = new ObtenerTipoDocumento();
	
	/**
	 * Shared by the dialog pick, the type-fetch task's onPostExecute and the recovery task, which
	 * reads it on its worker thread.
	 */
	TipoDocumento selectedTipoDocumento;
	 
	@Override
	protected void onCreate(Bundle icicle) {
		try {
			super.onCreate(icicle);
			setContentView(R.layout.contrasena_olvidada);
			Util.cambiarColorBarraEstado(getWindow(),getResources().getColor(R.color.color_header));

			try {
				// Extras are read only when present, so with none the "PACIENTE" and empty
				// defaults stay.
				if (getIntent().getExtras() != null) {
					tipoUsuario = getIntent().getExtras().getString("tipoUsuario");
					usuario = getIntent().getExtras().getString("usuario");
				}
			} catch (Exception e) {
				L.p(e.toString());
			}

			inicializarComponentes();
			// Keeps the soft keyboard from showing when the screen opens.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	private void inicializarComponentes() {
		try {
			lyDni								= (LinearLayout) findViewById(R.id.lyDni);
			layout_body							= (LinearLayout) findViewById(R.id.layout_body);
			llFondo								= (LinearLayout) findViewById(R.id.llFondo);
			
			etDni 								= (EditText) findViewById(R.id.etDni);
			btRecuperarContrasena 				= (Button) findViewById(R.id.btRecuperarContrasena);
			tvAvisoPrivacidad					= (TextView) findViewById(R.id.tvAvisoPrivacidad);
			tvTipoDocumento 					= (TextView) findViewById(R.id.tvTipoDocumento);
			
			getTipoDocumentos();

		} catch (Exception e) 
		{
			L.p(e.getMessage());
		}
	}
		
	public void goToAyudaContrasena(View view) {
		//Ayuda crear Contrasena
		launchDialog(getString(R.string.laboratorios_en_linea),getString(R.string.registro_ayuda_contrasena));
	}

	public void goToRecuperarContrasena(View view) {

		ocultarTeclado();

		String dni = etDni.getText().toString();
		boolean dniOK = true;
		
		String mensajePopup = "";
		
		if (dni.isEmpty()) {
			dniOK = false;
		}

		if (!dniOK) {
			mensajePopup = getString(R.string.datos_no_completos);
			lyDni.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
		} else {
			lyDni.setBackgroundResource(R.drawable.rect_edittext_rounded);
		}
		
		// This check sets lyDni's background after the empty check, so its outcome decides the
		// final border. When the empty check already set the datos_no_completos text, a failed
		// validation does not add it a second time.
		if(!Util.validarDNI(dni)){
			if(!mensajePopup.equalsIgnoreCase(getString(R.string.datos_no_completos))){
				mensajePopup += getString(R.string.datos_no_completos);
			}
			dniOK = false;
			lyDni.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
		} else {
			lyDni.setBackgroundResource(R.drawable.rect_edittext_rounded);
		}
			
		// Only a number that passed both checks is sent; it reaches the task as params[0].
		if (dniOK) {
			//Recupera contraseña
			new RecuperaContraseniaAsyncTask().execute(dni);
		}else{
			
			// Drops everything from the last newline on, e.g. "A\nB\n" becomes "A\nB", so the
			// dialog does not end with a blank line.
			if(mensajePopup.contains("\n")){
				mensajePopup = mensajePopup.substring(0,mensajePopup.lastIndexOf("\n"));
			}
			
			launchDialog(getString(R.string.laboratorios_en_linea),mensajePopup);
		}

	}
	@Override
	protected void onStart() {
		try {
			super.onStart();
		
			// equalsIgnoreCase makes "medico" in any case choose medico_login; every other type
			// gets the patient image.
			if (tipoUsuario.equalsIgnoreCase("MEDICO")) {
				bitmapFondo = BitmapFactory.decodeResource(getResources(), R.drawable.medico_login);
			}
			else {
				bitmapFondo = BitmapFactory.decodeResource(getResources(), R.drawable.paciente_login);
			}
			
			bitmapFondoDrawable = new BitmapDrawable(getResources(),
					bitmapFondo);
			llFondo.setBackground(bitmapFondoDrawable);
		} catch (Exception e) 
		{
			L.p(e.getMessage());
		}
	}
	@Override
	protected void onStop() {	try {
		super.onStop();
		
		// Detaching the background before recycle keeps the layout from drawing a recycled bitmap,
		// which would throw.
		if (llFondo != null) 
		{
			llFondo.setBackground(null);
		}
	
		if (bitmapFondoDrawable != null) {

			bitmapFondoDrawable = null;
		}

		if (bitmapFondo != null) {
			bitmapFondo.recycle();
			bitmapFondo = null;
		}

		
	} catch (Exception e) 
	{
		L.p(e.getMessage());
	}
	}
		
	/**
	 * When offline nothing is fetched, and the document type stays unset until one is picked from
	 * the dialog; until then the recovery uses the DNI type the screen shows.
	 */
	private void getTipoDocumentos() {	
		if (!isOnline()) {
			Toast.makeText(getApplicationContext(),getString(R.string.no_conexion),Toast.LENGTH_SHORT).show();
		} else {
			
			new WSTipoDocumentoAsyncTask().execute();
		}
	}
	public void goListDocumento(View view) {
		launchCustomDialogTipoDocumento(ctx);
	}
	/**
	 * Lists the fetched document types. While there is a type to pick the dialog is not
	 * cancelable, so picking an item is the only way to close it. The pick updates the sigla label
	 * and the input hint.
	 */
	public void launchCustomDialogTipoDocumento(Context ctx) {
	try {

		final Dialog dialog = new Dialog(ctx, R.style.cust_dialog);
		dialog.setContentView(R.layout.custom_alert_tipo_documento);
	    dialog.setTitle(getResources().getString(R.string.dialog_title_tipo_documento));
		dialog.getWindow().setBackgroundDrawableResource(R.color.color_gris_fondo);
		dialog.setCancelable(listaTiposDocumento.getTiposDocumentos().isEmpty());
		
		ListView lsTipoDocumento = (ListView) dialog.findViewById(R.id.lsTipoDocumento);
		// The adapter is given the same list the click handler indexes, so a row position maps
		// straight to its TipoDocumento.
		simpleAdapterTipoDocumento = new SimpleAdapterTipoDocumento(ctx, listaTiposDocumento.getTiposDocumentos());		
		lsTipoDocumento.setAdapter(simpleAdapterTipoDocumento);
		lsTipoDocumento.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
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
	 * Shows the service's message as HTML with tappable links. With setCancelable(false), back and
	 * outside touches do not dismiss it. Aceptar both closes it and finishes the activity, which
	 * ends the recovery flow.
	 */
	public void launchCustomDialogRecupera(Context ctx,String mensaje) {
		try {
		
		final Dialog dialog = new Dialog(ctx, R.style.cust_dialog);
	  
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_alert_recuperar_contrasenia);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.rect_blanco_border);
		dialog.setCancelable(false);
	  
		TextView textAlert = (TextView) dialog.findViewById(R.id.txt_cuadro);
		textAlert.setMovementMethod(LinkMovementMethod.getInstance());
		textAlert.setText(Html.fromHtml(mensaje));
		
		Button dialogAceptarButton = (Button) dialog.findViewById(R.id.btn_aceptar_custom_alert);
	 	dialogAceptarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
	} catch (Exception e) {
	   L.p(e.toString());
	  }

	} 
	private class WSTipoDocumentoAsyncTask extends AsyncTask<String, Void, Void> {
	
			@Override
			protected void onPreExecute() {
				if (!isFinishing()) {
					showLoadingDialog(getString(R.string.txt_loading), ctx, false);
				}
			}
	
			@Override
			protected Void doInBackground(String... params) {
	
				try {
					
					// If the call throws, the previous list object stays and onPostExecute works
					// with it.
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
					
					// With nothing selected and at least one type loaded, the type at index 0 is
					// taken. Every other case, including a type already picked from the dialog or
					// an empty list, sets a built-in DNI entry with id "1" and names taken from
					// the string resources.
					if(selectedTipoDocumento==null && listaTiposDocumento.getTiposDocumentos().size()>0){
						selectedTipoDocumento = listaTiposDocumento.getTiposDocumentos().get(0);
					}
					else{
						selectedTipoDocumento = new TipoDocumento("1",getResources().getString(R.string.dni),getResources().getString(R.string.dni_sigla));
					}
					tvTipoDocumento.setText(selectedTipoDocumento.getSigla());
					etDni.setHint(selectedTipoDocumento.getNombre());
					
				} catch (Exception e) 
				{
					L.p(e.getMessage());
				}
			}
		}
	private class RecuperaContraseniaAsyncTask extends AsyncTask<String, Void, Void> {
		
		RecuperaContrasenia recupera;
		
		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				showLoadingDialog(getString(R.string.txt_loading), ContrasenaOlvidadaActivity.this, false);
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				
				String usuario = params[0];
				// Reads the selected type when the task runs, or the DNI type shown when none was
				// loaded. If the call throws, recupera stays null and onPostExecute shows the
				// no-connection toast.
				String idTipoDocumento = selectedTipoDocumento != null ? selectedTipoDocumento.getId() : "1";
				 recupera = WebServicesManager.recuperaContrasenia(ctx,usuario,tipoUsuario,idTipoDocumento);
				

			} catch (Exception e) {
				L.p(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Closed first so that the loading dialog goes away on every outcome.
				closeProgressDialog();

				if (recupera==null) 
				{
					Toast.makeText(ContrasenaOlvidadaActivity.this,getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// A result of "OK", in any case, shows the server's message in the closing dialog.
				// Any other result keeps the screen open and shows the service's error text in a
				// toast.
				if(recupera.getResult().equalsIgnoreCase("OK")){
					launchCustomDialogRecupera(ctx, recupera.getMensaje());
				}
				else{
					Toast.makeText(ContrasenaOlvidadaActivity.this,recupera.getError(), Toast.LENGTH_SHORT).show();
				}
				

			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}

	}
}
