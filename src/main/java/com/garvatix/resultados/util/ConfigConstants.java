/*
 * Holds the app's shared constants and its process-wide mutable state as static fields of one
 * class. The server address is resolved once, when the class loads, and every endpoint string is
 * concatenated from it, so all web-service and web-page URLs follow that single base. The
 * non-final fields (selection, filters, token, lists of views and beans) start empty, zero or
 * null. Other code reads and reassigns them directly, so they act as global state shared between
 * screens.
 */
package com.garvatix.resultados.util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatix.resultados.beans.Accede;
import com.garvatix.resultados.beans.DetalleVisitaCompleta;
import com.garvatix.resultados.beans.Estudio;
import com.garvatix.resultados.beans.Paciente;
import com.garvatix.resultados.beans.SeccionProductoPrueba;
import com.garvatix.resultados.beans.Visita;

import java.util.ArrayList;

public class ConfigConstants {
    // Código de sesión expirada
    public static final int SESSION_EXPIRED = 591;

    // Activa los mensajes de depuración.
    public static final boolean DEBUGFLAG = false;

    //Dispositivo: ANDROID.
    public static final String DISPOSITIVO = "ANDROID";

    public static final String OK = "OK";
    public static final String NOK = "NOK";

    public static boolean _active = true;

    //Splash Time
    public static int _splashTime = 2200;

    // configuración de idiomas.
    public final static String IDIOMA_ES = "es";

    /**
     * These patterns use SimpleDateFormat letters: dd for day, MM for month, yyyy for year.
     */
    public static String dateEuropeanFormat = "dd/MM/yyyy";
    /**
     * Has no slashes, spaces or colons, only digits and one underscore, and uses hh, the 12-hour
     * hour, where the pattern below uses HH, the 24-hour hour.
     */
    public static String dateEuropeanFormat_informe = "ddMMyyyy_hhmmss";
    public static String dateEuropeanFormatAccuracy = "dd/MM/yyyy HH:mm:ss";

    /**
     * Starts with the same text as the PACIENTE constant but is a separate non-final field, so
     * reassigning it never changes PACIENTE.
     */
    public static String CURRENT_TIPO_USUARIO = "PACIENTE";

    public final static int IMAGES_TIMEOUT = 30000;
    /**
     * Unlike IMAGES_TIMEOUT, this one is not final, so other code may change it while the app
     * runs.
     */
    public static int PETITION_TIMEOUT = 90000;

    public static final String USUARIO = "usuario";
    public static final String USUARIO_TIPO = "tipoUsuario";
    /**
     * MEDICO and PACIENTE are also appended to the privacy-notice page path to build the two
     * role-specific URLs further down.
     */
    public static final String MEDICO = "MEDICO";
    public static final String PACIENTE = "PACIENTE";
    public static final String TERMINOS = "TERMINOS";
    public static final String PRIVACIDAD = "PRIVACIDAD";
    /**
     * COMPLETA and VER_COMPLETA hold the same text "COMPLETA", so a string comparison cannot tell
     * which of the two a value came from.
     */
    public static final String COMPLETA = "COMPLETA";
    public static final String PARCIAL = "PARCIAL";
    public static final String ERROR = "ERROR";
    public static final String VER_COMPLETA = "COMPLETA";
    public static final String VER_INDIVIDUAL = "INDIVIDUAL";
    public static final String RECUPERAR_CONTRASENA = "RECUPERAR_CONTRASENA";

    /**
     * Distinct integer codes 1 to 4; code that switches on them relies on these values staying
     * unique.
     */
    public static final int COMPLETA_SECCION = 1;
    public static final int COMPLETA_PRODUCTO = 2;
    public static final int COMPLETA_PRUEBA = 3;
    public static final int COMPLETA_MICROBIOLOGIA = 4;


    //Bucle para PUSH
    public static final int MAX_TIME_PUSH = 1440;

    /**
     * Both values include a leading slash, so any match against them must include that slash.
     */
    public static final String TERMINOS_OK = "/OK";
    public static final String TERMINOS_KO = "/Cancel";
    public static final String MOSTRAR_MAS = "-99999999";
    public static final String SELECT_ALL = "-1";
    public static final String DIRECTORIO_ARCHIVOS = "/auna/";

    /**
     * The next constant is this host with a "*." prefix, so the two must change together.
     */
    public static final String CNS_AUNA_PE = "clinic.example";
    public static final String WEBVIEW_CNS_AUNA_PE = "*.clinic.example";
    public static String pantallaActual = "log";

    public static final String CNS_RESULTADOS_LABORATORIO_AUNA_PE = "results.clinic.example";
    // La propiedad de sistema resultados.url.base apunta la app a otro servidor.
    public static final String URL_BASE = System.getProperty("resultados.url.base", "https://" + CNS_RESULTADOS_LABORATORIO_AUNA_PE);
    public static final String URL_BASE_WS = URL_BASE + "/APIRes/api";
    /**
     * Each endpoint below appends a fixed path to URL_BASE_WS, e.g. URL_FILTRAR_VISITA ends in
     * "/APIRes/api/visita/filtrar".
     */
    public static final String URL_OBTENER_AVISO_PRIVACIDAD_APP = URL_BASE_WS + "/avisoPrivacidad";
    public static final String URL_REGISTRO_MEDICO = URL_BASE_WS + "/medico/registro";
    public static final String URL_MODIFICA_MEDICO = URL_BASE_WS + "/medico/modificar";
    public static final String URL_ACCEDE_APP = URL_BASE_WS + "/usuario/accede/app";
    public static final String URL_PACIENTE_FILTRAR = URL_BASE_WS + "/paciente/filtrar";
    public static final String URL_CHECK_TOKEN = URL_BASE_WS + "/usuario/check/token";
    public static final String URL_MODIFICA_CONTRASENIA = URL_BASE_WS + "/usuario/contrasenia/modifica";
    public static final String URL_RECUPERA_CONTRASENIA = URL_BASE_WS + "/usuario/contrasenia/recupera";
    public static final String URL_FILTRAR_VISITA = URL_BASE_WS + "/visita/filtrar";
    /**
     * "/visita" is also the start of several other paths here ("/visita/completa",
     * "/visita/filtrar", "/visita/ultima"), so matching URLs by prefix would catch all of them.
     */
    public static final String URL_DETALLE_VISITA = URL_BASE_WS + "/visita";
    public static final String URL_DETALLE_VISITA_COMPLETA = URL_BASE_WS + "/visita/completa";
    public static final String URL_ENVIAR_INFORME = URL_BASE_WS + "/visita/enviarInforme";
    public static final String URL_DETALLE_PRODUCTO = URL_BASE_WS + "/producto";
    public static final String URL_ACTIVAR_CAMPANA = URL_BASE_WS + "/usuario/campania/activar";
    public static final String URL_DESACTIVAR_CAMPANA = URL_BASE_WS + "/usuario/campania/desactivar";
    public static final String URL_MODIFICAR_TEMPLATE = URL_BASE_WS + "/usuario/modificar/template";
    public static final String URL_OBTENER_CAMPANAS = URL_BASE_WS + "/usuario/campania";
    public static final String URL_OBTENER_CATEGORIAS = URL_BASE_WS + "/configuracion/categorias";
    public static final String URL_OBTENER_CONTACTOS = URL_BASE_WS + "/usuario/email";
    public static final String URL_ELIMINAR_CONTACTO = URL_BASE_WS + "/usuario/email/eliminar";
    public static final String URL_GUARDAR_CONTACTO = URL_BASE_WS + "/usuario/email/guardar";
    public static final String URL_GENERAR_INFORME = URL_BASE_WS + "/visita/generarInforme";
    public static final String URL_HISTORICO_PRODUCTO = URL_BASE_WS + "/producto/historico";
    public static final String URL_VALIDAR_CONTRASENIA = URL_BASE_WS + "/contrasenia/validar";
    public static final String URL_OBTENER_TIPO_DOCUMENTO = URL_BASE_WS + "/configuracion/tipos/documento";
    public static final String URL_CIERRE_SESION = URL_BASE_WS + "/usuario/desconecta/app";
    /**
     * These web pages sit under "/WEBRes/web" rather than the API root. URL_BASE_WEB holds that
     * same prefix, but it is declared after these lines and they repeat the path, so a change to
     * the prefix has to be made in both places.
     */
    public static final String URL_Privacidad = URL_BASE + "/WEBRes/web/aviso/privacidad/movil";
    public static final String URL_Terminos = URL_BASE + "/WEBRes/web/terminos/condiciones/movil";
    /**
     * With the default base these end in "/movil/MEDICO" and "/movil/PACIENTE".
     */
    public static final String URL_Privacidad_medico = URL_BASE + "/WEBRes/web/aviso/privacidad/movil/" + MEDICO;
    public static final String URL_Privacidad_paciente = URL_BASE + "/WEBRes/web/aviso/privacidad/movil/" + PACIENTE;
    /**
     * Contains the literal token ##categoria##, which stays in the string as is. Replacing it with
     * categoria ("laboratorio") gives ".../detalle/visita/laboratorio/grafica/movil".
     */
    public static final String URL_Grafica = URL_BASE + "/WEBRes/web/detalle/visita/##categoria##/grafica/movil";
    public static final String URL_Historico = URL_BASE + "/WEBRes/web/detalle/visita/##categoria##/consultarHistorico/movil";
    public static final String URL_ACEPTA_TERMINOS_APP = URL_BASE_WS + "/terminos/acepta";
    public static final String URL_BASE_WEB = URL_BASE + "/WEBRes/web";
    public static final String URL_ULTIMA_VISITA = URL_BASE_WS + "/visita/ultima";
    public static final String URL_OBTENER_TERMINOS_APP = URL_BASE_WS + "/terminos";
    public static final String URL_OBTENER_MENSAJE_INTERPRETACION = URL_BASE_WS + "/configuracion/literal/interpretacion/resultado";

    /**
     * categoria and FILTRAR_LABORATORIO hold the same text "laboratorio".
     */
    public final static String categoria = "laboratorio"; // que categoria consultar.

    public static final String FILTRAR_LABORATORIO = "laboratorio";


    //Listas de Estudios cargadas del Ws de consulta de visitas.
    public static ArrayList<Estudio> estudios;
    //Listas de id del checkBox de la pantalla de resultados.
    public static ArrayList<CheckBox> listaCheckFiltrosAvanzados;
    // Lista de Estudios Laboratorio o Imagen, según valor de categoria.
    public static ArrayList<TextView> listaTextEstudios = null;
    //Lista de imagenes verde o roja en función estudio seleccionado o deseleccionado.
    public static ArrayList<ImageView> listaLineasEstudios = null;
    //CheckBox de la pantalla de resultados consultados (para PACIENTE y MEDICO)
    public static ArrayList<CheckBox> listaCheckEstudios = null;



    /**
     * Empty until assigned, and not final, so a value set here is seen by every reader in the
     * process.
     */
    public static String token = "";

    public static final String xBorrar = "  X";


    //Visitas(para PACIENTE y MEDICO)
    public static ArrayList<Visita> visitas;
    /**
     * The current selection starts empty or zero, and any screen may read or overwrite it.
     */
    public static String expedienteSeleccionado = "";
    public static int visitaSeleccionada = 0;
    public static String productoSeleccionado = "";
    public static boolean interno = false;


    /**
     * Null until assigned, so readers have to check for null before use.
     */
    public static DetalleVisitaCompleta detalleVisitaCompleta = null;
    public static ArrayList<SeccionProductoPrueba> detalleVisitaCompleta1Nivel = null;


    /**
     * Like estudios, visitas and listaCheckPara, this field has no initializer, so it is null
     * until something assigns it.
     */
    public static Accede accede;



    //Datos guardados temporalmente al seleccionar uno de los estudios
    public static Paciente pacienteSel = new Paciente();



    public static ArrayList<CheckBox> listaCheckPara;


    //Variable que guarda la vista pulsada en el dopdown, sino se deja vacía.
    public static View viewSeleccionada = null;


    /**
     * These filter values start empty and, being static, keep whatever was last set for the life
     * of the process.
     */
    public static String filtroDesdePaciente = "";
    public static String filtroHastaPaciente = "";
    public static String filtroNombrePaciente = "";
}
