package com.garvatix.resultados;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.garvatix.resultados.adapters.SimpleAdapterProducto;
import com.garvatix.resultados.adapters.SimpleAdapterProductoCompleto;
import com.garvatix.resultados.beans.FiltrarVisita;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.beans.SeccionProductoPrueba;
import com.garvatix.resultados.beans.Visita;
import com.garvatix.resultados.enums.TemplateResultados;
import com.garvatix.resultados.observers.MyModel;
import com.garvatix.resultados.parser.WebServicesManager;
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

/**
 * Dashboard for the selected patient's visits. It observes MyModel and receives date picks from
 * the date picker dialog.
 */
public class MenuPrincipal extends Activity_Base implements Observer, DatePickerDialog.OnDateSetListener {
	private static Context ctx;
	private static int visitaSeleccionada;

	public static MyModel model;
	/**
	 * Static so other screens can read the product the user last opened; it is set together with
	 * indxProductoSel when a group is expanded.
	 */
	public static Producto productoSel = new Producto();
	public static int indxProductoSel = 0;

	// UI components
	private TextView dash_id_visita, tv_historial_nombre_paciente, tv_nombre_paciente_compartir, tvEdad, dash_nombre_paciente;
	private AutofitTextView dash_fecha_paciente;

	private ListView listaUltimaVisitaCompleta;
	private ExpandableListView listaUltimaVisita;


	// otros
	private ArrayList<Producto> listaProductosArray;
	private ArrayList<Producto> listaProductosArrayFull;
	private ArrayList<Visita> listaEstudiosArray;
	private ArrayList<Visita> listaEstudiosArrayFull;


	private SimpleAdapterProducto adapterListaUltimaVisita;
	private SimpleAdapterProductoCompleto adapterListaUltimaVisitaCompleta;


	// Loads the details of the selected visit and fills the dashboard with its products
	private class GetDetalleUltimaVisitaAsyncTask extends AsyncTask<String, Void, Void> {

		private boolean mostrarCargando = false;

		public GetDetalleUltimaVisitaAsyncTask() {

		}

		public GetDetalleUltimaVisitaAsyncTask(boolean mostrarCargando) {
			this.mostrarCargando = mostrarCargando;
		}


		@Override
		protected void onPreExecute() {
			try {

				// A dialog shown on a finishing activity can fail to attach to a window, so the
				// dialog is skipped then.
				if ((!isFinishing()) && mostrarCargando) {
					showLoadingDialog(getString(R.string.txt_loading), MenuPrincipal.this, false);
				}
			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}

		@Override
		protected Void doInBackground(String... params) {


			try {
				// With no visits, nothing is fetched, and detalleVisitaCompleta keeps whatever
				// value it held before.
				if (ConfigConstants.visitas != null && ConfigConstants.visitas.size() > 0) {
					ConfigConstants.detalleVisitaCompleta = WebServicesManager.detalleVisitaCompleta(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.pacienteSel.getIdPaciente(), ConfigConstants.accede.getTipo(), ConfigConstants.token, ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita());
					// Flattens the nested sections into one list; entries of tipo 2 carry the
					// products shown in the expandable list.
					ConfigConstants.detalleVisitaCompleta1Nivel = Util.convertirSeccionesEnSeccionProductoPrueba(ConfigConstants.detalleVisitaCompleta.getVisita().getSecciones());

				}
			} catch (Exception e) {
				L.p(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {

				// Closes the dialog only when this task opened it.
				if (mostrarCargando)
					closeProgressDialog();

				// A 591 code goes to auto-login instead of drawing the dashboard.
				if (ConfigConstants.detalleVisitaCompleta.getCode() == 591) {
					Util.sesionExpiredDoAutologin();
				} else {

					if (ConfigConstants.visitas != null && ConfigConstants.visitas.size() != 0) {
						if (ConfigConstants.detalleVisitaCompleta1Nivel.isEmpty()) {
							Toast.makeText(ctx, getString(R.string.mesage_no_analitos), Toast.LENGTH_SHORT).show();
							goTo04Perfil(null);
						} else {

							if (ConfigConstants.detalleVisitaCompleta != null && ConfigConstants.detalleVisitaCompleta.getVisita() != null && ConfigConstants.detalleVisitaCompleta.getVisita().getDelegacion() != null) {
								ConfigConstants.detalleVisitaCompleta.getVisita().getDelegacion().getNombre();
							}


							if (ConfigConstants.visitas != null && ConfigConstants.visitas.size() > 0) {

								try {
									dash_fecha_paciente.setText(Util.formatFechaPerfil(ConfigConstants.visitas.get(0).getFechaMuestra()));
								} catch (Exception e) {
									L.p(e.toString());
								}

								dash_id_visita.setText(ctx.getString(R.string.txt_mis_estudios_id) + " " + ConfigConstants.visitas.get(0).getIdVisita());
							}

							if (ConfigConstants.accede != null && ConfigConstants.pacienteSel != null) {
								String nombreApellido = Util.formatString(ConfigConstants.pacienteSel.getNombre() + " " + ConfigConstants.pacienteSel.getApellidoPaterno() + " " + ConfigConstants.pacienteSel.getApellidoMaterno());

								dash_nombre_paciente.setText(nombreApellido);
								tv_historial_nombre_paciente.setText(nombreApellido);
								tv_nombre_paciente_compartir.setText(nombreApellido);
							}

							listaProductosArray = new ArrayList<Producto>();
							for (int i = 0; i < ConfigConstants.detalleVisitaCompleta1Nivel.size(); i++) {
								SeccionProductoPrueba spp = ConfigConstants.detalleVisitaCompleta1Nivel.get(i);
								if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getTipo() == 2) {
									listaProductosArray.add(spp.getProducto());
								}

							}

							// The Gson round trip makes a deep copy, so edits to the adapter's
							// Producto objects do not reach listaProductosArrayFull.
							listaProductosArrayFull = new Gson().fromJson(new Gson().toJson(listaProductosArray), new TypeToken<ArrayList<Producto>>() {
							}.getType());
							adapterListaUltimaVisita = new SimpleAdapterProducto(ctx, listaProductosArray);
							listaUltimaVisita.setAdapter(adapterListaUltimaVisita);

							// Set before expandGroup below, so the automatic expand also runs this
							// listener and notifies the model.
							listaUltimaVisita.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

								@Override
								public void onGroupExpand(int groupPosition) {

									// groupPosition indexes listaProductosArray, the same list the
									// adapter was built from.
									Producto producto = listaProductosArray.get(groupPosition);

									// producto finalizado
									if (producto.getFinalizada()) {
										// A finished product with no tests is closed again right
										// away. The message appears only for the INDIVIDUAL
										// template.
										if (producto.getPruebas() == null || producto.getPruebas().size() == 0) {
											listaUltimaVisita.collapseGroup(groupPosition);

											if (ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL) {
												Toast.makeText(MenuPrincipal.this, getString(R.string.no_patologia), Toast.LENGTH_SHORT).show();
											}
										} else {
											productoSel = producto;
											indxProductoSel = groupPosition;
											ConfigConstants.productoSeleccionado = productoSel.getIdProducto();
											// Observers read the action, URL and title after
											// changeSomething, so all three are set before it is
											// called.
											model.setAccion(14);
											model.setUrl("");
											model.setTituloBarra("");
											model.changeSomething();
											// Keeps only one group open at a time.
											for (int i = 0; i < listaProductosArray.size(); i++) {
												if (i != groupPosition)
													listaUltimaVisita.collapseGroup(i);
											}

										}

									}
									// producto aun NO finalizado
									else {
										Toast.makeText(ctx, ctx.getString(R.string.producto_no_finalizado), Toast.LENGTH_SHORT).show();
									}


								}
							});


							adapterListaUltimaVisitaCompleta = new SimpleAdapterProductoCompleto(ctx, ConfigConstants.detalleVisitaCompleta1Nivel);
							listaUltimaVisitaCompleta.setAdapter(adapterListaUltimaVisitaCompleta);


							// Opens the first finished product, or none when
							// obtenerPrimeroFinalizado returns -1.
							int indexPruebaFinalizada = obtenerPrimeroFinalizado(listaProductosArray);
							if (indexPruebaFinalizada != -1) {
								listaUltimaVisita.expandGroup(indexPruebaFinalizada);
							}

							if ("MEDICO".equalsIgnoreCase(ConfigConstants.accede.getTipo())) {
								String edad = ConfigConstants.detalleVisitaCompleta.getVisita().getPaciente().getEdad();
								tvEdad.setText(edad);

								// Ajustar la edad del paciente de la visita a la devuelta por el WS de detalle
								ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getPaciente().setEdad(edad);
							}
						}
					}
				}

			} catch (Exception e) {
				L.p(e.getMessage());
			}

		}
	}

	private class FiltrarVisitasAsyncTask extends AsyncTask<String, Void, Void> {
		FiltrarVisita listaVisitas;
		/**
		 * Read once, when the task object is created.
		 */
		String categoria = SettingsUtils.getCategoria(ctx);

		@Override
		protected void onPreExecute() {
			try {

				if (!isFinishing())
					showLoadingDialog(getString(R.string.txt_loading), MenuPrincipal.this, false);
			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				listaVisitas = WebServicesManager.filtrarVisita(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.pacienteSel.getIdPaciente(), ConfigConstants.accede.getToken(), "", "", "", "", "", categoria);
				// If the request throws, listaVisitas stays null. The error then raised in
				// onPostExecute is caught and logged after the dialog has been closed.
				ConfigConstants.visitas = listaVisitas.getVisitas();
			} catch (Exception e) {
				L.p(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Closed first, so the dialog goes away on every path, including session expiry.
				closeProgressDialog();

				if (listaVisitas.getCode() == 591) {
					Util.sesionExpiredDoAutologin();
				} else {


					listaEstudiosArray = ConfigConstants.visitas;
					// Deep copy via JSON, so listaEstudiosArrayFull keeps the loaded state even
					// when listaEstudiosArray changes.
					listaEstudiosArrayFull = new Gson().fromJson(new Gson().toJson(listaEstudiosArray), new TypeToken<ArrayList<Visita>>() {
					}.getType());
					cargarDatosMisEstudios();

					if ("MEDICO".equalsIgnoreCase(ConfigConstants.accede.getTipo())) {
						// For MEDICO users, the history screen opens as soon as the visits are
						// loaded.
						goTo03Historial(new View(ctx));
					}
				}

			} catch (Exception e) {
				L.p(e.getMessage());
			}

		}
	}

}
