package com.garvatix.resultados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.SettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Terms and conditions (J8): shown after a sign-in that has not accepted them, and from the registration form. */
@RunWith(RobolectricTestRunner.class)
public class TermsJobsTest {

	private StubServer server;
	private AppDriver app;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = StandIn.pointAppAtServer();
		app = new AppDriver();
		AccountJobsTest.olvidarSesion(ctx);
	}

	@Test
	public void pacienteAceptaLosTerminosYPasaALasCategorias() {
		entrarATerminosComoPaciente();
		app.click("btAceptar");

		assertTrue(app.current() instanceof CategorizacionActivity);
		assertTrue(terminosAceptados("U5"));
	}

	@Test
	public void medicoAceptaLosTerminosYPasaALaPantallaPrincipal() {
		app.signInDoctor("psalas");
		assertTrue(app.current() instanceof TerminosConfidencialidadActivity);
		app.click("btAceptar");

		assertTrue(app.current() instanceof MenuPrincipal);
		assertTrue(terminosAceptados("U6"));
	}

	@Test
	public void pacienteRechazaLosTerminosYSeCierraLaSesion() {
		entrarATerminosComoPaciente();
		app.click("btCancelar");

		assertSesionCerrada();
		assertFalse(terminosAceptados("U5"));
	}

	@Test
	public void aceptacionQueElServidorNoGuardaCierraLaSesion() {
		entrarATerminosComoPaciente();
		server.caducarSesiones();
		app.click("btAceptar");

		assertEquals(ctx.getString(R.string.login_aceptar_privacidad), app.toast());
		assertSesionCerrada();
		assertFalse(terminosAceptados("U5"));
	}

	@Test
	public void desdeElRegistroAceptarMarcaLaCasillaYCancelarLaDesmarca() {
		app.launchPastSplash();
		app.click("imgPacienteLogin");
		app.click("tvRegistro");
		Activity registro = app.current();
		CheckBox casilla = (CheckBox) app.find("check_terminos");

		elegirEnTerminos(registro, "btAceptar");
		assertTrue(casilla.isChecked());
		elegirEnTerminos(registro, "btCancelar");
		assertFalse(casilla.isChecked());
	}

	/** Opens the terms from the registration form, makes the choice and hands its result back to the form, as the
	 * framework does for startActivityForResult (AppDriver goes back but does not deliver results). */
	private void elegirEnTerminos(Activity registro, String boton) {
		app.click("label_terminos");
		Activity terminos = app.current();
		assertTrue(terminos instanceof TerminosConfidencialidadActivity);
		app.click(boton);
		assertTrue(app.current() == registro);
		shadowOf(registro).receiveResult(terminos.getIntent(), shadowOf(terminos).getResultCode(),
				shadowOf(terminos).getResultIntent());
	}

	/** Jorge (DNI 45678912) signs in; the terms are shown with the server's text. */
	private void entrarATerminosComoPaciente() {
		app.launchPastSplash();
		app.click("imgPacienteLogin");
		app.type("etDni", "45678912");
		app.type("etPassword", "Clave2024");
		app.click("btnEntrar");
		assertTrue(app.current() instanceof TerminosConfidencialidadActivity);
		WebView web = (WebView) app.find("webview");
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Términos y condiciones de uso"));
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		assertNull(app.dialog());
	}

	private void assertSesionCerrada() {
		assertTrue(app.current() instanceof DesambiguarAccedeActivity);
		assertEquals("", SettingsUtils.getTipoUsuario(ctx));
		assertEquals("", SettingsUtils.getPassword(ctx));
		assertNull(ConfigConstants.accede);
	}

	private boolean terminosAceptados(String idUsuario) {
		return server.getUsuario(idUsuario).getAsJsonObject("cuenta").get("terminosAceptados").getAsBoolean();
	}
}
