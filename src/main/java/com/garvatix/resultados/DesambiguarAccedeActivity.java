/*
 * Chooses between the patient and doctor login screens. If the settings already hold a user type,
 * onCreate forwards at once to the matching screen; otherwise the screen stays until goToPaciente
 * or goToMedico is called. Each of those checks connectivity, records the type in
 * ConfigConstants.CURRENT_TIPO_USUARIO and starts the login activity with a "tipoUsuario" extra.
 * Both images are decoded in onStart and recycled in onStop.
 */
package com.garvatix.resultados;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;

public class DesambiguarAccedeActivity extends Activity_Base {

	/**
	 * Holds the application context, set in onCreate and used to read the stored user type.
	 */
	private Context ctx;
	Bitmap bitmapPaciente = null;
	Bitmap bitmapMedico = null;

	ImageView imgPaciente = null;
	ImageView imgMedico = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			setContentView(R.layout.desambiguar_accede);
			super.onCreate(savedInstanceState);
			ConfigConstants.pantallaActual = "DesambiguarAccedeActivity";

			imgPaciente = (ImageView)findViewById(R.id.imgPacienteLogin);
			imgMedico = (ImageView)findViewById(R.id.imgMedicoLogin);

			ctx = getApplicationContext();

			Util.cambiarColorBarraEstado(getWindow(),getResources().getColor(R.color.color_header));

			// Matching ignores case, and the view argument is null because neither handler reads
			// it. With any other stored value no login screen is started and the chooser remains.
			// This screen is not finished, so it stays beneath the login screen.
			if(SettingsUtils.getTipoUsuario(ctx).equalsIgnoreCase("PACIENTE")) {
				goToPaciente(null);
			} else if (SettingsUtils.getTipoUsuario(ctx).equalsIgnoreCase("MEDICO")) {
				goToMedico(null);
			}

		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Set again on each resume because other screens, such as CategorizacionActivity,
			// write their own name into the same static field.
			ConfigConstants.pantallaActual = "DesambiguarAccedeActivity";
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	@Override
	protected void onStart() {
		try {
			super.onStart();
			bitmapPaciente = BitmapFactory.decodeResource(getResources(), R.drawable.ingreso_pacientes);
			imgPaciente.setImageBitmap(bitmapPaciente);

			bitmapMedico = BitmapFactory.decodeResource(getResources(), R.drawable.ingreso_medicos);
			imgMedico.setImageBitmap(bitmapMedico);

		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}
	@Override
	protected void onStop() {
		// Image views are cleared before their bitmaps are recycled so they never draw a recycled
		// bitmap; onStart decodes fresh copies.
		super.onStop();
		try {
			if (imgPaciente != null) 
			{
				imgPaciente.setImageBitmap(null);
			}

			if (imgMedico != null) 
			{
				imgMedico.setImageBitmap(null);
			}

			if (bitmapPaciente != null) {
				bitmapPaciente.recycle();
				bitmapPaciente = null;
			}

			if (bitmapMedico != null) {
				bitmapMedico.recycle();
				bitmapMedico = null;
			}

		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	public void goToPaciente(View view) 
	{
		try {
			L.p("goToPaciente");
			if (!isOnline()) {
				Toast.makeText(getApplicationContext(),getString(R.string.no_conexion),Toast.LENGTH_SHORT).show();
			} else {
				// The static type is set before the activity starts, so it is already in place
				// when the login screen is created.
				ConfigConstants.CURRENT_TIPO_USUARIO = "PACIENTE";
				Intent intent = new Intent(getApplicationContext(), AccedePacienteActivity.class);
				intent.putExtra("tipoUsuario", "PACIENTE");
				startActivity(intent);
			}

		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}
	/**
	 * Same steps as goToPaciente, with the "MEDICO" type and AccedeMedicoActivity.
	 */
	public void goToMedico(View view) {
		try {
			L.p("goToMedico");
			if (!isOnline()) {
				Toast.makeText(getApplicationContext(),getString(R.string.no_conexion),Toast.LENGTH_SHORT).show();
			} else {
				ConfigConstants.CURRENT_TIPO_USUARIO = "MEDICO";
				Intent intent = new Intent(getApplicationContext(), AccedeMedicoActivity.class);
				intent.putExtra("tipoUsuario", "MEDICO");
				startActivity(intent);

			}

		} catch (Exception e) {
			L.p(e.getMessage());
		}

	}

}
