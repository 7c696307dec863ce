package com.garvatix.resultados;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garvatix.resultados.adapters.SimpleAdapterNotificacion;
import com.garvatix.resultados.beans.ActivarCampana;
import com.garvatix.resultados.beans.CampaniaUsuario;
import com.garvatix.resultados.beans.DesactivarCampana;
import com.garvatix.resultados.beans.EliminarContacto;
import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.beans.GuardarContacto;
import com.garvatix.resultados.beans.ModificaMedico;
import com.garvatix.resultados.beans.ModificarTemplate;
import com.garvatix.resultados.beans.ObtenerCampanas;
import com.garvatix.resultados.beans.ObtenerContactos;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observer;

public class MenuPrincipal extends Activity_Base implements Observer,
		DatePickerDialog.OnDateSetListener {

	/**
	 * Shared by every task below for web service calls and toasts, so it must be assigned before
	 * any of them runs.
	 */
	private static Context ctx;

	/**
	 * Selects which field onDateSet writes: 1 for "desde", any other value for "hasta". It has to
	 * be set before the picker is opened.
	 */
	protected static int DATE_CURRENT = 1;

	private LinearLayout layout_00_pacientes;
	private LinearLayout lyNuevaContrasena;
	private LinearLayout lyRepetirContrasena;

    private TextView perfilNombreInforme;

    private SimpleAdapterNotificacion simpleAdapterNotificacion;

    private TextView tvDesde;
	private TextView tvHasta;

	private ObtenerContactos obtenerInformacionDetalladaPaciente;
	private GuardarContacto guardarInformacionDetalladaPaciente;
	private ObtenerCampanas obtenerCampanas;
    private String mensajeInterpretacion;

	private ArrayList<EmailUsuario> listaContactosFrecuentesArray;
	private ArrayList<CampaniaUsuario> listaNotificacionesArray;

	public void launchCustomDialogNombre(final Context ctx, String titulo, final int tipoAlert, String aliasAnterior) {

        try {

            // custom dialog
            final Dialog dialog = new Dialog(ctx, R.style.cust_dialog);
            dialog.setContentView(R.layout.custom_alert_editar_nombre);
            dialog.setTitle(titulo);
            dialog.getWindow().setBackgroundDrawableResource(R.color.color_gris_fondo);
            // Back and outside touches do not close the dialog. Only the two buttons below dismiss
            // it.
            dialog.setCancelable(false);

            final EditText et_nombre_custom_alert = (EditText) dialog.findViewById(R.id.et_nombre_custom_alert);
            et_nombre_custom_alert.setText(aliasAnterior);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layout_check_contacto);

            // CUSTOM BOTÓN CANCELAR
            Button dialogCancelarButton = (Button) dialog.findViewById(R.id.btn_cancelar_custom_alert);
            dialogCancelarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // CUSTOM BOTÓN ACEPTAR
            Button dialogAceptarButton = (Button) dialog.findViewById(R.id.btn_aceptar_custom_alert);
            dialogAceptarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ocultarTeclado();

                    String nombreDoctorInforme = et_nombre_custom_alert.getText().toString();

                    // Only a zero-length name is rejected. A name made only of spaces passes.
                    if (nombreDoctorInforme.isEmpty()) {

                        Toast.makeText(ctx, getString(R.string.datos_no_validos), Toast.LENGTH_SHORT).show();

                    } else {

                        // The dialog closes and the local profile and label change before the
                        // server answers. A failed update is reported only by a toast and is not
                        // rolled back.
                        dialog.dismiss();

                        // Writes into the shared session model, so other screens reading the
                        // doctor name see the new value at once.
                        ConfigConstants.accede.getMedico().setNombreDoctorInforme(nombreDoctorInforme);
                        perfilNombreInforme.setText(nombreDoctorInforme);

                        String idUsuario = ConfigConstants.accede.getIdUsuario();
                        String token = ConfigConstants.accede.getToken();

                        // Llamada webservice
                        new ModificaMedicoAsyncTask().execute(idUsuario, token, nombreDoctorInforme);
                    }
                }
            });

            // now that the dialog is set up, it's time to show it
            dialog.show();

        } catch (Exception e) {
            L.p(e.toString());
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        // monthOfYear is passed straight to Calendar.MONTH, which counts from 0, so month 0 is
        // formatted as "01".
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        String myFormat = "dd/MM/yyyy";
        // Locale.US keeps the formatted digits and separators the same whatever the device locale
        // is.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        String fechaStr = sdf.format(calendar.getTime());

		// DATE_CURRENT equal to 1 fills the "desde" field and any other value fills "hasta". Which
		// screen's field gets the date depends on whether the patients layout is visible at that
		// moment.
		boolean alt = false;

		// Fecha "desde"
		if (DATE_CURRENT == 1) {

			alt = layout_00_pacientes.getVisibility() == View.VISIBLE;

            if (alt) {
				fragment_00_pacientes.tvDesdePacientes.setText(fechaStr);

			}else {
				tvDesde.setText(fechaStr);
			}

		} else {

			alt = layout_00_pacientes.getVisibility() == View.VISIBLE;

			if (alt) {
				fragment_00_pacientes.tvHastaPacientes.setText(fechaStr);
			} else {
				tvHasta.setText(fechaStr);
			}

		}
	}

    /**
     * The goTo methods below only forward to this fragment, which must exist before they are
     * called.
     */
    private PacientesFragment fragment_00_pacientes;
    // Buscar pacientes
    public void goToBuscarPacientes(View v) {
        // The previous listing is cleared before searching so old results are not mixed with the
        // new ones.
        fragment_00_pacientes.borrarListado();
        fragment_00_pacientes.goToBuscarPacientes(v);
    }

    // Limpiar campos busqueda pacientes
    public void goToLimpiarPacientes(View v) {
        fragment_00_pacientes.goToLimpiarPacientes(v);
    }

    // Mostrar filtros avanzados
    public void goToMostrarFiltrosAvanzados(View v) {
        fragment_00_pacientes.goToMostrarFiltrosAvanzados(v);
    }

    // GO TO FILTROS BARRA INFERIOR
    public void goToFiltrosPacientes(View v) {
        fragment_00_pacientes.goToFiltrosPacientes(v);
    }

    /**
     * Returns the index of the first product whose getFinalizada() is true, or -1 for a null list,
     * a list with none finished, or an exception while scanning. For flags [false, true, true] the
     * result is 1.
     */
    private int obtenerPrimeroFinalizado(ArrayList<Producto> arrayProductos) {

        int result = -1;

        if (arrayProductos != null) {

            try {
                for (int i = 0; i < arrayProductos.size(); i++) {
                    Producto pAux = arrayProductos.get(i);
                    if (pAux.getFinalizada()) {
                        return i;
                    }
                }
            }
            catch (Exception e) {
                L.p(e.toString());
            }
        }
        return result;
    }

    private class ModificarTemplateTask extends AsyncTask<String, Void, Void> {

        ModificarTemplate modificarTemplate;

        protected void onPreExecute() {

            // Showing a dialog on an activity that is finishing can fail because its window is
            // going away, so the loading dialog is skipped then.
            if (!isFinishing()) {
                showLoadingDialog(getString(R.string.txt_loading),
                        MenuPrincipal.this, false);
            }
        }

        protected Void doInBackground(String... param) {

            try {

                String idUsuario = param[0];
                String token = param[1];
                String template = param[2];

                modificarTemplate = WebServicesManager.modificarTemplate(ctx, idUsuario, token, template);

            } catch (Exception e) {
                L.p(e.getMessage());
            }
            return null;
        }

        protected void onPostExecute(Void unused) {

            try {

                closeProgressDialog();

                // Code 591 is handled as an expired session in every task here and triggers
                // autologin.
                if (modificarTemplate.getCode() == 591) {

                    Util.sesionExpiredDoAutologin();
                }

            } catch (Exception e) {

                L.p(e.getMessage());
            }
        }
    }

	private class ModificaMedicoAsyncTask extends AsyncTask<String, Void, Void> {

        ModificaMedico modifica;

        protected void onPreExecute() {

        }

        protected Void doInBackground(String... param) {

            try {

                String idUsuario = param[0];
                String token = param[1];
                String nombreDoctorInforme = param[2];

                modifica = WebServicesManager.modificaMedico(ctx, idUsuario, token, nombreDoctorInforme);

            } catch (Exception e) {
                L.p(e.getMessage());
            }
            return null;
        }

        protected void onPostExecute(Void unused) {

            try {

                // Null means the call threw or returned nothing, and it is reported as no
                // connection.
                if (modifica == null) {

                    Toast.makeText(ctx, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();

                } else if (modifica.getCode() == 591) {

                    // Sesión expirada: autologin
                    Util.sesionExpiredDoAutologin();

                } else {

                    // The result is compared ignoring case. Any other result shows the server's
                    // error text.
                    if (modifica.getResult().equalsIgnoreCase("OK")) {

                        Toast.makeText(ctx, getString(R.string.nombre_informe_modificado), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(ctx, modifica.getError(), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                L.p(e.getMessage());
            }
        }
    }

	private class DesactivarNotificacionAsyncTask extends
			AsyncTask<Integer, Void, Void> {

		DesactivarCampana desactivarCampana = null;

		int position = -1;

		protected void onPreExecute() {

			if (!isFinishing()) {
				showLoadingDialog(getString(R.string.txt_loading),
						MenuPrincipal.this, false);
			}
		}

		protected Void doInBackground(Integer... param) {

			// param[0] is the list position to update and param[1] is the campaign id sent as
			// text. The position indexes listaNotificacionesArray, so that list must not be
			// replaced while the task runs.
			position = param[0];
			String idCampana = "" + param[1];

			desactivarCampana = WebServicesManager.desactivarCampana(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.accede.getToken(), idCampana);

			return null;
		}

		protected void onPostExecute(Void unused) {

			closeProgressDialog();

			if (desactivarCampana.getCode() == 591) {
				Util.sesionExpiredDoAutologin();
			} else {

				// A null or empty error from the server is taken as success.
				String mensajeError = "";

				if (desactivarCampana != null && desactivarCampana.getError() != null) {
					mensajeError = desactivarCampana.getError();
				}

				if (mensajeError.length() > 0) {

					Toast.makeText(ctx, mensajeError, Toast.LENGTH_SHORT).show();

				} else {

					Toast.makeText(ctx, getString(R.string.notificacion_desactivada), Toast.LENGTH_SHORT).show();

					// The flag is changed only after the server accepts the change, then the
					// adapter is refreshed if one exists.
					listaNotificacionesArray.get(position).setActiva(false);

					if (simpleAdapterNotificacion != null) {
						simpleAdapterNotificacion.notifyDataSetChanged();
					}
				}
			}
		}
	}

	private class ActivarNotificacionAsyncTask extends
			AsyncTask<Integer, Void, Void> {

		ActivarCampana activarCampana = null;

		int position = -1;

		protected void onPreExecute() {

			if (!isFinishing()) {
				showLoadingDialog(getString(R.string.txt_loading),
						MenuPrincipal.this, false);
			}
		}

		protected Void doInBackground(Integer... param) {

			// Same parameter layout as the deactivate task: position first, campaign id second.
			position = param[0];
			String idCampana = "" + param[1];

			activarCampana = WebServicesManager.activarCampana(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.accede.getToken(), idCampana);

			return null;
		}

		protected void onPostExecute(Void unused) {

			closeProgressDialog();

			if (activarCampana.getCode() == 591) {
				Util.sesionExpiredDoAutologin();
			} else {

				String mensajeError = "";

				if (activarCampana != null && activarCampana.getError() != null) {
					mensajeError = activarCampana.getError();
				}

				if (mensajeError.length() > 0) {
					Toast.makeText(ctx, mensajeError, Toast.LENGTH_SHORT)
							.show();
				} else {

					Toast.makeText(ctx, getString(R.string.notificacion_activada), Toast.LENGTH_SHORT).show();

					listaNotificacionesArray.get(position).setActiva(true);

					if (simpleAdapterNotificacion != null) {
						simpleAdapterNotificacion.notifyDataSetChanged();
					}
				}
			}
		}
	}

	private class EliminarContactoAsyncTask extends
			AsyncTask<String, Void, Void> {

		EliminarContacto eliminarContacto;

		String email = "";

		protected void onPreExecute() {

		}

		protected Void doInBackground(String... param) {

			email = param[0];

			eliminarContacto = WebServicesManager.eliminarContacto(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.accede.getToken(), email);

			return null;
		}

		protected void onPostExecute(Void unused) {

			if (eliminarContacto.getCode() == 591) {
				Util.sesionExpiredDoAutologin();
			} else {

				String mensajeError = "";

				if (eliminarContacto != null && eliminarContacto.getError() != null) {
					mensajeError = eliminarContacto.getError();
				}

				if (mensajeError.length() > 0) {

					Toast.makeText(ctx, mensajeError, Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(ctx, getString(R.string.contacto_borrado), Toast.LENGTH_LONG).show();
					// The contact list is fetched again after deleting, not edited locally.
					actualizarListaContactos();
				}

			}
		}
	}

	private class GuardarContactoAsyncTask extends
			AsyncTask<String, Void, Void> {

		String emailAnterior = "";
		String email = "";
		String alias = "";

		protected void onPreExecute() {

		}

		protected Void doInBackground(String... param) {

			emailAnterior = param[0];
			email = param[1];
			alias = param[2];

			// The result is stored in the activity field, not in the task, and onPostExecute reads
			// it from there.
			guardarInformacionDetalladaPaciente = WebServicesManager.guardarContacto(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.accede.getToken(), emailAnterior, email, alias);

			return null;
		}

		protected void onPostExecute(Void unused) {

			if (guardarInformacionDetalladaPaciente.getCode() == 591) {
				Util.sesionExpiredDoAutologin();
			} else {

				String mensajeError = "";

				if (guardarInformacionDetalladaPaciente != null && guardarInformacionDetalladaPaciente.getError() != null) {
					mensajeError = guardarInformacionDetalladaPaciente.getError();
				}

				if (mensajeError.length() > 0) {

					Toast.makeText(ctx, mensajeError, Toast.LENGTH_SHORT).show();
				}
				else{

					// An empty previous email means a new contact was added. Otherwise an existing
					// one was changed.
					if(emailAnterior.isEmpty()){
						Toast.makeText(ctx, getString(R.string.contacto_anadido), Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(ctx, getString(R.string.contacto_modificado), Toast.LENGTH_SHORT).show();
					}

					actualizarListaContactos();
				}

			}
		}
	}

    private class ObtenerMensajeInterpretacionTask extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {

        }

        protected Void doInBackground(String... param) {

            mensajeInterpretacion = WebServicesManager.mensajeInterpretacion(ctx);

            return null;
        }

        protected void onPostExecute(Void unused) {

            // Runs on the UI thread with whatever the service returned, which may be null.
            cargarMensajeInterpretacion(mensajeInterpretacion);
        }
    }

	private class ObtenerContactosAsyncTask extends
			AsyncTask<String, Void, Void> {

		protected void onPreExecute() {

		}

		protected Void doInBackground(String... param) {

			obtenerInformacionDetalladaPaciente = WebServicesManager.obtenerContactos(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.accede.getToken());

			return null;
		}

		protected void onPostExecute(Void unused) {

			closeProgressDialog();

			if (obtenerInformacionDetalladaPaciente.getCode() == 591) {
				Util.sesionExpiredDoAutologin();
			} else {
				// The contact list is replaced only when a response object exists, but the profile
				// is reloaded either way.
				if (obtenerInformacionDetalladaPaciente != null) {
					listaContactosFrecuentesArray = obtenerInformacionDetalladaPaciente.getContactos();
				}
				cargarDatosPerfil();
			}
		}
	}

	private class ObtenerNotificacionesAsyncTask extends
			AsyncTask<String, Void, Void> {

		protected void onPreExecute() {

		}

		protected Void doInBackground(String... param) {

			obtenerCampanas = WebServicesManager.obtenerCampanas(ctx, ConfigConstants.accede.getIdUsuario(), ConfigConstants.accede.getToken());

			return null;
		}

		protected void onPostExecute(Void unused) {

			if (obtenerCampanas.getCode() == 591) {
				Util.sesionExpiredDoAutologin();
			} else {

				// The notification list is replaced only when the service returned an object.
				// Otherwise the previous list stays.
				if (obtenerCampanas != null) {
					listaNotificacionesArray = obtenerCampanas.getCampanias();
				}
			}
		}
	}

	private class ValidarContraseniaAsyncTask extends
			AsyncTask<String, Void, Void> {

		String response = "";

		String nuevaContrasena = "";
		String repetirContrasena = "";

		String mensajePopup = "";

        boolean nuevaContrasenaOK = true;
        boolean repetirContrasenaOK = true;

		protected void onPreExecute() {

		}

		protected Void doInBackground(String... param) {

			try {

				String idUsuario = param[0];
				String tipoUsuario = param[1];
				String token = param[2];
				nuevaContrasena = param[3];
				repetirContrasena = param[4];

				response = WebServicesManager.validarContrasenia(ctx, idUsuario, tipoUsuario, token, nuevaContrasena);

			} catch (Exception e) {
				L.p(e.getMessage());
			}

			return null;
		}

		protected void onPostExecute(Void unused) {

			try {

                // An empty validation response counts as success and restores both fields' normal
                // background. Any text is treated as the error to show, and both fields are marked
                // red.
                if (response.isEmpty()) {
                    lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded);
                    lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded);
                }
                else {

                    mensajePopup += response;

					nuevaContrasenaOK = false;
					repetirContrasenaOK = false;

					lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
					lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red);
                }

				// The change request goes out only when validation passed, and it sends both the
				// new and the repeated password.
				if(nuevaContrasenaOK && repetirContrasenaOK) {

					String idUsuario = ConfigConstants.accede.getIdUsuario();
					String token = ConfigConstants.accede.getToken();

					new ModificaContraseniaAsyncTask().execute(idUsuario, token, nuevaContrasena, repetirContrasena);

				}
				else{
                    // Drops everything from the last newline onward, so "a\nb\nc" becomes "a\nb".
                    // A message without a newline is kept whole.
                    if (mensajePopup.contains("\n")) {
                        mensajePopup = mensajePopup.substring(0, mensajePopup.lastIndexOf("\n"));
                    }

                    // Double quotes are stripped from the message before it is shown in the
                    // dialog.
                    mensajePopup = mensajePopup.replaceAll("\"", "");

                    launchDialog(getString(R.string.laboratorios_en_linea), mensajePopup);
				}

			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}
	}
}
