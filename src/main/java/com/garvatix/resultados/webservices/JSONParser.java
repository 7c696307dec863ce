/*
 * Converts the body and HTTP status code of each web-service response into result beans. Every
 * public method treats only 200 and 204 as success, and most of them fill a bean's result, error
 * and code fields; for any other status they set NOK and keep the raw body as the error. Private
 * helpers each turn one nested JSON object into one bean and call one another down the tree: a
 * visit reads its branch, doctor, patient and products, products read tests, and tests read
 * reference values, microbiology rows and reports, which read titles and texts. Each field is read
 * inside its own guard with a default, so an absent or mistyped key leaves that default instead of
 * failing the whole parse. No state is kept between calls.
 */
package com.garvatix.resultados.webservices;

import com.garvatix.resultados.beans.Accede;
import com.garvatix.resultados.beans.ActivarCampana;
import com.garvatix.resultados.beans.AvisoPrivacidad;
import com.garvatix.resultados.beans.Campania;
import com.garvatix.resultados.beans.CampaniaUsuario;
import com.garvatix.resultados.beans.Categoria;
import com.garvatix.resultados.beans.CheckToken;
import com.garvatix.resultados.beans.ContactoEmergencia;
import com.garvatix.resultados.beans.Delegacion;
import com.garvatix.resultados.beans.DelegacionServicio;
import com.garvatix.resultados.beans.DesactivarCampana;
import com.garvatix.resultados.beans.DetalleMicrobiologia;
import com.garvatix.resultados.beans.DetalleVisitaCompleta;
import com.garvatix.resultados.beans.EliminarContacto;
import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.beans.EnviarInforme;
import com.garvatix.resultados.beans.Filtrar;
import com.garvatix.resultados.beans.FiltrarVisita;
import com.garvatix.resultados.beans.Filtro;
import com.garvatix.resultados.beans.GenerarInforme;
import com.garvatix.resultados.beans.GuardarContacto;
import com.garvatix.resultados.beans.HistoricoProducto;
import com.garvatix.resultados.beans.Horario;
import com.garvatix.resultados.beans.Informe;
import com.garvatix.resultados.beans.Medico;
import com.garvatix.resultados.beans.ModificaContrasenia;
import com.garvatix.resultados.beans.ModificaMedico;
import com.garvatix.resultados.beans.ModificarTemplate;
import com.garvatix.resultados.beans.ObtenerCampanas;
import com.garvatix.resultados.beans.ObtenerCategorias;
import com.garvatix.resultados.beans.ObtenerContactos;
import com.garvatix.resultados.beans.ObtenerTipoDocumento;
import com.garvatix.resultados.beans.Paciente;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.beans.Prueba;
import com.garvatix.resultados.beans.RecuperaContrasenia;
import com.garvatix.resultados.beans.Registro;
import com.garvatix.resultados.beans.Seccion;
import com.garvatix.resultados.beans.Servicio;
import com.garvatix.resultados.beans.TerminosConfidencialidad;
import com.garvatix.resultados.beans.Texto;
import com.garvatix.resultados.beans.TipoDocumento;
import com.garvatix.resultados.beans.Titulo;
import com.garvatix.resultados.beans.UltimaVisita;
import com.garvatix.resultados.beans.ValorReferencia;
import com.garvatix.resultados.beans.Visita;
import com.garvatix.resultados.beans.VisitaCompleta;
import com.garvatix.resultados.enums.NivelPrueba;
import com.garvatix.resultados.enums.TemplateResultados;
import com.garvatix.resultados.enums.TipoFilaMicrobiologia;
import com.garvatix.resultados.enums.TipoHorario;
import com.garvatix.resultados.enums.TipoProducto;
import net.iharder.Base64;
import com.garvatix.resultados.util.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no fields. Every method is static and works only on the strings and JSON objects passed
 * in, so calls can be made in any order. Public methods take the raw body and status of one
 * service call; private ones map a single nested JSON object to a bean.
 */
public class JSONParser {

    /**
     * Builds the login result. On 200 or 204 it reads the user id, flags, type, token, user name,
     * doctor, patients, filters and template from a JSON object body, and keeps a default for each
     * field that is absent or of the wrong type. Any other status yields a NOK result carrying the
     * raw body as its error. It returns null only when a body is present but cannot be read as a
     * JSON object.
     */
    public static Accede parseAccede(String jsonString, int responseCode) {
        // the response carries the session token, so its body is not logged
        L.p("parseAccede responseCode: " + responseCode);

        // Filled in before parsing, so a success status with a null body still returns an OK
        // result with empty fields instead of null.
        Accede result = new Accede();
        // Only these two codes count as success. For example, 201 or 304 falls to the NOK branch
        // below.
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);

            // Defaults used when a key is missing: empty strings, false flags, empty lists, an
            // empty Medico and a null template.
            JSONObject jObject = null;
            JSONTokener tokener = null;
            String idUsuario = "";
            boolean passwordAutogenerado = false;
            boolean terminosAceptados = false;
            String tipo = "";
            String token = "";
            String usuario = "";
            JSONArray jArrayPacientes;
            JSONArray jArrayFiltros;
            ArrayList<Paciente> pacientes = new ArrayList<Paciente>();
            ArrayList<Filtro> filtros = new ArrayList<Filtro>();
            Medico medico = new Medico();
            TemplateResultados template = null;
            try {
                // With a null body the tokener stays null, jObject stays null, and the OK result
                // built above is returned unchanged.
                if (jsonString != null) {
                    tokener = new JSONTokener(jsonString);
                }
                if (tokener != null) {
                    // nextValue returns whatever value the body starts with. If that is an array,
                    // string or number, the cast throws and the outer catch returns null; an empty
                    // body makes nextValue itself throw, with the same outcome.
                    jObject = ((JSONObject) tokener.nextValue());
                }
                if (jObject != null) {
                    // Each key sits in its own try, so one missing or mistyped field only keeps
                    // its default and the remaining reads still run.
                    try {
                        idUsuario = jObject.getString("idUsuario");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        passwordAutogenerado = jObject
                                .getBoolean("passwordAutogenerado");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        terminosAceptados = jObject
                                .getBoolean("terminosAceptados");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        tipo = jObject.getString("tipo");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        token = jObject.getString("token");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        usuario = jObject.getString("usuario");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        // parseMedico needs a JSON object. If the medico key is missing,
                        // getJSONObject throws here and the empty Medico created above is kept.
                        medico = parseMedico(jObject.getJSONObject("medico"));
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        // Each array element wraps the patient under a nested paciente key. If an
                        // element lacks it, the exception leaves the loop: patients already added
                        // are kept and later ones are dropped. With three elements and the second
                        // malformed, the list holds one patient.
                        jArrayPacientes = jObject.getJSONArray("pacientes");
                        for (int j = 0; j < jArrayPacientes.length(); j++) {
                            pacientes
                                    .add(parsePaciente(jArrayPacientes
                                            .getJSONObject(j)
                                            .getJSONObject("paciente")));
                        }
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        // Filter elements are parsed directly, with no wrapper key. parseFiltro
                        // absorbs field errors itself, so only an element that is not an object
                        // stops the loop early.
                        jArrayFiltros = jObject.getJSONArray("filtros");
                        for (int j = 0; j < jArrayFiltros.length(); j++) {
                            filtros.add(parseFiltro(jArrayFiltros
                                    .getJSONObject(j)));
                        }
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        // valueOf needs the exact constant name, including case. An unknown or
                        // missing name throws, and template stays null.
                        template = TemplateResultados.valueOf(jObject
                                .getString("template"));
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    // The fully populated bean replaces the one built earlier, so result and code
                    // have to be set again on it.
                    result = new Accede(idUsuario, passwordAutogenerado,
                            terminosAceptados, tipo, token, usuario, pacientes,
                            filtros, medico, template);
                    result.setResult("OK");
                    result.setCode(responseCode);
                }
            } catch (Exception e) {
                // Reached when the body cannot be read as a JSON object. Callers get null instead
                // of a NOK result and must check for it.
                L.p(e.toString());
                return null;
            }
        } else {
            // For failure codes the body is never parsed. The raw text, possibly null, is kept as
            // the error.
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Registration reports only success or failure. The body is not parsed; the status code alone
     * decides between OK with an empty error and NOK with the raw body as the error.
     */
    public static Registro parseRegistro(String jsonString, int responseCode) {
        L.p("parseRegistro jsonString: " + jsonString);

        Registro result = new Registro();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Same status-only mapping as parseRegistro, applied to a password change.
     */
    public static ModificaContrasenia parseModificaContrasenia(
            String jsonString, int responseCode) {
        L.p("parseModificaContrasenia jsonString: " + jsonString);

        ModificaContrasenia result = new ModificaContrasenia();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Password recovery result. On success it reads only the mensaje key, which defaults to an
     * empty string. On failure mensaje is set to an empty string and the body becomes the error.
     */
    public static RecuperaContrasenia parseRecuperaContrasenia(
            String jsonString, int responseCode) {
        L.p("parseRecuperaContrasenia jsonString: " + jsonString);

        RecuperaContrasenia result = new RecuperaContrasenia();
        // Declared outside the try, so the OK branch below can use whatever was read, or the empty
        // default.
        String mensaje = "";
        if ((responseCode == 200) || (responseCode == 204)) {
            JSONObject jObject = null;
            JSONTokener tokener = null;
            try {
                if (jsonString != null) {
                    tokener = new JSONTokener(jsonString);
                }
                if (tokener != null) {
                    jObject = ((JSONObject) tokener.nextValue());
                }
                if (jObject != null) {
                    try {
                        mensaje = jObject.getString("mensaje");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }

                }
            } catch (Exception e) {
                L.p(e.toString());
                return null;
            }
            // The status fields are set only after parsing succeeds. A parse failure therefore
            // returns null before anything is filled in.
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);
            result.setMensaje(mensaje);
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
            result.setMensaje("");
        }
        return result;
    }

    /**
     * Wraps a single visit object. The whole body goes to parseVisita, which catches its own
     * errors, so null comes back only when the body is not a JSON object.
     */
    public static UltimaVisita parseUltimaVisita(String jsonString,
                                                 int responseCode) {
        L.p("parseUltimaVisita jsonString: " + jsonString);

        UltimaVisita result = new UltimaVisita();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);

            JSONObject jObject = null;
            JSONTokener tokener = null;
            try {
                if (jsonString != null) {
                    tokener = new JSONTokener(jsonString);
                }
                if (tokener != null) {
                    jObject = ((JSONObject) tokener.nextValue());
                }
                if (jObject != null) {
                    // parseVisita falls back to an empty Visita when the delegation is missing, so
                    // an OK result can still carry an empty visit.
                    result = new UltimaVisita(parseVisita(jObject));
                    result.setResult("OK");
                    result.setCode(responseCode);
                }
            } catch (Exception e) {
                L.p(e.toString());
                return null;
            }
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Paged list of visits. type, total, ultimo and the registros array each default on their own,
     * to an empty string, 0, 0 and an empty list. An entry that is an object but lacks fields
     * becomes a partly empty Visita; an entry that is not an object ends the loop, and the earlier
     * visits are kept.
     */
    public static FiltrarVisita parseFiltrarVisita(String jsonString,
                                                   int responseCode) {
        L.p("parseFiltrarVisita jsonString: " + jsonString);

        FiltrarVisita result = new FiltrarVisita();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);

            JSONObject jObject = null;
            JSONTokener tokener = null;
            JSONArray jArrayVisitas;

            // Paging defaults. total and ultimo stay 0 when they are absent or not numeric.
            String type = "";
            int total = 0;
            int ultimo = 0;
            ArrayList<Visita> visitas = new ArrayList<Visita>();
            try {
                if (jsonString != null) {
                    tokener = new JSONTokener(jsonString);
                }
                if (tokener != null) {
                    jObject = ((JSONObject) tokener.nextValue());
                }
                if (jObject != null) {
                    try {
                        type = jObject.getString("type");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        total = jObject.getInt("total");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        ultimo = jObject.getInt("ultimo");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        // Visits arrive under the registros key, one JSON object per visit with no
                        // wrapper.
                        jArrayVisitas = jObject.getJSONArray("registros");
                        for (int j = 0; j < jArrayVisitas.length(); j++) {
                            visitas.add(parseVisita(jArrayVisitas
                                    .getJSONObject(j)));
                        }
                    } catch (Exception e) {
                        L.p(e.toString());
                    }

                    result = new FiltrarVisita(type, total, ultimo, visitas);
                    result.setResult("OK");
                    result.setCode(responseCode);
                }
            } catch (Exception e) {
                L.p(e.toString());
                return null;
            }
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Full visit detail, with sections in place of a flat product list. The whole object goes to
     * parseVisitaCompleta, and status handling and the null return follow parseUltimaVisita.
     */
    public static DetalleVisitaCompleta parseDetalleVisitaCompleta(
            String jsonString, int responseCode) {
        L.p("parseDetalleVisitaCompleta jsonString: " + jsonString);

        DetalleVisitaCompleta result = new DetalleVisitaCompleta();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);

            JSONObject jObject = null;
            JSONTokener tokener = null;
            try {
                if (jsonString != null) {
                    tokener = new JSONTokener(jsonString);
                }
                if (tokener != null) {
                    jObject = ((JSONObject) tokener.nextValue());
                }
                if (jObject != null) {
                    result = new DetalleVisitaCompleta(parseVisitaCompleta(jObject));
                    result.setResult("OK");
                    result.setCode(responseCode);
                }
            } catch (Exception e) {
                L.p(e.toString());
                return null;
            }
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;

    }

    /**
     * Status-only result for a template change. The body is used only as the error text when the
     * status is not 200 or 204.
     */
    public static ModificarTemplate parseModificarTemplate(String jsonString, int responseCode) {
        L.p("parseModificarTemplate jsonString: " + jsonString);

        ModificarTemplate result = new ModificarTemplate();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Product history whose body is a bare JSON array, not an object. Each element is parsed with
     * parseProducto.
     */
    public static HistoricoProducto parseHistoricoProducto(String jsonString, int responseCode) {
        L.p("parseHistoricoProducto jsonString: " + jsonString);

        HistoricoProducto result = new HistoricoProducto();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);

            JSONArray jArrayProductos = null;
            JSONTokener tokener = null;
            try {
                if (jsonString != null) {
                    tokener = new JSONTokener(jsonString);
                }
                if (tokener != null) {
                    // Cast to JSONArray. A body that starts with an object makes the cast throw,
                    // and the method returns null.
                    jArrayProductos = ((JSONArray) tokener.nextValue());
                }
                if (jArrayProductos != null) {
                    ArrayList<Producto> productos = new ArrayList<Producto>();
                    // The loop guard sits inside the array branch. An element that is not an
                    // object ends the list there, and the products collected so far are still
                    // returned as OK.
                    try {
                        for (int j = 0; j < jArrayProductos.length(); j++) {
                            productos.add(parseProducto(jArrayProductos.getJSONObject(j)));
                        }
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    result = new HistoricoProducto(productos);
                    result.setResult("OK");
                    result.setCode(responseCode);
                }
            } catch (Exception e) {
                L.p(e.toString());
                return null;
            }
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Status-only result for deleting a contact. The body is kept only as the error text on
     * failure.
     */
    public static EliminarContacto parseEliminarContacto(String jsonString, int responseCode) {
        L.p("parseEliminarContacto jsonString: " + jsonString);

        EliminarContacto result = new EliminarContacto();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Status-only result for saving a contact, handled the same way as deletion.
     */
    public static GuardarContacto parseGuardarContacto(String jsonString, int responseCode) {
        L.p("parseGuardarContacto jsonString: " + jsonString);

        GuardarContacto result = new GuardarContacto();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Contact list read from the data array of a JSON object body. Each element becomes an
     * EmailUsuario through parseContacto.
     */
    public static ObtenerContactos parseObtenerContactos(String jsonString, int responseCode) {
        L.p("parseObtenerContactos jsonString: " + jsonString);

        ObtenerContactos result = new ObtenerContactos();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);

            JSONObject jObject = null;
            JSONTokener tokener = null;
                try {
                if (jsonString != null) {
                    tokener = new JSONTokener(jsonString);
                }
                if (tokener != null) {
                    jObject = ((JSONObject) tokener.nextValue());
                }
                if (jObject != null) {
                    ArrayList<EmailUsuario> contactos = new ArrayList<EmailUsuario>();
                    try {
                        // A missing data key leaves the list empty while the result is still OK.
                        JSONArray jArrayContactos = jObject.getJSONArray("data");
                        for (int j = 0; j < jArrayContactos.length(); j++) {
                            contactos.add(parseContacto(jArrayContactos.getJSONObject(j)));
                        }
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    result = new ObtenerContactos(contactos);
                    result.setResult("OK");
                    result.setCode(responseCode);
                }
            } catch (Exception e) {
                L.p(e.toString());
                return null;
            }
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Status-only result for turning a campaign off.
     */
    public static DesactivarCampana parseDesactivarCampana(String jsonString, int responseCode) {
        L.p("parseDesactivarCampana jsonString: " + jsonString);

        DesactivarCampana result = new DesactivarCampana();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Status-only result for turning a campaign on.
     */
    public static ActivarCampana parseActivarCampana(String jsonString, int responseCode) {
        L.p("parseActivarCampana jsonString: " + jsonString);

        ActivarCampana result = new ActivarCampana();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Campaign list read from the data array of a JSON object body. Each element becomes a
     * CampaniaUsuario through parseCampania.
     */
    public static ObtenerCampanas parseObtenerCampanas(String jsonString, int responseCode) {
        L.p("parseObtenerCampanas jsonString: " + jsonString);

        ObtenerCampanas result = new ObtenerCampanas();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);

            JSONObject jObject = null;
            JSONTokener tokener = null;
            try {
                if (jsonString != null) {
                    tokener = new JSONTokener(jsonString);
                }
                if (tokener != null) {
                    jObject = ((JSONObject) tokener.nextValue());
                }
                if (jObject != null) {
                    ArrayList<CampaniaUsuario> campanias = new ArrayList<CampaniaUsuario>();
                    try {
                        // As with contacts, a missing data key gives an empty list, and an element
                        // that is not an object cuts the list short.
                        JSONArray jArrayCampanias = jObject.getJSONArray("data");
                        for (int j = 0; j < jArrayCampanias.length(); j++) {
                            campanias.add(parseCampania(jArrayCampanias.getJSONObject(j)));
                        }
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    result = new ObtenerCampanas(campanias);
                    result.setResult("OK");
                    result.setCode(responseCode);
                }
            } catch (Exception e) {
                L.p(e.toString());
                return null;
            }
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Report generation result. On success the body is not parsed; it is stored unchanged in the
     * pdf field.
     */
    public static GenerarInforme parseGenerarInforme(String jsonString, int responseCode) {
        L.p("parseGenerarInforme jsonString: " + jsonString);

        GenerarInforme result = new GenerarInforme();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);
            // The raw body string, possibly null, is stored exactly as received.
            result.setPdf(jsonString);
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Status-only result for sending a report. The body matters only as the error text on failure.
     */
    public static EnviarInforme parseEnviarInforme(String jsonString, int responseCode) {
        L.p("parseEnviarInforme jsonString: " + jsonString);

        EnviarInforme result = new EnviarInforme();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Paged patient search with the same outer shape as parseFiltrarVisita (type, total, ultimo,
     * registros), except that each record is a patient.
     */
    public static Filtrar parseFiltrar(String jsonString, int responseCode) {
        L.p("parseFiltrar jsonString: " + jsonString);

        Filtrar result = new Filtrar();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);

            JSONObject jObject = null;
            JSONTokener tokener = null;
            JSONArray jArrayPacientes;
            String type = "";
            int total = 0;
            int ultimo = 0;
            ArrayList<Paciente> pacientes = new ArrayList<Paciente>();
            try {
                if (jsonString != null) {
                    tokener = new JSONTokener(jsonString);
                }
                if (tokener != null) {
                    jObject = ((JSONObject) tokener.nextValue());
                }
                if (jObject != null) {
                    try {
                        type = jObject.getString("type");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        total = jObject.getInt("total");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        ultimo = jObject.getInt("ultimo");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    try {
                        jArrayPacientes = jObject.getJSONArray("registros");
                        for (int j = 0; j < jArrayPacientes.length(); j++) {
                            // Unlike the login response, each record is the patient object itself,
                            // with no nested paciente key.
                            pacientes
                                    .add(parsePaciente(jArrayPacientes
                                            .getJSONObject(j)));
                        }
                    } catch (Exception e) {
                        L.p(e.toString());
                    }

                    result = new Filtrar(type, total, ultimo, pacientes);
                    result.setResult("OK");
                    result.setCode(responseCode);
                }
            } catch (Exception e) {
                L.p(e.toString());
                return null;
            }
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Status-only result for updating the doctor's data.
     */
    public static ModificaMedico parseModificaMedico(String jsonString, int responseCode) {
        L.p("parseModificaMedico jsonString: " + jsonString);

        ModificaMedico result = new ModificaMedico();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Maps one patient object. Every field is read on its own and defaults to an empty string or
     * false. Height and weight come from the alturaFormateada and pesoFormateado keys, not from
     * keys named altura or peso.
     */
    private static Paciente parsePaciente(JSONObject jsonObject) {
        Paciente paciente;
        try {
            String idPaciente;
            String nombre;
            String nombreCompleto;
            String apellidoPaterno;
            String apellidoMaterno;
            String fechaNacimiento;
            String telefono;
            String email;
            String sexo;
            String edad;
            String altura;
            String peso;
            String fechaUltimaVisita;
            // Set to false before reading, so the constructor never gets null for this flag from
            // this path.
            Boolean tieneVisitas;

            idPaciente = "";
            try {
                idPaciente = jsonObject.getString("idPaciente");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombre = "";
            try {
                nombre = jsonObject.getString("nombre");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombreCompleto = "";
            try {
                nombreCompleto = jsonObject.getString("nombreCompleto");
            } catch (Exception e) {
                L.p(e.toString());
            }
            apellidoPaterno = "";
            try {
                apellidoPaterno = jsonObject.getString("apellidoPaterno");
            } catch (Exception e) {
                L.p(e.toString());
            }
            apellidoMaterno = "";
            try {
                apellidoMaterno = jsonObject.getString("apellidoMaterno");
            } catch (Exception e) {
                L.p(e.toString());
            }
            fechaNacimiento = "";
            try {
                fechaNacimiento = jsonObject.getString("fechaNacimiento");
            } catch (Exception e) {
                L.p(e.toString());
            }
            telefono = "";
            try {
                telefono = jsonObject.getString("telefono");
            } catch (Exception e) {
                L.p(e.toString());
            }
            email = "";
            try {
                email = jsonObject.getString("email");
            } catch (Exception e) {
                L.p(e.toString());
            }
            sexo = "";
            try {
                sexo = jsonObject.getString("sexo");
            } catch (Exception e) {
                L.p(e.toString());
            }

            edad = "";
            try {
                edad = jsonObject.getString("edad");
            } catch (Exception e) {
                L.p(e.toString());
            }

            tieneVisitas = false;
            try {
                tieneVisitas = jsonObject.getBoolean("tieneVisitas");
            } catch (Exception e) {
                L.p(e.toString());
            }

            altura = "";
            try {
                altura = jsonObject.getString("alturaFormateada");
            } catch (Exception e) {
                L.p(e.toString());
            }

            peso = "";
            try {
                peso = jsonObject.getString("pesoFormateado");
            } catch (Exception e) {
                L.p(e.toString());
            }

            fechaUltimaVisita = "";
            try {
                fechaUltimaVisita = jsonObject.getString("fechaUltimaVisita");
            } catch (Exception e) {
                L.p(e.toString());
            }

            paciente = new Paciente(idPaciente, nombre, nombreCompleto,
                    apellidoPaterno, apellidoMaterno, fechaNacimiento,
                    telefono, email, sexo, edad, tieneVisitas, altura, peso,fechaUltimaVisita);
        } catch (Exception e) {
            // Runs only if something outside the per-field guards throws, such as the constructor.
            // The caller then gets an empty Paciente instead of an exception.
            L.p(e.toString());
            paciente = new Paciente();
        }
        return paciente;
    }

    /**
     * Maps a doctor object. Besides the string fields and the interno flag, the delegacion key is
     * parsed as a DelegacionServicio, which itself nests a Delegacion and a Servicio, so one
     * doctor pulls in a small tree of objects.
     */
    private static Medico parseMedico(JSONObject jsonObject) {
        Medico medico;
        try {
            String idMedico;
            String nif;
            String colegiado;
            String nombre;
            String apellidoPaterno;
            String apellidoMaterno;
            String fechaNacimiento;
            String telefono;
            String email;
            String fechaAlta;
            String nombreDoctorInforme;
            String nombreCompleto;
            Boolean interno;
            DelegacionServicio delegacion;

            idMedico = "";
            try {
                idMedico = jsonObject.getString("idMedico");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nif = "";
            try {
                nif = jsonObject.getString("nif");
            } catch (Exception e) {
                L.p(e.toString());
            }
            colegiado = "";
            try {
                colegiado = jsonObject.getString("colegiado");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombre = "";
            try {
                nombre = jsonObject.getString("nombre");
            } catch (Exception e) {
                L.p(e.toString());
            }
            apellidoPaterno = "";
            try {
                apellidoPaterno = jsonObject.getString("apellidoPaterno");
            } catch (Exception e) {
                L.p(e.toString());
            }
            apellidoMaterno = "";
            try {
                apellidoMaterno = jsonObject.getString("apellidoMaterno");
            } catch (Exception e) {
                L.p(e.toString());
            }
            fechaNacimiento = "";
            try {
                fechaNacimiento = jsonObject.getString("fechaNacimiento");
            } catch (Exception e) {
                L.p(e.toString());
            }
            telefono = "";
            try {
                telefono = jsonObject.getString("telefono");
            } catch (Exception e) {
                L.p(e.toString());
            }
            email = "";
            try {
                email = jsonObject.getString("email");
            } catch (Exception e) {
                L.p(e.toString());
            }
            fechaAlta = "";
            try {
                fechaAlta = jsonObject.getString("fechaAlta");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombreDoctorInforme = "";
            try {
                nombreDoctorInforme = jsonObject.getString("nombreDoctorInforme");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombreCompleto = "";
            try {
                nombreCompleto = jsonObject.getString("nombreCompleto");
            } catch (Exception e) {
                L.p(e.toString());
            }
            interno = false;
            try {
                interno = jsonObject.getBoolean("interno");
            } catch (Exception e) {
                L.p(e.toString());
            }
            // The doctor's delegacion is read as a DelegacionServicio, not as the plain Delegacion
            // that visits use. The empty default stays when the key is absent.
            delegacion = new DelegacionServicio();
            try {
                delegacion = parseDelegacionServicio(jsonObject
                        .getJSONObject("delegacion"));
            } catch (Exception e) {
                L.p(e.toString());
            }

            medico = new Medico(idMedico, nif, colegiado, nombre,
                    apellidoPaterno, apellidoMaterno, fechaNacimiento, telefono,
                    email, fechaAlta, nombreDoctorInforme, nombreCompleto, interno, delegacion);
        } catch (Exception e) {
            L.p(e.toString());
            medico = new Medico();
        }
        return medico;
    }

    /**
     * Maps a branch: contact data, coordinates kept as strings, logo path, the interna flag, and
     * two lists, servicios and horarios.
     */
    private static Delegacion parseDelegacion(JSONObject jsonObject) {
        Delegacion delegacion;
        try {
            String idDelegacion;
            String nombre;
            String direccion;
            String telefono;
            String email;
            String latitud;
            String longitud;
            String rutaLogo;
            Boolean interna;
            JSONArray jArrayServicios;
            JSONArray jArrayHorarios;
            List<DelegacionServicio> servicios;
            List<Horario> horarios;

            idDelegacion = "";
            try {
                idDelegacion = jsonObject.getString("idDelegacion");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombre = "";
            try {
                nombre = jsonObject.getString("nombre");
            } catch (Exception e) {
                L.p(e.toString());
            }
            direccion = "";
            try {
                direccion = jsonObject.getString("direccion");
            } catch (Exception e) {
                L.p(e.toString());
            }
            telefono = "";
            try {
                telefono = jsonObject.getString("telefono");
            } catch (Exception e) {
                L.p(e.toString());
            }
            email = "";
            try {
                email = jsonObject.getString("email");
            } catch (Exception e) {
                L.p(e.toString());
            }
            latitud = "";
            try {
                latitud = jsonObject.getString("latitud");
            } catch (Exception e) {
                L.p(e.toString());
            }
            longitud = "";
            try {
                longitud = jsonObject.getString("longitud");
            } catch (Exception e) {
                L.p(e.toString());
            }
            rutaLogo = "";
            try {
                rutaLogo = jsonObject.getString("rutaLogo");
            } catch (Exception e) {
                L.p(e.toString());
            }
            interna = false;
            try {
                interna = jsonObject.getBoolean("interna");
            } catch (Exception e) {
                L.p(e.toString());
            }
            // Each service entry goes through parseDelegacionServicio, which may parse a nested
            // delegacion again. The recursion ends where the JSON stops nesting that key.
            servicios = new ArrayList<DelegacionServicio>();
            try {
                jArrayServicios = jsonObject.getJSONArray("servicios");
                for (int j = 0; j < jArrayServicios.length(); j++) {
                    servicios.add(parseDelegacionServicio(jArrayServicios
                            .getJSONObject(j)));
                }
            } catch (Exception e) {
                L.p(e.toString());
            }
            horarios = new ArrayList<Horario>();
            try {
                // Opening hours. parseHorario absorbs its own field errors, so only an element
                // that is not an object stops the loop, and the hours already read are kept.
                jArrayHorarios = jsonObject.getJSONArray("horarios");
                for (int j = 0; j < jArrayHorarios.length(); j++) {
                    horarios.add(parseHorario(jArrayHorarios.getJSONObject(j)));
                }
            } catch (Exception e) {
                L.p(e.toString());
            }

            // Built only after both lists exist, so the branch always receives list objects, never
            // null.
            delegacion = new Delegacion(idDelegacion, nombre, direccion,
                    telefono, email, latitud, longitud, rutaLogo, interna,
                    servicios, horarios);
        } catch (Exception e) {
            L.p(e.toString());
            delegacion = new Delegacion();
        }
        return delegacion;
    }

    /**
     * Maps a product with its request and sample dates, type, name, utility, completion flag and
     * list of tests.
     */
    private static Producto parseProducto(JSONObject jsonObject) {
        Producto producto;
        try {
            String fechaPeticion;
            String fechaMuestra;
            String idProducto;
            TipoProducto tipo;
            String nombre;
            String utilidad;
            Boolean finalizada;
            List<Prueba> pruebas;
            JSONArray jArrayPruebas;

            fechaPeticion = "";
            try {
                fechaPeticion = jsonObject.getString("fechaPeticion");
            } catch (Exception e) {
                L.p(e.toString());
            }
            fechaMuestra = "";
            try {
                fechaMuestra = jsonObject.getString("fechaMuestra");
            } catch (Exception e) {
                L.p(e.toString());
            }
            idProducto = "";
            try {
                idProducto = jsonObject.getString("idProducto");
            } catch (Exception e) {
                L.p(e.toString());
            }
            // The type falls back to LABORATORIO when the key is absent or holds a name that is
            // not a TipoProducto constant.
            tipo = TipoProducto.LABORATORIO;
            try {
                tipo = TipoProducto.valueOf(jsonObject.getString("tipo"));
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombre = "";
            try {
                nombre = jsonObject.getString("nombre");
            } catch (Exception e) {
                L.p(e.toString());
            }
            utilidad = "";
            try {
                utilidad = jsonObject.getString("utilidad");
            } catch (Exception e) {
                L.p(e.toString());
            }
            finalizada = false;
            try {
                finalizada = jsonObject.getBoolean("finalizada");
            } catch (Exception e) {
                L.p(e.toString());
            }
            pruebas = new ArrayList<Prueba>();
            try {
                // Tests are parsed by parsePrueba and kept in array order.
                jArrayPruebas = jsonObject.getJSONArray("pruebas");
                for (int j = 0; j < jArrayPruebas.length(); j++) {
                    pruebas.add(parsePrueba(jArrayPruebas.getJSONObject(j)));
                }
            } catch (Exception e) {
                L.p(e.toString());
            }
            producto = new Producto(fechaPeticion, fechaMuestra, idProducto,
                    tipo, nombre, utilidad, finalizada, pruebas);
        } catch (Exception e) {
            L.p(e.toString());
            producto = new Producto();
        }
        return producto;
    }

    /**
     * Maps a section of a full visit: a numeric id (0 when absent), a name, and its products,
     * parsed with the same parseProducto used for flat visit lists.
     */
    private static Seccion parseSeccion(JSONObject jsonObject) {
        Seccion seccion;
        try {
            int idSeccion;
            String nombre;
            ArrayList<Producto> productos;
            JSONArray jArrayProductos;

            idSeccion = 0;
            try {
                idSeccion = jsonObject.getInt("idSeccion");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombre = "";
            try {
                nombre = jsonObject.getString("nombre");
            } catch (Exception e) {
                L.p(e.toString());
            }
            productos = new ArrayList<Producto>();
            try {
                jArrayProductos = jsonObject.getJSONArray("productos");
                for (int j = 0; j < jArrayProductos.length(); j++) {
                    productos.add(parseProducto(jArrayProductos.getJSONObject(j)));
                }
            } catch (Exception e) {
                L.p(e.toString());
            }

            seccion = new Seccion(idSeccion, nombre, productos);
        } catch (Exception e) {
            L.p(e.toString());
            seccion = new Seccion();
        }
        return seccion;
    }

    /**
     * Maps a visit summary with its branch, state, dates, id, doctor, patient and products.
     * Products come from the productos array through parseProducto, and each nested bean has its
     * own default.
     */
    private static Visita parseVisita(JSONObject jsonObject) {
        Visita visita;
        try {
            Delegacion delegacion;
            String estado;
            String fechaPeticion;
            String fechaMuestra;
            String idVisita;
            Medico medico;
            Paciente paciente;
            ArrayList<Producto> productos;
            JSONArray jArrayProductos;

            // Read first and without its own guard. If delegacion is missing or not an object,
            // getJSONObject throws, none of the reads below run, and the outer catch returns an
            // empty Visita even when the other fields are present.
            delegacion = parseDelegacion(jsonObject.getJSONObject("delegacion"));
            estado = "";
            try {
                estado = jsonObject.getString("estado");
            } catch (Exception e) {
                L.p(e.toString());
            }
            fechaPeticion = "";
            try {
                fechaPeticion = jsonObject.getString("fechaPeticion");
            } catch (Exception e) {
                L.p(e.toString());
            }
            fechaMuestra = "";
            try {
                fechaMuestra = jsonObject.getString("fechaMuestra");
            } catch (Exception e) {
                L.p(e.toString());
            }
            idVisita = "";
            try {
                idVisita = jsonObject.getString("idVisita");
            } catch (Exception e) {
                L.p(e.toString());
            }
            // Doctor and patient keep empty beans when their keys are missing, which does not
            // abort the visit the way a missing delegation does.
            medico = new Medico();
            try {
                medico = parseMedico(jsonObject.getJSONObject("medico"));
            } catch (Exception e) {
                L.p(e.toString());
            }
            paciente = new Paciente();
            try {
                paciente = parsePaciente(jsonObject.getJSONObject("paciente"));
            } catch (Exception e) {
                L.p(e.toString());
            }
            productos = new ArrayList<Producto>();
            try {
                jArrayProductos = jsonObject.getJSONArray("productos");
                for (int j = 0; j < jArrayProductos.length(); j++) {
                    productos.add(parseProducto(jArrayProductos.getJSONObject(j)));
                }
            } catch (Exception e) {
                L.p(e.toString());
            }
            visita = new Visita(delegacion, estado, fechaPeticion, fechaMuestra,
                    idVisita, medico, paciente, productos);
        } catch (Exception e) {
            L.p(e.toString());
            visita = new Visita();
        }

        return visita;
    }

    /**
     * Maps a full visit: the summary fields plus codigoSistema, ambito and a list of sections,
     * each holding its own products.
     */
    private static VisitaCompleta parseVisitaCompleta(JSONObject jsonObject) {
        VisitaCompleta completa;
        try {
            Delegacion delegacion;
            String estado;
            String fechaPeticion;
            String fechaMuestra;
            String idVisita;
            String codigoSistema;
            String ambito;
            Medico medico;
            Paciente paciente;
            ArrayList<Seccion> secciones;
            JSONArray jArraySecciones;

            // The delegation must be an object under delegacion. Otherwise control jumps straight
            // to the outer catch, none of the following fields are read, and an empty
            // VisitaCompleta is returned.
            delegacion = parseDelegacion(jsonObject.getJSONObject("delegacion"));
            estado = "";
            try {
                estado = jsonObject.getString("estado");
            } catch (Exception e) {
                L.p(e.toString());
            }
            fechaPeticion = "";
            try {
                fechaPeticion = jsonObject.getString("fechaPeticion");
            } catch (Exception e) {
                L.p(e.toString());
            }
            fechaMuestra = "";
            try {
                fechaMuestra = jsonObject.getString("fechaMuestra");
            } catch (Exception e) {
                L.p(e.toString());
            }
            idVisita = "";
            try {
                idVisita = jsonObject.getString("idVisita");
            } catch (Exception e) {
                L.p(e.toString());
            }
            medico = new Medico();
            try {
                medico = parseMedico(jsonObject.getJSONObject("medico"));
            } catch (Exception e) {
                L.p(e.toString());
            }
            paciente = new Paciente();
            try {
                paciente = parsePaciente(jsonObject.getJSONObject("paciente"));
            } catch (Exception e) {
                L.p(e.toString());
            }
            codigoSistema = "";
            try {
                codigoSistema = jsonObject.getString("codigoSistema");
            } catch (Exception e) {
                L.p(e.toString());
            }
            ambito = "";
            try {
                ambito = jsonObject.getString("ambito");
            } catch (Exception e) {
                L.p(e.toString());
            }
            secciones = new ArrayList<Seccion>();
            try {
                jArraySecciones = jsonObject.getJSONArray("secciones");
                for (int j = 0; j < jArraySecciones.length(); j++) {
                    secciones.add(parseSeccion(jArraySecciones.getJSONObject(j)));
                }
            } catch (Exception e) {
                L.p(e.toString());
            }
            // The constructor takes codigoSistema and ambito before medico and paciente, although
            // they are read after them.
            completa = new VisitaCompleta(delegacion, estado, fechaPeticion,
                    fechaMuestra, idVisita, codigoSistema, ambito, medico,
                    paciente, secciones);
        } catch (Exception e) {
            L.p(e.toString());
            completa = new VisitaCompleta();
        }

        return completa;
    }

    /**
     * Maps one test: its identity, whether it can be charted, unit, result text, level, reference
     * values, microbiology rows and an attached report. Nested objects fall back to empty beans
     * when missing.
     */
    private static Prueba parsePrueba(JSONObject jsonObject) {
        Prueba prueba;
        try {
            String idPrueba;
            String nombre;
            Boolean graficable;
            String unidadMedida;
            String resultado;
            NivelPrueba nivel;
            ValorReferencia valorReferencia;
            ArrayList<DetalleMicrobiologia> detalleMicrobiologia;
            Informe informe;
            JSONArray jArrayDetalleMicrobiologia;

            idPrueba = "";
            try {
                idPrueba = jsonObject.getString("idPrueba");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombre = "";
            try {
                nombre = jsonObject.getString("nombre");
            } catch (Exception e) {
                L.p(e.toString());
            }
            graficable = false;
            try {
                graficable = jsonObject.getBoolean("graficable");
            } catch (Exception e) {
                L.p(e.toString());
            }
            unidadMedida = "";
            try {
                unidadMedida = jsonObject.getString("unidadMedida");
            } catch (Exception e) {
                L.p(e.toString());
            }
            resultado = "";
            try {
                resultado = jsonObject.getString("resultado");
            } catch (Exception e) {
                L.p(e.toString());
            }
            // The level defaults to NORMAL, so a missing key or a name that is not a NivelPrueba
            // constant is treated as NORMAL here.
            nivel = NivelPrueba.NORMAL;
            try {
                nivel = NivelPrueba
                        .valueOf(jsonObject.getString("nivel"));
            } catch (Exception e) {
                L.p(e.toString());
            }
            valorReferencia = new ValorReferencia();
            try {
                valorReferencia = parseValorReferencia(jsonObject
                        .getJSONObject("valorReferencia"));
            } catch (Exception e) {
                L.p(e.toString());
            }
            detalleMicrobiologia = new ArrayList<DetalleMicrobiologia>();
            try {
                jArrayDetalleMicrobiologia = jsonObject
                        .getJSONArray("detalleMicrobiologia");
                // Microbiology rows are kept in array order; their orden field is not used to sort
                // them in this method.
                for (int j = 0; j < jArrayDetalleMicrobiologia.length(); j++) {
                    detalleMicrobiologia
                            .add(parseDetalleMicrobiologia(jArrayDetalleMicrobiologia
                                    .getJSONObject(j)));
                }
            } catch (Exception e) {
                L.p(e.toString());
            }
            informe = new Informe();
            try {
                // The report is parsed only when informe is an object. Otherwise the empty Informe
                // created above remains.
                informe = parseInforme(jsonObject.getJSONObject("informe"));
            } catch (Exception e) {
                L.p(e.toString());
            }
            prueba = new Prueba(idPrueba, nombre, graficable, unidadMedida,
                    resultado, nivel, valorReferencia, detalleMicrobiologia,
                    informe);
        } catch (Exception e) {
            L.p(e.toString());
            prueba = new Prueba();
        }
        return prueba;
    }

    /**
     * Maps one microbiology row: order (0 when absent), name, result, value, row type and a title
     * flag.
     */
    private static DetalleMicrobiologia parseDetalleMicrobiologia(
            JSONObject jsonObject) {
        DetalleMicrobiologia microbiologia;
        try {
            int orden;
            String nombre;
            String resultado;
            String valor;
            TipoFilaMicrobiologia tipoFila;
            Boolean esTitulo;

            orden = 0;
            try {
                orden = jsonObject.getInt("orden");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombre = "";
            try {
                nombre = jsonObject.getString("nombre");
            } catch (Exception e) {
                L.p(e.toString());
            }
            resultado = "";
            try {
                resultado = jsonObject.getString("resultado");
            } catch (Exception e) {
                L.p(e.toString());
            }
            valor = "";
            try {
                valor = jsonObject.getString("valor");
            } catch (Exception e) {
                L.p(e.toString());
            }
            // The row type falls back to RESULTADO when the key is absent or names no
            // TipoFilaMicrobiologia constant.
            tipoFila = TipoFilaMicrobiologia.RESULTADO;
            try {
                tipoFila = TipoFilaMicrobiologia.valueOf(jsonObject
                        .getString("tipoFila"));
            } catch (Exception e) {
                L.p(e.toString());
            }
            esTitulo = false;
            try {
                esTitulo = jsonObject.getBoolean("esTitulo");
            } catch (Exception e) {
                L.p(e.toString());
            }
            microbiologia = new DetalleMicrobiologia(orden, nombre, resultado,
                    valor, tipoFila, esTitulo);
        } catch (Exception e) {
            L.p(e.toString());
            microbiologia = new DetalleMicrobiologia();
        }
        return microbiologia;
    }

    /**
     * Maps reference limits. Each of the six bounds defaults to 0.0 when missing, so a missing
     * bound and a bound of zero look the same in the result. For example, {"normalDesde":3.5}
     * yields normalDesde 3.5 and every other bound 0.0.
     */
    private static ValorReferencia parseValorReferencia(JSONObject jsonObject) {
        ValorReferencia referencia;

        try {
            Double muyAlta;
            Double alta;
            Double muyBaja;
            Double baja;
            Double normalDesde;
            Double normalHasta;
            String descripcion;

            muyAlta = 0.0;
            try {
                muyAlta = jsonObject.getDouble("muyAlta");
            } catch (Exception e) {
                L.p(e.toString());
            }
            alta = 0.0;
            try {
                alta = jsonObject.getDouble("alta");
            } catch (Exception e) {
                L.p(e.toString());
            }
            muyBaja = 0.0;
            try {
                muyBaja = jsonObject.getDouble("muyBaja");
            } catch (Exception e) {
                L.p(e.toString());
            }
            baja = 0.0;
            try {
                baja = jsonObject.getDouble("baja");
            } catch (Exception e) {
                L.p(e.toString());
            }
            normalDesde = 0.0;
            try {
                normalDesde = jsonObject.getDouble("normalDesde");
            } catch (Exception e) {
                L.p(e.toString());
            }
            normalHasta = 0.0;
            try {
                normalHasta = jsonObject.getDouble("normalHasta");
            } catch (Exception e) {
                L.p(e.toString());
            }
            descripcion = "";
            try {
                descripcion = jsonObject.getString("descripcion");
            } catch (Exception e) {
                L.p(e.toString());
            }
            referencia = new ValorReferencia(muyAlta, alta, muyBaja, baja,
                    normalDesde, normalHasta, descripcion);
        } catch (Exception e) {
            L.p(e.toString());
            referencia = new ValorReferencia();
        }
        return referencia;
    }

    /**
     * Maps a clinical report: dates; temperature, weight, height, IMC, smoking, alcohol and
     * nutrition values, all kept as strings; personal and family history; and a list of titled
     * blocks.
     */
    private static Informe parseInforme(JSONObject jsonObject) {
        Informe informe;
        try {
            String fechaInforme;
            String fechaExamenClinico;
            String temperatura;
            String peso;
            String talla;
            String imc;
            String fuma;
            String alcohol;
            String estadoNutricional;
            String antecedentesPersonales;
            String antecedentesFamiliares;
            ArrayList<Titulo> titulos;
            JSONArray jArrayTitulos;

            fechaInforme = "";
            try {
                fechaInforme = jsonObject.getString("fechaInforme");
            } catch (Exception e) {
                L.p(e.toString());
            }
            fechaExamenClinico = "";
            try {
                fechaExamenClinico = jsonObject
                        .getString("fechaExamenClinico");
            } catch (Exception e) {
                L.p(e.toString());
            }
            temperatura = "";
            try {
                temperatura = jsonObject.getString("temperatura");
            } catch (Exception e) {
                L.p(e.toString());
            }
            peso = "";
            try {
                peso = jsonObject.getString("peso");
            } catch (Exception e) {
                L.p(e.toString());
            }
            talla = "";
            try {
                talla = jsonObject.getString("talla");
            } catch (Exception e) {
                L.p(e.toString());
            }
            imc = "";
            try {
                imc = jsonObject.getString("imc");
            } catch (Exception e) {
                L.p(e.toString());
            }
            fuma = "";
            try {
                fuma = jsonObject.getString("fuma");
            } catch (Exception e) {
                L.p(e.toString());
            }
            alcohol = "";
            try {
                alcohol = jsonObject.getString("alcohol");
            } catch (Exception e) {
                L.p(e.toString());
            }
            estadoNutricional = "";
            try {
                estadoNutricional = jsonObject.getString("estadoNutricional");
            } catch (Exception e) {
                L.p(e.toString());
            }
            antecedentesPersonales = "";
            try {
                antecedentesPersonales = jsonObject
                        .getString("antecedentesPersonales");
            } catch (Exception e) {
                L.p(e.toString());
            }
            antecedentesFamiliares = "";
            try {
                antecedentesFamiliares = jsonObject
                        .getString("antecedentesFamiliares");
            } catch (Exception e) {
                L.p(e.toString());
            }
            // Titles are parsed by parseTitulo, which in turn parses their texts, giving a report,
            // its titles and their texts.
            titulos = new ArrayList<Titulo>();
            try {
                jArrayTitulos = jsonObject.getJSONArray("titulos");
                for (int j = 0; j < jArrayTitulos.length(); j++) {
                    titulos.add(parseTitulo(jArrayTitulos.getJSONObject(j)));
                }
            } catch (Exception e) {
                L.p(e.toString());
            }

            informe = new Informe(fechaInforme, fechaExamenClinico,
                    temperatura, peso, talla, imc, fuma, alcohol,
                    estadoNutricional, antecedentesPersonales,
                    antecedentesFamiliares, titulos);
        } catch (Exception e) {
            informe = new Informe();
            L.p(e.toString());
        }
        return informe;
    }

    /**
     * Maps a report heading: icon name, text, whether it is always visible, and its lines of text.
     */
    private static Titulo parseTitulo(JSONObject jsonObject) {
        Titulo titulo;
        try {
            String icono;
            String valor;
            Boolean siempreVisible;
            ArrayList<Texto> textos;
            JSONArray jArrayTextos;

            icono = "";
            try {
                icono = jsonObject.getString("icono");
            } catch (Exception e) {
                L.p(e.toString());
            }
            valor = "";
            try {
                valor = jsonObject.getString("valor");
            } catch (Exception e) {
                L.p(e.toString());
            }
            siempreVisible = false;
            try {
                siempreVisible = jsonObject.getBoolean("siempreVisible");
            } catch (Exception e) {
                L.p(e.toString());
            }
            // An element that is not an object ends the text list early; earlier lines are kept.
            textos = new ArrayList<Texto>();
            try {
                jArrayTextos = jsonObject.getJSONArray("textos");
                for (int j = 0; j < jArrayTextos.length(); j++) {
                    textos.add(parseTexto(jArrayTextos.getJSONObject(j)));
                }
            } catch (Exception e) {
                L.p(e.toString());
            }

            titulo = new Titulo(icono, valor, siempreVisible, textos);
        } catch (Exception e) {
            L.p(e.toString());
            titulo = new Titulo();
        }
        return titulo;
    }

    /**
     * Maps one line under a heading. tipoFila is kept as a plain string here, unlike the enum used
     * for microbiology rows.
     */
    private static Texto parseTexto(JSONObject jsonObject) {
        Texto texto;
        try {
            String valor;
            String tipoFila;
            Boolean esSubtitulo;
            Boolean tieneBullet;

            valor = "";
            try {
                valor = jsonObject.getString("valor");
            } catch (Exception e) {
                L.p(e.toString());
            }
            tipoFila = "";
            try {
                tipoFila = jsonObject.getString("tipoFila");
            } catch (Exception e) {
                L.p(e.toString());
            }
            esSubtitulo = false;
            try {
                esSubtitulo = jsonObject.getBoolean("esSubtitulo");
            } catch (Exception e) {
                L.p(e.toString());
            }
            tieneBullet = false;
            try {
                tieneBullet = jsonObject.getBoolean("tieneBullet");
            } catch (Exception e) {
                L.p(e.toString());
            }

            texto = new Texto(valor, tipoFila, esSubtitulo, tieneBullet);
        } catch (Exception e) {
            L.p(e.toString());
            texto = new Texto();
        }
        return texto;
    }

    /**
     * Maps an opening-hours entry. The type defaults to LUNESVIERNES when it is absent or unknown,
     * and the closing time is read from the key ciere.
     */
    private static Horario parseHorario(JSONObject jsonObject) {
        Horario horario;
        try {
            TipoHorario tipo;
            String apertura;
            String ciere;
            String fechaDesde;
            String fechaHasta;

            tipo = TipoHorario.LUNESVIERNES;
            try {
                tipo = TipoHorario.valueOf(jsonObject.getString("tipo"));
            } catch (Exception e) {
                L.p(e.toString());
            }
            apertura = "";
            try {
                apertura = jsonObject.getString("apertura");
            } catch (Exception e) {
                L.p(e.toString());
            }
            ciere = "";
            try {
                ciere = jsonObject.getString("ciere");
            } catch (Exception e) {
                L.p(e.toString());
            }
            fechaDesde = "";
            try {
                fechaDesde = jsonObject.getString("fechaDesde");
            } catch (Exception e) {
                L.p(e.toString());
            }
            fechaHasta = "";
            try {
                fechaHasta = jsonObject.getString("fechaHasta");
            } catch (Exception e) {
                L.p(e.toString());
            }

            horario = new Horario(tipo, apertura, ciere, fechaDesde, fechaHasta);
        } catch (Exception e) {
            L.p(e.toString());
            horario = new Horario();
        }
        return horario;
    }

    /**
     * Maps the link between a branch and a service, with its own email, phone and agendable flag.
     * It calls parseDelegacion, which calls back here for each service, so the two methods recurse
     * through alternating nested keys until the JSON has no further delegacion or servicios.
     */
    private static DelegacionServicio parseDelegacionServicio(
            JSONObject jsonObject) {
        DelegacionServicio servicio;
        try {
            Delegacion delegacion;
            Servicio servicioAsociado;
            String email;
            String telefono;
            Boolean agendable;

            // The nested branch and service each start as empty beans, so a link whose delegacion
            // or servicio key is missing still keeps its email, phone and flag.
            delegacion = new Delegacion();
            try {
                delegacion = parseDelegacion(jsonObject
                        .getJSONObject("delegacion"));
            } catch (Exception e) {
                L.p(e.toString());
            }
            servicioAsociado = new Servicio();
            try {
                servicioAsociado = parseServicio(jsonObject
                        .getJSONObject("servicio"));
            } catch (Exception e) {
                L.p(e.toString());
            }
            email = "";
            try {
                email = jsonObject.getString("email");
            } catch (Exception e) {
                L.p(e.toString());
            }
            telefono = "";
            try {
                telefono = jsonObject.getString("telefono");
            } catch (Exception e) {
                L.p(e.toString());
            }
            agendable = false;
            try {
                agendable = jsonObject.getBoolean("agendable");
            } catch (Exception e) {
                L.p(e.toString());
            }
            servicio = new DelegacionServicio(delegacion, servicioAsociado,
                    email, telefono, agendable);
        } catch (Exception e) {
            L.p(e.toString());
            servicio = new DelegacionServicio();
        }
        return servicio;
    }

    /**
     * Maps a service to its id and name, both defaulting to empty strings.
     */
    private static Servicio parseServicio(JSONObject jsonObject) {
        Servicio servicio;
        String idServicio;
        String nombre;

        try {
            idServicio = "";
            try {
                idServicio = jsonObject.getString("idServicio");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombre = "";
            try {
                nombre = jsonObject.getString("nombre");
            } catch (Exception e) {
                L.p(e.toString());
            }
            servicio = new Servicio(idServicio, nombre);
        } catch (Exception e) {
            L.p(e.toString());
            servicio = new Servicio();
        }
        return servicio;
    }

    /**
     * Maps an emergency contact from the nombre and telefono keys, each defaulting to an empty
     * string.
     */
    private static ContactoEmergencia parseContactoEmergencia(
            JSONObject jsonObject) {
        ContactoEmergencia emergencia;
        try {
            String nombreContacto;
            String telefonoContacto;

            nombreContacto = "";
            try {
                nombreContacto = jsonObject.getString("nombre");
            } catch (Exception e) {
                L.p(e.toString());
            }
            telefonoContacto = "";
            try {
                telefonoContacto = jsonObject.getString("telefono");
            } catch (Exception e) {
                L.p(e.toString());
            }

            emergencia = new ContactoEmergencia(nombreContacto,
                    telefonoContacto);
        } catch (Exception e) {
            L.p(e.toString());
            emergencia = new ContactoEmergencia();
        }
        return emergencia;
    }

    /**
     * Maps a saved contact from the alias and email keys.
     */
    private static EmailUsuario parseContacto(
            JSONObject jsonObject) {
        EmailUsuario usuario;
        String alias;
        String email;

        try {
            alias = "";
            try {
                alias = jsonObject.getString("alias");
            } catch (Exception e) {
                L.p(e.toString());
            }
            email = "";
            try {
                email = jsonObject.getString("email");
            } catch (Exception e) {
                L.p(e.toString());
            }
            // The EmailUsuario constructor takes the email first and the alias second, the reverse
            // of the order they are read in.
            usuario = new EmailUsuario(email, alias);
        } catch (Exception e) {
            L.p(e.toString());
            usuario = new EmailUsuario();
        }
        return usuario;
    }

    /**
     * Maps a user's campaign entry: its id, whether it is active, and the nested campaign with its
     * own id and name.
     */
    private static CampaniaUsuario parseCampania(
            JSONObject jsonObject) {
        CampaniaUsuario usuario;
        try {
            int idCampania;
            Boolean activa;
            Campania campania;

            idCampania = 0;
            try {
                idCampania = jsonObject.getInt("idCampania");
            } catch (Exception e) {
                L.p(e.toString());
            }
            activa = false;
            try {
                activa = jsonObject.getBoolean("activa");
            } catch (Exception e) {
                L.p(e.toString());
            }
            campania = new Campania();
            // The nested id and nombre share one guard. If either is missing, both are dropped and
            // the empty Campania remains: with {"id":4} alone, the result has no id either.
            try {
                JSONObject jsonCampania = jsonObject.getJSONObject("campania");

                int id = jsonCampania.getInt("id");
                String nombre = jsonCampania.getString("nombre");

                campania = new Campania(id, nombre);
            } catch (Exception e) {
                L.p(e.toString());
            }

            // idCampania comes from the outer object and is separate from the id inside the nested
            // campaign.
            usuario = new CampaniaUsuario(idCampania, activa, campania);
        } catch (Exception e) {
            L.p(e.toString());
            usuario = new CampaniaUsuario();
        }
        return usuario;
    }

    /**
     * Returns the literal text of an interpretation message. There are three outcomes: the literal
     * on success; an empty string for a status other than 200 or 204, a null body or a missing
     * key; and null when a body is present but is not a JSON object.
     */
    public static String parseMensajeInterpretacion(String jsonString,
                                                   int responseCode) {
        L.p("parseMensajeInterpretacion jsonString: " + jsonString);
        String interpretacion = "";
        if ((responseCode == 200) || (responseCode == 204)) {
            JSONObject jObject = null;
            JSONTokener tokener = null;
            try {
                if (jsonString != null) {
                    tokener = new JSONTokener(jsonString);
                }
                if (tokener != null) {
                    jObject = ((JSONObject) tokener.nextValue());
                }
                if (jObject != null) {

                    try {
                        // Only the literal key is read; any other keys in the object are ignored.
                        interpretacion = jObject.getString("literal");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                }
            } catch (Exception e) {
                L.p(e.toString());
                return null;
            }
        }
        return interpretacion;
    }

    /**
     * Maps a filter to its id (0 when absent), name and checked flag.
     */
    private static Filtro parseFiltro(
            JSONObject jsonObject) {
        Filtro filtro;
        try {
            int idFiltro;
            Boolean marcado;
            String nombre;

            idFiltro = 0;
            try {
                idFiltro = jsonObject.getInt("idFiltro");
            } catch (Exception e) {
                L.p(e.toString());
            }
            marcado = false;
            try {
                marcado = jsonObject.getBoolean("marcado");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombre = "";
            try {
                nombre = jsonObject.getString("nombre");
            } catch (Exception e) {
                L.p(e.toString());
            }

            // The constructor takes id, nombre and marcado, which is not the order they are read
            // in.
            filtro = new Filtro(idFiltro, nombre, marcado);
        } catch (Exception e) {
            L.p(e.toString());
            filtro = new Filtro();
        }
        return filtro;
    }

    /**
     * Privacy notice. Returns null for any status other than 200 or 204 and for a body that is not
     * a JSON object; otherwise it returns a notice whose text has been Base64-decoded.
     */
    public static AvisoPrivacidad parseAvisoPrivacidad(String jsonString, int responseCode) {
        L.p("parseAvisoPrivacidad jsonString: " + jsonString);
        AvisoPrivacidad privacidad = null;
        if ((responseCode == 200) || (responseCode == 204)) {
            JSONObject jObject = getJSONObject(jsonString);
            if (jObject != null) {
                // Resolves to the private JSONObject overload below, not back to this method.
                privacidad = parseAvisoPrivacidad(jObject);
            }
        }
        return privacidad;
    }

    /**
     * Id and text share one guard, in this order. If idAviso is missing, nothing is set. If only
     * the text is missing or fails to decode, the id is kept and the text stays at its default.
     */
    private static AvisoPrivacidad parseAvisoPrivacidad(JSONObject jObject) {
        AvisoPrivacidad aviso = new AvisoPrivacidad();
        try {
            aviso.setIdAviso(jObject.getInt("idAviso"));
            String texto = jObject.getString("texto");
            // The decoded bytes are read as UTF-8; byte sequences that are not valid UTF-8 become
            // replacement characters instead of raising an error.
            String decode = new String(Base64.decode(texto), "UTF-8");
            aviso.setTexto(decode);
        } catch (Exception e) {
            L.p(e.toString());
        }
        return aviso;
    }

    /**
     * Confidentiality terms, with the same null rules as the privacy notice; the decoded text
     * comes from the terminos key.
     */
    public static TerminosConfidencialidad parseTerminosConfidencialidad(String jsonString, int responseCode) {
        L.p("parseMensajeInterpretacion jsonString: " + jsonString);
        TerminosConfidencialidad confidencialidad = null;
        if ((responseCode == 200) || (responseCode == 204)) {
            JSONObject jObject = getJSONObject(jsonString);
            if (jObject != null) {
                confidencialidad = parseTerminosConfidencialidad(jObject);
            }
        }
        return confidencialidad;
    }

    /**
     * Same order as the notice: idTermino is set first, then the terminos text is Base64-decoded
     * as UTF-8, so a bad text still leaves the id set.
     */
    private static TerminosConfidencialidad parseTerminosConfidencialidad(JSONObject jObject) {
        TerminosConfidencialidad terminos = new TerminosConfidencialidad();
        try {
            terminos.setIdTermino(jObject.getInt("idTermino"));
            String texto = jObject.getString("terminos");
            String decode = new String(Base64.decode(texto), "UTF-8");
            terminos.setTerminos(decode);
        } catch (Exception e) {
            L.p(e.toString());
        }
        return terminos;
    }

    /**
     * Shared reader for the notice and terms parsers. It returns the parsed object, or null when
     * the body is null, empty, malformed, or starts with something other than an object. Failures
     * are passed to L.p and not thrown.
     */
    private static JSONObject getJSONObject(String jsonString) {
        JSONObject jObject = null;
        JSONTokener tokener = null;
        try {
            if (jsonString != null) {
                tokener = new JSONTokener(jsonString);
            }
            if (tokener != null) {
                jObject = ((JSONObject) tokener.nextValue());
            }
            if (jObject != null) {
                return jObject;
            }
        } catch (Exception e) {
            L.p(e.toString());
        }
        return null;
    }

    /**
     * Token check reduced to its status code: OK for 200 or 204, otherwise NOK with the body as
     * the error.
     */
    public static CheckToken parseCheckToken(String jsonString, int responseCode) {
        L.p("parseCheckToken jsonString: " + jsonString);

        CheckToken result = new CheckToken();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Maps a document type. Its identifier comes from the key id and is kept as a string; name and
     * sigla default to empty strings.
     */
    private static TipoDocumento parseTipoDocumento(JSONObject jsonObject) {
        TipoDocumento documento;
        try {
            String idTipo;
            String nombre;
            String sigla;

            idTipo = "";
            try {
                idTipo = jsonObject.getString("id");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombre = "";
            try {
                nombre = jsonObject.getString("nombre");
            } catch (Exception e) {
                L.p(e.toString());
            }
            sigla = "";
            try {
                sigla = jsonObject.getString("sigla");
            } catch (Exception e) {
                L.p(e.toString());
            }
            documento = new TipoDocumento(idTipo, nombre, sigla);
        } catch (Exception e) {
            L.p(e.toString());
            documento = new TipoDocumento();
        }
        return documento;
    }

    /**
     * Document types from a bare JSON array body. Any failure inside the loop, including a body
     * that is not an array, is caught there, so the result is OK with an empty or partial list
     * instead of null.
     */
    public static ObtenerTipoDocumento parseObtenerTiposDocumento(String jsonString,
                                                                      int responseCode) {
        L.p("parseObtenerTiposDocumento jsonString: " + jsonString);

        ObtenerTipoDocumento result = new ObtenerTipoDocumento();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);

            try {
                ArrayList<TipoDocumento> tiposDocumento = new ArrayList<TipoDocumento>();
                try {
                    // Parses the whole body as an array directly instead of going through a
                    // tokener.
                    JSONArray jArrayTiposContacto = new JSONArray(jsonString);
                    for (int j = 0; j < jArrayTiposContacto.length(); j++) {
                        tiposDocumento.add(parseTipoDocumento(jArrayTiposContacto.getJSONObject(j)));
                    }
                } catch (Exception e) {
                    L.p(e.toString());
                }

                // Built even when the array could not be read, so the caller then sees OK with no
                // document types.
                result = new ObtenerTipoDocumento(tiposDocumento);
                result.setResult("OK");
                result.setCode(responseCode);
            } catch (Exception e) {
                L.p(e.toString());
                return null;
            }
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

    /**
     * Maps a category with id, name, colour, link, menu and icon, all kept as strings that default
     * to empty.
     */
    private static Categoria parseCategoria(JSONObject jsonObject) {
        Categoria categoria;
        try {
            String idCategoria;
            String nombre;
            String color;
            String link;
            String menu;
            String icono;

            idCategoria = "";
            try {
                idCategoria = jsonObject.getString("id");
            } catch (Exception e) {
                L.p(e.toString());
            }
            nombre = "";
            try {
                nombre = jsonObject.getString("nombre");
            } catch (Exception e) {
                L.p(e.toString());
            }
            color = "";
            try {
                color = jsonObject.getString("color");
            } catch (Exception e) {
                L.p(e.toString());
            }
            link = "";
            try {
                link = jsonObject.getString("link");
            } catch (Exception e) {
                L.p(e.toString());
            }
            menu = "";
            try {
                menu = jsonObject.getString("menu");
            } catch (Exception e) {
                L.p(e.toString());
            }
            icono = "";
            try {
                icono = jsonObject.getString("icono");
            } catch (Exception e) {
                L.p(e.toString());
            }
            categoria = new Categoria(idCategoria, nombre, color, link, menu, icono);
        } catch (Exception e) {
            L.p(e.toString());
            categoria = new Categoria();
        }
        return categoria;
    }

    /**
     * Categories from a bare JSON array body, with the same partial-list behaviour as
     * parseObtenerTiposDocumento.
     */
    public static ObtenerCategorias parseObtenerCategorias(String jsonString,
                                                                      int responseCode) {
        L.p("parseObtenerCategorias jsonString: " + jsonString);

        ObtenerCategorias result = new ObtenerCategorias();
        if ((responseCode == 200) || (responseCode == 204)) {
            result.setResult("OK");
            result.setError("");
            result.setCode(responseCode);

            try {
                ArrayList<Categoria> categorias = new ArrayList<Categoria>();
                try {
                    JSONArray jArrayTiposContacto = new JSONArray(jsonString);
                    for (int j = 0; j < jArrayTiposContacto.length(); j++) {
                        categorias.add(parseCategoria(jArrayTiposContacto.getJSONObject(j)));
                    }
                } catch (Exception e) {
                    L.p(e.toString());
                }

                // Built even when the array could not be read, so the result is OK with an empty
                // or partial category list.
                result = new ObtenerCategorias(categorias);
                result.setResult("OK");
                result.setCode(responseCode);
            } catch (Exception e) {
                L.p(e.toString());
                return null;
            }
        } else {
            result.setResult("NOK");
            result.setError(jsonString);
            result.setCode(responseCode);
        }
        return result;
    }

}
