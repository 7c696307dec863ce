/*
 * Drives MenuPrincipal's profile tab through AppDriver, checking both what the screen shows and
 * what the StubServer or SettingsUtils hold afterwards. Each test first signs a patient or the
 * doctor mrojas in and opens the profile tab, mostly through profileOfPatient or profileOfDoctor,
 * then taps and types as a user would. Changes are verified on the server's user records (U1 after
 * the patient's actions, U3 after the doctor's) or in the stored password, so a test fails if the
 * screen changes without the server agreeing. Toasts and dialogs are read through the driver,
 * after settle calls where the tap waits on the server.
 */
package com.garvatix.resultados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatix.resultados.util.SettingsUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The profile tab ("Mi cuenta") of MenuPrincipal: campaigns (J23), the profile and the doctor's report name (J24),
 * the password change (J25) and the legacy edit form adding a frequent contact (J26), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Kept so tests can inspect the user records after the screen acts.
	 */
	private StubServer server;
	private final AppDriver app = new AppDriver();

	/**
	 * Runs before every test, so each one talks to the server returned by pointAppAtServer.
	 */
	@Before
	public void setUp() throws Exception {
		server = StandIn.pointAppAtServer();
	}

	/** Signs Ana (patient) in, shows the profile tab and taps the view of that id there. */
	private void profileOfPatient(String tap) {
		app.signInPatient("40123456", 0);
		app.click("tab04Perfil");
		app.click(tap);
	}

	/** Signs the internal doctor mrojas in, shows the profile tab and taps the view of that id there. */
	private void profileOfDoctor(String tap) {
		app.signInDoctor("mrojas");
		app.click("tab04Perfil");
		app.click(tap);
	}

	private String string(int id) {
		// Resolves string resources from the Robolectric application, so expected toasts follow
		// the app's strings rather than copied literals.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The checkbox of the campaign at that row, as a user sees and taps it. */
	private CheckBox campania(int row) {
		ListView list = (ListView) app.find("listaNotificaciones");
		// The row indexes the list's laid-out children, which match adapter positions only while
		// the first item sits at the top and no header precedes it.
		return (CheckBox) list.getChildAt(row).findViewById(R.id.checkNotificacion);
	}

	@Test
	public void campaignsAreSwitchedOnAndOffOnTheServer() {
		profileOfPatient("layout_cabecera_notificaciones_perfil");
		assertEquals("Novedades del laboratorio", campania(1).getText().toString());
		assertFalse(campania(1).isChecked());

		campania(1).performClick();
		// Gives the switch's server call time to answer before the toast and the checkbox state
		// are read.
		app.settle(5000);
		assertEquals(string(R.string.notificacion_activada), app.toast());
		assertTrue(campania(1).isChecked());

		campania(0).performClick();
		app.settle(5000);
		assertEquals(string(R.string.notificacion_desactivada), app.toast());
		assertFalse(campania(0).isChecked());

		JsonArray esperadas = new JsonArray();
		esperadas.add(new JsonPrimitive(2));
		// After switching row 1 on and row 0 off, the account lists only campaign 2; the same
		// value is checked again after the recycling below.
		assertEquals(esperadas, server.getUsuario("U1").getAsJsonObject("cuenta").getAsJsonArray("campanias"));

		// a row recycled for the campaign of the other state, as on scrolling, switches nothing
		ListView list = (ListView) app.find("listaNotificaciones");
		// Binds position 1 into the view now showing position 0, which may change that checkbox's
		// shown state; the repeated assertion shows no switch reaches the server.
		list.getAdapter().getView(1, list.getChildAt(0), list);
		app.settle(5000);
		assertEquals(esperadas, server.getUsuario("U1").getAsJsonObject("cuenta").getAsJsonArray("campanias"));
	}

	@Test
	public void campaignSwitchThatGetsNoAnswerSaysSo() {
		profileOfPatient("layout_cabecera_notificaciones_perfil");
		// With the server stopped, the switch's request gets no answer, so the test checks the
		// no-connection toast.
		StandIn.stopServer();
		campania(0).performClick();
		app.settle(5000);
		assertEquals(string(R.string.no_conexion), app.toast());
	}

	@Test
	public void doctorProfileShowsAndStoresTheReportName() {
		app.signInDoctor("mrojas");
		app.click("tab04Perfil");
		assertEquals("Marco Antonio Rojas Salazar", app.text("perfilNombrePaciente"));
		assertEquals("mrojas@lab.example", app.text("perfilEmail"));
		// For a doctor, both the record-number and the password sections are hidden.
		assertEquals(View.GONE, app.find("layout_perfil_num_expediente").getVisibility());
		assertEquals(View.GONE, app.find("layout_cambiar_contrasena").getVisibility());
		assertEquals("Dr. Marco Rojas", app.text("perfilNombreInforme"));

		app.click("layout_perfil_nombre_informe");
		assertEquals("Dr. Marco Rojas", app.text("et_nombre_custom_alert"));
		app.type("et_nombre_custom_alert", "Dr. M. A. Rojas");
		app.click("btn_aceptar_custom_alert");
		assertEquals(string(R.string.nombre_informe_modificado), app.toast());
		// A null dialog shows that accepting a valid name closes the edit dialog; an empty name
		// keeps it open instead.
		assertNull(app.dialog());
		assertEquals("Dr. M. A. Rojas", app.text("perfilNombreInforme"));
		assertEquals("Dr. M. A. Rojas", server.getUsuario("U3").get("nombreDoctorInforme").getAsString());
	}

	@Test
	public void reportNameMustNotBeEmpty() {
		profileOfDoctor("layout_perfil_nombre_informe");
		app.type("et_nombre_custom_alert", "");
		app.click("btn_aceptar_custom_alert");
		assertEquals(string(R.string.datos_no_validos), app.toast());
		// The refused name leaves the dialog open and both the screen and record U3 unchanged.
		assertNotNull(app.dialog());
		assertEquals("Dr. Marco Rojas", app.text("perfilNombreInforme"));
		assertEquals("Dr. Marco Rojas", server.getUsuario("U3").get("nombreDoctorInforme").getAsString());
	}

	@Test
	public void patientChangesThePasswordFromTheProfile() {
		app.signInPatient("40123456", 0);
		app.click("tab04Perfil");
		assertEquals("Ana Maria Quispe Flores", app.text("perfilNombrePaciente"));
		app.click("layout_cabecera_cambiar_contrasena");
		assertEquals(View.VISIBLE, app.find("layout_cambiar_contrasena_hijo").getVisibility());
		app.type("etNuevaContrasena", "Nueva2025");
		app.type("etRepetirContrasena", "Nueva2025");
		app.click("layout_guardar_contrasena_perfil");
		assertEquals(string(R.string.contrasenia_modificada), app.toast());
		assertEquals(View.GONE, app.find("layout_cambiar_contrasena_hijo").getVisibility());
		// The new password is also stored on the device, where SettingsUtils reads it back.
		assertEquals("Nueva2025", SettingsUtils.getPassword(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void passwordChangeRefusesEmptyAndDifferentEntries() {
		profileOfPatient("layout_cabecera_cambiar_contrasena");
		app.type("etNuevaContrasena", "Nueva2025");
		app.click("layout_guardar_contrasena_perfil");
		// With only the first field filled, just the repeat field is marked red; the dialog raised
		// is dismissed before the next try.
		assertEquals(R.drawable.rect_edittext_rounded, app.background("lyNuevaContrasena"));
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("lyRepetirContrasena"));
		app.dialog().dismiss();

		app.type("etRepetirContrasena", "Otra2025");
		app.click("layout_guardar_contrasena_perfil");
		assertEquals(string(R.string.contrasena_diferentes), app.dialogMessage());
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("lyNuevaContrasena"));
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("lyRepetirContrasena"));
		assertEquals(View.VISIBLE, app.find("layout_cambiar_contrasena_hijo").getVisibility());
		// A mismatch marks both fields red, keeps the section open and leaves the stored password
		// at its earlier value.
		assertEquals("Clave2024", SettingsUtils.getPassword(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void legacyFormAddsAFrequentContact() {
		profileOfPatient("tvAnadirContactoFrecuente");
		assertEquals(View.VISIBLE, app.find("layoutModificarPerfil").getVisibility());
		// The add-contact mode reuses the profile's name and save views, so their texts switch to
		// the add-contact strings.
		assertEquals(string(R.string.anadir_nuevo_contacto), app.text("perfilNombrePaciente"));
		assertEquals(string(R.string.anadir), app.text("lblGuardarCambios"));
		app.type("editTextContactoFrecuenteAlias", "Lucia");
		app.type("editTextContactoFrecuenteEmail", "lucia.flores@correo.example");
		app.click("lblGuardarCambios");
		assertEquals("Ana Maria Quispe Flores", app.text("perfilNombrePaciente"));

		app.click("tab04Perfil");
		app.click("layout_cabecera_contactos_perfil");
		ListView contactos = (ListView) app.find("listaContactosFrecuentes");
		// Counts laid-out rows, so two rows means the new contact was added after the one already
		// there.
		assertEquals(2, contactos.getChildCount());
		assertEquals("Lucia", ((TextView) contactos.getChildAt(1).findViewById(R.id.alias_contacto)).getText().toString());
	}

	@Test
	public void legacyFormRefusesInvalidAndRepeatedContacts() {
		profileOfPatient("tvAnadirContactoFrecuente");
		app.type("editTextContactoFrecuenteEmail", "lucia@");
		app.click("lblGuardarCambios");
		// With no alias and a malformed email, both messages are joined by a newline in one dialog
		// and both fields go red.
		assertEquals(string(R.string.perfil_nombre_no_valido) + "\n" + string(R.string.email_no_valido), app.dialogMessage());
		assertEquals(R.drawable.rect_text_edit_red, app.background("editTextContactoFrecuenteAlias"));
		assertEquals(R.drawable.rect_text_edit_red, app.background("editTextContactoFrecuenteEmail"));
		app.dialog().dismiss();

		app.type("editTextContactoFrecuenteAlias", "Yo");
		// This email is refused as already among the frequent contacts, with a toast, and the form
		// stays open.
		app.type("editTextContactoFrecuenteEmail", "Ana.Quispe@correo.example");
		app.click("lblGuardarCambios");
		assertEquals(string(R.string.email_ya_en_contactos_frecuentes), app.toast());
		assertEquals(View.VISIBLE, app.find("layoutModificarPerfil").getVisibility());
	}
}
