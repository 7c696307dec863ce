/*
 * Checks WebServicesManager's HTTP rules against an in-process HttpServer. The server records each
 * request's method, path, content type and body, then answers with the status and text last set
 * through responder. Class setup points resultados.url.base at that server, and class teardown
 * restores or clears the earlier value, so other test classes keep their own server. The fields
 * are volatile because the server's handler thread writes them and the test thread reads them.
 */
package com.garvatix.resultados.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvatix.resultados.beans.Accede;
import com.garvatix.resultados.beans.CheckToken;
import com.garvatix.resultados.beans.ObtenerContactos;
import com.garvatix.resultados.beans.TerminosConfidencialidad;
import com.sun.net.httpserver.HttpServer;

import net.iharder.Base64;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The rules of RestClient and JSONParser that every job rests on, through WebServicesManager
 * against a local server that answers the status and body each test sets. WebServicesManager only
 * hands its Context to RestClient, which does not use it, so these run on the plain JVM with null.
 */
public class WebServicesManagerTest {

    private static final String PROPIEDAD = "resultados.url.base";
    private static HttpServer servidor;
    private static String urlAnterior;

    private static volatile int estado;
    private static volatile String respuesta;
    private static volatile String metodo;
    private static volatile String ruta;
    private static volatile String tipoContenido;
    private static volatile byte[] cuerpo;

    @BeforeClass
    public static void arrancarServidor() throws Exception {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", intercambio -> {
            metodo = intercambio.getRequestMethod();
            ruta = intercambio.getRequestURI().getPath();
            tipoContenido = intercambio.getRequestHeaders().getFirst("Content-Type");
            InputStream in = intercambio.getRequestBody();
            ByteArrayOutputStream leido = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                leido.write(buffer, 0, n);
            }
            cuerpo = leido.toByteArray();
            byte[] salida = respuesta.getBytes("UTF-8");
            // A length of -1 tells HttpServer the answer has no body, whereas 0 would mean a
            // chunked body of unknown length.
            intercambio.sendResponseHeaders(estado, salida.length == 0 ? -1 : salida.length);
            OutputStream out = intercambio.getResponseBody();
            out.write(salida);
            out.close();
        });
        servidor.start();
        urlAnterior = System.getProperty(PROPIEDAD);
        System.setProperty(PROPIEDAD, "http://127.0.0.1:" + servidor.getAddress().getPort());
    }

    @AfterClass
    public static void pararServidor() {
        servidor.stop(0);
        if (urlAnterior == null) {
            System.clearProperty(PROPIEDAD);
        } else {
            System.setProperty(PROPIEDAD, urlAnterior);
        }
    }

    private static void responder(int codigo, String texto) {
        estado = codigo;
        respuesta = texto;
    }

    @Test
    public void postEnviaLosParametrosComoObjetoJsonYGetSinCuerpo() throws Exception {
        responder(200, "{\"idUsuario\":\"7\",\"tipo\":\"PACIENTE\",\"token\":\"tk\"}");
        Accede accede = WebServicesManager.accede(null, "PACIENTE", "Peña", "secreta", "ANDROID",
                "push", "", true, "", "1");

        assertEquals("POST", metodo);
        assertEquals("/APIRes/api/usuario/accede/app", ruta);
        assertEquals("application/json;charset=windows-1252", tipoContenido);
        // The body is decoded as windows-1252, the charset the request declares, so the ñ in the
        // user name compares equal.
        JSONObject enviado = new JSONObject(new String(cuerpo, "windows-1252"));
        assertEquals("Peña", enviado.get("usuario"));
        assertEquals("true", enviado.get("interno"));
        // The typed password goes out Base64-encoded as 128 bytes, not as the text typed, and
        // interno goes out as the string "true".
        assertEquals(128, Base64.decode(enviado.getString("contrasenia")).length);
        // sign-in succeeds on a null error and keeps the token
        assertNull(accede.getError());
        assertEquals("tk", accede.getToken());

        // The terms arrive as Base64 of UTF-8 HTML; obtenerTerminos must decode them back to the
        // accented text and report OK.
        responder(200, "{\"idTermino\":3,\"terminos\":\""
                + Base64.encodeBytes("<p>Términos</p>".getBytes("UTF-8")) + "\"}");
        TerminosConfidencialidad terminos = WebServicesManager.obtenerTerminos(null);

        assertEquals("GET", metodo);
        // A GET must send no body at all.
        assertEquals(0, cuerpo.length);
        assertEquals("OK", terminos.getResult());
        assertEquals(Integer.valueOf(3), terminos.getIdTermino());
        assertEquals("<p>Términos</p>", terminos.getTerminos());
    }

    @Test
    public void soloDoscientosYDoscientosCuatroSonExito() {
        // Only 200 and 204 count as success. 201, though a 2xx code, gives NOK, and each answer's
        // code is kept either way.
        int[] codigos = {200, 204, 201};
        String[] resultados = {"OK", "OK", "NOK"};
        for (int i = 0; i < codigos.length; i++) {
            responder(codigos[i], "");
            CheckToken check = WebServicesManager.checkToken(null, "7", "tk");
            assertEquals(resultados[i], check.getResult());
            assertEquals(codigos[i], check.getCode());
        }
    }

    @Test
    public void unaRespuestaFallidaGuardaSuCuerpoComoErrorYSuCodigo() {
        responder(500, "<!DOCTYPE html>\n<html>Error</html>");
        Accede accede = WebServicesManager.accede(null, "PACIENTE", "1", "x", "ANDROID", "", "", false, "", "1");
        assertEquals("NOK", accede.getResult());
        // The failed body becomes the error with a newline after each line read, so both lines
        // come back ending in "\n".
        assertEquals("<!DOCTYPE html>\n<html>Error</html>\n", accede.getError());
        assertEquals(500, accede.getCode());

        // 591 with a text body is handled like any failure: its code and body, with the trailing
        // newline, reach the contacts result.
        responder(591, "Sesión caducada");
        ObtenerContactos contactos = WebServicesManager.obtenerContactos(null, "7", "tk");
        assertEquals(591, contactos.getCode());
        assertEquals("Sesión caducada\n", contactos.getError());
    }

    @Test
    public void unCuerpoDeTipoJsonEquivocadoDaNull() {
        // An array for filtrarVisita and an empty object for historicoProducto are each the wrong
        // JSON kind for that call, and each must give null rather than a result.
        responder(200, "[]");
        assertNull(WebServicesManager.filtrarVisita(null, "7", "7", "tk", "", "", "0", "10", "", "laboratorio"));
        responder(200, "{}");
        assertNull(WebServicesManager.historicoProducto(null, "7", "7", "tk", "1", "2"));
    }
}
