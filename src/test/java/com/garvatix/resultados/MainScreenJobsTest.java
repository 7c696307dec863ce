package com.garvatix.resultados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatix.resultados.util.ConfigConstants;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The main screen (MenuPrincipal and its patient list) against the stand-in server: jobs J11 to J14. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	private final AppDriver app = new AppDriver();
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.pointAppAtServer();
	}

	/** J11, patient: the visit list of the chosen category, and the interpretation text under a visit's results. */
	@Test
	public void pacienteEntraEnSusVisitas() {
		assertTrue(app.signInPatient("40123456", 0) instanceof MenuPrincipal);
		assertEquals("Mis estudios", app.text("tituloHistorial"));
		assertEquals(View.GONE, app.find("tab00Pacientes").getVisibility());
		assertEquals("Ana Maria Quispe Flores", app.text("tv_historial_nombre_paciente"));
		assertEquals(Arrays.asList("N.º de petición: 241001005", "N.º de petición: 240905004", "N.º de petición: 240620003",
				"N.º de petición: 240312001"), rows("listaEstudios", "tv_id_visita"));
		assertTrue(((ImageView) app.find("icono_categoria")).getDrawable() != null);

		app.clickItem("listaEstudios", 3);
		ListView resultados = (ListView) app.find("listaDetalleEstudioCompleta");
		resultados.setSelection(resultados.getCount() - 1);
		app.settle(1000);
		assertEquals("Los resultados deben ser interpretados por su médico tratante junto con su historia clínica.",
				app.text("tv_footer_expandable_list"));
	}

	/** J11, doctor: the patient list under the doctor's name, and the doctor's own campaigns and contacts. */
	@Test
	public void medicoEntraEnSusPacientes() {
		assertTrue(app.signInDoctor("mrojas") instanceof MenuPrincipal);
		assertEquals("Pacientes", app.text("tituloHistorial"));
		assertEquals(View.GONE, app.find("tab01UltimaVisita").getVisibility());
		assertEquals("Marco Antonio Rojas Salazar", app.text("tv_pacientes_nombre_paciente"));
		assertEquals(Arrays.asList("Mendoza Rios, Luis Alberto", "Quispe Flores, Ana Maria"),
				rows("listaPacientes", "tv_nombre_paciente"));

		app.click("tab04Perfil");
		app.click("layout_cabecera_notificaciones_perfil");
		assertEquals(Arrays.asList("Recordatorio de chequeo anual [ ]", "Novedades del laboratorio [x]"),
				rows("listaNotificaciones", "checkNotificacion"));
		app.click("layout_cabecera_contactos_perfil");
		assertEquals(Arrays.asList("Consultorio"), rows("listaContactosFrecuentes", "alias_contacto"));
	}

	/** J12: the tabs switch sections, the back arrow leaves a visit's results, and the first tab goes back to the categories. */
	@Test
	public void pestanasYFlechaAtras() {
		app.signInPatient("40123456", 0);
		app.click("tab04Perfil");
		assertEquals("Mi cuenta", app.text("tituloHistorial"));
		assertEquals(View.VISIBLE, app.find("layout_04_perfil").getVisibility());
		assertEquals(View.GONE, app.find("layout_03_estudios").getVisibility());

		app.click("tab03Historial");
		app.clickItem("listaEstudios", 3);
		assertEquals("Resultados", app.text("tituloHistorial"));
		assertEquals(View.VISIBLE, app.find("layout_volver").getVisibility());
		app.click("layout_volver");
		assertEquals("Mis estudios", app.text("tituloHistorial"));
		assertEquals(View.GONE, app.find("layout_volver").getVisibility());
		assertEquals(View.VISIBLE, app.find("listaEstudios").getVisibility());
		app.back();
		assertTrue(app.current() instanceof MenuPrincipal);

		app.click("tab01UltimaVisita");
		assertTrue(app.current() instanceof CategorizacionActivity);
	}

	/** J13: the doctor searches by name and dates, then chooses a patient and sees that patient's visits. */
	@Test
	public void medicoBuscaYEligePaciente() {
		app.signInDoctor("mrojas");
		app.click("layout_pacientes_boton_filtros");
		app.type("etNombreUsuario", "quispe");
		pickDate("tvDesdePacientes", 2024, 8, 1);
		pickDate("tvHastaPacientes", 2024, 8, 30);
		assertEquals("01/09/2024", app.text("tvDesdePacientes"));
		app.click("btn_buscar_pacientes");
		assertEquals(Arrays.asList("Quispe Flores, Ana Maria"), rows("listaPacientes", "tv_nombre_paciente"));

		app.clickItem("listaPacientes", 1);
		assertEquals("Mis estudios", app.text("tituloHistorial"));
		assertEquals("Ana Maria Quispe Flores", app.text("tv_historial_nombre_paciente"));
		assertEquals(4, rows("listaEstudios", "tv_id_visita").size());
	}

	/** J13's checks: a from-date after the to-date sends nothing; a search that finds no one says so; an expired
	 * session signs the doctor in again. */
	@Test
	public void busquedaDePacientesRechazada() {
		app.signInDoctor("mrojas");
		app.click("layout_pacientes_boton_filtros");
		pickDate("tvDesdePacientes", 2024, 8, 30);
		pickDate("tvHastaPacientes", 2024, 8, 1);
		app.click("btn_buscar_pacientes");
		assertEquals("La fecha inicial no puede ser posterior a la final", app.toast());
		assertEquals(0, rows("listaPacientes", "tv_nombre_paciente").size());

		app.click("btn_limpiar_pacientes");
		assertEquals(2, rows("listaPacientes", "tv_nombre_paciente").size());
		app.click("layout_pacientes_boton_filtros");
		app.type("etNombreUsuario", "gutierrez");
		app.click("btn_buscar_pacientes");
		assertEquals("No se han encontrado pacientes", app.toast());
		assertEquals(0, rows("listaPacientes", "tv_nombre_paciente").size());

		MenuPrincipal menu = (MenuPrincipal) app.current();
		String token = ConfigConstants.token;
		server.caducarSesiones();
		app.click("btn_limpiar_pacientes");
		assertTrue(app.current() instanceof MenuPrincipal && app.current() != menu);
		assertNotEquals(token, ConfigConstants.token);
		assertEquals(2, rows("listaPacientes", "tv_nombre_paciente").size());
	}

	/** J13's advanced filters: a ticked filter narrows the list and marks its button; ticks left in a cancelled dialog are dropped. */
	@Test
	public void filtrosAvanzadosDePacientes() {
		app.signInDoctor("mrojas");
		app.click("layout_pacientes_boton_filtros_avanzados");
		app.clickItem("lv_filtros_avanzados", 0);
		app.click("btn_filtrar_custom_alert_filtros");
		assertEquals(Arrays.asList("Quispe Flores, Ana Maria"), rows("listaPacientes", "tv_nombre_paciente"));
		assertEquals(R.drawable.icono1, drawableOf("img_pacientes_boton_filtros_avanzados"));

		app.click("layout_pacientes_boton_filtros_avanzados");
		assertEquals("Con resultados críticos [x]", rows("lv_filtros_avanzados", "check_filtro_avanzado").get(0));
		app.clickItem("lv_filtros_avanzados", 0);
		app.click("btn_cancelar_custom_alert_filtros");
		app.click("layout_pacientes_boton_filtros");
		app.click("btn_buscar_pacientes");
		assertEquals(Arrays.asList("Quispe Flores, Ana Maria"), rows("listaPacientes", "tv_nombre_paciente"));
	}

	/** J13's paging: past 100 patients a "show more" row brings the next page under the first; while the dates are
	 * refused it brings nothing and leaves the list, which shows what is left. */
	@Test
	public void masPacientesPorPaginas() {
		app.signInDoctor("ptorres");
		app.click("layout_pacientes_boton_filtros");
		pickDate("tvDesdePacientes", 2024, 8, 30);
		pickDate("tvHastaPacientes", 2024, 8, 1);
		app.click("layout_pacientes_boton_filtros");
		app.clickItem("listaPacientes", 101);
		assertEquals("La fecha inicial no puede ser posterior a la final", app.toast());
		ListView list = (ListView) app.find("listaPacientes");
		assertEquals(list.getAdapter().getCount(), list.getCount());

		app.click("btn_limpiar_pacientes");
		List<String> nombres = rows("listaPacientes", "tv_nombre_paciente");
		assertEquals(101, nombres.size());
		assertEquals("Mostrar más", nombres.get(100));

		app.clickItem("listaPacientes", 101);
		nombres = rows("listaPacientes", "tv_nombre_paciente");
		assertEquals(101, nombres.size());
		assertEquals("Prueba Paginada, Paciente 101", nombres.get(100));
	}

	/** J14: the patient narrows the visit list by dates and product name, and by request id, then clears the filters. */
	@Test
	public void filtrosDeVisitas() {
		app.signInPatient("40123456", 0);
		app.click("layout_historial_boton_filtros");
		pickDate("tvDesde", 2024, 5, 1);
		pickDate("tvHasta", 2024, 8, 30);
		app.type("etNombreProducto", "gluc");
		app.click("btn_buscar_historial");
		assertEquals(Arrays.asList("N.º de petición: 240905004", "N.º de petición: 240620003"),
				rows("listaEstudios", "tv_id_visita"));

		app.click("btn_limpiar_historial");
		app.click("layout_historial_boton_filtros");
		app.type("etPeticion", "240312001");
		app.click("btn_buscar_historial");
		assertEquals(Arrays.asList("N.º de petición: 240312001"), rows("listaEstudios", "tv_id_visita"));
	}

	/** J14's checks: a from-date after the to-date filters nothing; no matching visit says so. */
	@Test
	public void filtrosDeVisitasRechazados() {
		app.signInPatient("40123456", 0);
		app.click("layout_historial_boton_filtros");
		pickDate("tvDesde", 2024, 8, 30);
		pickDate("tvHasta", 2024, 5, 1);
		app.click("btn_buscar_historial");
		assertEquals("La fecha inicial no puede ser posterior a la final", app.toast());
		assertEquals(4, rows("listaEstudios", "tv_id_visita").size());

		app.click("btn_limpiar_historial");
		app.click("layout_historial_boton_filtros");
		app.type("etNombreProducto", "tiroides");
		app.click("btn_buscar_historial");
		assertEquals("No se han encontrado visitas de laboratorio", shadowOf((AlertDialog) app.dialog()).getMessage().toString());
		assertEquals(0, rows("listaEstudios", "tv_id_visita").size());
	}

	/** J14: only finished (COMPLETA) and partly finished (PARCIAL) visits open; a pending one stays shut. */
	@Test
	public void soloVisitasConResultadosSeAbren() {
		app.signInPatient("40123456", 0);
		app.clickItem("listaEstudios", 1);
		assertEquals("Mis estudios", app.text("tituloHistorial"));
		assertEquals(View.VISIBLE, app.find("listaEstudios").getVisibility());

		app.clickItem("listaEstudios", 2);
		assertEquals("Resultados", app.text("tituloHistorial"));
		assertEquals("N.º de petición: 240905004", app.text("dash_id_visita"));
	}

	private void pickDate(String field, int year, int month, int day) {
		app.click(field);
		DatePickerDialog picker = (DatePickerDialog) app.current().getFragmentManager().findFragmentByTag("Datepickerdialog");
		picker.onDayOfMonthSelected(year, month, day);
		app.click("mdtp_ok");
	}

	private int drawableOf(String id) {
		return shadowOf(((ImageView) app.find(id)).getDrawable()).getCreatedFromResId();
	}

	/** The text of that view in each row the list's adapter gives (a check box's with its state), headers left out. */
	private List<String> rows(String listId, String textId) {
		ListView list = (ListView) app.find(listId);
		Adapter adapter = list.getAdapter();
		int id = list.getResources().getIdentifier(textId, "id", list.getContext().getPackageName());
		List<String> texts = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			View v = row.findViewById(id);
			if (v instanceof TextView) {
				texts.add(((TextView) v).getText() + (v instanceof CompoundButton ? ((CompoundButton) v).isChecked() ? " [x]" : " [ ]" : ""));
			}
		}
		return texts;
	}
}
