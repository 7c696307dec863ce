/*
 * Adapter for a list whose flat rows mix section headers, product headers, microbiology lines and
 * test results, all drawn from one row layout by showing one of four sub-layouts. setFiltros
 * stores six level and graphable flags and resets the shown list to a deep copy of the full list.
 * ItemFilter then drops test rows that fail those flags on a worker thread and hands the reduced
 * list back on the UI thread. The product header and graph buttons write an action, URL and title
 * into MenuPrincipal.model and call changeSomething, either directly or through
 * GetWebViewAsyncTask. Session data such as the user, selected patient and visits is read from
 * ConfigConstants when a button is clicked.
 */
package com.garvatix.resultados.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.MenuPrincipal;
import com.garvatix.resultados.R;
import com.garvatix.resultados.beans.DetalleMicrobiologia;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.beans.Prueba;
import com.garvatix.resultados.beans.SeccionProductoPrueba;
import com.garvatix.resultados.enums.NivelPrueba;
import com.garvatix.resultados.enums.TipoFilaMicrobiologia;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class SimpleAdapterProductoCompleto extends BaseAdapter implements Filterable {

	/**
	 * The full row list as received; nothing here modifies it, and it is the source for each deep
	 * copy made in setFiltros.
	 */
	private ArrayList<SeccionProductoPrueba> listaCompletaOriginal;
	/**
	 * The rows actually shown, read by getCount, getItem, getView and comprobarSiExisteResultado;
	 * replaced by a deep copy in setFiltros and by the filter's result in publishResults.
	 */
	private ArrayList<SeccionProductoPrueba> listaCompletaFiltrada;
	private ItemFilter mFilter = new ItemFilter();

	private Context ctx;

	/**
	 * Written by setFiltros and read by ItemFilter on its worker thread; with all six false the
	 * filter removes nothing.
	 */
	private boolean bajo = false;
	private boolean normal = false;
	private boolean alto = false;
	private boolean critico = false;
	private boolean graficable = false;
	private boolean no_graficable = false;


	public SimpleAdapterProductoCompleto(Context _ctx, ArrayList<SeccionProductoPrueba> listaCompletaP) {

		// Both fields hold the same list object until the first setFiltros, so a change through
		// one before then shows through the other.
		this.listaCompletaOriginal = listaCompletaP;
		this.listaCompletaFiltrada = listaCompletaP;

		this.ctx = _ctx;
	}


	public ArrayList<SeccionProductoPrueba> getListaCompletaOriginal() {
		return listaCompletaOriginal;
	}

	public void setListaCompletaOriginal(ArrayList<SeccionProductoPrueba> listaCompletaOriginal) {
		this.listaCompletaOriginal = listaCompletaOriginal;
	}

	public ArrayList<SeccionProductoPrueba> getListaCompletaFiltrada() {
		return listaCompletaFiltrada;
	}

	public void setListaCompletaFiltrada(ArrayList<SeccionProductoPrueba> listaCompletaFiltrada) {
		this.listaCompletaFiltrada = listaCompletaFiltrada;
	}

	@Override
	public int getCount() {
		// A null list gives an empty view instead of an exception; getItem and getView do no such
		// check.
		return listaCompletaFiltrada==null?0:listaCompletaFiltrada.size();
	}

	@Override
	public Object getItem(int pos) {
		return listaCompletaFiltrada.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	/**
	 * Call before getFilter().filter(...): performFiltering starts from the current filtered list,
	 * so without this reset a second filter would only narrow rows an earlier filter already kept.
	 */
	public void setFiltros(boolean bajoP, boolean normalP, boolean altoP, boolean criticoP, boolean graficableP, boolean no_graficableP){
		this.bajo = bajoP;
		this.normal = normalP;
		this.alto = altoP;
		this.critico = criticoP;
		this.graficable = graficableP;
		this.no_graficable = no_graficableP;

		// Copia profunda de la lista original para filtrarla sin modificarla
		this.listaCompletaFiltrada = new Gson().fromJson(new Gson().toJson(this.listaCompletaOriginal), new TypeToken<ArrayList<SeccionProductoPrueba>>(){}.getType());

		// Redraws with the unfiltered copy at once; the reduced list appears only when the filter
		// publishes.
		notifyDataSetChanged();
	}


	@Override
	public View getView(int posicionItemDibujar, View cView, ViewGroup parent){

		// A fresh row is inflated on every call; each branch below shows one of the four
		// sub-layouts and hides the other three.
		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vista = inflater.inflate(R.layout.simple_item_producto_completo, null);

		try{
			LinearLayout layout_seccion = (LinearLayout) vista.findViewById(R.id.layout_seccion);
			LinearLayout layout_producto = (LinearLayout) vista.findViewById(R.id.layout_producto);
			LinearLayout layout_prueba = (LinearLayout) vista.findViewById(R.id.layout_prueba);
			LinearLayout layout_microbiologia = (LinearLayout) vista.findViewById(R.id.layout_microbiologia);
			LinearLayout layout_botones_cabecera_producto = (LinearLayout) vista.findViewById(R.id.layout_botones_cabecera_producto);
			final LinearLayout layout_seccion_relleno_divider = (LinearLayout) vista.findViewById(R.id.layout_seccion_relleno_divider);

			TextView tvSeccion = (TextView) vista.findViewById(R.id.tvSeccion);
			TextView tvProducto = (TextView) vista.findViewById(R.id.tvProducto);
			TextView tvEnProceso = (TextView) vista.findViewById(R.id.tvEnProceso);

			// Section, product and microbiology rows each get a branch; any other getTipo value is
			// drawn as a test row.
			SeccionProductoPrueba item = this.listaCompletaFiltrada.get(posicionItemDibujar);
			final Producto p = item.getProducto();

			// Tipo de fila: 1 seccion, 2 producto, 4 microbiologia, el resto prueba
			if(item.getTipo() == ConfigConstants.COMPLETA_SECCION){
				// Seccion:
				layout_seccion.setVisibility(LinearLayout.VISIBLE);
				layout_producto.setVisibility(LinearLayout.GONE);
				layout_prueba.setVisibility(LinearLayout.GONE);
				layout_microbiologia.setVisibility(LinearLayout.GONE);

				tvSeccion.setText(item.getSeccion().getNombre());

				if(posicionItemDibujar == 0){
					// La primera seccion no se ve el relleno (el divider)
					layout_seccion_relleno_divider.setVisibility(LinearLayout.GONE);
				}else{
					// El resto de secciones se ve el relleno (el divider)
					layout_seccion_relleno_divider.setVisibility(LinearLayout.VISIBLE);

				}

				if(vista == null) {
					L.p("NULL 1");
				}
				return vista;
			}else if(item.getTipo() == ConfigConstants.COMPLETA_PRODUCTO){
				// producto:
				layout_seccion.setVisibility(LinearLayout.GONE);
				layout_producto.setVisibility(LinearLayout.VISIBLE);
				layout_prueba.setVisibility(LinearLayout.GONE);
				layout_microbiologia.setVisibility(LinearLayout.GONE);

				tvProducto.setText(item.getProducto().getNombre());

				final TextView tvNoResultados = (TextView) vista.findViewById(R.id.tvNoResultados);

				// Finished products show the header buttons, and the no-results label when none of
				// their tests is left in the filtered list, e.g. after filtering to critical only
				// when none of the product's tests is critical.
				if(p.getFinalizada()){
					tvEnProceso.setVisibility(TextView.GONE);

					layout_botones_cabecera_producto.setVisibility(LinearLayout.VISIBLE);

					if(comprobarSiExisteResultado(p.getPruebas())){
						tvNoResultados.setVisibility(TextView.GONE);
					}else{
						tvNoResultados.setVisibility(TextView.VISIBLE);
					}
				}else{
					// Unfinished products show only the in-process label, hiding the buttons and
					// the no-results label.
					tvEnProceso.setVisibility(TextView.VISIBLE);
					tvNoResultados.setVisibility(TextView.GONE);

					layout_botones_cabecera_producto.setVisibility(LinearLayout.GONE);

				}


				// Botones de la cabecera del producto:
				LinearLayout layout_producto_boton_historial = (LinearLayout) vista.findViewById(R.id.layout_producto_boton_historial);
				layout_producto_boton_historial.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Ir al historico del producto:

						String idUsuario = ConfigConstants.accede.getIdUsuario();
						String token = ConfigConstants.accede.getToken();
						String idPaciente = ConfigConstants.pacienteSel.getIdPaciente();
						// Reads the visit at visitaSeleccionada when clicked; an index outside
						// ConfigConstants.visitas throws here, inside the listener and outside
						// getView's catch.
						String idVisita = ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita();
						String idProducto = p.getIdProducto();
						String titulo = Util.normalizarNombre(p.getNombre());
						String nombrePaciente = Util.formatString(ConfigConstants.pacienteSel.getNombre() + " " + ConfigConstants.pacienteSel.getApellidoPaterno() + " " + ConfigConstants.pacienteSel.getApellidoMaterno());

						try {
							// URL-encodes the name as windows-1252, so spaces become '+' and
							// accented letters become single %XX bytes; if encoding throws, the
							// formatted name goes into the URL unencoded.
							nombrePaciente = URLEncoder.encode(nombrePaciente, "windows-1252");
						}catch (Exception e){
							L.p(e.toString());
						}
						// Segment order is user id, the literal text ##token##, user type,
						// patient, visit, product and encoded name.
						String url = ConfigConstants.URL_Historico + "/" + idUsuario + "/##token##/" + ConfigConstants.accede.getTipo() + "/" + idPaciente + "/" + idVisita + "/" + idProducto + "/" + nombrePaciente;

						// The task stores this action, URL and title in MenuPrincipal.model and
						// then notifies it.
						new GetWebViewAsyncTask(MenuPrincipal.HISTORICO_INFORME_PRODUCTO, titulo, url).execute();
					}
				});

				LinearLayout layout_producto_boton_ayuda = (LinearLayout) vista.findViewById(R.id.layout_producto_boton_ayuda);
				// The help button appears only when the product has a non-empty utilidad text; its
				// listener is attached either way.
				if(p.getUtilidad() == null || p.getUtilidad().isEmpty()){
					layout_producto_boton_ayuda.setVisibility(LinearLayout.GONE);
				}else {
					layout_producto_boton_ayuda.setVisibility(LinearLayout.VISIBLE);
				}
				layout_producto_boton_ayuda.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						L.p("onClick layout_producto_boton_ayuda");
						// These buttons make this row's product the selected one and set an action
						// number with an empty URL and title, then notify the model.
						MenuPrincipal.productoSel = p;
						MenuPrincipal.model.setAccion(MenuPrincipal.AYUDA_INFORME_PRODUCTO);
						MenuPrincipal.model.setUrl("");
						MenuPrincipal.model.setTituloBarra("");
						MenuPrincipal.model.changeSomething();
					}

				});

				LinearLayout layout_producto_boton_descargar = (LinearLayout) vista.findViewById(R.id.layout_producto_boton_descargar);
				layout_producto_boton_descargar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						L.p("onClick layout_producto_boton_descargar");
						MenuPrincipal.productoSel = p;
						MenuPrincipal.model.setAccion(MenuPrincipal.DESCARGAR_INFORME_PRODUCTO);
						MenuPrincipal.model.setUrl("");
						MenuPrincipal.model.setTituloBarra("");
						MenuPrincipal.model.changeSomething();
					}

				});

				LinearLayout layout_producto_boton_enviar = (LinearLayout) vista.findViewById(R.id.layout_producto_boton_enviar);
				layout_producto_boton_enviar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						L.p("onClick layout_producto_boton_enviar");
						MenuPrincipal.productoSel = p;
						MenuPrincipal.model.setAccion(MenuPrincipal.ENVIAR_INFORME_PRODUCTO);
						MenuPrincipal.model.setUrl("");
						MenuPrincipal.model.setTituloBarra("");
						MenuPrincipal.model.changeSomething();
					}

				});

				if(vista == null) {
					L.p("NULL 2");
				}
				return vista;
			}else if(item.getTipo() == ConfigConstants.COMPLETA_MICROBIOLOGIA){
				// Microbiologia:
				layout_seccion.setVisibility(LinearLayout.GONE);
				layout_producto.setVisibility(LinearLayout.GONE);
				layout_prueba.setVisibility(LinearLayout.GONE);
				layout_microbiologia.setVisibility(LinearLayout.VISIBLE);

				LinearLayout layout_microbiologia_detalle = (LinearLayout) vista.findViewById(R.id.layout_microbiologia_detalle);

				TextView tvMicrobiologiaNombre = (TextView) vista.findViewById(R.id.tvMicrobiologiaNombre);
				TextView tvMicrobiologiaResultado = (TextView) vista.findViewById(R.id.tvMicrobiologiaResultado);
				TextView tvMicrobiologiaValor = (TextView) vista.findViewById(R.id.tvMicrobiologiaValor);


				DetalleMicrobiologia microbiologia = item.getDetalleMicrobiologia();

				tvMicrobiologiaNombre.setText(microbiologia.getNombre());

				tvMicrobiologiaResultado.setText(microbiologia.getResultado());
				tvMicrobiologiaValor.setText(microbiologia.getValor());

				// Three levels by row kind: titles are green, bold and unpadded; subtitles green,
				// bold and padded 15; other rows black, regular and padded 30.
				if(microbiologia.getTipoFila() == TipoFilaMicrobiologia.TITULO){
					tvMicrobiologiaNombre.setTextColor(this.ctx.getResources().getColor(R.color.color_verde_tabs));
					tvMicrobiologiaNombre.setTypeface(Typeface.DEFAULT_BOLD);
					tvMicrobiologiaNombre.setPadding(0, 0, 0, 0);
				}else if(microbiologia.getTipoFila() == TipoFilaMicrobiologia.SUBTITULO){
					tvMicrobiologiaNombre.setTextColor(this.ctx.getResources().getColor(R.color.color_verde_tabs));
					tvMicrobiologiaNombre.setTypeface(Typeface.DEFAULT_BOLD);
					tvMicrobiologiaNombre.setPadding(15, 0, 0, 0);
				}else{
					tvMicrobiologiaNombre.setTextColor(this.ctx.getResources().getColor(R.color.color_black));
					tvMicrobiologiaNombre.setTypeface(Typeface.DEFAULT);
					tvMicrobiologiaNombre.setPadding(30, 0, 0, 0);
				}

				// The detail line is hidden only when result and value are both blank after
				// trimming, e.g. "  " and "".
				if(microbiologia.getResultado().trim().isEmpty() && microbiologia.getValor().trim().isEmpty()){
					layout_microbiologia_detalle.setVisibility(LinearLayout.GONE);
				}else{
					layout_microbiologia_detalle.setVisibility(LinearLayout.VISIBLE);
				}

				// Mayor tamaño de texto si el resultado es númerico:
				if(Util.isNumeric(microbiologia.getResultado())) {
					tvMicrobiologiaResultado.setTextSize(17f);
				}else {
					tvMicrobiologiaResultado.setTextSize(14f);
				}

				if(vista == null) {
					L.p("NULL 3");
				}
				return vista;
			}else{
				// Prueba:

				layout_seccion.setVisibility(LinearLayout.GONE);
				layout_producto.setVisibility(LinearLayout.GONE);
				layout_prueba.setVisibility(LinearLayout.VISIBLE);
				layout_microbiologia.setVisibility(LinearLayout.GONE);

				// The test row is still bound below when its product is unfinished, but stays
				// hidden.
				if(!p.getFinalizada())
					layout_prueba.setVisibility(LinearLayout.GONE);

				ImageView ivNivel = (ImageView) vista.findViewById(R.id.ivNivel);

				ImageView ivComparativo = (ImageView) vista.findViewById(R.id.btnComparativo);

				final Prueba prueba = item.getPrueba();

				// A test with a null or empty id leaves the row's views as inflated.
				if(prueba.getIdPrueba() != null && prueba.getIdPrueba().length() > 0){

					final TextView analitosId = (TextView) vista.findViewById(R.id.analitosId);
					analitosId.setText(prueba.getNombre());

					final TextView unidad_referencia_valor = (TextView) vista.findViewById(R.id.unidad_referencia_valor);
					unidad_referencia_valor.setText(prueba.getUnidadMedida());

					final TextView valor_referencia_valor = (TextView) vista.findViewById(R.id.valor_referencia_valor);

					String referencia = "";
					try {
						// Whitespace runs, real newlines included, first collapse to one space;
						// then each literal backslash-n pair becomes a line break, so "10 -
						// 50\nmg" with a written \n shows "10 - 50" and "mg" on two lines. Any
						// exception, such as a missing reference, leaves the text empty and shows
						// "[]".
						referencia = prueba.getValorReferencia().getDescripcion().replaceAll("\\s+", " ").replace("\\n", System.getProperty("line.separator"));
					}catch (Exception e){}

					valor_referencia_valor.setText("[" + referencia + "]");

					LinearLayout layout = (LinearLayout) vista.findViewById(R.id.layout_resultado_patologia);

					String resultPat = prueba.getResultado();

					AutofitTextView resultado_patologia = (AutofitTextView) vista.findViewById(R.id.resultado_patologia);

					resultado_patologia.setText(resultPat);

					// Mayor tamaño de texto si el resultado es númerico:
					if(Util.isNumeric(resultPat)) {
						resultado_patologia.setTextSize(17f);
					}else {
						resultado_patologia.setTextSize(14f);
					}

					// BAJO, ALTO and CRITICO each get their own drawable; any other level, null
					// included, gets the normal one.
					if(prueba.getNivel() == NivelPrueba.BAJO) {
						ivNivel.setImageResource(R.drawable.fuera_de_rango_cp_abajo);
					}else if(prueba.getNivel() == NivelPrueba.ALTO) {
						ivNivel.setImageResource(R.drawable.fuera_de_rango_cp_arriba);
					}else if(prueba.getNivel() == NivelPrueba.CRITICO) {

						// Critical results use one drawable for users whose type is MEDICO,
						// compared without case, and another for every other type.
						if(ConfigConstants.accede.getTipo().equalsIgnoreCase("MEDICO")){
							ivNivel.setImageResource(R.drawable.alarma_cp);
						}else{
							ivNivel.setImageResource(R.drawable.alarma_cp_paciente);
						}
					}else {
						ivNivel.setImageResource(R.drawable.normal_cp);
					}



					LinearLayout layoutPadre = (LinearLayout) vista.findViewById(R.id.layout_padre);


					LinearLayout layout_comparativo = (LinearLayout) vista.findViewById(R.id.layout_comparativo);

					// Non-graphable tests get the button INVISIBLE rather than GONE, so it keeps
					// its space in the row, and disabled without a listener.
					if(prueba.getGraficable()){
						layout_comparativo.setVisibility(LinearLayout.VISIBLE);
						layout_comparativo.setEnabled(true);
						layout_comparativo.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Ir al comparador:

								String usuario = ConfigConstants.accede.getIdUsuario();
								String token = ConfigConstants.accede.getToken();
								String idPaciente = ConfigConstants.pacienteSel.getIdPaciente();
								String idVisita = ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita();
								String idProducto = p.getIdProducto();
								String idPrueba = prueba.getIdPrueba();
								String titulo = Util.normalizarNombre(prueba.getNombre());

								// Uses the same session values as the history URL but without user
								// type and patient name, and ends with the test id.
								String url = ConfigConstants.URL_Grafica + "/" + usuario + "/##token##/" + idPaciente + "/" + idVisita + "/" + idProducto + "/" + idPrueba;

								new GetWebViewAsyncTask(MenuPrincipal.MOSTRAR_STATUS_COMPARATIVA_WEB, titulo, url).execute();
							}
						});
					}else {

						layout_comparativo.setVisibility(LinearLayout.INVISIBLE);
						layout_comparativo.setEnabled(false);
					}

				}

			}

		}catch(Exception e){
			// Any binding exception is logged by its message and the partly bound row is still
			// returned, so one bad item does not stop the list from drawing.
			L.p(e.getMessage());
		}
		if(vista == null) {
			L.p("NULL 4");
		}
		return vista;
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	/**
	 * Comprueba si alguna prueba del producto aparece en la lista completa filtrada
	 */
	private boolean comprobarSiExisteResultado(List<Prueba> pruebas) {

		// Besides the rule in the comment above, a null or empty test list gives false, and ids
		// match ignoring case, so product tests "A1" and "B2" with a shown row for "a1" give true.
		boolean existeResultado = true;

		if(pruebas == null || pruebas.size() == 0){
			existeResultado = false;
		}else {

			// The whole filtered list is scanned, not only this product's rows, for every product
			// header drawn.
			for (int i = 0; i < listaCompletaFiltrada.size(); i++) {

				SeccionProductoPrueba sppAux = listaCompletaFiltrada.get(i);

				if(sppAux.getTipo() != ConfigConstants.COMPLETA_SECCION && sppAux.getTipo() != ConfigConstants.COMPLETA_PRODUCTO) {

					for (int j = 0; j < pruebas.size(); j++) {

						Prueba pruebaAux = pruebas.get(j);

						if( sppAux.getPrueba().getIdPrueba().equalsIgnoreCase(pruebaAux.getIdPrueba()) ) {

							return existeResultado;
						}

					}
				}
			}

			existeResultado = false;
		}

		return existeResultado;
	}


	/**
	 * The constraint passed to filter is ignored; only the six flags decide which rows go.
	 */
	private class ItemFilter extends Filter{

		/**
		 * Filtrar por rangos de nivel y graficable
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint){

			// Runs on the Filter's worker thread; any exception is logged and the list is returned
			// as far as it got. It filters a copy, so the list the UI thread shows never changes
			// under it.
			ArrayList<SeccionProductoPrueba> listaCompletaFiltrada = new ArrayList<SeccionProductoPrueba>(SimpleAdapterProductoCompleto.this.listaCompletaFiltrada);
			FilterResults results = new FilterResults();

			try{

				// Level filtering is on when any level flag is set but off again when all four
				// are, since then every level passes; graphable filtering is on when either
				// graphable flag is set.
				boolean debeFiltrarNivel = false;
				boolean debeFiltrarGraficable = false;

				if(bajo || normal || alto || critico)
					debeFiltrarNivel = true;

				if(graficable || no_graficable)
					debeFiltrarGraficable = true;

				if(bajo && normal && alto && critico)
					debeFiltrarNivel = false;

				// Walking from the end means removing index i never shifts an entry not yet
				// visited.
				for(int i=listaCompletaFiltrada.size()-1;i>=0;i--){

					SeccionProductoPrueba seccionProductoPrueba = listaCompletaFiltrada.get(i);

					// En el caso de ser una prueba:
					if(seccionProductoPrueba.getTipo() != ConfigConstants.COMPLETA_SECCION && seccionProductoPrueba.getTipo() != ConfigConstants.COMPLETA_PRODUCTO) {

						// Section and product rows are never removed, so a product header stays
						// when all its tests go, and getView then shows its no-results label.
						Prueba pruebaAux = seccionProductoPrueba.getPrueba();

						// A test goes when its level's flag is off or its graphable value
						// conflicts with a set graphable flag. With only bajo and graficable set,
						// a BAJO graphable test stays, a NORMAL one goes, and a BAJO non-graphable
						// one goes. A level outside the four, such as null, never causes removal.
						if (debeFiltrarNivel && debeFiltrarGraficable) {

							if ((pruebaAux.getNivel() == NivelPrueba.BAJO && !bajo) ||
									(pruebaAux.getNivel() == NivelPrueba.NORMAL && !normal) ||
									(pruebaAux.getNivel() == NivelPrueba.ALTO && !alto) ||
									(pruebaAux.getNivel() == NivelPrueba.CRITICO && !critico) ||
									(pruebaAux.getGraficable() && no_graficable) ||
									(!pruebaAux.getGraficable() && graficable)) {

								listaCompletaFiltrada.remove(i);
							}
						} else if (debeFiltrarNivel && !debeFiltrarGraficable) {

							if ((pruebaAux.getNivel() == NivelPrueba.BAJO && !bajo) ||
									(pruebaAux.getNivel() == NivelPrueba.NORMAL && !normal) ||
									(pruebaAux.getNivel() == NivelPrueba.ALTO && !alto) ||
									(pruebaAux.getNivel() == NivelPrueba.CRITICO && !critico)) {

								listaCompletaFiltrada.remove(i);
							}
						} else if (!debeFiltrarNivel && debeFiltrarGraficable) {

							// With only no_graficable set, every graphable test goes and every
							// non-graphable one stays, whatever its level.
							if ((pruebaAux.getGraficable() && no_graficable) ||
									(!pruebaAux.getGraficable() && graficable)) {

								listaCompletaFiltrada.remove(i);
							}
						}
					}
				}

			}catch(Exception e){
				L.p(e.toString());
			}

			results.values = listaCompletaFiltrada;
			results.count = listaCompletaFiltrada.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results){

			// Runs on the UI thread and assigns the outer field, since no local variable shadows
			// it here as one does in performFiltering.
			listaCompletaFiltrada = (ArrayList<SeccionProductoPrueba>) results.values;

			notifyDataSetChanged();

		}

	}

	/**
	 * Gets its action, title and URL through the constructor; the arguments passed to execute are
	 * not read.
	 */
	private class GetWebViewAsyncTask extends AsyncTask<String, Void, Void> {

		/**
		 * Defaults that the constructor overwrites.
		 */
		int accion = MenuPrincipal.HISTORICO_INFORME_PRODUCTO;
		String title = "";
		String url = "";


		protected GetWebViewAsyncTask(int acc, String title, String url) {
			this.accion = acc;
			this.title = title;
			this.url = url;

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {


			// The model fields are set here on the background thread, and changeSomething is
			// called only afterwards in onPostExecute on the UI thread, so all three are set
			// before the change is announced.
			if(this.url != null && ! this.url.isEmpty()){

				L.p("url: " + this.url);

				MenuPrincipal.model.setAccion(this.accion);
				MenuPrincipal.model.setUrl(this.url);
				MenuPrincipal.model.setTituloBarra(this.title);


			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if(this.url != null && !this.url.isEmpty()){

				MenuPrincipal.model.changeSomething();

			}else{
				// A null or empty URL gives a short no-data toast and leaves the model untouched.
				Toast.makeText(ctx, ctx.getString(R.string.no_datos), Toast.LENGTH_SHORT).show();
			}
		}

	}

}
