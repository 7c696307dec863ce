package com.garvatix.resultados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatix.resultados.util.ConfigConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * The results of a visit on the main screen (jobs J15 to J18): visit detail, product detail, result filters and
 * template, history web view and chart activity. Ana (DNI 40123456) signs in; her template is COMPLETA; in
 * "laboratorio" the visit list holds 241001005 (pending), 240905004 (partial), 240620003 and 240312001, in "chequeo"
 * the visit 240415002.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobsTest {

	private static final int PARCIAL = 2;
	private static final int COMPLETA_CON_MICROBIOLOGIA = 3;

	private AppDriver app;
	private StubServer server;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		server = StandIn.pointAppAtServer();
		app = new AppDriver();
		ctx = RuntimeEnvironment.getApplication();
		// A tall screen, so that every row of a result list is laid out and can be read.
		RuntimeEnvironment.setQualifiers("+h2000dp");
	}

	@Test
	public void detalleDeVisitaEnPlantillaCompleta() {
		abrirVisita(0, COMPLETA_CON_MICROBIOLOGIA);

		assertEquals("Resultados", app.text("tituloHistorial"));
		assertEquals("N.º de petición: 240620003", app.text("dash_id_visita"));
		assertTrue(showing("listaDetalleEstudioCompleta") && !showing("listaDetalleEstudio"));
		assertEquals(Arrays.asList("BIOQUÍMICA", "HEMATOLOGÍA", "MICROBIOLOGÍA"), textos("tvSeccion"));
		assertEquals(Arrays.asList("GLUCOSA", "HEMOGRAMA", "UROCULTIVO"), textos("tvProducto"));
		assertEquals(Arrays.asList("Glucosa", "Hemoglobina", "Leucocitos", "Plaquetas"), textos("analitosId"));
		assertEquals(Arrays.asList("118", "11.2", "7.5", "260"), textos("resultado_patologia"));
		assertEquals("[70 - 100]", app.text("valor_referencia_valor"));
	}

	@Test
	public void detalleDeVisitaDeChequeo() {
		abrirVisita(1, 1);

		assertTrue(showing("listaChequeoPreventivo") && !showing("listaDetalleEstudioCompleta"));
		assertTrue(showing("layout_boton_informe"));
		// The always-visible title starts open; the others open when tapped.
		assertEquals(Arrays.asList("CONCLUSIONES", "Recomendaciones", "Próximos controles"), textos("tvItem"));
		assertEquals(Arrays.asList("Paciente en buen estado general.", "Índice de masa corporal dentro de lo normal."),
				textos("tv_texto"));
		tapRow("listaChequeoPreventivo", "Recomendaciones");
		assertEquals(Arrays.asList("Alimentación", "Actividad física"), textos("tv_subtitulo"));
		assertEquals("\u2022 Reducir el consumo de azúcares.", textos("tv_texto_con_bullet").get(0));
	}

	/** INDIVIDUAL template: one product open at a time, its tests coloured by level; an unfinished product stays shut. */
	@Test
	public void detalleDeVisitaEnPlantillaIndividual() {
		abrirVisita(0, PARCIAL);
		app.click("layout_dashboard_boton_completa_individual");
		tapRow("listaDetalleEstudio", "PERFIL LIPÍDICO");
		assertEquals(ctx.getString(R.string.producto_no_finalizado), app.toast());
		assertEquals(Arrays.asList("Glucosa"), textos("analitosId"));

		app.click("layout_volver");
		app.clickItem("listaEstudios", COMPLETA_CON_MICROBIOLOGIA);
		assertTrue(showing("listaDetalleEstudio") && !showing("listaDetalleEstudioCompleta"));
		// The first finished product opens by itself.
		assertEquals(Arrays.asList("Glucosa"), textos("analitosId"));
		tapRow("listaDetalleEstudio", "HEMOGRAMA");
		assertEquals(Arrays.asList("Hemoglobina", "Leucocitos", "Plaquetas"), textos("analitosId"));
		assertEquals("V. Ref.\n12.0 - 16.0", app.text("valor_referencia_valor"));
		List<View> valores = app.shown("resultado_patologia");
		assertEquals("11.2", ((TextView) valores.get(0)).getText().toString());
		assertEquals(ctx.getColor(R.color.color_texto_bajo_alto), ((TextView) valores.get(0)).getCurrentTextColor());
		assertEquals(ctx.getColor(R.color.color_blanco), ((TextView) valores.get(1)).getCurrentTextColor());
	}

	@Test
	public void sesionCaducadaEnDetalleYGraficaVuelveAEntrar() {
		app.signInPatient("40123456", 0);
		server.caducarSesiones();
		app.clickItem("listaEstudios", COMPLETA_CON_MICROBIOLOGIA);
		assertTrue(app.current() instanceof CategorizacionActivity);
		app.clickItem("griew_categorizacion", 0);
		app.clickItem("listaEstudios", COMPLETA_CON_MICROBIOLOGIA);
		assertEquals("N.º de petición: 240620003", app.text("dash_id_visita"));

		server.caducarSesiones();
		app.click("layout_comparativo");
		assertTrue(app.current() instanceof CategorizacionActivity);
		assertEquals(2, ((AdapterView<?>) app.find("griew_categorizacion")).getCount());
	}

	/** A visit's detail that gets no answer says so, and the visit opened before is not shown as this one. */
	@Test
	public void detalleQueNoLlegaNoMuestraLaVisitaAnterior() {
		abrirVisita(0, PARCIAL);
		app.click("layout_volver");
		StandIn.stopServer();
		app.clickItem("listaEstudios", COMPLETA_CON_MICROBIOLOGIA);
		assertEquals(ctx.getString(R.string.no_datos), app.toast());
	}

	/** Levels, microbiology rows and the "utilidad" help of the products, in the complete list. */
	@Test
	public void detalleDeProducto() {
		abrirVisita(0, COMPLETA_CON_MICROBIOLOGIA);

		List<View> niveles = app.shown("ivNivel");
		assertEquals(R.drawable.fuera_de_rango_cp_arriba, recurso(niveles.get(0)));
		assertEquals(R.drawable.fuera_de_rango_cp_abajo, recurso(niveles.get(1)));
		assertEquals(R.drawable.normal_cp, recurso(niveles.get(2)));
		assertEquals(Arrays.asList("Urocultivo", "Recuento de colonias", "Germen aislado", "Antibiograma", "Amoxicilina",
				"Nitrofurantoína", "Ciprofloxacino"), textos("tvMicrobiologiaNombre"));
		assertEquals(Arrays.asList("Más de 100000 UFC/mL", "Escherichia coli", "Resistente", "Sensible", "Sensible"),
				textos("tvMicrobiologiaResultado"));
		TextView antibiograma = (TextView) app.shown("tvMicrobiologiaNombre").get(3);
		assertEquals(Typeface.DEFAULT_BOLD, antibiograma.getTypeface());

		// HEMOGRAMA has no "utilidad": only GLUCOSA and UROCULTIVO show the help.
		assertEquals(2, app.shown("layout_producto_boton_ayuda").size());
		app.shown("layout_producto_boton_ayuda").get(1).performClick();
		app.settle(10000);
		assertEquals("Busca bacterias en la orina y la sensibilidad a los antibióticos.", app.dialogMessage());
	}

	@Test
	public void filtrosYCambioDePlantilla() {
		abrirVisita(0, COMPLETA_CON_MICROBIOLOGIA);
		app.click("layout_dashboard_boton_filtros");
		app.click("cb_filtro_alto");
		assertEquals(Arrays.asList("Glucosa"), textos("analitosId"));
		assertEquals(7, textos("tvMicrobiologiaNombre").size());
		app.click("cb_filtro_alto");
		app.click("cb_filtro_graficable");
		assertEquals(Arrays.asList("Glucosa", "Hemoglobina"), textos("analitosId"));

		app.click("layout_dashboard_boton_completa_individual");
		assertTrue(showing("listaDetalleEstudio") && !showing("listaDetalleEstudioCompleta"));
		assertEquals("INDIVIDUAL", server.getUsuario("U1").getAsJsonObject("cuenta").get("template").getAsString());
	}

	/**
	 * Graficable and no graficable exclude each other; a filter that empties the open product says so and shuts it;
	 * a product left without tests does not open.
	 */
	@Test
	public void reglasDeLosFiltros() {
		abrirVisita(0, COMPLETA_CON_MICROBIOLOGIA);
		app.click("layout_dashboard_boton_completa_individual");
		app.click("layout_dashboard_boton_filtros");
		app.click("cb_filtro_graficable");
		assertNull(app.toast());
		// GLUCOSA, open, has only a graficable test.
		app.click("cb_filtro_no_graficable");
		assertFalse(((CheckBox) app.find("cb_filtro_graficable")).isChecked());
		assertEquals(ctx.getString(R.string.no_hay_resultados), app.toast());
		assertEquals(new ArrayList<String>(), textos("analitosId"));

		tapRow("listaDetalleEstudio", "GLUCOSA");
		assertEquals(ctx.getString(R.string.no_patologia), app.toast());
		assertEquals(new ArrayList<String>(), textos("analitosId"));
	}

	/** History: the token is checked, then the page of the product's history is loaded, with categoria and token. */
	@Test
	public void historicoYGrafica() throws Exception {
		abrirVisita(0, COMPLETA_CON_MICROBIOLOGIA);
		app.click("layout_producto_boton_historial");
		WebView web = (WebView) app.find("webview_comparativo");
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(ConfigConstants.URL_BASE + "/WEBRes/web/detalle/visita/laboratorio/consultarHistorico/movil/U1/"
				+ ConfigConstants.accede.getToken() + "/PACIENTE/100234/240620003/GLU/Ana+Maria+Quispe+Flores", url);
		assertTrue(pagina(url).contains("Histórico de GLUCOSA"));
		assertNull(app.dialog());
		app.click("layout_volver");
		assertTrue(!showing("webview_comparativo") && showing("listaDetalleEstudioCompleta"));

		app.click("layout_comparativo");
		assertTrue(app.current() instanceof WebViewGraficaActivity);
		web = (WebView) app.find("webview");
		url = shadowOf(web).getLastLoadedUrl();
		assertEquals(ConfigConstants.URL_BASE + "/WEBRes/web/detalle/visita/laboratorio/grafica/movil/U1/"
				+ ConfigConstants.accede.getToken() + "/100234/240620003/GLU/GLU", url);
		assertTrue(pagina(url).contains("<svg"));
		assertNull(app.dialog());
		assertEquals("Resultados", app.text("tvTitle"));
	}

	/** Ana signs in, chooses the category at that position and opens the visit of that row. */
	private void abrirVisita(int categoria, int fila) {
		app.signInPatient("40123456", categoria);
		app.clickItem("listaEstudios", fila);
	}

	private static String pagina(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** Taps the row of the list that shows that text. */
	private void tapRow(String listIdName, String text) {
		AdapterView<?> list = (AdapterView<?>) app.find(listIdName);
		for (View v : AppDriver.shownIn(list, 0)) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				app.settle(5000);
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static int recurso(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private List<String> textos(String idName) {
		List<String> textos = new ArrayList<String>();
		for (View v : app.shown(idName)) {
			textos.add(((TextView) v).getText().toString());
		}
		return textos;
	}

	/** Whether a view of that id shows on screen. */
	private boolean showing(String idName) {
		return !app.shown(idName).isEmpty();
	}
}
