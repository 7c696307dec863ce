package com.garvatix.resultados;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.adapters.SimpleAdapterChequeoPreventivo;
import com.garvatix.resultados.adapters.SimpleAdapterProducto;
import com.garvatix.resultados.adapters.SimpleAdapterProductoCompleto;
import com.garvatix.resultados.beans.CheckToken;
import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.beans.Prueba;
import com.garvatix.resultados.beans.SeccionProductoPrueba;
import com.garvatix.resultados.beans.Titulo;
import com.garvatix.resultados.enums.TemplateResultados;
import com.garvatix.resultados.enums.TipoCategoria;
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
import java.util.List;
import java.util.Observer;

public class MenuPrincipal extends Activity_Base
implements Observer, DatePickerDialog.OnDateSetListener {

    /** ATRIBUTOS **/
	public static MyModel model;
	/**
	 * Static context used by the inner tasks for toasts and requests.
	 */
	private static Context ctx = null;

	public static Producto productoSel = new Producto();
	public static int indxProductoSel = 0;
	public static Titulo tituloSel = new Titulo();
	public static int indxTituloSel = 0;
	private static int visitaSeleccionada = 0;
	private static String categoria = "";
	private static String idInformeChequeo = "";

	private ArrayList<Producto> listaProductosEstudioArray;
	private ArrayList<Producto> listaProductosEstudioArrayFull;
	private ArrayList<Titulo> listaTitulosArray;
	private ArrayList<Titulo> listaTitulosArrayFull;
	private SimpleAdapterProducto adapterListaDetalleEstudio;
	private SimpleAdapterProductoCompleto adapterListaDetalleEstudioCompleta;
	private SimpleAdapterChequeoPreventivo adapterChequeoPreventivo;
    private ArrayList<EmailUsuario> listaContactosFrecuentesArray;

	private LinearLayout layout_01_ultima_visita;
	private LinearLayout layout_03_estudios;
	private LinearLayout layout_boton_informe;
	private LinearLayout layout_boton_descargar;
	private LinearLayout layout_flecha_derecha;
	private LinearLayout layout_compartirSeleccion;
	private LinearLayout layout_compartir_xml;
	private TextView tvEdad;
	private WebView webview_comparativo;
	private ExpandableListView listaDetalleEstudio;
	private ListView listaDetalleEstudioCompleta;
	private ExpandableListView listaChequeoPreventivo;
	private TextView tituloHistorial;
	private ListView listaEstudios;
	private int selectedTab;
	private static ImageView layout_volver;
	private ExpandableListView listaUltimaVisita;
	private ListView listaUltimaVisitaCompleta;

	/*
	 *  ASYNCTASKS
	 */

	/**
	 * Descarga un PDF y lo comparte.
	 * Parámetros: nombre del archivo, URL del archivo, acción asociada y tipo.
	 */
    public class DownloadPDFAsyncTask extends AsyncTask<String, Void, Void> {

        /**
         * Holds the name after Ñ/ñ become N/n and spaces become underscores, e.g. "Año 1" gives
         * "Ano_1".
         */
        String nombreFich;
        String url_descargar;
        String accionPDF;
        String tipo;
        boolean isDownloadedOK = false;

        @Override
        protected void onPreExecute() {
            // Se muestra un mensaje para indicar que se está descargando
            Toast.makeText(ctx, ctx.getString(R.string.pdf_loading), Toast.LENGTH_LONG).show();
        }

        /**
         * (nombreFich) Recibo nombre del archivo
         * (urlDescargar) URL del archivo
         * (accionPDF) Indica a qué acción esta asociada la descarga
         * */
        @Override
        protected Void doInBackground(String... params) {
            // Reemplazamos caracteres especiales en el nombre del archivo
            nombreFich = params[0].replace("\u00d1", "N")
                                    .replace("\u00f1", "n")
                                    .replace(" ", "_");
            url_descargar = params[1];
            accionPDF = params[2];
            tipo = params[3];

            // Si hay URL, descargamos el archivo
            if (null != url_descargar && url_descargar.length() > 0)
                isDownloadedOK = downloadPdf(url_descargar, nombreFich);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Si nos hemos descargado el archivo
            if (isDownloadedOK) {
                // Acción sobre compartir enlace
                String[] emailsTo = contactosFrecuentesStringArray(listaContactosFrecuentesArray);
                // The frequent contacts are offered as recipients when the downloaded PDF is
                // shared.
                sharePDFXML(nombreFich, "", tipo, emailsTo);
            } else {
                // A failure while showing the toast is only logged.
                try {
                    Toast.makeText(ctx, getString(R.string.descarga_KO), Toast.LENGTH_SHORT).show();
                } catch (Exception e){
                    L.p(e.toString());
                }
            }
        }
    }

    /**
     * Checks the session token with params[0] and params[1], then opens the history web view for
     * the given action and URL.
     */
    private class ShowWebViewHistoricoTask extends AsyncTask<String,Void, Void> {

		private CheckToken checkToken;
		private int accion = 0;
		private String url = "";

		public ShowWebViewHistoricoTask(int accion, String url) {
			super();
			this.accion = accion;
			this.url = url;
		}

		@Override
		protected void onPreExecute(){
			try{
				// The loading dialog is not shown once the activity is finishing.
				if ( !isFinishing() ){
					showLoadingDialog(getString(R.string.txt_loading), MenuPrincipal.this, false);
				}
			}catch(Exception e){
				L.p(e.getMessage());
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// A null result is treated as no connection in onPostExecute.
			checkToken = WebServicesManager.checkToken(ctx, params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				if (checkToken == null){
					closeProgressDialog();
					Toast.makeText(ctx, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
				} else if(checkToken.getCode() == 591){
					closeProgressDialog();
					Util.sesionExpiredDoAutologin();
				} else if ( checkToken.getResult().equalsIgnoreCase("OK") ){
					// The category placeholder is filled first, then the token. A URL with neither
					// placeholder is used unchanged.
					url = url.replace("##categoria##", SettingsUtils.getCategoria(ctx));
					showWebViewHistorico(accion, url.replace("##token##", ConfigConstants.accede.getToken()));
				} else {
					closeProgressDialog();
					Toast.makeText(ctx, checkToken.getError(), Toast.LENGTH_SHORT).show();
					// Any other non-OK result shows the server error and closes the activity.
					finish();
				}
			} catch(Exception e){
				L.p(e.getMessage());
			}
		}
	}


	/**
	 * Downloads the full detail of the selected visit and fills the product, complete and checkup
	 * lists from it.
	 */
	private class DetalleVisitaAsyncTask extends AsyncTask<String,Void, Void> {

		@Override
		protected void onPreExecute() {
			if ( !isFinishing() ){
				showLoadingDialog(getString(R.string.txt_loading), MenuPrincipal.this, false);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Without visits nothing is requested, and the detail fields keep their earlier
				// values.
				if (ConfigConstants.visitas != null && ConfigConstants.visitas.size()>0) {
					ConfigConstants.detalleVisitaCompleta = WebServicesManager.detalleVisitaCompleta(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.pacienteSel.getIdPaciente(), ConfigConstants.accede.getTipo(), ConfigConstants.token, ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita());
					// Conversión
					ConfigConstants.detalleVisitaCompleta1Nivel = Util.convertirSeccionesEnSeccionProductoPrueba(ConfigConstants.detalleVisitaCompleta.getVisita().getSecciones());
				}
			} catch (Exception e) {
				L.p(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				closeProgressDialog();
				// Code 591 sends the user through auto-login and is checked before the result
				// list, so an expired session never shows the no-results message.
				if(ConfigConstants.detalleVisitaCompleta.getCode() == 591){
					Util.sesionExpiredDoAutologin();
				} else if (ConfigConstants.detalleVisitaCompleta1Nivel.isEmpty()) {
					Toast.makeText(ctx, getString(R.string.mesage_no_analitos), Toast.LENGTH_SHORT).show();
					goTo04Perfil(null);
				} else {
					// tabProductos. Creamos un array a partir de SeccionProductoPrueba todos con tipo = 2, PRODUCTO
					listaProductosEstudioArray = new ArrayList<Producto>();
					for (int i = 0; i < ConfigConstants.detalleVisitaCompleta1Nivel.size(); i++) {
						SeccionProductoPrueba spp = ConfigConstants.detalleVisitaCompleta1Nivel.get(i);
						// Only entries of tipo 2 go into the product list. The complete list below
						// still receives every entry.
						if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getTipo() == 2) {
							listaProductosEstudioArray.add(spp.getProducto());
						}
					}
					// Serializing and re-reading the list through Gson yields new Producto
					// objects, so the Full copy shares no instances with the list the adapter
					// shows.
					listaProductosEstudioArrayFull = new Gson().fromJson(new Gson().toJson(listaProductosEstudioArray), new TypeToken<ArrayList<Producto>>() {}.getType());
					adapterListaDetalleEstudio = new SimpleAdapterProducto(ctx, listaProductosEstudioArray);


					listaDetalleEstudio.setAdapter(adapterListaDetalleEstudio);
					/** List Listener */
					listaDetalleEstudio.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupPosition) {
							// groupPosition indexes listaProductosEstudioArray, the same list
							// handed to the adapter.
							Producto producto = listaProductosEstudioArray.get(groupPosition);
							if (producto.getFinalizada()){
								// A finished product without pruebas cannot stay open. The
								// explanatory toast appears only with the INDIVIDUAL template.
								if (producto.getPruebas() == null || producto.getPruebas().size() == 0){
									listaDetalleEstudio.collapseGroup(groupPosition);
									if (ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL){
										Toast.makeText(MenuPrincipal.this, getString(R.string.no_patologia), Toast.LENGTH_SHORT).show();
									}
								} else {
									productoSel = producto;
									indxProductoSel = groupPosition;
									ConfigConstants.productoSeleccionado = productoSel.getIdProducto();
									// The selection is stored in the static fields before
									// observers are notified, so they read the new product. URL
									// and bar title are cleared on purpose.
									model.setAccion(14);
									model.setUrl("");
									model.setTituloBarra("");
									model.changeSomething();
									//Desplegamos el elemento seleccionado y plegamos los anteriores
									for (int i = 0; i < listaProductosEstudioArray.size(); i++) {
										// Collapsing every other group keeps at most one product
										// open.
										if ((i != groupPosition))
											listaDetalleEstudio.collapseGroup(i);
									}
								}
							} else {
								Toast.makeText(ctx, ctx.getString(R.string.producto_no_finalizado), Toast.LENGTH_SHORT).show();
							}
						}
					});

                    // Lista completa de productos
                    adapterListaDetalleEstudioCompleta = new SimpleAdapterProductoCompleto(ctx, ConfigConstants.detalleVisitaCompleta1Nivel);
                    listaDetalleEstudioCompleta.setAdapter(adapterListaDetalleEstudioCompleta);

					// Expandimos el primer producto finalizado
					int indexPruebaFinalizada = obtenerPrimeroFinalizado(listaProductosEstudioArray);
					// -1 means no finished product, so nothing is expanded.
					if( indexPruebaFinalizada != -1){
						listaDetalleEstudio.expandGroup(indexPruebaFinalizada);
					}

					// The age is also written back into the selected visit, so later screens show
					// it without another request.
					if ("MEDICO".equalsIgnoreCase(ConfigConstants.accede.getTipo())) {
						String edad = ConfigConstants.detalleVisitaCompleta.getVisita().getPaciente().getEdad();
						tvEdad.setText(edad);
						ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getPaciente().setEdad(edad);
					}

					if (!"laboratorio".equals(categoria)){
						// Outside the laboratorio category, the first product's id becomes the
						// checkup report id.
						idInformeChequeo = listaProductosEstudioArray.get(0).getIdProducto();
					}

					/** ChequeoPreventivo LISTA CHEQUEO */
					listaProductosEstudioArrayFull = new Gson().fromJson(new Gson().toJson(listaProductosEstudioArray), new TypeToken<ArrayList<Producto>>() {}.getType());
					// The Full product copy is rebuilt just above, before its pruebas are scanned
					// for titles.
					listaTitulosArrayFull = new ArrayList<Titulo>();
					listaTitulosArray = new ArrayList<Titulo>();
					// Titles are flattened in order product, then prueba, then title. Pruebas
					// without an informe or titles add nothing.
					for (int i = 0; i < listaProductosEstudioArrayFull.size(); i++) {
						List<Prueba> pruebasArray = listaProductosEstudioArrayFull.get(i).getPruebas();
						if (pruebasArray != null && pruebasArray.size() > 0) {
							for (int j = 0; j < pruebasArray.size(); j++) {
								if (pruebasArray.get(j).getInforme() != null && pruebasArray.get(j).getInforme().getTitulos() != null && pruebasArray.get(j).getInforme().getTitulos().size() > 0){
									List<Titulo> titulosArray = pruebasArray.get(j).getInforme().getTitulos();
									for (int k = 0; k < titulosArray.size(); k++) {
										listaTitulosArray.add(titulosArray.get(k));
									}
								}
							}
						}
					}
					// The Full title list is a separate list, but it holds the same Titulo objects
					// as listaTitulosArray.
					for (int i = 0; i < listaTitulosArray.size(); i++) {
						listaTitulosArrayFull.add(listaTitulosArray.get(i));
					}
					adapterChequeoPreventivo = new SimpleAdapterChequeoPreventivo(ctx, listaTitulosArray);
					listaChequeoPreventivo.setAdapter(adapterChequeoPreventivo);
					// Always-visible titles start expanded.
					for (int i = 0; i < listaTitulosArray.size(); i++) {
						if (listaTitulosArray.get(i).getSiempreVisible())
							listaChequeoPreventivo.expandGroup(i);
					}
					listaChequeoPreventivo.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
							Titulo titulo = listaTitulosArray.get(groupPosition);
							// Returning true consumes the click, so always-visible titles can
							// never be collapsed by the user.
							if (titulo.getSiempreVisible()){
								return true;
							} else {
								tituloSel = titulo;
								indxTituloSel = groupPosition;
								model.setAccion(22);
								model.setUrl("");
								model.setTituloBarra("");
								model.changeSomething();
								return false;
							}
						}
					});
					listaChequeoPreventivo.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupPosition) {
							Titulo titulo = listaTitulosArray.get(groupPosition);
							if (!titulo.getSiempreVisible()){
								// A title without texts collapses at once, yet it is still
								// selected and announced to observers.
								if (titulo.getTextos() == null || titulo.getTextos().size() == 0){
									listaChequeoPreventivo.collapseGroup(groupPosition);
								}
								tituloSel = titulo;
								indxTituloSel = groupPosition;
								model.setAccion(22);
								model.setUrl("");
								model.setTituloBarra("");
								model.changeSomething();
								//Desplegamos el elemento seleccionado y plegamos los anteriores
								for (int i = 0; i < listaTitulosArray.size(); i++) {
									if ((i != groupPosition))
										listaChequeoPreventivo.collapseGroup(i);
								}
							}
						}
					});
					tituloHistorial.setText(getString(R.string.resultados));
					tituloHistorial.setTextSize(Util.getTituloTextSize(tituloHistorial.getText().toString()));
					webview_comparativo.setVisibility(View.GONE);
					listaEstudios.setVisibility(View.GONE);
					// The stored category decides the view. CHEQUEO shows the checkup list and
					// report button. Otherwise the template picks the individual or complete list.
					if (SettingsUtils.getCategoria(ctx).equalsIgnoreCase(TipoCategoria.CHEQUEO.toString())){
						listaChequeoPreventivo.setVisibility(View.VISIBLE);
						listaDetalleEstudio.setVisibility(View.GONE);
						listaDetalleEstudioCompleta.setVisibility(View.GONE);
						layout_boton_informe.setVisibility(View.VISIBLE);
					} else {
						listaChequeoPreventivo.setVisibility(View.GONE);
						layout_boton_informe.setVisibility(View.GONE);
						if (ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL){
							listaDetalleEstudio.setVisibility(View.VISIBLE);
							listaDetalleEstudioCompleta.setVisibility(View.GONE);
						} else {
							listaDetalleEstudio.setVisibility(View.GONE);
							listaDetalleEstudioCompleta.setVisibility(View.VISIBLE);
						}
					}

					// On tab 3 the last-visit section is shown with a back button in place of the
					// studies list.
					if (selectedTab == 3){
						layout_volver.setVisibility(View.VISIBLE);
						listaUltimaVisita.setVisibility(View.GONE);
						listaUltimaVisitaCompleta.setVisibility(View.GONE);
						layout_01_ultima_visita.setVisibility(View.VISIBLE);
						layout_03_estudios.setVisibility(View.GONE);
					}
					layout_flecha_derecha.setVisibility(View.GONE);
					layout_boton_descargar.setVisibility(View.GONE);
					layout_compartir_xml.setVisibility(View.GONE);
					layout_compartirSeleccion.setVisibility(View.GONE);
					// The pending visit id is cleared once its detail has been shown.
					SettingsUtils.setIdVisitaPdte(ctx, "");
				}
			} catch(Exception e){
				L.p(e.getMessage());
			}
		}
	}

}
