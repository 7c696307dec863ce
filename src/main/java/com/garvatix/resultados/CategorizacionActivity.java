/*
 * Shows a grid of categories for the selected patient. onCreate greets the patient held in
 * ConfigConstants and starts one background fetch. The fetch result then sets the grid's column
 * count and adapter on the UI thread. The listaCategorias field is shared between the worker
 * thread, which replaces it, and onPostExecute, which reads it after the work ends. The background
 * image is decoded in each onStart and recycled in each onStop, so it only holds memory while the
 * screen is visible.
 */
package com.garvatix.resultados;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.adapters.SimpleAdapterCategorizacion;
import com.garvatix.resultados.beans.FiltrarVisita;
import com.garvatix.resultados.beans.ObtenerCategorias;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;

public class CategorizacionActivity extends Activity_Base {
	
	private GridView gridViewCategorias;
	private SimpleAdapterCategorizacion simpleAdapterCategorizacion;
	private TextView txtNamePaciente;
	private String tipoUsuario = "PACIENTE";
	private String selectCategoria = "";
	Bitmap bitmapFondo = null;
	BitmapDrawable bitmapFondoDrawable = null;
	LinearLayout llFondo = null;
	
	/**
	 * Starts as an empty-constructed object. doInBackground replaces it with the service result,
	 * and if that call throws the earlier object stays.
	 */
	ObtenerCategorias listaCategorias = new ObtenerCategorias(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			setContentView(R.layout.categorizacion);
			super.onCreate(savedInstanceState);
			ConfigConstants.pantallaActual = "CategorizacionActivity";
			
			llFondo = (LinearLayout) findViewById(R.id.llFondo);
			Util.cambiarColorBarraEstado(getWindow(),getResources().getColor(R.color.color_header));
			
			gridViewCategorias = (GridView) findViewById(R.id.griew_categorizacion);
			txtNamePaciente = (TextView)findViewById(R.id.nombrePaciente);
			
			// Overwrites the "PACIENTE" default with the caller's extra. When the intent carries
			// no such extra, getStringExtra yields null and that null is what the fetch sends.
			tipoUsuario = getIntent().getStringExtra("tipoUsuario");
			
			String nombreApellido = Util.formatString(ConfigConstants.pacienteSel.getNombre() + " " + ConfigConstants.pacienteSel.getApellidoPaterno() 
					+ " " + ConfigConstants.pacienteSel.getApellidoMaterno());
			
			// "M".equals also copes with a null sex. "M" picks the txt_bienvenido greeting, and
			// any other value, including null, picks txt_bienvenida; either is followed by ", "
			// and the formatted full name.
			txtNamePaciente.setText(("M".equals(ConfigConstants.pacienteSel.getSexo())?(getString(R.string.txt_bienvenido)+(", "+nombreApellido)):(getString(R.string.txt_bienvenida)+(", "+nombreApellido))));
			
			
			getCategorias();	

		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}
	@Override
	protected void onStart() {
		try {
			super.onStart();
			// Decoded again on every start because onStop recycles it.
			bitmapFondo = BitmapFactory.decodeResource(getResources(), R.drawable.paciente_login);
			bitmapFondoDrawable = new BitmapDrawable(getResources(), bitmapFondo);
			llFondo.setBackground(bitmapFondoDrawable);


		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}
	@Override
	protected void onStop() {	try {
		super.onStop();

		// The background is detached before the bitmap is recycled, since drawing a recycled
		// bitmap throws.
		if (llFondo != null) {
			llFondo.setBackground(null);
		}

		if (bitmapFondoDrawable != null) {

			bitmapFondoDrawable = null;
		}

		if (bitmapFondo != null) {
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
	}

	private void getCategorias() {	
		if (!isOnline()) {
			Toast.makeText(getApplicationContext(),getString(R.string.no_conexion),Toast.LENGTH_SHORT).show();
		} else {
			String idUsuario = ConfigConstants.accede.getIdUsuario();
			String token = ConfigConstants.accede.getToken();
			// Parameter order matters: doInBackground reads params[0] as the user id, params[1] as
			// the user type and params[2] as the token.
			new WSObtenerCategoriasAsyncTask().execute(idUsuario,tipoUsuario,token);

		}
	}

	private class WSObtenerCategoriasAsyncTask extends AsyncTask<String, Void, Void> {
		FiltrarVisita listaVisitas;
		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				showLoadingDialog(getString(R.string.txt_loading), ctx, false);
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				String usuario = params[0];
				String tipoUsuario = params[1];
				String token = params[2];
				// Runs on the worker thread and only writes the field; the grid is touched later,
				// in onPostExecute.
				listaCategorias = WebServicesManager.obtenerCategorias(ctx,usuario,tipoUsuario,token);

			} catch (Exception e) {
				L.p(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Closed before anything else so that a failure below, which only logs, still
				// removes the loading dialog.
				closeProgressDialog();
				if (listaCategorias != null) 
				{
					// Integer division plus one: 7 categories give 7/3 = 2, so 3 columns; 0 to 2
					// categories give 1 column; 9 give 4.
					int numColumns =listaCategorias.getCategorias().size()/3;
					gridViewCategorias.setNumColumns(numColumns+1);
				}

				simpleAdapterCategorizacion = new SimpleAdapterCategorizacion(ctx, listaCategorias.getCategorias());
				gridViewCategorias.setAdapter(simpleAdapterCategorizacion);
			} catch (Exception e) 
			{
				L.p(e.getMessage());
			}
		}
	}
}
