package com.garvatix.resultados;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.garvatix.resultados.adapters.SimpleAdapterContacto;
import com.garvatix.resultados.adapters.SimpleAdapterNotificacion;
import com.garvatix.resultados.beans.CampaniaUsuario;
import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.ArrayList;
import java.util.Observer;

import me.grantland.widget.AutofitTextView;

/**
 * Screen that switches between the patient, last visit, history and profile tabs; the profile tab
 * and its editing panels are handled here.
 */
public class MenuPrincipal extends Activity_Base implements Observer, DatePickerDialog.OnDateSetListener {
	
	private static Context ctx;
	
	private int selectedTab;
	
	private static int accionARealizar = 0;
	
	private static ImageView layout_volver;
	private ImageView ivPacientes;
	private ImageView ivUltimaVisita;
	private ImageView ivHistorial;
	private ImageView ivPerfil;
	private LinearLayout layout_enviar_resultados;
	private LinearLayout layout_estudios_comp;
	private LinearLayout layout_select_all;
	private LinearLayout layout_00_pacientes;
	private LinearLayout layout_01_ultima_visita;
	private LinearLayout layout_03_estudios;
	private LinearLayout layout_04_perfil;
	private LinearLayout layout_flecha_derecha;
	private LinearLayout layout_compartirSeleccion;
	private LinearLayout layout_compartir_xml;
	private LinearLayout layout_cancel;
	private LinearLayout layout_cancel_enviar;
	private LinearLayout layout_cancel_contactos;
	private LinearLayout layout_tabs;
	private LinearLayout layout_boton_descargar;
	private LinearLayout layout_boton_informe;
	private LinearLayout layout_cerrar_sesion;
	private LinearLayout layout_editar;
	private LinearLayout layout_guardar;
	private LinearLayout layout_cambiar_contrasena;
	private LinearLayout layout_cambiar_contrasena_hijo;
	private LinearLayout layout_cabecera_cambiar_contrasena;
	private LinearLayout flechaCambiarContrasenaPerfil;
	private LinearLayout layout_notificaciones_perfil;
	private LinearLayout layout_cabecera_notificaciones_perfil;
	private LinearLayout flechaNotificacionesPerfil;
	private LinearLayout layout_contactos_perfil;
	private LinearLayout layout_cabecera_contactos_perfil;
	private LinearLayout flechaContactosPerfil;
	private LinearLayout layout_guardar_contacto_perfil;
	private LinearLayout layout_guardar_contrasena_perfil;
	private ListView listaContactosComp;
	private ListView listaNotificaciones;
	private ListView listaContactosFrecuentes;
	
	private ArrayList<EmailUsuario> listaContactosFrecuentesArray;
	private ArrayList<CampaniaUsuario> listaNotificacionesArray;
	
	private TextView tituloHistorial;
	private TextView tvPacientes;
	private TextView tvUltimaVisita;
	private TextView tvHistorial;
	private TextView tvPerfil;
	
	private WebView webview_comparativo;
	
	public static Producto productoSel = new Producto();

	private AutofitTextView perfilNombrePaciente;

	private TextView perfilEmail;

	private TextView perfilNumExpediente;

	private TextView perfilTelefono;

	private TextView perfilFechaNac;

	private TextView perfilEdad;

	private TextView perfilPeso;

	private TextView perfilAltura;

	private static String tlfLlamada = "";
	
	public static LinearLayout fondo_gris_menu_perfil;
	private LinearLayout perfil_mostrar_cerrar_sesion;
	
	private LinearLayout layout_perfil_fecha_edad;
	
	private TextView perfilNumExpedienteTexto;
	
	private LinearLayout layout_perfil_num_expediente;
	
	private LinearLayout layout_perfil_nombre_informe;
	
	private LinearLayout layout_perfil_fecha_nacimiento;
	
	private LinearLayout layout_perfil_edad;
	
	private TextView perfilNombreInforme;
	
	private SimpleAdapterNotificacion simpleAdapterNotificacion;
	
	private SimpleAdapterContacto simpleAdapterContactosFrecuentes;
	
	private LinearLayout layoutVerPerfil;
	private LinearLayout layoutModificarPerfil;
	private LinearLayout layoutFechaNacPaciente;
	
	private TextView lblGuardarCambios;
	
	private EditText editTextUsuario;
	private EditText editTextEmail;
	private EditText editTextP;
	private EditText editTextVerificarP;
	private EditText editTextExpedienteVinculadoExpediente;
	private EditText editTextContactoFrecuenteAlias;
	private EditText editTextContactoFrecuenteEmail;
	private EditText editTextContactoEmergenciaAlias;
	private EditText editTextContactoEmergenciaNumero;
	
	private TextView labelInfoUsuario;
	private TextView labelInfoP;
	private LinearLayout linearUsuario;
	private LinearLayout linearUsuarioFlag;
	private LinearLayout linearInfoP;
	private LinearLayout linearIconoAyuda;
	
	/**
	 * Shows the profile tab. A null view marks a call from code rather than a tap: the selected
	 * tab and the selected product are then left as they were. When no login data is held in
	 * ConfigConstants.accede, only a toast is shown and nothing changes.
	 */
	public void goTo04Perfil(View v) {
		try {
			ocultarTeclado();
			if (ConfigConstants.accede == null) {
				Toast.makeText(ctx, getString(R.string.no_datos), Toast.LENGTH_SHORT).show();
			} else {
				if (v != null) {
					selectedTab = 4;
				}
				if (v != null) {
					// After a tap on the profile tab, anything reading this shared field sees null
					// rather than its initial empty Producto.
					productoSel = null;
				}
				layout_cabecera_cambiar_contrasena.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
				layout_cabecera_notificaciones_perfil.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
				layout_cabecera_contactos_perfil.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
				// Collapses any expanded section before the screen is rebuilt. Each toggle flips
				// its own section, so it is only called while that section is visible.
				if (layout_cambiar_contrasena_hijo.getVisibility() == View.VISIBLE) {
					goToPerfilModificarContrasena(v);
				}
				if (listaNotificaciones.getVisibility() == View.VISIBLE) {
					goToPerfilNotificaciones(v);
				}
				if (listaContactosFrecuentes.getVisibility() == View.VISIBLE) {
					goToPerfilContactos(v);
				}
				goToCancelar(v);
				goToCancelarCerrarSesion(v);
				tituloHistorial.setText(ctx.getString(R.string.mi_cuenta));
				tituloHistorial.setTextSize(Util.getTituloTextSize(tituloHistorial.getText().toString()));
				// Clears the number kept for a pending call confirmation so it cannot carry over
				// into a later dialog.
				tlfLlamada = "";
				cargarDatosPerfil();
				ivPacientes.setImageResource(R.drawable.icon_paciente_menu_active);
				ivUltimaVisita.setImageResource(R.drawable.icon_home_active);
				ivHistorial.setImageResource(R.drawable.icon_historial_menu_active);
				ivPerfil.setImageResource(R.drawable.icon_perfil_menu);
				tvPacientes.setTextColor(getResources().getColor(R.color.color_texto_verde_tabs));
				tvUltimaVisita.setTextColor(getResources().getColor(R.color.color_texto_verde_tabs));
				tvHistorial.setTextColor(getResources().getColor(R.color.color_texto_verde_tabs));
				tvPerfil.setTextColor(getResources().getColor(R.color.color_blanco));
				layout_00_pacientes.setVisibility(View.GONE);
				layout_01_ultima_visita.setVisibility(View.GONE);
				layout_03_estudios.setVisibility(View.GONE);
				layout_04_perfil.setVisibility(View.VISIBLE);
				// Internal users of type MEDICO get no password section. Because it stays GONE,
				// the toggles above never treat it as open.
				if ("MEDICO".equalsIgnoreCase(ConfigConstants.accede.getTipo())
					&& ConfigConstants.interno) {
					layout_cambiar_contrasena.setVisibility(View.GONE);
					layout_cambiar_contrasena_hijo.setVisibility(View.GONE);
				}
				layout_tabs.setVisibility(View.VISIBLE);
				layout_select_all.setVisibility(View.GONE);
				layout_volver.setVisibility(View.GONE);
				layout_flecha_derecha.setVisibility(View.GONE);
				layout_boton_descargar.setVisibility(View.GONE);
				layout_cerrar_sesion.setVisibility(View.VISIBLE);
				layout_cancel.setVisibility(View.GONE);
				layout_cancel_enviar.setVisibility(View.GONE);
				layout_cancel_contactos.setVisibility(View.GONE);
				layout_enviar_resultados.setVisibility(View.GONE);
				layout_editar.setVisibility(View.GONE);
				layout_guardar.setVisibility(View.GONE);
				layout_compartirSeleccion.setVisibility(View.GONE);
				layout_compartir_xml.setVisibility(View.GONE);
				layout_estudios_comp.setVisibility(View.GONE);
				listaContactosComp.setVisibility(View.GONE);
				layoutVerPerfil.setVisibility(View.VISIBLE);
				layoutModificarPerfil.setVisibility(View.GONE);
				webview_comparativo.setVisibility(View.GONE);
				layout_boton_informe.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	/**
	 * Fills the profile from the selected patient when the login type is PACIENTE, and otherwise
	 * from the logged-in doctor. It expects ConfigConstants.accede and both list arrays to be
	 * non-null.
	 */
	private void cargarDatosPerfil() {
		L.p("cargarDatosPerfil");
		if ("PACIENTE".equalsIgnoreCase(ConfigConstants.accede.getTipo())) {
			perfilNombrePaciente.setText(Util.formatString(ConfigConstants.pacienteSel.getNombre() + " " + ConfigConstants.pacienteSel.getApellidoPaterno() + " " + ConfigConstants.pacienteSel.getApellidoMaterno()));
			perfilEmail.setText(ConfigConstants.pacienteSel.getEmail());
			perfilNumExpedienteTexto.setText(getString(R.string.txt_exp));
			perfilNumExpediente.setText(ConfigConstants.pacienteSel.getIdPaciente());
			perfilTelefono.setText(ConfigConstants.pacienteSel.getTelefono());
			perfilFechaNac.setText(Util.formatearFecha(ConfigConstants.pacienteSel.getFechaNacimiento()));
			perfilEdad.setText(ConfigConstants.pacienteSel.getEdad());
			perfilPeso.setText(ConfigConstants.pacienteSel.getPeso());
			perfilAltura.setText(ConfigConstants.pacienteSel.getAltura());
			layout_perfil_fecha_edad.setVisibility(View.VISIBLE);
			layout_perfil_num_expediente.setVisibility(View.VISIBLE);
			layout_perfil_nombre_informe.setVisibility(View.GONE);
			layout_perfil_fecha_nacimiento.setVisibility(View.VISIBLE);
			layout_perfil_edad.setVisibility(View.VISIBLE);
		} else {
			perfilNombrePaciente.setText(Util.formatString(ConfigConstants.accede.getMedico().getNombre() + " " + ConfigConstants.accede.getMedico().getApellidoPaterno() + " " + ConfigConstants.accede.getMedico().getApellidoMaterno()));
			perfilEmail.setText(ConfigConstants.accede.getMedico().getEmail());
			perfilNumExpediente.setText("");
			perfilTelefono.setText(ConfigConstants.accede.getMedico().getTelefono());
			perfilFechaNac.setText(Util.formatearFecha(ConfigConstants.accede.getMedico().getFechaNacimiento()));
			perfilNombreInforme.setText(ConfigConstants.accede.getMedico().getNombreDoctorInforme());
			layout_perfil_fecha_edad.setVisibility(View.GONE);
			layout_perfil_num_expediente.setVisibility(View.GONE);
			layout_perfil_nombre_informe.setVisibility(View.VISIBLE);
			layout_perfil_fecha_nacimiento.setVisibility(View.GONE);
			layout_perfil_edad.setVisibility(View.GONE);
		}
		
		/// Listas notificaciones y contactos frecuentes
		ajustarLista(listaNotificacionesArray.size(), listaNotificaciones, 40, 0);
		// A new adapter is built on every call, so it always reflects the array as it is now.
		simpleAdapterNotificacion = new SimpleAdapterNotificacion(ctx, listaNotificacionesArray);
		listaNotificaciones.setAdapter(simpleAdapterNotificacion);
		ajustarLista(listaContactosFrecuentesArray.size(), listaContactosFrecuentes, 51, 0);
		simpleAdapterContactosFrecuentes = new SimpleAdapterContacto(ctx, listaContactosFrecuentesArray);
		listaContactosFrecuentes.setAdapter(simpleAdapterContactosFrecuentes);
		
	}

	/**
	 * Puts the profile into edit mode with every input cleared, hidden and reset to its normal
	 * background. The caller then reveals only the field being edited.
	 */
	private void resetearCamposModificarPerfil() {
		editTextUsuario.setText("");
		labelInfoUsuario.setText("");
		editTextEmail.setText("");
		editTextP.setText("");
		editTextVerificarP.setText("");
		editTextExpedienteVinculadoExpediente.setText("");
		editTextContactoFrecuenteAlias.setText("");
		editTextContactoFrecuenteEmail.setText("");
		editTextContactoEmergenciaAlias.setText("");
		editTextContactoEmergenciaNumero.setText("");
		editTextUsuario.setVisibility(View.GONE);
		linearUsuario.setVisibility(View.GONE);
		labelInfoUsuario.setVisibility(View.GONE);
		linearUsuarioFlag.setVisibility(View.GONE);
		editTextEmail.setVisibility(View.GONE);
		editTextP.setVisibility(View.GONE);
		editTextVerificarP.setVisibility(View.GONE);
		editTextExpedienteVinculadoExpediente.setVisibility(View.GONE);
		editTextContactoFrecuenteAlias.setVisibility(View.GONE);
		editTextContactoFrecuenteEmail.setVisibility(View.GONE);
		editTextContactoEmergenciaAlias.setVisibility(View.GONE);
		editTextContactoEmergenciaNumero.setVisibility(View.GONE);
		linearInfoP.setVisibility(View.GONE);
		labelInfoP.setVisibility(View.GONE);
		linearIconoAyuda.setVisibility(View.GONE);
		editTextUsuario.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextEmail.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextP.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextVerificarP.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextExpedienteVinculadoExpediente.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextContactoFrecuenteAlias.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextContactoFrecuenteEmail.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextContactoEmergenciaAlias.setBackgroundResource(R.drawable.rect_text_edit_black);
		editTextContactoEmergenciaNumero.setBackgroundResource(R.drawable.rect_text_edit_black);
		layoutVerPerfil.setVisibility(View.GONE);
		layoutModificarPerfil.setVisibility(View.VISIBLE);
		layout_volver.setVisibility(View.VISIBLE);
		perfil_mostrar_cerrar_sesion.setVisibility(View.GONE);
		// Closes the log-out overlay so it does not cover the edit form.
		fondo_gris_menu_perfil.setVisibility(View.GONE);
		layout_cerrar_sesion.setVisibility(View.VISIBLE);
		accionARealizar = 13;
		// The name header is reused as the edit-mode title. cargarDatosPerfil writes the name back
		// when the profile tab is shown again.
		perfilNombrePaciente.setText(getString(R.string.modificar_datos));
		layoutFechaNacPaciente.setVisibility(View.GONE);
	}
	
	/**
	 * Edit mode for the user name.
	 */
	public void goToPerfilModificarUsuario(View v) {
		L.p("goToPerfilModificarUsuario");
		// The tag records which field the save button applies to: "1" for the user name here.
		lblGuardarCambios.setTag("1");
		lblGuardarCambios.setText(getString(R.string.guardar));
		resetearCamposModificarPerfil();
		editTextUsuario.setVisibility(View.VISIBLE);
		linearUsuario.setVisibility(View.VISIBLE);
		labelInfoUsuario.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the flag's space in the layout, while the other hidden inputs are GONE.
		linearUsuarioFlag.setVisibility(View.INVISIBLE);
	}
	
	public void goToPerfilModificarEmail(View v) {
		L.p("goToPerfilModificarEmail");
		// Tag "2" makes the save action apply to the email.
		lblGuardarCambios.setTag("2");
		lblGuardarCambios.setText(getString(R.string.guardar));
		resetearCamposModificarPerfil();
		editTextEmail.setVisibility(View.VISIBLE);
	}

	public void goToEnviarEmailPerfil(View v) {
		String emailTo = perfilEmail.getText().toString();
		openMail(emailTo);
	}
	
	/**
	 * The number is kept in a static field so the confirmation dialog's handler can read it. With
	 * no phone number shown, no dialog opens.
	 */
	public void goToLlamarPerfilTelefono(View v) {
		tlfLlamada = perfilTelefono.getText().toString();
		if (tlfLlamada.length() > 0) {
			launchConfirmDialog(ctx.getString(R.string.laboratorios_en_linea), getString(R.string.llamada_tlf_continuar) + " " + tlfLlamada + "?", 6);
		}
	}
	
	public void goToEditarNombreInforme(View v) {
		launchCustomDialogNombre(ctx, getString(R.string.editar_nombre_informe), 0, perfilNombreInforme.getText().toString());
	}
	
	/**
	 * Opens or closes the password section. The three profile sections (password, notifications,
	 * contacts) keep at most one open. Each toggle first closes whichever other one is visible,
	 * and the nested calls end only while that holds.
	 */
	public void goToPerfilModificarContrasena(View v) {
		if (listaContactosFrecuentes.getVisibility() == View.VISIBLE) {
			goToPerfilContactos(v);
		}
		if (listaNotificaciones.getVisibility() == View.VISIBLE) {
			goToPerfilNotificaciones(v);
		}
		if (layout_cambiar_contrasena_hijo.getVisibility() == View.VISIBLE) {
			layout_cambiar_contrasena_hijo.setVisibility(View.GONE);
			flechaCambiarContrasenaPerfil.setBackgroundResource(R.drawable.flecha_derecha);
			layout_cambiar_contrasena.setBackgroundResource(R.color.color_gris_fondo);
			layout_cabecera_cambiar_contrasena.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
			// INVISIBLE rather than GONE keeps the save button's space, so the header row does not
			// shift.
			layout_guardar_contrasena_perfil.setVisibility(View.INVISIBLE);
		} else {
			layout_cambiar_contrasena_hijo.setVisibility(View.VISIBLE);
			flechaCambiarContrasenaPerfil.setBackgroundResource(R.drawable.flecha_abajo);
			layout_cambiar_contrasena.setBackgroundResource(R.color.color_blanco);
			layout_cabecera_cambiar_contrasena.setBackgroundResource(R.drawable.rect_estudio_desplegado);
			layout_guardar_contrasena_perfil.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Opens or closes the notifications list, closing the other sections first.
	 */
	public void goToPerfilNotificaciones(View v) {
		if (layout_cambiar_contrasena_hijo.getVisibility() == View.VISIBLE) {
			goToPerfilModificarContrasena(v);
		}
		if (listaContactosFrecuentes.getVisibility() == View.VISIBLE) {
			goToPerfilContactos(v);
		}
		if (listaNotificaciones.getVisibility() == View.VISIBLE) {
			listaNotificaciones.setVisibility(View.GONE);
			flechaNotificacionesPerfil.setBackgroundResource(R.drawable.flecha_derecha);
			layout_notificaciones_perfil.setBackgroundResource(R.color.color_gris_fondo);
			layout_cabecera_notificaciones_perfil.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
		} else {
			listaNotificaciones.setVisibility(View.VISIBLE);
			flechaNotificacionesPerfil.setBackgroundResource(R.drawable.flecha_abajo);
			layout_notificaciones_perfil.setBackgroundResource(R.color.color_blanco);
			layout_cabecera_notificaciones_perfil.setBackgroundResource(R.drawable.rect_estudio_desplegado);
		}
	}
	
	/**
	 * Opens or closes the frequent-contacts list and its save button, closing the other sections
	 * first.
	 */
	public void goToPerfilContactos(View v) {
		if (layout_cambiar_contrasena_hijo.getVisibility() == View.VISIBLE) {
			goToPerfilModificarContrasena(v);
		}
		if (listaNotificaciones.getVisibility() == View.VISIBLE) {
			goToPerfilNotificaciones(v);
		}
		if (listaContactosFrecuentes.getVisibility() == View.VISIBLE) {
			listaContactosFrecuentes.setVisibility(View.GONE);
			layout_guardar_contacto_perfil.setVisibility(View.INVISIBLE);
			flechaContactosPerfil.setBackgroundResource(R.drawable.flecha_derecha);
			layout_contactos_perfil.setBackgroundResource(R.color.color_gris_fondo);
			layout_cabecera_contactos_perfil.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
		} else {
			listaContactosFrecuentes.setVisibility(View.VISIBLE);
			layout_guardar_contacto_perfil.setVisibility(View.VISIBLE);
			flechaContactosPerfil.setBackgroundResource(R.drawable.flecha_abajo);
			layout_contactos_perfil.setBackgroundResource(R.color.color_blanco);
			layout_cabecera_contactos_perfil.setBackgroundResource(R.drawable.rect_estudio_desplegado);
		}
	}
}
