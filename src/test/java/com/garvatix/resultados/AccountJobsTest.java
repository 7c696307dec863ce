/*
 * Each test gets the StubServer that StandIn.pointAppAtServer returns and a new AppDriver, then
 * drives screens by view id names. The checks cover toasts, dialogs, field backgrounds, stored
 * SettingsUtils values and server state such as users' account flags and the outgoing mail list.
 * The private helpers chain the common path: launchPastSplash, the patient image, then a document
 * number and the fixed password. Several tests extend a helper's path rather than starting screens
 * directly.
 */
package com.garvatix.resultados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.SettingsUtils;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/** Registration (J5), forgotten password (J6), forced password change (J7), terms and conditions (J8), privacy
 * notice (J9), category choice (J10) and the generic web page viewer (J30), run from the launcher against the
 * stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private StubServer server;
	private AppDriver app;
	/**
	 * The Robolectric application, used to resolve the string, colour and drawable resources the
	 * assertions expect and to read SettingsUtils.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The server is obtained before the driver is built, so no screen starts before the app
		// has been pointed at it.
		server = StandIn.pointAppAtServer();
		app = new AppDriver();
	}

	// J5 ---------------------------------------------------------------------------------------------------------

	@Test
	public void registroGuardaLaCuentaYElSiguienteAccesoPideCambiarLaContrasena() {
		abrirRegistro();
		// The server accepts 100952 with this document number, while the rejection test below uses
		// 100234 for the same number.
		rellenarRegistro("Rosa", "70011223", "rosa.huaman@correo.example", "100952");
		app.click("check_terminos");
		app.click("btRegistrar");

		// Success is judged three ways: the toast, the return to the patient sign-in screen, and
		// the last queued mail. That mail must be addressed to the entered e-mail and contain the
		// document number.
		assertEquals(ctx.getString(R.string.envio_datos_acceso), app.toast());
		assertTrue(app.current() instanceof AccedePacienteActivity);
		JsonObject correo = ultimoCorreo();
		assertEquals("rosa.huaman@correo.example", correo.get("para").getAsString());
		assertTrue(correo.get("mensaje").getAsString().contains("70011223"));

		// The first sign-in must land on the forced password change. entrar always types
		// Clave2024, so the server must accept that password for the new account.
		entrar("70011223");
		assertTrue(app.current() instanceof ModificaContrasenaActivity);
	}

	@Test
	public void registroRechazaCamposVaciosTerminosSinAceptarYFormatosNoValidos() {
		abrirRegistro();
		// First pass, with nothing filled: every required layout turns red and the terms label
		// turns color_red.
		app.click("btRegistrar");
		assertEquals(ctx.getString(R.string.datos_no_completos), app.dialogMessage());
		// Passing campo as the assertion message names the failing field if one layout is not red.
		for (String campo : new String[]{"lyNombre", "lyApellidoPaterno", "lyDni", "lyEmail", "lyCodigo"}) {
			assertEquals(campo, R.drawable.rect_edittext_rounded_red, app.background(campo));
		}
		assertEquals(ctx.getResources().getColor(R.color.color_red), ((TextView) app.find("label_terminos")).getCurrentTextColor());

		app.dialog().dismiss();
		// Second pass: the fields are filled but the terms are unchecked. The same dialog appears,
		// lyNombre is back to the normal background and only the terms label stays red.
		rellenarRegistro("Rosa", "70011223", "rosa.huaman@correo.example", "100952");
		app.click("btRegistrar");
		assertEquals(ctx.getString(R.string.datos_no_completos), app.dialogMessage());
		assertEquals(R.drawable.rect_edittext_rounded, app.background("lyNombre"));
		assertEquals(ctx.getResources().getColor(R.color.color_red), ((TextView) app.find("label_terminos")).getCurrentTextColor());

		app.dialog().dismiss();
		// Third pass: an incomplete e-mail and a document with a letter, with the terms now
		// checked. Those two layouts turn red, lyCodigo stays normal and the label returns to
		// color_gray_registro.
		app.type("etEmail", "rosa.huaman@");
		app.type("etDni", "7001A");
		app.click("check_terminos");
		app.click("btRegistrar");
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("lyEmail"));
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("lyDni"));
		assertEquals(R.drawable.rect_edittext_rounded, app.background("lyCodigo"));
		assertEquals(ctx.getResources().getColor(R.color.color_gray_registro),
				((TextView) app.find("label_terminos")).getCurrentTextColor());
		assertTrue(app.current() instanceof RegistroActivity);
		// An empty outbox shows that none of the three attempts got a registration through.
		assertTrue(server.getBandejaSalida().isEmpty());
	}

	@Test
	public void registroRechazadoPorElServidorMuestraSuTextoYNoCierraElFormulario() {
		abrirRegistro();
		// With this code the server refuses the registration. Its own message must reach the
		// toast, compared after trim(), while the form stays open and no mail is queued.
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

		// The custom alert shows the server's message, which gives the address only masked as
		// a***@…, while the queued mail goes to the full address.
		String mensaje = ((TextView) app.find("txt_cuadro")).getText().toString();
		assertTrue(mensaje, mensaje.contains("a***@correo.example"));
		assertEquals("ana.quispe@correo.example", ultimoCorreo().get("para").getAsString());

		// Accepting the alert returns to the patient sign-in. Because the reset leaves the account
		// needing a new password, signing in opens the forced change.
		app.click("btn_aceptar_custom_alert");
		assertTrue(app.current() instanceof AccedePacienteActivity);
		entrar("40123456");
		assertTrue(app.current() instanceof ModificaContrasenaActivity);
	}

	@Test
	public void contrasenaOlvidadaRechazaDocumentoVacioONoNumericoYElDesconocido() {
		abrirContrasenaOlvidada();
		// Both an empty document and one containing letters get the incomplete-data dialog and a
		// red lyDni; each dialog is dismissed before the next try.
		for (String documento : new String[]{"", "40AB3456"}) {
			app.type("etDni", documento);
			app.click("btRecuperarContrasena");
			assertEquals(ctx.getString(R.string.datos_no_completos), app.dialogMessage());
			assertEquals(R.drawable.rect_edittext_rounded_red, app.background("lyDni"));
			app.dialog().dismiss();
		}

		// 11111111 matches no account, so the server's message is toasted, the screen stays open
		// and no mail is queued.
		app.type("etDni", "11111111");
		app.click("btRecuperarContrasena");
		assertEquals("No existe una cuenta con ese documento", app.toast().trim());
		assertTrue(app.current() instanceof ContrasenaOlvidadaActivity);
		assertTrue(server.getBandejaSalida().isEmpty());
	}

	@Test
	public void contrasenaOlvidadaAbiertaSinConexionDejaCerrarLosTiposVaciosYRecuperaConElDni() {
		// Started without a connection, so the document-type list is empty. The empty type dialog
		// must still close on back, and recovery by document number must still reach the server
		// and send the mail.
		app.startOffline(new Intent(ctx, ContrasenaOlvidadaActivity.class).putExtra("tipoUsuario", "PACIENTE"));
		app.type("etDni", "40123456");
		app.click("tvTipoDocumento");
		// Back on the dialog must dismiss it; assertNull then shows that no dialog remains.
		app.dialog().onBackPressed();
		assertNull(app.dialog());
		app.click("btRecuperarContrasena");
		assertEquals("ana.quispe@correo.example", ultimoCorreo().get("para").getAsString());
	}

	// J7 ---------------------------------------------------------------------------------------------------------

	@Test
	public void cambioForzadoGuardaLaNuevaContrasenaYVuelveAEntrar() {
		// The account for 20987654 is U2, which starts with passwordAutogenerado true, so sign-in
		// goes straight to the forced change.
		entrarPaciente("20987654");
		assertTrue(app.current() instanceof ModificaContrasenaActivity);
		app.type("etNuevaContrasena", "NuevaClave24");
		app.type("etRepetirContrasena", "NuevaClave24");
		app.click("btGuardarContrasena");

		assertEquals(ctx.getString(R.string.contrasenia_modificada), app.toast());
		// The new password is stored locally and the server clears U2's passwordAutogenerado,
		// which shows the change reached the account.
		assertEquals("NuevaClave24", SettingsUtils.getPassword(ctx));
		assertFalse(server.getUsuario("U2").getAsJsonObject("cuenta").get("passwordAutogenerado").getAsBoolean());
		// Luis has not accepted the terms yet: the automatic sign-in with the new password leads there.
		assertTrue(app.current() instanceof TerminosConfidencialidadActivity);
	}

	@Test
	public void cambioForzadoRechazaCamposVaciosYContrasenasDistintas() {
		entrarPaciente("20987654");
		// With both fields empty, both layouts turn red and a dialog opens; it is dismissed before
		// the mismatch attempt.
		app.click("btGuardarContrasena");
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("lyNuevaContrasena"));
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("lyRepetirContrasena"));
		app.dialog().dismiss();

		app.type("etNuevaContrasena", "NuevaClave24");
		// The two passwords differ by one character, which is enough for the contrasena_diferentes
		// dialog with both fields marked. The server flag stays true, so nothing was saved.
		app.type("etRepetirContrasena", "NuevaClave25");
		app.click("btGuardarContrasena");
		assertEquals(ctx.getString(R.string.contrasena_diferentes), app.dialogMessage());
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("lyNuevaContrasena"));
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("lyRepetirContrasena"));
		assertTrue(app.current() instanceof ModificaContrasenaActivity);
		assertTrue(server.getUsuario("U2").getAsJsonObject("cuenta").get("passwordAutogenerado").getAsBoolean());
	}

	// J8 ---------------------------------------------------------------------------------------------------------

	@Test
	public void pacienteAceptaLosTerminosYPasaALasCategorias() {
		entrarATerminosComoPaciente();
		// Accepting sends a patient to the category choice and sets terminosAceptados for U5 on
		// the server.
		app.click("btAceptar");

		assertTrue(app.current() instanceof CategorizacionActivity);
		assertTrue(terminosAceptados("U5"));
	}

	@Test
	public void medicoAceptaLosTerminosYPasaALaPantallaPrincipal() {
		// A doctor account with pending terms also sees them first, but accepting leads straight
		// to MenuPrincipal without the category step.
		app.signInDoctor("psalas");
		assertTrue(app.current() instanceof TerminosConfidencialidadActivity);
		app.click("btAceptar");

		assertTrue(app.current() instanceof MenuPrincipal);
		assertTrue(terminosAceptados("U6"));
	}

	@Test
	public void pacienteRechazaLosTerminosYSeCierraLaSesion() {
		entrarATerminosComoPaciente();
		// Cancelling signs the user out and leaves U5's terminosAceptados false.
		app.click("btCancelar");

		assertSesionCerrada();
		assertFalse(terminosAceptados("U5"));
	}

	@Test
	public void aceptacionQueElServidorNoGuardaCierraLaSesion() {
		entrarATerminosComoPaciente();
		// After server.caducarSesiones() the acceptance is not stored. The app must then toast
		// login_aceptar_privacidad and sign out instead of going on.
		server.caducarSesiones();
		app.click("btAceptar");

		assertEquals(ctx.getString(R.string.login_aceptar_privacidad), app.toast());
		assertSesionCerrada();
		assertFalse(terminosAceptados("U5"));
	}

	@Test
	public void desdeElRegistroAceptarMarcaLaCasillaYCancelarLaDesmarca() {
		abrirRegistro();
		Activity registro = app.current();
		CheckBox casilla = (CheckBox) app.find("check_terminos");

		// Opened from registration, the terms screen only reports the choice back. Accept checks
		// the box, cancel unchecks it, and both return to the same form.
		elegirEnTerminos(registro, "btAceptar");
		assertTrue(casilla.isChecked());
		elegirEnTerminos(registro, "btCancelar");
		assertFalse(casilla.isChecked());
	}

	// J9 ---------------------------------------------------------------------------------------------------------

	@Test
	public void avisoDePrivacidadMuestraElTextoDelServidor() {
		accesoPaciente();
		// With a connection, the notice opens in a WebView holding the server's text, and no
		// dialog is left showing.
		app.click("tvAvisoPrivacidad");

		assertTrue(app.current() instanceof AvisoPrivacidadActivity);
		WebView web = (WebView) app.find("webview");
		assertTrue(AppDriver.page(web).contains("Aviso de privacidad"));
		assertNull(app.dialog());
	}

	@Test
	public void avisoDePrivacidadSinConexionAvisaYNoSeAbre() {
		accesoPaciente();
		// A null active network makes the app see no connection, so it toasts no_conexion and
		// stays on the sign-in screen.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.click("tvAvisoPrivacidad");

		assertEquals(ctx.getString(R.string.no_conexion), app.toast());
		assertTrue(app.current() instanceof AccedePacienteActivity);
	}

	// J10 --------------------------------------------------------------------------------------------------------

	@Test
	public void categoriaElegidaAbreLaPantallaPrincipalConSusVisitas() {
		// After sign-in, the stored category must be chequeo and the visit list must hold exactly
		// one row. Header rows are subtracted from the count, and app.dump() serves as the message
		// if the count is wrong.
		Activity menu = app.signInPatient("40123456", 1);

		assertTrue(menu instanceof MenuPrincipal);
		assertEquals("chequeo", SettingsUtils.getCategoria(ctx));
		ListView lista = (ListView) app.find("listaEstudios");
		assertEquals(app.dump(), 1, lista.getCount() - lista.getHeaderViewsCount());
		// Only the day at the start and the year at the end are checked, which leaves the month
		// text free.
		String fecha = ((TextView) app.find("tv_fecha_visita")).getText().toString();
		assertTrue(fecha, fecha.startsWith("15 ") && fecha.endsWith(" 2024"));
	}

	@Test
	public void categoriaSinConexionAvisaYNoSaleDeLasCategorias() {
		entrarPaciente("40123456");
		assertTrue(app.current() instanceof CategorizacionActivity);
		// The connection is cut only after reaching the categories. Choosing the first cell must
		// then toast no_conexion rather than leave the screen.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.clickItem("griew_categorizacion", 0);

		assertEquals(ctx.getString(R.string.no_conexion), app.toast());
		assertTrue(app.current() instanceof CategorizacionActivity);
	}

	// J30 --------------------------------------------------------------------------------------------------------

	@Test
	public void visorWebCargaLaUrlYEnModoTerminosOkAbreLaPantallaPrincipal() {
		String url = ConfigConstants.URL_Terminos;
		// Opened directly in TERMINOS mode without any sign-in. The URL must load unchanged, and
		// the title must be the terms string.
		Activity visor = app.start(new Intent(ctx, WebViewActivity.class).putExtra("url", url).putExtra("tipo", "TERMINOS"), 300);

		WebView web = (WebView) app.find("webview");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(ctx.getString(R.string.terminosConfidencialidad), ((TextView) app.find("tvTitle")).getText().toString());
		// Simulates a navigation to the URL plus /OK. In TERMINOS mode that page start alone must
		// launch MenuPrincipal, read as the next started activity.
		shadowOf(web).getWebViewClient().onPageStarted(web, url + "/OK", null);
		Intent siguiente = shadowOf(visor).getNextStartedActivity();
		assertEquals(MenuPrincipal.class.getName(), siguiente.getComponent().getClassName());
	}

	@Test
	public void visorWebEnModoTerminosCancelCierraLaSesion() {
		// Signed in first, so there is a session for the viewer to close.
		app.signInPatient("40123456", 0);
		String url = ConfigConstants.URL_Terminos;
		app.start(new Intent(ctx, WebViewActivity.class).putExtra("url", url).putExtra("tipo", "TERMINOS"), 300);

		WebView web = (WebView) app.find("webview");
		// /Cancel is the other outcome: after settling, the app must toast
		// login_aceptar_privacidad and end the session.
		shadowOf(web).getWebViewClient().onPageStarted(web, url + "/Cancel", null);
		app.settle(5000);

		assertEquals(ctx.getString(R.string.login_aceptar_privacidad), app.toast());
		assertSesionCerrada();
	}

	@Test
	public void visorWebDetieneDesdeLaVistaUnaPaginaQueNoTerminaEnTreintaSegundos() throws Exception {
		String url = ConfigConstants.URL_Terminos;
		// Built with Robolectric directly in PRIVACIDAD mode, so AppDriver's waiting and
		// navigation play no part.
		Activity visor = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(ctx, WebViewActivity.class).putExtra("url", url).putExtra("tipo", "PRIVACIDAD")).setup().get();
		// A WebView method called off its thread throws; the app's handler would end the JVM, so the fault is kept here.
		final Throwable[] fallo = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((hilo, e) -> fallo[0] = e);
		WebView web = (WebView) visor.findViewById(R.id.webview);
		// A page that starts and never finishes. The 31-second sleep passes the 30-second limit,
		// and idling the main looper then runs whatever the timeout posted there. Any throw
		// recorded in fallo fails the test.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		Thread.sleep(31000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(fallo[0]);
	}

	// -------------------------------------------------------------------------------------------------------------

	/** From the launcher, signs the patient of that document number in and stays on the screen it leads to. */
	private void entrarPaciente(String dni) {
		accesoPaciente();
		entrar(dni);
	}

	/** From the launcher to the patient sign-in screen. */
	private void accesoPaciente() {
		app.launchPastSplash();
		app.click("imgPacienteLogin");
	}

	/** Signs in from the patient sign-in screen showing. */
	private void entrar(String dni) {
		app.type("etDni", dni);
		// Every account used here must accept this single password.
		app.type("etPassword", "Clave2024");
		app.click("btnEntrar");
	}

	private void abrirRegistro() {
		accesoPaciente();
		app.click("tvRegistro");
		assertTrue(app.current() instanceof RegistroActivity);
	}

	private void abrirContrasenaOlvidada() {
		accesoPaciente();
		app.click("tvContrasenaOlvidada");
		assertTrue(app.current() instanceof ContrasenaOlvidadaActivity);
	}

	private void rellenarRegistro(String nombre, String dni, String email, String codigo) {
		app.type("etNombre", nombre);
		// Only the surname is fixed here; every field the tests vary comes from the caller.
		app.type("etApellidoPaterno", "Huaman");
		app.type("etDni", dni);
		app.type("etEmail", email);
		app.type("etCodigo", codigo);
	}

	private JsonObject ultimoCorreo() {
		List<JsonObject> bandeja = server.getBandejaSalida();
		// Returns the newest queued mail; get(-1) throws on an empty outbox, which fails the test.
		return bandeja.get(bandeja.size() - 1);
	}

	/** Opens the terms from the registration form, makes the choice and hands its result back to the form, as the
	 * framework does for startActivityForResult (AppDriver goes back but does not deliver results). */
	private void elegirEnTerminos(Activity registro, String boton) {
		app.click("label_terminos");
		Activity terminos = app.current();
		assertTrue(terminos instanceof TerminosConfidencialidadActivity);
		app.click(boton);
		// An identity check: the button must finish the terms screen and return to the same
		// registration instance, not a new one.
		assertTrue(app.current() == registro);
		// Replays the request intent, result code and result data onto the form, whose response
		// checks or unchecks the box.
		shadowOf(registro).receiveResult(terminos.getIntent(), shadowOf(terminos).getResultCode(),
				shadowOf(terminos).getResultIntent());
	}

	/** Jorge (DNI 45678912) signs in; the terms are shown with the server's text. */
	private void entrarATerminosComoPaciente() {
		// Document 45678912 belongs to U5, the account whose terminosAceptados the terms tests
		// read.
		entrarPaciente("45678912");
		assertTrue(app.current() instanceof TerminosConfidencialidadActivity);
		WebView web = (WebView) app.find("webview");
		String terminos = AppDriver.page(web);
		// Both the heading and a phrase from the body must appear, so a page holding only the
		// title fails; the page text is the assertion message.
		assertTrue(terminos, terminos.contains("Términos y condiciones de uso") && terminos.contains("para prestarle este servicio"));
		assertNull(app.dialog());
	}

	private void assertSesionCerrada() {
		// Signed out means three things: the screen is back at DesambiguarAccedeActivity,
		// tipoUsuario and the password are empty, and ConfigConstants.accede is null.
		assertTrue(app.current() instanceof DesambiguarAccedeActivity);
		assertEquals("", SettingsUtils.getTipoUsuario(ctx));
		assertEquals("", SettingsUtils.getPassword(ctx));
		assertNull(ConfigConstants.accede);
	}

	private boolean terminosAceptados(String idUsuario) {
		// Reads cuenta.terminosAceptados from the server's user record; a missing user, cuenta or
		// key makes this throw.
		return server.getUsuario(idUsuario).getAsJsonObject("cuenta").get("terminosAceptados").getAsBoolean();
	}
}
