/*
 * Shows the privacy notice. onCreate reads the optional tipoUsuario and usuario extras, sets up a
 * transparent WebView and starts a background fetch of the notice. A base-class loading dialog
 * covers the fetch; the WebView closes it when the HTML finishes loading or fails, and
 * onPostExecute closes it itself when the fetch fails or does not return OK. onStart decodes the
 * background bitmap and onStop recycles it, so it is held only while the screen is visible.
 */
package com.garvatix.resultados;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvatix.resultados.beans.AvisoPrivacidad;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;

public class AvisoPrivacidadActivity extends Activity_Base {

	private WebView wb;
	/**
	 * Kept as the default only when the intent has no extras; if extras exist but lack the key,
	 * getString sets it to null.
	 */
	private String tipoUsuario = "PACIENTE";
	private String usuario = "";

	private LinearLayout layout_body;
	private boolean timeout = true;
	private boolean isCalling = false;

	Bitmap bitmapFondo = null;
	LinearLayout llFondo = null;
	BitmapDrawable bitmapFondoDrawable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.aviso_privacidad);

			// Cambio color barra de estado
			Util.cambiarColorBarraEstado(this.getWindow(), getResources().getColor(R.color.color_header));


			try {
				if (getIntent().getExtras() != null) {
					tipoUsuario = getIntent().getExtras().getString(
							"tipoUsuario");

					this.usuario = getIntent().getExtras().getString("usuario");
				}
			} catch (Exception e) {
				L.p(e.toString());
			}

			inicializarComponentes();

			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	/*******************************************************************************
	 * INICIALIZAR COMPONETES
	 *******************************************************************************/
	private void inicializarComponentes() {
		try {
			layout_body = (LinearLayout) findViewById(R.id.layout_body);

			wb = (WebView) findViewById(R.id.webview);
			wb.setBackgroundColor(Color.TRANSPARENT);

			WebSettings webSettings = wb.getSettings();
			webSettings.setJavaScriptEnabled(true);

			webSettings.setDomStorageEnabled(true);

			// Caching is off, so nothing from an earlier load is reused.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setAppCacheEnabled(false);

			// onPageFinished and onReceivedError both call closeProgressDialog. The dialog opened
			// in onPreExecute therefore stays until the HTML sent in onPostExecute has rendered or
			// failed.
			wb.setWebViewClient(new WebViewClient() {
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					if (isCalling != true) {
						isCalling = true;
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					timeout = false;
					closeProgressDialog();
				}

				@Override
				public void onLoadResource(final WebView view, String url) {
					super.onLoadResource(view, url);

				}

				public void onPageFinished(WebView view, String url) {
					timeout = false;
					closeProgressDialog();
					isCalling = false;
				}
			});

			// Started from onCreate, so the fetch is already running when onStart sets the
			// background.
			new ObtenerTextoAvisoPrivacidad().execute();
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	@Override
	protected void onStart() {
		try {
			super.onStart();
			// Se guarda la imagen en un Bitmap
			bitmapFondo = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_privacidad);
			

			// Se le asigna el bitmap de drawable al layout
			bitmapFondoDrawable = new BitmapDrawable(getResources(), bitmapFondo);
			// layout_body was looked up in onCreate, before onStart runs. A new drawable wraps a
			// freshly decoded bitmap each time the screen becomes visible.
			layout_body.setBackground(bitmapFondoDrawable);
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}

	@Override
	protected void onStop() {
		try {
			super.onStop();

			if (layout_body != null)
				layout_body.setBackground(null);

			if (bitmapFondoDrawable != null) {
				bitmapFondoDrawable = null;
			}

			if (bitmapFondo != null) {
				// The background is detached first, so no view can draw the bitmap after it has
				// been recycled.
				bitmapFondo.recycle();
				bitmapFondo = null;
			}
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}
	
	private class ObtenerTextoAvisoPrivacidad extends AsyncTask<String, Void, Void> {
		
		AvisoPrivacidad aviso;

		@Override
		protected void onPreExecute() {
			// No dialog is shown if the activity is already finishing. It cannot be cancelled, so
			// it stays until the WebView client or onPostExecute closes it.
			if (!isFinishing())
				showLoadingDialog(
					getString(R.string.txt_loading),
					AvisoPrivacidadActivity.this, false);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Runs off the UI thread. Any exception leaves aviso null, which onPostExecute
				// treats as no connection.
				aviso = WebServicesManager.obtenerAviso(ctx);
			} catch (Exception e) {
				L.p(e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (aviso == null) {
					closeProgressDialog();
					Toast.makeText(AvisoPrivacidadActivity.this, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
				}else if (aviso.getResult().equalsIgnoreCase("OK")) {
					
					// The notice text is wrapped in a transparent body, so the layout's background
					// image shows through the transparent WebView. The loading dialog is left for
					// onPageFinished to close.
					String body = "<body style=\"background-color: rgba(255,255,255,0.0); color: #337ab7; padding: 1rem;\">" + aviso.getTexto() + "</body>";
					// Base64 with an explicit UTF-8 charset keeps non-ASCII text intact, and
					// characters such as '#' or '%' in the HTML are not read as URL syntax by
					// loadData.
					wb.loadData(Base64.encodeToString(body.getBytes("UTF-8"), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
				} else {
					// Any result other than OK only closes the dialog; the WebView stays empty and
					// no message is shown.
					closeProgressDialog();
				}
			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}
	}
}
