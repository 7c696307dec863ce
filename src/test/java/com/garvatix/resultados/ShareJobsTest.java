package com.garvatix.resultados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** J19 download report, J20 check-up report, J21 send results by e-mail (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE};

	private StubServer server;
	private final AppDriver app = new AppDriver();
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = StandIn.pointAppAtServer();
		// FileProvider keeps the root it first saw in a static cache, while each test has a files folder of its own.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** J19: the chosen product's report is asked for once storage is allowed, written under auna/ and opened. */
	@Test
	public void downloadReportWritesAndOpensPdfOfChosenProducts() throws Exception {
		app.signInPatient("40123456", 0);
		chooseInVisit240620003("layout_dashboard_boton_descargar", 1);

		ShadowActivity.PermissionsRequest asked = shadowOf(app.current()).getLastRequestedPermission();
		assertEquals(112, asked.requestCode);
		shadowOf(context).grantPermissions(STORAGE);
		app.current().onRequestPermissionsResult(112, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		app.settle(5000);

		assertEquals(context.getString(R.string.pdf_loading), app.toast());
		String text = openedPdf();
		assertTrue(text, text.contains("240620003") && text.contains("GLUCOSA"));
		assertFalse(text, text.contains("HEMOGRAMA"));
	}

	/** J19: only finished products are offered; with none ticked the download is refused. */
	@Test
	public void downloadOffersFinishedProductsAndRefusesNoneTicked() throws Exception {
		shadowOf(context).grantPermissions(STORAGE);
		app.signInPatient("40123456", 0);
		app.clickItem("listaEstudios", 2);
		app.click("layout_dashboard_boton_descargar");
		ListView offered = (ListView) app.find("listaEstudiosComp");
		assertEquals(2, offered.getCount());
		assertEquals("GLUCOSA", ((TextView) offered.getChildAt(1).findViewById(R.id.tvProducto)).getText().toString());

		app.click("layout_descargar_enviar_listado");
		assertEquals(context.getString(R.string.productos_no_seleccionados), app.toast());
		assertNull(lastOutsideIntent());
		assertFalse(new File(context.getFilesDir(), "auna").exists());
	}

	/** J20: the check-up visit's full report is the report of its first product. */
	@Test
	public void checkUpReportOpensPdfOfFirstProduct() throws Exception {
		shadowOf(context).grantPermissions(STORAGE);
		app.signInPatient("40123456", 1);
		app.clickItem("listaEstudios", 1);
		app.click("layout_boton_informe");

		String text = openedPdf();
		assertTrue(text, text.contains("240415002") && text.contains("CHEQUEO PREVENTIVO"));
		assertFalse(text, text.contains("RADIOGRAF"));
	}

	/** J21: a frequent contact ticked and an address typed in receive the chosen results; the form closes. */
	@Test
	public void sendResultsByEmailToContactAndTypedAddress() throws Exception {
		// Robolectric draws text tall: at its default 470dp height the form leaves the contact list no room.
		RuntimeEnvironment.setQualifiers("h640dp");
		app.signInPatient("40123456", 0);
		chooseInVisit240620003("layout_dashboard_boton_enviar", 0);
		tick("listaEnviarResultadosPara", 0, R.id.check_contacto);
		app.click("btn_anadir_enviar_resultados");
		app.type("et_alias_custom_alert", "Dra. Vargas");
		app.type("et_email_custom_alert", "carmen.vargas@correo.example");
		app.click("btn_aceptar_custom_alert");
		app.type("editTextCuerpo", "Hola,\nmis resultados.");
		app.click("layout_enviar_resultados");

		assertEquals(context.getString(R.string.email_enviado_exito), app.toast());
		assertEquals(View.GONE, app.find("scroll_compartir_enviar").getVisibility());
		List<JsonObject> outbox = server.getBandejaSalida();
		assertEquals(1, outbox.size());
		JsonObject mail = outbox.get(0);
		assertEquals("carlos.quispe@correo.example; carmen.vargas@correo.example", mail.get("para").getAsString());
		assertEquals("Resultados de 20/06/2024", mail.get("asunto").getAsString());
		assertEquals("Hola,<br>mis resultados.", mail.get("mensaje").getAsString());
		assertEquals("GLU,HEM,URO", mail.get("idProductos").getAsString());
	}

	/** J21: in the filtered contacts a row shows and switches the check of its own contact. */
	@Test
	public void filteredContactRowKeepsItsOwnCheck() {
		RuntimeEnvironment.setQualifiers("h640dp");
		app.signInPatient("40123456", 0);
		chooseInVisit240620003("layout_dashboard_boton_enviar", 0);
		app.click("btn_anadir_enviar_resultados");
		app.type("et_alias_custom_alert", "Dra. Vargas");
		app.type("et_email_custom_alert", "carmen.vargas@correo.example");
		app.click("btn_aceptar_custom_alert");
		app.type("editTextFiltroPara", "vargas");
		app.settle(5000);
		assertEquals("Dra. Vargas [x]", contact(0));

		tick("listaEnviarResultadosPara", 0, R.id.check_contacto);
		assertEquals("", app.text("editTextPara").trim());
		assertEquals("Carlos [ ]", contact(0));
		assertEquals("Dra. Vargas [ ]", contact(1));
	}

	/** The name and check of that row of the recipients shown. */
	private String contact(int row) {
		ListView list = (ListView) app.find("listaEnviarResultadosPara");
		CheckBox check = (CheckBox) list.getChildAt(row).findViewById(R.id.check_contacto);
		return check.getText() + (check.isChecked() ? " [x]" : " [ ]");
	}

	/** J21: with no recipient, subject or message nothing is sent and each empty field is marked. */
	@Test
	public void sendRefusedWhileFieldsAreEmpty() throws Exception {
		app.signInPatient("40123456", 0);
		chooseInVisit240620003("layout_dashboard_boton_enviar", 1);
		app.type("editTextAsunto", "");
		app.click("layout_enviar_resultados");

		assertEquals(context.getString(R.string.campos_no_completos), app.toast());
		assertEquals(context.getColor(R.color.color_red), ((TextView) app.find("tvPara")).getCurrentTextColor());
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("editTextAsunto"));
		assertEquals(R.drawable.rect_edittext_rounded_red, app.background("editTextCuerpo"));
		assertEquals(View.VISIBLE, app.find("scroll_compartir_enviar").getVisibility());
		assertTrue(server.getBandejaSalida().isEmpty());
	}

	/** Opens the visit of 20/06/2024, presses that dashboard button, ticks that row of the products and goes on. */
	private void chooseInVisit240620003(String dashboardButton, int row) {
		app.clickItem("listaEstudios", 3);
		app.click(dashboardButton);
		tick("listaEstudiosComp", row, R.id.checkProducto);
		app.click("layout_descargar_enviar_listado");
	}

	/** Taps the check box of a row of a list shown on screen. */
	private void tick(String listIdName, int row, int checkId) {
		ListView list = (ListView) app.find(listIdName);
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(checkId).performClick();
		app.settle(5000);
	}

	/** The latest activity intent, when it went to another app (AppDriver follows only the app's own). */
	private Intent lastOutsideIntent() {
		Intent last = shadowOf(app.current()).peekNextStartedActivityForResult().intent;
		return last.getComponent() != null && context.getPackageName().equals(last.getComponent().getPackageName())
				? null : last;
	}

	/** Checks that a PDF in the app's own auna/, not in shared storage, was handed to a viewer through the app's
	 * FileProvider; returns its text. */
	private String openedPdf() throws Exception {
		Intent view = lastOutsideIntent();
		assertNotNull(view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("com.garvatix.resultados.provider", view.getData().getAuthority());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "auna").exists());
		File[] written = new File(context.getFilesDir(), "auna").listFiles();
		assertEquals(1, written.length);
		assertTrue(written[0].getName(), written[0].getName().matches("informe_\\d{8}_\\d{6}\\.pdf"));
		assertEquals("/auna/" + written[0].getName(), view.getData().getPath());
		try (PDDocument pdf = PDDocument.load(written[0])) {
			return new PDFTextStripper().getText(pdf);
		}
	}
}
