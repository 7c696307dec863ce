/*
 * Stand-in for the laboratory's web service (the APIRes/api calls and the WEBRes/web pages), which cannot be had:
 * a small server on the JDK's com.sun.net.httpserver that answers every path the app calls, computing each answer
 * from datos.json (beside this file) and the request. Passwords come RSA-encrypted and the app holds only the public
 * key, so sign-in accepts any password for a known user; everything else is checked. Not the laboratory's code.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each request passes through atender under the instance's lock. Paths under the web prefix become
 * HTML history or chart pages, and paths under the API prefix pick a handler from the map that
 * registrarRutas fills, passing it the JSON body flattened into string parameters. A handler
 * returns a JsonElement, sent as JSON with every non-ASCII character escaped, or a String, sent as
 * plain text; a Fallo becomes its own status and message, and any other exception becomes a 500.
 * All state lives in one instance and is reached through synchronized methods: the parsed datos
 * tree (edited in place by the handlers), the token map with a 30-minute expiry renewed on each
 * use, and the outbox. Most calls first resolve the session from idUsuario and token, then check
 * access to the patient before reading visits.
 */
public class StubServer {

    /** How long a token stays valid after its last use (30 minutes). */
    private static final long VIDA_TOKEN_MS = 30 * 60 * 1000L;
    private static final String API = "/APIRes/api";
    private static final String WEB = "/WEBRes/web/detalle/visita/";
    private static final String[] CAMPOS_PACIENTE = {"idPaciente", "nombre", "apellidoPaterno", "apellidoMaterno",
            "fechaNacimiento", "telefono", "email", "sexo", "alturaFormateada", "pesoFormateado"};
    private static final String[] CAMPOS_MEDICO = {"idMedico", "nif", "colegiado", "nombre", "apellidoPaterno",
            "apellidoMaterno", "fechaNacimiento", "telefono", "email", "fechaAlta", "nombreDoctorInforme", "interno"};

    private interface Ruta {
        Object atender(Map<String, String> p) throws Exception;
    }

    /** A failed call: the status and the short plain-text message the app shows. */
    private static class Fallo extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int estado;

        Fallo(int estado, String mensaje) {
            super(mensaje);
            this.estado = estado;
        }
    }

    private static class Sesion {
        final String idUsuario;
        long ultimoUso = System.currentTimeMillis();

        Sesion(String idUsuario) {
            this.idUsuario = idUsuario;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom azar = new SecureRandom();
    private JsonObject datos;
    private final Map<String, Sesion> sesiones = new HashMap<String, Sesion>();
    private final List<JsonObject> bandejaSalida = new ArrayList<JsonObject>();
    private final Map<String, Ruta> rutas = new HashMap<String, Ruta>();
    private final HttpServer http;

    private StubServer(String host, int port) throws IOException {
        datos = cargarDatos();
        registrarRutas();
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with a fresh copy of datos.json. */
    public static StubServer start(int port) throws IOException {
        return new StubServer("127.0.0.1", port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The messages sent so far (report e-mails, access data, password recovery), oldest first. */
    public synchronized List<JsonObject> getBandejaSalida() {
        List<JsonObject> copia = new ArrayList<JsonObject>();
        for (JsonObject correo : bandejaSalida) {
            copia.add(correo.deepCopy());
        }
        return copia;
    }

    /** A copy of the patient or doctor record that holds the account idUsuario, with its "cuenta" (contacts,
     * campaigns, template, flags); null if there is none. */
    public synchronized JsonObject getUsuario(String idUsuario) {
        JsonObject u = usuarioPorId(idUsuario);
        return u == null ? null : u.deepCopy();
    }

    /** Goes back to a fresh copy of datos.json, with no session and an empty outbox. */
    public synchronized void reiniciar() throws IOException {
        datos = cargarDatos();
        sesiones.clear();
        bandejaSalida.clear();
    }

    /** Makes every issued token expire, as after a long pause: later calls answer 591. */
    public synchronized void caducarSesiones() {
        sesiones.clear();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("Sustituto del servicio web en http://127.0.0.1:" + s.getPort()
                + " (URL base de la app; la bandeja de salida se muestra aquí)");
    }

    // ------------------------------------------------------------------------------------------------------------
    // Transport

    private static JsonObject cargarDatos() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("datos.json");
        byte[] bytes = in != null ? leer(in) : Files.readAllBytes(Paths.get("stubs/server/stubserver/datos.json"));
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] leer(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private synchronized void atender(HttpExchange ex) throws IOException {
        int estado = 200;
        String tipo = "text/plain;charset=UTF-8";
        String cuerpo;
        try {
            String ruta = ex.getRequestURI().getRawPath();
            Object r;
            if (ruta.startsWith(WEB)) {
                r = paginaWeb(ruta.substring(WEB.length()).split("/"));
                tipo = "text/html;charset=UTF-8";
            } else {
                Ruta handler = ruta.startsWith(API) ? rutas.get(ruta.substring(API.length())) : null;
                if (handler == null) {
                    throw new Fallo(404, "Servicio no encontrado: " + ruta);
                }
                r = handler.atender(parametros(leer(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type")));
            }
            if (r instanceof JsonElement) {
                tipo = "application/json;charset=UTF-8";
                cuerpo = ascii(gson.toJson((JsonElement) r));
            } else {
                cuerpo = (String) r;
            }
        } catch (Fallo f) {
            estado = f.estado;
            cuerpo = f.getMessage();
        } catch (Exception e) {
            estado = 500;
            cuerpo = "Error del servidor: " + e;
        }
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The body is one JSON object of strings (none for the GET calls), in the charset its Content-Type names. */
    private static Map<String, String> parametros(byte[] cuerpo, String contentType) {
        Map<String, String> p = new HashMap<String, String>();
        String texto;
        try {
            texto = new String(cuerpo, contentType != null && contentType.contains("charset=")
                    ? contentType.substring(contentType.indexOf("charset=") + 8).trim() : "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new Fallo(400, "Juego de caracteres desconocido");
        }
        if (texto.trim().isEmpty()) {
            return p;
        }
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(texto).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
        } catch (RuntimeException e) {
            throw new Fallo(400, "Petición no válida");
        }
        return p;
    }

    /** JSON with every non-ASCII character as a \\u escape, whatever charset the app reads it with. */
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private static String v(Map<String, String> p, String clave) {
        String valor = p.get(clave);
        return valor == null ? "" : valor.trim();
    }

    private static String s(JsonObject o, String clave) {
        JsonElement e = o.get(clave);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean b(JsonObject o, String clave) {
        JsonElement e = o.get(clave);
        return e != null && e.getAsBoolean();
    }

    private static JsonArray arr(JsonObject o, String clave) {
        return o.has(clave) ? o.getAsJsonArray(clave) : new JsonArray();
    }

    private static List<JsonObject> lista(JsonArray a) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : a) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Users, sessions and access

    private List<JsonObject> pacientes() {
        return lista(datos.getAsJsonArray("pacientes"));
    }

    private List<JsonObject> medicos() {
        return lista(datos.getAsJsonArray("medicos"));
    }

    private JsonObject usuarioPorId(String idUsuario) {
        List<JsonObject> todos = new ArrayList<JsonObject>(pacientes());
        todos.addAll(medicos());
        for (JsonObject u : todos) {
            if (u.has("cuenta") && s(u.getAsJsonObject("cuenta"), "idUsuario").equals(idUsuario)) {
                return u;
            }
        }
        return null;
    }

    private static boolean esMedico(JsonObject u) {
        return u.has("idMedico");
    }

    private static JsonObject cuenta(JsonObject u) {
        return u.getAsJsonObject("cuenta");
    }

    /** The signed-in user of idUsuario + token, or 591 when the token is unknown, someone else's or expired. */
    private JsonObject sesion(String idUsuario, String token) {
        Sesion sesion = sesiones.get(token);
        long ahora = System.currentTimeMillis();
        if (sesion == null || !sesion.idUsuario.equals(idUsuario) || ahora - sesion.ultimoUso > VIDA_TOKEN_MS) {
            sesiones.remove(token);
            throw new Fallo(591, "Su sesión ha caducado");
        }
        sesion.ultimoUso = ahora;
        return usuarioPorId(idUsuario);
    }

    private JsonObject sesion(Map<String, String> p) {
        return sesion(v(p, "idUsuario"), v(p, "token"));
    }

    private JsonObject pacientePorId(String idPaciente) {
        for (JsonObject p : pacientes()) {
            if (s(p, "idPaciente").equals(idPaciente)) {
                return p;
            }
        }
        throw new Fallo(404, "Paciente no encontrado");
    }

    /** The patient, if the user is that patient or one of that patient's doctors. */
    private JsonObject pacienteDe(JsonObject usuario, String idPaciente) {
        JsonObject p = pacientePorId(idPaciente);
        boolean propio = esMedico(usuario) ? arr(usuario, "pacientes").contains(new JsonPrimitive(idPaciente))
                : usuario == p;
        if (!propio) {
            throw new Fallo(403, "No tiene acceso a ese paciente");
        }
        return p;
    }

    private JsonObject nuevaCuenta() {
        int n = pacientes().size() + medicos().size() + 1;
        while (usuarioPorId("U" + n) != null) {
            n++;
        }
        JsonObject c = new JsonObject();
        c.addProperty("idUsuario", "U" + n);
        c.addProperty("passwordAutogenerado", true);
        c.addProperty("terminosAceptados", true);
        c.addProperty("template", "COMPLETA");
        c.add("contactos", new JsonArray());
        c.add("campanias", new JsonArray());
        return c;
    }

    private void enviarCorreo(String para, String asunto, String mensaje, JsonObject extra) {
        JsonObject correo = extra == null ? new JsonObject() : extra;
        correo.addProperty("para", para);
        correo.addProperty("asunto", asunto);
        correo.addProperty("mensaje", mensaje);
        bandejaSalida.add(correo);
        System.out.println("[bandeja de salida] " + correo);
    }

    private String clave(int largo) {
        String letras = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < largo; i++) {
            sb.append(letras.charAt(azar.nextInt(letras.length())));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------------------------------------------------
    // Visits, products and tests as the app reads them

    private static String nombreCompleto(JsonObject u) {
        return (s(u, "nombre") + " " + s(u, "apellidoPaterno") + " " + s(u, "apellidoMaterno")).trim();
    }

    private List<JsonObject> visitas(String idPaciente, String categoria) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject vi : lista(datos.getAsJsonArray("visitas"))) {
            if (s(vi, "idPaciente").equals(idPaciente) && (categoria.isEmpty() || s(vi, "categoria").equals(categoria))) {
                l.add(vi);
            }
        }
        Collections.sort(l, (a, c) -> s(c, "fechaMuestra").compareTo(s(a, "fechaMuestra")));
        return l;
    }

    private JsonObject visitaDe(JsonObject paciente, String idVisita) {
        for (JsonObject vi : visitas(s(paciente, "idPaciente"), "")) {
            if (s(vi, "idVisita").equals(idVisita)) {
                return vi;
            }
        }
        throw new Fallo(404, "Visita no encontrada");
    }

    /** COMPLETA when every product is finished, PARCIAL when some are, PENDIENTE when none is. */
    private static String estado(JsonObject visita) {
        int hechos = 0;
        List<JsonObject> productos = lista(visita.getAsJsonArray("productos"));
        for (JsonObject vp : productos) {
            hechos += b(vp, "finalizada") ? 1 : 0;
        }
        return hechos == productos.size() ? "COMPLETA" : hechos > 0 ? "PARCIAL" : "PENDIENTE";
    }

    private JsonObject pacienteJson(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String campo : CAMPOS_PACIENTE) {
            o.addProperty(campo, s(p, campo));
        }
        o.addProperty("nombreCompleto", nombreCompleto(p));
        o.addProperty("edad", edad(s(p, "fechaNacimiento")) + " años");
        List<JsonObject> vs = visitas(s(p, "idPaciente"), "");
        o.addProperty("tieneVisitas", !vs.isEmpty());
        o.addProperty("fechaUltimaVisita", vs.isEmpty() ? "" : s(vs.get(0), "fechaMuestra"));
        return o;
    }

    private static int edad(String fechaNacimiento) {
        Calendar hoy = Calendar.getInstance();
        String[] f = fechaNacimiento.split("-");
        int anios = hoy.get(Calendar.YEAR) - Integer.parseInt(f[0]);
        int mes = hoy.get(Calendar.MONTH) + 1;
        if (mes < Integer.parseInt(f[1]) || mes == Integer.parseInt(f[1])
                && hoy.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(f[2])) {
            anios--;
        }
        return anios;
    }

    private JsonObject medicoJson(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String campo : CAMPOS_MEDICO) {
            o.add(campo, m.get(campo));
        }
        o.addProperty("nombreCompleto", nombreCompleto(m));
        return o;
    }

    private JsonObject porId(String coleccion, String campo, String id) {
        for (JsonObject o : lista(datos.getAsJsonArray(coleccion))) {
            if (s(o, campo).equals(id)) {
                return o;
            }
        }
        return new JsonObject();
    }

    /** A visit as the list shows it (productos without tests) or, completa, with its sections of products. */
    private JsonObject visitaJson(JsonObject vi, boolean completa) {
        JsonObject o = new JsonObject();
        o.addProperty("idVisita", s(vi, "idVisita"));
        o.addProperty("estado", estado(vi));
        o.addProperty("fechaPeticion", s(vi, "fechaPeticion"));
        o.addProperty("fechaMuestra", s(vi, "fechaMuestra"));
        o.add("delegacion", porId("delegaciones", "idDelegacion", s(vi, "idDelegacion")).deepCopy());
        o.add("medico", medicoJson(porId("medicos", "idMedico", s(vi, "idMedico"))));
        o.add("paciente", pacienteJson(pacientePorId(s(vi, "idPaciente"))));
        if (!completa) {
            JsonArray productos = new JsonArray();
            for (JsonObject vp : lista(vi.getAsJsonArray("productos"))) {
                JsonObject pr = productoJson(vi, vp);
                pr.remove("pruebas");
                productos.add(pr);
            }
            o.add("productos", productos);
            return o;
        }
        o.addProperty("codigoSistema", s(vi, "idVisita"));
        o.addProperty("ambito", s(vi, "categoria"));
        JsonArray secciones = new JsonArray();
        for (JsonObject sec : lista(datos.getAsJsonArray("secciones"))) {
            JsonArray productos = new JsonArray();
            for (JsonObject vp : lista(vi.getAsJsonArray("productos"))) {
                if (catalogo(s(vp, "idProducto")).get("idSeccion").equals(sec.get("idSeccion"))) {
                    productos.add(productoJson(vi, vp));
                }
            }
            if (productos.size() > 0) {
                JsonObject so = sec.deepCopy();
                so.add("productos", productos);
                secciones.add(so);
            }
        }
        o.add("secciones", secciones);
        return o;
    }

    private JsonObject catalogo(String idProducto) {
        return datos.getAsJsonObject("productos").getAsJsonObject(idProducto);
    }

    /** A product of a visit; its tests only once it is finished. */
    private JsonObject productoJson(JsonObject vi, JsonObject vp) {
        JsonObject cat = catalogo(s(vp, "idProducto"));
        JsonObject o = new JsonObject();
        o.addProperty("idProducto", s(vp, "idProducto"));
        o.addProperty("nombre", s(cat, "nombre"));
        o.addProperty("tipo", s(cat, "tipo"));
        o.addProperty("utilidad", s(cat, "utilidad"));
        o.addProperty("finalizada", b(vp, "finalizada"));
        o.addProperty("fechaPeticion", s(vi, "fechaPeticion"));
        o.addProperty("fechaMuestra", s(vi, "fechaMuestra"));
        JsonArray pruebas = new JsonArray();
        JsonObject resultados = vp.getAsJsonObject("resultados");
        if (b(vp, "finalizada")) {
            for (Map.Entry<String, JsonElement> def : cat.getAsJsonObject("pruebas").entrySet()) {
                if (resultados.has(def.getKey())) {
                    pruebas.add(pruebaJson(def.getKey(), def.getValue().getAsJsonObject(), resultados.get(def.getKey())));
                }
            }
        }
        o.add("pruebas", pruebas);
        return o;
    }

    /** A test: its definition from the catalogue, its result (a text, or an object with more) from the visit. */
    private static JsonObject pruebaJson(String idPrueba, JsonObject def, JsonElement r) {
        JsonObject res = r.isJsonObject() ? r.getAsJsonObject() : new JsonObject();
        String resultado = r.isJsonObject() ? s(res, "resultado") : r.getAsString();
        JsonObject ref = def.has("valorReferencia") ? def.getAsJsonObject("valorReferencia").deepCopy() : new JsonObject();
        if (!ref.has("descripcion")) {
            ref.addProperty("descripcion", "");
        }
        JsonObject o = new JsonObject();
        o.addProperty("idPrueba", idPrueba);
        o.addProperty("nombre", s(def, "nombre"));
        o.addProperty("graficable", b(def, "graficable"));
        o.addProperty("unidadMedida", s(def, "unidadMedida"));
        o.addProperty("resultado", resultado);
        o.addProperty("nivel", res.has("nivel") ? s(res, "nivel") : nivel(ref, resultado));
        o.add("valorReferencia", ref);
        JsonArray micro = new JsonArray();
        int orden = 1;
        for (JsonObject fila : lista(arr(res, "detalleMicrobiologia"))) {
            JsonObject f = new JsonObject();
            f.addProperty("orden", orden++);
            for (String campo : new String[]{"nombre", "resultado", "valor", "tipoFila"}) {
                f.addProperty(campo, s(fila, campo));
            }
            f.addProperty("esTitulo", "TITULO".equals(s(fila, "tipoFila")));
            micro.add(f);
        }
        o.add("detalleMicrobiologia", micro);
        JsonObject informe = res.has("informe") ? res.getAsJsonObject("informe").deepCopy() : new JsonObject();
        for (JsonObject titulo : lista(arr(informe, "titulos"))) {
            for (JsonObject texto : lista(arr(titulo, "textos"))) {
                texto.addProperty("esSubtitulo", "SUBTITULO".equals(s(texto, "tipoFila")));
                texto.addProperty("tieneBullet", "TEXTO_CON_BULLET".equals(s(texto, "tipoFila")));
            }
        }
        informe.add("titulos", arr(informe, "titulos"));
        o.add("informe", informe);
        return o;
    }

    /** CRITICO beyond muyBaja/muyAlta, BAJO/ALTO outside normalDesde..normalHasta, else NORMAL. */
    private static String nivel(JsonObject ref, String resultado) {
        double x;
        try {
            x = Double.parseDouble(resultado.replace(',', '.'));
        } catch (NumberFormatException e) {
            return "NORMAL";
        }
        if (ref.has("muyAlta") && x >= ref.get("muyAlta").getAsDouble()
                || ref.has("muyBaja") && x <= ref.get("muyBaja").getAsDouble()) {
            return "CRITICO";
        }
        if (ref.has("normalHasta") && x > ref.get("normalHasta").getAsDouble()) {
            return "ALTO";
        }
        return ref.has("normalDesde") && x < ref.get("normalDesde").getAsDouble() ? "BAJO" : "NORMAL";
    }

    /** The finished products idProducto of the patient's visits in a category, oldest first, as [visita, producto]. */
    private List<JsonObject[]> historico(JsonObject paciente, String categoria, String idProducto) {
        List<JsonObject[]> l = new ArrayList<JsonObject[]>();
        for (JsonObject vi : visitas(s(paciente, "idPaciente"), categoria)) {
            for (JsonObject vp : lista(vi.getAsJsonArray("productos"))) {
                if (s(vp, "idProducto").equals(idProducto) && b(vp, "finalizada")) {
                    l.add(0, new JsonObject[]{vi, productoJson(vi, vp)});
                }
            }
        }
        return l;
    }

    /** The products of a visit named in idProductos ("P1,P7"); each must be there and finished. */
    private List<JsonObject> productosElegidos(JsonObject vi, String idProductos) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (String id : idProductos.split(",")) {
            JsonObject encontrado = null;
            for (JsonObject vp : lista(vi.getAsJsonArray("productos"))) {
                if (s(vp, "idProducto").equals(id.trim())) {
                    encontrado = vp;
                }
            }
            if (encontrado == null) {
                throw new Fallo(404, "Producto no encontrado en la visita: " + id.trim());
            }
            if (!b(encontrado, "finalizada")) {
                throw new Fallo(409, "El producto " + s(catalogo(id.trim()), "nombre") + " aún no tiene resultados");
            }
            l.add(productoJson(vi, encontrado));
        }
        return l;
    }

    // ------------------------------------------------------------------------------------------------------------
    // The calls (paths relative to ConfigConstants.URL_BASE_WS)

    private void registrarRutas() {
        rutas.put("/usuario/accede/app", this::accede);
        rutas.put("/medico/registro", this::registro);
        rutas.put("/usuario/contrasenia/recupera", this::recuperaContrasenia);
        rutas.put("/contrasenia/validar", p -> {
            sesion(p);
            if (v(p, "contrasenia").isEmpty()) {
                return "La contraseña es obligatoria";
            }
            return "";
        });
        rutas.put("/usuario/contrasenia/modifica", p -> {
            JsonObject u = sesion(p);
            if (v(p, "nuevaContrasenia").isEmpty() || v(p, "comprobarContrasenia").isEmpty()) {
                throw new Fallo(400, "Debe indicar la nueva contraseña dos veces");
            }
            cuenta(u).addProperty("passwordAutogenerado", false);
            return "";
        });
        rutas.put("/terminos", p -> textoHtml(datos.getAsJsonObject("terminos"), "idTermino", "terminos"));
        rutas.put("/avisoPrivacidad", p -> textoHtml(datos.getAsJsonObject("avisoPrivacidad"), "idAviso", "texto"));
        rutas.put("/terminos/acepta", p -> {
            JsonObject u = sesion(p);
            if (!v(p, "idTermino").equals(s(datos.getAsJsonObject("terminos"), "idTermino"))) {
                throw new Fallo(409, "Los términos aceptados no son los vigentes");
            }
            cuenta(u).addProperty("terminosAceptados", true);
            return "";
        });
        rutas.put("/configuracion/tipos/documento", p -> datos.get("tiposDocumento"));
        rutas.put("/configuracion/categorias", p -> {
            sesion(p);
            return datos.get("categorias");
        });
        rutas.put("/configuracion/literal/interpretacion/resultado", p -> {
            JsonObject o = new JsonObject();
            o.add("literal", datos.get("interpretacion"));
            return o;
        });
        rutas.put("/usuario/check/token", p -> {
            sesion(p);
            return "";
        });
        rutas.put("/usuario/desconecta/app", p -> {
            sesion(p);
            sesiones.remove(v(p, "token"));
            return "";
        });
        rutas.put("/usuario/modificar/template", p -> {
            JsonObject u = sesion(p);
            if (!Arrays.asList("INDIVIDUAL", "COMPLETA").contains(v(p, "template"))) {
                throw new Fallo(400, "Plantilla no válida");
            }
            cuenta(u).addProperty("template", v(p, "template"));
            return "";
        });
        rutas.put("/medico/modificar", p -> {
            JsonObject u = sesion(p);
            if (!esMedico(u)) {
                throw new Fallo(403, "Solo los médicos tienen nombre de informe");
            }
            if (v(p, "nombreDoctorInforme").isEmpty()) {
                throw new Fallo(400, "El nombre del informe es obligatorio");
            }
            u.addProperty("nombreDoctorInforme", v(p, "nombreDoctorInforme"));
            return "";
        });
        rutas.put("/usuario/email", p -> {
            JsonObject o = new JsonObject();
            o.add("data", arr(cuenta(sesion(p)), "contactos").deepCopy());
            return o;
        });
        rutas.put("/usuario/email/guardar", this::guardarContacto);
        rutas.put("/usuario/email/eliminar", p -> {
            JsonArray contactos = cuenta(sesion(p)).getAsJsonArray("contactos");
            for (Iterator<JsonElement> it = contactos.iterator(); it.hasNext(); ) {
                if (s(it.next().getAsJsonObject(), "email").equalsIgnoreCase(v(p, "email"))) {
                    it.remove();
                    return "";
                }
            }
            throw new Fallo(404, "Contacto no encontrado");
        });
        rutas.put("/usuario/campania", p -> {
            JsonArray activas = cuenta(sesion(p)).getAsJsonArray("campanias");
            JsonArray data = new JsonArray();
            for (JsonObject c : lista(datos.getAsJsonArray("campanias"))) {
                JsonObject o = new JsonObject();
                o.add("idCampania", c.get("id"));
                o.addProperty("activa", activas.contains(c.get("id")));
                o.add("campania", c.deepCopy());
                data.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            return o;
        });
        rutas.put("/usuario/campania/activar", p -> campania(p, true));
        rutas.put("/usuario/campania/desactivar", p -> campania(p, false));
        rutas.put("/paciente/filtrar", this::filtrarPacientes);
        rutas.put("/visita/filtrar", this::filtrarVisitas);
        rutas.put("/visita/ultima", p -> {
            List<JsonObject> vs = visitas(s(pacienteDe(sesion(p), v(p, "idPaciente")), "idPaciente"), "");
            if (vs.isEmpty()) {
                throw new Fallo(404, "El paciente no tiene visitas");
            }
            return visitaJson(vs.get(0), false);
        });
        rutas.put("/visita/completa", p -> {
            JsonObject paciente = pacienteDe(sesion(p), v(p, "idPaciente"));
            return visitaJson(visitaDe(paciente, v(p, "idVisita")), true);
        });
        rutas.put("/producto/historico", p -> {
            JsonObject paciente = pacienteDe(sesion(p), v(p, "idPaciente"));
            JsonArray a = new JsonArray();
            for (JsonObject[] vp : historico(paciente, s(visitaDe(paciente, v(p, "idVisita")), "categoria"),
                    v(p, "idProducto"))) {
                a.add(vp[1]);
            }
            return a;
        });
        rutas.put("/visita/generarInforme", p -> {
            JsonObject paciente = pacienteDe(sesion(p), v(p, "idPaciente"));
            JsonObject vi = visitaDe(paciente, v(p, "idVisita"));
            return Base64.getEncoder().encodeToString(informePdf(paciente, vi, productosElegidos(vi, v(p, "idProductos"))));
        });
        rutas.put("/visita/enviarInforme", this::enviarInforme);
    }

    private Object accede(Map<String, String> p) {
        String usuario = v(p, "usuario");
        boolean medico = "MEDICO".equalsIgnoreCase(v(p, "tipoUsuario"));
        JsonObject u = null;
        for (JsonObject x : medico ? medicos() : pacientes()) {
            boolean es = !medico ? s(x, "tipoDocumento").equals(v(p, "tipoDocumento")) && s(x, "documento").equals(usuario)
                    : "true".equals(v(p, "interno")) ? s(x, "usuario").equalsIgnoreCase(usuario)
                    : s(x, "colegiado").equals(usuario);
            if (es && !usuario.isEmpty()) {
                u = x;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("tipo", medico ? "MEDICO" : "PACIENTE");
        o.addProperty("usuario", usuario);
        if (u != null && !u.has("cuenta")) {
            o.addProperty("idUsuario", "");
            o.addProperty("token", "-999");
            return o;
        }
        if (u == null || v(p, "contrasenia").isEmpty()) {
            throw new Fallo(401, "Usuario o contraseña incorrectos");
        }
        JsonObject c = cuenta(u);
        byte[] t = new byte[16];
        azar.nextBytes(t);
        StringBuilder token = new StringBuilder();
        for (byte x : t) {
            token.append(String.format("%02x", x));
        }
        sesiones.put(token.toString(), new Sesion(s(c, "idUsuario")));
        o.addProperty("idUsuario", s(c, "idUsuario"));
        o.addProperty("token", token.toString());
        o.add("passwordAutogenerado", c.get("passwordAutogenerado"));
        o.add("terminosAceptados", c.get("terminosAceptados"));
        o.add("template", c.get("template"));
        JsonArray pacientes = new JsonArray();
        JsonArray filtros = new JsonArray();
        if (medico) {
            o.add("medico", medicoJson(u));
            for (JsonObject f : lista(datos.getAsJsonArray("filtros"))) {
                JsonObject fo = new JsonObject();
                fo.add("idFiltro", f.get("idFiltro"));
                fo.add("nombre", f.get("nombre"));
                fo.addProperty("marcado", false);
                filtros.add(fo);
            }
        } else {
            JsonObject envoltorio = new JsonObject();
            envoltorio.add("paciente", pacienteJson(u));
            pacientes.add(envoltorio);
        }
        o.add("pacientes", pacientes);
        o.add("filtros", filtros);
        return o;
    }

    /** Patients register with their document and patient code; anyone else registers as an external doctor
     * with their registration (colegiado) code. The access data go out by e-mail. */
    private Object registro(Map<String, String> p) {
        for (String campo : new String[]{"nombre", "apellidoPaterno", "dni", "email", "codigoInterno"}) {
            if (v(p, campo).isEmpty()) {
                throw new Fallo(400, "Falta el dato: " + campo);
            }
        }
        JsonObject u = null;
        for (JsonObject x : pacientes()) {
            if (s(x, "documento").equals(v(p, "dni"))) {
                if (!s(x, "idPaciente").equals(v(p, "codigoInterno"))) {
                    throw new Fallo(400, "El código de paciente no corresponde al documento");
                }
                u = x;
            }
        }
        for (JsonObject x : medicos()) {
            if (u == null && s(x, "colegiado").equals(v(p, "codigoInterno"))) {
                u = x;
            }
        }
        if (u != null && u.has("cuenta")) {
            throw new Fallo(409, "Ya existe una cuenta para esos datos");
        }
        if (u == null) {
            u = new JsonObject();
            u.addProperty("idMedico", "M" + (medicos().size() + 1));
            u.addProperty("usuario", "");
            u.addProperty("colegiado", v(p, "codigoInterno"));
            u.addProperty("nif", v(p, "dni"));
            u.addProperty("interno", false);
            for (String campo : new String[]{"nombre", "apellidoPaterno", "apellidoMaterno"}) {
                u.addProperty(campo, v(p, campo).toUpperCase(Locale.ROOT));
            }
            u.addProperty("fechaAlta", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date()));
            u.addProperty("nombreDoctorInforme", "Dr(a). " + v(p, "nombre") + " " + v(p, "apellidoPaterno"));
            u.add("pacientes", new JsonArray());
            datos.getAsJsonArray("medicos").add(u);
        }
        u.addProperty("email", v(p, "email"));
        u.add("cuenta", nuevaCuenta());
        enviarCorreo(v(p, "email"), "Datos de acceso", "Su usuario es " + (esMedico(u) ? s(u, "colegiado")
                : s(u, "documento")) + " y su contraseña temporal " + clave(8) + ".", null);
        return "";
    }

    private Object recuperaContrasenia(Map<String, String> p) {
        boolean medico = "MEDICO".equalsIgnoreCase(v(p, "tipoUsuario"));
        for (JsonObject u : medico ? medicos() : pacientes()) {
            boolean es = medico ? s(u, "colegiado").equals(v(p, "usuario")) || s(u, "nif").equals(v(p, "usuario"))
                    : s(u, "tipoDocumento").equals(v(p, "tipoDocumento")) && s(u, "documento").equals(v(p, "usuario"));
            if (es && u.has("cuenta") && !v(p, "usuario").isEmpty()) {
                cuenta(u).addProperty("passwordAutogenerado", true);
                String email = s(u, "email");
                enviarCorreo(email, "Recuperación de contraseña", "Su contraseña temporal es " + clave(8)
                        + ". Al acceder se le pedirá cambiarla.", null);
                JsonObject o = new JsonObject();
                o.addProperty("mensaje", "Le hemos enviado una contraseña temporal a <b>" + email.charAt(0)
                        + "***" + email.substring(email.indexOf('@')) + "</b>. Al acceder se le pedirá cambiarla.");
                return o;
            }
        }
        throw new Fallo(404, "No existe una cuenta con ese documento");
    }

    private static JsonObject textoHtml(JsonObject texto, String campoId, String campoTexto) {
        JsonObject o = new JsonObject();
        o.add(campoId, texto.get(campoId));
        o.addProperty(campoTexto, Base64.getEncoder().encodeToString(s(texto, "html").getBytes(StandardCharsets.UTF_8)));
        return o;
    }

    private Object guardarContacto(Map<String, String> p) {
        JsonArray contactos = cuenta(sesion(p)).getAsJsonArray("contactos");
        String email = v(p, "email");
        String anterior = v(p, "emailAnterior");
        if (!email.matches("[^@\\s;]+@[^@\\s;]+\\.[^@\\s;]+")) {
            throw new Fallo(400, "Correo no válido");
        }
        JsonObject editado = null;
        for (JsonObject c : lista(contactos)) {
            if (!anterior.isEmpty() && s(c, "email").equalsIgnoreCase(anterior)) {
                editado = c;
            } else if (s(c, "email").equalsIgnoreCase(email)) {
                throw new Fallo(409, "Ese correo ya está entre sus contactos");
            }
        }
        if (editado == null) {
            if (!anterior.isEmpty()) {
                throw new Fallo(404, "Contacto no encontrado");
            }
            editado = new JsonObject();
            contactos.add(editado);
        }
        editado.addProperty("alias", v(p, "alias").isEmpty() ? email : v(p, "alias"));
        editado.addProperty("email", email);
        return "";
    }

    private Object campania(Map<String, String> p, boolean activar) {
        JsonArray activas = cuenta(sesion(p)).getAsJsonArray("campanias");
        for (JsonObject c : lista(datos.getAsJsonArray("campanias"))) {
            if (s(c, "id").equals(v(p, "idCampania"))) {
                activas.remove(c.get("id"));
                if (activar) {
                    activas.add(c.get("id"));
                }
                return "";
            }
        }
        throw new Fallo(404, "Campaña no encontrada");
    }

    /** A doctor's patients by name (any part, without accents), a visit between two dates, the ticked advanced
     * filters (all must hold) or one id; paged from ultimoResultado, cantidadResultados at a time. */
    private Object filtrarPacientes(Map<String, String> p) {
        JsonObject medico = sesion(p);
        if (!esMedico(medico) || !s(medico, "idMedico").equals(v(p, "idMedico"))) {
            throw new Fallo(403, "Solo el médico puede consultar sus pacientes");
        }
        List<JsonObject> filtros = new ArrayList<JsonObject>();
        for (String id : v(p, "filtros").split(",")) {
            if (!id.trim().isEmpty()) {
                filtros.add(porId("filtros", "idFiltro", id.trim()));
            }
        }
        List<JsonObject> hallados = new ArrayList<JsonObject>();
        for (JsonElement id : arr(medico, "pacientes")) {
            JsonObject pac = pacientePorId(id.getAsString());
            List<JsonObject> vs = visitas(id.getAsString(), "");
            boolean vale = sinAcentos(nombreCompleto(pac)).contains(sinAcentos(v(p, "nombre")))
                    && (v(p, "idPaciente").isEmpty() || v(p, "idPaciente").equals(id.getAsString()));
            if (!v(p, "fechaInicio").isEmpty() || !v(p, "fechaFin").isEmpty()) {
                boolean enFechas = false;
                for (JsonObject vi : vs) {
                    enFechas |= enFechas(vi, p);
                }
                vale &= enFechas;
            }
            for (JsonObject filtro : filtros) {
                vale &= cumple(filtro, vs);
            }
            if (vale) {
                hallados.add(pac);
            }
        }
        Collections.sort(hallados, (a, c) -> (s(a, "apellidoPaterno") + s(a, "apellidoMaterno") + s(a, "nombre"))
                .compareTo(s(c, "apellidoPaterno") + s(c, "apellidoMaterno") + s(c, "nombre")));
        return pagina("paciente", hallados, p);
    }

    /** Whether some visit has a finished test at one of the filter's levels or is in one of its states. */
    private boolean cumple(JsonObject filtro, List<JsonObject> vs) {
        for (JsonObject vi : vs) {
            if (arr(filtro, "estados").contains(new JsonPrimitive(estado(vi)))) {
                return true;
            }
            for (JsonObject vp : lista(vi.getAsJsonArray("productos"))) {
                for (JsonObject pr : lista(productoJson(vi, vp).getAsJsonArray("pruebas"))) {
                    if (arr(filtro, "niveles").contains(pr.get("nivel"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String sinAcentos(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /** Whether the visit's sample date lies between fechaInicio and fechaFin (dd/MM/yyyy as the app sends them, or
     * "" for no limit). */
    private static boolean enFechas(JsonObject visita, Map<String, String> p) {
        String f = s(visita, "fechaMuestra");
        String[] limites = {v(p, "fechaInicio"), v(p, "fechaFin")};
        for (int i = 0; i < 2; i++) {
            if (!limites[i].isEmpty()) {
                SimpleDateFormat entrada = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                entrada.setLenient(false);
                String iso;
                try {
                    iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(entrada.parse(limites[i]));
                } catch (ParseException e) {
                    throw new Fallo(400, "Fecha no válida: " + limites[i]);
                }
                if (i == 0 ? f.compareTo(iso) < 0 : f.compareTo(iso) > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** One page of results from ultimoResultado, cantidadResultados long; ultimo is where the next page starts. */
    private JsonObject pagina(String tipo, List<JsonObject> hallados, Map<String, String> p) {
        int desde = v(p, "ultimoResultado").isEmpty() ? 0 : Integer.parseInt(v(p, "ultimoResultado"));
        int cantidad = v(p, "cantidadResultados").isEmpty() ? hallados.size() : Integer.parseInt(v(p, "cantidadResultados"));
        JsonArray registros = new JsonArray();
        for (int i = desde; i < hallados.size() && i < desde + cantidad; i++) {
            registros.add(tipo.equals("paciente") ? pacienteJson(hallados.get(i)) : visitaJson(hallados.get(i), false));
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", tipo);
        o.addProperty("total", hallados.size());
        o.addProperty("ultimo", desde + registros.size());
        o.add("registros", registros);
        return o;
    }

    /** A patient's visits in a category, newest first, optionally between dates, with a product name, paged. */
    private Object filtrarVisitas(Map<String, String> p) {
        JsonObject paciente = pacienteDe(sesion(p), v(p, "idPaciente"));
        List<JsonObject> halladas = new ArrayList<JsonObject>();
        for (JsonObject vi : visitas(s(paciente, "idPaciente"), v(p, "categoria"))) {
            boolean conProducto = v(p, "nombreProducto").isEmpty();
            for (JsonObject vp : lista(vi.getAsJsonArray("productos"))) {
                conProducto |= sinAcentos(s(catalogo(s(vp, "idProducto")), "nombre")).contains(sinAcentos(v(p, "nombreProducto")));
            }
            if (conProducto && enFechas(vi, p)) {
                halladas.add(vi);
            }
        }
        return pagina("visita", halladas, p);
    }

    /** Sends the report of the chosen products to each address ("a; b"): kept in the outbox, with its PDF. */
    private Object enviarInforme(Map<String, String> p) throws IOException {
        JsonObject paciente = pacienteDe(sesion(p), v(p, "idPaciente"));
        JsonObject vi = visitaDe(paciente, v(p, "idVisita"));
        byte[] pdf = informePdf(paciente, vi, productosElegidos(vi, v(p, "idProductos")));
        List<String> para = new ArrayList<String>();
        for (String email : v(p, "emails").split(";")) {
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fallo(400, "Correo no válido: " + email.trim());
            }
            para.add(email.trim());
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("idPaciente", s(paciente, "idPaciente"));
        extra.addProperty("idVisita", s(vi, "idVisita"));
        extra.addProperty("idProductos", v(p, "idProductos"));
        extra.addProperty("adjunto", "informe_" + s(vi, "idVisita") + ".pdf (" + pdf.length + " bytes)");
        enviarCorreo(String.join("; ", para), v(p, "asunto"), v(p, "mensaje"), extra);
        return "";
    }

    // ------------------------------------------------------------------------------------------------------------
    // The PDF report

    private byte[] informePdf(JsonObject paciente, JsonObject vi, List<JsonObject> productos) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            Hoja h = new Hoja(doc);
            PDFont normal = PDType1Font.HELVETICA;
            PDFont negrita = PDType1Font.HELVETICA_BOLD;
            h.linea(s(datos, "nombreLaboratorio"), negrita, 15, 0);
            h.linea("Informe de resultados", negrita, 12, 0);
            h.linea("Paciente: " + nombreCompleto(paciente) + "   Documento: " + s(paciente, "documento"), normal, 10, 0);
            h.linea("Visita: " + s(vi, "idVisita") + "   Fecha de muestra: " + s(vi, "fechaMuestra") + "   Sede: "
                    + s(porId("delegaciones", "idDelegacion", s(vi, "idDelegacion")), "nombre"), normal, 10, 0);
            h.linea("Médico: " + nombreCompleto(porId("medicos", "idMedico", s(vi, "idMedico"))), normal, 10, 0);
            for (JsonObject pr : productos) {
                h.linea("", normal, 6, 0);
                h.linea(s(pr, "nombre"), negrita, 11, 0);
                for (JsonObject prueba : lista(pr.getAsJsonArray("pruebas"))) {
                    String ref = s(prueba.getAsJsonObject("valorReferencia"), "descripcion");
                    h.linea(s(prueba, "nombre") + ": " + s(prueba, "resultado") + " " + s(prueba, "unidadMedida")
                            + (ref.isEmpty() ? "" : "   (V. Ref: " + ref + ")")
                            + ("NORMAL".equals(s(prueba, "nivel")) ? "" : "   " + s(prueba, "nivel")), normal, 10, 10);
                    for (JsonObject fila : lista(prueba.getAsJsonArray("detalleMicrobiologia"))) {
                        boolean titulo = !"RESULTADO".equals(s(fila, "tipoFila"));
                        h.linea(s(fila, "nombre") + (titulo ? "" : ": " + s(fila, "resultado") + " " + s(fila, "valor")),
                                titulo ? negrita : normal, 10, titulo ? 20 : 30);
                    }
                    for (JsonObject titulo : lista(prueba.getAsJsonObject("informe").getAsJsonArray("titulos"))) {
                        h.linea(s(titulo, "valor"), negrita, 10, 20);
                        for (JsonObject texto : lista(arr(titulo, "textos"))) {
                            h.linea((b(texto, "tieneBullet") ? "\u2022 " : "") + s(texto, "valor"),
                                    b(texto, "esSubtitulo") ? negrita : normal, 10, 30);
                        }
                    }
                }
            }
            h.linea("", normal, 6, 0);
            h.linea(s(datos, "interpretacion"), normal, 9, 0);
            h.cerrar();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Lines of text down A4 pages, wrapped to the width, with a new page when one is full. */
    private static class Hoja {
        private static final float MARGEN = 50;
        private final PDDocument doc;
        private final CharsetEncoder winAnsi = Charset.forName("windows-1252").newEncoder();
        private PDPageContentStream cs;
        private float y;

        Hoja(PDDocument doc) {
            this.doc = doc;
        }

        void linea(String texto, PDFont fuente, float tam, float x) throws IOException {
            StringBuilder limpio = new StringBuilder();
            for (char c : texto.toCharArray()) {
                limpio.append(winAnsi.canEncode(c) ? c : '?');
            }
            List<String> lineas = new ArrayList<String>();
            String actual = "";
            for (String palabra : limpio.toString().split(" ")) {
                String prueba = actual.isEmpty() ? palabra : actual + " " + palabra;
                if (!actual.isEmpty() && fuente.getStringWidth(prueba) / 1000 * tam > PDRectangle.A4.getWidth() - 2 * MARGEN - x) {
                    lineas.add(actual);
                    actual = palabra;
                } else {
                    actual = prueba;
                }
            }
            lineas.add(actual);
            for (String l : lineas) {
                if (cs == null || y < MARGEN) {
                    cerrar();
                    PDPage pagina = new PDPage(PDRectangle.A4);
                    doc.addPage(pagina);
                    cs = new PDPageContentStream(doc, pagina);
                    y = pagina.getMediaBox().getHeight() - MARGEN;
                }
                cs.beginText();
                cs.setFont(fuente, tam);
                cs.newLineAtOffset(MARGEN + x, y);
                cs.showText(l);
                cs.endText();
                y -= tam * 1.4f;
            }
        }

        void cerrar() throws IOException {
            if (cs != null) {
                cs.close();
                cs = null;
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // The web pages: {categoria}/consultarHistorico/movil/{idUsuario}/{token}/{tipo}/{idPaciente}/{idVisita}/{idProducto}/{nombre}
    // and {categoria}/grafica/movil/{idUsuario}/{token}/{idPaciente}/{idVisita}/{idProducto}/{idPrueba}

    private String paginaWeb(String[] partes) throws IOException {
        boolean historico = partes.length == 10 && partes[1].equals("consultarHistorico") && partes[2].equals("movil");
        boolean grafica = partes.length == 9 && partes[1].equals("grafica") && partes[2].equals("movil");
        if (!historico && !grafica) {
            throw new Fallo(404, "Página no encontrada");
        }
        String[] d = new String[partes.length];
        for (int i = 0; i < partes.length; i++) {
            d[i] = URLDecoder.decode(partes[i], "windows-1252");
        }
        JsonObject paciente = pacienteDe(sesion(d[3], d[4]), d[historico ? 6 : 5]);
        String idVisita = d[historico ? 7 : 6];
        visitaDe(paciente, idVisita);
        List<JsonObject[]> serie = historico(paciente, d[0], d[historico ? 8 : 7]);
        if (serie.isEmpty()) {
            throw new Fallo(404, "No hay resultados de ese producto");
        }
        return historico ? paginaHistorico(d[9], serie, idVisita) : paginaGrafica(serie, d[8]);
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String titulo, String cuerpo) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(titulo) + "</title><style>body{font-family:sans-serif;margin:8px}"
                + "table{border-collapse:collapse;width:100%}td,th{border:1px solid #ccc;padding:4px;font-size:13px}"
                + ".ALTO,.BAJO{color:#c77700}.CRITICO{color:#c00;font-weight:bold}.actual{background:#eef6f7}</style>"
                + "</head><body><h3>" + esc(titulo) + "</h3>" + cuerpo + "</body></html>";
    }

    /** One row per test, one column per visit with the product, the chosen visit marked. */
    private static String paginaHistorico(String nombrePaciente, List<JsonObject[]> serie, String idVisita) {
        StringBuilder sb = new StringBuilder("<p>" + esc(nombrePaciente) + "</p><table><tr><th>Prueba</th>");
        for (JsonObject[] vp : serie) {
            sb.append("<th").append(s(vp[0], "idVisita").equals(idVisita) ? " class=\"actual\"" : "").append(">")
                    .append(esc(s(vp[0], "fechaMuestra"))).append("</th>");
        }
        sb.append("</tr>");
        Map<String, JsonObject[]> filas = new java.util.LinkedHashMap<String, JsonObject[]>();
        for (int i = 0; i < serie.size(); i++) {
            for (JsonObject pr : lista(serie.get(i)[1].getAsJsonArray("pruebas"))) {
                if (!filas.containsKey(s(pr, "idPrueba"))) {
                    filas.put(s(pr, "idPrueba"), new JsonObject[serie.size()]);
                }
                filas.get(s(pr, "idPrueba"))[i] = pr;
            }
        }
        for (JsonObject[] fila : filas.values()) {
            JsonObject def = null;
            for (JsonObject pr : fila) {
                def = def == null ? pr : def;
            }
            sb.append("<tr><td>").append(esc(s(def, "nombre") + " (" + s(def, "unidadMedida") + ")")).append("</td>");
            for (JsonObject pr : fila) {
                sb.append(pr == null ? "<td></td>" : "<td class=\"" + s(pr, "nivel") + "\">" + esc(s(pr, "resultado")) + "</td>");
            }
            sb.append("</tr>");
        }
        return html("Histórico de " + s(serie.get(0)[1], "nombre"), sb.append("</table>").toString());
    }

    /** The numeric values of one test across the visits, as an SVG line over the normal range, and a table. */
    private static String paginaGrafica(List<JsonObject[]> serie, String idPrueba) {
        List<String> fechas = new ArrayList<String>();
        List<String> textos = new ArrayList<String>();
        List<Double> valores = new ArrayList<Double>();
        JsonObject def = null;
        StringBuilder tabla = new StringBuilder("<table><tr><th>Fecha</th><th>Resultado</th></tr>");
        for (JsonObject[] vp : serie) {
            for (JsonObject pr : lista(vp[1].getAsJsonArray("pruebas"))) {
                if (s(pr, "idPrueba").equals(idPrueba)) {
                    def = pr;
                    tabla.append("<tr><td>").append(esc(s(vp[0], "fechaMuestra"))).append("</td><td class=\"")
                            .append(s(pr, "nivel")).append("\">").append(esc(s(pr, "resultado") + " " + s(pr, "unidadMedida")))
                            .append("</td></tr>");
                    try {
                        valores.add(Double.parseDouble(s(pr, "resultado").replace(',', '.')));
                        fechas.add(s(vp[0], "fechaMuestra"));
                        textos.add(s(pr, "resultado"));
                    } catch (NumberFormatException e) {
                        // a text result has no point on the chart
                    }
                }
            }
        }
        if (def == null) {
            throw new Fallo(404, "No hay resultados de esa prueba");
        }
        JsonObject ref = def.getAsJsonObject("valorReferencia");
        double min = Collections.min(valores.isEmpty() ? Collections.singletonList(0.0) : valores);
        double max = Collections.max(valores.isEmpty() ? Collections.singletonList(1.0) : valores);
        for (String lim : new String[]{"normalDesde", "normalHasta"}) {
            if (ref.has(lim)) {
                min = Math.min(min, ref.get(lim).getAsDouble());
                max = Math.max(max, ref.get(lim).getAsDouble());
            }
        }
        double alto = 160;
        double escala = max > min ? alto / (max - min) : 1;
        double paso = valores.size() > 1 ? 260.0 / (valores.size() - 1) : 0;
        StringBuilder svg = new StringBuilder("<svg width=\"320\" height=\"220\" viewBox=\"0 0 320 220\">");
        if (ref.has("normalDesde") || ref.has("normalHasta")) {
            double y1 = 20 + (max - (ref.has("normalHasta") ? ref.get("normalHasta").getAsDouble() : max)) * escala;
            double y2 = 20 + (max - (ref.has("normalDesde") ? ref.get("normalDesde").getAsDouble() : min)) * escala;
            svg.append(String.format(Locale.US, "<rect x=\"30\" y=\"%.1f\" width=\"270\" height=\"%.1f\" fill=\"#e3f4e3\"/>",
                    y1, y2 - y1));
        }
        StringBuilder puntos = new StringBuilder();
        for (int i = 0; i < valores.size(); i++) {
            double x = 40 + i * paso;
            double y = 20 + (max - valores.get(i)) * escala;
            puntos.append(String.format(Locale.US, "%.1f,%.1f ", x, y));
            svg.append(String.format(Locale.US, "<circle cx=\"%.1f\" cy=\"%.1f\" r=\"4\" fill=\"#00a3ad\"/>"
                    + "<text x=\"%.1f\" y=\"%.1f\" font-size=\"11\" text-anchor=\"middle\">%s</text>"
                    + "<text x=\"%.1f\" y=\"210\" font-size=\"10\" text-anchor=\"middle\">%s</text>",
                    x, y, x, y - 8, esc(textos.get(i)), x, esc(fechas.get(i))));
        }
        svg.append("<polyline fill=\"none\" stroke=\"#00a3ad\" stroke-width=\"2\" points=\"").append(puntos).append("\"/></svg>");
        return html(s(def, "nombre") + " (" + s(def, "unidadMedida") + ")", svg + tabla.append("</table>").toString());
    }
}
