package com.garvatix.resultados;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.garvatix.resultados.adapters.SimpleAdapterContactoPara;
import com.garvatix.resultados.adapters.SimpleAdapterProductoCompartir;
import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.beans.Titulo;
import com.garvatix.resultados.enums.TemplateResultados;
import com.garvatix.resultados.enums.TipoCategoria;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.ArrayList;
import java.util.Observer;

/**
 * Main screen. It switches between the visit list, the study detail, the profile and the share
 * flow by showing and hiding layouts. selectedTab values 1, 3 and 4 are the tabs handled here.
 */
public class MenuPrincipal extends Activity_Base implements Observer, DatePickerDialog.OnDateSetListener{

	private static ImageView layout_volver;
	private static Context ctx;
	private static int accionARealizar = 0;
	public static int indxTituloSel = 0;
	public static Titulo tituloSel = new Titulo();
	public static Producto productoSel = new Producto();
	private static int visitaSeleccionada;

	private static int COMPARTIR_PRODUCTO_SEL = 2;
	/**
	 * Decides what gets shared. When it equals COMPARTIR_PRODUCTO_SEL, only productoSel is sent;
	 * any other value sends the checked entries of listaProductosCompartir.
	 */
	private static int COMPARTIR_OPCION_SEL = MenuPrincipal.COMPARTIR_LISTA_PRODUCTOS;
	private EditText editTextPara;
	private EditText editTextFiltroPara;
	private EditText editTextAsunto;
	private EditText editTextCuerpo;
	private LinearLayout layout_ultima_visita;
	private LinearLayout layout_flecha_derecha;
	private LinearLayout layout_dashboard;
	private LinearLayout layout_tabs;
	private LinearLayout layout_select_all;
	private LinearLayout layout_cancel;
	private LinearLayout layout_compartirSeleccion;

	private LinearLayout layout_cancel_enviar;
	private LinearLayout layout_cancel_contactos;
	private LinearLayout layout_enviar_resultados;
	private LinearLayout layout_para;
	private LinearLayout layout_estudios_comp;
	private LinearLayout layout_01_ultima_visita;
	private LinearLayout layout_03_estudios;
	private LinearLayout scroll_compartir_enviar;

	private LinearLayout layout_cerrar_sesion;
	private ListView listaEnviarResultadosPara;
	private SimpleAdapterContactoPara simpleAdapterContactoPara = null;
	public static CheckBox checkSeleccionarTodosCompartir;

	private int selectedTab;
	private boolean selectAll;
	private ArrayList<Producto> listaProductosArray;
	private ExpandableListView listaUltimaVisita;
	private LinearLayout layout_boton_informe;
	private TextView txtSelectAll;

	private ListView listaUltimaVisitaCompleta;
	private ListView listaDetalleEstudioCompleta;

	private ExpandableListView listaDetalleEstudio;
	private ExpandableListView listaChequeoPreventivo;

	private ListView listaEstudiosComp;
	private ListView listaContactosComp;

	private ArrayList<Producto> listaProductosCompartir;
	private ArrayList<EmailUsuario> listaContactosFrecuentesArray;
	private ArrayList<EmailUsuario> listaContactosFrecuentesCompartirArray;

	private static String categoria = "";

	private TextView tvPara;

	/**
	 * Titles flagged as always visible never open a detail view.
	 */
	private void mostrarDetalleTituloPadre(){
		L.p("mostrarDetalleTituloPadre");
		try{
			if (!tituloSel.getSiempreVisible()){
				mostrarDetalleTitulo(tituloSel, indxTituloSel);
			}
		}catch(Exception e){
			L.p(e.getMessage());
		}
	}

	private void mostrarDetalleTitulo(Titulo titulo, int indxTituloSel){

		L.p("mostrarDetalleTitulo");
		try{
			accionARealizar = 5;
		}catch(Exception e){
			L.p(e.getMessage());
		}
	}

	/**
	 * Only finished products can be shared. With none, a toast is shown and no view changes. Any
	 * exception is only logged, so the screen may be left partly switched.
	 */
	public void goToCompartir(View v){
		L.p("goToCompartir");
		int comp = 0;
		try{
			if (selectedTab == 1){
				if (listaProductosArray != null){
					for(int i=0;i<listaProductosArray.size();i++){
						ctx.getString(R.string.no_finalizado);
						if (listaProductosArray.get(i).getFinalizada()){
							comp += 1;
						}
					}
					if (selectedTab == 3){
						if (ConfigConstants.detalleVisitaCompleta1Nivel != null){
							for(int i=0;i<ConfigConstants.detalleVisitaCompleta1Nivel.size();i++){
								ctx.getString(R.string.no_finalizado);
								if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getTipo() == 2){
									if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getProducto().getFinalizada()){
										comp += 1;
									}
								}
							}
						}
					}
				}
			}
			if (comp == 0){
				Toast.makeText(ctx, getString(R.string.no_compartir), Toast.LENGTH_SHORT).show();
			}else{
				listaProductosCompartir = new ArrayList<Producto>();
				// Fresh checkbox list for this share session. Checkbox i pairs with
				// listaProductosCompartir entry i, so entries left from an earlier session would
				// misalign the ids.
				ConfigConstants.listaCheckEstudios = new ArrayList<CheckBox>();
				layout_ultima_visita.setVisibility(View.GONE);
				layout_dashboard.setVisibility(View.GONE);

				scroll_compartir_enviar.setVisibility(View.GONE);

				listaUltimaVisita.setVisibility(View.GONE);
				listaUltimaVisitaCompleta.setVisibility(View.GONE);
				layout_estudios_comp.setVisibility(View.VISIBLE);
				listaContactosComp.setVisibility(View.GONE);
				layout_flecha_derecha.setVisibility(View.GONE);
				layout_cancel.setVisibility(View.VISIBLE);
				layout_cancel_enviar.setVisibility(View.GONE);
				layout_cancel_contactos.setVisibility(View.GONE);
				layout_enviar_resultados.setVisibility(View.GONE);
				layout_compartirSeleccion.setVisibility(View.VISIBLE);
				// The share button starts disabled with a white background until a study is
				// picked.
				layout_compartirSeleccion.setEnabled(false);
				layout_compartirSeleccion.setBackgroundResource(R.drawable.bottom_cube_blanco);
				selectAll = true;
				txtSelectAll.setText(getString(R.string.select_all));

				layout_tabs.setVisibility(View.GONE);
				layout_select_all.setVisibility(View.VISIBLE);

				if (selectedTab == 1){
					for(int i=0;i<listaProductosArray.size();i++){
						if (listaProductosArray.get(i).getFinalizada()){
							listaProductosCompartir.add(listaProductosArray.get(i));
						}
					}
				}
				if (selectedTab == 3){
					layout_volver.setVisibility(View.GONE);
					for(int i=0;i<ConfigConstants.detalleVisitaCompleta1Nivel.size();i++){
						if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getTipo() == 2){
							if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getProducto().getFinalizada()){
								listaProductosCompartir.add(ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getProducto());
							}
						}
					}
				}
				layout_01_ultima_visita.setVisibility(View.VISIBLE);
				layout_03_estudios.setVisibility(View.GONE);
				SimpleAdapterProductoCompartir s = new SimpleAdapterProductoCompartir(ctx, listaProductosCompartir);
				// The adapter is handed the share button, which starts disabled above.
				s.layout_compartirSeleccion = (LinearLayout)findViewById(R.id.layout_compartirSeleccion);
				listaEstudiosComp.setAdapter(s);
			}
		}catch(Exception e){
			L.p(e.getMessage());
		}
	}

	/**
	 * Restores the tab that was showing before sharing. The INDIVIDUAL template uses the
	 * expandable lists; any other template uses the flat lists.
	 */
	public void goCancelarCompartir(View v){
		try{
			layout_ultima_visita.setVisibility(View.VISIBLE);
			layout_dashboard.setVisibility(View.VISIBLE);

			scroll_compartir_enviar.setVisibility(View.GONE);
			if (selectedTab == 1){
				if (ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL){
					listaUltimaVisita.setVisibility(View.VISIBLE);
					listaUltimaVisitaCompleta.setVisibility(View.GONE);
				}else{
					listaUltimaVisita.setVisibility(View.GONE);
					listaUltimaVisitaCompleta.setVisibility(View.VISIBLE);
				}
			}else{
				if (SettingsUtils.getCategoria(ctx).equalsIgnoreCase(TipoCategoria.CHEQUEO.toString())){
					listaChequeoPreventivo.setVisibility(View.VISIBLE);
					
				}else{
					if (ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL){
						listaDetalleEstudio.setVisibility(View.VISIBLE);
						listaDetalleEstudioCompleta.setVisibility(View.GONE);
					}else{
						listaDetalleEstudio.setVisibility(View.GONE);
						listaDetalleEstudioCompleta.setVisibility(View.VISIBLE);
					}
				}
			}

			layout_estudios_comp.setVisibility(View.GONE);
			listaContactosComp.setVisibility(View.GONE);


			// Tab 1 rebuilds its own layout through goTo01UltimaVisita and tab 4 through
			// goTo04Perfil; only tab 3 is laid out inline.
			if (selectedTab == 1){
				goTo01UltimaVisita(v);
			}else{
				if (selectedTab == 3){
					layout_01_ultima_visita.setVisibility(View.VISIBLE);
					layout_03_estudios.setVisibility(View.GONE);
					listaUltimaVisita.setVisibility(View.GONE);
					listaUltimaVisitaCompleta.setVisibility(View.GONE);
					
					layout_volver.setVisibility(View.VISIBLE);

					layout_tabs.setVisibility(View.VISIBLE);
					layout_flecha_derecha.setVisibility(View.GONE);
					layout_select_all.setVisibility(View.GONE);

					layout_cancel.setVisibility(View.GONE);
					layout_cancel_enviar.setVisibility(View.GONE);
					layout_cancel_contactos.setVisibility(View.GONE);
					layout_enviar_resultados.setVisibility(View.GONE);
					layout_compartirSeleccion.setVisibility(View.GONE);
				}else{
					if (selectedTab == 4){
						goTo04Perfil(v);
					}
				}
			}
		}catch(Exception e){
			L.p(e.getMessage());
		}
	}

	/**
	 * Leaves the send form and returns to the tab.
	 */
	public void goCancelarCompartirEnviar(View v){
		try{
			scroll_compartir_enviar.setVisibility(View.GONE);
			listaContactosComp.setVisibility(View.GONE);
			layout_ultima_visita.setVisibility(View.GONE);
			layout_dashboard.setVisibility(View.GONE);

			scroll_compartir_enviar.setVisibility(View.GONE);
			listaUltimaVisita.setVisibility(View.GONE);
			listaUltimaVisitaCompleta.setVisibility(View.GONE);

			layout_estudios_comp.setVisibility(View.GONE);
			listaContactosComp.setVisibility(View.GONE);
			layout_flecha_derecha.setVisibility(View.GONE);

			layout_cancel.setVisibility(View.GONE);
			layout_cancel_enviar.setVisibility(View.GONE);
			layout_cancel_contactos.setVisibility(View.GONE);
			layout_enviar_resultados.setVisibility(View.GONE);
			layout_compartirSeleccion.setVisibility(View.GONE);
			layout_compartirSeleccion.setEnabled(true);
			layout_compartirSeleccion.setBackgroundResource(R.drawable.bottom_cube_naranja);

			layout_cerrar_sesion.setVisibility(View.VISIBLE);
			layout_tabs.setVisibility(View.GONE);
			layout_select_all.setVisibility(View.GONE);
			layout_01_ultima_visita.setVisibility(View.VISIBLE);
			layout_03_estudios.setVisibility(View.GONE);
			if (selectedTab == 1){
				if (ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL){
					listaUltimaVisita.setVisibility(View.VISIBLE);
					listaUltimaVisitaCompleta.setVisibility(View.GONE);
				}else{
					listaUltimaVisita.setVisibility(View.GONE);
					listaUltimaVisitaCompleta.setVisibility(View.VISIBLE);
				}
			}else{
				if (SettingsUtils.getCategoria(ctx).equalsIgnoreCase(TipoCategoria.CHEQUEO.toString())){
					listaChequeoPreventivo.setVisibility(View.VISIBLE);
					layout_boton_informe.setVisibility(View.VISIBLE);
				}else{
					if (ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL){
						listaDetalleEstudio.setVisibility(View.VISIBLE);
						listaDetalleEstudioCompleta.setVisibility(View.GONE);
					}else{
						listaDetalleEstudio.setVisibility(View.GONE);
						listaDetalleEstudioCompleta.setVisibility(View.VISIBLE);
					}
				}
			}

			// This runs last so its per-tab layout wins over the visibility set above. It passes a
			// null view on to goTo01UltimaVisita or goTo04Perfil.
			goCancelarCompartir(null);
		}catch(Exception e){
			L.p(e.getMessage());
		}
	}

	public void goToCancelarContactos(View v){
		mostrarOcultarCamposCompartirResultados();		
	}
	/**
	 * Comma-separated product ids to share, sent as checkList.
	 */
	private String idsCompartirResultados;

	/**
	 * All three fields are required. Each empty one is marked red and each filled one is reset, so
	 * red marks from an earlier attempt clear.
	 */
	public void goToEnviarResultados(View v){
		L.p("goToEnviarResultados");
		if (editTextPara.getText().toString().isEmpty() || editTextAsunto.getText().toString().isEmpty() ||
			editTextCuerpo.getText().toString().isEmpty()){
			Toast.makeText(ctx, getString(R.string.campos_no_completos), Toast.LENGTH_SHORT).show();
			if (editTextPara.getText().toString().isEmpty()){
				tvPara.setTextColor(ctx.getResources().getColor(R.color.color_red));
			}else{
				tvPara.setTextColor(ctx.getResources().getColor(R.color.color_gray_registro));
			}
			if (editTextAsunto.getText().toString().isEmpty()){
				editTextAsunto.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
			}else{
				editTextAsunto.setBackgroundResource(R.drawable.rect_edittext_rounded);
			}
			if (editTextCuerpo.getText().toString().isEmpty()){
				editTextCuerpo.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
			}else{
				editTextCuerpo.setBackgroundResource(R.drawable.rect_edittext_rounded);
			}
		}else{
			idsCompartirResultados = "";
			if (COMPARTIR_OPCION_SEL == COMPARTIR_PRODUCTO_SEL){
				idsCompartirResultados = productoSel.getIdProducto();
			}else{
				// Index 0 is never included; checkbox i maps to listaProductosCompartir entry i.
				// For example, ids "7" and "9" checked at 1 and 2 give "7,9".
				for(int i=1;i<ConfigConstants.listaCheckEstudios.size();i++){
					CheckBox c = ConfigConstants.listaCheckEstudios.get(i);
					if (c.isChecked()){
						if (idsCompartirResultados.length() > 0){
							idsCompartirResultados += ",";
						}
						idsCompartirResultados+=listaProductosCompartir.get(i).getIdProducto();
					}
				}
			}
			enviarProducto();
		}
	}
	
	/**
	 * Sends the first visit-independent fields from the form together with the selected visit and
	 * patient from ConfigConstants.
	 */
	public void enviarProducto(){

		String email = editTextPara.getText().toString().trim();
		String checkList = idsCompartirResultados;
		String idVisita = ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita();
		String idPaciente = ConfigConstants.pacienteSel.getIdPaciente();
		String imagenologia = "false";
		String token = ConfigConstants.accede.getToken();
		String titulo = editTextAsunto.getText().toString();
		String mensaje = editTextCuerpo.getText().toString();
		String nombreCompleto = ConfigConstants.pacienteSel.getNombre();
		String idProducto = "";
		String estudio = "";
		String idPrueba = "";
		String idUsuario = ConfigConstants.accede.getIdUsuario();

		// Drop a trailing ';' left by the recipient list
		if (email.length() > 0){
			if (email.matches(".*;")){
				email = email.substring(0, email.length()-1);
			}
		}

		// Checked again after the cut, because a bare ";" becomes empty here and must show the
		// toast instead of sending.
		if (email.length() > 0){
			// The task receives these as one positional String array, so this order must match the
			// order in which it reads them.
			new EnviarInformeAsyncTask().execute(email, checkList, idVisita, idPaciente, imagenologia, 
				token, titulo, mensaje, nombreCompleto, idProducto, estudio, idPrueba, idUsuario, categoria);

		}else{
			Toast.makeText(ctx, getString(R.string.anade_destinatario), Toast.LENGTH_SHORT).show();
		}
	}	

	/**
	 * Needs a connection before the send form opens. A product with a non-null tipo is shared on
	 * its own; otherwise the checked studies are collected.
	 */
	public void goToCompartirSeleccion(View v){
		L.p("goToCompartirSeleccion");
		try{
			if (!isOnline()){
				Toast.makeText(ctx, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
			}else{
				String nombre_permisos = "INF";
				if (productoSel != null && productoSel.getTipo() != null){
					idsCompartirResultados = productoSel.getIdProducto();
					String s = nombre_permisos + "_" + productoSel.getIdProducto();
				}else{
					ArrayList<String> idsSelec = new ArrayList<String>();
					for(int i=1;i<ConfigConstants.listaCheckEstudios.size();i++){
						CheckBox c = ConfigConstants.listaCheckEstudios.get(i);
						if (c.isChecked()){
							// Checkboxes past the end of listaProductosCompartir are ignored.
							if (i < listaProductosCompartir.size()){
								idsSelec.add(listaProductosCompartir.get(i).getIdProducto());
							}
						}
					}
					for(int i=0;i<idsSelec.size();i++){
						// Each id is followed by a comma, which the next step trims: "7,9,"
						// becomes "7,9".
						idsCompartirResultados += idsSelec.get(i)+",";
					}
					if (idsCompartirResultados != ""){
						idsCompartirResultados = idsCompartirResultados.substring(0, idsCompartirResultados.length()-1);
					}
					for(int i=0;i<idsSelec.size();i++){
						nombre_permisos += "_"+idsSelec.get(i).toString();
					}
				}
				mostrarCompartirResultados();
			}
		}catch(Exception e){
			L.p(e.getMessage());
		}
	}

	/**
	 * Opens the send form with cleared recipients, filter and body, and a subject built from the
	 * selected visit's sample date.
	 */
	private void mostrarCompartirResultados(){
		L.p("mostrarCompartirResultados");
		mostrarOcultarCamposCompartirResultados();

		// Deep copy of the frequent contacts through a JSON round trip
		listaContactosFrecuentesCompartirArray = (ArrayList<EmailUsuario>)new Gson().fromJson(new Gson().toJson(listaContactosFrecuentesArray), new TypeToken<ArrayList<EmailUsuario>>(){}.getType());

		editTextFiltroPara.setText("");
		editTextPara.setText("");
		layout_para.removeAllViews();
		editTextAsunto.setText(dameEmailSubjectEnviarResultados(Util.formatearFecha(ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getFechaMuestra())));
		editTextCuerpo.setText("");
		listaEnviarResultadosPara = (ListView)findViewById(R.id.listaEnviarResultadosPara);
		simpleAdapterContactoPara = new SimpleAdapterContactoPara(MenuPrincipal.this, listaContactosFrecuentesCompartirArray, editTextPara, layout_para);
		listaEnviarResultadosPara.setAdapter(simpleAdapterContactoPara);
		checkSeleccionarTodosCompartir = (CheckBox)findViewById(R.id.checkSeleccionarTodosCompartir);
		// Select-all starts unchecked each time the form opens.
		checkSeleccionarTodosCompartir.setChecked(false);
		checkSeleccionarTodosCompartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.seleccionarPara(ctx, listaContactosFrecuentesCompartirArray, Integer.parseInt("-1"), Integer.parseInt("-1"), 
						checkSeleccionarTodosCompartir.isChecked(), editTextPara, layout_para, simpleAdapterContactoPara);
				// Selecting all clears the filter so the full contact list stays in view.
				if (checkSeleccionarTodosCompartir.isChecked()){
					editTextFiltroPara.setText("");
				}
			}
		});


		layout_volver.setVisibility(View.GONE);

	}
	
	/**
	 * Shared layout for the send form, also used when returning from the contacts list.
	 */
	private void mostrarOcultarCamposCompartirResultados(){
		scroll_compartir_enviar.setVisibility(View.VISIBLE);
		layout_ultima_visita.setVisibility(View.GONE);
		layout_dashboard.setVisibility(View.GONE);

		layout_estudios_comp.setVisibility(View.GONE);
		listaContactosComp.setVisibility(View.GONE);
		listaUltimaVisita.setVisibility(View.GONE);
		listaUltimaVisitaCompleta.setVisibility(View.GONE);

		layout_01_ultima_visita.setVisibility(View.VISIBLE);
		layout_03_estudios.setVisibility(View.GONE);

		layout_cancel.setVisibility(View.GONE);
		layout_cancel_enviar.setVisibility(View.VISIBLE);
		layout_cancel_contactos.setVisibility(View.GONE);
		layout_enviar_resultados.setVisibility(View.VISIBLE);
		layout_compartirSeleccion.setVisibility(View.GONE);

		layout_cerrar_sesion.setVisibility(View.GONE);
		layout_select_all.setVisibility(View.GONE);
		layout_boton_informe.setVisibility(View.GONE);		
	}

}
