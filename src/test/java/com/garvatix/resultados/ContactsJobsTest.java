/*
 * Checks, through AppDriver, that a signed-in patient can add, edit and delete frequent contacts
 * from the profile tab, and that bad input or a lost connection is reported. Each test first runs
 * setUp, which signs in, opens the profile tab and expands the contacts header, so every test
 * starts on the contact list. The tests then tap dialog buttons and row icons by id name and check
 * three things: the latest toast, the rows on screen, and, where it matters, the contacts the stub
 * server holds. The list starts with one contact, Carlos.
 */
package com.garvatix.resultados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** J22 frequent contacts added, edited and deleted from the profile (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

	private StubServer server;
	/**
	 * A new driver per test instance resets SettingsUtils' static copies of the settings, so no
	 * sign-in carries over from an earlier test.
	 */
	private final AppDriver app = new AppDriver();
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before signing in, so the app's requests go to the returned server, which the
		// assertions later read through getUsuario.
		server = StandIn.pointAppAtServer();
		app.signInPatient("40123456", 0);
		app.click("tab04Perfil");
		app.click("layout_cabecera_contactos_perfil");
	}

	@Test
	public void frequentContactAddedEditedAndDeleted() {
		app.click("layout_guardar_contacto_perfil");
		app.type("et_alias_custom_alert", "Mamá");
		app.type("et_email_custom_alert", "rosa.flores@correo.example");
		app.click("btn_aceptar_custom_alert");
		assertEquals(context.getString(R.string.contacto_anadido), app.toast());
		assertEquals("Carlos carlos.quispe@correo.example|Mamá rosa.flores@correo.example|", shownContacts());

		// Row 1 is the contact just added, after Carlos, so its edit dialog must come up filled
		// with that address.
		tapInRow(1, R.id.editar_contacto);
		assertEquals("rosa.flores@correo.example", ((TextView) app.find("et_email_custom_alert")).getText().toString());
		app.type("et_alias_custom_alert", "Mamá Rosa");
		app.click("btn_aceptar_custom_alert");
		assertEquals(context.getString(R.string.contacto_modificado), app.toast());

		// Row 0 is Carlos. "button1" is the alert's positive button, found through AppDriver's
		// fallback to the android id package.
		tapInRow(0, R.id.borrar_contacto);
		app.click("button1");
		assertEquals(context.getString(R.string.contacto_borrado), app.toast());
		assertEquals("Mamá Rosa rosa.flores@correo.example|", shownContacts());
		// The server's copy must match the screen: only the edited contact remains, with its new
		// alias.
		assertEquals("[{\"alias\":\"Mamá Rosa\",\"email\":\"rosa.flores@correo.example\"}]",
				server.getUsuario("U1").getAsJsonObject("cuenta").get("contactos").toString());
	}

	@Test
	public void contactDeleteThatGetsNoAnswerSaysSo() {
		// With the server stopped the delete gets no answer, so the toast reports no connection
		// and the row stays.
		StandIn.stopServer();
		tapInRow(0, R.id.borrar_contacto);
		app.click("button1");
		assertEquals(context.getString(R.string.no_conexion), app.toast());
		assertEquals("Carlos carlos.quispe@correo.example|", shownContacts());
	}

	/**
	 * An empty alias or an empty or malformed address keeps the dialog open with the field marked; an address
	 * already among the contacts is refused by the server, whose reason is shown.
	 */
	@Test
	public void contactWithEmptyAliasOrInvalidEmailRefused() {
		app.click("layout_guardar_contacto_perfil");
		// The alias is left empty and the address has no domain ending, so both outlines must turn
		// red.
		app.type("et_email_custom_alert", "rosa.flores@correo");
		app.click("btn_aceptar_custom_alert");
		assertEquals(context.getString(R.string.datos_no_validos), app.toast());
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("ly_alias_custom_alert"));
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("ly_email_custom_alert"));

		app.type("et_alias_custom_alert", "Mamá");
		// Now only the address is wrong, so the alias outline must go back to the plain drawable.
		app.type("et_email_custom_alert", "");
		app.click("btn_aceptar_custom_alert");
		assertEquals(R.drawable.rect_edittext_rounded, app.background("ly_alias_custom_alert"));
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("ly_email_custom_alert"));
		assertNotNull(app.dialog());
		assertEquals("Carlos carlos.quispe@correo.example|", shownContacts());

		app.click("btn_cancelar_custom_alert");
		assertNull(app.dialog());

		app.click("layout_guardar_contacto_perfil");
		app.type("et_alias_custom_alert", "Otro");
		app.type("et_email_custom_alert", "carlos.quispe@correo.example");
		app.click("btn_aceptar_custom_alert");
		assertEquals("Ese correo ya está entre sus contactos", app.toast().trim());
		assertEquals("Carlos carlos.quispe@correo.example|", shownContacts());
		// A refused duplicate must not reach the stored list, which still has one entry.
		assertEquals(1, server.getUsuario("U1").getAsJsonObject("cuenta").getAsJsonArray("contactos").size());
	}

	/**
	 * Clicks the icon inside the row itself, because the icon handles its own click; the row index
	 * counts laid-out children of the ListView.
	 */
	private void tapInRow(int row, int id) {
		((ListView) app.find("listaContactosFrecuentes")).getChildAt(row).findViewById(id).performClick();
		app.settle(5000);
	}

	/** The contact rows on screen, "alias email|" each. */
	private String shownContacts() {
		ListView list = (ListView) app.find("listaContactosFrecuentes");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(((TextView) list.getChildAt(i).findViewById(R.id.alias_contacto)).getText()).append(' ')
					.append(((TextView) list.getChildAt(i).findViewById(R.id.email_contacto)).getText()).append('|');
		}
		return sb.toString();
	}
}
