package com.garvatix.resultados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.SettingsUtils;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/** Registration (J5), forgotten password (J6), forced password change (J7), privacy notice (J9), category choice
 * (J10) and the generic web page viewer (J30), each run from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private StubServer server;
	private AppDriver app;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = StandIn.pointAppAtServer();
		app = new AppDriver();
		olvidarSesion(ctx);
	}

	/** SettingsUtils keeps its own static copy of the stored settings, which outlives a test's SharedPreferences:
	 * forget what an earlier test of this JVM left there (a stored user type would sign in automatically). */
	static void olvidarSesion(Context ctx) {
		SettingsUtils.setTipoUsuario(ctx, "");
		SettingsUtils.setUsuario(ctx, "");
		SettingsUtils.setPassword(ctx, "");
		SettingsUtils.setIdTipoDocumento(ctx, "");
		SettingsUtils.setCategoria(ctx, "");
		ConfigConstants.token = "";
	}

	// J5 ---------------------------------------------------------------------------------------------------------

	@Test
	public void registroGuardaLaCuentaYElSiguienteAccesoPideCambiarLaContrasena() {
		abrirRegistro();
		rellenarRegistro("Rosa", "70011223", "rosa.huaman@correo.example", "100952");
		app.click("check_terminos");
		app.click("btRegistrar");

		assertEquals(ctx.getString(R.string.envio_datos_acceso), app.toast());
		assertTrue(app.current() instanceof AccedePacienteActivity);
		JsonObject correo = ultimoCorreo();
		assertEquals("rosa.huaman@correo.example", correo.get("para").getAsString());
		assertTrue(correo.get("mensaje").getAsString().contains("70011223"));

		app.type("etDni", "70011223");
		app.type("etPassword", "Temporal1");
		app.click("btnEntrar");
		assertTrue(app.current() instanceof ModificaContrasenaActivity);
	}

	@Test
	public void registroRechazaCamposVaciosTerminosSinAceptarYFormatosNoValidos() {
		abrirRegistro();
		app.click("btRegistrar");
		assertEquals(ctx.getString(R.string.datos_no_completos), mensajeDialogo());
		for (String campo : new String[]{"lyNombre", "lyApellidoPaterno", "lyDni", "lyEmail", "lyCodigo"}) {
			assertEquals(campo, R.drawable.rect_edittext_rounded_red, fondo(campo));
		}
		assertEquals(ctx.getResources().getColor(R.color.color_red), ((TextView) app.find("label_terminos")).getCurrentTextColor());

		app.dialog().dismiss();
		rellenarRegistro("Rosa", "70011223", "rosa.huaman@correo.example", "100952");
		app.click("btRegistrar");
		assertEquals(ctx.getString(R.string.datos_no_completos), mensajeDialogo());
		assertEquals(R.drawable.rect_edittext_rounded, fondo("lyNombre"));
		assertEquals(ctx.getResources().getColor(R.color.color_red), ((TextView) app.find("label_terminos")).getCurrentTextColor());

		app.dialog().dismiss();
		app.type("etEmail", "rosa.huaman@");
		app.type("etDni", "7001A");
		app.click("check_terminos");
		app.click("btRegistrar");
		assertEquals(R.drawable.rect_edittext_rounded_red, fondo("lyEmail"));
		assertEquals(R.drawable.rect_edittext_rounded_red, fondo("lyDni"));
		assertEquals(R.drawable.rect_edittext_rounded, fondo("lyCodigo"));
		assertEquals(ctx.getResources().getColor(R.color.color_gray_registro),
				((TextView) app.find("label_terminos")).getCurrentTextColor());
		assertTrue(app.current() instanceof RegistroActivity);
		assertTrue(server.getBandejaSalida().isEmpty());
	}

	@Test
	public void registroRechazadoPorElServidorMuestraSuTextoYNoCierraElFormulario() {
		abrirRegistro();
		rellenarRegistro("Rosa", "70011223", "rosa.huaman@correo.example", "100234");
		app.click("check_terminos");
		app.click("btRegistrar");

		assertEquals("El código de paciente no corresponde al documento", app.toast().trim());
		assertTrue(app.current() instanceof RegistroActivity);
		assertTrue(server.getBandejaSalida().isEmpty());
	}

	// J6 ---------------------------------------------------------------------------------------------------------

	@Test
	public void contrasenaOlvidadaMuestraElMensajeDelServidorYElSiguienteAccesoPideUnaNueva() {
		abrirContrasenaOlvidada();
		app.type("etDni", "40123456");
		app.click("btRecuperarContrasena");

		String mensaje = ((TextView) app.find("txt_cuadro")).getText().toString();
		assertTrue(mensaje, mensaje.contains("a***@correo.example"));
		assertEquals("ana.quispe@correo.example", ultimoCorreo().get("para").getAsString());

		app.click("btn_aceptar_custom_alert");
		assertTrue(app.current() instanceof AccedePacienteActivity);
		app.type("etDni", "40123456");
		app.type("etPassword", "Temporal1");
		app.click("btnEntrar");
		assertTrue(app.current() instanceof ModificaContrasenaActivity);
	}

	@Test
	public void contrasenaOlvidadaRechazaDocumentoVacioONoNumericoYElDesconocido() {
		abrirContrasenaOlvidada();
		for (String documento : new String[]{"", "40AB3456"}) {
			app.type("etDni", documento);
			app.click("btRecuperarContrasena");
			assertEquals(ctx.getString(R.string.datos_no_completos), mensajeDialogo());
			assertEquals(R.drawable.rect_edittext_rounded_red, fondo("lyDni"));
			app.dialog().dismiss();
		}

		app.type("etDni", "11111111");
		app.click("btRecuperarContrasena");
		assertEquals("No existe una cuenta con ese documento", app.toast().trim());
		assertTrue(app.current() instanceof ContrasenaOlvidadaActivity);
		assertTrue(server.getBandejaSalida().isEmpty());
	}

	// J7 ---------------------------------------------------------------------------------------------------------

	@Test
	public void cambioForzadoGuardaLaNuevaContrasenaYVuelveAEntrar() {
		entrarPaciente("20987654");
		assertTrue(app.current() instanceof ModificaContrasenaActivity);
		app.type("etNuevaContrasena", "NuevaClave24");
		app.type("etRepetirContrasena", "NuevaClave24");
		app.click("btGuardarContrasena");

		assertEquals(ctx.getString(R.string.contrasenia_modificada), app.toast());
		assertEquals("NuevaClave24", SettingsUtils.getPassword(ctx));
		assertFalse(server.getUsuario("U2").getAsJsonObject("cuenta").get("passwordAutogenerado").getAsBoolean());
		// Luis has not accepted the terms yet: the automatic sign-in with the new password leads there.
		assertTrue(app.current() instanceof TerminosConfidencialidadActivity);
	}

	@Test
	public void cambioForzadoRechazaCamposVaciosYContrasenasDistintas() {
		entrarPaciente("20987654");
		app.click("btGuardarContrasena");
		assertEquals(R.drawable.rect_edittext_rounded_red, fondo("lyNuevaContrasena"));
		assertEquals(R.drawable.rect_edittext_rounded_red, fondo("lyRepetirContrasena"));
		app.dialog().dismiss();

		app.type("etNuevaContrasena", "NuevaClave24");
		app.type("etRepetirContrasena", "NuevaClave25");
		app.click("btGuardarContrasena");
		assertEquals(ctx.getString(R.string.contrasena_diferentes), mensajeDialogo());
		assertEquals(R.drawable.rect_edittext_rounded_red, fondo("lyNuevaContrasena"));
		assertEquals(R.drawable.rect_edittext_rounded_red, fondo("lyRepetirContrasena"));
		assertTrue(app.current() instanceof ModificaContrasenaActivity);
		assertTrue(server.getUsuario("U2").getAsJsonObject("cuenta").get("passwordAutogenerado").getAsBoolean());
	}

	// J9 ---------------------------------------------------------------------------------------------------------

	@Test
	public void avisoDePrivacidadMuestraElTextoDelServidor() {
		app.launchPastSplash();
		app.click("imgPacienteLogin");
		app.click("tvAvisoPrivacidad");

		assertTrue(app.current() instanceof AvisoPrivacidadActivity);
		WebView web = (WebView) app.find("webview");
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Aviso de privacidad"));
		assertNotNull(app.dialog());
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		assertNull(app.dialog());
	}

	@Test
	public void avisoDePrivacidadSinConexionAvisaYNoSeAbre() {
		app.launchPastSplash();
		app.click("imgPacienteLogin");
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.click("tvAvisoPrivacidad");

		assertEquals(ctx.getString(R.string.no_conexion), app.toast());
		assertTrue(app.current() instanceof AccedePacienteActivity);
	}

	// J10 --------------------------------------------------------------------------------------------------------

	@Test
	public void categoriaElegidaAbreLaPantallaPrincipalConSusVisitas() {
		Activity menu = app.signInPatient("40123456", 1);

		assertTrue(menu instanceof MenuPrincipal);
		assertEquals("chequeo", SettingsUtils.getCategoria(ctx));
		ListView lista = (ListView) app.find("listaEstudios");
		assertEquals(app.dump(), 1, lista.getCount() - lista.getHeaderViewsCount());
		String fecha = ((TextView) app.find("tv_fecha_visita")).getText().toString();
		assertTrue(fecha, fecha.startsWith("15 ") && fecha.endsWith(" 2024"));
	}

	@Test
	public void categoriaSinConexionAvisaYNoSaleDeLasCategorias() {
		entrarPaciente("40123456");
		assertTrue(app.current() instanceof CategorizacionActivity);
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.clickItem("griew_categorizacion", 0);

		assertEquals(ctx.getString(R.string.no_conexion), app.toast());
		assertTrue(app.current() instanceof CategorizacionActivity);
	}

	// J30 --------------------------------------------------------------------------------------------------------

	@Test
	public void visorWebCargaLaUrlYEnModoTerminosOkAbreLaPantallaPrincipal() {
		String url = ConfigConstants.URL_Terminos;
		Activity visor = app.start(new Intent(ctx, WebViewActivity.class).putExtra("url", url).putExtra("tipo", "TERMINOS"), 300);

		WebView web = (WebView) app.find("webview");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(ctx.getString(R.string.terminosConfidencialidad), ((TextView) app.find("tvTitle")).getText().toString());
		shadowOf(web).getWebViewClient().onPageStarted(web, url + "/OK", null);
		Intent siguiente = shadowOf(visor).getNextStartedActivity();
		assertEquals(MenuPrincipal.class.getName(), siguiente.getComponent().getClassName());
	}

	@Test
	public void visorWebEnModoTerminosCancelCierraLaSesion() {
		app.signInPatient("40123456", 0);
		String url = ConfigConstants.URL_Terminos;
		app.start(new Intent(ctx, WebViewActivity.class).putExtra("url", url).putExtra("tipo", "TERMINOS"), 300);

		WebView web = (WebView) app.find("webview");
		shadowOf(web).getWebViewClient().onPageStarted(web, url + "/Cancel", null);
		app.settle(5000);

		assertEquals(ctx.getString(R.string.login_aceptar_privacidad), app.toast());
		assertTrue(app.current() instanceof DesambiguarAccedeActivity);
		assertEquals("", SettingsUtils.getPassword(ctx));
		assertNull(ConfigConstants.accede);
	}

	// -------------------------------------------------------------------------------------------------------------

	private void entrarPaciente(String dni) {
		app.launchPastSplash();
		app.click("imgPacienteLogin");
		app.type("etDni", dni);
		app.type("etPassword", "Clave2024");
		app.click("btnEntrar");
	}

	private void abrirRegistro() {
		app.launchPastSplash();
		app.click("imgPacienteLogin");
		app.click("tvRegistro");
		assertTrue(app.current() instanceof RegistroActivity);
	}

	private void abrirContrasenaOlvidada() {
		app.launchPastSplash();
		app.click("imgPacienteLogin");
		app.click("tvContrasenaOlvidada");
		assertTrue(app.current() instanceof ContrasenaOlvidadaActivity);
	}

	private void rellenarRegistro(String nombre, String dni, String email, String codigo) {
		app.type("etNombre", nombre);
		app.type("etApellidoPaterno", "Huaman");
		app.type("etDni", dni);
		app.type("etEmail", email);
		app.type("etCodigo", codigo);
	}

	private String mensajeDialogo() {
		return ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString();
	}

	private int fondo(String idName) {
		return shadowOf(app.find(idName).getBackground()).getCreatedFromResId();
	}

	private JsonObject ultimoCorreo() {
		List<JsonObject> bandeja = server.getBandejaSalida();
		return bandeja.get(bandeja.size() - 1);
	}
}
