/*
 * Shows a user's lab visits, their products and test results, and handles sharing, downloading and
 * profile upkeep, mostly by switching which layouts of one activity are visible. Data comes from
 * the global ConfigConstants state (access record, selected patient, visit list, selected visit
 * index) and from AsyncTasks that call WebServicesManager; each task writes its result into fields
 * or ConfigConstants in doInBackground and repaints in onPostExecute. List listeners report clicks
 * through the static MyModel, and update() dispatches on the action code it carries. The static
 * accionARealizar code acts as the back history that goToVolver reads. onCreate must run first,
 * since it binds every widget, inflates the shared list header and footer, and sets the static
 * ctx, dm and model that everything else uses.
 */
package com.garvatix.resultados;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.adapters.SimpleAdapterChequeoPreventivo;
import com.garvatix.resultados.adapters.SimpleAdapterContacto;
import com.garvatix.resultados.adapters.SimpleAdapterContactoPara;
import com.garvatix.resultados.adapters.SimpleAdapterNotificacion;
import com.garvatix.resultados.adapters.SimpleAdapterProducto;
import com.garvatix.resultados.adapters.SimpleAdapterProductoCompartir;
import com.garvatix.resultados.adapters.SimpleAdapterProductoCompleto;
import com.garvatix.resultados.adapters.SimpleAdapterVisita;
import com.garvatix.resultados.beans.ActivarCampana;
import com.garvatix.resultados.beans.CampaniaUsuario;
import com.garvatix.resultados.beans.CheckToken;
import com.garvatix.resultados.beans.DesactivarCampana;
import com.garvatix.resultados.beans.DetalleProducto;
import com.garvatix.resultados.beans.EliminarContacto;
import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.beans.EnviarInforme;
import com.garvatix.resultados.beans.FiltrarVisita;
import com.garvatix.resultados.beans.GenerarInforme;
import com.garvatix.resultados.beans.GuardarContacto;
import com.garvatix.resultados.beans.ModificaContrasenia;
import com.garvatix.resultados.beans.ModificaMedico;
import com.garvatix.resultados.beans.ModificarTemplate;
import com.garvatix.resultados.beans.ObtenerCampanas;
import com.garvatix.resultados.beans.ObtenerContactos;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.beans.Prueba;
import com.garvatix.resultados.beans.SeccionProductoPrueba;
import com.garvatix.resultados.beans.Titulo;
import com.garvatix.resultados.beans.Visita;
import com.garvatix.resultados.enums.NivelPrueba;
import com.garvatix.resultados.enums.TemplateResultados;
import com.garvatix.resultados.enums.TipoCategoria;
import com.garvatix.resultados.enums.TipoProducto;
import com.garvatix.resultados.observers.MyModel;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.BitmapUtils;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import me.grantland.widget.AutofitTextView;

/**
 * Observer of MyModel and listener of the date picker. It relies on inherited helpers such as
 * showLoadingDialog, closeProgressDialog, launchDialog, launchConfirmDialog and isOnline.
 */
public class MenuPrincipal extends Activity_Base implements Observer, DatePickerDialog.OnDateSetListener {

    /**
     * This class only reads it: processAfterDialog uses it to pick which entry of
     * listaContactosFrecuentesArray to delete when the MESSAGE_BORRAR_CONTACTO_FRECUENTE id comes
     * back, so it must hold a valid index into that list at that moment.
     */
    public static int indexContactoFrecuenteSel;
    /**
     * Recreated in every onCreate with this activity registered as observer. List listeners set
     * accion, url and tituloBarra on it and call changeSomething; update() then reads getAccion,
     * getUrl, getIdProducto and getTituloBarra back from the same object.
     */
    public static MyModel model;    // OBSERVABLE OBJECT
    /**
     * Product the user is working on, shared by the expand listeners, update() and the download,
     * share and help actions. It starts as an empty Producto and is set to null when a tab is
     * entered with a view, so the download, share and help branches test both null and getTipo()
     * != null before treating it as a real selection.
     */
    public static Producto productoSel = new Producto();
    /**
     * Group position of productoSel in the expandable list it was picked from;
     * mostrarDetalleProducto passes it as text to GetDetalleEstudioPatologiaAsyncTask, which
     * writes the refreshed product back at that position.
     */
    public static int indxProductoSel = 0;
    /**
     * Chequeo title last opened in listaChequeoPreventivo and its group position, set by the group
     * click and expand listeners just before they notify the model.
     */
    public static Titulo tituloSel = new Titulo();
    public static int indxTituloSel = 0;
    /**
     * Re-entry guard for FiltrarCheckboxAsyncTask. It is true from that task's onPreExecute until
     * its onPostExecute, and every checkbox listener starts a new task only while it is false, so
     * a burst of checkbox changes produces a single filter run.
     */
    private static boolean isFiltrando = false;
    /**
     * Dialog ids handed to launchConfirmDialog and launchAlert and matched again in
     * processAfterDialog.
     */
    private static final int MESSAGE_SALIR = 1;
    private static final int MESSAGE_SHARE = 2;
    private static final int MESSAGE_VOLVER = 4;
    private static final int MESSAGE_GO_TO_LAST_VISIT = 5;
    private static final int MESSAGE_GO_CALL_TLF = 6;
    private static final int MESSAGE_BORRAR_CONTACTO_FRECUENTE = 7;
    private static final int MESSAGE_GUARDAR_CONTACTO_FRECUENTE = 8;
    /**
     * tipoAlert values for launchCustomDialogContacto; they decide what its accept button does:
     * save a new contact, replace an existing one, or add a recipient to the email form.
     */
    private static final int ALERT_EDITAR_CONTACTO_FRECUENTE = 2;
    private static final int ALERT_ANADIR_CONTACTO_FRECUENTE = 1;
    private static final int ALERT_ANADIR_CONTACTO_FRECUENTE_PARA = 3;
    /**
     * Action codes carried by MyModel and kept in accionARealizar; update() dispatches on them and
     * goToVolver reads the stored one. Some share numbers with the MESSAGE_ and ALERT_ ids, but
     * those are compared only in processAfterDialog and launchCustomDialogContacto, so the sets
     * never meet.
     */
    public static final int AUTOLOGIN = 20;
    public static final int MOSTRAR_ANALITOS_VISITA = 2;
    public static final int MOSTRAR_STATUS_COMPARATIVA_WEB = 3;
    public static final int MOSTRAR_DASHBOARD = 1;
    public static final int MOSTRAR_LISTA_DETALLE_ESTUDIOS = 4;
    public static final int MOSTRAR_LISTA_ESTUDIOS = 5;
    /**
     * Tells onDateSet which field receives the picked date. The tvDesde and tvHasta click
     * listeners set it right before opening the picker; the MOSTRAR_CALENDARIO path in update()
     * does not, so there it keeps whatever value was set last.
     */
    protected static final int DATE_DESDE = 1;
    protected static final int DATE_HASTA = 2;
    protected static int DATE_CURRENT = DATE_DESDE;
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
    /**
     * Screen metrics, filled in onCreate. It is static so the static ajustarLista can read
     * scaledDensity; until onCreate has run it is null and ajustarLista's try block catches the
     * resulting exception.
     */
    public static DisplayMetrics dm;
    private ImageView ivPacientes;
    private ImageView ivHistorial;
    private ImageView ivUltimaVisita;
    private ImageView ivSeguridad;
    private ImageView ivPerfil;
    private TextView dash_nombre_paciente;
    private AutofitTextView dash_fecha_paciente;
    private TextView dash_id_visita;
    private LinearLayout linearInfoPassword;
    private LinearLayout linearIconoAyuda;
    private LinearLayout linearUsuario;
    private LinearLayout linearUsuarioFlag;
    private LinearLayout cabecera;
    private LinearLayout tab00Pacientes;
    private LinearLayout tab01UltimaVisita;
    private LinearLayout tab03Historial;
    private LinearLayout tab04Perfil;
    private TextView labelInfoPassword;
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
    /**
     * Back arrow. Its visibility doubles as a state flag: goToVolver does nothing unless this view
     * is VISIBLE, so screens that support going back make it visible.
     */
    private static ImageView layout_volver;
    private SimpleAdapterProducto adapterListaUltimaVisita;
    private SimpleAdapterProductoCompleto adapterListaUltimaVisitaCompleta;
    private SimpleAdapterChequeoPreventivo adapterChequeoPreventivo;
    private SimpleAdapterProducto adapterListaDetalleEstudio;
    private SimpleAdapterProductoCompleto adapterListaDetalleEstudioCompleta;
    /**
     * Created only in mostrarCompartirResultados. The recipient filter watcher checks it for null
     * because mostrarCompartirResultados clears the filter text before creating the adapter, which
     * fires the watcher while this is still null on the first opening.
     */
    private SimpleAdapterContactoPara simpleAdapterContactoPara = null;

    /**
     * Visits shown in the history list; the history search replaces it with a subset. After
     * cargarDatos or FiltrarVisitasAsyncTask it is the same list object as ConfigConstants.visitas
     * until a search or reset replaces it.
     */
    private ArrayList<Visita> listaEstudiosArray;
    /**
     * Every visit loaded, kept as a Gson deep copy so filtering never edits it. It is the source
     * for goToBuscarHistorial and the table the row click uses to turn a filtered row back into an
     * index of the full list.
     */
    private ArrayList<Visita> listaEstudiosArrayFull;
    private Visita estudioSel = new Visita();

    /**
     * Products of the dashboard visit (TAB_01), trimmed by the checkbox filters.
     * adapterListaUltimaVisita holds this same list object, so filtering clears and refills it in
     * place rather than replacing it.
     */
    private ArrayList<Producto> listaProductosArray;
    /**
     * Unfiltered deep copy of listaProductosArray; goToFiltrarCheckbox rebuilds the filtered list
     * from it on every run.
     */
    private ArrayList<Producto> listaProductosArrayFull;
    /**
     * Products of the visit opened from the history (TAB_03), with the same in-place filtering
     * contract, shared with adapterListaDetalleEstudio.
     */
    private ArrayList<Producto> listaProductosEstudioArray;
    private ArrayList<Producto> listaProductosEstudioArrayFull;
    /**
     * Chequeo titles gathered from every test report of the opened visit and listed in
     * listaChequeoPreventivo.
     */
    private ArrayList<Titulo> listaTitulosArray;
    private ArrayList<Titulo> listaTitulosArrayFull;
    /**
     * Test results copied from the last product whose detail was rebuilt, with the result markers
     * already replaced.
     */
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
    /**
     * Footer text loaded in the background by ObtenerMensajeInterpretacionTask and shown under the
     * result lists.
     */
    private String mensajeInterpretacion = "";
    private AutofitTextView tvPaciente;
    private ImageView icono_categoria;
    private ImageView icono_categoria_dv;
    private EditText editTextUsuario;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private EditText editTextVerificarPassword;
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

    /**
     * Values of selectedTab. TAB_01 paths read the dashboard lists (listaProductosArray), TAB_03
     * paths read the history visit lists (listaProductosEstudioArray) and TAB_04 is the profile.
     */
    private final int TAB_01 = 1;
    private final int TAB_03 = 3;
    private final int TAB_04 = 4;

    // PARA COMPARTIR SELECCION
    private static int COMPARTIR_LISTA_PRODUCTOS = 1;
    private static int COMPARTIR_PRODUCTO_SEL = 2;
    /**
     * Picks what goToEnviarResultados sends: COMPARTIR_PRODUCTO_SEL sends only productoSel,
     * anything else sends every checked row of the share list. The share branch of update() sets
     * the single product; goDescargarEnviarListado sets it back to the list.
     */
    private static int COMPARTIR_OPCION_SEL = COMPARTIR_LISTA_PRODUCTOS;

    /**
     * Set to this activity in onCreate and used by listeners, tasks and dialogs; being static, it
     * points at the most recently created instance.
     */
    private static Context ctx;
    private TextView tv_historial_nombre_paciente;
    private EditText editTextFiltroPara;

    /**
     * Row and separator heights handed to ajustarLista, which multiplies them by scaledDensity; a
     * separator of 0 stacks rows with no extra gap.
     */
    public static final int TAM_SEPARADOR_COMPARTIR_ENVIAR = 0;
    public static final int TAM_SEPARADOR_PERFIL = 0;
    public static final int TAM_FILA_NOTIFICACIONES = 40;
    public static final int TAM_FILA_COMPARTIR_ENVIAR = 41;
    public static final int TAM_FILA_CONTACTO = 51;

    /**
     * Index of the selected visit, mirrored into ConfigConstants.visitaSeleccionada, which is the
     * copy the tasks read.
     */
    private static int visitaSeleccionada;

    /**
     * Starting tab; onCreate overwrites it according to the user type.
     */
    private int selectedTab = TAB_03;
    private static List<String> expedientesVinculadosList = new ArrayList<>();
    /**
     * Number waiting for the call confirmation: set by goToLlamarPerfilTelefono, dialed and
     * cleared on MESSAGE_GO_CALL_TLF, and also cleared whenever the history or profile tab is
     * shown.
     */
    private static String tlfLlamada = "";
    /**
     * Last action code, static so it outlives one call chain. Navigation methods and update()
     * write it; goToVolver reads it to decide where back leads.
     */
    private static int accionARealizar = 0;
    /**
     * Which dashboard toolbar panel is open. The toolbar methods keep at most one of filter,
     * download and send open, and goDescargarEnviarListado uses these flags to choose between
     * downloading and emailing the checked products.
     */
    private boolean isDashboardButtonDescargarSelected = false;
    private boolean isDashboardButtonEnviarSelected = false;
    private LinearLayout layout_dashboard_boton_completa_individual_separador;
    private LinearLayout layout_dashboard_boton_descargar_separador;
    private LinearLayout layout_dashboard_boton_enviar_separador;
    private LinearLayout layout_historial_boton_filtros_separador;
    private LinearLayout layout_dashboard_boton_filtros_separador;
    private Spinner spinnerVinculados;
    /**
     * What the next tap on the select-all toggle does: true checks the boxes, false clears them.
     * seleccionarChecks sets it from whether anything ended up checked.
     */
    private boolean selectAll = true;

    public static CheckBox checkSeleccionarTodosCompartir;
    /**
     * Remembers whether a pending storage permission request came from goToVerInforme (true) or
     * descargarProducto (false), so onRequestPermissionsResult repeats the right one.
     */
    private Boolean isVerInformeCompleto = false;

    /**
     * Save modes matched against the text tag on lblGuardarCambios, which the profile edit openers
     * set and goToPerfilGuardarCambios parses; e.g. tag "6" selects ANADIR_CONTACTO_FRECUENTE.
     */
    private final int MODIFICAR_USUARIO = 1;
    private final int MODIFICAR_EMAIL = 2;
    private final int MODIFICAR_CONTRASENA = 4;
    private final int ANADIR_EXPEDIENTE_VINCULADO = 5;
    private final int ANADIR_CONTACTO_FRECUENTE = 6;
    private final int ANADIR_CONTACTO_EMERGENCIA = 7;

    private ArrayList<EmailUsuario> contactosAgenda = new ArrayList<EmailUsuario>();
    /**
     * Frequent contacts as last returned by the server; ObtenerContactosAsyncTask replaces the
     * whole list and cargarDatosPerfil rebuilds the profile adapter on it.
     */
    private ArrayList<EmailUsuario> listaContactosFrecuentesArray = new ArrayList<EmailUsuario>();

    /**
     * Rows of the share checklist. When built by cargarListadoCompartir, entry 0 is a synthetic
     * select-all row and entry i lines up with checkbox i of ConfigConstants.listaCheckEstudios,
     * which is why the id-collecting loops start at 1.
     */
    private ArrayList<Producto> listaProductosCompartir;
    //Lista de contactos frecuentes para el compartir
    private ArrayList<EmailUsuario> listaContactosFrecuentesCompartirArray = new ArrayList<EmailUsuario>();
    /**
     * Category colour parsed once in setColorCategoria.
     */
    private static int colorCategoria = 0;
    /**
     * Category name read from settings in onCreate; "laboratorio" keeps the filter and view-mode
     * buttons and loads the interpretation message, and the value is forwarded to the report
     * tasks.
     */
    private static String categoria = "";
    /**
     * Product id used by goToVerInforme; DetalleVisitaAsyncTask sets it to the first product of
     * the opened visit when the category is not "laboratorio".
     */
    private static String idInformeChequeo = "";

    private SimpleAdapterContacto simpleAdapterContactosFrecuentes;
    private LinearLayout linear_anadir_nuevo_contacto_separador;
    private LinearLayout linear_padre_anadir_nuevo_contacto;
    private LinearLayout linear_padre_anadir_contacto_emergencia;
    private LinearLayout linear_padre_anadir_expediente_vinculado;
    private LinearLayout linear_anadir_expediente_vinculado_separador;

    /**
     * Response fields written by the contact tasks in doInBackground and read in their
     * onPostExecute on the UI thread.
     */
    private GuardarContacto guardarContacto;
    private ObtenerContactos obtenerContactos;

    /**
     * Notification campaigns; update() receives a row position as text and uses it to index this
     * list for the activate and deactivate tasks.
     */
    private ArrayList<CampaniaUsuario> listaNotificacionesArray = new ArrayList<CampaniaUsuario>();
    private SimpleAdapterNotificacion simpleAdapterNotificacion;
    /**
     * Appended to the contact list when MESSAGE_GUARDAR_CONTACTO_FRECUENTE reaches
     * processAfterDialog, then reset to null.
     */
    private EmailUsuario contactoFrecuenteTemp = null;
    private ObtenerCampanas obtenerCampanas;

    private final String EXISTE = "EXISTE";
    /**
     * Comma-separated product ids for the report calls, e.g. ids P1 and P3 give "P1,P3"; built by
     * the share and download actions and cleared after a successful send.
     */
    private String idsCompartirResultados = "";

    /**
     * Set when the chart web view starts a page and cleared in onPageFinished.
     */
    private boolean isCalling = false;

    /**
     * Detail of the last product whose results were rebuilt; written on the background thread of
     * GetDetalleEstudioPatologiaAsyncTask and read in its onPostExecute.
     */
    private DetalleProducto patologias_03;

    String url_inf;

    public static LinearLayout fondo_gris_menu_perfil;

	/**
	 * Binds every widget, wires the listeners, picks the first tab from the user type and starts
	 * the initial loads. Everything sits in one try block, so an exception stops the rest of the
	 * setup and only its message reaches L.p.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.menu_principal);
			
			// Must be assigned before the inflater lookups and the icon resolution below, which go
			// through ctx.
			ctx = this;
			
			// Loading dialog for the initial load; on the path that reaches cargarDatos,
			// ObtenerContactosAsyncTask closes it in its onPostExecute.
			if(!isFinishing()) showLoadingDialog(getString(R.string.txt_loading), this, false);
			
			// Fresh model registered with this activity before any list listener can notify it.
			model = new MyModel();
			model.addObserver(this);
			visitaSeleccionada = 0;
	
			// Metrics must be read before any ajustarLista call, since that static helper sizes
			// lists from dm.scaledDensity.
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			ConfigConstants.pantallaActual = "historial";
			
			// Headers inflated without a parent so they can be attached with addHeaderView.
			// Because they are not yet in the activity's view tree, the widgets inside them are
			// looked up through headerUltimaVisitaView or headerHistorialView instead of the
			// activity's findViewById.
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
			listaEstudiosComp = (ListView) headerUltimaVisitaView.findViewById(R.id.listaEstudiosComp);
			listaContactosComp = (ListView) findViewById(R.id.listaContactosComp);
			listaDetalleEstudio = (ExpandableListView) findViewById(R.id.listaDetalleEstudio);
			listaDetalleEstudioCompleta = (ListView) findViewById(R.id.listaDetalleEstudioCompleta);
			listaChequeoPreventivo = (ExpandableListView) findViewById(R.id.listaChequeoPreventivo);
			
			footerView = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_expandable_list,
					null, false);
			tvMensajeInterpretacion = (TextView) footerView.findViewById(R.id.tv_footer_expandable_list);
			
			icono_categoria = (ImageView) headerHistorialView.findViewById(R.id.icono_categoria);
			icono_categoria_dv = (ImageView) headerUltimaVisitaView.findViewById(R.id.icono_categoria_dv);
			
			// Resolves the drawable by name at run time: "icono_" followed by the category icon
			// name from settings. getIdentifier returns 0 when no drawable has that name.
			int idIcono = ctx.getResources().getIdentifier("icono_"
					+ SettingsUtils.getIconoCategoria(ctx), "drawable",
					ctx.getPackageName());
			icono_categoria.setImageResource(idIcono);
			icono_categoria_dv.setImageResource(idIcono);
			
			// Headers and footers are added before any adapter is set, which older ListView
			// versions require. The header becomes row 0, so item click positions on these lists
			// are shifted by one.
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
			             v.getParent().requestDisallowInterceptTouchEvent(true);
			             break;
			
			           case MotionEvent.ACTION_UP:
			             v.getParent().requestDisallowInterceptTouchEvent(false);
			             break;
			        }
			        
			        // The event is still delivered to the nested list itself, and returning true
			        // keeps it from propagating further.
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
			
			// The patients fragment is declared in the layout, so it is fetched by id rather than
			// added here.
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
			 
			// INVISIBLE rather than GONE keeps the history button bar's space in the layout for
			// the chequeo category.
			if(SettingsUtils.getCategoria(ctx).equalsIgnoreCase(TipoCategoria.CHEQUEO.toString())){
				layout_botones_historial.setVisibility(View.INVISIBLE);
			}
			
			// Replaces commas with dots and filters the recipient list
			TextWatcher twFiltroPara = new TextWatcher() {

			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			    
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) { }
			    
			    @Override
			    public void afterTextChanged(Editable s) {
			    	try{
			    		String texto = s.toString();
				    	boolean mustUpdateText = false;
				    	
				    	// Example: typing "a,b" is rewritten to "a.b" with the cursor moved to the
				    	// end. The setText call fires this watcher again, but the second pass
				    	// finds no comma, so it stops there.
				    	if(texto.contains(",")){
				    		mustUpdateText = true;
				    	}
				    	if(mustUpdateText){
				    		texto = texto.replaceAll(",", ".");
				    		editTextFiltroPara.setText(texto);
				    		editTextFiltroPara.setSelection(texto.length());
				    	}
				        
			    		// The filter runs on the text after the comma replacement.
			    		if(simpleAdapterContactoPara != null){
			    			simpleAdapterContactoPara.getFilter().filter(texto);
			    		}
			    	
			    	}catch (Exception e) {
						L.p(e.getMessage());
					}
			    }
			};
			editTextFiltroPara.addTextChangedListener(twFiltroPara);
			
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
					
					// Skipped while a filter run is pending; that run reads every checkbox in its
					// onPostExecute, so this change is still applied.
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
					
					// Unchecking the other box fires its own listener first, which starts the
					// filter task and sets isFiltrando; back here the guard below is already true,
					// so both changes are handled by one run.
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
					
					// Same exclusion in the other direction.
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
					// The picker's result goes to onDateSet, which writes into the field named by
					// DATE_CURRENT.
					DATE_CURRENT = DATE_DESDE;
					mostrarCalendario();
				}
			});
			tvHasta.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					DATE_CURRENT = DATE_HASTA;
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
			layoutFechaNacPaciente 	= (LinearLayout)findViewById(R.id.layoutFechaNacPaciente);
		
			scrollModificarPerfil = (ScrollView) findViewById(R.id.scrollModificarPerfil);
			
			linearInfoPassword 			= (LinearLayout)findViewById(R.id.linearInfoPassword);
			labelInfoPassword 				= (TextView)findViewById(R.id.labelInfoPassword);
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
			
			// Both password fields feed the same strength meter, so it shows the strength of
			// whichever field was edited last.
			TextWatcher twNuevaContrasena = new TextWatcher() {
			    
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
			
			etNuevaContrasena.addTextChangedListener(twNuevaContrasena);
			
			TextWatcher twRepetirContrasena = new TextWatcher() {
			    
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
			
			etRepetirContrasena.addTextChangedListener(twRepetirContrasena);
			
			editTextUsuario = (EditText) findViewById(R.id.editTextUsuario);
			editTextEmail = (EditText) findViewById(R.id.editTextEmail);
			editTextPassword= (EditText) findViewById(R.id.etPassword);
			editTextVerificarPassword= (EditText) findViewById(R.id.editTextVerificarPassword);
			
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
									
			// A patient account without patients or without a selected patient id closes the
			// activity at once; the tab setup and loads below run only otherwise.
			if("PACIENTE".equalsIgnoreCase(ConfigConstants.accede.getTipo()) && (ConfigConstants.accede.getPacientes() == null || ConfigConstants.pacienteSel.getIdPaciente() == null)){
				finish();
			}else{
				
				// Patients start on the history tab with the patient search tab hidden; other
				// accounts lose the last-visit tab and go to the patient search, which only acts
				// for medical accounts.
				if("PACIENTE".equalsIgnoreCase(ConfigConstants.accede.getTipo())){
					tab00Pacientes.setVisibility(View.GONE);
					layout_00_pacientes.setVisibility(View.GONE);
					
					selectedTab = TAB_03;
					goTo03Historial(null);
				}else{
					tab01UltimaVisita.setVisibility(View.GONE);
					
					selectedTab = TAB_01;
					goTo00Pacientes(null);
				}
	
				categoria = SettingsUtils.getCategoria(ctx);
					
				// Outside the "laboratorio" category the filter and view-mode buttons are removed,
				// and the remaining send and download buttons get fixed pixel margins to close the
				// gap.
				if(!"laboratorio".equals(categoria)) {
					layout_dashboard_boton_filtros.setVisibility(View.GONE);
					layout_dashboard_boton_completa_individual.setVisibility(View.GONE);
					
					layout_dashboard_boton_filtros_separador.setVisibility(View.GONE);
					layout_dashboard_borde_boton_filtros.setVisibility(View.GONE);
					
					layout_dashboard_boton_completa_individual_separador.setVisibility(View.GONE);
					layout_dashboard_borde_boton_completa_individual.setVisibility(View.GONE);
					
					layout_boton_header_enviar = (LinearLayout) findViewById(R.id.layout_boton_header_enviar);
					layout_boton_header_descargar = (LinearLayout) findViewById(R.id.layout_boton_header_descargar);
					
					LinearLayout.LayoutParams lpHeaderEnviar = (LinearLayout.LayoutParams) layout_boton_header_enviar.getLayoutParams();
					lpHeaderEnviar.setMargins(10, 0, -1, 0);
					layout_boton_header_enviar.setLayoutParams(lpHeaderEnviar);
					
					LinearLayout.LayoutParams lpHeaderDescargar = (LinearLayout.LayoutParams) layout_boton_header_descargar.getLayoutParams();
					lpHeaderDescargar.setMargins(25, 0, 0, 0);
					layout_boton_header_descargar.setLayoutParams(lpHeaderDescargar);
					
					LinearLayout.LayoutParams lpBordeEnviar= (LinearLayout.LayoutParams) layout_dashboard_borde_boton_enviar.getLayoutParams();
					lpBordeEnviar.setMargins(0, 0, 13, 0);
					layout_dashboard_borde_boton_enviar.setLayoutParams(lpBordeEnviar);
					
					LinearLayout.LayoutParams lpBordeDescargar= (LinearLayout.LayoutParams) layout_dashboard_borde_boton_descargar.getLayoutParams();
					lpBordeDescargar.setMargins(0, 0, 18, 0);
					layout_dashboard_borde_boton_descargar.setLayoutParams(lpBordeDescargar);
					
				} 
				
				setColorCategoria();
	
				// Initial load: the patient's visit list and the background fetches of
				// notifications, contacts and, for "laboratorio", the interpretation message.
				cargarDatos(true);
	
				// Keeps the soft keyboard from opening for the first focused field.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				ocultarTeclado();
			}
		} catch (Exception e) {
			L.p(e.getMessage());
		}

	}

	@Override
	protected void onPause() {
		// An exception from the superclass lifecycle call is caught and passed to L.p instead of
		// reaching the framework.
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

	/**
	 * Colours the header, status bar and visit date with the category colour from settings. The
	 * stored value is a hex string without '#', e.g. 1A2B3C becomes "#1A2B3C"; Color.parseColor
	 * throws IllegalArgumentException on a malformed value, which onCreate's try block catches.
	 */
	private void setColorCategoria() {
		colorCategoria = Color.parseColor("#"+SettingsUtils.getColorCategoria(ctx));
		Util.cambiarColorBarraEstado(getWindow(),colorCategoria);
		
		cabecera.setBackgroundColor(colorCategoria);
		dash_fecha_paciente.setTextColor(colorCategoria);
		layout_boton_informe.setBackgroundColor(ctx.getResources().getColor(R.color.color_verde_tabs));

		// A throwaway view is used only to obtain the rect_estudio_no_desplegado drawable and tint
		// it with the category colour.
		LinearLayout linearLayoutAux = new LinearLayout(ctx);
		linearLayoutAux.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
		BitmapUtils.changeColorForDrawable(linearLayoutAux.getBackground(), colorCategoria);
	}

	/**
	 * Only the initial load does anything. For a patient account it fills the name headers and the
	 * history from ConfigConstants.visitas; for other accounts the visit list arrives later
	 * through update() and FiltrarVisitasAsyncTask.
	 */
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

					// Not a copy: the displayed list is ConfigConstants.visitas itself until a
					// history search or reset replaces it.
					listaEstudiosArray = ConfigConstants.visitas;

					// copia profunda de las visitas
					listaEstudiosArrayFull = new Gson().fromJson(
							new Gson().toJson(listaEstudiosArray),
							new TypeToken<ArrayList<Visita>>(){}.getType());

					cargarDatosMisEstudios();
				}  

				// execute() queues these tasks on AsyncTask's default serial executor, so they run
				// one after another in this order.
				new ObtenerNotificacionesAsyncTask().execute();
				
				new ObtenerContactosAsyncTask().execute();

				if ("laboratorio".equals(categoria)) {
					new ObtenerMensajeInterpretacionTask().execute();
				}
			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}
	}

	/**
	 * Reloads the selected visit's detail into the dashboard, or shows a no-connection toast when
	 * offline.
	 */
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
		goToVolver(null);
	}

	@Override
	public void processAfterDialog(int id) {
		if (id == MESSAGE_SALIR) {
			cerrarSesionServidor();
			cerrarSesion();
			goToRedirigirToLogin();
		} else if (id == MESSAGE_SHARE) { 
			// nada
		} else if (id == MESSAGE_VOLVER) {
			goToVolver(null);
		} else if (id == MESSAGE_GO_TO_LAST_VISIT) {
			goTo01UltimaVisita(null);
		} else if (id == MESSAGE_GO_CALL_TLF) {
			// Cleared after dialing so a later confirmation cannot reuse the number.
			Util.llamarTelefono(tlfLlamada, ctx);
			tlfLlamada = "";
		} else if (id == MESSAGE_BORRAR_CONTACTO_FRECUENTE) {
			// Deletes only the contact at indexContactoFrecuenteSel, identified by its email; on
			// success the task reloads the list from the server.
			new EliminarContactoAsyncTask().execute(listaContactosFrecuentesArray.get(indexContactoFrecuenteSel).getEmail());
		} else if (id == MESSAGE_GUARDAR_CONTACTO_FRECUENTE) {
			listaContactosFrecuentesArray.add(contactoFrecuenteTemp);
			simpleAdapterContactosFrecuentes.notificarCambio();
			// The list height is recomputed from the new row count; e.g. 4 rows of 51 at
			// scaledDensity 2.0 give 408 px.
			ajustarLista(listaContactosFrecuentesArray.size(), listaContactosFrecuentes, TAM_FILA_CONTACTO, TAM_SEPARADOR_PERFIL);
			contactoFrecuenteTemp = null;
		}
	}

	/**
	 * Shows the patient search tab; only medical accounts get it, for anyone else the call does
	 * nothing.
	 */
	public void goTo00Pacientes(View v) {
		L.p("goTo00Pacientes");
		ocultarTeclado();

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
			// The right arrow is hidden only when a view is passed; internal callers pass null and
			// leave it as it was.
			if (v != null) {
				layout_flecha_derecha.setVisibility(View.GONE);
			}

			layout_boton_descargar.setVisibility(View.GONE);
			webview_comparativo.setVisibility(View.GONE);

			// The patient list is reloaded on every entry to this tab.
			fragment_00_pacientes.cargarListadoPacientes();
		}
	}

	/**
	 * Leaves this screen by finishing the activity; the dashboard branch of goToVolver, the TAB_01
	 * share cancel and the password-change alert all end here.
	 */
	public void goTo01UltimaVisita(View v) {

		try {
			L.p("goTo01UltimaVisita");

			ocultarTeclado();

			finish();
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	/**
	 * Shows the visit history tab. Passing null refreshes the tab without counting as a user tap:
	 * the title, selectedTab and productoSel are then left alone.
	 */
	public void goTo03Historial(View v) {

		try {
			L.p("goTo03Historial");

			ocultarTeclado();

			// An empty visit list still opens the tab; the dialog text depends on the chequeo
			// category.
			if (ConfigConstants.visitas == null || ConfigConstants.visitas.isEmpty()) {

				if (SettingsUtils.getCategoria(ctx).equalsIgnoreCase(TipoCategoria.CHEQUEO.toString())) {
					launchDialog(ctx.getString(R.string.laboratorios_en_linea), ctx.getString(R.string.no_encontrado_visitas_chequeo));
				} else {
					launchDialog(ctx.getString(R.string.laboratorios_en_linea), ctx.getString(R.string.no_encontrado_visitas_laboratorio));
				}
			}

			if (v != null) {
				selectedTab = TAB_03;
				tituloHistorial.setText(ctx.getString(R.string.estudios));
				tituloHistorial.setTextSize(Util.getTituloTextSize(tituloHistorial.getText().toString()));

			}
			if (v != null) {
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


			// Medical accounts get the patient block in the header, named surname-first; e.g.
			// surnames A and B with name C show as "A B, C" after Util.formatString.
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
				// Any sex value other than "M", including null, shows as female.
				tvSexo.setText("M".equals(ConfigConstants.pacienteSel.getSexo()) ? getString(R.string.masculino) : getString(R.string.femenino));

				layout_datos_paciente.setVisibility(View.VISIBLE);
				layout_relleno_datos_paciente_top.setVisibility(View.VISIBLE);
			} else {
				layout_datos_paciente.setVisibility(View.GONE);
				layout_relleno_datos_paciente_top.setVisibility(View.GONE);
			}

			// Clears the result checkboxes and closes the dashboard toolbar panels every time the
			// tab is shown.
			resetearFiltrosVisita();

			// goToFiltrosHistorial toggles, so calling it only when the panel is open closes it.
			if (layout_historial_filtros.getVisibility() == View.VISIBLE) 
			{
				goToFiltrosHistorial(v);
			}

			// The tag mirrors the active template and is what definirEstadoBotonCompletaIndividual
			// switches on.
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

			// Back from here returns to the plain history list.
			accionARealizar = MOSTRAR_LISTA_ESTUDIOS;
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	/**
	 * Fetches the interpretation text in the background and puts it in the shared footer; an empty
	 * or null result clears the footer.
	 */
	private class ObtenerMensajeInterpretacionTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			mensajeInterpretacion = WebServicesManager.mensajeInterpretacion(ctx);
			return null; 
		}

		@Override
		protected void onPostExecute(Void v) {
			cargarMensajeInterpretacion(mensajeInterpretacion);
		}
	}

	/**
	 * Loads the notification campaigns. The result only replaces listaNotificacionesArray; the
	 * profile list shows it the next time cargarDatosPerfil rebuilds its adapter.
	 */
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
			if (obtenerCampanas != null && obtenerCampanas.getCode() == ConfigConstants.SESSION_EXPIRED) {
				Util.sesionExpiredDoAutologin();
			} else {
				// A null response keeps the previous list.
				if (obtenerCampanas != null) {
					listaNotificacionesArray = obtenerCampanas.getCampanias();
				}
			}
		}
	}

	/**
	 * Opens the results of productoSel when it is finished; otherwise only a toast appears. In the
	 * else branch getFinalizada() is false, so the toast always carries the not-finished text.
	 */
	private void mostrarDetalleProductoPadre(){
		L.p("mostrarDetalleProductoPadre");
		try {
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

	/**
	 * Starts rebuilding the results of a laboratory product; other product types only record the
	 * action code. The index travels as text because the task takes String parameters.
	 */
	private void mostrarDetalleProducto(Producto producto,int indxProductoSel){
		L.p("mostrarDetalleProducto");

		try {
			ConfigConstants.productoSeleccionado = producto.getIdProducto();

			if (producto.getTipo() == TipoProducto.LABORATORIO) {
				// The back arrow appears only when the history list has already been replaced by
				// the visit detail.
				if (selectedTab == TAB_03 && listaEstudios.getVisibility() == View.GONE) {
					layout_volver.setVisibility(View.VISIBLE);
				}
				layout_boton_descargar.setVisibility(View.GONE);
				layout_compartir_xml.setVisibility(View.GONE);
				layout_flecha_derecha.setVisibility(View.GONE);
				layout_compartirSeleccion.setVisibility(View.GONE);

				// ConfigConstants.visitaSeleccionada must be a valid index into
				// ConfigConstants.visitas here.
				String idVisita = ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita();
				String token = ConfigConstants.token;
				new GetDetalleEstudioPatologiaAsyncTask().execute(
						ConfigConstants.productoSeleccionado, 
						idVisita,
						token,
						indxProductoSel+""
						);
			}
			accionARealizar = MOSTRAR_LISTA_ESTUDIOS;
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	/**
	 * Opens a visit from the history. Only visits in state COMPLETA or PARCIAL, in any letter
	 * case, react; others are ignored without a message.
	 */
	private void mostrarDetalleEstudio(Visita estudio) {

		if (estudio.getEstado().equalsIgnoreCase("COMPLETA") || estudio.getEstado().equalsIgnoreCase("PARCIAL")) {

			// The header date and id are filled only when the selected index is inside the visit
			// list; a date that cannot be formatted is skipped and the id is still set.
			if (ConfigConstants.visitas != null && ConfigConstants.visitaSeleccionada < ConfigConstants.visitas.size()) {
				try {
					dash_fecha_paciente.setText(Util.formatFechaPerfil(ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getFechaMuestra()));					
				} catch (Exception e){
					L.p(e.toString());
				}
				dash_id_visita.setText(ctx.getString(R.string.txt_mis_estudios_id) + " " + ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita());
			}
			
			// An open email form is closed before the new visit loads.
			if (scroll_compartir_enviar.getVisibility() == View.VISIBLE) {	
				goCancelarCompartirEnviar(null);
			}

			new DetalleVisitaAsyncTask().execute();
		}
	}

	/**
	 * Titles marked always-visible cannot be opened or closed, so they are ignored here.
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

	/**
	 * Only records the action code, so back returns to the visit list.
	 */
	private void mostrarDetalleTitulo(Titulo titulo, int indxTituloSel){

		L.p("mostrarDetalleTitulo");
		try{
			accionARealizar = MOSTRAR_LISTA_ESTUDIOS;
		}catch(Exception e){
			L.p(e.getMessage());
		}
	}

	/**
	 * Opens the share checklist with every finished product of the current visit. Finished
	 * products are counted first from the dashboard list (TAB_01) or from the product entries of
	 * the complete detail (TAB_03); with none, only a toast is shown.
	 */
	public void goToCompartir(View v){
		L.p("goToCompartir");
		int comp = 0;
		try{
			if (selectedTab == TAB_01){
				if (listaProductosArray != null){
					for(int i=0;i<listaProductosArray.size();i++){
						ctx.getString(R.string.no_finalizado);
						if (listaProductosArray.get(i).getFinalizada()){
							comp += 1;
						}
					}
				}
			}
			if (selectedTab == TAB_03){
				if (ConfigConstants.detalleVisitaCompleta1Nivel != null){
					for(int i=0;i<ConfigConstants.detalleVisitaCompleta1Nivel.size();i++){
						ctx.getString(R.string.no_finalizado);
						if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getTipo() == ConfigConstants.COMPLETA_PRODUCTO){
							if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getProducto().getFinalizada()){
								comp += 1;
							}
						}
					}
				}
			}
			if (comp == 0){
				Toast.makeText(ctx, getString(R.string.no_compartir), Toast.LENGTH_SHORT).show();
			}else{
				listaProductosCompartir = new ArrayList<Producto>();
				// The checkbox list is reset before the new adapter is attached, so entries from
				// an earlier checklist are gone.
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
				// The share button starts disabled and white until seleccionarChecks finds at
				// least one checked box.
				layout_compartirSeleccion.setEnabled(false);
				layout_compartirSeleccion.setBackgroundResource(R.drawable.bottom_cube_blanco);
				selectAll = true;
				txtSelectAll.setText(getString(R.string.select_all));

				layout_tabs.setVisibility(View.GONE);
				layout_select_all.setVisibility(View.VISIBLE);

				// Unlike cargarListadoCompartir, this list has no select-all row at index 0.
				if (selectedTab == TAB_01){
					for(int i=0;i<listaProductosArray.size();i++){
						if (listaProductosArray.get(i).getFinalizada()){
							listaProductosCompartir.add(listaProductosArray.get(i));
						}
					}
				}
				if (selectedTab == TAB_03){
					layout_volver.setVisibility(View.GONE);
					for(int i=0;i<ConfigConstants.detalleVisitaCompleta1Nivel.size();i++){
						if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getTipo() == ConfigConstants.COMPLETA_PRODUCTO){
							if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getProducto().getFinalizada()){
								listaProductosCompartir.add(ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getProducto());
							}
						}
					}
				}
				layout_01_ultima_visita.setVisibility(View.VISIBLE);
				layout_03_estudios.setVisibility(View.GONE);
				SimpleAdapterProductoCompartir adaptador = new SimpleAdapterProductoCompartir(ctx, listaProductosCompartir);
				adaptador.layout_compartirSeleccion = (LinearLayout)findViewById(R.id.layout_compartirSeleccion);
				listaEstudiosComp.setAdapter(adaptador);
			}
		}catch(Exception e){
			L.p(e.getMessage());
		}
	}

	/**
	 * Leaves the share checklist and restores the list that matches tab, category and template.
	 * For TAB_01 it ends in goTo01UltimaVisita, which finishes the activity; for TAB_03 it shows
	 * the visit detail with the back arrow; for TAB_04 it reopens the profile.
	 */
	public void goCancelarCompartir(View v){
		try{
			layout_ultima_visita.setVisibility(View.VISIBLE);
			layout_dashboard.setVisibility(View.VISIBLE);

			scroll_compartir_enviar.setVisibility(View.GONE);
			if (selectedTab == TAB_01){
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


			if (selectedTab == TAB_01){
				goTo01UltimaVisita(v);
			}else{
				if (selectedTab == TAB_03){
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
					if (selectedTab == TAB_04){
						goTo04Perfil(v);
					}
				}
			}
		}catch(Exception e){
			L.p(e.getMessage());
		}
	}

	/**
	 * Leaves the email form: hides it, restores the share button to enabled and orange, shows the
	 * list for the tab and then runs goCancelarCompartir, which settles the remaining visibility.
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
			if (selectedTab == TAB_01){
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

			goCancelarCompartir(null);
		}catch(Exception e){
			L.p(e.getMessage());
		}
	}

	/**
	 * Returns from the contact picker to the email fields.
	 */
	public void goToCancelarContactos(View v){
		mostrarOcultarCamposCompartirResultados();		
	}

	/**
	 * Validates the email form, marking each empty field in red, or collects the product ids and
	 * sends.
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
			// A single product chosen from its detail is sent by id; otherwise the checked rows
			// are joined.
			if (COMPARTIR_OPCION_SEL == COMPARTIR_PRODUCTO_SEL){
				idsCompartirResultados = productoSel.getIdProducto();
			}else{
				// Starts at 1 because row 0 of a list built by cargarListadoCompartir is the
				// select-all row. Example: boxes off, on, off, on over rows [all, P1, P2, P3] give
				// "P1,P3".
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
	 * Sends the report email. The argument order must match the fourteen params read by
	 * EnviarInformeAsyncTask.doInBackground; imagenologia is the text "false" and the product,
	 * study and test ids go empty.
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
			// Only one trailing ';' goes: "a;b;" becomes "a;b", while "a;;" becomes "a;".
			if (email.matches(".*;")){
				email = email.substring(0, email.length()-1);
			}
		}

		// After trimming, an empty recipient field stops the send with a toast.
		if (email.length() > 0){
			new EnviarInformeAsyncTask().execute(email, checkList, idVisita, idPaciente, imagenologia, 
				token, titulo, mensaje, nombreCompleto, idProducto, estudio, idPrueba, idUsuario, categoria);

		}else{
			Toast.makeText(ctx, getString(R.string.anade_destinatario), Toast.LENGTH_SHORT).show();
		}
	}	

	/**
	 * Opens the email form for what is being shared: productoSel when it is a real product, else
	 * the checked rows of the share list.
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
				}else{
					ArrayList<String> idsSelec = new ArrayList<String>();
					for(int i=1;i<ConfigConstants.listaCheckEstudios.size();i++){
						CheckBox c = ConfigConstants.listaCheckEstudios.get(i);
						if (c.isChecked()){
							// Rows beyond the share list are skipped, so a checkbox list longer
							// than the product list cannot cause an out-of-range read.
							if (i < listaProductosCompartir.size()){
								idsSelec.add(listaProductosCompartir.get(i).getIdProducto());
							}
						}
					}
					for(int i=0;i<idsSelec.size();i++){
						idsCompartirResultados += idsSelec.get(i)+",";
					}
					// Drops the trailing comma: "P1,P3," becomes "P1,P3".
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
	 * Prepares the email form: recipients from a copy of the frequent contacts, subject from the
	 * visit date, an empty body, and a select-all box wired to Util.seleccionarPara.
	 */
	private void mostrarCompartirResultados(){
		L.p("mostrarCompartirResultados");
		mostrarOcultarCamposCompartirResultados();

		// Deep copy of the frequent contacts through a JSON round trip
		listaContactosFrecuentesCompartirArray = new Gson().fromJson(new Gson().toJson(listaContactosFrecuentesArray), new TypeToken<ArrayList<EmailUsuario>>(){}.getType());

		// The copy above lets recipients added from the form join the list without touching the
		// profile's contacts. Clearing the filter here fires its watcher before
		// simpleAdapterContactoPara is replaced below.
		editTextFiltroPara.setText("");
		editTextPara.setText("");
		layout_para.removeAllViews();
		editTextAsunto.setText(dameEmailSubjectEnviarResultados(Util.formatearFecha(ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getFechaMuestra())));
		editTextCuerpo.setText("");
		// Both views are looked up again; checkSeleccionarTodosCompartir is static and is
		// reassigned to the current view.
		listaEnviarResultadosPara = (ListView)findViewById(R.id.listaEnviarResultadosPara);
		simpleAdapterContactoPara = new SimpleAdapterContactoPara(MenuPrincipal.this, listaContactosFrecuentesCompartirArray, editTextPara, layout_para);
		listaEnviarResultadosPara.setAdapter(simpleAdapterContactoPara);
		checkSeleccionarTodosCompartir = (CheckBox)findViewById(R.id.checkSeleccionarTodosCompartir);
		checkSeleccionarTodosCompartir.setChecked(false);
		checkSeleccionarTodosCompartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ConfigConstants.SELECT_ALL must hold an integer in text form, since it is parsed
				// here as both the start and the end index that Util.seleccionarPara receives.
				Util.seleccionarPara(ctx, listaContactosFrecuentesCompartirArray, Integer.parseInt(ConfigConstants.SELECT_ALL), Integer.parseInt(ConfigConstants.SELECT_ALL), 
						checkSeleccionarTodosCompartir.isChecked(), editTextPara, layout_para, simpleAdapterContactoPara);
				// After selecting every contact, the filter is cleared so all of them are visible.
				if (checkSeleccionarTodosCompartir.isChecked()){
					editTextFiltroPara.setText("");
				}
			}
		});


		layout_volver.setVisibility(View.GONE);

	}

	/**
	 * Shows the email form and hides the lists, checklist and bottom buttons around it.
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

    /**
     * Handler of the select-all toggle. With selectAll true every box is checked except IMAGELOGIA
     * ones when there is more than one box; with false all are cleared. Example: tags LABORATORIO,
     * IMAGELOGIA, LABORATORIO become checked, unchecked, checked, so the label switches to
     * select-none and the button is enabled.
     */
    @SuppressWarnings("rawtypes")
    public void seleccionarChecks(View v)
    {
        try {
            int posicion;
            for (posicion = 0; posicion < ConfigConstants.listaCheckEstudios.size(); posicion++)
            {
                if(!selectAll) {
                    ConfigConstants.listaCheckEstudios.get(posicion).setChecked(false);
                }else {
                    if(ConfigConstants.listaCheckEstudios.get(posicion).getTag().toString().equalsIgnoreCase(TipoProducto.IMAGELOGIA.toString()) && ConfigConstants.listaCheckEstudios.size() > 1)
                        ConfigConstants.listaCheckEstudios.get(posicion).setChecked(false);
                    else{
                        ConfigConstants.listaCheckEstudios.get(posicion).setChecked(true);
                    }
                }
            }

            boolean sel = false;
            for(posicion = 0; posicion < ConfigConstants.listaCheckEstudios.size(); posicion++)
            {
                if(ConfigConstants.listaCheckEstudios.get(posicion).isChecked())
                    sel = true;
            }

            // The label and button follow whether anything is checked afterwards, not the
            // direction of the tap.
            if(sel)
            {
                selectAll = false;
                txtSelectAll.setText(getString(R.string.select_none));
                layout_compartirSeleccion.setBackgroundResource(R.drawable.bottom_cube_naranja);
                layout_compartirSeleccion.setEnabled(true);
            }else
            {
                selectAll = true;
                txtSelectAll.setText(getString(R.string.select_all));
                layout_compartirSeleccion.setBackgroundResource(R.drawable.bottom_cube_blanco);
                layout_compartirSeleccion.setEnabled(false);
            }

        }catch(Exception e)
        {
            L.p(e.getMessage());
        }
    }

    /**
     * Back navigation, also used for the system back key. It acts only while layout_volver is
     * visible and picks a branch from accionARealizar; any other code, such as
     * MOSTRAR_MODIFICAR_PERFIL, leaves the screen as it is.
     */
    @Override
    public void goToVolver(View v) {
        try {
            L.p("goToVolver accionARealizar: " + accionARealizar);
            if(layout_volver.getVisibility() == View.VISIBLE){
                // From a product's results: show the visit detail again and set the next step to
                // the dashboard (TAB_01) or to the visit detail list.
                if(accionARealizar == MOSTRAR_ANALITOS_VISITA){//viene de un detalle de resultados
                    if(productoSel != null)
                        tituloHistorial.setText(productoSel.getNombre());

                    tituloHistorial.setTextSize(Util.getTituloTextSize(tituloHistorial.getText().toString()));

                    layout_volver.setVisibility(View.VISIBLE);
                    layout_flecha_derecha.setVisibility(View.GONE);
                    layout_boton_descargar.setVisibility(View.GONE);
                    layout_compartir_xml.setVisibility(View.GONE);
                    layout_compartirSeleccion.setVisibility(View.VISIBLE);

                    webview_comparativo.setVisibility(View.GONE);
                    listaEstudios.setVisibility(View.GONE);
                    if(ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL) {
                        listaDetalleEstudio.setVisibility(View.VISIBLE);
                        listaDetalleEstudioCompleta.setVisibility(View.GONE);
                    }else{
                        listaDetalleEstudio.setVisibility(View.GONE);
                        listaDetalleEstudioCompleta.setVisibility(View.VISIBLE);
                    }

                    if (selectedTab == TAB_01)
                        accionARealizar = MOSTRAR_DASHBOARD;
                    else
                        accionARealizar = MOSTRAR_LISTA_DETALLE_ESTUDIOS;

                }else if(accionARealizar == MOSTRAR_DASHBOARD){//viene de ultimos resultados
                    // From the dashboard: goTo01UltimaVisita below finishes the activity.
                    tituloHistorial.setText(ctx.getString(R.string.ultima_visita));
                    tituloHistorial.setTextSize(Util.getTituloTextSize(tituloHistorial.getText().toString()));
                    tvEdad.setText(ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getPaciente().getEdad());
                    goTo01UltimaVisita(null);
                    productoSel = null;
                    layout_volver.setVisibility(View.GONE);
                    layout_flecha_derecha.setVisibility(View.GONE);
                    layout_boton_descargar.setVisibility(View.GONE);
                    layout_compartir_xml.setVisibility(View.GONE);
                    layout_compartirSeleccion.setVisibility(View.GONE);

                }else if(accionARealizar == MOSTRAR_LISTA_DETALLE_ESTUDIOS){//viene de una grafica
                    // From a chart: refresh the history tab quietly, then show the visit detail
                    // over it and set the next step to the visit list.
                    goTo03Historial(null);
                    productoSel = null;
                    if(selectedTab == TAB_01)
                        tituloHistorial.setText(ctx.getString(R.string.ultima_visita));
                    else
                        tituloHistorial.setText(ctx.getString(R.string.resultados));

                    tvEdad.setText(ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getPaciente().getEdad());

                    tituloHistorial.setTextSize(Util.getTituloTextSize(tituloHistorial.getText().toString()));

                    layout_volver.setVisibility(View.VISIBLE);
                    layout_flecha_derecha.setVisibility(View.GONE);
                    layout_boton_descargar.setVisibility(View.GONE);
                    layout_compartir_xml.setVisibility(View.GONE);
                    layout_compartirSeleccion.setVisibility(View.GONE);

                    webview_comparativo.setVisibility(View.GONE);
                    listaEstudios.setVisibility(View.GONE);
                    if(ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL) {
                        listaDetalleEstudio.setVisibility(View.VISIBLE);
                        listaDetalleEstudioCompleta.setVisibility(View.GONE);
                    }else{
                        listaDetalleEstudio.setVisibility(View.GONE);
                        listaDetalleEstudioCompleta.setVisibility(View.VISIBLE);
                    }

                    layout_01_ultima_visita.setVisibility(View.VISIBLE);
                    layout_03_estudios.setVisibility(View.GONE);
                    accionARealizar = MOSTRAR_LISTA_ESTUDIOS;

                    if (selectedTab == TAB_01){
                        goTo01UltimaVisita(null);
                    } else if (selectedTab == TAB_03){
                        listaUltimaVisita.setVisibility(View.GONE);
                        listaUltimaVisitaCompleta.setVisibility(View.GONE);
                    }

                }else if(accionARealizar == MOSTRAR_LISTA_ESTUDIOS || accionARealizar == MOSTRAR_STATUS_COMPARATIVA_WEB){//viene de varios estudios
                    // From the visit detail: back to the history list. On TAB_03 the back arrow is
                    // hidden, so further presses do nothing until another screen shows it.
                    tituloHistorial.setText(ctx.getString(R.string.estudios));
                    tituloHistorial.setTextSize(Util.getTituloTextSize(tituloHistorial.getText().toString()));

                    productoSel = null;

                    if (selectedTab == TAB_01){
                        goTo01UltimaVisita(null);
                    } else {
                        goTo03Historial(null);
                        layout_volver.setVisibility(View.GONE);
                        layout_flecha_derecha.setVisibility(View.GONE);
                        layout_boton_descargar.setVisibility(View.GONE);
                        layout_compartir_xml.setVisibility(View.GONE);
                        layout_compartirSeleccion.setVisibility(View.GONE);
                    }

                    webview_comparativo.setVisibility(View.GONE);
                    listaEstudios.setVisibility(View.VISIBLE);
                    listaDetalleEstudio.setVisibility(View.GONE);
                    listaDetalleEstudioCompleta.setVisibility(View.GONE);
                    layout_boton_informe.setVisibility(View.GONE);

                }
            }
        }catch(Exception e){
            L.p(e.getMessage());
        }
    }

    /**
     * Observer callback for MyModel. The model's action code becomes accionARealizar and selects
     * the work; the model's id, url and title fields carry the arguments.
     */
    @SuppressWarnings("serial")
    @Override
    public void update(Observable observable, Object data) {
        try {
            L.p("update("+observable+","+data+");");

            MyModel myModelAux = (MyModel)observable;

            accionARealizar = myModelAux.getAccion();

            if(accionARealizar == MOSTRAR_LISTA_ESTUDIOS){//refrescar datos

                // Only medical accounts react: the chosen patient's visits are fetched again and
                // the first visit becomes the selection.
                if("MEDICO".equalsIgnoreCase(ConfigConstants.accede.getTipo())){
                    String idVisitaPdte = SettingsUtils.getIdVisitaPdte (ctx);
                    // A pending visit id in settings hides the patient search layout.
                    if (idVisitaPdte.length() > 0)
                        layout_00_pacientes.setVisibility(View.GONE);

                    selectedTab = TAB_01;

                    // Dropping the adapter lets the next dashboard load build a new one.
                    adapterListaUltimaVisita = null;
                    visitaSeleccionada =  0;
                    ConfigConstants.visitaSeleccionada = visitaSeleccionada;

                    new FiltrarVisitasAsyncTask().execute();

                    if(ConfigConstants.accede != null && ConfigConstants.pacienteSel != null){
                        String nombreApellido = Util.formatString(ConfigConstants.pacienteSel.getNombre() + " " + ConfigConstants.pacienteSel.getApellidoPaterno() + " " + ConfigConstants.pacienteSel.getApellidoMaterno());
                        dash_nombre_paciente.setText(nombreApellido);
                        tv_historial_nombre_paciente.setText(nombreApellido);
                        tv_nombre_paciente_compartir.setText(nombreApellido);
                    }
                }

            }else if(accionARealizar == MOSTRAR_ANALITOS_VISITA){//ir al detalle del producto seleccionado

            }else if(accionARealizar == MOSTRAR_STATUS_COMPARATIVA_WEB){//ir a pantalla con grafica
                // Charts open in their own activity, titled with the current header text.
                Intent intent = new Intent(ctx, WebViewGraficaActivity.class);
                intent.putExtra("title", tituloHistorial.getText().toString());
                intent.putExtra("url", myModelAux.getUrl());

                startActivity(intent);

            }else if(accionARealizar == HISTORICO_INFORME_PRODUCTO){//webview con grafica
                // The token is checked before the web view loads; back from the web view returns
                // to the visit detail.
                new ShowWebViewHistoricoTask(accionARealizar, myModelAux.getUrl()).execute(ConfigConstants.accede.getIdUsuario(),  ConfigConstants.accede.getToken());
                layout_volver.setVisibility(View.VISIBLE);
                layout_flecha_derecha.setVisibility(View.GONE);
                layout_boton_descargar.setVisibility(View.GONE);
                layout_compartir_xml.setVisibility(View.GONE);
                layout_compartirSeleccion.setVisibility(View.GONE);
                accionARealizar = MOSTRAR_LISTA_DETALLE_ESTUDIOS;

            }else if(accionARealizar == MOSTRAR_LISTA_DETALLE_ESTUDIOS){//ir a pantalla con producto seleccionado, (gráfica, meta)
                // Looks the product up by id, ignoring case, in the visit detail list; if none
                // matches, productoSel keeps its previous value.
                if(listaProductosEstudioArray != null) {
                    for (int i = 0; i < listaProductosEstudioArray.size(); i++) {
                        Producto p = listaProductosEstudioArray.get(i);
                        if (p.getIdProducto().equalsIgnoreCase(myModelAux.getIdProducto())) {
                            ConfigConstants.productoSeleccionado = p.getIdProducto();
                            productoSel = p;
                            break;
                        }
                    }

                    mostrarDetalleProductoPadre();
                }

            }else if(accionARealizar == MOSTRAR_EXPANDIR_COLAPSAR){//ir a detalle de resultado seleccionado en ultima visita
                mostrarDetalleProductoPadre();

            }else if(accionARealizar == DESCARGAR_INFORME_PRODUCTO){//descargar producto
                // The download, share and help branches require a real product with a type.
                if(productoSel != null && productoSel.getTipo() != null) {
                    idsCompartirResultados = productoSel.getIdProducto();
                    descargarProducto();
                }

            }else if(accionARealizar == ENVIAR_INFORME_PRODUCTO){//compartir producto
                if(productoSel != null && productoSel.getTipo() != null) {
                    // Switches the email form to sending this single product.
                    COMPARTIR_OPCION_SEL = COMPARTIR_PRODUCTO_SEL;
                    idsCompartirResultados = productoSel.getIdProducto();
                    mostrarCompartirResultados();
                }

            }else if(accionARealizar == AYUDA_INFORME_PRODUCTO){//mostrar utilidad del producto
                if(productoSel != null && productoSel.getTipo() != null) {
                    launchDialog(getString(R.string.laboratorios_en_linea), productoSel.getUtilidad());
                }

            }else if(accionARealizar == MOSTRAR_ACTIVAR_NOTIFICACION_PERFIL){//activar notificacion de campaña seleccionado
                int position = 0;
                // The row position arrives as text in the id field; text that is not a number
                // falls back to row 0.
                try{	position = Integer.parseInt(myModelAux.getIdProducto());}catch (Exception e) {}
                new ActivarNotificacionAsyncTask().execute(new Integer[]{position, listaNotificacionesArray.get(position).getIdCampania()});

            }else if(accionARealizar == MOSTRAR_DESACTIVAR_NOTIFICACION_PERFIL){//desactivar notificacion de campaña seleccionado
                int position = 0;
                try{	position = Integer.parseInt(myModelAux.getIdProducto());}catch (Exception e) {}
                new DesactivarNotificacionAsyncTask().execute(new Integer[]{position, listaNotificacionesArray.get(position).getIdCampania()});

            }else if(accionARealizar == MOSTRAR_EDITAR_CONTACTO_PERFIL){//abrir dialogo para editar contacto
                launchCustomDialogContacto(ctx, getString(R.string.editar_contacto), ALERT_EDITAR_CONTACTO_FRECUENTE, myModelAux.getIdProducto(), myModelAux.getTituloBarra());
                //myModelAux.getIdProducto(): email contacto anterior, myModelAux.getTituloBarra: alias contacto anterior

            }else if(accionARealizar == MOSTRAR_BORRAR_CONTACTO_PERFIL){//borrar todos los contactos frecuentes
                // The confirmation comes back through processAfterDialog, which deletes only the
                // contact at indexContactoFrecuenteSel.
                launchConfirmDialog(ctx.getString(R.string.laboratorios_en_linea), getString(R.string.desea_borrar_contactos_frecuentes), MESSAGE_BORRAR_CONTACTO_FRECUENTE);

            }else if(accionARealizar == AUTOLOGIN){//desambiguar Acceso
                // The application context starts the disambiguation screen, then this activity
                // closes.
                Intent intent = new Intent(getApplicationContext(), DesambiguarAccedeActivity.class);
                startActivity(intent);
                finish();

            }else if(accionARealizar == MOSTRAR_CALENDARIO){//mostrar calendario
                mostrarCalendario();

            }else if(accionARealizar == MOSTRAR_EXPANDIR_COLAPSAR_CHEQUEO_PREVENTIVO){//mostrar detalle del titulo seleccionado
                mostrarDetalleTituloPadre();

            }

        }catch(Exception e){
            L.p(e.getMessage());
        }
    }

    /**
     * Loads a chart page into the embedded web view. The view is hidden while its settings and
     * client are replaced and shown once loadUrl has been called; the loading dialog opened by
     * ShowWebViewHistoricoTask is closed by onPageFinished or by an error callback.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void showWebViewHistorico(int accion, String url){
        try {
            L.p("showWebViewHistorico url: " + url);

            webview_comparativo.setVisibility(View.GONE);
            webview_comparativo.getSettings().setJavaScriptEnabled(true);
            webview_comparativo.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webview_comparativo.getSettings().setBuiltInZoomControls(false);
            webview_comparativo.getSettings().setPluginState(WebSettings.PluginState.ON);
            webview_comparativo.getSettings().setLoadWithOverviewMode(true);
            webview_comparativo.getSettings().setAppCacheEnabled(false);
            webview_comparativo.getSettings().setDomStorageEnabled(true);

            webview_comparativo.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (!isCalling) {
                        isCalling = true;
                    }
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Phone links open the dialer and the page reloads; mail links go to an email
                    // app; every other link stays in this web view. Returning true keeps WebView
                    // from handling the URL itself.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse(url));
                        // Without an app for the intent the exception is caught and the page
                        // reloads as usual.
                        try { startActivity(intent); } catch (ActivityNotFoundException e) { L.p(e.toString()); }
                        view.reload();
                        return true;

                    }else if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try { startActivity(intent); } catch (ActivityNotFoundException e) { L.p(e.toString()); }

                    }else {
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    closeProgressDialog();
                    isCalling = false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    System.out.println();
                }

                // This overload is the one WebView calls from API 23 on; closing the dialog here
                // keeps a failed page from leaving it open.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    closeProgressDialog();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // The dialog is closed before the superclass call, whose default behaviour
                    // cancels the load on an SSL error.
                    closeProgressDialog();
                    super.onReceivedSslError(view, handler, error);
                }
            });

            L.p("webView url: "+url);

            webview_comparativo.clearHistory();

            webview_comparativo.clearView();

            webview_comparativo.loadUrl(url);

            webview_comparativo.setVisibility(View.VISIBLE);

        }catch(Exception e){
            L.p(e.getMessage());
        }
    }

    /**
     * Shows listaEstudiosArray in the history list and sets the row click that opens a visit, then
     * opens the pending visit from settings if one is stored.
     */
    private void cargarDatosMisEstudios(){
        try {
            L.p("cargarDatosMisEstudios");

            listaEstudios.setAdapter(new SimpleAdapterVisita(ctx,listaEstudiosArray));

            listaEstudios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int posicion, long ident) {
                    // Row 0 is the header added in onCreate.
                    if(posicion == 0){
                        //nada
                    }else{
                        posicion--;
                        estudioSel = listaEstudiosArray.get(posicion);
                        Visita vAux;

                        // The filtered position is mapped back to the full list by idVisita,
                        // because ConfigConstants.visitaSeleccionada indexes the complete visit
                        // list. Example: filtered [V7, V9] from full [V5, V7, V9]; clicking row 2
                        // gives position 1, visit V9, full index 2.
                        for(int i = 0; i < listaEstudiosArrayFull.size(); i++){
                            vAux = listaEstudiosArrayFull.get(i);
                            if(estudioSel.getIdVisita().equals(vAux.getIdVisita())){
                                posicion = i;
                                break;
                            }
                        }
                        ConfigConstants.visitaSeleccionada = posicion;

                        mostrarDetalleEstudio(estudioSel);
                    }
                }
            });

            webview_comparativo.setVisibility(View.GONE);
            listaEstudios.setVisibility(View.VISIBLE);
            listaDetalleEstudio.setVisibility(View.GONE);
            listaDetalleEstudioCompleta.setVisibility(View.GONE);
            ocultarTeclado();

            String idVisitaPdte = SettingsUtils.getIdVisitaPdte (ctx);
            // The pending visit opens as soon as the list loads; DetalleVisitaAsyncTask clears the
            // stored id after a successful load so it is not opened again.
            if(idVisitaPdte.length() > 0) {
                if (listaEstudiosArray != null) {
                    Visita visitaAux;
                    for (int i = 0; i < listaEstudiosArray.size(); i++) {
                        visitaAux = listaEstudiosArray.get(i);
                        // The loop does not stop at a match; with unique ids only one visit opens.
                        if (idVisitaPdte.equalsIgnoreCase(visitaAux.getIdVisita())) {
                            estudioSel = visitaAux;
                            visitaSeleccionada = i;
                            ConfigConstants.visitaSeleccionada = visitaSeleccionada;
                            selectedTab = TAB_03;
                            mostrarDetalleEstudio(estudioSel);
                        }
                    }
                }
            }

            accionARealizar = MOSTRAR_LISTA_ESTUDIOS;// refrescar lista de estudios

        }catch(Exception e){ L.p(e.getMessage());}
    }

    /**
     * Hides the grey backdrop only.
     */
    public void goToCancelar(View v){
        L.p("goToCancelar");

        fondo_gris_menu_perfil.setVisibility(View.GONE);
    }

    /**
     * Reads the device contacts: one query for the contacts, then one email query per contact id.
     * Each email row becomes an entry with the display name as alias; rows with a null email are
     * dropped, so a contact with two addresses yields two entries.
     */
    public ArrayList<EmailUsuario> getNameEmailDetails() {
        ArrayList<EmailUsuario> contactos = new ArrayList<>();
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor curEmail = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (curEmail.moveToNext()) {
                    //to get the contact names
                    String name = curEmail.getString(curEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    L.p("Name :" + name);
                    String email = curEmail.getString(curEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    L.p("Email: " + email);
                    EmailUsuario contacto = new EmailUsuario();
                    contacto.setAlias(name);
                    contacto.setEmail(email);
                    if(email!=null){
                        contactos.add(contacto);
                    }
                }
                // Each per-contact cursor is closed before the next contact is read.
                curEmail.close();
            }
        }
        cur.close();
        return contactos;
    }

	/**
	 * Asks for confirmation with MESSAGE_SALIR; the profile menu closes at once, whatever the
	 * answer.
	 */
	public void goToCerrarSesion(View view)
	{		
		launchConfirmDialog(ctx.getString(R.string.laboratorios_en_linea), getString(R.string.message_salir), MESSAGE_SALIR);
			perfil_mostrar_cerrar_sesion.setVisibility(View.GONE);
			fondo_gris_menu_perfil.setVisibility(View.GONE);
	}

	public void goToCancelarCerrarSesion(View view)
	{	
		L.p("goToCancelarCerrarSesion");
			perfil_mostrar_cerrar_sesion.setVisibility(View.GONE);
			fondo_gris_menu_perfil.setVisibility(View.GONE);
		
	}

	/**
	 * Sets a list's height to fit its rows: items times tam_item plus (items − 1) times
	 * tam_divider, all multiplied by scaledDensity, which also carries the user's font scale.
	 * Example: 3 rows of 41 with divider 0 at scaledDensity 2.0 give 246 px; 0 rows give height 0.
	 */
	public static void ajustarLista(int items, ListView lista, int tam_item, int tam_divider) {
		
		float espaciovisible = items* tam_item;

		try 
		{

			// The int cast drops the fractional pixel.
			int tamanio = (int) (espaciovisible *dm.scaledDensity);
			if(items > 0){
				tamanio +=  (int) ((items-1)* tam_divider * dm.scaledDensity);
			}
			ViewGroup.LayoutParams pa = lista.getLayoutParams();
			pa.height = tamanio;
			lista.setLayoutParams(pa);
		} catch (Exception eSentencia) {
			L.p(eSentencia.getMessage());
		}
	}

    protected void acceptLaunch(int id)
    {
    }

    /**
     * Shows the strength meter for the level from Util.nivelSeguridadContrasena: levels 0 to 4 map
     * to seguridad_0 to seguridad_4, and any other value, higher or negative, shows seguridad_5.
     */
    private void pintarNivelSeguridad(String contrasena)
    {
    	int nivelSeguridad = Util.nivelSeguridadContrasena(contrasena);

		if(nivelSeguridad==0)
		{
			ivSeguridad.setImageResource(R.drawable.seguridad_0);
		}
		else 
		if(nivelSeguridad==1)
		{
			ivSeguridad.setImageResource(R.drawable.seguridad_1);
		}
		else 
		if(nivelSeguridad==2)
		{
			ivSeguridad.setImageResource(R.drawable.seguridad_2);
		}
		else 
		if(nivelSeguridad==3)
		{
			ivSeguridad.setImageResource(R.drawable.seguridad_3);
		}
		else 
		if(nivelSeguridad==4)
		{
			ivSeguridad.setImageResource(R.drawable.seguridad_4);
		}
		else
		{
			ivSeguridad.setImageResource(R.drawable.seguridad_5);
		}

    }

	public void goToAyudaUsuario(View view){
		L.p("goToAyudaUsuario");

		launchDialog(getString(R.string.laboratorios_en_linea),getString(R.string.registro_ayuda_usuario));
	
	}

	/**
	 * Opens the contact dialog in recipient mode with empty fields.
	 */
	public void goToAnadirEnviarResultados(View view){

		launchCustomDialogContacto(ctx, getString(R.string.anadir_nuevo_contacto), ALERT_ANADIR_CONTACTO_FRECUENTE_PARA, "", "");

	}

	public void goToFiltrosUltimaVisita(View view){
		

			definirEstadoBotonFiltroUltimaVisita();
		

	}

	/**
	 * Download and send share one checklist panel. The icon is switched first, and the list is
	 * rebuilt before the toggle so its emptiness check sees current data.
	 */
	public void goToDescargarUltimaVisita(View view){
		
		
		iv_enviar_compartir.setImageResource(R.drawable.descargar);
		 cargarListadoCompartir();
		definirEstadoBotonDescargarUltimaVisita();
		

	}

    /**
     * Same sequence as download, with the share icon.
     */
    public void goToEnviarUltimaVisita(View view){

		iv_enviar_compartir.setImageResource(R.drawable.compartir);
		cargarListadoCompartir();
		definirEstadoBotonEnviarUltimaVisita();


	}

	public void goToDetalleCompletaIndividual(View view){
		
			definirEstadoBotonCompletaIndividual();
	}

	/**
	 * Toggles the result filter panel. Either way an open download or send panel is closed too, so
	 * at most one of the three toolbar panels is open.
	 */
	private void definirEstadoBotonFiltroUltimaVisita() {
		
		if(layout_filtros.getVisibility() == View.VISIBLE){
			img_dashboard_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_azul);
			layout_dashboard_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			layout_filtros.setVisibility(View.GONE);
			layout_dashboard_boton_filtros_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_filtros.setVisibility(View.INVISIBLE);
		} else {
			layout_filtros.setVisibility(View.VISIBLE);
			img_dashboard_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_blanco);
			layout_dashboard_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_no_rounded);
			layout_dashboard_boton_filtros_separador.setVisibility(View.VISIBLE);
			layout_dashboard_borde_boton_filtros.setVisibility(View.VISIBLE);
		}
		
		if(isDashboardButtonDescargarSelected){
		
			layout_estudios_comp.setVisibility(View.GONE);
			img_dashboard_boton_descargar.setImageResource(R.drawable.icono_descargar_botonera_azul);
			layout_dashboard_boton_descargar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			isDashboardButtonDescargarSelected = false;
			layout_dashboard_boton_descargar_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_descargar.setVisibility(View.INVISIBLE);
			
		
		} 
		if(isDashboardButtonEnviarSelected){
		
			layout_estudios_comp.setVisibility(View.GONE);
			img_dashboard_boton_enviar.setImageResource(R.drawable.icono_enviar_botonera_azul);
			layout_dashboard_boton_enviar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			isDashboardButtonEnviarSelected = false;
			layout_dashboard_boton_enviar_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_enviar.setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Toggles the download panel after closing filter and send. It opens only when the share list
	 * has products, so with nothing finished the panel stays shut.
	 */
	private void definirEstadoBotonDescargarUltimaVisita() {
		
			
		if(layout_filtros.getVisibility() == View.VISIBLE){
			img_dashboard_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_azul);
			layout_dashboard_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			layout_filtros.setVisibility(View.GONE);
			layout_dashboard_boton_filtros_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_filtros.setVisibility(View.INVISIBLE);
		} 
		if(isDashboardButtonEnviarSelected){
		
			img_dashboard_boton_enviar.setImageResource(R.drawable.icono_enviar_botonera_azul);
			layout_dashboard_boton_enviar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			isDashboardButtonEnviarSelected = false;
			layout_dashboard_boton_enviar_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_enviar.setVisibility(View.INVISIBLE);
			
		
		} 
		if(isDashboardButtonDescargarSelected){
		
			layout_estudios_comp.setVisibility(View.GONE);
			img_dashboard_boton_descargar.setImageResource(R.drawable.icono_descargar_botonera_azul);
			layout_dashboard_boton_descargar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			isDashboardButtonDescargarSelected = false;
			layout_dashboard_boton_descargar_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_descargar.setVisibility(View.INVISIBLE);
			
		}
		else {
			
			if (listaProductosCompartir != null && !listaProductosCompartir.isEmpty()) {
				layout_estudios_comp.setVisibility(View.VISIBLE);
				img_dashboard_boton_descargar.setImageResource(R.drawable.icono_descargar_botonera_blanco);
				layout_dashboard_boton_descargar.setBackgroundResource(R.drawable.rect_button_filter_no_rounded);
				isDashboardButtonDescargarSelected = true;
				layout_dashboard_boton_descargar_separador.setVisibility(View.VISIBLE);
				layout_dashboard_borde_boton_descargar.setVisibility(View.VISIBLE);
			}
		}
		
	}

    /**
     * Toggles the send panel after closing filter and download, with the same non-empty
     * requirement.
     */
    private void definirEstadoBotonEnviarUltimaVisita() {

        if (layout_filtros.getVisibility() == View.VISIBLE) {
            img_dashboard_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_azul);
            layout_dashboard_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_rounded);
            layout_filtros.setVisibility(View.GONE);
            layout_dashboard_boton_filtros_separador.setVisibility(View.GONE);
            layout_dashboard_borde_boton_filtros.setVisibility(View.INVISIBLE);
        }
        if (isDashboardButtonDescargarSelected) {

            img_dashboard_boton_descargar.setImageResource(R.drawable.icono_descargar_botonera_azul);
            layout_dashboard_boton_descargar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
            isDashboardButtonDescargarSelected = false;
            layout_dashboard_boton_descargar_separador.setVisibility(View.GONE);
            layout_dashboard_borde_boton_descargar.setVisibility(View.INVISIBLE);


        }
        if (isDashboardButtonEnviarSelected) {

            layout_estudios_comp.setVisibility(View.GONE);
            img_dashboard_boton_enviar.setImageResource(R.drawable.icono_enviar_botonera_azul);
            layout_dashboard_boton_enviar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
            isDashboardButtonEnviarSelected = false;
            layout_dashboard_boton_enviar_separador.setVisibility(View.GONE);
            layout_dashboard_borde_boton_enviar.setVisibility(View.INVISIBLE);

        } else {
            if (listaProductosCompartir != null && !listaProductosCompartir.isEmpty()) {
                layout_estudios_comp.setVisibility(View.VISIBLE);
                img_dashboard_boton_enviar.setImageResource(R.drawable.icono_enviar_botonera_blanco);
                layout_dashboard_boton_enviar.setBackgroundResource(R.drawable.rect_button_filter_no_rounded);
                isDashboardButtonEnviarSelected = true;
                layout_dashboard_boton_enviar_separador.setVisibility(View.VISIBLE);
                layout_dashboard_borde_boton_enviar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Switches between the complete and the per-product view, closes the other toolbar panels and
     * stores the choice both in the access record and on the server.
     */
    private void definirEstadoBotonCompletaIndividual() {


		if(layout_filtros.getVisibility() == View.VISIBLE){
			img_dashboard_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_azul);
			layout_dashboard_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			layout_filtros.setVisibility(View.GONE);
			layout_dashboard_boton_filtros_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_filtros.setVisibility(View.INVISIBLE);
		} 
		if(isDashboardButtonEnviarSelected){
		
			layout_estudios_comp.setVisibility(View.GONE);
			img_dashboard_boton_enviar.setImageResource(R.drawable.icono_enviar_botonera_azul);
			layout_dashboard_boton_enviar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			isDashboardButtonEnviarSelected = false;
			layout_dashboard_boton_enviar_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_enviar.setVisibility(View.INVISIBLE);
		}
		if(isDashboardButtonDescargarSelected){
		
			layout_estudios_comp.setVisibility(View.GONE);
			img_dashboard_boton_descargar.setImageResource(R.drawable.icono_descargar_botonera_azul);
			layout_dashboard_boton_descargar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			isDashboardButtonDescargarSelected = false;
			layout_dashboard_boton_descargar_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_descargar.setVisibility(View.INVISIBLE);
			
		}

        String calltemplate;

        // The tag is prefixed with "" so a null tag reads as "null" and falls to the else branch,
        // which sets COMPLETA.
        if(("" + img_dashboard_boton_completa_individual.getTag()).equalsIgnoreCase("COMPLETA")) {
			img_dashboard_boton_completa_individual.setTag("INDIVIDUAL");
            calltemplate = "INDIVIDUAL";
			img_dashboard_boton_completa_individual.setImageResource(R.drawable.visualizacion_completa);
			if(selectedTab == TAB_01){
				listaUltimaVisita.setVisibility(View.VISIBLE);
				listaUltimaVisitaCompleta.setVisibility(View.GONE);
			} else {
				listaDetalleEstudio.setVisibility(View.VISIBLE);
				listaDetalleEstudioCompleta.setVisibility(View.GONE);
			}

			// The local template changes before the server answers; ModificarTemplateTask reacts
			// only to session expiry.
			ConfigConstants.accede.setTemplate(TemplateResultados.INDIVIDUAL);	

		} else {
			img_dashboard_boton_completa_individual.setTag("COMPLETA");
            calltemplate = "COMPLETA";
			img_dashboard_boton_completa_individual.setImageResource(R.drawable.visualizacion_individual);
			if(selectedTab == TAB_01) {
				listaUltimaVisita.setVisibility(View.GONE);
				listaUltimaVisitaCompleta.setVisibility(View.VISIBLE);
			} else {
				listaDetalleEstudio.setVisibility(View.GONE);
				listaDetalleEstudioCompleta.setVisibility(View.VISIBLE);
			}

			ConfigConstants.accede.setTemplate(TemplateResultados.COMPLETA);	
		}

        String idUsuario = ConfigConstants.accede.getIdUsuario();
        String token = ConfigConstants.accede.getToken();
        String[] parameters = new String[]{idUsuario, token, calltemplate};

        ModificarTemplateTask processTemplateTask = new ModificarTemplateTask();
        processTemplateTask.execute(parameters);

	}

	/**
	 * Builds the share checklist for the download and send panels: a select-all row first, then
	 * every finished product of the current tab, sized to at most half the free screen height.
	 */
	private void cargarListadoCompartir() {
		
		int contador_compartir = 0;
		try {
			if(selectedTab == TAB_01 && listaProductosArray != null){
				for(int i=0; i<listaProductosArray.size(); i++) {
                    ctx.getString(R.string.no_finalizado);
                    if (listaProductosArray.get(i).getFinalizada()) {
                        contador_compartir++;
                    }
				}
			} 
			if(selectedTab == TAB_03 && ConfigConstants.detalleVisitaCompleta1Nivel != null){
				for(int i=0; i<ConfigConstants.detalleVisitaCompleta1Nivel.size(); i++) {
                    ctx.getString(R.string.no_finalizado);

                    if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getTipo() == ConfigConstants.COMPLETA_PRODUCTO) {
                        if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getProducto().getFinalizada()) {

                            contador_compartir++;
                        }
                    }
				}
			}
			// When nothing is finished, the share list is emptied, so download and send keep their
			// panel shut; listaCheckEstudios is left untouched.
			if(contador_compartir == 0){
				listaProductosCompartir = new ArrayList<Producto>();
				Toast.makeText(ctx, getString(R.string.no_compartir), Toast.LENGTH_SHORT).show();
			} else {
				listaProductosCompartir = new ArrayList<Producto>();
				ConfigConstants.listaCheckEstudios = new ArrayList<>();
				// Synthetic row at index 0 with id SELECT_ALL; the id-collecting loops skip it by
				// starting at 1.
				Producto productoSelectAll = new Producto();
				productoSelectAll.setNombre(getString(R.string.select_all));
				productoSelectAll.setIdProducto(ConfigConstants.SELECT_ALL);
				productoSelectAll.setTipo(TipoProducto.LABORATORIO);
				listaProductosCompartir.add(productoSelectAll);

                if (selectedTab == TAB_01) {
					for (int i = 0; i < listaProductosArray.size(); i++) {
                        if (listaProductosArray.get(i).getFinalizada()) {

                            listaProductosCompartir.add(listaProductosArray.get(i));
                        }
					}
				}
				if (selectedTab == TAB_03) {
					for (int i = 0; i < ConfigConstants.detalleVisitaCompleta1Nivel.size(); i++) {

                        if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getTipo() == ConfigConstants.COMPLETA_PRODUCTO) {
                            if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getProducto().getFinalizada()) {
                                listaProductosCompartir.add(ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getProducto());
                            }
                        }
					}
				}
			
				// Sizing: full list height against half of the container minus 130 units of bars.
				// Example: 12 rows of 41 at scaledDensity 2.0 is 984 px; a 1500 px container
				// leaves 1500 − 260 = 1240, half is 620; 984 exceeds it, so 620 / 82 = 7 rows are
				// shown and the rest scroll.
				int tamanio_maximo_lista = (int) (listaProductosCompartir.size()*TAM_FILA_COMPARTIR_ENVIAR*dm.scaledDensity);
				int tamano_arribaYabajo = (int) (130.0F*dm.scaledDensity);
				int tamanio_maximo_pantalla = layout_01_ultima_visita.getHeight()-tamano_arribaYabajo;

				int tamanio_en_numero_celdas = listaProductosCompartir.size();
				if(tamanio_maximo_lista > tamanio_maximo_pantalla/2){
					int tamanio_ocupado = tamanio_maximo_pantalla/2;
					tamanio_en_numero_celdas = tamanio_ocupado/(int) (TAM_FILA_COMPARTIR_ENVIAR*dm.scaledDensity);
				}

				MenuPrincipal.ajustarLista(tamanio_en_numero_celdas, listaEstudiosComp, TAM_FILA_COMPARTIR_ENVIAR, TAM_SEPARADOR_COMPARTIR_ENVIAR);
				
				SimpleAdapterProductoCompartir adaptador = new SimpleAdapterProductoCompartir(ctx, listaProductosCompartir);
                adaptador.layout_compartirSeleccion = (LinearLayout) findViewById(R.id.layout_compartirSeleccion);
				listaEstudiosComp.setAdapter(adaptador);
        	    
			}	
		} catch (Exception e) {
			L.p(e.getMessage());
		}
		
	}

    /**
     * Toggles the history filter panel and its button look.
     */
    public void goToFiltrosHistorial(View v) {
        if (layout_historial_filtros.getVisibility() == View.VISIBLE) {
            layout_historial_filtros.setVisibility(View.GONE);
            layout_historial_borde_boton_filtros.setVisibility(View.GONE);
            layout_historial_boton_filtros_separador.setVisibility(View.GONE);
            layout_historial_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_rounded);
            img_historial_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_azul);
        } else {
            layout_historial_filtros.setVisibility(View.VISIBLE);
            layout_historial_borde_boton_filtros.setVisibility(View.VISIBLE);
            layout_historial_boton_filtros_separador.setVisibility(View.VISIBLE);
            layout_historial_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_no_rounded);
            img_historial_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_blanco);
        }
    }

    /**
     * Applies the history filters to the full visit list. The picked dates, in DD/MM/YYYY, are
     * rewritten as YYYY-MM-DD so a plain string comparison with the first ten characters of
     * fechaMuestra orders them by date.
     */
    public void goToBuscarHistorial(View v) {
        ocultarTeclado();
        goToFiltrosHistorial(v);

        String filtroDesde = tvDesde.getText().toString();
        String filtroHasta = tvHasta.getText().toString();
        String filtroNombreProducto = etNombreProducto.getText().toString();
        String filtroPeticion = etPeticion.getText().toString();

        // An invalid date pair stops the search with a toast.
        if (Util.compararFechas(filtroDesde, filtroHasta)) {
            if (!filtroDesde.isEmpty()) {
                filtroDesde = filtroDesde.substring(6, 10) + "-" + filtroDesde.substring(3, 5) + "-" + filtroDesde.substring(0, 2);
            }

            if (!filtroHasta.isEmpty()) {
                filtroHasta = filtroHasta.substring(6, 10) + "-" + filtroHasta.substring(3, 5) + "-" + filtroHasta.substring(0, 2);
            }


            /* Resetear lista */
            listaEstudiosArray = new ArrayList<Visita>();

            Visita vAux;
            for (int i = 0; i < listaEstudiosArrayFull.size(); i++) {
                vAux = listaEstudiosArrayFull.get(i);

                // Every filter must pass; an empty field passes everything, the product name is a
                // case-insensitive substring match, and the request id must equal the visit id
                // exactly.
                if ((filtroDesde.isEmpty() || vAux.getFechaMuestra().substring(0, 10).compareTo(filtroDesde) >= 0)
                        && (filtroHasta.isEmpty() || vAux.getFechaMuestra().substring(0, 10).compareTo(filtroHasta) <= 0)
                        && (filtroNombreProducto.isEmpty() || containsProducto(vAux.getProductos(), filtroNombreProducto))
                        && (filtroPeticion.isEmpty() || vAux.getIdVisita().equals(filtroPeticion))
                        ) {
                    listaEstudiosArray.add(vAux);
                }
            }

            // An empty result still replaces the list after the dialog.
            if (listaEstudiosArray.size() == 0) {
                if (SettingsUtils.getCategoria(ctx).equalsIgnoreCase(TipoCategoria.CHEQUEO.toString())) {
                    launchDialog(ctx.getString(R.string.laboratorios_en_linea), ctx.getString(R.string.no_encontrado_visitas_chequeo));

                } else {
                    launchDialog(ctx.getString(R.string.laboratorios_en_linea), ctx.getString(R.string.no_encontrado_visitas_laboratorio));

                }
            }

            cargarDatosMisEstudios();
        } else {
            Toast.makeText(ctx, getString(R.string.fechas_no_validas), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the result checkboxes to the products of the current tab. Each run restarts from a
     * deep copy of the unfiltered list, removes the tests that fail and refills the live list in
     * place so adapters holding it keep working; the complete-view adapters filter themselves
     * through setFiltros.
     */
    private void goToFiltrarCheckbox() {
        try {
            boolean isFiltroBajo = cb_filtro_bajo.isChecked();
            boolean isFiltroNormal = cb_filtro_normal.isChecked();
            boolean isFiltroAlto = cb_filtro_alto.isChecked();
            boolean isFiltroCritico = cb_filtro_critico.isChecked();
            boolean isFiltroGraficable = cb_filtro_graficable.isChecked();
            boolean isFiltroNoGraficable = cb_filtro_no_graficable.isChecked();

            // Level filtering applies with one to three level boxes checked; graficable filtering
            // applies when either chart box is checked.
            boolean filtrarNivel = (isFiltroBajo || isFiltroNormal || isFiltroAlto || isFiltroCritico);
            boolean filtrarGraficable = (isFiltroGraficable || isFiltroNoGraficable);

            // No se filtra por nivel si se seleccionan todos
            if (isFiltroBajo && isFiltroNormal && isFiltroAlto && isFiltroCritico) {
                filtrarNivel = false;
            }

            ArrayList<Producto> listaProductosArrayTmp = null;

            if (selectedTab == TAB_01) {
                if (listaProductosArray != null) {
                    // Cleared rather than replaced, because adapterListaUltimaVisita holds this
                    // same list object.
                    listaProductosArray.clear();
                    listaProductosArrayTmp = new Gson().fromJson(new Gson().toJson(listaProductosArrayFull), new TypeToken<ArrayList<Producto>>() {
                    }.getType());
                }
                if (adapterListaUltimaVisitaCompleta != null) {
                    adapterListaUltimaVisitaCompleta.setFiltros(isFiltroBajo, isFiltroNormal, isFiltroAlto, isFiltroCritico, isFiltroGraficable, isFiltroNoGraficable);
                    adapterListaUltimaVisitaCompleta.getFilter().filter("");
                }
            } else if (selectedTab == TAB_03) {
                if (listaProductosEstudioArray != null) {
                    listaProductosEstudioArray.clear();
                    listaProductosArrayTmp = new Gson().fromJson(new Gson().toJson(listaProductosEstudioArrayFull), new TypeToken<ArrayList<Producto>>() {
                    }.getType());
                }

                if (adapterListaDetalleEstudioCompleta != null) {
                    adapterListaDetalleEstudioCompleta.setFiltros(isFiltroBajo, isFiltroNormal, isFiltroAlto, isFiltroCritico, isFiltroGraficable, isFiltroNoGraficable);
                    adapterListaDetalleEstudioCompleta.getFilter().filter("");
                }
            }

            if (listaProductosArrayTmp != null) {

                Producto productoAux;
                Prueba pruebaAux;

                for (int i = 0; i < listaProductosArrayTmp.size(); i++) {
                    productoAux = listaProductosArrayTmp.get(i);
                    // Walks the tests backwards so remove(j) never shifts an index still to be
                    // visited. Example: tests BAJO, NORMAL, ALTO with only Alto checked: j=2
                    // stays, j=1 and j=0 are removed, leaving ALTO.
                    for (int j = productoAux.getPruebas().size() - 1; j >= 0; j--) {
                        pruebaAux = productoAux.getPruebas().get(j);

                        if (filtrarNivel && filtrarGraficable) {
                            if ((pruebaAux.getNivel() == NivelPrueba.BAJO && !isFiltroBajo) || (pruebaAux.getNivel() == NivelPrueba.NORMAL && !isFiltroNormal)
                                    || (pruebaAux.getNivel() == NivelPrueba.ALTO && !isFiltroAlto) || (pruebaAux.getNivel() == NivelPrueba.CRITICO && !isFiltroCritico)
                                    || (pruebaAux.getGraficable() && isFiltroNoGraficable) || (!pruebaAux.getGraficable() && isFiltroGraficable)
                                    ) {
                                listaProductosArrayTmp.get(i).getPruebas().remove(j);
                            }
                        } else if (filtrarNivel && !filtrarGraficable) {
                            if ((pruebaAux.getNivel() == NivelPrueba.BAJO && !isFiltroBajo) || (pruebaAux.getNivel() == NivelPrueba.NORMAL && !isFiltroNormal)
                                    || (pruebaAux.getNivel() == NivelPrueba.ALTO && !isFiltroAlto) || (pruebaAux.getNivel() == NivelPrueba.CRITICO && !isFiltroCritico)) {
                                listaProductosArrayTmp.get(i).getPruebas().remove(j);
                            }
                        } else if (!filtrarNivel && filtrarGraficable) {
                            if ((pruebaAux.getGraficable() && isFiltroNoGraficable) || (!pruebaAux.getGraficable() && isFiltroGraficable)) {
                                listaProductosArrayTmp.get(i).getPruebas().remove(j);
                            }
                        }

                        // When the selected product loses all its tests, every group is collapsed;
                        // in the individual template a no-results toast appears as well.
                        if (ConfigConstants.productoSeleccionado.equals((listaProductosArrayTmp.get(i).getIdProducto())) && listaProductosArrayTmp.get(i).getPruebas().size() <= 0) {
                            if (ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL) {
                                Toast.makeText(ctx, getString(R.string.no_hay_resultados), Toast.LENGTH_SHORT).show();
                            }

                            for (int k = 0; k < listaProductosArrayTmp.size(); k++) {
                                if (selectedTab == TAB_01) {
                                    listaUltimaVisita.collapseGroup(k);
                                } else if (selectedTab == TAB_03) {
                                    listaDetalleEstudio.collapseGroup(k);
                                }
                            }
                        }
                    }

                    if (selectedTab == TAB_01) {
                        listaProductosArray.add(listaProductosArrayTmp.get(i));
                    } else if (selectedTab == TAB_03) {
                        listaProductosEstudioArray.add(listaProductosArrayTmp.get(i));
                    }
                }

                // Both adapters are notified; the one for the other tab redraws unchanged data.
                if (adapterListaUltimaVisita != null) {
                    adapterListaUltimaVisita.notifyDataSetChanged();
                }

                if (adapterListaDetalleEstudio != null) {
                    adapterListaDetalleEstudio.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            L.p(e.toString());
        }
    }

    /**
     * Clears the history filters and shows every visit again from a fresh deep copy, so later
     * filtering cannot change listaEstudiosArrayFull.
     */
    public void goToLimpiarHistorial(View v) {
        ocultarTeclado();
        tvDesde.setText("");
        tvHasta.setText("");
        etNombreProducto.setText("");
        etPeticion.setText("");

        listaEstudiosArray = new Gson().fromJson(new Gson().toJson(listaEstudiosArrayFull), new TypeToken<ArrayList<Visita>>() {
        }.getType());
        cargarDatosMisEstudios();
    }

    /**
     * Unchecks the result filters and closes the dashboard toolbar. The panel is forced visible
     * and both flags set to true so that definirEstadoBotonFiltroUltimaVisita takes its closing
     * branches, leaving filter, download and send shut with their buttons in the unselected look.
     */
    private void resetearFiltrosVisita() {
        // CompoundButton notifies its listener only on an actual change, so only boxes that were
        // checked start a filter run, and isFiltrando lets just the first one through.
        cb_filtro_bajo.setChecked(false);
        cb_filtro_normal.setChecked(false);
        cb_filtro_alto.setChecked(false);
        cb_filtro_critico.setChecked(false);
        cb_filtro_graficable.setChecked(false);
        cb_filtro_no_graficable.setChecked(false);

        layout_filtros.setVisibility(View.VISIBLE);

        isDashboardButtonEnviarSelected = true;
        isDashboardButtonDescargarSelected = true;

        definirEstadoBotonFiltroUltimaVisita();
    }

    /**
     * Case-insensitive substring search over product names; a null or empty product list never
     * matches. Example: "abc" matches a product named "xABCy".
     */
    private boolean containsProducto(ArrayList<Producto> productos, String filtroNombreProducto) {
        if (productos == null || productos.size() == 0) {
            return false;
        }

        Producto pAux;
        for (int i = 0; i < productos.size(); i++) {
            pAux = productos.get(i);

            if (pAux.getNombre().toUpperCase().contains(filtroNombreProducto.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Abre el calendario para seleccionar la fecha.
     */
    public void mostrarCalendario() {
        // Opens the picker on today's date; the result arrives in onDateSet. dismissOnPause(false)
        // keeps it open across a pause.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setThemeDark(false);
        dpd.vibrate(false);
        dpd.dismissOnPause(false);
        dpd.showYearPickerFirst(false);
        dpd.setVersion(DatePickerDialog.Version.VERSION_1);
        dpd.setAccentColor(ctx.getResources().getColor(R.color.color_texto_verde_tabs));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    public void goToMenuLateral(View v) {
        L.p("goToMenuLateral");
    }

    /**
     * Envia o desacarga los productos seleccionados.
     */
    public void goDescargarEnviarListado(View v) {
        L.p("goDescargarEnviarListado");
        // Handler of the checklist's confirm button. Collects the checked rows' ids, skipping row
        // 0, and with at least one downloads them or opens the email form depending on which
        // toolbar panel is open; the toggle call closes that panel first. With neither panel open
        // nothing else happens.
        COMPARTIR_OPCION_SEL = COMPARTIR_LISTA_PRODUCTOS;

        try {
            if (!isOnline()) {
                Toast.makeText(ctx, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
            } else {
                idsCompartirResultados = "";

                ArrayList<String> idsSelec = new ArrayList<String>();
                for (int i = 1; i < ConfigConstants.listaCheckEstudios.size(); i++) {
                    if (ConfigConstants.listaCheckEstudios.get(i).isChecked() && i < listaProductosCompartir.size()) {
                        idsSelec.add(listaProductosCompartir.get(i).getIdProducto());
                    }
                }

                for (int i = 0; i < idsSelec.size(); i++) {
                    idsCompartirResultados += idsSelec.get(i) + ",";
                }

                if (idsCompartirResultados != "") {
                    idsCompartirResultados = idsCompartirResultados.substring(0, idsCompartirResultados.length() - 1);
                }

                if (idsCompartirResultados != null && !idsCompartirResultados.equals("")) {
                    if (isDashboardButtonDescargarSelected) {
                        definirEstadoBotonDescargarUltimaVisita();
                        descargarProducto();
                    } else if (isDashboardButtonEnviarSelected) {
                        definirEstadoBotonEnviarUltimaVisita();
                        mostrarCompartirResultados();
                    }
                } else {
                    Toast.makeText(ctx, getString(R.string.productos_no_seleccionados), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            L.p(e.getMessage());
        }
    }

    /**
     * Downloads the report PDF for idsCompartirResultados, named informe_ plus
     * Util.getFechaNombreInforme(). From Android 6 storage access must be granted at run time;
     * without it the permissions are requested and onRequestPermissionsResult repeats this call.
     */
    public void descargarProducto() {
        String productos = idsCompartirResultados;
        String idVisita = ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita();
        String idPaciente = ConfigConstants.pacienteSel.getIdPaciente();
        String token = ConfigConstants.accede.getToken();
        String idUsuario = ConfigConstants.accede.getIdUsuario();
        String nombreFichero = "informe_" + Util.getFechaNombreInforme() + ".pdf";
        isVerInformeCompleto = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //pedir permisos en tiempo de ejecución
            if (ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                new DescargarDocumentoAsyncTask().execute(idUsuario, token, idPaciente, idVisita, productos, nombreFichero, categoria);
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(ctx, ctx.getString(R.string.no_external_storage_permission), Toast.LENGTH_SHORT).show();

                }
                // Request code 112 must match the case in onRequestPermissionsResult. The
                // rationale toast appears only when the system asks for one, and the request is
                // made either way.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        112);
            }
        } else {
            // Before Android 6 the install-time grant suffices.
            new DescargarDocumentoAsyncTask().execute(idUsuario, token, idPaciente, idVisita, productos, nombreFichero, categoria);
        }
    }

    /**
     * Opens the full chequeo report through the same download path with idInformeChequeo, flagged
     * so a permission retry comes back here.
     */
    public void goToVerInforme(View v) {
        String productos = idInformeChequeo;
        String idVisita = ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita();
        String idPaciente = ConfigConstants.pacienteSel.getIdPaciente();
        String token = ConfigConstants.accede.getToken();
        String idUsuario = ConfigConstants.accede.getIdUsuario();
        String nombreFichero = "informe_" + Util.getFechaNombreInforme() + ".pdf";
        isVerInformeCompleto = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //pedir permisos en tiempo de ejecución
            if (ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                new DescargarDocumentoAsyncTask().execute(idUsuario, token, idPaciente, idVisita, productos, nombreFichero, categoria);
            } else {

                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(ctx, ctx.getString(R.string.no_external_storage_permission), Toast.LENGTH_SHORT).show();
                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        112);
            }
        } else {
            new DescargarDocumentoAsyncTask().execute(idUsuario, token, idPaciente, idVisita, productos, nombreFichero, categoria);
        }
    }

    /**
     * Only the first result, the write permission, is checked; the repeated call re-checks both
     * permissions before downloading.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 112: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isVerInformeCompleto) {
                        goToVerInforme(null);
                    } else {
                        descargarProducto();
                    }
                }
            }
        }
    }

	/**
	 * Shows the profile tab. Open sections are closed through their own toggles, the user data and
	 * both lists are reloaded, and the password section is hidden for internal medical accounts.
	 * With v null, as when a visit has no results, selectedTab and productoSel are kept.
	 */
	public void goTo04Perfil(View v) {
		try {
			ocultarTeclado();
			if (ConfigConstants.accede == null) {
				Toast.makeText(ctx, getString(R.string.no_datos), Toast.LENGTH_SHORT).show();
			} else {
				if (v != null) {
					selectedTab = TAB_04;
				}
				if (v != null) {
					productoSel = null;
				}
				layout_cabecera_cambiar_contrasena.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
				layout_cabecera_notificaciones_perfil.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
				layout_cabecera_contactos_perfil.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
				if (layout_cambiar_contrasena_hijo.getVisibility() == View.VISIBLE) {
					goToPerfilModificarContrasena(v);
				}
				if (listaNotificaciones.getVisibility() == View.VISIBLE) {
					goToPerfilNotificaciones(v);
				}
				if (listaContactosFrecuentes.getVisibility() == View.VISIBLE) {
					goToPerfilContactos(v);
				}
				goToCancelar(v);
				goToCancelarCerrarSesion(v);
				tituloHistorial.setText(ctx.getString(R.string.mi_cuenta));
				tituloHistorial.setTextSize(Util.getTituloTextSize(tituloHistorial.getText().toString()));
				tlfLlamada = "";
				cargarDatosPerfil();
				ivPacientes.setImageResource(R.drawable.icon_paciente_menu_active);
				ivUltimaVisita.setImageResource(R.drawable.icon_home_active);
				ivHistorial.setImageResource(R.drawable.icon_historial_menu_active);
				ivPerfil.setImageResource(R.drawable.icon_perfil_menu);
				tvPacientes.setTextColor(getResources().getColor(R.color.color_texto_verde_tabs));
				tvUltimaVisita.setTextColor(getResources().getColor(R.color.color_texto_verde_tabs));
				tvHistorial.setTextColor(getResources().getColor(R.color.color_texto_verde_tabs));
				tvPerfil.setTextColor(getResources().getColor(R.color.color_blanco));
				layout_00_pacientes.setVisibility(View.GONE);
				layout_01_ultima_visita.setVisibility(View.GONE);
				layout_03_estudios.setVisibility(View.GONE);
				layout_04_perfil.setVisibility(View.VISIBLE);
				if ("MEDICO".equalsIgnoreCase(ConfigConstants.accede.getTipo())
					&& ConfigConstants.interno) {
					layout_cambiar_contrasena.setVisibility(View.GONE);
					layout_cambiar_contrasena_hijo.setVisibility(View.GONE);
				}
				layout_tabs.setVisibility(View.VISIBLE);
				layout_select_all.setVisibility(View.GONE);
				layout_volver.setVisibility(View.GONE);
				layout_flecha_derecha.setVisibility(View.GONE);
				layout_boton_descargar.setVisibility(View.GONE);
				layout_cerrar_sesion.setVisibility(View.VISIBLE);
				layout_cancel.setVisibility(View.GONE);
				layout_cancel_enviar.setVisibility(View.GONE);
				layout_cancel_contactos.setVisibility(View.GONE);
				layout_enviar_resultados.setVisibility(View.GONE);
				layout_editar.setVisibility(View.GONE);
				layout_guardar.setVisibility(View.GONE);
				layout_compartirSeleccion.setVisibility(View.GONE);
				layout_compartir_xml.setVisibility(View.GONE);
				layout_estudios_comp.setVisibility(View.GONE);
				listaContactosComp.setVisibility(View.GONE);
				layoutVerPerfil.setVisibility(View.VISIBLE);
				layoutModificarPerfil.setVisibility(View.GONE);
				webview_comparativo.setVisibility(View.GONE);
				layout_boton_informe.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	/**
	 * Fills the profile from the selected patient for patient accounts, or from the doctor data
	 * otherwise, then rebuilds the notification and contact adapters on the current lists and
	 * resizes both. This rebuild is how newly fetched lists reach the screen.
	 */
	private void cargarDatosPerfil() {
		L.p("cargarDatosPerfil");
		if ("PACIENTE".equalsIgnoreCase(ConfigConstants.accede.getTipo())) {
			perfilNombrePaciente.setText(Util.formatString(ConfigConstants.pacienteSel.getNombre() + " " + ConfigConstants.pacienteSel.getApellidoPaterno() + " " + ConfigConstants.pacienteSel.getApellidoMaterno()));
			perfilEmail.setText(ConfigConstants.pacienteSel.getEmail());
			perfilNumExpedienteTexto.setText(getString(R.string.txt_exp));
			perfilNumExpediente.setText(ConfigConstants.pacienteSel.getIdPaciente());
			perfilTelefono.setText(ConfigConstants.pacienteSel.getTelefono());
			perfilFechaNac.setText(Util.formatearFecha(ConfigConstants.pacienteSel.getFechaNacimiento()));
			perfilEdad.setText(ConfigConstants.pacienteSel.getEdad());
			perfilPeso.setText(ConfigConstants.pacienteSel.getPeso());
			perfilAltura.setText(ConfigConstants.pacienteSel.getAltura());
			layout_perfil_fecha_edad.setVisibility(View.VISIBLE);
			layout_perfil_num_expediente.setVisibility(View.VISIBLE);
			layout_perfil_nombre_informe.setVisibility(View.GONE);
			layout_perfil_fecha_nacimiento.setVisibility(View.VISIBLE);
			layout_perfil_edad.setVisibility(View.VISIBLE);
		} else {
			perfilNombrePaciente.setText(Util.formatString(ConfigConstants.accede.getMedico().getNombre() + " " + ConfigConstants.accede.getMedico().getApellidoPaterno() + " " + ConfigConstants.accede.getMedico().getApellidoMaterno()));
			perfilEmail.setText(ConfigConstants.accede.getMedico().getEmail());
			perfilNumExpediente.setText("");
			perfilTelefono.setText(ConfigConstants.accede.getMedico().getTelefono());
			perfilFechaNac.setText(Util.formatearFecha(ConfigConstants.accede.getMedico().getFechaNacimiento()));
			perfilNombreInforme.setText(ConfigConstants.accede.getMedico().getNombreDoctorInforme());
			layout_perfil_fecha_edad.setVisibility(View.GONE);
			layout_perfil_num_expediente.setVisibility(View.GONE);
			layout_perfil_nombre_informe.setVisibility(View.VISIBLE);
			layout_perfil_fecha_nacimiento.setVisibility(View.GONE);
			layout_perfil_edad.setVisibility(View.GONE);
		}
		
		/// Listas notificaciones y contactos frecuentes
		ajustarLista(listaNotificacionesArray.size(), listaNotificaciones, TAM_FILA_NOTIFICACIONES, TAM_SEPARADOR_PERFIL);
		simpleAdapterNotificacion = new SimpleAdapterNotificacion(ctx, listaNotificacionesArray);
		listaNotificaciones.setAdapter(simpleAdapterNotificacion);
		ajustarLista(listaContactosFrecuentesArray.size(), listaContactosFrecuentes, TAM_FILA_CONTACTO, TAM_SEPARADOR_PERFIL);
		simpleAdapterContactosFrecuentes = new SimpleAdapterContacto(ctx, listaContactosFrecuentesArray);
		listaContactosFrecuentes.setAdapter(simpleAdapterContactosFrecuentes);
		
	}

	/**
	 * Switches the profile into edit mode with every input cleared, hidden and uncoloured; each
	 * caller then reveals only its own fields and tags lblGuardarCambios.
	 */
	private void resetearCamposModificarPerfil() {
		editTextUsuario.setText("");
		labelInfoUsuario.setText("");
		editTextEmail.setText("");
		editTextPassword.setText("");
		editTextVerificarPassword.setText("");
		editTextExpedienteVinculadoExpediente.setText("");
		editTextContactoFrecuenteAlias.setText("");
		editTextContactoFrecuenteEmail.setText("");
		editTextContactoEmergenciaAlias.setText("");
		editTextContactoEmergenciaNumero.setText("");
		editTextUsuario.setVisibility(View.GONE);
		linearUsuario.setVisibility(View.GONE);
		labelInfoUsuario.setVisibility(View.GONE);
		linearUsuarioFlag.setVisibility(View.GONE);
		editTextEmail.setVisibility(View.GONE);
		editTextPassword.setVisibility(View.GONE);
		editTextVerificarPassword.setVisibility(View.GONE);
		editTextExpedienteVinculadoExpediente.setVisibility(View.GONE);
		editTextContactoFrecuenteAlias.setVisibility(View.GONE);
		editTextContactoFrecuenteEmail.setVisibility(View.GONE);
		editTextContactoEmergenciaAlias.setVisibility(View.GONE);
		editTextContactoEmergenciaNumero.setVisibility(View.GONE);
		linearInfoPassword.setVisibility(View.GONE);
		labelInfoPassword.setVisibility(View.GONE);
		linearIconoAyuda.setVisibility(View.GONE);
		editTextUsuario.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextEmail.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextPassword.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextVerificarPassword.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextExpedienteVinculadoExpediente.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextContactoFrecuenteAlias.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextContactoFrecuenteEmail.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextContactoEmergenciaAlias.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextContactoEmergenciaNumero.setBackgroundResource(R.drawable.rect_text_edit_black);
		layoutVerPerfil.setVisibility(View.GONE);
		layoutModificarPerfil.setVisibility(View.VISIBLE);
		layout_volver.setVisibility(View.VISIBLE);
		perfil_mostrar_cerrar_sesion.setVisibility(View.GONE);
		fondo_gris_menu_perfil.setVisibility(View.GONE);
		layout_cerrar_sesion.setVisibility(View.VISIBLE);
		accionARealizar = MOSTRAR_MODIFICAR_PERFIL;
		perfilNombrePaciente.setText(getString(R.string.modificar_datos));
		layoutFechaNacPaciente.setVisibility(View.GONE);
	}

	public void goToPerfilModificarUsuario(View v) {
		L.p("goToPerfilModificarUsuario");
		// Tag "1" routes the save to MODIFICAR_USUARIO.
		lblGuardarCambios.setTag("1");
		lblGuardarCambios.setText(getString(R.string.guardar));
		resetearCamposModificarPerfil();
		editTextUsuario.setVisibility(View.VISIBLE);
		linearUsuario.setVisibility(View.VISIBLE);
		labelInfoUsuario.setVisibility(View.VISIBLE);
		linearUsuarioFlag.setVisibility(View.INVISIBLE);
	}

	public void goToPerfilModificarEmail(View v) {
		L.p("goToPerfilModificarEmail");
		// Tag "2" routes the save to MODIFICAR_EMAIL.
		lblGuardarCambios.setTag("2");
		lblGuardarCambios.setText(getString(R.string.guardar));
		resetearCamposModificarPerfil();
		editTextEmail.setVisibility(View.VISIBLE);
	}

	public void goToEnviarEmailPerfil(View v) {
		String emailTo = perfilEmail.getText().toString();
		openMail(emailTo);
	}

	/**
	 * An empty number does nothing; otherwise the number waits in tlfLlamada until the
	 * confirmation comes back as MESSAGE_GO_CALL_TLF.
	 */
	public void goToLlamarPerfilTelefono(View v) {
		tlfLlamada = perfilTelefono.getText().toString();
		if (tlfLlamada.length() > 0) {
			launchConfirmDialog(ctx.getString(R.string.laboratorios_en_linea), getString(R.string.llamada_tlf_continuar) + " " + tlfLlamada + "?", MESSAGE_GO_CALL_TLF);
		}
	}

	/**
	 * The dialog gets tipoAlert 0, which launchCustomDialogNombre does not read.
	 */
	public void goToEditarNombreInforme(View v) {
		launchCustomDialogNombre(ctx, getString(R.string.editar_nombre_informe), 0, perfilNombreInforme.getText().toString());
	}

	/**
	 * The three profile sections act as an accordion: opening one first closes the others through
	 * their toggles. The mutual calls stop because each is made only while the other section is
	 * visible, and that toggle hides it.
	 */
	public void goToPerfilModificarContrasena(View v) {
		if (listaContactosFrecuentes.getVisibility() == View.VISIBLE) {
			goToPerfilContactos(v);
		}
		if (listaNotificaciones.getVisibility() == View.VISIBLE) {
			goToPerfilNotificaciones(v);
		}
		if (layout_cambiar_contrasena_hijo.getVisibility() == View.VISIBLE) {
			layout_cambiar_contrasena_hijo.setVisibility(View.GONE);
			flechaCambiarContrasenaPerfil.setBackgroundResource(R.drawable.flecha_derecha);
			layout_cambiar_contrasena.setBackgroundResource(R.color.color_gris_fondo);
			layout_cabecera_cambiar_contrasena.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
			layout_guardar_contrasena_perfil.setVisibility(View.INVISIBLE);
		} else {
			layout_cambiar_contrasena_hijo.setVisibility(View.VISIBLE);
			flechaCambiarContrasenaPerfil.setBackgroundResource(R.drawable.flecha_abajo);
			layout_cambiar_contrasena.setBackgroundResource(R.color.color_blanco);
			layout_cabecera_cambiar_contrasena.setBackgroundResource(R.drawable.rect_estudio_desplegado);
			layout_guardar_contrasena_perfil.setVisibility(View.VISIBLE);
		}
	}

	public void goToPerfilNotificaciones(View v) {
		if (layout_cambiar_contrasena_hijo.getVisibility() == View.VISIBLE) {
			goToPerfilModificarContrasena(v);
		}
		if (listaContactosFrecuentes.getVisibility() == View.VISIBLE) {
			goToPerfilContactos(v);
		}
		if (listaNotificaciones.getVisibility() == View.VISIBLE) {
			listaNotificaciones.setVisibility(View.GONE);
			flechaNotificacionesPerfil.setBackgroundResource(R.drawable.flecha_derecha);
			layout_notificaciones_perfil.setBackgroundResource(R.color.color_gris_fondo);
			layout_cabecera_notificaciones_perfil.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
		} else {
			listaNotificaciones.setVisibility(View.VISIBLE);
			flechaNotificacionesPerfil.setBackgroundResource(R.drawable.flecha_abajo);
			layout_notificaciones_perfil.setBackgroundResource(R.color.color_blanco);
			layout_cabecera_notificaciones_perfil.setBackgroundResource(R.drawable.rect_estudio_desplegado);
		}
	}

	public void goToPerfilContactos(View v) {
		if (layout_cambiar_contrasena_hijo.getVisibility() == View.VISIBLE) {
			goToPerfilModificarContrasena(v);
		}
		if (listaNotificaciones.getVisibility() == View.VISIBLE) {
			goToPerfilNotificaciones(v);
		}
		if (listaContactosFrecuentes.getVisibility() == View.VISIBLE) {
			listaContactosFrecuentes.setVisibility(View.GONE);
			layout_guardar_contacto_perfil.setVisibility(View.INVISIBLE);
			flechaContactosPerfil.setBackgroundResource(R.drawable.flecha_derecha);
			layout_contactos_perfil.setBackgroundResource(R.color.color_gris_fondo);
			layout_cabecera_contactos_perfil.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
		} else {
			listaContactosFrecuentes.setVisibility(View.VISIBLE);
			layout_guardar_contacto_perfil.setVisibility(View.VISIBLE);
			flechaContactosPerfil.setBackgroundResource(R.drawable.flecha_abajo);
			layout_contactos_perfil.setBackgroundResource(R.color.color_blanco);
			layout_cabecera_contactos_perfil.setBackgroundResource(R.drawable.rect_estudio_desplegado);
		}
	}

  /**
   * Validates the two password fields: empty fields turn red, and two non-empty but different
   * values turn both red. Only equal non-empty values go on to the server check in
   * ValidarContraseniaAsyncTask; otherwise the collected message is shown.
   */
  public void goToGuardarContrasenaPerfil(View v)
  {
    ocultarTeclado();
    String nuevaContrasena = this.etNuevaContrasena.getText().toString();
    String repetirContrasena = this.etRepetirContrasena.getText().toString();
    boolean nuevaContrasenaOK = true;
    boolean repetirContrasenaOK = true;
    String mensajePopup = "";

    if (nuevaContrasena.isEmpty()) {
      nuevaContrasenaOK = false;
      this.lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
    } else {
      this.lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded);
    }

    if (repetirContrasena.isEmpty()) {
      repetirContrasenaOK = false;
      this.lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
    } else {
      this.lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded);
    }

    if ((!nuevaContrasenaOK) || (!repetirContrasenaOK)) {
      mensajePopup = getString(R.string.campos_no_completos);
    }

    // Example: "abc" and "abd" fail here; "abc" with an empty field only gets the
    // incomplete-fields message.
    if ((!nuevaContrasena.equals(repetirContrasena)) && 
      (nuevaContrasenaOK) && (repetirContrasenaOK)) {
      if (!mensajePopup.contains(getString(R.string.contrasena_diferentes)))
        mensajePopup = mensajePopup + getString(R.string.contrasena_diferentes);
      nuevaContrasenaOK = false;
      repetirContrasenaOK = false;
      this.lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
      this.lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
    }

    if ((nuevaContrasena.equals(repetirContrasena)) && (nuevaContrasenaOK) && 
      (repetirContrasenaOK)) {
      new ValidarContraseniaAsyncTask().execute(new String[] { 
        ConfigConstants.accede.getIdUsuario(), 
        ConfigConstants.accede.getTipo(), 
        ConfigConstants.accede.getToken(), nuevaContrasena, 
        repetirContrasena });
    } else {
      if (mensajePopup.contains("\n")) {
        mensajePopup = mensajePopup.substring(0, mensajePopup
          .lastIndexOf("\n"));
      }
      launchDialog(getString(R.string.laboratorios_en_linea), 
        mensajePopup);
    }
  }

  public void goToAnadirContacto(View v)
  {
    launchCustomDialogContacto(ctx, getString(R.string.anadir_nuevo_contacto), ALERT_ANADIR_CONTACTO_FRECUENTE, "", "");
  }

  public void goToPerfilAnadirExpedienteVinculado(View v)
  {
    // Tag "5" routes the save to ANADIR_EXPEDIENTE_VINCULADO.
    this.lblGuardarCambios.setTag("5");
    this.lblGuardarCambios.setText(getString(R.string.anadir));
    resetearCamposModificarPerfil();

    this.perfilNombrePaciente.setText(getString(R.string.anadir_nuevo_expediente));
    this.editTextExpedienteVinculadoExpediente.setVisibility(View.VISIBLE);

    layout_volver.setVisibility(View.VISIBLE);
    this.layout_cancel.setVisibility(View.GONE);
    this.layout_guardar.setVisibility(View.GONE);
  }

  public void goToPerfilAnadirContactoFrecuente(View v)
  {
    L.p("goToPerfilAnadirContactoFrecuente");
    // Tag "6" routes the save to ANADIR_CONTACTO_FRECUENTE.
    this.lblGuardarCambios.setTag("6");
    this.lblGuardarCambios.setText(getString(R.string.anadir));
    resetearCamposModificarPerfil();

    this.perfilNombrePaciente.setText(getString(R.string.anadir_nuevo_contacto));
    this.editTextContactoFrecuenteAlias.setVisibility(View.VISIBLE);
    this.editTextContactoFrecuenteEmail.setVisibility(View.VISIBLE);

    layout_volver.setVisibility(View.VISIBLE);
    this.layout_cancel.setVisibility(View.GONE);
    this.layout_guardar.setVisibility(View.GONE);
  }

  /**
   * Cancels profile editing by forcing the back arrow visible so goToVolver acts.
   */
  public void goToCancelarModificarDatos(View v)
  {
    ocultarTeclado();
    layout_volver.setVisibility(View.VISIBLE);
    goToVolver(v);
  }

  /**
   * Dispatches the profile save on the numeric tag of lblGuardarCambios; a missing or non-numeric
   * tag becomes 0, which matches no case.
   */
  public void goToPerfilGuardarCambios(View v) {
    ocultarTeclado();
    int caso = 0;
    try
    {
      caso = Integer.parseInt("" + this.lblGuardarCambios.getTag());
    } catch (Exception e) {
      L.p(e.toString());
    }
    switch (caso) {
    case MODIFICAR_USUARIO:
      goToPerfilGuardarCambiosUsuario(v);

      break;
    case MODIFICAR_EMAIL:
      goToPerfilGuardarCambiosEmail(v);

      break;
    case MODIFICAR_CONTRASENA:
      goToPerfilGuardarCambiosContrasena(v);

      break;
    case ANADIR_CONTACTO_FRECUENTE:
      goToPerfilGuardarCambiosContactoFrecuente(v);
    case 3:
    case ANADIR_EXPEDIENTE_VINCULADO:
    }
  }

  public void goToPerfilGuardarCambiosUsuario(View v)
  {
    L.p("goToPerfilGuardarCambiosUsuario");
  }

  public void goToPerfilGuardarCambiosEmail(View v) {
    L.p("goToPerfilGuardarCambiosEmail");
  }

  /**
   * Validates the password pair and, if every check passes, changes it with
   * ModificaContraseniaTask. Each problem adds one line ending in a newline, and the last newline
   * is cut before the dialog, so problems A and B show as two lines with nothing after B.
   */
  public void goToPerfilGuardarCambiosContrasena(View v) {
    String contrasena = this.editTextPassword.getText().toString();
    String verificarContrasena = this.editTextVerificarPassword.getText().toString();
    boolean contrasenaOK = true;
    boolean verificarContrasenaOK = true;
    String mensajePopup = "";

    if ((contrasena.isEmpty()) || (!Util.validarContrasena(contrasena))) {
      mensajePopup = mensajePopup + 
        getString(R.string.perfil_password_nueva_no_valido) + "\n";

      contrasenaOK = false;
    }

    if ((verificarContrasena.isEmpty()) || (!Util.validarContrasena(verificarContrasena))) {
      mensajePopup = mensajePopup + 
        getString(R.string.perfil_password_verificar_no_valido) + "\n";
      verificarContrasenaOK = false;
    }

    // The two entries must match exactly. Any other outcome, including one empty field, goes on
    // to the server check below.
    if ((!contrasena.isEmpty()) && (!verificarContrasena.isEmpty()) && 
      (!contrasena.equals(verificarContrasena))) {
      mensajePopup = mensajePopup + 
        getString(R.string.perfil_password_diferentes) + "\n";

      contrasenaOK = false;
      verificarContrasenaOK = false;
    }
    else {
      // The server check runs on the calling thread with the first patient's id; a non-empty
      // answer is an error text.
      String result = WebServicesManager.validarContrasenia(ctx, 
        ConfigConstants.accede.getIdUsuario(), 
        ConfigConstants.accede.getPacientes().get(
        0).getIdPaciente(), 
        ConfigConstants.accede.getToken(), contrasena);
      if (!result.isEmpty()) {
        mensajePopup = mensajePopup + result + "\n";
        contrasenaOK = false;
        verificarContrasenaOK = false;
      }
    }

    if (!contrasena.isEmpty()) {
      if (!Util.validarContrasena(contrasena)) {
        // The contains checks keep the same message from being added twice.
        if (!mensajePopup
          .contains(getString(R.string.perfil_password_nueva_no_valido))) {
          mensajePopup = mensajePopup + 
            getString(R.string.perfil_password_nueva_no_valido) + "\n";
        }


        contrasenaOK = false;
      }
    }

    if (!verificarContrasena.isEmpty()) {
      if (!Util.validarContrasena(verificarContrasena)) {
        if (!mensajePopup
          .contains(getString(R.string.perfil_password_nueva_no_valido))) {
          mensajePopup = mensajePopup + 
            getString(R.string.perfil_password_nueva_no_valido) + 
            "\n";
        }

        verificarContrasenaOK = false;
      }
    }

    if (contrasenaOK)
      this.editTextPassword.setBackgroundResource(R.drawable.rect_text_edit_black);
    else {
      this.editTextPassword.setBackgroundResource(R.drawable.rect_text_edit_red);
    }
    if (verificarContrasenaOK)
      this.editTextVerificarPassword
        .setBackgroundResource(R.drawable.rect_text_edit_black);
    else {
      this.editTextVerificarPassword
        .setBackgroundResource(R.drawable.rect_text_edit_red);
    }

    // Only an empty message lets the change go ahead.
    if (mensajePopup.trim().equalsIgnoreCase(""))
    {
      new ModificaContraseniaTask().execute(new String[] {
        ConfigConstants.pacienteSel.getIdPaciente(), contrasena, 
        verificarContrasena, ConfigConstants.token });
    } else {
      if (mensajePopup.contains("\n")) {
        mensajePopup = mensajePopup.substring(0, mensajePopup
          .lastIndexOf("\n"));
      }
      launchDialog(getString(R.string.laboratorios_en_linea), 
        mensajePopup);
    }
  }

  /**
   * Validates a new frequent contact and adds it to the local list only; no server call is made
   * here. An email equal to the patient's own or to an existing contact, in any letter case, is
   * refused with a toast.
   */
  public void goToPerfilGuardarCambiosContactoFrecuente(View v) {
    String alias = this.editTextContactoFrecuenteAlias.getText().toString();
    String email = this.editTextContactoFrecuenteEmail.getText().toString();

    boolean aliasOK = true;
    boolean emailOK = true;
    String mensajePopup = "";

    if (alias.isEmpty()) {
      mensajePopup = mensajePopup + 
        getString(R.string.perfil_nombre_no_valido) + "\n";

      aliasOK = false;
    }

    if ((email.isEmpty()) || (!Util.validarEmail(email))) {
      mensajePopup = mensajePopup + 
        getString(R.string.email_no_valido) + "\n";
      emailOK = false;
    }

    if (aliasOK)
      this.editTextContactoFrecuenteAlias
        .setBackgroundResource(R.drawable.rect_text_edit_black);
    else {
      this.editTextContactoFrecuenteAlias
        .setBackgroundResource(R.drawable.rect_text_edit_red);
    }
    if (emailOK)
      this.editTextContactoFrecuenteEmail
        .setBackgroundResource(R.drawable.rect_text_edit_black);
    else {
      this.editTextContactoFrecuenteEmail
        .setBackgroundResource(R.drawable.rect_text_edit_red);
    }

    if (mensajePopup.trim().equalsIgnoreCase(""))
    {
      if (listaContactosFrecuentesContienePaciente(email)) {
        Toast.makeText(this, getString(R.string.email_ya_en_contactos_frecuentes), Toast.LENGTH_SHORT)
          .show();
      } else {
        EmailUsuario vinculacion = new EmailUsuario();
        vinculacion.setAlias(alias);
        vinculacion.setEmail(email);
        this.listaContactosFrecuentesArray.add(vinculacion);
        ocultarTeclado();
        layout_volver.setVisibility(View.VISIBLE);
        // Back from the edit form, then the profile lists are rebuilt so the new contact appears.
        goToVolver(v);

        cargarDatosPerfil();
      }
    } else {
      if (mensajePopup.contains("\n")) {
        mensajePopup = mensajePopup.substring(0, mensajePopup
          .lastIndexOf("\n"));
      }
      launchDialog(getString(R.string.laboratorios_en_linea), 
        mensajePopup);
    }
  }

  public void goToAyudaContrasenaPerfil(View v) {
    L.p("goToAyudaContrasenaPerfil");
    launchDialog(getString(R.string.laboratorios_en_linea), 
      getString(R.string.registro_ayuda_contrasena));
  }

  private void cargarMensajeInterpretacion(String mensajeInterpretacion)
  {
    if (TextUtils.isEmpty(mensajeInterpretacion))
      this.tvMensajeInterpretacion.setText("");
    else
      this.tvMensajeInterpretacion.setText(mensajeInterpretacion);
  }

  /**
   * Reloads the contacts from the server after an add, edit or delete so the local list matches
   * it.
   */
  private void actualizarListaContactos()
  {
    new ObtenerContactosAsyncTask().execute(new String[0]);
  }

  /**
   * True when the email, compared without case, is the patient's own or already a frequent
   * contact.
   */
  private boolean listaContactosFrecuentesContienePaciente(String email)
  {
    if ((ConfigConstants.pacienteSel.getEmail() != null) && 
      (ConfigConstants.pacienteSel.getEmail()
      .equalsIgnoreCase(email)))
      return true;
    for (int i = 0; i < this.listaContactosFrecuentesArray.size(); i++) {
      EmailUsuario pAux = this.listaContactosFrecuentesArray.get(i);
      if (pAux.getEmail().equalsIgnoreCase(email)) {
        return true;
      }
    }
    return false;
  }

  public void goToMostrarCerrarSesion(View v)
  {
    L.p("goToMostrarCerrarSesion");
    // The menu and its grey backdrop are always switched together.
    if (this.perfil_mostrar_cerrar_sesion.getVisibility() == View.VISIBLE) {
      this.perfil_mostrar_cerrar_sesion.setVisibility(View.GONE);
      fondo_gris_menu_perfil.setVisibility(View.GONE);
    } else {
      this.perfil_mostrar_cerrar_sesion.setVisibility(View.VISIBLE);
      fondo_gris_menu_perfil.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Closes the menu, switches the bottom bar to the cancel button and reloads the profile.
   */
  public void goToEditarPerfil(View v)
  {
    this.perfil_mostrar_cerrar_sesion.setVisibility(View.GONE);
    fondo_gris_menu_perfil.setVisibility(View.GONE);

    this.layout_editar.setVisibility(View.GONE);

    this.layout_cancel.setVisibility(View.VISIBLE);
    this.layout_cancel_enviar.setVisibility(View.GONE);
    this.layout_cancel_contactos.setVisibility(View.GONE);
    this.layout_enviar_resultados.setVisibility(View.GONE);
    this.layout_guardar.setVisibility(View.GONE);
    this.layout_cerrar_sesion.setVisibility(View.VISIBLE);

    cargarDatosPerfil();
  }

  /**
   * Closes the menu and restores the bottom bar; no data is sent.
   */
  public void goToGuardarCambiosPerfil(View v) {
    this.perfil_mostrar_cerrar_sesion.setVisibility(View.GONE);
    fondo_gris_menu_perfil.setVisibility(View.GONE);

    this.layout_editar.setVisibility(View.GONE);

    this.layout_cancel.setVisibility(View.GONE);
    this.layout_cancel_enviar.setVisibility(View.GONE);
    this.layout_cancel_contactos.setVisibility(View.GONE);
    this.layout_enviar_resultados.setVisibility(View.GONE);
    this.layout_guardar.setVisibility(View.GONE);
    this.layout_cerrar_sesion.setVisibility(View.VISIBLE);
  }

  /**
   * Emergency contacts go through the frequent-contact save path with no previous email.
   */
  public void goToPerfilAnadirContactoEmergencia(View v) {
    launchCustomDialogContacto(ctx, getString(R.string.anadir_contacto_emergencia), ALERT_ANADIR_CONTACTO_FRECUENTE, "", "");
  }

  /**
   * Contact dialog shared by add, edit and add-recipient. It cannot be dismissed without a button;
   * accept marks invalid fields in red with a toast, or closes the dialog and acts on tipoAlert.
   * The ctx parameter shadows the static field.
   */
  public void launchCustomDialogContacto(final Context ctx, String titulo, final int tipoAlert, final String emailAnterior, final String aliasAnterior)
  {
    try
    {
      final Dialog dialog = new Dialog(ctx, R.style.cust_dialog);
      dialog.setContentView(R.layout.custom_alert_editar_contacto);
      dialog.setTitle(titulo);
      dialog.getWindow().setBackgroundDrawableResource(
        R.color.color_gris_fondo);
      dialog.setCancelable(false);

      final EditText etAlias = (EditText)dialog.findViewById(R.id.et_alias_custom_alert);
      final EditText etEmail = (EditText)dialog.findViewById(R.id.et_email_custom_alert);
      final LinearLayout ly_alias_custom_alert = (LinearLayout)dialog.findViewById(R.id.ly_alias_custom_alert);
      final LinearLayout ly_email_custom_alert = (LinearLayout)dialog.findViewById(R.id.ly_email_custom_alert);

      etEmail.setText(emailAnterior);
      etAlias.setText(aliasAnterior);

      LinearLayout layout_check_contacto = (LinearLayout)dialog.findViewById(R.id.layout_check_contacto);
      final CheckBox check_contacto = (CheckBox)dialog.findViewById(R.id.check_contacto);

      // The "save as contact" checkbox is only offered when adding a recipient (tipoAlert 3)
      if (tipoAlert == ALERT_ANADIR_CONTACTO_FRECUENTE_PARA) {
        layout_check_contacto.setVisibility(View.VISIBLE);
      }
      else {
        layout_check_contacto.setVisibility(View.GONE);
      }

      Button dialogCancelarButton = (Button)dialog.findViewById(R.id.btn_cancelar_custom_alert);

      dialogCancelarButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      Button dialogAceptarButton = (Button)dialog.findViewById(R.id.btn_aceptar_custom_alert);

      dialogAceptarButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v) {
          ocultarTeclado();
          String email = etEmail.getText().toString();
          String alias = etAlias.getText().toString();

          if ((email.isEmpty()) || (alias.isEmpty()) || 
            (!Util.validarEmail(email)))
          {
            if ((email.isEmpty()) || (!Util.validarEmail(email)))
              ly_email_custom_alert
                .setBackgroundResource(R.drawable.rect_edittext_rounded_red);
            else
              ly_email_custom_alert
                .setBackgroundResource(R.drawable.rect_edittext_rounded);
            if (alias.isEmpty())
              ly_alias_custom_alert
                .setBackgroundResource(R.drawable.rect_edittext_rounded_red);
            else {
              ly_alias_custom_alert
                .setBackgroundResource(R.drawable.rect_edittext_rounded);
            }
            Toast.makeText(ctx, MenuPrincipal.this.getString(R.string.datos_no_validos), Toast.LENGTH_SHORT).show();
          }
          else
          {
            dialog.dismiss();

            // The dialog is already closed when the offline check fails, so the entered data is
            // discarded with the toast.
            if (!MenuPrincipal.this.isOnline()) {
              Toast.makeText(MenuPrincipal.this.getApplicationContext(), 
                MenuPrincipal.this.getString(R.string.no_conexion), Toast.LENGTH_SHORT)
                .show();
            } else if (tipoAlert == ALERT_ANADIR_CONTACTO_FRECUENTE) {
              new GuardarContactoAsyncTask().execute(new String[] { "", email, alias });

            }
            else if (tipoAlert == ALERT_EDITAR_CONTACTO_FRECUENTE) {
              // Editing sends the old email so the server can find the contact to replace.
              new GuardarContactoAsyncTask().execute(new String[] { emailAnterior, email, alias });
            }
            else if (tipoAlert == ALERT_ANADIR_CONTACTO_FRECUENTE_PARA) {
              // The recipient is saved on the server only when the box is checked; it is added to
              // the form either way.
              if (check_contacto.isChecked()) {
                new GuardarContactoAsyncTask().execute(new String[] { "", email, alias });
              }
              editTextFiltroPara.setText("");
              listaContactosFrecuentesCompartirArray.add(new EmailUsuario(email, alias));
              // A checked box is appended to ConfigConstants.listaCheckPara so its last index
              // matches the contact just added to the copy; passing that index as both bounds
              // makes Util.seleccionarPara select only this recipient.
              CheckBox checkboxAux = new CheckBox(ctx);
              checkboxAux.setChecked(true);
              ConfigConstants.listaCheckPara.add(checkboxAux);
              Util.seleccionarPara(ctx, listaContactosFrecuentesCompartirArray, 
                ConfigConstants.listaCheckPara.size() - 1, 
                ConfigConstants.listaCheckPara.size() - 1, 
                true, 
                editTextPara, 
                layout_para, 
                simpleAdapterContactoPara);
            }
          }
        }
      });
      dialog.show();
    }
    catch (Exception e) {
      L.p(e.toString());
    }
  }

	/**
	 * Dialog for the doctor's report name. On accept the name goes into the access record and the
	 * label before ModificaMedicoAsyncTask reports the server outcome.
	 */
	public void launchCustomDialogNombre(final Context ctx, String titulo, final int tipoAlert, String aliasAnterior) {

        try {

            // custom dialog
            final Dialog dialog = new Dialog(ctx, R.style.cust_dialog);
            dialog.setContentView(R.layout.custom_alert_editar_nombre);
            dialog.setTitle(titulo);
            dialog.getWindow().setBackgroundDrawableResource(R.color.color_gris_fondo);
            dialog.setCancelable(false);

            final EditText et_nombre_custom_alert = (EditText) dialog.findViewById(R.id.et_nombre_custom_alert);
            et_nombre_custom_alert.setText(aliasAnterior);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layout_check_contacto);

            // CUSTOM BOTÓN CANCELAR
            Button dialogCancelarButton = (Button) dialog.findViewById(R.id.btn_cancelar_custom_alert);
            dialogCancelarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // CUSTOM BOTÓN ACEPTAR
            Button dialogAceptarButton = (Button) dialog.findViewById(R.id.btn_aceptar_custom_alert);
            dialogAceptarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ocultarTeclado();

                    String nombreDoctorInforme = et_nombre_custom_alert.getText().toString();

                    if (nombreDoctorInforme.isEmpty()) {

                        Toast.makeText(ctx, getString(R.string.datos_no_validos), Toast.LENGTH_SHORT).show();

                    } else {

                        dialog.dismiss();

                        ConfigConstants.accede.getMedico().setNombreDoctorInforme(nombreDoctorInforme);
                        perfilNombreInforme.setText(nombreDoctorInforme);

                        String idUsuario = ConfigConstants.accede.getIdUsuario();
                        String token = ConfigConstants.accede.getToken();

                        // Llamada webservice
                        new ModificaMedicoAsyncTask().execute(idUsuario, token, nombreDoctorInforme);
                    }
                }
            });

            // now that the dialog is set up, it's time to show it
            dialog.show();

        } catch (Exception e) {
            L.p(e.toString());
        }
    }

    /**
     * Writes the picked date as dd/MM/yyyy into the from or to field named by DATE_CURRENT: on the
     * patient search fragment when that tab is visible, else on the history filter.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        // monthOfYear is zero-based, as Calendar.MONTH expects.
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        String myFormat = "dd/MM/yyyy";
        // Locale.US keeps the digits ASCII whatever the device language, so goToBuscarHistorial
        // can cut the text by position.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        String fechaStr = sdf.format(calendar.getTime());

		boolean isPacientesVisible = false;

		// Fecha "desde"
		if (DATE_CURRENT == DATE_DESDE) {

			isPacientesVisible = layout_00_pacientes.getVisibility() == View.VISIBLE;

            if (isPacientesVisible) {
				fragment_00_pacientes.tvDesdePacientes.setText(fechaStr);

			}else {
				tvDesde.setText(fechaStr);
			}

		} else {

			isPacientesVisible = layout_00_pacientes.getVisibility() == View.VISIBLE;

			if (isPacientesVisible) {
				fragment_00_pacientes.tvHastaPacientes.setText(fechaStr);
			} else {
				tvHasta.setText(fechaStr);
			}

		}
	}

    // Buscar pacientes
    public void goToBuscarPacientes(View v) {
        fragment_00_pacientes.borrarListado();
        fragment_00_pacientes.goToBuscarPacientes(v);
    }

    // Limpiar campos busqueda pacientes
    public void goToLimpiarPacientes(View v) {
        fragment_00_pacientes.goToLimpiarPacientes(v);
    }

    // Mostrar filtros avanzados
    public void goToMostrarFiltrosAvanzados(View v) {
        fragment_00_pacientes.goToMostrarFiltrosAvanzados(v);
    }

    // GO TO FILTROS BARRA INFERIOR
    public void goToFiltrosPacientes(View v) {
        fragment_00_pacientes.goToFiltrosPacientes(v);
    }

    /**
     * Index of the first finished product, or -1 for a null list or none finished; the visit
     * loaders expand that group.
     */
    private int obtenerPrimeroFinalizado(ArrayList<Producto> arrayProductos) {

        int result = -1;

        if (arrayProductos != null) {

            try {
                for (int i = 0; i < arrayProductos.size(); i++) {
                    Producto pAux = arrayProductos.get(i);
                    if (pAux.getFinalizada()) {
                        return i;
                    }
                }
            }
            catch (Exception e) {
                L.p(e.toString());
            }
        }
        return result;
    }

    /**
     * Stores the chosen view template on the server behind a loading dialog.
     */
    private class ModificarTemplateTask extends AsyncTask<String, Void, Void> {

        ModificarTemplate modificarTemplate;

        protected void onPreExecute() {

            if (!isFinishing()) {
                showLoadingDialog(getString(R.string.txt_loading),
                        MenuPrincipal.this, false);
            }
        }

        protected Void doInBackground(String... param) {

            try {

                String idUsuario = param[0];
                String token = param[1];
                String template = param[2];

                modificarTemplate = WebServicesManager.modificarTemplate(ctx, idUsuario, token, template);

            } catch (Exception e) {
                L.p(e.getMessage());
            }
            return null;
        }

        protected void onPostExecute(Void unused) {

            try {

                closeProgressDialog();

                // Only session expiry is acted on; other answers are ignored.
                if (modificarTemplate.getCode() == ConfigConstants.SESSION_EXPIRED) {

                    Util.sesionExpiredDoAutologin();
                }

            } catch (Exception e) {

                L.p(e.getMessage());
            }
        }
    }

	/**
	 * Stores the doctor's report name on the server; a null response means no connection, "OK"
	 * confirms, anything else shows the server error.
	 */
	private class ModificaMedicoAsyncTask extends AsyncTask<String, Void, Void> {

        ModificaMedico modifica;

        protected void onPreExecute() {

        }

        protected Void doInBackground(String... param) {

            try {

                String idUsuario = param[0];
                String token = param[1];
                String nombreDoctorInforme = param[2];

                modifica = WebServicesManager.modificaMedico(ctx, idUsuario, token, nombreDoctorInforme);

            } catch (Exception e) {
                L.p(e.getMessage());
            }
            return null;
        }

        protected void onPostExecute(Void unused) {

            try {

                if (modifica == null) {

                    Toast.makeText(ctx, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();

                } else if (modifica.getCode() == ConfigConstants.SESSION_EXPIRED) {

                    // Sesión expirada: autologin
                    Util.sesionExpiredDoAutologin();

                } else {

                    if (modifica.getResult().equalsIgnoreCase("OK")) {

                        Toast.makeText(ctx, getString(R.string.nombre_informe_modificado), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(ctx, modifica.getError(), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                L.p(e.getMessage());
            }
        }
    }

	/**
	 * Turns off a notification campaign. The row position travels with the campaign id so
	 * onPostExecute can update that row.
	 */
	private class DesactivarNotificacionAsyncTask extends
			AsyncTask<Integer, Void, Void> {

		DesactivarCampana desactivarCampana = null;

		int position = -1;

		protected void onPreExecute() {

			if (!isFinishing()) {
				showLoadingDialog(getString(R.string.txt_loading),
						MenuPrincipal.this, false);
			}
		}

		protected Void doInBackground(Integer... param) {

			position = param[0];
			String idCampana = "" + param[1];

			desactivarCampana = WebServicesManager.desactivarCampana(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.accede.getToken(), idCampana);

			return null;
		}

		protected void onPostExecute(Void unused) {

			closeProgressDialog();

			if (desactivarCampana.getCode() == ConfigConstants.SESSION_EXPIRED) {
				Util.sesionExpiredDoAutologin();
			} else {

				// A null or empty error from the server is taken as success; no answer at all
				// (code 0) is not.
				String mensajeError = "";

				if (desactivarCampana != null && desactivarCampana.getError() != null) {
					mensajeError = desactivarCampana.getError();
				}
				if (desactivarCampana.getCode() == 0) {
					mensajeError = getString(R.string.no_conexion);
				}

				if (mensajeError.length() > 0) {

					Toast.makeText(ctx, mensajeError, Toast.LENGTH_SHORT).show();

				} else {

					Toast.makeText(ctx, getString(R.string.notificacion_desactivada), Toast.LENGTH_SHORT).show();

					// The row is changed locally only after the server accepted.
					listaNotificacionesArray.get(position).setActiva(false);

					if (simpleAdapterNotificacion != null) {
						simpleAdapterNotificacion.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Turns on a notification campaign, with the same error rules as
	 * DesactivarNotificacionAsyncTask.
	 */
	private class ActivarNotificacionAsyncTask extends
			AsyncTask<Integer, Void, Void> {

		ActivarCampana activarCampana = null;

		int position = -1;

		protected void onPreExecute() {

			if (!isFinishing()) {
				showLoadingDialog(getString(R.string.txt_loading),
						MenuPrincipal.this, false);
			}
		}

		protected Void doInBackground(Integer... param) {

			position = param[0];
			String idCampana = "" + param[1];

			activarCampana = WebServicesManager.activarCampana(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.accede.getToken(), idCampana);

			return null;
		}

		protected void onPostExecute(Void unused) {

			closeProgressDialog();

			if (activarCampana.getCode() == ConfigConstants.SESSION_EXPIRED) {
				Util.sesionExpiredDoAutologin();
			} else {

				String mensajeError = "";

				if (activarCampana != null && activarCampana.getError() != null) {
					mensajeError = activarCampana.getError();
				}
				if (activarCampana.getCode() == 0) {
					mensajeError = getString(R.string.no_conexion);
				}

				if (mensajeError.length() > 0) {
					Toast.makeText(ctx, mensajeError, Toast.LENGTH_SHORT)
							.show();
				} else {

					Toast.makeText(ctx, getString(R.string.notificacion_activada), Toast.LENGTH_SHORT).show();

					listaNotificacionesArray.get(position).setActiva(true);

					if (simpleAdapterNotificacion != null) {
						simpleAdapterNotificacion.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Deletes a frequent contact by email; success reloads the list from the server.
	 */
	private class EliminarContactoAsyncTask extends
			AsyncTask<String, Void, Void> {

		EliminarContacto eliminarContacto;

		String email = "";

		protected void onPreExecute() {

		}

		protected Void doInBackground(String... param) {

			email = param[0];

			eliminarContacto = WebServicesManager.eliminarContacto(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.accede.getToken(), email);

			return null;
		}

		protected void onPostExecute(Void unused) {

			if (eliminarContacto.getCode() == ConfigConstants.SESSION_EXPIRED) {
				Util.sesionExpiredDoAutologin();
			} else {

				String mensajeError = "";

				if (eliminarContacto != null && eliminarContacto.getError() != null) {
					mensajeError = eliminarContacto.getError();
				}
				if (eliminarContacto.getCode() == 0) {
					mensajeError = getString(R.string.no_conexion);
				}

				if (mensajeError.length() > 0) {

					Toast.makeText(ctx, mensajeError, Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(ctx, getString(R.string.contacto_borrado), Toast.LENGTH_LONG).show();
					actualizarListaContactos();
				}

			}
		}
	}

	/**
	 * Saves a contact. An empty previous email means a new contact, otherwise the contact with
	 * that email is replaced; success reloads the list.
	 */
	private class GuardarContactoAsyncTask extends
			AsyncTask<String, Void, Void> {

		String emailAnterior = "";
		String email = "";
		String alias = "";

		protected void onPreExecute() {

		}

		protected Void doInBackground(String... param) {

			emailAnterior = param[0];
			email = param[1];
			alias = param[2];

			guardarContacto = WebServicesManager.guardarContacto(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.accede.getToken(), emailAnterior, email, alias);

			return null;
		}

		protected void onPostExecute(Void unused) {

			if (guardarContacto.getCode() == ConfigConstants.SESSION_EXPIRED) {
				Util.sesionExpiredDoAutologin();
			} else {

				String mensajeError = "";

				if (guardarContacto != null && guardarContacto.getError() != null) {
					mensajeError = guardarContacto.getError();
				}
				if (guardarContacto.getCode() == 0) {
					mensajeError = getString(R.string.no_conexion);
				}

				if (mensajeError.length() > 0) {

					Toast.makeText(ctx, mensajeError, Toast.LENGTH_SHORT).show();
				}
				else{

					if(emailAnterior.isEmpty()){
						Toast.makeText(ctx, getString(R.string.contacto_anadido), Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(ctx, getString(R.string.contacto_modificado), Toast.LENGTH_SHORT).show();
					}

					actualizarListaContactos();
				}

			}
		}
	}

	/**
	 * Fetches the frequent contacts and redraws the profile; it also closes any open loading
	 * dialog, including the one from onCreate.
	 */
	private class ObtenerContactosAsyncTask extends
			AsyncTask<String, Void, Void> {

		protected void onPreExecute() {

		}

		protected Void doInBackground(String... param) {

			obtenerContactos = WebServicesManager.obtenerContactos(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.accede.getToken());

			return null;
		}

		protected void onPostExecute(Void unused) {

			closeProgressDialog();

			if (obtenerContactos != null && obtenerContactos.getCode() == ConfigConstants.SESSION_EXPIRED) {
				Util.sesionExpiredDoAutologin();
			} else {
				if (obtenerContactos != null) {
					listaContactosFrecuentesArray = obtenerContactos.getContactos();
				}
				// Runs even when the response was null, redrawing the profile with the list
				// already held.
				cargarDatosPerfil();
			}
		}
	}

	/**
	 * Server check of a new password; an empty answer means valid and leads to
	 * ModificaContraseniaAsyncTask, any other text is shown as the error.
	 */
	private class ValidarContraseniaAsyncTask extends
			AsyncTask<String, Void, Void> {

		// Stays null when the validation call fails.
		String response = null;

		String nuevaContrasena = "";
		String repetirContrasena = "";

		String mensajePopup = "";

        boolean nuevaContrasenaOK = true;
        boolean repetirContrasenaOK = true;

		protected void onPreExecute() {

		}

		protected Void doInBackground(String... param) {

			try {

				String idUsuario = param[0];
				String tipoUsuario = param[1];
				String token = param[2];
				nuevaContrasena = param[3];
				repetirContrasena = param[4];

				response = WebServicesManager.validarContrasenia(ctx, idUsuario, tipoUsuario, token, nuevaContrasena);

			} catch (Exception e) {
				L.p(e.getMessage());
			}

			return null;
		}

		protected void onPostExecute(Void unused) {

			try {

                if (response == null) {
                    Toast.makeText(ctx, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.isEmpty()) {
                    lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded);
                    lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded);
                }
                else {

                    mensajePopup += response;

					nuevaContrasenaOK = false;
					repetirContrasenaOK = false;

					lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
					lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
                }

				if(nuevaContrasenaOK && repetirContrasenaOK) {

					String idUsuario = ConfigConstants.accede.getIdUsuario();
					String token = ConfigConstants.accede.getToken();

					new ModificaContraseniaAsyncTask().execute(idUsuario, token, nuevaContrasena, repetirContrasena);

				}
				else{
                    if (mensajePopup.contains("\n")) {
                        mensajePopup = mensajePopup.substring(0, mensajePopup.lastIndexOf("\n"));
                    }

                    // Double quotes are removed from the server text, so a quoted message shows
                    // without them.
                    mensajePopup = mensajePopup.replaceAll("\"", "");

                    launchDialog(getString(R.string.laboratorios_en_linea), mensajePopup);
				}

			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}
	}

	/**
	 * Rebuilds a product's test results from the product already held in the list, choosing the
	 * list by tab and the row by the index passed as params[3].
	 */
	private class GetDetalleEstudioPatologiaAsyncTask extends
			AsyncTask<String, Void, Void> {
		/**
		 * Defaults to the shared index at construction; a numeric params[3] overrides it.
		 */
		private int indxProductoSelTmp = indxProductoSel;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			String idProducto = params[0];
			String idVisita = params[1];
			String token = params[2];

			try {
				indxProductoSelTmp = Integer.parseInt(params[3]);
			} catch (Exception e) {
			}


			// The dashboard list is used for TAB_01 or when the history visit has no products
			// loaded.
			if (selectedTab == TAB_01 || listaProductosEstudioArray == null
					|| listaProductosEstudioArray.size() == 0) {
				patologias_03 = new DetalleProducto(
						listaProductosArray.get(indxProductoSelTmp));

			} else {
				patologias_03 = new DetalleProducto(
						listaProductosEstudioArray.get(indxProductoSelTmp));
			}

			if (patologias_03 != null && patologias_03.getCode() == ConfigConstants.SESSION_EXPIRED) {

				Util.sesionExpiredDoAutologin();

			} else if (patologias_03 != null
					&& patologias_03.getProducto() != null
					&& patologias_03.getProducto().getPruebas() != null
					&& !patologias_03.getProducto().getPruebas().isEmpty()) {

				analitosPList = new ArrayList<Prueba>();

				for (int i = 0; i < patologias_03.getProducto().getPruebas()
						.size(); i++) {
					NivelPrueba nivel = null;

					if (patologias_03.getProducto().getPruebas().get(i)
							.getIdPrueba() != null
							&& patologias_03.getProducto().getPruebas().get(i)
									.getIdPrueba().length() > 0) {

						// Result text markers are restored: ##l becomes <, ##g becomes > and ##n a
						// newline; then Util.quitarBlancos runs and every @ is dropped. Example:
						// "##l5" becomes "<5".
						patologias_03
								.getProducto()
								.getPruebas()
								.get(i)
								.setResultado(
										patologias_03
												.getProducto()
												.getPruebas()
												.get(i)
												.getResultado()
												.replaceAll("##l", "<")
												.replaceAll("##g", ">")
												.replaceAll("##n", "\n"));
						patologias_03
								.getProducto()
								.getPruebas()
								.get(i)
								.setResultado(
										Util.quitarBlancos(patologias_03
												.getProducto().getPruebas()
												.get(i).getResultado()));
						patologias_03
								.getProducto()
								.getPruebas()
								.get(i)
								.setResultado(
										patologias_03
												.getProducto()
												.getPruebas()
												.get(i)
												.getResultado()
												.replaceAll("@", ""));

						if (patologias_03.getProducto().getPruebas().get(i)
								.getNivel() != null) {
							patologias_03.getProducto().getPruebas().get(i)
									.setNivel(patologias_03.getProducto().getPruebas().get(i).getNivel());

							nivel = NivelPrueba.valueOf(patologias_03
									.getProducto().getPruebas().get(i)
									.getNivel().toString());
						} else {

							nivel = null;
						}

					}

					if (patologias_03.getProducto().getPruebas().get(i)
							.getValorReferencia() != null
							&& patologias_03.getProducto().getPruebas()
									.get(i).getValorReferencia() != null) {
						patologias_03
								.getProducto()
								.getPruebas()
								.get(i)
								.setValorReferencia(
										patologias_03.getProducto().getPruebas()
												.get(i).getValorReferencia());
						patologias_03
								.getProducto()
								.getPruebas()
								.get(i)
								.setValorReferencia(
										patologias_03.getProducto().getPruebas()
												.get(i).getValorReferencia());
					}

					String resultado = "";
					if (patologias_03.getProducto().getPruebas().get(i)
							.getResultado() != null
							&& patologias_03.getProducto().getPruebas().get(i)
									.getResultado().length() > 0) {
						resultado = patologias_03.getProducto().getPruebas()
								.get(i).getResultado().toString();
					}

					Prueba p = new Prueba(
							patologias_03.getProducto().getPruebas().get(i)
									.getIdPrueba(),
							patologias_03.getProducto().getPruebas().get(i)
									.getNombre(),
							patologias_03.getProducto().getPruebas().get(i)
									.getGraficable(),
							patologias_03.getProducto().getPruebas().get(i)
									.getUnidadMedida(),
							resultado,
							nivel,
							patologias_03.getProducto().getPruebas().get(i)
									.getValorReferencia(),
							patologias_03.getProducto()
									.getPruebas().get(i)
									.getDetalleMicrobiologia(), patologias_03
									.getProducto().getPruebas().get(i)
									.getInforme());
					analitosPList.add(p);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// A session-expired response (code 591) is already handled in doInBackground
			if (patologias_03 == null || patologias_03.getCode() != ConfigConstants.SESSION_EXPIRED) {

				// Success writes the refreshed product back at the same index in both the filtered
				// and unfiltered lists, so later filter runs start from it.
				if (patologias_03 != null
						&& patologias_03.getProducto() != null
						&& patologias_03.getProducto().getPruebas() != null
						&& !patologias_03.getProducto().getPruebas().isEmpty()
						&& analitosPList != null && !analitosPList.isEmpty()) {

					if (selectedTab == TAB_01) {
						listaProductosArray.set(indxProductoSelTmp,
								patologias_03.getProducto());
						listaProductosArrayFull.set(indxProductoSelTmp,
								patologias_03.getProducto());
						if (adapterListaUltimaVisita != null) {
							adapterListaUltimaVisita.notifyDataSetChanged();
						}
					} else if (selectedTab == TAB_03) {
						// An out-of-range index on TAB_03 ends the method before the filter re-run
						// below.
						if(listaProductosEstudioArray==null || indxProductoSelTmp >= listaProductosEstudioArray.size()){
							return;
						}
						listaProductosEstudioArray.set(indxProductoSelTmp,
								patologias_03.getProducto());
						listaProductosEstudioArrayFull.set(indxProductoSelTmp,
								patologias_03.getProducto());
						if (adapterListaDetalleEstudio != null) {
							adapterListaDetalleEstudio.notifyDataSetChanged();
						}
					}

				} else {
					// Without results the tab's adapter, when it exists, gets a toast and the
					// group collapses.
					if (selectedTab == TAB_01) {
						if(adapterListaUltimaVisita != null) {
							Toast.makeText(MenuPrincipal.this,
									getString(R.string.no_patologia),
									Toast.LENGTH_SHORT).show();
							listaUltimaVisita.collapseGroup(indxProductoSelTmp);
						}
					} else if (selectedTab == TAB_03) {
						if(adapterListaDetalleEstudio != null) {
							Toast.makeText(MenuPrincipal.this,
									getString(R.string.no_patologia),
									Toast.LENGTH_SHORT).show();
							listaDetalleEstudio.collapseGroup(indxProductoSelTmp);
						}
					}
				}
				webview_comparativo.setVisibility(View.GONE);
				// Re-applies the current checkboxes so the refreshed product is filtered like the
				// rest.
				if (!isFiltrando) {
					new FiltrarCheckboxAsyncTask().execute();
				}
			}
		}

	}

	/**
	 * Does no background work; its purpose is ordering. execute() calls onPreExecute at once on
	 * the UI thread, setting isFiltrando and disabling the boxes, and onPostExecute runs the
	 * filter afterwards, once the current event has finished.
	 */
	public class FiltrarCheckboxAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			isFiltrando = true;
			cb_filtro_bajo.setEnabled(false);
			cb_filtro_normal.setEnabled(false);
			cb_filtro_alto.setEnabled(false);
			cb_filtro_critico.setEnabled(false);
			cb_filtro_graficable.setEnabled(false);
			cb_filtro_no_graficable.setEnabled(false);
		}

		@Override
		protected Void doInBackground(String... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			goToFiltrarCheckbox();
			isFiltrando = false;
			cb_filtro_bajo.setEnabled(true);
			cb_filtro_normal.setEnabled(true);
			cb_filtro_alto.setEnabled(true);
			cb_filtro_critico.setEnabled(true);
			cb_filtro_graficable.setEnabled(true);
			cb_filtro_no_graficable.setEnabled(true);
		}
	}

	/**
	 * Downloads a report PDF. Params: user id, token, patient id, visit id, product ids, file
	 * name, category; the file name is not sent but names the decoded file.
	 */
	public class DescargarDocumentoAsyncTask extends AsyncTask<String, Void, Void> {

		Boolean isOKPDF = false;
		String nombreFichero = "";
		GenerarInforme generarInforme = null;

		@Override
		protected void onPreExecute() {

			Toast.makeText(MenuPrincipal.ctx,
					MenuPrincipal.ctx.getString(R.string.pdf_loading),
					Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(String... params) {

			generarInforme = WebServicesManager.generarInforme(ctx, params[0],
					params[1], params[2], params[3], params[4], params[6]);

			if (generarInforme != null && generarInforme.getCode() == ConfigConstants.SESSION_EXPIRED) {

				// Auto-login runs from onPostExecute.

			} else {

				nombreFichero = params[5];

				if (generarInforme != null) {
					try {
						// The server returns the PDF as base64, decoded into the named file.
						isOKPDF = Util.base64ToPDF(ctx, generarInforme.getPdf(),
								nombreFichero);
					} catch (Exception e) {
						L.p("exception e: " + e.toString());
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (generarInforme != null && generarInforme.getCode() == ConfigConstants.SESSION_EXPIRED) {

				Util.sesionExpiredDoAutologin();

			} else {
				if (isOKPDF) {
					Util.showPdf(MenuPrincipal.ctx, nombreFichero);

				} else {
					Toast.makeText(MenuPrincipal.ctx,
							getString(R.string.descarga_KO), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Emails the report. Params follow enviarProducto's order; the body's newlines become <br> for
	 * the mail.
	 */
	public class EnviarInformeAsyncTask extends AsyncTask<String, Void, Void> {
		EnviarInforme enviarInforme;
		String email = "", checkList = "", idVisita = "", idPaciente = "", imagenologia = "", token = "", titulo = "", mensaje = "", nombreCompleto = "", idProducto = "", estudio = "", idPrueba = "", idUsuario = "", categoria = "";

		@Override
		protected void onPreExecute() {
			if (!isFinishing())
				showLoadingDialog(getString(R.string.pdf_sharing),
						MenuPrincipal.this, false);
		}

		@Override
		protected Void doInBackground(String... params) {

			email = params[0];
			checkList = params[1];
			idVisita = params[2];
			idPaciente = params[3];
			imagenologia = params[4];
			token = params[5];
			titulo = params[6];
			mensaje = params[7];
			nombreCompleto = params[8];
			idProducto = params[9];
			estudio = params[10];
			idPrueba = params[11];
			idUsuario = params[12];
			categoria = params[13];

			mensaje = mensaje.replaceAll("\n", "<br>");

			enviarInforme = WebServicesManager.enviarInforme(ctx, idUsuario,
					token, idPaciente, idVisita, checkList, titulo, mensaje,
					email, categoria);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				closeProgressDialog();
				if (enviarInforme != null && enviarInforme.getCode() == ConfigConstants.SESSION_EXPIRED) {

					Util.sesionExpiredDoAutologin();

				} else {
					if (enviarInforme != null
							&& enviarInforme.getResult().equalsIgnoreCase("OK")) {
						Toast.makeText(ctx,
								getString(R.string.email_enviado_exito),
								Toast.LENGTH_SHORT).show();
						// After success the ids are cleared and both share panels close; an open
						// chart is left through goToVolver.
						idsCompartirResultados = "";

						goCancelarCompartirEnviar(null);
						goCancelarCompartir(null);

						if (webview_comparativo.getVisibility() == View.VISIBLE) {
							goToVolver(null);
						}
						ocultarTeclado();

					} else {
						launchDialog(
								getString(R.string.laboratorios_en_linea),
								getString(R.string.email_problema_envio));
					}
				}
			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}
	}

	/**
	 * Changes the password from the profile edit form. Params are patient id, new password,
	 * repeated password and token, passed on as user id, token and the two passwords. Success
	 * shows an alert whose id leads to goTo01UltimaVisita; a server error offers a yes/no dialog
	 * with the same id.
	 */
	private class ModificaContraseniaTask extends
			AsyncTask<String, Void, Void> {
		ModificaContrasenia cambiarContrasena;

		@Override
		protected void onPreExecute() {

			if (!isFinishing())
				showLoadingDialog(getString(R.string.txt_loading),
						MenuPrincipal.this, false);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				String idUsuario = params[0];
				String nuevaContrasena = params[1];
				String repetirContrasena = params[2];
				String token = params[3];
				cambiarContrasena = WebServicesManager.modificaContrasenia(ctx,
						idUsuario, token, nuevaContrasena, repetirContrasena);
			} catch (Exception e) {
				L.p(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				closeProgressDialog();
				if (cambiarContrasena != null && cambiarContrasena.getCode() == ConfigConstants.SESSION_EXPIRED) {

					Util.sesionExpiredDoAutologin();

				} else {
					if (cambiarContrasena == null) {
						Toast.makeText(MenuPrincipal.this,
								getString(R.string.no_conexion),
								Toast.LENGTH_SHORT).show();
					} else if (cambiarContrasena.getResult().equalsIgnoreCase(
							"OK")) {
						launchAlert(getString(R.string.laboratorios_en_linea),
								getString(R.string.datos_actualizados_correctamente),
								getString(R.string.ok), MESSAGE_GO_TO_LAST_VISIT);
					} else if (cambiarContrasena.getError() != null) {

						launchConfirmDialogSINO(
								getString(R.string.laboratorios_en_linea),
								getString(R.string.datos_incorrectos_desea_salir),
								MESSAGE_GO_TO_LAST_VISIT);
					}
				}
			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}
	}

	/**
	 * Changes the password once ValidarContraseniaAsyncTask accepted it; on "OK" the new password
	 * is saved in settings and the section is closed.
	 */
	private class ModificaContraseniaAsyncTask extends
			AsyncTask<String, Void, Void> {
		ModificaContrasenia modifica;
		private String nuevaContrasena = "";

		@Override
		protected void onPreExecute() {}

		@Override
		protected Void doInBackground(String... params) {
			try {
				String idUsuario = params[0];
				String token = params[1];
				nuevaContrasena = params[2];
				String repetirContrasena = params[3];

				modifica = WebServicesManager.modificaContrasenia(ctx,
						idUsuario, token, nuevaContrasena, repetirContrasena);
			} catch (Exception e) {
				L.p(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (modifica != null && modifica.getCode() == ConfigConstants.SESSION_EXPIRED) {
					Util.sesionExpiredDoAutologin();

				} else {
					if (modifica == null) {
						Toast.makeText(ctx,
								getString(R.string.no_conexion),
								Toast.LENGTH_SHORT).show();
					} else if (modifica.getResult().equalsIgnoreCase("OK")) {
						Toast.makeText(ctx,
								getString(R.string.contrasenia_modificada),
								Toast.LENGTH_SHORT).show();
						SettingsUtils.setPassword(ctx, nuevaContrasena);
						goToPerfilModificarContrasena(null);
					} else {
						Toast.makeText(ctx,
								modifica.getError(),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}
	}

	/*
	 *  ASYNCTASKS
	 */

	/**
	 * Descarga un PDF y lo comparte.
	 * Parámetros: nombre del archivo, URL del archivo, acción asociada y tipo.
	 */
    public class DownloadPDFAsyncTask extends AsyncTask<String, Void, Void> {

        /**
         * Params: file name, URL, action, type. The name has Ñ and ñ replaced by N and n and
         * spaces by underscores, e.g. "Año Uno" becomes "Ano_Uno"; with an empty URL nothing is
         * fetched and the failure toast appears.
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
                // The downloaded file is offered for sharing with the frequent contacts' emails as
                // recipients.
                sharePDFXML(nombreFich, "", tipo, emailsTo);
            } else {
                try {
                    Toast.makeText(ctx, getString(R.string.descarga_KO), Toast.LENGTH_SHORT).show();
                } catch (Exception e){
                    L.p(e.toString());
                }
            }
        }
    }

    /**
     * Checks the token before showing a chart page. On "OK" the ##categoria## and ##token##
     * placeholders in the URL are replaced and the page loads, leaving the loading dialog to
     * onPageFinished; any other answer shows the error and closes the activity.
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
				if ( !isFinishing() ){
					showLoadingDialog(getString(R.string.txt_loading), MenuPrincipal.this, false);
				}
			}catch(Exception e){
				L.p(e.getMessage());
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			checkToken = WebServicesManager.checkToken(ctx, params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				if (checkToken == null){
					closeProgressDialog();
					Toast.makeText(ctx, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
				} else if(checkToken.getCode() == ConfigConstants.SESSION_EXPIRED){
					closeProgressDialog();
					Util.sesionExpiredDoAutologin();
				} else if ( checkToken.getResult().equalsIgnoreCase("OK") ){
					url = url.replace("##categoria##", SettingsUtils.getCategoria(ctx));
					showWebViewHistorico(accion, url.replace("##token##", ConfigConstants.accede.getToken()));
				} else {
					closeProgressDialog();
					Toast.makeText(ctx, checkToken.getError(), Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch(Exception e){
				L.p(e.getMessage());
			}
		}
	}

	/**
	 * Loads the complete detail of the selected visit for the history tab and builds three views
	 * of it: per product, complete, and chequeo titles.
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
				if (ConfigConstants.visitas != null && ConfigConstants.visitas.size()>0) {
					// The converted one-level list is what every later TAB_03 step reads.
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
				if(ConfigConstants.detalleVisitaCompleta != null && ConfigConstants.detalleVisitaCompleta.getCode() == ConfigConstants.SESSION_EXPIRED){
					Util.sesionExpiredDoAutologin();
				} else if (ConfigConstants.detalleVisitaCompleta == null || ConfigConstants.detalleVisitaCompleta.getVisita() == null) {
					// The request failed: the previous visit's detail is not shown as this one.
					Toast.makeText(ctx, getString(R.string.no_datos), Toast.LENGTH_SHORT).show();
				} else if (ConfigConstants.detalleVisitaCompleta1Nivel.isEmpty()) {
					Toast.makeText(ctx, getString(R.string.mesage_no_analitos), Toast.LENGTH_SHORT).show();
					goTo04Perfil(null);
				} else {
					// tabProductos. Creamos un array a partir de SeccionProductoPrueba todos con tipo = 2, PRODUCTO
					listaProductosEstudioArray = new ArrayList<Producto>();
					// Only product entries are kept; other entry types stay in the one-level list
					// for the complete view.
					for (int i = 0; i < ConfigConstants.detalleVisitaCompleta1Nivel.size(); i++) {
						SeccionProductoPrueba spp = ConfigConstants.detalleVisitaCompleta1Nivel.get(i);
						if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getTipo() == ConfigConstants.COMPLETA_PRODUCTO) {
							listaProductosEstudioArray.add(spp.getProducto());
						}
					}
					// Deep copy used as the unfiltered source by goToFiltrarCheckbox.
					listaProductosEstudioArrayFull = new Gson().fromJson(new Gson().toJson(listaProductosEstudioArray), new TypeToken<ArrayList<Producto>>() {}.getType());
					adapterListaDetalleEstudio = new SimpleAdapterProducto(ctx, listaProductosEstudioArray);


					listaDetalleEstudio.setAdapter(adapterListaDetalleEstudio);
					/** List Listener */
					listaDetalleEstudio.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupPosition) {
							// Expanding a finished product with tests notifies the model with
							// MOSTRAR_EXPANDIR_COLAPSAR, which through update() and
							// mostrarDetalleProductoPadre rebuilds its results; other groups
							// collapse so one stays open. A finished product without tests
							// collapses right away.
							Producto producto = listaProductosEstudioArray.get(groupPosition);
							if (producto.getFinalizada()){
								if (producto.getPruebas() == null || producto.getPruebas().size() == 0){
									listaDetalleEstudio.collapseGroup(groupPosition);
									if (ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL){
										Toast.makeText(MenuPrincipal.this, getString(R.string.no_patologia), Toast.LENGTH_SHORT).show();
									}
								} else {
									productoSel = producto;
									indxProductoSel = groupPosition;
									ConfigConstants.productoSeleccionado = productoSel.getIdProducto();
									model.setAccion(MOSTRAR_EXPANDIR_COLAPSAR);
									model.setUrl("");
									model.setTituloBarra("");
									model.changeSomething();
									//Desplegamos el elemento seleccionado y plegamos los anteriores
									for (int i = 0; i < listaProductosEstudioArray.size(); i++) {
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
					// Opens the first finished product, which fires the expand listener above.
					if( indexPruebaFinalizada != -1){
						listaDetalleEstudio.expandGroup(indexPruebaFinalizada);
					}

					if ("MEDICO".equalsIgnoreCase(ConfigConstants.accede.getTipo())) {
						String edad = ConfigConstants.detalleVisitaCompleta.getVisita().getPaciente().getEdad();
						tvEdad.setText(edad);
						// The age from the detail call replaces the one in the visit list.
						ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getPaciente().setEdad(edad);
					}

					if (!"laboratorio".equals(categoria) && !listaProductosEstudioArray.isEmpty()){
						idInformeChequeo = listaProductosEstudioArray.get(0).getIdProducto();
					}

					/** ChequeoPreventivo LISTA CHEQUEO */
					listaProductosEstudioArrayFull = new Gson().fromJson(new Gson().toJson(listaProductosEstudioArray), new TypeToken<ArrayList<Producto>>() {}.getType());
					listaTitulosArrayFull = new ArrayList<Titulo>();
					listaTitulosArray = new ArrayList<Titulo>();
					// Collects every title of every test report of every product, in order.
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
							// Consuming the click keeps always-visible titles from collapsing.
							if (titulo.getSiempreVisible()){
								return true;
							} else {
								tituloSel = titulo;
								indxTituloSel = groupPosition;
								model.setAccion(MOSTRAR_EXPANDIR_COLAPSAR_CHEQUEO_PREVENTIVO);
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
								// A title without texts is collapsed again but still becomes the
								// selection.
								if (titulo.getTextos() == null || titulo.getTextos().size() == 0){
									listaChequeoPreventivo.collapseGroup(groupPosition);
								}
								tituloSel = titulo;
								indxTituloSel = groupPosition;
								model.setAccion(MOSTRAR_EXPANDIR_COLAPSAR_CHEQUEO_PREVENTIVO);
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

					if (selectedTab == TAB_03){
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
					// The pending visit id is cleared only here, after a successful load.
					SettingsUtils.setIdVisitaPdte(ctx, "");
				}
			} catch(Exception e){
				L.p(e.getMessage());
			}
		}
	}

	// Loads the details of the selected visit and fills the dashboard with its products
	private class GetDetalleUltimaVisitaAsyncTask extends AsyncTask<String, Void, Void> {

		private boolean mostrarCargando = false;

		/**
		 * The default constructor shows no loading dialog.
		 */
		public GetDetalleUltimaVisitaAsyncTask() {

		}

		public GetDetalleUltimaVisitaAsyncTask(boolean mostrarCargando) {
			this.mostrarCargando = mostrarCargando;
		}


		@Override
		protected void onPreExecute() {
			try {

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
				if (ConfigConstants.visitas != null && ConfigConstants.visitas.size() > 0) {
					ConfigConstants.detalleVisitaCompleta = WebServicesManager.detalleVisitaCompleta(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.pacienteSel.getIdPaciente(), ConfigConstants.accede.getTipo(), ConfigConstants.token, ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita());
					// Same fetch and conversion as DetalleVisitaAsyncTask, feeding the dashboard
					// lists instead.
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

				if (mostrarCargando)
					closeProgressDialog();

				if (ConfigConstants.detalleVisitaCompleta.getCode() == ConfigConstants.SESSION_EXPIRED) {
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
									dash_fecha_paciente.setText(Util.formatFechaPerfil(ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getFechaMuestra()));
								} catch (Exception e) {
									L.p(e.toString());
								}

								dash_id_visita.setText(ctx.getString(R.string.txt_mis_estudios_id) + " " + ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita());
							}

							if (ConfigConstants.accede != null && ConfigConstants.pacienteSel != null) {
								String nombreApellido = Util.formatString(ConfigConstants.pacienteSel.getNombre() + " " + ConfigConstants.pacienteSel.getApellidoPaterno() + " " + ConfigConstants.pacienteSel.getApellidoMaterno());

								dash_nombre_paciente.setText(nombreApellido);
								tv_historial_nombre_paciente.setText(nombreApellido);
								tv_nombre_paciente_compartir.setText(nombreApellido);
							}

							// Dashboard products are the product entries of the one-level list,
							// with a deep copy kept for filtering.
							listaProductosArray = new ArrayList<Producto>();
							for (int i = 0; i < ConfigConstants.detalleVisitaCompleta1Nivel.size(); i++) {
								SeccionProductoPrueba spp = ConfigConstants.detalleVisitaCompleta1Nivel.get(i);
								if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getTipo() == ConfigConstants.COMPLETA_PRODUCTO) {
									listaProductosArray.add(spp.getProducto());
								}

							}

							listaProductosArrayFull = new Gson().fromJson(new Gson().toJson(listaProductosArray), new TypeToken<ArrayList<Producto>>() {
							}.getType());
							adapterListaUltimaVisita = new SimpleAdapterProducto(ctx, listaProductosArray);
							listaUltimaVisita.setAdapter(adapterListaUltimaVisita);

							listaUltimaVisita.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

								@Override
								public void onGroupExpand(int groupPosition) {

									// Same expand rules as the history detail list.
									Producto producto = listaProductosArray.get(groupPosition);

									// producto finalizado
									if (producto.getFinalizada()) {
										if (producto.getPruebas() == null || producto.getPruebas().size() == 0) {
											listaUltimaVisita.collapseGroup(groupPosition);

											if (ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL) {
												Toast.makeText(MenuPrincipal.this, getString(R.string.no_patologia), Toast.LENGTH_SHORT).show();
											}
										} else {
											productoSel = producto;
											indxProductoSel = groupPosition;
											ConfigConstants.productoSeleccionado = productoSel.getIdProducto();
											model.setAccion(MOSTRAR_EXPANDIR_COLAPSAR);
											model.setUrl("");
											model.setTituloBarra("");
											model.changeSomething();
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

	/**
	 * Fetches every visit of the selected patient with empty filters and the category read when
	 * the task was created, then shows them in the history; for medical accounts it ends by
	 * opening the history tab as a tap would.
	 */
	private class FiltrarVisitasAsyncTask extends AsyncTask<String, Void, Void> {
		FiltrarVisita listaVisitas;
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
				// If the request throws, listaVisitas stays null, and onPostExecute says that no data
				// came.
				ConfigConstants.visitas = listaVisitas.getVisitas();
			} catch (Exception e) {
				L.p(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				closeProgressDialog();

				if (listaVisitas != null && listaVisitas.getCode() == ConfigConstants.SESSION_EXPIRED) {
					Util.sesionExpiredDoAutologin();
				} else if (listaVisitas == null || listaVisitas.getVisitas() == null) {
					Toast.makeText(ctx, getString(R.string.no_datos), Toast.LENGTH_SHORT).show();
				} else {


					listaEstudiosArray = ConfigConstants.visitas;
					listaEstudiosArrayFull = new Gson().fromJson(new Gson().toJson(listaEstudiosArray), new TypeToken<ArrayList<Visita>>() {
					}.getType());
					cargarDatosMisEstudios();

					if ("MEDICO".equalsIgnoreCase(ConfigConstants.accede.getTipo())) {
						// A non-null view makes goTo03Historial behave like a tab tap: selectedTab
						// becomes TAB_03, the title is set and productoSel is cleared.
						goTo03Historial(new View(ctx));
					}
				}

			} catch (Exception e) {
				L.p(e.getMessage());
			}

		}
	}

}
