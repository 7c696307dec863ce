/*
 * Shows a chart page in a WebView, but only after the server has confirmed the session token.
 * onCreate reads the title and URL, fills "##categoria##" with the stored category, and starts
 * CheckTokenTask with the user id and token. If the check succeeds, cargarGrafica sets up the
 * WebView and loads the URL with "##token##" replaced by the current token. An expired session
 * triggers auto-login, a missing reply shows a no-connection message, and any other failure shows
 * the server error and closes the screen. The loading dialog opened by the task stays up through
 * the page load and is closed by the WebView finish or error callbacks.
 */
package com.garvatix.resultados;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.beans.CheckToken;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewGraficaActivity extends Activity_Base {

    /**
     * This is assigned only in cargarGrafica, so it stays null until the token check passes.
     */
    private WebView wb;
    private boolean timeout = true;
    private boolean isCalling = false;

    private String title = "";


    private String url = "";

    /**
     * Identifies the logout confirmation. It is passed to launchConfirmDialog and matched again in
     * processAfterDialog.
     */
    private static final int MESSAGE_SALIR = 1;

    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.webview_grafica_activity);
            ConfigConstants.pantallaActual = "log";
            Util.cambiarColorBarraEstado(getWindow(), getResources().getColor(R.color.color_verde_status_bar));

            title = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
            // Worked case: with url "…?cat=##categoria##" and stored category "X", the result is
            // "…?cat=X". The token placeholder is left for cargarGrafica.
            url = url.replace("##categoria##", SettingsUtils.getCategoria(ctx));
            // The user id and token are passed in that order, and doInBackground reads them as
            // params[0] and params[1].
            new CheckTokenTask().execute(ConfigConstants.accede.getIdUsuario(), ConfigConstants.accede.getToken());
        } catch (Exception e) {
            L.p(e.getMessage());
        }

    }

    public void goToCerrarSesion(View v) {
        // Only asks for confirmation. The logout itself runs in processAfterDialog once the user
        // confirms.
        launchConfirmDialog(ctx.getString(R.string.laboratorios_en_linea), getString(R.string.message_salir), MESSAGE_SALIR);
    }

    @Override
    public void processAfterDialog(int messageLabel) {
        switch(messageLabel) {
            case MESSAGE_SALIR:
                // Ends the session on the server first, then clears it locally, then returns to
                // login.
                cerrarSesionServidor();
                cerrarSesion();
                goToRedirigirToLogin();
                break;

        }
    }

    private void cargarGrafica(){
        try {
            // The views are looked up and the WebView is configured only after the token is
            // confirmed, so a failed check never loads the chart.
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(title);
            wb = (WebView) findViewById(R.id.webview);
            WebSettings webSettings = wb.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCacheEnabled(false);
            wb.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    if (!isCalling) {
                        isCalling = true;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {

                    // Any load error closes the dialog left open by CheckTokenTask, because
                    // onPageFinished alone may not follow a failure.
                    timeout = false;
                    closeProgressDialog();


                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    timeout = false;
                    closeProgressDialog();
                    isCalling = false;
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    timeout = false;
                    closeProgressDialog();
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // HTTP error responses, including those for sub-resources, also close the
                    // dialog.
                    timeout = false;
                    closeProgressDialog();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    timeout = false;
                    closeProgressDialog();
                    // Certificate errors are handled by the platform's default behaviour
                    super.onReceivedSslError(view, handler, error);
                }
            });

            wb.clearView();
            // The token is substituted at load time, so the URL carries the same token that was
            // just validated.
            wb.loadUrl(url.replace("##token##", ConfigConstants.accede.getToken()));
        }catch(Exception e){
            L.p(e.toString());
        }
    }


    private class CheckTokenTask extends AsyncTask<String, Void, Void> {
        private CheckToken checkToken;

        @Override
        protected void onPreExecute() {
            try {
                if (!isFinishing()) {
                    showLoadingDialog(getString(R.string.txt_loading), WebViewGraficaActivity.this, false);
                }
            }catch(Exception e){
                L.p(e.getMessage());
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // A null reply here is what onPostExecute reports as no connection.
            checkToken = WebServicesManager.checkToken(ctx, params[0], params[1]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                if (checkToken == null) {
                    closeProgressDialog();
                    Toast.makeText(ctx, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
                } else if (checkToken.getCode() == ConfigConstants.SESSION_EXPIRED) {
                    closeProgressDialog();

                    Util.sesionExpiredDoAutologin();
                } else if (checkToken.getResult().equalsIgnoreCase("OK")) {
                    // The dialog stays open here and is closed by the WebView's finish or error
                    // callbacks.
                    cargarGrafica();
                } else {
                    closeProgressDialog();
                    Toast.makeText(ctx, checkToken.getError(), Toast.LENGTH_SHORT).show();
                    // Any other rejection shows the server's error text and closes the screen
                    // without loading anything.
                    finish();
                }
            }catch(Exception e){
                L.p(e.getMessage());
            }
        }
    }
}
