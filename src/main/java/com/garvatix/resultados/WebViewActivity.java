/*
 * Opens the page given by the "url" intent extra in a WebView, and chooses the title and behaviour
 * from the "tipo" extra. For "TERMINOS", each page start is inspected: a URL containing "/OK"
 * opens the main menu, and one containing "/Cancel" logs the user out. For any other type, each
 * page start arms a 30-second watchdog thread that stops the load unless it has finished or failed
 * by then. Both the back button and system back log the user out.
 */
package com.garvatix.resultados;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity_Base{
	private WebView wb;
	private String url;
	private boolean timeout = true;
	/** Counts the pages started, so that only the latest one's timer stops a load. */
	private int cargas = 0;
	/**
	 * Chooses both the title and whether page starts are read as terms decisions or guarded by the
	 * watchdog.
	 */
	private String tipo;
	/**
	 * This flag keeps a chain of redirects to one loading dialog. It is set on the first page
	 * start and cleared when a page finishes.
	 */
	private boolean isCalling = false;

	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.webview_activity);
			ConfigConstants.pantallaActual = "log";
			Util.cambiarColorBarraEstado(getWindow(), getResources().getColor(R.color.color_verde_status_bar));
			TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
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
			    	// Shows the dialog only once per load sequence. onPageFinished and
			    	// onReceivedError both close it.
			    	if(!isCalling) {
						showLoadingDialog(getResources().getString(R.string.txt_loading), ctx, false);
			    		isCalling=true;
					}

					// In the terms flow, the server reports the user's choice by navigating to a
					// URL, so the decision is read from each URL as it starts loading.
					if (tipo.equalsIgnoreCase("TERMINOS")) {
						if (url.contains("/OK")) {
							Intent i = new Intent(getApplicationContext(),
									MenuPrincipal.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(i);
							overridePendingTransition(0, 0);

						} else if (url.contains("/Cancel")) {

							Toast.makeText(
									getApplicationContext(),
									getString(R.string.login_aceptar_privacidad),
									Toast.LENGTH_SHORT).show();
							cerrarSesion();
							goToRedirigirToLogin();
						}
					} else {
						// Stop loading if the page hasn't finished after 30 seconds
						timeout = true;
						// Worked case: the first start makes cargas 1. If a redirect starts before
						// 30 s, cargas becomes 2, and the first thread, holding carga 1, then does
						// nothing.
						final int carga = ++cargas;
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									// An interrupted sleep is only logged, and the timeout check
									// still runs straight away.
									Thread.sleep(30000);
								} catch (InterruptedException e) {
									L.p(e.toString());
								}
								// timeout is cleared by finish or error, so only a load still
								// running after 30 seconds is stopped, on the UI thread as the
								// WebView requires.
								if (timeout && carga == cargas) {
									wb.post(new Runnable() {

										@Override
										public void run() {
											wb.stopLoading();
										}
									});
								}
							}
						}).start();
					}
				}

			    @Override
			    public void onReceivedError(WebView view, int errorCode,
			              String description, String failingUrl) {

			    	timeout = false;
			    	// Clearing timeout also disarms any pending watchdog for this load.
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
			});

			// Both extras are required. Without "tipo", the equalsIgnoreCase calls throw, the
			// outer catch logs it, and nothing is loaded.
			url = getIntent().getStringExtra("url");
			tipo = getIntent().getStringExtra("tipo");
			
			if(tipo.equalsIgnoreCase("TERMINOS")){
				tvTitle.setText(getString(R.string.terminosConfidencialidad));
			}else if(tipo.equalsIgnoreCase("PRIVACIDAD")){
				tvTitle.setText(getString(R.string.privacidad));
			}else if(tipo.equalsIgnoreCase("RECUPERAR_CONTRASENA")){
				tvTitle.setText(getString(R.string.recuperar_contrasena));
			}else{
				// An unknown tipo is shown as the title text itself.
				tvTitle.setText(tipo);
			}

			wb.clearView();
			wb.loadUrl(url);
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}


	@Override
	public void goToAtras(View view) {
		// Leaving this screen ends the session instead of returning to the previous activity.
		cerrarSesion();
		goToRedirigirToLogin();
	}
	
	@Override
	public void onBackPressed() {
		goToAtras(null);
	}


}
