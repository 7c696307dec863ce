/*
 * Drives the app's start, sign-in, logout, session-expiry and push flows end to end under
 * Robolectric. AppDriver presses views by their id names, and StandIn points the app at a
 * StubServer whose data is reset before each test. Each test reads its outcome from the activity
 * in front, from toasts and dialogs, and from the values SettingsUtils stores. Since
 * ConfigConstants.token and accede are static, tearDown clears them so that no test inherits
 * another's session. Helpers at the end open the login chooser, build a notification intent and
 * fill the shared sign-in form.
 */
package com.garvatix.resultados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.push.MyGcmListenerService;
import com.garvatix.resultados.push.RegistrationIntentService;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.SettingsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** Issue 10: start, sign-in, logout, session expiry and push (jobs J1-J4, J27-J29), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final AppDriver app = new AppDriver();
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets fresh server data: StandIn restarts a server that an earlier test
		// stopped, or resets the running one.
		server = StandIn.pointAppAtServer();
	}

	/** Both sign-in screens read a "-999" answer (no account) and the session of this process from these statics,
	 * which outlive the test. */
	@After
	public void tearDown() {
		// Left set, a token or sign-in answer from one test would reach the next test's screens,
		// as these statics outlive the test.
		ConfigConstants.token = "";
		ConfigConstants.accede = null;
	}

	// J1

	@Test
	public void splashKeepsThePendingIdsOfANotificationForADayAndOpensTheChooser() {
		// A fresh notification: its pending patient and visit ids must be kept, and the splash
		// must go on to the login chooser.
		app.start(desdeNotificacion("100234", "240905004", new Date()), 300);
		assertTrue(app.waitPastSplash() instanceof DesambiguarAccedeActivity);
		assertEquals("100234", SettingsUtils.getIdPacientePdte(ctx));
		assertEquals("240905004", SettingsUtils.getIdVisitaPdte(ctx));
		// 1441 minutes is one minute past a day (1440), so this notification is too old and its
		// ids must be cleared to empty strings rather than kept.
		app.start(desdeNotificacion("100871", "240508006", new Date(System.currentTimeMillis() - 1441 * 60000L)), 300);
		app.waitPastSplash();
		assertEquals("", SettingsUtils.getIdPacientePdte(ctx));
		assertEquals("", SettingsUtils.getIdVisitaPdte(ctx));
	}

	// J2

	@Test
	public void chooserSignsTheStoredUserInAgain() {
		// With a doctor's sign-in already stored, the chooser must sign in again by itself and
		// land on the main menu showing that doctor's name.
		SettingsUtils.setTipoUsuario(ctx, "MEDICO");
		SettingsUtils.setUsuario(ctx, "mrojas");
		SettingsUtils.setPassword(ctx, "Clave2024");
		assertTrue(elegir() instanceof MenuPrincipal);
		assertEquals("Marco Antonio Rojas Salazar", app.text("tv_pacientes_nombre_paciente"));
	}

	@Test
	public void chooserNeedsAConnection() {
		elegir();
		// The network is removed after the chooser is up, so the patient button must show the
		// no-connection toast and stay on the chooser.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.click("imgPacienteLogin");
		assertEquals(ctx.getString(R.string.no_conexion), app.toast());
		assertTrue(app.current() instanceof DesambiguarAccedeActivity);
	}

	// J3

	@Test
	public void patientChoosesTheDocumentTypeAndSignsIn() {
		elegir();
		app.click("imgPacienteLogin");
		app.click("lyTipoDocumento");
		// The server gives three document types. Choosing the second shows "CE", and that choice
		// must survive a trip to the registration screen and back.
		assertEquals(3, ((AdapterView<?>) app.find("lsTipoDocumento")).getCount());
		app.clickItem("lsTipoDocumento", 1);
		app.click("tvRegistro");
		app.back();
		assertEquals("CE", app.text("tvTipoDocumento"));
		app.click("lyTipoDocumento");
		app.clickItem("lsTipoDocumento", 0);
		assertEquals("DNI", app.text("tvTipoDocumento"));
		entrar("40123456");
		assertTrue(app.current() instanceof CategorizacionActivity);
		assertTrue(app.text("nombrePaciente").startsWith(ctx.getString(R.string.txt_bienvenida) + ", "));
	}

	@Test
	public void patientScreenOpenedOfflineLetsTheEmptyTypeListCloseAndSignsInWithTheDniShown() {
		// startOffline opens the patient screen without the document types loaded, yet the empty
		// list's dialog must still close on back and sign-in must go through.
		app.startOffline(new Intent(ctx, AccedePacienteActivity.class).putExtra("tipoUsuario", "PACIENTE"));
		app.click("lyTipoDocumento");
		app.dialog().onBackPressed();
		assertNull(app.dialog());
		entrar("40123456");
		assertTrue(app.current() instanceof CategorizacionActivity);
	}

	@Test
	public void patientDocumentMustBeGivenAsDigits() {
		elegir();
		app.click("imgPacienteLogin");
		entrarSinDatos();
		// A letter in the number is refused like empty fields: same message, the number field
		// marked red, and no change of screen.
		entrar("4012345A");
		assertEquals(ctx.getString(R.string.datos_no_completos), app.dialogMessage());
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("lyDni"));
		assertTrue(app.current() instanceof AccedePacienteActivity);
	}

	@Test
	public void patientUnknownIsRefusedAndOneWithoutAccountIsOfferedRegistration() {
		elegir();
		app.click("imgPacienteLogin");
		app.click("lyTipoDocumento");
		app.clickItem("lsTipoDocumento", 1);
		assertEquals("CE", app.text("tvTipoDocumento"));
		// The same number under CE is refused. "button1" is the dialog's positive button, which
		// closes it before the next try.
		entrar("40123456");
		assertEquals(ctx.getString(R.string.usuario_contrasena_incorrectos), app.dialogMessage().trim());
		app.click("button1");
		app.click("lyTipoDocumento");
		app.clickItem("lsTipoDocumento", 0);
		// This DNI has no account, so the answer offers registration, and accepting it opens the
		// registration screen.
		app.type("etDni", "70011223");
		app.click("btnEntrar");
		assertEquals(ctx.getString(R.string.registrese), app.dialogMessage());
		app.click("button1");
		assertTrue(app.current() instanceof RegistroActivity);
	}

	// J4

	@Test
	public void doctorSignsInWithTheRegistrationCode() {
		elegir();
		app.click("imgMedicoLogin");
		// The doctor screen reuses the patient's fields. Unticked, etDni asks for a user and the
		// forgotten-password link is hidden; ticking checkInterno switches the hint to the
		// registration code and shows the link.
		assertEquals(ctx.getString(R.string.usuario), ((TextView) app.find("etDni")).getHint().toString());
		assertEquals(View.GONE, app.find("tvContrasenaOlvidada").getVisibility());
		app.click("checkInterno");
		assertEquals(ctx.getString(R.string.codigo_colegiado), ((TextView) app.find("etDni")).getHint().toString());
		assertEquals(View.VISIBLE, app.find("tvContrasenaOlvidada").getVisibility());
		entrar("52318");
		assertTrue(app.current() instanceof MenuPrincipal);
		assertEquals("Carmen Lucia Vargas Paredes", app.text("tv_pacientes_nombre_paciente"));
		// an expired session signs her in again with the registration code
		android.app.Activity menu = app.current();
		// After the server expires every session, picking a patient must sign the doctor in again,
		// opening a new menu activity for the same doctor.
		server.caducarSesiones();
		app.clickItem("listaPacientes", 1);
		assertTrue(app.current() instanceof MenuPrincipal && app.current() != menu);
		assertEquals("Carmen Lucia Vargas Paredes", app.text("tv_pacientes_nombre_paciente"));
	}

	@Test
	public void doctorNeedsUserAndPasswordAndAKnownUser() {
		elegir();
		app.click("imgMedicoLogin");
		entrarSinDatos();
		entrar("nadie");
		assertEquals(ctx.getString(R.string.usuario_contrasena_incorrectos), app.dialogMessage().trim());
		assertTrue(app.current() instanceof AccedeMedicoActivity);
	}

	// J27

	@Test
	public void logoutEndsTheSessionAndForgetsTheUser() {
		// The user id and token are kept so the server can be asked afterwards whether that pair
		// still holds a session.
		MenuPrincipal menu = (MenuPrincipal) app.signInPatient("40123456", 0);
		String idUsuario = ConfigConstants.accede.getIdUsuario();
		String token = ConfigConstants.token;
		app.click("layout_cerrar_sesion");
		// a loading dialog still showing when the question is asked closes when its work ends
		menu.showLoadingDialog("Cargando", menu, false);
		Dialog cargando = app.dialog();
		app.click("tvCerrarSesion");
		menu.closeProgressDialog();
		assertFalse(cargando.isShowing());
		assertEquals(ctx.getString(R.string.message_salir), app.dialogMessage());
		app.click("button1");
		assertTrue(app.current() instanceof DesambiguarAccedeActivity);
		assertEquals("", SettingsUtils.getTipoUsuario(ctx));
		assertEquals("", SettingsUtils.getPassword(ctx));
		// Beyond clearing the stored type and password, logout must end the session on the server,
		// so checking the old pair now gets 591.
		assertEquals(591, WebServicesManager.checkToken(ctx, idUsuario, token).getCode());
	}

	// J28

	@Test
	public void expiredSessionSignsInAgain() {
		app.signInPatient("40123456", 0);
		String token = ConfigConstants.token;
		// Reaching the categorization screen with a token different from the old one shows that
		// the app signed in again after the expiry.
		server.caducarSesiones();
		// a visit with results: its detail is asked for with the expired token
		app.clickItem("listaEstudios", 2);
		assertTrue(app.current() instanceof CategorizacionActivity);
		assertNotEquals(token, ConfigConstants.token);
	}

	// J29

	@Test
	public void pushMessageShowsANotificationThatOpensTheSplashWithThePendingIds() {
		// The message is the intent that starts the service. Plus signs in the title and text must
		// come out as spaces in the notification.
		Intent mensaje = new Intent(ctx, MyGcmListenerService.class).putExtra("from", "1234567890")
				.putExtra("titulo", "Resultados+listos").putExtra("mensaje", "Ya+puede+ver+sus+resultados")
				.putExtra("ID_VISITA", "240905004").putExtra("ID_PACIENTE", "100234");
		// startCommand runs GcmListenerService.onStartCommand, which removes "from" and passes the
		// remaining extras to onMessageReceived.
		Robolectric.buildService(MyGcmListenerService.class, mensaje).create().startCommand(0, 1);
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Resultados listos", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Ya puede ver sus resultados", n.extras.getString(Notification.EXTRA_TEXT));
		// Tapping must open the splash with the same pending ids and a non-empty date, the input
		// the first splash test feeds it.
		Intent abre = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), abre.getComponent().getClassName());
		assertEquals("100234", abre.getStringExtra("idPacientePdte"));
		assertEquals("240905004", abre.getStringExtra("idVisitaPdte"));
		assertFalse(abre.getStringExtra("fechaPdte").isEmpty());

		// A second message, while the first is still untapped: its notification opens its own visit.
		mensaje.putExtra("ID_VISITA", "240508006").putExtra("ID_PACIENTE", "100871");
		Robolectric.buildService(MyGcmListenerService.class, mensaje).create().startCommand(0, 2);
		// Notification 0 is read again after the second message: its intent must now carry the
		// second message's ids, not the first's.
		n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		abre = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("100871", abre.getStringExtra("idPacientePdte"));
		assertEquals("240508006", abre.getStringExtra("idVisitaPdte"));
	}

	@Test
	public void pushRegistrationStoresATokenAndSaysSo() {
		// Collects what the registration service broadcasts locally; exactly one
		// REGISTRATION_COMPLETE is expected.
		final List<Intent> avisos = new ArrayList<>();
		LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				avisos.add(intent);
			}
		}, new IntentFilter(SplashActivity.REGISTRATION_COMPLETE));
		// handleIntent runs the service's work on this thread. The main looper is then idled,
		// because LocalBroadcastManager delivers through the main thread.
		Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(ctx, RegistrationIntentService.class))
				.create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, avisos.size());
		assertFalse(SettingsUtils.getPushToken(ctx).isEmpty());
		assertTrue(SettingsUtils.getSentTokenToServer(ctx));
	}

	// ---------------------------------------------------------------------------------------------------------------

	/** Opens the login chooser, as the splash does. */
	private android.app.Activity elegir() {
		// Returns the activity in front, which is the chooser itself or, with a stored user, the
		// screen its automatic sign-in reaches.
		return app.start(new Intent(ctx, DesambiguarAccedeActivity.class), 5000);
	}

	/** The intent a tapped push notification starts. */
	private Intent desdeNotificacion(String idPaciente, String idVisita, Date fecha) {
		// The date is formatted as dd/MM/yyyy HH:mm:ss; its age decides whether the splash keeps
		// the pending ids.
		return new Intent(ctx, SplashActivity.class).putExtra("idPacientePdte", idPaciente)
				.putExtra("idVisitaPdte", idVisita)
				.putExtra("fechaPdte", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(fecha));
	}

	/** Signs in with that user (any password signs in on the stand-in server). */
	private void entrar(String usuario) {
		// etDni holds the document number for patients and the user or registration code for
		// doctors.
		app.type("etDni", usuario);
		app.type("etPassword", "Clave2024");
		app.click("btnEntrar");
	}

	/** With both fields empty, the sign-in marks them and asks for them; the dialog is then closed. */
	private void entrarSinDatos() {
		// With nothing typed, sign-in must show the incomplete-data dialog and mark both fields
		// red; button1 closes it so later typing reaches the form.
		app.click("btnEntrar");
		assertEquals(ctx.getString(R.string.datos_no_completos), app.dialogMessage());
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("lyDni"));
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("lyPassword"));
		app.click("button1");
	}
}
