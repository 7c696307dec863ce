package com.garvatix.resultados;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.garvatix.resultados.beans.DetalleProducto;
import com.garvatix.resultados.enums.TipoCategoria;
import com.garvatix.resultados.observers.MyModel;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.Observer;

import me.grantland.widget.AutofitTextView;

/**
 * Main screen holding the patient, last-visit, history and profile tabs. It observes the shared
 * MyModel and receives dates from the date picker. DATE_CURRENT decides whether a picked date goes
 * to tvDesde or tvHasta.
 */
public class MenuPrincipal extends Activity_Base implements Observer, DatePickerDialog.OnDateSetListener {
	
	/**
	 * Static, so it points at the most recently created instance. onCreate overwrites it before
	 * any inflation that goes through it.
	 */
	private static Context ctx;
	public static DisplayMetrics dm;
	/**
	 * Replaced with a fresh model on each onCreate, and only the new instance is registered as its
	 * observer.
	 */
	public static MyModel model;
	private LinearLayout cabecera;
	
	/**
	 * Static and reassigned on each onCreate, so it refers to the checkbox of the latest instance.
	 */
	public static CheckBox checkSeleccionarTodosCompartir;
	
	private EditText editTextAsunto;
	private EditText editTextCuerpo;
	private EditText editTextFiltroPara;
	private EditText editTextPara;
	private LinearLayout layout_compartir_xml;
	private LinearLayout layout_compartirSeleccion;
	private LinearLayout layoutVerPerfil;
	
	private AutofitTextView dash_fecha_paciente;
	private TextView dash_id_visita;
	private TextView dash_nombre_paciente;
	
	private View footerView;
	
	public static LinearLayout fondo_gris_menu_perfil;
	
	private LinearLayout layout_boton_informe;
	private LinearLayout layout_botones_historial;
	private LinearLayout layout_cancel;
	private LinearLayout layout_cancel_enviar;
	private LinearLayout layout_cancel_contactos;
	
	private LinearLayout layout_editar;
	private LinearLayout layout_guardar;
	
	private LinearLayout layout_enviar_resultados;
	private LinearLayout layout_dashboard;
	private LinearLayout layout_flecha_derecha;

	
	private LinearLayout layout_cambiar_contrasena;
	private LinearLayout layout_cambiar_contrasena_hijo;
	private LinearLayout layout_cabecera_cambiar_contrasena;
	private LinearLayout flechaCambiarContrasenaPerfil;
	
	private LinearLayout layout_cabecera_notificaciones_perfil;
	private LinearLayout flechaNotificacionesPerfil;
	
	private LinearLayout layout_cabecera_contactos_perfil;
	private LinearLayout flechaContactosPerfil;
	
	private LinearLayout layout_dashboard_borde_boton_filtros;
	private LinearLayout layout_dashboard_borde_boton_descargar;
	private LinearLayout layout_dashboard_borde_boton_enviar;
	private LinearLayout layout_dashboard_borde_boton_completa_individual;
	
	private ImageView img_dashboard_boton_completa_individual;
	private ImageView img_dashboard_boton_descargar;
	private ImageView img_dashboard_boton_enviar;
	private ImageView img_dashboard_boton_filtros;
	
	private LinearLayout layout_dashboard_boton_filtros;
	private LinearLayout layout_dashboard_boton_descargar;
	private LinearLayout layout_dashboard_boton_enviar;
	private LinearLayout layout_dashboard_boton_completa_individual;
	
	private LinearLayout layout_dashboard_boton_filtros_separador;
	private LinearLayout layout_dashboard_boton_descargar_separador;
	private LinearLayout layout_dashboard_boton_enviar_separador;
	private LinearLayout layout_dashboard_boton_completa_individual_separador;
	
	private LinearLayout layout_filtros;
	private LinearLayout layout_estudios_comp;
	private LinearLayout layout_datos_paciente;
	
	private ImageView iv_enviar_compartir;
	private LinearLayout layoutModificarPerfil;
	private LinearLayout layoutModificarPerfil2;
	
	private EditText editTextUsuario;
	private EditText editTextEmail;
	private EditText editTextP;
	private EditText editTextVerificarP;
	
	private EditText editTextExpedienteVinculadoExpediente;
	
	private EditText editTextContactoFrecuenteAlias;
	private EditText editTextContactoFrecuenteEmail;
	private EditText editTextContactoEmergenciaAlias;
	private EditText editTextContactoEmergenciaNumero;
	

	
	private TextView labelInfoUsuario;
	private TextView labelInfoP;
	
	
	private ImageView icono_categoria;
	
	private ImageView icono_categoria_dv;
	private ImageView ivHistorial;
	private ImageView ivPacientes;
	private ImageView ivPerfil;
	private ImageView ivUltimaVisita;
	private LinearLayout layout_boton_descargar;
	
	
	private LinearLayout layout_boton_header_enviar;
	private LinearLayout layout_boton_header_descargar;
	
	
	private LinearLayout layout_cerrar_sesion;
	private LinearLayout layout_00_pacientes;
	private LinearLayout layout_01_ultima_visita;
	
	private LinearLayout layout_03_estudios;
	
	private LinearLayout layout_04_perfil;
	
	/**
	 * Reset to 0 every time the screen is created.
	 */
	private static int visitaSeleccionada;
	private View headerUltimaVisitaView;
	private View headerHistorialView;
	
	public FragmentManager fragmentManager;
	private PacientesFragment fragment_00_pacientes;
	
	private LinearLayout layout_historial_filtros;
	private LinearLayout layout_contactos_perfil;
	
	private ImageView img_historial_boton_filtros;
	
	private EditText etNombreProducto;
	private EditText etPeticion;

	
	private CheckBox cb_filtro_bajo;
	private CheckBox cb_filtro_normal;
	private CheckBox cb_filtro_alto;
	private CheckBox cb_filtro_critico;
	private CheckBox cb_filtro_graficable;
	private CheckBox cb_filtro_no_graficable;

	/**
	 * Says which history date field is being picked: tvDesde sets 1 and tvHasta sets 2 just before
	 * the calendar opens.
	 */
	protected static int DATE_CURRENT = 1;
	/**
	 * While this is true, the filter checkboxes change state without launching a new
	 * FiltrarCheckboxAsyncTask.
	 */
	private static boolean isFiltrando = false;

	private static ImageView layout_volver;

	/**
	 * Starts empty and is refreshed from SettingsUtils in onCreate, but only after the first tab
	 * has been opened.
	 */
	private static String categoria = "";
	
	private EditText etNuevaContrasena;
	private EditText etRepetirContrasena;
	private ImageView ivSeguridad;
	
	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception here is only logged. The screen can then be left half built, with later
		// views never looked up and no listeners attached.
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.menu_principal);
			
			// Must come before the inflations below, which fetch the inflater through ctx.
			ctx = this;
			
			// Skips the dialog when the activity is already finishing, so it is not attached to a
			// closing window.
			if(!isFinishing()) showLoadingDialog(getString(R.string.txt_loading), this, false);
			
			model = new MyModel();
			model.addObserver(this);
			visitaSeleccionada = 0;
	
			dm = new DisplayMetrics();
			// Filled once here. Since dm is public static, readers get the display metrics from
			// the time of creation.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			ConfigConstants.pantallaActual = "historial";
			
			// Inflated with no parent so the same header instance can be added to several lists
			// below.
			headerUltimaVisitaView = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_detalle_visita,
					null, false);
			headerHistorialView = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_historial,
					null, false);
			
			layout_ultima_visita = (LinearLayout) findViewById(R.id.layout_ultima_visita);
			scroll_compartir_enviar = (LinearLayout) findViewById(R.id.scroll_compartir_enviar);
			iv_enviar_compartir = (ImageView) headerUltimaVisitaView.findViewById(R.id.iv_enviar_compartir);
			listaUltimaVisita = (ExpandableListView) findViewById(R.id.listaUltimaVisita);
			listaUltimaVisitaCompleta = (ListView) findViewById(R.id.listaUltimaVisitaCompleta);
			listaEstudios = (ListView) findViewById(R.id.listaEstudios);
			// This list sits inside the last-visit header, which is why it needs the touch
			// handling below.
			listaEstudiosComp = (ListView) headerUltimaVisitaView.findViewById(R.id.listaEstudiosComp);
			listaContactosComp = (ListView) findViewById(R.id.listaContactosComp);
			listaDetalleEstudio = (ExpandableListView) findViewById(R.id.listaDetalleEstudio);
			listaDetalleEstudioCompleta = (ListView) findViewById(R.id.listaDetalleEstudioCompleta);
			listaChequeoPreventivo = (ExpandableListView) findViewById(R.id.listaChequeoPreventivo);
			
			// One footer instance is shared by several lists, so tvMensajeInterpretacion is a
			// single view whichever list shows it.
			footerView = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_expandable_list,
					null, false);
			tvMensajeInterpretacion = (TextView) footerView.findViewById(R.id.tv_footer_expandable_list);
			
			icono_categoria = (ImageView) headerHistorialView.findViewById(R.id.icono_categoria);
			icono_categoria_dv = (ImageView) headerUltimaVisitaView.findViewById(R.id.icono_categoria_dv);
			
			// getIdentifier returns 0 when no drawable named "icono_" plus the stored icon value
			// exists. The same id goes to both headers, so the history and visit screens show the
			// same category icon.
			int idIcono = ctx.getResources().getIdentifier("icono_"
					+ SettingsUtils.getIconoCategoria(ctx), "drawable",
					ctx.getPackageName());
			icono_categoria.setImageResource(idIcono);
			icono_categoria_dv.setImageResource(idIcono);
			
			// These headers and footers are added before any adapter is set; before API 19,
			// addHeaderView and addFooterView throw once an adapter is attached. A view can have
			// only one parent, so only one of the lists sharing these instances can display them
			// at a time.
			listaUltimaVisita.addHeaderView(headerUltimaVisitaView);
			listaUltimaVisita.addFooterView(footerView);
			
			
			listaUltimaVisitaCompleta.addHeaderView(headerUltimaVisitaView);
			listaUltimaVisitaCompleta.addFooterView(footerView);
			
			listaEstudios.addHeaderView(headerHistorialView);
			
			listaDetalleEstudio.addHeaderView(headerUltimaVisitaView);
			listaDetalleEstudio.addFooterView(footerView);
			listaDetalleEstudioCompleta.addHeaderView(headerUltimaVisitaView);
			listaDetalleEstudioCompleta.addFooterView(footerView);
			listaChequeoPreventivo.addHeaderView(headerUltimaVisitaView);
			listaChequeoPreventivo.addFooterView(footerView);
			
			// Keeps the parent list from stealing the scroll while the nested list is touched
			listaEstudiosComp.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        int action = event.getAction();
			        switch (action) {
			           case MotionEvent.ACTION_DOWN:
			             // Interception is blocked from touch-down until the finger lifts.
			             // Vertical drags then scroll this inner list rather than the outer one.
			             v.getParent().requestDisallowInterceptTouchEvent(true);
			             break;
			
			           case MotionEvent.ACTION_UP:
			             v.getParent().requestDisallowInterceptTouchEvent(false);
			             break;
			        }
			        
			        // The event is fed to the list directly and then reported as consumed, so no
			        // other touch handler on this view runs.
			        v.onTouchEvent(event);
			        return true;
			    }
			});
	
			cabecera 			= (LinearLayout)findViewById(R.id.cabecera);
			dash_nombre_paciente = (TextView) headerUltimaVisitaView.findViewById(R.id.dash_nombre_paciente);
			dash_fecha_paciente = (AutofitTextView) headerUltimaVisitaView.findViewById(R.id.dash_fecha_paciente);
			dash_id_visita = (TextView) headerUltimaVisitaView.findViewById(R.id.dash_id_visita);
			tv_historial_nombre_paciente = (TextView) headerHistorialView.findViewById(R.id.tv_historial_nombre_paciente);
			tituloHistorial 	= (TextView)findViewById(R.id.tituloHistorial);
			txtSelectAll	 	= (TextView)findViewById(R.id.txtSelectAll);
			
			txt_cancelar 	= (TextView)findViewById(R.id.txt_cancelar);
			txt_editar		= (TextView)findViewById(R.id.txt_editar);
			txt_guardar 	= (TextView) findViewById(R.id.txt_guardar);
	
	
			layout_dashboard=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_dashboard);
			layout_paciente=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_paciente);
			
			layout_dashboard_boton_filtros=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_dashboard_boton_filtros);
			layout_dashboard_boton_descargar=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_dashboard_boton_descargar);
			layout_dashboard_boton_enviar=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_dashboard_boton_enviar);
			layout_dashboard_boton_completa_individual=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_dashboard_boton_completa_individual);
			
			layout_dashboard_boton_filtros_separador=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_dashboard_boton_filtros_separador);
			layout_dashboard_boton_descargar_separador=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_dashboard_boton_descargar_separador);
			layout_dashboard_boton_enviar_separador=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_dashboard_boton_enviar_separador);
			layout_dashboard_boton_completa_individual_separador=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_dashboard_boton_completa_individual_separador);
			
			layout_dashboard_borde_boton_filtros=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_dashboard_borde_boton_filtros);
			layout_dashboard_borde_boton_descargar=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_dashboard_borde_boton_descargar);
			layout_dashboard_borde_boton_enviar=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_dashboard_borde_boton_enviar);
			layout_dashboard_borde_boton_completa_individual=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_dashboard_borde_boton_completa_individual);
			
			img_dashboard_boton_completa_individual= (ImageView) headerUltimaVisitaView.findViewById(R.id.img_dashboard_boton_completa_individual);
			
			layout_filtros=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_filtros);
			layout_estudios_comp=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_estudios_comp);
			layout_datos_paciente=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_datos_paciente);
			layout_relleno_datos_paciente_top=(LinearLayout)headerUltimaVisitaView.findViewById(R.id.layout_relleno_datos_paciente_top);
			layout_volver = (ImageView)findViewById(R.id.layout_volver);
			
			layout_flecha_derecha = (LinearLayout)findViewById(R.id.layout_flecha_derecha);
			layout_boton_descargar = (LinearLayout)findViewById(R.id.layout_boton_descargar);
			
			tvPaciente = (AutofitTextView) headerUltimaVisitaView.findViewById(R.id.tvPaciente);
			tvEdad = (TextView)headerUltimaVisitaView.findViewById(R.id.tvEdad);
			tvFechaNacimiento = (TextView)headerUltimaVisitaView.findViewById(R.id.tvFechaNacimiento);
			tvSexo = (TextView)headerUltimaVisitaView.findViewById(R.id.tvSexo);
	
			perfil_mostrar_cerrar_sesion= (LinearLayout)findViewById(R.id.perfil_mostrar_cerrar_sesion);
			layout_cerrar_sesion = (LinearLayout)findViewById(R.id.layout_cerrar_sesion);
			
			layout_cancel = (LinearLayout)findViewById(R.id.layout_cancel);
			layout_cancel_enviar = (LinearLayout)findViewById(R.id.layout_cancel_enviar);
			layout_cancel_contactos = (LinearLayout)findViewById(R.id.layout_cancel_contactos);
			layout_enviar_resultados = (LinearLayout)findViewById(R.id.layout_enviar_resultados);
			layout_editar = (LinearLayout)findViewById(R.id.layout_editar);
			layout_guardar = (LinearLayout)findViewById(R.id.layout_guardar);
			layout_compartirSeleccion = (LinearLayout)findViewById(R.id.layout_compartirSeleccion);
			
			layout_tabs = (LinearLayout) findViewById(R.id.layout_tabs);
	
			layout_select_all = (LinearLayout) findViewById(R.id.layout_select_all);
			
			layout_compartir_xml = (LinearLayout) findViewById(R.id.layout_compartir_xml);
			
			linear_anadir_nuevo_contacto_separador = (LinearLayout)findViewById(R.id.linear_anadir_nuevo_contacto_separador);
	
			tab00Pacientes = (LinearLayout) findViewById(R.id.tab00Pacientes);
			tab01UltimaVisita = (LinearLayout) findViewById(R.id.tab01UltimaVisita);
			tab03Historial = (LinearLayout) findViewById(R.id.tab03Historial);
			tab04Perfil 	= (LinearLayout) findViewById(R.id.tab04Perfil);
			
			ivPacientes = (ImageView) findViewById(R.id.ivPacientes);
			ivUltimaVisita = (ImageView) findViewById(R.id.ivUltimaVisita);
			ivHistorial = (ImageView) findViewById(R.id.ivHistorial);
			ivPerfil = (ImageView) findViewById(R.id.ivPerfil);
			img_dashboard_boton_filtros = (ImageView)headerUltimaVisitaView.findViewById(R.id.img_dashboard_boton_filtros);
			img_dashboard_boton_descargar = (ImageView)headerUltimaVisitaView.findViewById(R.id.img_dashboard_boton_descargar);
			img_dashboard_boton_enviar = (ImageView)headerUltimaVisitaView.findViewById(R.id.img_dashboard_boton_enviar);
	
			tvPacientes = (TextView) findViewById(R.id.tvPacientes);
			tvUltimaVisita = (TextView) findViewById(R.id.tvUltimaVisita);
			tvHistorial = (TextView) findViewById(R.id.tvHistorial);
			tvPerfil = (TextView) findViewById(R.id.tvPerfil);
			
			layout_00_pacientes 		= (LinearLayout) findViewById(R.id.layout_00_pacientes);
			layout_01_ultima_visita 	= (LinearLayout) findViewById(R.id.layout_01_ultima_visita);
			layout_03_estudios 			= (LinearLayout) findViewById(R.id.layout_03_estudios);
			layout_04_perfil 			= (LinearLayout) findViewById(R.id.layout_04_perfil);
			
			fragmentManager = getSupportFragmentManager();
			fragment_00_pacientes 	= (PacientesFragment) fragmentManager.findFragmentById(R.id.fragment_00_pacientes);
			
			webview_comparativo = (WebView) findViewById(R.id.webview_comparativo);
	
			patologias_03 = new DetalleProducto();
			
			tvPara 	= (TextView)findViewById(R.id.tvPara);
			tvAsunto	= (TextView)findViewById(R.id.tvAsunto);
			tv_nombre_paciente_compartir	= (TextView)findViewById(R.id.tv_nombre_paciente_compartir);
			
			editTextFiltroPara = (EditText) findViewById(R.id.editTextFiltroPara);
			editTextPara= (EditText) findViewById(R.id.editTextPara);
			editTextAsunto = (EditText) findViewById(R.id.editTextAsunto);
			editTextCuerpo = (EditText) findViewById(R.id.editTextCuerpo);
			
			listaEnviarResultadosPara = (ListView)findViewById(R.id.listaEnviarResultadosPara);
			checkSeleccionarTodosCompartir = (CheckBox) findViewById(R.id.checkSeleccionarTodosCompartir);
			
			layout_para = (LinearLayout) findViewById(R.id.layout_para);
			
			layout_boton_informe = (LinearLayout) findViewById(R.id.layout_boton_informe);
			
			layout_botones_historial = (LinearLayout)findViewById(R.id.layout_botones_historial);
			 
			// INVISIBLE rather than GONE, so for the CHEQUEO category the buttons keep their space
			// in the layout.
			if(SettingsUtils.getCategoria(ctx).equalsIgnoreCase(TipoCategoria.CHEQUEO.toString())){
				layout_botones_historial.setVisibility(View.INVISIBLE);
			}
			
			// Replaces commas with dots and filters the recipient list
			TextWatcher tw = new TextWatcher() {

			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			    
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) { }
			    
			    @Override
			    public void afterTextChanged(Editable s) {
			    	try{
			    		String texto = s.toString();
				    	boolean mustUpdateText = false;
				    	
				    	if(texto.contains(",")){
				    		mustUpdateText = true;
				    	}
				    	if(mustUpdateText){
				    		texto = texto.replaceAll(",", ".");
				    		editTextFiltroPara.setText(texto);
				    		editTextFiltroPara.setSelection(texto.length());
				    	}
				        
			    		// The adapter may not exist yet while the recipient list has not been
			    		// loaded, and text typed before then is not filtered.
			    		if(simpleAdapterContactoPara != null){
			    			simpleAdapterContactoPara.getFilter().filter(texto);
			    		}
			    	
			    	}catch (Exception e) {
						L.p(e.getMessage());
					}
			    }
			};
			editTextFiltroPara.addTextChangedListener(tw);
			
			layout_historial_filtros=(LinearLayout)headerHistorialView.findViewById(R.id.layout_historial_filtros);
			layout_historial_borde_boton_filtros=(LinearLayout)headerHistorialView.findViewById(R.id.layout_historial_borde_boton_filtros);
			layout_historial_boton_filtros=(LinearLayout)headerHistorialView.findViewById(R.id.layout_historial_boton_filtros);
			layout_historial_boton_filtros_separador=(LinearLayout)headerHistorialView.findViewById(R.id.layout_historial_boton_filtros_separador);
			
			img_historial_boton_filtros= (ImageView) headerHistorialView.findViewById(R.id.img_historial_boton_filtros);
			
			tvDesde = (TextView) headerHistorialView.findViewById(R.id.tvDesde);
			tvHasta = (TextView) headerHistorialView.findViewById(R.id.tvHasta);
			etNombreProducto= (EditText) headerHistorialView.findViewById(R.id.etNombreProducto);
			etPeticion= (EditText) headerHistorialView.findViewById(R.id.etPeticion);
			
			cb_filtro_bajo= (CheckBox) headerUltimaVisitaView.findViewById(R.id.cb_filtro_bajo);
			cb_filtro_normal= (CheckBox) headerUltimaVisitaView.findViewById(R.id.cb_filtro_normal);
			cb_filtro_alto= (CheckBox) headerUltimaVisitaView.findViewById(R.id.cb_filtro_alto);
			cb_filtro_critico= (CheckBox) headerUltimaVisitaView.findViewById(R.id.cb_filtro_critico);
			cb_filtro_graficable= (CheckBox) headerUltimaVisitaView.findViewById(R.id.cb_filtro_graficable);
			cb_filtro_no_graficable= (CheckBox) headerUltimaVisitaView.findViewById(R.id.cb_filtro_no_graficable);
			
			
			cb_filtro_bajo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					// All six filter boxes follow the same pattern: one task per change unless a
					// filter is already in progress.
					if(!isFiltrando){
						new FiltrarCheckboxAsyncTask().execute();
					}
				
				}		
			});
			
			cb_filtro_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if(!isFiltrando){
						new FiltrarCheckboxAsyncTask().execute();
					}
				
				}		
			});
			
			cb_filtro_alto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if(!isFiltrando){
						new FiltrarCheckboxAsyncTask().execute();
					}
				
				}		
			});
			
			cb_filtro_critico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if(!isFiltrando){
						new FiltrarCheckboxAsyncTask().execute();
					}
				
				}		
			});
			
			// "graficable" and "no graficable" exclude each other
			cb_filtro_graficable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					// Unchecking the opposite box also fires that box's own listener. That
					// listener starts a filter task too while isFiltrando is false, so one tap can
					// start two tasks.
					if(isChecked){
						if(cb_filtro_no_graficable.isChecked()){
							cb_filtro_no_graficable.setChecked(false);
						}
					}
					
					if(!isFiltrando){
						new FiltrarCheckboxAsyncTask().execute();
					}
				
				}		
			});
			
			cb_filtro_no_graficable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if(isChecked){
						if(cb_filtro_graficable.isChecked()){
							cb_filtro_graficable.setChecked(false);
						}
					}

					if(!isFiltrando){
						new FiltrarCheckboxAsyncTask().execute();
					}
				
				}		
			});
			
			
			tvDesde.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Must be set before mostrarCalendario so the chosen date lands in the right
					// field.
					DATE_CURRENT = 1;
					mostrarCalendario();
				}
			});
			tvHasta.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					DATE_CURRENT = 2;
					mostrarCalendario();
				}
			});
			
			perfilNombrePaciente = (AutofitTextView)findViewById(R.id.perfilNombrePaciente);
			perfilEmail = (TextView)findViewById(R.id.perfilEmail);
			perfilNumExpedienteTexto = (TextView)findViewById(R.id.perfilNumExpedienteTexto);
			perfilNumExpediente = (TextView)findViewById(R.id.perfilNumExpediente);
			perfilTelefono = (TextView)findViewById(R.id.perfilTelefono);
			perfilFechaNac = (TextView)findViewById(R.id.perfilFechaNac);
			perfilEdad = (TextView)findViewById(R.id.perfilEdad);
			perfilPeso = (TextView)findViewById(R.id.perfilPeso);
			perfilAltura = (TextView)findViewById(R.id.perfilAltura);
			perfilNombreInforme = (TextView)findViewById(R.id.perfilNombreInforme);
	
			layoutVerPerfil 		= (LinearLayout)findViewById(R.id.layoutVerPerfil);
			layoutModificarPerfil 	= (LinearLayout)findViewById(R.id.layoutModificarPerfil);
			layoutModificarPerfil2 	= (LinearLayout)findViewById(R.id.layoutModificarPerfil2);
		
			scrollModificarPerfil = (ScrollView) findViewById(R.id.scrollModificarPerfil);
			
			linearInfoP 			= (LinearLayout)findViewById(R.id.linearInfoPassword);
			labelInfoP 				= (TextView)findViewById(R.id.labelInfoPassword);
			linearIconoAyuda 		= (LinearLayout)findViewById(R.id.linearIconoAyuda);
			
			layout_perfil_exp_telefono 		= (LinearLayout)findViewById(R.id.layout_perfil_exp_telefono);
			layout_perfil_fecha_edad 		= (LinearLayout)findViewById(R.id.layout_perfil_fecha_edad);
			layout_perfil_num_expediente 	= (LinearLayout)findViewById(R.id.layout_perfil_num_expediente);
			layout_perfil_telefono 			= (LinearLayout)findViewById(R.id.layout_perfil_telefono);
			
			layout_perfil_nombre_informe 	= (LinearLayout)findViewById(R.id.layout_perfil_nombre_informe);
			layout_perfil_fecha_nacimiento 	= (LinearLayout)findViewById(R.id.layout_perfil_fecha_nacimiento);
			layout_perfil_edad 				= (LinearLayout)findViewById(R.id.layout_perfil_edad);
			
			layout_cambiar_contrasena 		= (LinearLayout)findViewById(R.id.layout_cambiar_contrasena);
			layout_cambiar_contrasena_hijo 	= (LinearLayout)findViewById(R.id.layout_cambiar_contrasena_hijo);
			
			layout_notificaciones_perfil 	= (LinearLayout)findViewById(R.id.layout_notificaciones_perfil);
			layout_contactos_perfil 		= (LinearLayout)findViewById(R.id.layout_contactos_perfil);
			
			etNuevaContrasena = (EditText)findViewById(R.id.etNuevaContrasena);
			etRepetirContrasena = (EditText)findViewById(R.id.etRepetirContrasena);
			lyNuevaContrasena = (LinearLayout)findViewById(R.id.lyNuevaContrasena);
			lyRepetirContrasena = (LinearLayout)findViewById(R.id.lyRepetirContrasena);
			tvSeguridad = (TextView)findViewById(R.id.tvSeguridad);
			ivSeguridad = (ImageView)findViewById(R.id.ivSeguridad);
			
			// Both password fields re-rate strength on every edit, each passing only its own text.
			// The indicator therefore reflects whichever field changed last.
			TextWatcher tw1 = new TextWatcher() {
			    
			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			    
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) { }
			    
			    @Override
			    public void afterTextChanged(Editable s) {
			    	try{
			    		pintarNivelSeguridad(s.toString());
			    	}catch (Exception e) {
						L.p(e.getMessage());
					}
			    }
			};
			
			etNuevaContrasena.addTextChangedListener(tw1);
			
			TextWatcher tw2 = new TextWatcher() {
			    
			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			    
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) { }
			    
			    @Override
			    public void afterTextChanged(Editable s) {
			    	try{
			    		pintarNivelSeguridad(s.toString());
			    	}catch (Exception e) {
						L.p(e.getMessage());
					}
			    }
			};
			
			etRepetirContrasena.addTextChangedListener(tw2);
			
			editTextUsuario = (EditText) findViewById(R.id.editTextUsuario);
			editTextEmail = (EditText) findViewById(R.id.editTextEmail);
			editTextP= (EditText) findViewById(R.id.etPassword);
			editTextVerificarP= (EditText) findViewById(R.id.editTextVerificarPassword);
			
			editTextExpedienteVinculadoExpediente= (EditText) findViewById(R.id.editTextExpedienteVinculadoExpediente);
			
			editTextContactoFrecuenteAlias= (EditText) findViewById(R.id.editTextContactoFrecuenteAlias);
			editTextContactoFrecuenteEmail= (EditText) findViewById(R.id.editTextContactoFrecuenteEmail);
			
			editTextContactoEmergenciaAlias= (EditText) findViewById(R.id.editTextContactoEmergenciaAlias);
			editTextContactoEmergenciaNumero= (EditText) findViewById(R.id.editTextContactoEmergenciaNumero);
			
			
			lblCancelarModificar 	= (TextView)findViewById(R.id.lblCancelarModificar);
			lblGuardarCambios 		= (TextView)findViewById(R.id.lblGuardarCambios);
			linearUsuario = (LinearLayout)findViewById(R.id.linearUsuario);
			linearUsuarioFlag = (LinearLayout)findViewById(R.id.linearUsuarioFlag);
			labelInfoUsuario = (TextView)findViewById(R.id.labelInfoUsuario);
	
			listaNotificaciones = (ListView)findViewById(R.id.listaNotificaciones);
			listaContactosFrecuentes = (ListView)findViewById(R.id.listaContactosFrecuentes);
			linear_padre_anadir_nuevo_contacto = (LinearLayout)findViewById(R.id.linear_padre_anadir_nuevo_contacto);
			
			layout_guardar_contrasena_perfil = (LinearLayout)findViewById(R.id.layout_guardar_contrasena_perfil);
			layout_guardar_contacto_perfil = (LinearLayout)findViewById(R.id.layout_guardar_contacto_perfil);
			
			layout_cabecera_cambiar_contrasena 		= (LinearLayout)findViewById(R.id.layout_cabecera_cambiar_contrasena);
			layout_cabecera_notificaciones_perfil 	= (LinearLayout)findViewById(R.id.layout_cabecera_notificaciones_perfil);
			layout_cabecera_contactos_perfil 		= (LinearLayout)findViewById(R.id.layout_cabecera_contactos_perfil);
			
			flechaCambiarContrasenaPerfil = (LinearLayout)findViewById(R.id.flechaCambiarContrasenaPerfil);
			flechaNotificacionesPerfil = (LinearLayout)findViewById(R.id.flechaNotificacionesPerfil);
			flechaContactosPerfil = (LinearLayout)findViewById(R.id.flechaContactosPerfil);
			
			fondo_gris_menu_perfil = (LinearLayout)findViewById(R.id.fondo_gris_menu_perfil);
									
			// A PACIENTE login with no patient list, or with no selected patient id, closes the
			// screen at once and skips the rest of setup. pacienteSel is read only when the
			// patient list is not null.
			if("PACIENTE".equalsIgnoreCase(ConfigConstants.accede.getTipo()) && (ConfigConstants.accede.getPacientes() == null || ConfigConstants.pacienteSel.getIdPaciente() == null)){
				finish();
			}else{
				
				// Patients see no patient list and start on history (tab 3). Other users lose the
				// last-visit tab and start on the patient list (tab 1). selectedTab is set before
				// the goTo call runs.
				if("PACIENTE".equalsIgnoreCase(ConfigConstants.accede.getTipo())){
					tab00Pacientes.setVisibility(View.GONE);
					layout_00_pacientes.setVisibility(View.GONE);
					
					selectedTab = 3;
					goTo03Historial(null);
				}else{
					tab01UltimaVisita.setVisibility(View.GONE);
					
					selectedTab = 1;
					goTo00Pacientes(null);
				}
	
				// This assignment comes after the goTo call above, so in this method that call
				// still sees the value left by an earlier creation, or "" on the first.
				categoria = SettingsUtils.getCategoria(ctx);
					
				// Outside "laboratorio" only the send and download buttons stay. The filters and
				// the complete/individual toggle are hidden along with their separators and
				// borders. This comparison is case-sensitive, unlike the CHEQUEO check above.
				if(!"laboratorio".equals(categoria)) {
					layout_dashboard_boton_filtros.setVisibility(View.GONE);
					layout_dashboard_boton_completa_individual.setVisibility(View.GONE);
					
					layout_dashboard_boton_filtros_separador.setVisibility(View.GONE);
					layout_dashboard_borde_boton_filtros.setVisibility(View.GONE);
					
					layout_dashboard_boton_completa_individual_separador.setVisibility(View.GONE);
					layout_dashboard_borde_boton_completa_individual.setVisibility(View.GONE);
					
					// These two are looked up only in this branch and stay null for "laboratorio".
					layout_boton_header_enviar = (LinearLayout) findViewById(R.id.layout_boton_header_enviar);
					layout_boton_header_descargar = (LinearLayout) findViewById(R.id.layout_boton_header_descargar);
					
					// setMargins takes raw pixels, so these spacings vary with screen density.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout_boton_header_enviar.getLayoutParams();
					lp.setMargins(10, 0, -1, 0);
					layout_boton_header_enviar.setLayoutParams(lp);
					
					LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) layout_boton_header_descargar.getLayoutParams();
					lp1.setMargins(25, 0, 0, 0);
					layout_boton_header_descargar.setLayoutParams(lp1);
					
					LinearLayout.LayoutParams lp2= (LinearLayout.LayoutParams) layout_dashboard_borde_boton_enviar.getLayoutParams();
					lp2.setMargins(0, 0, 13, 0);
					layout_dashboard_borde_boton_enviar.setLayoutParams(lp2);
					
					LinearLayout.LayoutParams lp3= (LinearLayout.LayoutParams) layout_dashboard_borde_boton_descargar.getLayoutParams();
					lp3.setMargins(0, 0, 18, 0);
					layout_dashboard_borde_boton_descargar.setLayoutParams(lp3);
					
				} 
				
				setColorCategoria();
	
				cargarDatos(true);
	
				// Keeps the keyboard closed on entry, even though this layout holds several edit
				// fields.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				ocultarTeclado();
			}
		} catch (Exception e) {
			L.p(e.getMessage());
		}

	}
	
}
