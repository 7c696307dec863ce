/*
 * Screen where the user sets a new password by typing it twice. Each edit in either box redraws a
 * strength image. On save, empty or unequal boxes are marked red and a dialog is shown; otherwise
 * two chained background tasks run. The first validates the password with a web service, and only
 * an empty reply lets the second submit the change. That second task shows a progress dialog,
 * saves the password locally on an OK result and closes the screen. The background bitmap is
 * decoded in onStart and released in onStop, and going back ends the session and returns to login.
 */
package com.garvatix.resultados;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.beans.ModificaContrasenia;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;

/**
 * Layout click handlers call the public goTo methods, which take a View.
 */
public class ModificaContrasenaActivity extends Activity_Base {

    private TextView tvSeguridad, tvAvisoPrivacidad, tvCambiarContrasena;
    private EditText etNuevaContrasena, etRepetirContrasena;
    private ImageView ivSeguridad;
    private LinearLayout lyNuevaContrasena, lyRepetirContrasena, layout_body;
    /**
     * Keeps "" unless settings return a non-null user type in onCreate.
     */
    private String tipoUsuario = "";

    /**
     * Held as fields so onStop can detach and recycle exactly what onStart created.
     */
    Bitmap bitmapFondo = null;
    LinearLayout llFondo = null;
    BitmapDrawable bitmapFondoDrawable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only logged, so the screen can stay open with some views
        // unset.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.modifica_contrasena);

            // Cambia de color la barra de estado
            Util.cambiarColorBarraEstado(getWindow(), getResources().getColor(R.color.color_header));

            try {
                // The non-null check keeps the "" default when no user type is stored.
                if (SettingsUtils.getTipoUsuario(ctx) != null) {
                    tipoUsuario = SettingsUtils.getTipoUsuario(ctx);
                }
            } catch(Exception e) {
                L.p(e.toString());
            }

            // Must run after setContentView, because the lookups below need the inflated layout.
            inicializarComponentes();

            // Starts with the soft keyboard hidden, so it does not open over the form on entry.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } catch(Exception e) {
            L.p(e.getMessage());
        }
    }

    /**
     * Metodo que inicializa las componentes de visualizacion.
     */
    private void inicializarComponentes() {
        try {
            etNuevaContrasena = (EditText) findViewById(R.id.etNuevaContrasena);
            etRepetirContrasena = (EditText) findViewById(R.id.etRepetirContrasena);

            lyNuevaContrasena = (LinearLayout) findViewById(R.id.lyNuevaContrasena);
            lyRepetirContrasena = (LinearLayout) findViewById(R.id.lyRepetirContrasena);
            layout_body = (LinearLayout) findViewById(R.id.layout_body);
            
            tvSeguridad = (TextView)findViewById(R.id.tvSeguridad);
            tvAvisoPrivacidad = (TextView)findViewById(R.id.tvAvisoPrivacidad);
            ivSeguridad = (ImageView)findViewById(R.id.ivSeguridad);

            // Recomputes the strength image after every change to the new-password box.
            TextWatcher watcherNuevaContrasena = new TextWatcher() {
                public void  afterTextChanged(Editable s) {
                    try {
                        pintarNivelSeguridad(s.toString());
                    } catch (Exception e) {
                        L.p(e.getMessage());
                    }
                }
                public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void  onTextChanged (CharSequence s, int start, int before, int count) {}
            };
            etNuevaContrasena.addTextChangedListener(watcherNuevaContrasena);

            // The repeat box drives the same image, so the indicator shows the strength of
            // whichever box was edited last.
            TextWatcher watcherRepetirContrasena = new TextWatcher() {
                public void  afterTextChanged(Editable s)
                {
                    try {
                        pintarNivelSeguridad(s.toString());
                    } catch (Exception e) {
                        L.p(e.getMessage());
                    }
                }
                public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void  onTextChanged (CharSequence s, int start, int before, int count) {}
            };
            etRepetirContrasena.addTextChangedListener(watcherRepetirContrasena);

        } catch(Exception e) {
            L.p(e.getMessage());
        }
    }

    /**
     * Muestra el mensaje de ayuda
     */
    public void goToAyudaContrasena(View v) {
        // Shows the password help text in a dialog titled with the app name string.
        launchDialog(getString(R.string.laboratorios_en_linea), getString(R.string.registro_ayuda_contrasena));
    }

    /**
     * Permite cambiar de contraseña
     * @param v
     */
    public void goToGuardarContrasena(View v) {
        L.p("goToGuardarContrasena");

        // Hides the keyboard so it does not cover the red markers or the dialog.
        ocultarTeclado();
        final String nuevaContrasena = etNuevaContrasena.getText().toString();
        final String repetirContrasena = etRepetirContrasena.getText().toString();

        boolean nuevaContrasenaOK = true;
        boolean repetirContrasenaOK = true;
        // Messages are joined with a trailing newline, which is removed before display.
        String mensajePopup = "";

        // An empty box turns its frame red and adds no text to the message. A filled box is reset
        // to white, clearing any red left from an earlier attempt.
        if (nuevaContrasena.isEmpty()) {
            nuevaContrasenaOK = false;
            lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red); // Rojo
        } else {
            lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded); // Blanco
        }

        if (repetirContrasena.isEmpty()) {
            repetirContrasenaOK = false;
            lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red); // Rojo
        } else {
            lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded); // Blanco
        }

        // Equality is tested only when both boxes are filled, so two empty boxes never count as a
        // mismatch.
        if (!nuevaContrasena.equals(repetirContrasena) && nuevaContrasenaOK && repetirContrasenaOK)
        {
            if (!mensajePopup.contains(getString(R.string.contrasena_diferentes)))
                mensajePopup += getString(R.string.contrasena_diferentes) + "\n";//añadir el salto de linea

            nuevaContrasenaOK = false;
            repetirContrasenaOK = false;
            lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red); // Rojo
            lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red); // Rojo
        }

        // Reached only when both boxes are filled and equal. The five arguments must keep this
        // order, because doInBackground reads them by index 0 to 4.
        if (nuevaContrasena.equals(repetirContrasena) && nuevaContrasenaOK && repetirContrasenaOK)
        {
            //Hacer llamada al WS de Validar Contraseña
            new ValidarContraseniaAsyncTask().execute(
                    ConfigConstants.accede.getIdUsuario(),
                    ConfigConstants.accede.getTipo(),
                    ConfigConstants.accede.getToken(),
                    nuevaContrasena,
                    repetirContrasena
            );

        } else {
            // Example: "Passwords differ\n" becomes "Passwords differ". If only emptiness failed,
            // the message stays "" and the dialog has an empty body.
            if (mensajePopup.contains("\n"))
                mensajePopup = mensajePopup.substring(0, mensajePopup.lastIndexOf("\n"));//quitar el ultimo salto de linea

            launchDialog(getString(R.string.laboratorios_en_linea), mensajePopup);
        }
    }

    /**
     * First step of the save chain: it asks the server whether the new password is acceptable, and
     * starts ModificaContraseniaAsyncTask only when it is.
     */
    private class ValidarContraseniaAsyncTask extends AsyncTask<String, Void, Void> {
        // Stays null when the validation call fails.
        String response = null;
        /**
         * Per-instance state, written in doInBackground and read in onPostExecute. Each execute
         * uses a new instance, so the message starts empty.
         */
        String nuevaContrasena = "";
        String repetirContrasena = "";
        String mensajePopup = "";
        boolean nuevaContrasenaOK = true;
        boolean repetirContrasenaOK = true;

        @Override
        protected void onPreExecute() { }

        @Override
        protected Void doInBackground(String... params) {
            try {

                String idUsuario = params[0];
                String tipoUsuario = params[1];
                String token = params[2];
                nuevaContrasena = params[3];
                repetirContrasena = params[4];

                // An empty reply means the password was accepted. Any other text is the reason
                // shown to the user.
                response = WebServicesManager.validarContrasenia(ctx, idUsuario, tipoUsuario, token, nuevaContrasena);

            } catch (Exception e) {
                L.p(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // A null reply shows the no-connection toast and stops the chain, with no dialog.
                if (response == null) {
                    Toast.makeText(ModificaContrasenaActivity.this, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.isEmpty())
                {
                    // Acceptance clears red frames left by an earlier rejection.
                    lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded); // Blanco
                    lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded); // Blanco

                } else {
                    // Rejection marks both boxes red and makes the reply the popup text.
                    mensajePopup += response;
                    nuevaContrasenaOK = false;
                    repetirContrasenaOK = false;
                    lyNuevaContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red); // Rojo
                    lyRepetirContrasena.setBackgroundResource(R.drawable.rect_edittext_rounded_red); // Rojo
                }

                // Both flags stay true only when the reply was empty.
                if (nuevaContrasenaOK && repetirContrasenaOK)
                {
                    // Llamada al WS
                    String idUsuario = ConfigConstants.accede.getIdUsuario();
                    String token = ConfigConstants.accede.getToken();

                    // Order read by the next task: user id, token, new password, repeated
                    // password. The user type is not passed.
                    new ModificaContraseniaAsyncTask().execute(
                            idUsuario,
                            token,
                            nuevaContrasena,
                            repetirContrasena
                    );

                } else {
                    if (mensajePopup.contains("\n"))
                        mensajePopup = mensajePopup.substring(0, mensajePopup.lastIndexOf("\n"));//quitar el ultimo salto de linea

                    // Strips every double quote from the reply. Example: a reply of "Too short" in
                    // quotes is shown as Too short.
                    mensajePopup = mensajePopup.replaceAll("\"","");
                    launchDialog(getString(R.string.laboratorios_en_linea), mensajePopup);
                }
            } catch (Exception e) {
                L.p(e.getMessage());
            }
        }
    }

    /**
     * Second step: it submits the change, then reports the result.
     */
    private class ModificaContraseniaAsyncTask extends AsyncTask<String, Void, Void> {
        ModificaContrasenia modifica;
        private String nuevaContrasena = "";

        /**
         * Skips the progress dialog while the activity is finishing, since a dialog cannot be
         * shown on a closing window.
         */
        protected void onPreExecute() {
            // Abrir el dialogoProgreso
            if (!ModificaContrasenaActivity.this.isFinishing()) {
                showLoadingDialog(getString(R.string.txt_loading), ModificaContrasenaActivity.this, false);
            }
        }

        protected Void doInBackground(String... params) {
            try {

                String idUsuario = params[0];
                String token = params[1];
                // Kept in a field so onPostExecute can save it after a successful change.
                nuevaContrasena = params[2];
                String repetirContrasena = params[3];

                // Stays null if the call throws, and onPostExecute treats that as no connection.
                modifica = WebServicesManager.modificaContrasenia(ctx, idUsuario, token, nuevaContrasena, repetirContrasena);

            } catch (Exception e) {
                L.p(e.getMessage());
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            try {
                // Cierra el dialogoProgreso
                closeProgressDialog();

                if (modifica == null) {
                    Toast.makeText(ModificaContrasenaActivity.this, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
                } else {
                    // The result is compared to "OK" ignoring case.
                    if (modifica.getResult().equalsIgnoreCase("OK")) {
                        // guarda la nueva contraseña
                        SettingsUtils.setPassword(ctx, nuevaContrasena);
                        // The success toast appears while finish closes the screen.
                        Toast.makeText(ModificaContrasenaActivity.this, getString(R.string.contrasenia_modificada), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Any other result shows the server's error text and leaves the form open
                        // for another try.
                        Toast.makeText(ModificaContrasenaActivity.this, modifica.getError(), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch(Exception e) {
                L.p(e.getMessage());
            }
        }
    }

    /**
     * Metodo que se utiliza para obtener la seguridad de la contraseña e informarlo en la interfaz grafica.
     * @param contrasena
     */
    private void pintarNivelSeguridad(String contrasena) {

        // Levels 0 to 4 map to images seguridad_0 to seguridad_4. Any other value falls through to
        // seguridad_5; for example, level 3 shows seguridad_3 and level 7 shows seguridad_5.
        int nivelP = Util.nivelSeguridadContrasena(contrasena);
        if (nivelP == 0) {
            ivSeguridad.setImageResource(R.drawable.seguridad_0);
        } else if (nivelP == 1) {
            ivSeguridad.setImageResource(R.drawable.seguridad_1);
        } else if (nivelP == 2) {
            ivSeguridad.setImageResource(R.drawable.seguridad_2);
        } else if (nivelP == 3) {
            ivSeguridad.setImageResource(R.drawable.seguridad_3);
        } else if (nivelP == 4) {
            ivSeguridad.setImageResource(R.drawable.seguridad_4);
        } else {
            ivSeguridad.setImageResource(R.drawable.seguridad_5);
        }
    }

    @Override
    protected void onStart() {
        try{
            super.onStart();
            // Decoded again on every start, to pair with the recycle in onStop.
            bitmapFondo = BitmapFactory.decodeResource(getResources(), R.drawable.cambio_contrasena);
            bitmapFondoDrawable = new BitmapDrawable(getResources(), bitmapFondo);
            layout_body.setBackground(bitmapFondoDrawable);
        } catch(Exception e) {
            L.p(e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        try{
            super.onStop();

            // The background is detached before the bitmap is recycled, so the view never draws a
            // recycled bitmap.
            if(layout_body != null) {
                layout_body.setBackground(null);
            }

            if(bitmapFondoDrawable != null) {
                bitmapFondoDrawable = null;
            }

            if(bitmapFondo != null) {
                // Frees the pixel memory at once. Nulling the field lets the next onStart decode a
                // fresh copy.
                bitmapFondo.recycle();
                bitmapFondo = null;
            }

        } catch(Exception e) {
            L.p(e.getMessage());
        }
    }

    /**
     * Método para volver a la pantalla de Accede
     * @param v
     */
    @Override
    public void goToAtras(View v) {
        // The session is closed before redirecting, so the login screen opens with no active
        // session.
        cerrarSesion();
        goToRedirigirToLogin();
    }

    /**
     * Método para pulsar sobre boton atras del dispositivos para volver a la pantalla de Accede
     */
    @Override
    public void onBackPressed() {
        // The device back key takes the same path as the on-screen back button; the null view is
        // not read.
        goToAtras(null);
    }
}
