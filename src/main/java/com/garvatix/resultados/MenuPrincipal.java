package com.garvatix.resultados;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatix.resultados.adapters.SimpleAdapterChequeoPreventivo;
import com.garvatix.resultados.adapters.SimpleAdapterContacto;
import com.garvatix.resultados.adapters.SimpleAdapterContactoPara;
import com.garvatix.resultados.adapters.SimpleAdapterNotificacion;
import com.garvatix.resultados.adapters.SimpleAdapterProducto;
import com.garvatix.resultados.adapters.SimpleAdapterProductoCompleto;
import com.garvatix.resultados.beans.CampaniaUsuario;
import com.garvatix.resultados.beans.DetalleProducto;
import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.beans.GuardarContacto;
import com.garvatix.resultados.beans.ObtenerCampanas;
import com.garvatix.resultados.beans.ObtenerContactos;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.beans.Prueba;
import com.garvatix.resultados.beans.Titulo;
import com.garvatix.resultados.beans.Visita;
import com.garvatix.resultados.observers.MyModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import me.grantland.widget.AutofitTextView;

/**
 * Implements java.util.Observer so it can be registered on an observable such as model and receive
 * update() calls. Implements the date picker listener so the chosen date arrives through
 * onDateSet.
 */
public class MenuPrincipal extends Activity_Base implements Observer, DatePickerDialog.OnDateSetListener {

    public static int indexContactoFrecuenteSel;
    public static MyModel model;    // OBSERVABLE OBJECT
    /**
     * productoSel and tituloSel start as empty objects with index 0. Code that reads them before
     * any selection is made gets an object, not null.
     */
    public static Producto productoSel = new Producto();
    public static int indxProductoSel = 0;
    public static Titulo tituloSel = new Titulo();
    public static int indxTituloSel = 0;
    /**
     * isFiltrando is static, so its value carries over from one instance of this activity to the
     * next.
     */
    private static boolean isFiltrando = false;
    /**
     * The MESSAGE_ codes skip 3, and the ALERT_ codes below reuse 1 to 3, so a message code and an
     * alert code can share a number. Each set needs its own dispatch and must never go through one
     * shared switch.
     */
    private static final int MESSAGE_SALIR = 1;
    private static final int MESSAGE_SHARE = 2;
    private static final int MESSAGE_VOLVER = 4;
    private static final int MESSAGE_GO_TO_LAST_VISIT = 5;
    private static final int MESSAGE_GO_CALL_TLF = 6;
    private static final int MESSAGE_BORRAR_CONTACTO_FRECUENTE = 7;
    private static final int MESSAGE_GUARDAR_CONTACTO_FRECUENTE = 8;
    private static final int ALERT_EDITAR_CONTACTO_FRECUENTE = 2;
    private static final int ALERT_ANADIR_CONTACTO_FRECUENTE = 1;
    private static final int ALERT_ANADIR_CONTACTO_FRECUENTE_PARA = 3;
    /**
     * Within this group of codes every value is distinct: 1 to 5, 9 to 14 and 16 to 22. A new code
     * must avoid these, and 6 to 8 and 15 are still free here. DATE_, MESSAGE_ and MODIFICAR_
     * constants reuse the same numbers, so only the group a value came from tells them apart.
     */
    public static final int AUTOLOGIN = 20;
    public static final int MOSTRAR_ANALITOS_VISITA = 2;
    public static final int MOSTRAR_STATUS_COMPARATIVA_WEB = 3;
    public static final int MOSTRAR_DASHBOARD = 1;
    public static final int MOSTRAR_LISTA_DETALLE_ESTUDIOS = 4;
    public static final int MOSTRAR_LISTA_ESTUDIOS = 5;
    protected static final int DATE_DESDE = 1;
    protected static final int DATE_HASTA = 2;
    /**
     * Static and not final, so the last value set here is shared by every instance of this
     * activity. It starts equal to DATE_DESDE.
     */
    protected static int DATE_CURRENT = 1;
    public static final int MOSTRAR_ACTIVAR_NOTIFICACION_PERFIL = 9;
    public static final int MOSTRAR_DESACTIVAR_NOTIFICACION_PERFIL = 10;
    public static final int MOSTRAR_EDITAR_CONTACTO_PERFIL = 11;
    public static final int MOSTRAR_BORRAR_CONTACTO_PERFIL = 12;
    public static final int MOSTRAR_MODIFICAR_PERFIL = 13;
    public static final int MOSTRAR_EXPANDIR_COLAPSAR = 14;
    public static final int DESCARGAR_INFORME_PRODUCTO = 16;
    public static final int ENVIAR_INFORME_PRODUCTO = 17;
    public static final int HISTORICO_INFORME_PRODUCTO = 18;
    public static final int AYUDA_INFORME_PRODUCTO = 19;
    public static final int MOSTRAR_CALENDARIO = 21;
    public static final int MOSTRAR_EXPANDIR_COLAPSAR_CHEQUEO_PREVENTIVO = 22;
    public static DisplayMetrics dm;
    private ImageView ivPacientes;
    private ImageView ivHistorial;
    private ImageView ivUltimaVisita;
    private ImageView ivSeguridad;
    private ImageView ivPerfil;
    private TextView dash_nombre_paciente;
    private AutofitTextView dash_fecha_paciente;
    private TextView dash_id_visita;
    private LinearLayout linearInfoP;
    private LinearLayout linearIconoAyuda;
    private LinearLayout linearUsuario;
    private LinearLayout linearUsuarioFlag;
    private LinearLayout cabecera;
    private LinearLayout tab00Pacientes;
    private LinearLayout tab01UltimaVisita;
    private LinearLayout tab03Historial;
    private LinearLayout tab04Perfil;
    private TextView labelInfoP;
    private TextView labelInfoUsuario;
    private View footerView;
    private View headerUltimaVisitaView;
    private View headerHistorialView;
    private ExpandableListView listaUltimaVisita;
    private ListView listaUltimaVisitaCompleta;
    private ExpandableListView listaChequeoPreventivo;
    private ExpandableListView listaDetalleEstudio;
    private ListView listaDetalleEstudioCompleta;
    private ListView listaEstudios;
    public FragmentManager fragmentManager;  // manages fragment(s)
    private PacientesFragment fragment_00_pacientes;
    private LinearLayout layout_00_pacientes;
    private LinearLayout layout_01_ultima_visita;
    private LinearLayout layout_paciente;
    private LinearLayout layout_tabs;
    private LinearLayout layout_datos_paciente;
    private LinearLayout layout_03_estudios;
    private LinearLayout layout_04_perfil;
    private LinearLayout layout_estudios_comp;
    private LinearLayout layout_cambiar_contrasena;
    private LinearLayout layout_cambiar_contrasena_hijo;
    private LinearLayout layout_cerrar_sesion;
    private ListView listaEstudiosComp;
    private ListView listaContactosComp;
    private ListView listaNotificaciones;
    private WebView webview_comparativo;
    private static ImageView layout_volver;
    private SimpleAdapterProducto adapterListaUltimaVisita;
    private SimpleAdapterProductoCompleto adapterListaUltimaVisitaCompleta;
    private SimpleAdapterChequeoPreventivo adapterChequeoPreventivo;
    private SimpleAdapterProducto adapterListaDetalleEstudio;
    private SimpleAdapterProductoCompleto adapterListaDetalleEstudioCompleta;
    private SimpleAdapterContactoPara simpleAdapterContactoPara = null;

    /**
     * These lists stay null until assigned, unlike contactosAgenda and the other lists created
     * further down. They must be filled or checked before use.
     */
    private ArrayList<Visita> listaEstudiosArray;
    private ArrayList<Visita> listaEstudiosArrayFull;
    private Visita estudioSel = new Visita();

    private ArrayList<Producto> listaProductosArray;
    private ArrayList<Producto> listaProductosArrayFull;
    private ArrayList<Producto> listaProductosEstudioArray;
    private ArrayList<Producto> listaProductosEstudioArrayFull;
    private ArrayList<Titulo> listaTitulosArray;
    private ArrayList<Titulo> listaTitulosArrayFull;
    private ArrayList<Prueba> analitosPList;
    private TextView tvPacientes;
    private TextView tvHistorial;
    private TextView tvUltimaVisita;
    private TextView tvSeguridad;
    private TextView tvPerfil;
    private TextView tituloHistorial;
    private TextView tvEdad;
    private TextView tvSexo;
    private TextView tvFechaNacimiento;
    private TextView tvAnalisisClinico;
    private TextView tvMensajeInterpretacion;
    private TextView tvDesde;
    private TextView tvHasta;
    private String mensajeInterpretacion = "";
    private AutofitTextView tvPaciente;
    private ImageView icono_categoria;
    private ImageView icono_categoria_dv;
    private EditText editTextUsuario;
    private EditText editTextEmail;
    private EditText editTextP;
    private EditText editTextVerificarP;
    private LinearLayout layoutVerPerfil;
    private LinearLayout layoutFechaNacPaciente;
    private LinearLayout layoutModificarPerfil;
    private LinearLayout layoutModificarPerfil2;
    private ScrollView scrollModificarPerfil;
    private TextView lblGuardarCambios;
    private TextView lblCancelarModificar;
    private LinearLayout layoutExpedientesVinculados;
    private EditText editTextContactoFrecuenteAlias;
    private EditText editTextContactoEmergenciaAlias;
    private EditText editTextExpedienteVinculadoExpediente;
    private EditText editTextContactoEmergenciaNumero;
    private EditText editTextContactoFrecuenteEmail;
    private TextView perfilTipoSangreTexto;
    private TextView perfilNumExpedienteTexto;
    private TextView perfilNumExpediente;
    private TextView perfilNombreInforme;
    private AutofitTextView perfilNombrePaciente;
    private TextView perfilEdad;
    private TextView perfilAltura;
    private TextView perfilPeso;
    private TextView perfilFechaNac;
    private TextView perfilEmail;
    private TextView perfilTelefono;
    private ImageView img_dashboard_boton_filtros;
    private ImageView img_dashboard_boton_descargar;
    private ImageView img_dashboard_boton_enviar;
    private ImageView img_dashboard_boton_completa_individual;
    private ImageView img_historial_boton_filtros;
    private ImageView iv_enviar_compartir;
    private LinearLayout layout_dashboard;
    private LinearLayout layout_dashboard_boton_descargar;
    private LinearLayout layout_dashboard_borde_boton_descargar;
    private LinearLayout layout_dashboard_boton_enviar;
    private LinearLayout layout_dashboard_borde_boton_enviar;
    private LinearLayout layout_dashboard_boton_completa_individual;
    private LinearLayout layout_dashboard_borde_boton_completa_individual;
    private LinearLayout layout_dashboard_boton_filtros;
    private LinearLayout layout_dashboard_borde_boton_filtros;
    private LinearLayout layout_historial_boton_filtros;
    private LinearLayout layout_historial_borde_boton_filtros;
    private LinearLayout layout_botones_historial;
    private LinearLayout layout_boton_informe;
    private LinearLayout layout_boton_header_descargar;
    private LinearLayout layout_boton_header_enviar;
    private LinearLayout layout_relleno_datos_paciente_top;
    private LinearLayout layout_boton_descargar;
    private LinearLayout layout_compartirSeleccion;
    private LinearLayout layout_flecha_derecha;
    private LinearLayout layout_select_all;
    private LinearLayout layout_editar;
    private LinearLayout layout_para;
    private LinearLayout scroll_compartir_enviar;
    private LinearLayout layout_contactos_perfil;
    private LinearLayout layout_filtros;
    private LinearLayout layout_historial_filtros;
    private LinearLayout layout_cancel;
    private LinearLayout layout_cancel_enviar;
    private LinearLayout layout_guardar;
    private LinearLayout layout_compartir_xml;
    private LinearLayout layout_enviar_resultados;
    private LinearLayout layout_guardar_contacto_perfil;
    private LinearLayout layout_guardar_contrasena_perfil;
    private LinearLayout layout_perfil_edad;
    private LinearLayout layout_perfil_fecha_edad;
    private LinearLayout layout_perfil_fecha_nacimiento;
    private LinearLayout layout_perfil_num_expediente;
    private LinearLayout layout_perfil_nombre_informe;
    private LinearLayout layout_perfil_telefono;
    private LinearLayout layout_perfil_exp_telefono;
    private LinearLayout layout_ultima_visita;
    private LinearLayout layout_cabecera_notificaciones_perfil;
    private LinearLayout layout_cabecera_contactos_perfil;
    private LinearLayout flechaNotificacionesPerfil;
    private LinearLayout flechaContactosPerfil;
    private LinearLayout flechaCambiarContrasenaPerfil;
    private LinearLayout layout_notificaciones_perfil;
    private LinearLayout layout_cabecera_cambiar_contrasena;
    private LinearLayout perfil_mostrar_cerrar_sesion;
    private LinearLayout layout_cancel_contactos;
    private LinearLayout lyNuevaContrasena;
    private LinearLayout lyRepetirContrasena;
    private ListView listaEnviarResultadosPara;

    private CheckBox cb_filtro_critico;
    private CheckBox cb_filtro_alto;
    private CheckBox cb_filtro_bajo;
    private CheckBox cb_filtro_normal;
    private CheckBox cb_filtro_graficable;
    private CheckBox cb_filtro_no_graficable;
    private TextView txt_guardar;
    private TextView txt_cancelar;
    private TextView tv_nombre_paciente_compartir;
    private ListView listaContactosFrecuentes;
    private EditText etNombreProducto;
    private TextView txtSelectAll;
    private EditText editTextPara;
    private EditText editTextAsunto;
    private EditText editTextCuerpo;
    private EditText etPeticion;
    private EditText etNuevaContrasena;
    private EditText etRepetirContrasena;
    private TextView tvPara;
    private TextView tvAsunto;
    private TextView txt_editar;

    private final int TAB_01 = 1;
    private final int TAB_03 = 3;
    private final int TAB_04 = 4;

    // PARA COMPARTIR SELECCION
    private static int COMPARTIR_LISTA_PRODUCTOS = 1;
    private static int COMPARTIR_PRODUCTO_SEL = 2;
    /**
     * Copies the value of COMPARTIR_LISTA_PRODUCTOS (1) once, during class initialization. Neither
     * field is final, so a later change to COMPARTIR_LISTA_PRODUCTOS does not carry over here.
     */
    private static int COMPARTIR_OPCION_SEL = COMPARTIR_LISTA_PRODUCTOS;

    /**
     * Static view and context references (also dm, layout_volver, checkSeleccionarTodosCompartir
     * and fondo_gris_menu_perfil) hold whatever was assigned last, across every instance of this
     * activity. After the activity is recreated they keep pointing at the earlier instance's
     * objects until they are reassigned.
     */
    private static Context ctx;
    private TextView tv_historial_nombre_paciente;
    private EditText editTextFiltroPara;

    public static final int TAM_SEPARADOR_COMPARTIR_ENVIAR = 0;
    public static final int TAM_SEPARADOR_PERFIL = 0;
    public static final int TAM_FILA_NOTIFICACIONES = 40;
    public static final int TAM_FILA_COMPARTIR_ENVIAR = 41;
    public static final int TAM_FILA_CONTACTO = 51;

    private static int visitaSeleccionada;

    /**
     * Starts on TAB_03. No TAB_02 is declared, so only 1, 3 and 4 are tab values.
     */
    private int selectedTab = TAB_03;
    /**
     * Static and created once, so the list and its contents are shared by every instance and last
     * as long as the class stays loaded.
     */
    private static List<String> expedientesVinculadosList = new ArrayList<>();
    private static String tlfLlamada = "";
    /**
     * Starts at 0, which matches none of the MESSAGE_ codes.
     */
    private static int accionARealizar = 0;
    private boolean isDashboardButtonDescargarSelected = false;
    private boolean isDashboardButtonEnviarSelected = false;
    private LinearLayout layout_dashboard_boton_completa_individual_separador;
    private LinearLayout layout_dashboard_boton_descargar_separador;
    private LinearLayout layout_dashboard_boton_enviar_separador;
    private LinearLayout layout_historial_boton_filtros_separador;
    private LinearLayout layout_dashboard_boton_filtros_separador;
    private Spinner spinnerVinculados;
    private boolean selectAll = true;

    public static CheckBox checkSeleccionarTodosCompartir;
    /**
     * A boxed Boolean initialized to false, so unboxing it cannot throw until null is assigned.
     */
    private Boolean isVerInformeCompleto = false;

    /**
     * These codes skip 3 and overlap the MESSAGE_ and MOSTRAR_ values. They are only meaningful
     * where a MODIFICAR_ or ANADIR_ code is expected.
     */
    private final int MODIFICAR_USUARIO = 1;
    private final int MODIFICAR_EMAIL = 2;
    private final int MODIFICAR_CONTRASENA = 4;
    private final int ANADIR_EXPEDIENTE_VINCULADO = 5;
    private final int ANADIR_CONTACTO_FRECUENTE = 6;
    private final int ANADIR_CONTACTO_EMERGENCIA = 7;

    /**
     * Created eagerly, so these lists are non-null before first use unless something reassigns
     * them.
     */
    private ArrayList<EmailUsuario> contactosAgenda = new ArrayList<EmailUsuario>();
    private ArrayList<EmailUsuario> listaContactosFrecuentesArray = new ArrayList<EmailUsuario>();

    private ArrayList<Producto> listaProductosCompartir;
    //Lista de contactos frecuentes para el compartir
    private ArrayList<EmailUsuario> listaContactosFrecuentesCompartirArray = new ArrayList<EmailUsuario>();
    private static int colorCategoria = 0;
    private static String categoria = "";
    private static String idInformeChequeo = "";

    private SimpleAdapterContacto simpleAdapterContactosFrecuentes;
    private LinearLayout linear_anadir_nuevo_contacto_separador;
    private LinearLayout linear_padre_anadir_nuevo_contacto;
    private LinearLayout linear_padre_anadir_contacto_emergencia;
    private LinearLayout linear_padre_anadir_expediente_vinculado;
    private LinearLayout linear_anadir_expediente_vinculado_separador;

    private GuardarContacto guardarInformacionDetalladaPaciente;
    private ObtenerContactos obtenerInformacionDetalladaPaciente;

    private ArrayList<CampaniaUsuario> listaNotificacionesArray = new ArrayList<CampaniaUsuario>();
    private SimpleAdapterNotificacion simpleAdapterNotificacion;
    private EmailUsuario contactoFrecuenteTemp = null;
    private ObtenerCampanas obtenerCampanas;

    private final String EXISTE = "EXISTE";
    private String idsCompartirResultados = "";

    private boolean isCalling = false;

    private DetalleProducto patologias_03;

    String url_inf;

    public static LinearLayout fondo_gris_menu_perfil;

}
