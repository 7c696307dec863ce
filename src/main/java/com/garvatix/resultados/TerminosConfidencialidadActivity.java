/*
 * Shows the confidentiality terms and records whether the user accepts them. onCreate reads the
 * user type and the calling screen from the intent, sets up the WebView, and starts a background
 * fetch of the terms. When the fetch succeeds, the terms are rendered as base64-encoded HTML. The
 * loading dialog opened before the fetch is closed by the task when the fetch fails, or by the
 * WebView when the page finishes or errors. When the caller is the registration screen, the
 * buttons just return RESULT_OK or RESULT_CANCELED. Otherwise, accepting posts to the server and
 * cancelling logs out.
 */
package com.garvatix.resultados;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvatix.resultados.beans.TerminosConfidencialidad;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;

public class TerminosConfidencialidadActivity extends Activity_Base {
    private LinearLayout layout_body;

    private WebView wb;

    /**
     * This default is kept only when the intent has no extras. After acceptance, only "MEDICO"
     * (any case) routes to the main menu, and every other value goes to categorization.
     */
    private String tipoUsuario = "PACIENTE";
    /**
     * The value "registro" makes both buttons return a result to the caller instead of talking to
     * the server or logging out.
     */
    private String pantallaAnterior = "";

    /**
     * Filled on a background thread by ObtenerTextoTerminos. AceptarTerminos later reads its id,
     * so acceptance depends on a completed fetch.
     */
    TerminosConfidencialidad terminos;
    private boolean timeout = true;
    private boolean isCalling = false;
    /**
     * The background bitmap and its drawable are kept in fields so onStop can detach the image and
     * recycle it.
     */
    Bitmap bitmapFondo = null;
    LinearLayout llFondo = null;
    BitmapDrawable bitmapFondoDrawable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.terminos_condiciones);
            Util.cambiarColorBarraEstado(getWindow(), getResources().getColor(R.color.color_header));
            try {
                if(getIntent().getExtras() != null) {
                    tipoUsuario = getIntent().getExtras().getString("tipoUsuario");
                    pantallaAnterior = getIntent().getExtras().getString("pantallaAnterior");
                }
            }catch (Exception e){
                L.p(e.toString());
            }
            // This must run after setContentView, because it looks up the views and immediately
            // starts the terms fetch.
            inicializarComponentes();

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        } catch (Exception Ex) {
            L.p(Ex.getMessage());
        }
    }

    private void inicializarComponentes() {
        try {
            layout_body = (LinearLayout)findViewById(R.id.layout_body);
            wb = (WebView) findViewById(R.id.webview);

            // Transparency lets the layout_body background image show through. It pairs with the
            // rgba body background built for the HTML.
            wb.setBackgroundColor(Color.TRANSPARENT);

            WebSettings webSettings = wb.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCacheEnabled(false);

            wb.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (!isCalling) {

                        isCalling = true;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    timeout = false;
                    // A load error must also close the dialog, otherwise the spinner opened for
                    // the fetch would stay up.
                    closeProgressDialog();
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    timeout = false;
                    // The dialog opened in ObtenerTextoTerminos.onPreExecute stays visible while
                    // the HTML renders, and is closed only here once the page is done.
                    closeProgressDialog();
                    isCalling = false;
                }
            });

            // The fetch is started after the WebViewClient is installed, so its page callbacks are
            // in place to close the dialog.
            new ObtenerTextoTerminos().execute();
        } catch (Exception Ex) {
            L.p(Ex.getMessage());
        }
    }

    public void cancelar(View v) {
        try {
            // Putting the literal first means a null pantallaAnterior falls to the logout branch
            // instead of throwing.
            if("registro".equals(pantallaAnterior)){
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }else{
                cerrarSesion();
                goToRedirigirToLogin();
            }
        } catch (Exception e) {
            L.p(e.getMessage());
        }
    }

    public void aceptar(View v) {
        try {
            if("registro".equals(pantallaAnterior)){
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }else{
                // The server call runs off the UI thread, and routing happens in
                // AceptarTerminos.onPostExecute.
                new AceptarTerminos().execute();
            }
        } catch (Exception e) {
            L.p(e.getMessage());
        }
    }


    private class ObtenerTextoTerminos extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Skips the dialog when the activity is already closing, so no dialog is attached to a
            // finishing window.
            if (!isFinishing()) {
                showLoadingDialog(getString(R.string.txt_loading), TerminosConfidencialidadActivity.this, false);
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Any exception leaves terminos null, which onPostExecute reports as no
                // connection.
                terminos = WebServicesManager.obtenerTerminos(ctx);
            } catch (Exception e) {
                L.p(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                if (terminos == null) {
                    closeProgressDialog();
                    Toast.makeText(TerminosConfidencialidadActivity.this, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
                } else if (terminos.getResult().equalsIgnoreCase("OK")) {
                    // The server text is wrapped in a body with a transparent background, black
                    // text and padding, so it sits over the background image.
                    String htmlData = "<body style=\"background-color: rgba(255,255,255,0.0); color: black; padding: 1rem;\">" + terminos.getTerminos() + "</body>";
                    // Base64 mode stops loadData from treating characters such as '#' or '%' in
                    // the HTML as URL syntax. The UTF-8 bytes match the declared charset, so
                    // accented text survives.
                    wb.loadData(Base64.encodeToString(htmlData.getBytes("UTF-8"), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
                } else {
                    // A non-OK result closes the dialog without a message, leaving the page empty.
                    closeProgressDialog();
                }
            } catch (Exception e) {
                L.p(e.getMessage());
            }
        }
    }

    private class AceptarTerminos extends AsyncTask<String, Void, Void> {
        /**
         * This stays null when the server call throws, and the null then falls to the reject
         * branch in onPostExecute.
         */
        String resultado;

        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                showLoadingDialog(getString(R.string.txt_loading), TerminosConfidencialidadActivity.this, false);
            }

        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                resultado = WebServicesManager.aceptaTerminos(ctx, terminos.getIdTermino(), ConfigConstants.accede.getIdUsuario(), ConfigConstants.accede.getToken());


            } catch (Exception e) {
                L.p(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                closeProgressDialog();
                // Putting "OK" first makes a null resultado count as a failure rather than
                // throwing.
                if ("OK".equalsIgnoreCase(resultado)) {
                    if (tipoUsuario.equalsIgnoreCase("MEDICO")) {
                        Intent i = new Intent(getApplicationContext(), MenuPrincipal.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        // Together with FLAG_ACTIVITY_NO_ANIMATION, passing zero for both
                        // animations removes the screen transition.
                        overridePendingTransition(0, 0);
                    } else {
                        Intent i = new Intent(getApplicationContext(), CategorizacionActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.putExtra("tipoUsuario", tipoUsuario);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    }

                } else {
                    // Any answer other than "OK", including a failed call, is treated as not
                    // accepting: the user is told, logged out and sent to login.
                    Toast.makeText(getApplicationContext(), getString(R.string.login_aceptar_privacidad), Toast.LENGTH_SHORT).show();
                    cerrarSesion();
                    goToRedirigirToLogin();
                }
            } catch (Exception e) {
                L.p(e.getMessage());
            }
        }
    }

    protected void onStart () {
        try {
            super.onStart();
            // The image is decoded again on every start, because onStop recycles it. layout_body
            // is already set, since onCreate runs before onStart.
            bitmapFondo = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_privacidad);
            bitmapFondoDrawable = new BitmapDrawable(getResources(), bitmapFondo);
            layout_body.setBackground(bitmapFondoDrawable);
        }catch(Exception e){
            L.p(e.getMessage());
        }
    }

    protected void onStop () {
        try {
            super.onStop();
            if(layout_body!=null){
                // The background is detached before the bitmap is recycled, so the view never
                // draws a recycled bitmap.
                layout_body.setBackground(null);
            }
            if(bitmapFondoDrawable!=null){
                bitmapFondoDrawable=null;
            }
            if(bitmapFondo!=null) {
                bitmapFondo.recycle();
                bitmapFondo=null;
            }
        }catch(Exception e){
            L.p(e.getMessage());
        }
    }

}
