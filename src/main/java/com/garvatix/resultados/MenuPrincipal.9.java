package com.garvatix.resultados;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garvatix.resultados.adapters.SimpleAdapterContactoPara;
import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.beans.Paciente;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.ArrayList;
import java.util.Observer;

import me.grantland.widget.AutofitTextView;

public class MenuPrincipal extends Activity_Base
  implements Observer, DatePickerDialog.OnDateSetListener
{
  private static Context ctx;
  private static ImageView layout_volver;
  public static LinearLayout fondo_gris_menu_perfil;
  private EditText editTextP;
  private EditText editTextVerificarP;
  private EditText editTextExpedienteVinculadoExpediente;
  private EditText editTextContactoFrecuenteAlias;
  private EditText editTextContactoFrecuenteEmail;
  private SimpleAdapterContactoPara simpleAdapterContactoPara = null;
  private LinearLayout layout_para;
  private EditText editTextPara;
  private EditText editTextFiltroPara;
  private ArrayList<EmailUsuario> listaContactosFrecuentesCompartirArray;
  private ArrayList<EmailUsuario> listaContactosFrecuentesArray;
  private LinearLayout layout_enviar_resultados;
  private LinearLayout layout_cancel_contactos;
  private LinearLayout perfil_mostrar_cerrar_sesion;
  private LinearLayout layout_guardar;
  private LinearLayout layout_cancel;
  private LinearLayout layout_editar;
  private LinearLayout layout_cancel_enviar;
  private LinearLayout layout_cerrar_sesion;
  private TextView lblGuardarCambios;
  private TextView tvMensajeInterpretacion;
  private AutofitTextView perfilNombrePaciente;
  private LinearLayout lyNuevaContrasena;
  private LinearLayout lyRepetirContrasena;
  private EditText etNuevaContrasena;
  private EditText etRepetirContrasena;

  public void goToGuardarContrasenaPerfil(View v)
  {
    ocultarTeclado();
    String nuevaContrasena = this.etNuevaContrasena.getText().toString();
    String repetirContrasena = this.etRepetirContrasena.getText().toString();
    boolean nuevaContrasenaOK = true;
    boolean repetirContrasenaOK = true;
    String mensajePopup = "";

    if (nuevaContrasena.isEmpty()) {
      nuevaContrasenaOK = false;
      this.lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
    } else {
      this.lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded);
    }

    if (repetirContrasena.isEmpty()) {
      repetirContrasenaOK = false;
      this.lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
    } else {
      this.lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded);
    }

    // The mismatch is only reported when both fields are filled. An empty field is already marked
    // red above.
    if ((!nuevaContrasena.equals(repetirContrasena)) && 
      (nuevaContrasenaOK) && (repetirContrasenaOK)) {
      if (!mensajePopup.contains(getString(R.string.contrasena_diferentes)))
        mensajePopup = mensajePopup + getString(R.string.contrasena_diferentes);
      nuevaContrasenaOK = false;
      repetirContrasenaOK = false;
      this.lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
      this.lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
    }

    // The task receives five strings in this order: user id, type, token, new password, repeated
    // password.
    if ((nuevaContrasena.equals(repetirContrasena)) && (nuevaContrasenaOK) && 
      (repetirContrasenaOK)) {
      new ValidarContraseniaAsyncTask().execute(new String[] { 
        ConfigConstants.accede.getIdUsuario(), 
        ConfigConstants.accede.getTipo(), 
        ConfigConstants.accede.getToken(), nuevaContrasena, 
        repetirContrasena });
    } else {
      if (mensajePopup.contains("\n")) {
        mensajePopup = mensajePopup.substring(0, mensajePopup
          .lastIndexOf("\n"));
      }
      launchDialog(getString(R.string.laboratorios_en_linea), 
        mensajePopup);
    }
  }

  public void goToAnadirContacto(View v)
  {
    // tipoAlert 1 opens the dialog empty in add mode.
    launchCustomDialogContacto(ctx, getString(R.string.anadir_nuevo_contacto), 1, "", "");
  }

  public void goToPerfilAnadirExpedienteVinculado(View v)
  {
    // Tag 5 routes the shared save button to case 5 in goToPerfilGuardarCambios.
    this.lblGuardarCambios.setTag("5");
    this.lblGuardarCambios.setText(getString(R.string.anadir));
    resetearCamposModificarPerfil();

    this.perfilNombrePaciente.setText(getString(R.string.anadir_nuevo_expediente));
    this.editTextExpedienteVinculadoExpediente.setVisibility(0);

    layout_volver.setVisibility(0);
    this.layout_cancel.setVisibility(8);
    this.layout_guardar.setVisibility(8);
  }

  public void goToPerfilAnadirContactoFrecuente(View v)
  {
    L.p("goToPerfilAnadirContactoFrecuente");
    // Tag 6 routes the shared save button to goToPerfilGuardarCambiosContactoFrecuente.
    this.lblGuardarCambios.setTag("6");
    this.lblGuardarCambios.setText(getString(R.string.anadir));
    resetearCamposModificarPerfil();

    this.perfilNombrePaciente.setText(getString(R.string.anadir_nuevo_contacto));
    this.editTextContactoFrecuenteAlias.setVisibility(0);
    this.editTextContactoFrecuenteEmail.setVisibility(0);

    layout_volver.setVisibility(0);
    this.layout_cancel.setVisibility(8);
    this.layout_guardar.setVisibility(8);
  }

  public void goToCancelarModificarDatos(View v)
  {
    ocultarTeclado();
    layout_volver.setVisibility(0);
    goToVolver(v);
  }

  public void goToPerfilGuardarCambios(View v) {
    ocultarTeclado();
    int caso = 0;
    try
    {
      // A tag that cannot be parsed as a number leaves caso at 0, so no branch runs and nothing is
      // saved.
      caso = Integer.parseInt("" + this.lblGuardarCambios.getTag());
    } catch (Exception e) {
      L.p(e.toString());
    }
    // The tag set by the screen that opened the form picks the save routine: 1 user, 2 email, 4
    // password, 6 frequent contact. Cases 3 and 5 do nothing here.
    switch (caso) {
    case 1:
      goToPerfilGuardarCambiosUsuario(v);

      break;
    case 2:
      goToPerfilGuardarCambiosEmail(v);

      break;
    case 4:
      goToPerfilGuardarCambiosContrasena(v);

      break;
    case 6:
      goToPerfilGuardarCambiosContactoFrecuente(v);
    case 3:
    case 5:
    }
  }

  public void goToPerfilGuardarCambiosUsuario(View v)
  {
    L.p("goToPerfilGuardarCambiosUsuario");
  }

  public void goToPerfilGuardarCambiosEmail(View v) {
    L.p("goToPerfilGuardarCambiosEmail");
  }

  public void goToPerfilGuardarCambiosContrasena(View v) {
    String p = this.editTextP.getText().toString();
    String pVerificarP = this.editTextVerificarP.getText().toString();
    boolean pOK = true;
    boolean pVerificarPOK = true;
    String mensajePopup = "";

    if ((p.isEmpty()) || (!Util.validarContrasena(p))) {
      mensajePopup = mensajePopup + 
        getString(R.string.perfil_password_nueva_no_valido) + "\n";

      pOK = false;
    }

    if ((pVerificarP.isEmpty()) || (!Util.validarContrasena(pVerificarP))) {
      mensajePopup = mensajePopup + 
        getString(R.string.perfil_password_verificar_no_valido) + "\n";
      pVerificarPOK = false;
    }

    // The two entries are compared ignoring case. Any other outcome, including one empty field,
    // goes on to the server check below.
    if ((!p.isEmpty()) && (!pVerificarP.isEmpty()) && 
      (!p.equalsIgnoreCase(pVerificarP))) {
      mensajePopup = mensajePopup + 
        getString(R.string.perfil_password_diferentes) + "\n";

      pOK = false;
      pVerificarPOK = false;
    }
    else {
      // This check uses the first patient of the logged-in account. A non-empty reply is the
      // server's rejection text, which is shown as is and marks both fields red.
      String result = WebServicesManager.validarContrasenia(ctx, 
        ConfigConstants.accede.getIdUsuario(), 
        ((Paciente)ConfigConstants.accede.getPacientes().get(
        0)).getIdPaciente(), 
        ConfigConstants.accede.getToken(), p);
      if (!result.isEmpty()) {
        mensajePopup = mensajePopup + result + "\n";
        pOK = false;
        pVerificarPOK = false;
      }
    }

    if (!p.isEmpty()) {
      if (!Util.validarContrasena(p)) {
        mensajePopup = mensajePopup + 
          getString(R.string.perfil_password_nueva_no_valido) + "\n";


        pOK = false;
      }
    }

    if (!pVerificarP.isEmpty()) {
      if (!Util.validarContrasena(pVerificarP)) {
        // An invalid verification entry reuses the "new password not valid" text, added only if it
        // is not already in the message.
        if (!mensajePopup
          .contains(getString(R.string.perfil_password_nueva_no_valido))) {
          mensajePopup = mensajePopup + 
            getString(R.string.perfil_password_nueva_no_valido) + 
            "\n";
        }

        pVerificarPOK = false;
      }
    }

    // Backgrounds are set only after every check has run, so a field turns red if any of the
    // checks above failed for it.
    if (pOK)
      this.editTextP.setBackgroundResource(R.drawable.rect_text_edit_black);
    else {
      this.editTextP.setBackgroundResource(R.drawable.rect_text_edit_red);
    }
    if (pVerificarPOK)
      this.editTextVerificarP
        .setBackgroundResource(R.drawable.rect_text_edit_black);
    else {
      this.editTextVerificarP
        .setBackgroundResource(R.drawable.rect_text_edit_red);
    }

    // The change is sent only when no check added a message. Otherwise every message goes into one
    // dialog.
    if (mensajePopup.trim().equalsIgnoreCase(""))
    {
      new ModificaContraseniaTask().execute(new String[] {
        ConfigConstants.pacienteSel.getIdPaciente(), p, 
        pVerificarP, ConfigConstants.token });
    } else {
      // Each message ends in a newline. Cutting at the last one keeps the dialog from ending in a
      // blank line, and text without a newline stays unchanged.
      if (mensajePopup.contains("\n")) {
        mensajePopup = mensajePopup.substring(0, mensajePopup
          .lastIndexOf("\n"));
      }
      launchDialog(getString(R.string.laboratorios_en_linea), 
        mensajePopup);
    }
  }

  public void goToPerfilGuardarCambiosContactoFrecuente(View v) {
    String alias = this.editTextContactoFrecuenteAlias.getText().toString();
    String email = this.editTextContactoFrecuenteEmail.getText().toString();

    boolean aliasOK = true;
    boolean emailOK = true;
    String mensajePopup = "";

    if (alias.isEmpty()) {
      mensajePopup = mensajePopup + 
        getString(R.string.perfil_nombre_no_valido) + "\n";

      aliasOK = false;
    }

    if ((email.isEmpty()) || (!Util.validarEmail(email))) {
      mensajePopup = mensajePopup + 
        getString(R.string.email_no_valido) + "\n";
      emailOK = false;
    }

    if (aliasOK)
      this.editTextContactoFrecuenteAlias
        .setBackgroundResource(R.drawable.rect_text_edit_black);
    else {
      this.editTextContactoFrecuenteAlias
        .setBackgroundResource(R.drawable.rect_text_edit_red);
    }
    if (emailOK)
      this.editTextContactoFrecuenteEmail
        .setBackgroundResource(R.drawable.rect_text_edit_black);
    else {
      this.editTextContactoFrecuenteEmail
        .setBackgroundResource(R.drawable.rect_text_edit_red);
    }

    if (mensajePopup.trim().equalsIgnoreCase(""))
    {
      // A duplicate is an email already in the frequent list or equal to the selected patient's
      // own email, compared ignoring case.
      if (listaContactosFrecuentesContienePaciente(email)) {
        Toast.makeText(this, getString(R.string.email_ya_en_contactos_frecuentes), 0)
          .show();
      } else {
        EmailUsuario vinculacion = new EmailUsuario();
        vinculacion.setAlias(alias);
        vinculacion.setEmail(email);
        // The contact is only added to the in-memory list here, and the profile is reloaded from
        // that list.
        this.listaContactosFrecuentesArray.add(vinculacion);
        ocultarTeclado();
        layout_volver.setVisibility(0);
        goToVolver(v);

        cargarDatosPerfil();
      }
    } else {
      if (mensajePopup.contains("\n")) {
        mensajePopup = mensajePopup.substring(0, mensajePopup
          .lastIndexOf("\n"));
      }
      launchDialog(getString(R.string.laboratorios_en_linea), 
        mensajePopup);
    }
  }

  public void goToAyudaContrasenaPerfil(View v) {
    L.p("goToAyudaContrasenaPerfil");
    launchDialog(getString(R.string.laboratorios_en_linea), 
      getString(R.string.registro_ayuda_contrasena));
  }

  private void cargarMensajeInterpretacion(String mensajeInterpretacion)
  {
    // Null and empty text both clear the label.
    if (TextUtils.isEmpty(mensajeInterpretacion))
      this.tvMensajeInterpretacion.setText("");
    else
      this.tvMensajeInterpretacion.setText(mensajeInterpretacion);
  }

  private void actualizarListaContactos()
  {
    new ObtenerContactosAsyncTask().execute(new String[0]);
  }

  /**
   * Returns true for a match on either the patient's email or a listed contact, and false only
   * when neither matches.
   */
  private boolean listaContactosFrecuentesContienePaciente(String email)
  {
    boolean contiene = true;

    // The patient's email may be null. In that case only the contact list is searched.
    if ((ConfigConstants.pacienteSel.getEmail() != null) && 
      (ConfigConstants.pacienteSel.getEmail()
      .equalsIgnoreCase(email)))
      return true;
    for (int i = 0; i < this.listaContactosFrecuentesArray.size(); i++) {
      EmailUsuario pAux = (EmailUsuario)this.listaContactosFrecuentesArray.get(i);
      if (pAux.getEmail().equalsIgnoreCase(email)) {
        return contiene;
      }
    }
    return false;
  }

  public void goToMostrarCerrarSesion(View v)
  {
    L.p("goToMostrarCerrarSesion");
    // Visibility 0 is VISIBLE and 8 is GONE. The menu and its grey backdrop are always switched
    // together.
    if (this.perfil_mostrar_cerrar_sesion.getVisibility() == 0) {
      this.perfil_mostrar_cerrar_sesion.setVisibility(8);
      fondo_gris_menu_perfil.setVisibility(8);
    } else {
      this.perfil_mostrar_cerrar_sesion.setVisibility(0);
      fondo_gris_menu_perfil.setVisibility(0);
    }
  }

  public void goToEditarPerfil(View v)
  {
    this.perfil_mostrar_cerrar_sesion.setVisibility(8);
    fondo_gris_menu_perfil.setVisibility(8);

    this.layout_editar.setVisibility(8);

    this.layout_cancel.setVisibility(0);
    this.layout_cancel_enviar.setVisibility(8);
    this.layout_cancel_contactos.setVisibility(8);
    this.layout_enviar_resultados.setVisibility(8);
    this.layout_guardar.setVisibility(8);
    // Editing keeps logout reachable while the send, contacts and save bars are hidden.
    this.layout_cerrar_sesion.setVisibility(0);

    cargarDatosPerfil();
  }

  public void goToGuardarCambiosPerfil(View v) {
    this.perfil_mostrar_cerrar_sesion.setVisibility(8);
    fondo_gris_menu_perfil.setVisibility(8);

    this.layout_editar.setVisibility(8);

    this.layout_cancel.setVisibility(8);
    this.layout_cancel_enviar.setVisibility(8);
    this.layout_cancel_contactos.setVisibility(8);
    this.layout_enviar_resultados.setVisibility(8);
    this.layout_guardar.setVisibility(8);
    this.layout_cerrar_sesion.setVisibility(0);
  }

  public void goToPerfilAnadirContactoEmergencia(View v) {
    launchCustomDialogContacto(ctx, getString(R.string.anadir_contacto_emergencia), 1, "", "");
  }

  public void launchCustomDialogContacto(final Context ctx, String titulo, final int tipoAlert, final String emailAnterior, final String aliasAnterior)
  {
    try
    {
      // The dialog cannot be cancelled, so it closes only through the Cancel button or a valid
      // Accept.
      final Dialog dialog = new Dialog(ctx, R.style.cust_dialog);
      dialog.setContentView(R.layout.custom_alert_editar_contacto);
      dialog.setTitle(titulo);
      dialog.getWindow().setBackgroundDrawableResource(
        R.color.color_gris_fondo);
      dialog.setCancelable(false);

      final EditText etAlias = (EditText)dialog.findViewById(R.id.et_alias_custom_alert);
      final EditText etEmail = (EditText)dialog.findViewById(R.id.et_email_custom_alert);
      final LinearLayout ly_alias_custom_alert = (LinearLayout)dialog.findViewById(R.id.ly_alias_custom_alert);
      final LinearLayout ly_email_custom_alert = (LinearLayout)dialog.findViewById(R.id.ly_email_custom_alert);

      etEmail.setText(emailAnterior);
      etAlias.setText(aliasAnterior);

      LinearLayout layout_check_contacto = (LinearLayout)dialog.findViewById(R.id.layout_check_contacto);
      final CheckBox check_contacto = (CheckBox)dialog.findViewById(R.id.check_contacto);

      // The "save as contact" checkbox is only offered when adding a recipient (tipoAlert 3)
      if (tipoAlert == 3) {
        layout_check_contacto.setVisibility(0);
      }
      else {
        layout_check_contacto.setVisibility(8);
      }

      Button dialogCancelarButton = (Button)dialog.findViewById(R.id.btn_cancelar_custom_alert);

      dialogCancelarButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      Button dialogAceptarButton = (Button)dialog.findViewById(R.id.btn_aceptar_custom_alert);

      dialogAceptarButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v) {
          ocultarTeclado();
          String email = etEmail.getText().toString();
          String alias = etAlias.getText().toString();

          // Invalid input leaves the dialog open. The email field turns red when it is empty or
          // malformed, and the alias field when it is empty.
          if ((email.isEmpty()) || (alias.isEmpty()) || 
            (!Util.validarEmail(email)))
          {
            if ((email.isEmpty()) || (!Util.validarEmail(email)))
              ly_email_custom_alert
                .setBackgroundResource(R.drawable.rect_edittext_rounded_red);
            else
              ly_email_custom_alert
                .setBackgroundResource(R.drawable.rect_edittext_rounded);
            if (alias.isEmpty())
              ly_alias_custom_alert
                .setBackgroundResource(R.drawable.rect_edittext_rounded_red);
            else {
              ly_alias_custom_alert
                .setBackgroundResource(R.drawable.rect_edittext_rounded);
            }
            Toast.makeText(ctx, MenuPrincipal.this.getString(R.string.datos_no_validos), 0).show();
          }
          else
          {
            // The dialog is closed before the connection check, so input typed while offline is
            // dropped after the toast.
            dialog.dismiss();

            if (!MenuPrincipal.this.isOnline()) {
              Toast.makeText(MenuPrincipal.this.getApplicationContext(), 
                MenuPrincipal.this.getString(R.string.no_conexion), 0)
                .show();
            } else if (tipoAlert == 1) {
              // tipoAlert 1 adds a contact, so the previous-email slot is sent empty.
              new GuardarContactoAsyncTask().execute(new String[] { "", email, alias });

            }
            else if (tipoAlert == 2) {
              // tipoAlert 2 edits a contact, and emailAnterior is sent to identify the entry being
              // replaced.
              new GuardarContactoAsyncTask().execute(new String[] { emailAnterior, email, alias });
            }
            else if (tipoAlert == 3) {
              if (check_contacto.isChecked()) {
                new GuardarContactoAsyncTask().execute(new String[] { "", email, alias });
              }
              editTextFiltroPara.setText("");
              // The new recipient and its pre-checked box are added at the end of their lists. The
              // index size - 1 relies on listaCheckPara and listaContactosFrecuentesCompartirArray
              // staying the same length, so both new entries share that index.
              listaContactosFrecuentesCompartirArray.add(new EmailUsuario(email, alias));
              CheckBox checkboxAux = new CheckBox(ctx);
              checkboxAux.setChecked(true);
              ConfigConstants.listaCheckPara.add(checkboxAux);
              Util.seleccionarPara(ctx, listaContactosFrecuentesCompartirArray, 
                ConfigConstants.listaCheckPara.size() - 1, 
                ConfigConstants.listaCheckPara.size() - 1, 
                true, 
                editTextPara, 
                layout_para, 
                simpleAdapterContactoPara);
            }
          }
        }
      });
      dialog.show();
    }
    catch (Exception e) {
      L.p(e.toString());
    }
  }
}
