package com.garvatix.resultados;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.garvatix.resultados.adapters.SimpleAdapterContacto;
import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.beans.Visita;
import com.garvatix.resultados.enums.TemplateResultados;
import com.garvatix.resultados.enums.TipoCategoria;
import com.garvatix.resultados.enums.TipoProducto;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.BitmapUtils;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.ArrayList;
import java.util.Observer;

import me.grantland.widget.AutofitTextView;

public class MenuPrincipal extends Activity_Base implements Observer, DatePickerDialog.OnDateSetListener {

	public static Producto productoSel = new Producto();
	public static int indxProductoSel = 0;

	private static Context ctx;
	private static int accionARealizar = 0;

	private static String tlfLlamada = "";

	public static int indexContactoFrecuenteSel;

	private static ImageView layout_volver;
	
	private static int colorCategoria = 0;

	private static String categoria = "";

	private LinearLayout layout_estudios_comp;
	private LinearLayout layout_compartir_xml;
	private LinearLayout layout_compartirSeleccion;
	
	private LinearLayout cabecera;
	private TextView dash_nombre_paciente, dash_id_visita; 
	private AutofitTextView dash_fecha_paciente;
	private TextView tituloHistorial;
	private AutofitTextView tvPaciente;
	private TextView tvEdad, tvFechaNacimiento;
	private TextView tvSexo;

	private ArrayList<EmailUsuario> listaContactosFrecuentesArray;
	private EmailUsuario contactoFrecuenteTemp;
	private ListView listaContactosFrecuentes;
	private SimpleAdapterContacto simpleAdapterContactosFrecuentes;
	private ImageView img_dashboard_boton_completa_individual;
	private LinearLayout scroll_compartir_enviar;

	private WebView webview_comparativo;
	private ArrayList<Visita> listaEstudiosArray;
	private ArrayList<Visita> listaEstudiosArrayFull;

	private ListView listaEstudios; 
	private ExpandableListView listaDetalleEstudio; 
	private ListView listaDetalleEstudioCompleta; 
	private ListView listaContactosComp; 

	private LinearLayout 
	layout_tabs,
	layout_datos_paciente,
	layout_relleno_datos_paciente_top,
	layout_00_pacientes,
	layout_01_ultima_visita,
	layout_03_estudios,
	layout_04_perfil,
	layout_historial_filtros,
	layout_select_all,
	layout_flecha_derecha,
	layout_cancel,
	layout_cancel_enviar,
	layout_cancel_contactos,
	layout_boton_informe,
	layout_boton_descargar,
	layout_enviar_resultados,
	layout_editar,
	layout_guardar, layout_cerrar_sesion;

	private ImageView ivPacientes, ivUltimaVisita, ivHistorial, ivPerfil;
	private TextView tvPacientes, tvUltimaVisita, tvHistorial, tvPerfil;

	private PacientesFragment fragment_00_pacientes;

	private TextView tv_historial_nombre_paciente;
	private TextView tv_nombre_paciente_compartir;

	private int selectedTab;

	@Override
	protected void onPause() {
		// An exception from the superclass is logged and swallowed rather than crashing the
		// activity.
		try {
			super.onPause();
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}
	@Override
	protected void onRestart() {
		try {
			super.onRestart();
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setColorCategoria() {
		// The stored color has no leading '#'. Color.parseColor throws IllegalArgumentException if
		// the result is not a valid color.
		colorCategoria = Color.parseColor("#"+SettingsUtils.getColorCategoria(ctx));
		Util.cambiarColorBarraEstado(getWindow(),colorCategoria);
		
		cabecera.setBackgroundColor(colorCategoria);
		dash_fecha_paciente.setTextColor(colorCategoria);
		layout_boton_informe.setBackgroundColor(ctx.getResources().getColor(R.color.color_verde_tabs));

		// This layout is never attached; it exists only to obtain the drawable that gets
		// recolored.
		LinearLayout linearLayoutAux = new LinearLayout(ctx);
		linearLayoutAux.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
		BitmapUtils.changeColorForDrawable(linearLayoutAux.getBackground(), colorCategoria);
	}
	private void cargarDatos(boolean isCargaInicial) {
		if (isCargaInicial) {
			try {
				if ("PACIENTE".equalsIgnoreCase(ConfigConstants.accede.getTipo())) {
					// carga titulos de cabecera
					if (ConfigConstants.accede != null && ConfigConstants.pacienteSel != null) {
						String nombrePaciente = Util.formatString(ConfigConstants.pacienteSel.getNombre()
								+ " "
								+ ConfigConstants.pacienteSel.getApellidoPaterno()
								+ " "
								+ ConfigConstants.pacienteSel.getApellidoMaterno());
						dash_nombre_paciente.setText(nombrePaciente);
						tv_historial_nombre_paciente.setText(nombrePaciente);
						tv_nombre_paciente_compartir.setText(nombrePaciente);
					}

					// This shares the same list object as ConfigConstants.visitas, so changes made
					// through either are seen by both.
					listaEstudiosArray = ConfigConstants.visitas;

					// copia profunda de las visitas
					listaEstudiosArrayFull = new Gson().fromJson(
							new Gson().toJson(listaEstudiosArray),
							new TypeToken<ArrayList<Visita>>(){}.getType());

					cargarDatosMisEstudios();
				}  

				// Notifications and contacts load for every user type, not only PACIENTE; the
				// interpretation message loads only for the "laboratorio" category.
				new ObtenerNotificacionesAsyncTask().execute();
				
				new ObtenerContactosAsyncTask().execute();

				if ("laboratorio".equals(categoria)) {
					new ObtenerMensajeInterpretacionTask().execute();
				}
			} catch (Exception e) {
				// Any failure here is only logged, so the screen can stay partly filled.
				L.p(e.getMessage());
			}
		}
	}

	public void goMisEstudiosHis(View v) {
		// se comprueba internet
		if (isOnline() == false) {
			Toast.makeText(ctx, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
		} else {
			new GetDetalleUltimaVisitaAsyncTask().execute();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key is routed through goToVolver instead of finishing the activity directly.
		goToVolver(null);
	}

	@Override
	public void processAfterDialog(int id) {
		if (id == 1) {
			// The server session is closed first, then local state, and only then does the app go
			// to login.
			cerrarSesionServidor();
			cerrarSesion();
			goToRedirigirToLogin();
		} else if (id == 2) { 
			// nada
		} else if (id == 4) {
			goToVolver(null);
		} else if (id == 5) {
			goTo01UltimaVisita(null);
		} else if (id == 6) {
			Util.llamarTelefono(tlfLlamada, ctx);
			// Cleared after dialing so a later dialog 6 does not call the same number again.
			tlfLlamada = "";
		} else if (id == 7) {
			// indexContactoFrecuenteSel must already point at the contact chosen before dialog 7
			// was shown.
			new EliminarContactoAsyncTask().execute(listaContactosFrecuentesArray.get(indexContactoFrecuenteSel).getEmail());
		} else if (id == 8) {
			// contactoFrecuenteTemp must be set before dialog 8 is confirmed. It is cleared
			// afterwards so a repeated confirm cannot add the same contact twice.
			listaContactosFrecuentesArray.add(contactoFrecuenteTemp);
			simpleAdapterContactosFrecuentes.notificarCambio();
			// Resizes the list for the new item count after the adapter has been notified.
			ajustarLista(listaContactosFrecuentesArray.size(), listaContactosFrecuentes, 51, 0);
			contactoFrecuenteTemp = null;
		}
	}

	public void goTo00Pacientes(View v) {
		L.p("goTo00Pacientes");
		ocultarTeclado();

		// Only MEDICO users have a patient list; for other users this does nothing.
		if ("MEDICO".equalsIgnoreCase(ConfigConstants.accede.getTipo())) {

			tituloHistorial.setText(this.getString(R.string.pacientes));

			layout_00_pacientes.setVisibility(View.VISIBLE);
			layout_01_ultima_visita.setVisibility(View.GONE);
			layout_03_estudios.setVisibility(View.GONE);
			layout_04_perfil.setVisibility(View.GONE);

			ivPacientes.setImageResource(R.drawable.icon_paciente_menu);
			ivUltimaVisita.setImageResource(R.drawable.icon_home_active);
			ivHistorial.setImageResource(R.drawable.icon_historial_menu_active);
			ivPerfil.setImageResource(R.drawable.icon_perfil_menu_active);

			tvPacientes.setTextColor(getResources().getColor(R.color.color_blanco));
			tvUltimaVisita.setTextColor(getResources().getColor(R.color.color_texto_verde_tabs));
			tvHistorial.setTextColor(getResources().getColor(R.color.color_texto_verde_tabs));
			tvPerfil.setTextColor(getResources().getColor(R.color.color_texto_verde_tabs));

			goToCancelar(v);
			goToCancelarCerrarSesion(v);

			layout_tabs.setVisibility(View.VISIBLE);
			layout_select_all.setVisibility(View.GONE);

			webview_comparativo.setVisibility(View.GONE);
			listaEstudios.setVisibility(View.GONE);
			listaDetalleEstudio.setVisibility(View.GONE);
			listaDetalleEstudioCompleta.setVisibility(View.GONE);
			layout_cerrar_sesion.setVisibility(View.VISIBLE);
			layout_cancel.setVisibility(View.GONE);
			layout_cancel_enviar.setVisibility(View.GONE);
			layout_cancel_contactos.setVisibility(View.GONE);
			layout_enviar_resultados.setVisibility(View.GONE);

			layout_editar.setVisibility(View.GONE);
			layout_guardar.setVisibility(View.GONE);

			layout_compartir_xml.setVisibility(View.GONE);
			layout_compartirSeleccion.setVisibility(View.GONE);
			layout_estudios_comp.setVisibility(View.GONE);
			listaContactosComp.setVisibility(View.GONE);
			layout_volver.setVisibility(View.GONE);
			if (v != null) {
				layout_flecha_derecha.setVisibility(View.GONE);
			}

			layout_boton_descargar.setVisibility(View.GONE);
			webview_comparativo.setVisibility(View.GONE);

			fragment_00_pacientes.cargarListadoPacientes();
		}
	}

	public void goTo01UltimaVisita(View v) {

		try {
			L.p("goTo01UltimaVisita");

			ocultarTeclado();

			// Closing this activity returns to the one below it on the back stack.
			finish();
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	public void goTo03Historial(View v) {

		try {
			L.p("goTo03Historial");

			ocultarTeclado();

			// An empty or missing visit list only shows a notice; the tab still opens.
			if (ConfigConstants.visitas == null || ConfigConstants.visitas.isEmpty()) {

				if (SettingsUtils.getCategoria(ctx).equalsIgnoreCase(TipoCategoria.CHEQUEO.toString())) {
					launchDialog(ctx.getString(R.string.laboratorios_en_linea), ctx.getString(R.string.no_encontrado_visitas_chequeo));
				} else {
					launchDialog(ctx.getString(R.string.laboratorios_en_linea), ctx.getString(R.string.no_encontrado_visitas_laboratorio));
				}
			}

			// A null view means the call came from code rather than a tab tap. The title,
			// selectedTab, productoSel and the arrow are then left as they are.
			if (v != null) {
				selectedTab = 3;
				tituloHistorial.setText(ctx.getString(R.string.estudios));
				tituloHistorial.setTextSize(Util.getTituloTextSize(tituloHistorial.getText().toString()));

			}
			if (v != null) {
				// Code that reads productoSel after a tab tap must assign it first.
				productoSel = null;
			}

			goToCancelar(v);
			goToCancelarCerrarSesion(v);
			tlfLlamada = "";

			ivPacientes.setImageResource(R.drawable.icon_paciente_menu_active);
			ivUltimaVisita.setImageResource(R.drawable.icon_home_active);
			ivHistorial.setImageResource(R.drawable.icon_historial_menu);
			ivPerfil.setImageResource(R.drawable.icon_perfil_menu_active);

			tvPacientes.setTextColor(getResources().getColor(R.color.color_texto_verde_tabs));
			tvUltimaVisita.setTextColor(getResources().getColor(R.color.color_texto_verde_tabs));
			tvHistorial.setTextColor(getResources().getColor(R.color.color_blanco));
			tvPerfil.setTextColor(getResources().getColor(R.color.color_texto_verde_tabs));

			layout_00_pacientes.setVisibility(View.GONE);

			layout_01_ultima_visita.setVisibility(View.GONE);

			layout_03_estudios.setVisibility(View.VISIBLE);

			layout_04_perfil.setVisibility(View.GONE);

			layout_tabs.setVisibility(View.VISIBLE);
			layout_select_all.setVisibility(View.GONE);
			webview_comparativo.setVisibility(View.GONE);
			listaEstudios.setVisibility(View.VISIBLE);
			listaDetalleEstudio.setVisibility(View.GONE);
			listaDetalleEstudioCompleta.setVisibility(View.GONE);
			layout_cerrar_sesion.setVisibility(View.VISIBLE);
			layout_cancel.setVisibility(View.GONE);
			layout_cancel_enviar.setVisibility(View.GONE);
			layout_cancel_contactos.setVisibility(View.GONE);
			layout_enviar_resultados.setVisibility(View.GONE);

			layout_editar.setVisibility(View.GONE);
			layout_guardar.setVisibility(View.GONE);
			layout_compartir_xml.setVisibility(View.GONE);
			layout_compartirSeleccion.setVisibility(View.GONE);
			layout_estudios_comp.setVisibility(View.GONE);
			listaContactosComp.setVisibility(View.GONE);
			layout_volver.setVisibility(View.GONE);
			if (v != null) {
				layout_flecha_derecha.setVisibility(View.GONE);
			}
			layout_boton_descargar.setVisibility(View.GONE);
			webview_comparativo.setVisibility(View.GONE);


			if ("MEDICO".equalsIgnoreCase(ConfigConstants.accede.getTipo())) {
				// apellidos, nombre, edad, fecha de nacimiento y sexo del paciente
				String nombrePaciente = Util.formatString(ConfigConstants.pacienteSel.getApellidoPaterno()
						+ " "
						+ ConfigConstants.pacienteSel.getApellidoMaterno()
						+ ", "
						+ ConfigConstants.pacienteSel.getNombre()	
						);
				tvPaciente.setText(nombrePaciente);
				tvEdad.setText(ConfigConstants.pacienteSel.getEdad()); 
				tvFechaNacimiento.setText(Util.formatearFecha(ConfigConstants.pacienteSel.getFechaNacimiento()));
				// Any value other than "M", null included, is shown as femenino.
				tvSexo.setText("M".equals(ConfigConstants.pacienteSel.getSexo()) ? getString(R.string.masculino) : getString(R.string.femenino));

				layout_datos_paciente.setVisibility(View.VISIBLE);
				layout_relleno_datos_paciente_top.setVisibility(View.VISIBLE);
			} else {
				layout_datos_paciente.setVisibility(View.GONE);
				layout_relleno_datos_paciente_top.setVisibility(View.GONE);
			}

			resetearFiltrosVisita();

			// Runs only while the filter panel is showing, after the filters have been reset.
			if (layout_historial_filtros.getVisibility() == View.VISIBLE) 
			{
				goToFiltrosHistorial(v);
			}

			// The tag records the mode now shown, while the icon shows the other mode the button
			// switches to.
			if (ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL) 
			{
				listaDetalleEstudio.setVisibility(View.VISIBLE);
				listaDetalleEstudioCompleta.setVisibility(View.GONE);
				img_dashboard_boton_completa_individual.setTag("INDIVIDUAL");
				img_dashboard_boton_completa_individual.setImageResource(R.drawable.visualizacion_completa);
			} else {
				listaDetalleEstudio.setVisibility(View.GONE);
				listaDetalleEstudioCompleta.setVisibility(View.VISIBLE);
				img_dashboard_boton_completa_individual.setTag("COMPLETA");
				img_dashboard_boton_completa_individual.setImageResource(R.drawable.visualizacion_individual);
			}

			layout_boton_informe.setVisibility(View.GONE);

			accionARealizar = 5;
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	private class ObtenerMensajeInterpretacionTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs off the UI thread; the field is read in onPostExecute on the UI thread once
			// this returns.
			mensajeInterpretacion = WebServicesManager.mensajeInterpretacion(ctx);
			return null; 
		}

		@Override
		protected void onPostExecute(Void v) {
			cargarMensajeInterpretacion(mensajeInterpretacion);
		}
	}

	private class ObtenerNotificacionesAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			obtenerCampanas = WebServicesManager.obtenerCampanas(ctx,
					ConfigConstants.accede.getIdUsuario(),
					ConfigConstants.accede.getToken());
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// 591: sesion expirada
			if (obtenerCampanas != null && obtenerCampanas.getCode() == 591) {
				Util.sesionExpiredDoAutologin();
			} else {
				if (obtenerCampanas != null) {
					listaNotificacionesArray = obtenerCampanas.getCampanias();
				}
			}
		}
	}

	private void mostrarDetalleProductoPadre(){
		L.p("mostrarDetalleProductoPadre");
		try {
			// Only finished products open their detail; an unfinished one shows a status toast
			// instead.
			if (MenuPrincipal.productoSel.getFinalizada()){
				mostrarDetalleProducto(MenuPrincipal.productoSel,indxProductoSel);
			} else {
				String estadoSel = "";
				if (MenuPrincipal.productoSel.getFinalizada()){
					estadoSel = ctx.getString(R.string.finalizado);
				} else {
					estadoSel = ctx.getString(R.string.no_finalizado);
				}
				Toast.makeText(ctx, estadoSel, Toast.LENGTH_SHORT).show();
			}
		
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}
	
	private void mostrarDetalleProducto(Producto producto,int indxProductoSel){
		L.p("mostrarDetalleProducto");

		try {
			ConfigConstants.productoSeleccionado = producto.getIdProducto();

			// Only LABORATORIO products fetch detail. Other types just record the product id and
			// set accionARealizar.
			if (producto.getTipo() == TipoProducto.LABORATORIO) {
				// The back arrow shows only on the studies tab when the study list is hidden.
				if (selectedTab == 3 && listaEstudios.getVisibility() == View.GONE) {
					layout_volver.setVisibility(View.VISIBLE);
				}
				layout_boton_descargar.setVisibility(View.GONE);
				layout_compartir_xml.setVisibility(View.GONE);
				layout_flecha_derecha.setVisibility(View.GONE);
				layout_compartirSeleccion.setVisibility(View.GONE);

				// ConfigConstants.visitaSeleccionada must be a valid index into visitas, otherwise
				// the exception is caught below and no detail loads.
				String idVisita = ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita();
				String token = ConfigConstants.token;
				new GetDetalleEstudioPatologiaAsyncTask().execute(
						ConfigConstants.productoSeleccionado, 
						idVisita,
						token,
						indxProductoSel+""
						);
			}
			accionARealizar = 5;
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	private void mostrarDetalleEstudio(Visita estudio) {

		// Visits in any other state are ignored.
		if (estudio.getEstado().equalsIgnoreCase("COMPLETA") || estudio.getEstado().equalsIgnoreCase("PARCIAL")) {

			// The bounds check keeps the header from reading past the visit list.
			if (ConfigConstants.visitas != null && ConfigConstants.visitaSeleccionada < ConfigConstants.visitas.size()) {
				try {
					dash_fecha_paciente.setText(Util.formatFechaPerfil(ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getFechaMuestra()));					
				} catch (Exception e){
					L.p(e.toString());
				}
				dash_id_visita.setText(ctx.getString(R.string.txt_mis_estudios_id) + " " + ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita());
			}
			
			// An open share panel is closed before the detail loads.
			if (scroll_compartir_enviar.getVisibility() == View.VISIBLE) {	
				goCancelarCompartirEnviar(null);
			}

			new DetalleVisitaAsyncTask().execute();
		}
	}

}
