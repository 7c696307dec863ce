/*
 * Shared base for the app's screens: subclasses inherit dialog helpers, file download, view and
 * share helpers, connectivity and keyboard utilities, and session logout. Dialogs are kept in the
 * progressDialog and alertDialog fields so later calls can replace or dismiss them. The confirming
 * buttons of the id-carrying dialogs route through processAfterDialog, and the Cancel/No buttons
 * through processAfterDialogCancel, with the integer id given by the caller, so a subclass
 * overrides those two to react. downloadPdf writes files into the private "auna" folder, and
 * showPdf and sharePDFXML read them back through a FileProvider whose authority is the package
 * name plus ".provider". Session state lives in static ConfigConstants fields, which cerrarSesion
 * resets.
 */
package com.garvatix.resultados;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Silences lint's API-level warnings for the whole class; the dialog helpers choose the themed
 * constructors only after checking SDK_INT at run time.
 */
@SuppressLint("NewApi") 
public class Activity_Base extends FragmentActivity{
	/**
	 * Current loading dialog. showLoadingDialog and the dialog helpers replace it only when it is
	 * not showing, so one still on screen stays reachable by closeProgressDialog.
	 */
	protected ProgressDialog progressDialog;
	/**
	 * Last dialog built by launchDialog or the confirm dialogs; the confirm dialogs dismiss it
	 * before building their own.
	 */
	protected AlertDialog alertDialog;
	/**
	 * Set to this activity in onCreate and used as the Context for dialogs, toasts, preferences
	 * and the logout request; null until onCreate runs.
	 */
	protected Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		
		// The handler is stored in Thread's static default, so it covers every thread of the
		// process, and each activity's onCreate replaces the previous one with a handler bound to
		// the newest activity.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				// Ante una excepcion no controlada se vuelve al menu principal si hay sesion y paciente, si no al login
				if (ctx != null && ConfigConstants.accede != null && !ConfigConstants.pacienteSel.getIdPaciente().equalsIgnoreCase("") && !ConfigConstants.pacienteSel.getFechaNacimiento().equalsIgnoreCase("")) {	
					goToMenuPrincipal();
				}else{
					goToLogin();
				}
				
				// Terminates the process once the intent has been sent, instead of falling through
				// to the default crash handling.
				System.exit(0);
			}
		});
	}
	
	private void goToMenuPrincipal(){
		Intent i = new Intent(this, MenuPrincipal.class);
		startActivity(i);
	}
	
	private void goToLogin(){
		Intent i = new Intent(this, DesambiguarAccedeActivity.class);
		startActivity(i);
	}
	
	/**
	 * Click handler (the View is not read): finishes this screen and returns to the previous one
	 * in the back stack.
	 */
	public void goAtras(View v){
		finish();
	}
	
	/**
	 * Opens the login screen on top of the stack without finishing this activity or clearing
	 * session data, unlike goToRedirigirToLogin.
	 */
	public void goSalir(View v){
		Intent i = new Intent(this, DesambiguarAccedeActivity.class);
		startActivity(i);
	}
	
	/**
	 * Fills the header views from the static selected patient. Any exception is only logged, and
	 * views set before the failing step keep their new text.
	 */
	public void putDatosPersonales(TextView nombre, TextView edad, TextView expediente, TextView fechaNacimiento, LinearLayout ln){
		try {
			nombre.setText(Util.formatString(ConfigConstants.pacienteSel.getNombre()));
			edad.setText(ConfigConstants.pacienteSel.getEdad());
			expediente.setText(ConfigConstants.pacienteSel.getIdPaciente());
			fechaNacimiento.setText(ConfigConstants.pacienteSel.getFechaNacimiento());
		} catch (Exception e) {
			L.p(e.toString());
		}
	}
	
	/**
	 * Builds a new dialog only if the activity is not finishing and no loading dialog is showing,
	 * so repeated calls during a load keep the first dialog and its message. The ctx parameter
	 * hides the field and supplies the title text; cancel decides whether Back closes it.
	 */
	public void showLoadingDialog(String message, Context ctx, boolean cancel) {
		try {
			if (!isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
				// Before Honeycomb the themed constructor does not exist, so the default theme is
				// used.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					progressDialog = new ProgressDialog(ctx);
				}else{
					progressDialog = new ProgressDialog(ctx, AlertDialog.THEME_HOLO_LIGHT);
				}
				progressDialog.setTitle(ctx.getString(R.string.laboratorios_en_linea));
				progressDialog.setMessage(message);
				progressDialog.setCancelable(cancel);
				progressDialog.show();
			}
		} catch (Exception e) {
			L.p("ERROR " + e.getMessage());
		}			
	}
	
	/**********************************************************************************************************************/
	// DIALOGS
	/**********************************************************************************************************************/
	
	public void launchDialog(String title, String text) {
		// Informational dialog: it is cancelable, and its OK button only closes it without calling
		// processAfterDialog. It does not post itself to the UI thread, unlike launchAlert and the
		// confirm dialogs.
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				alertDialog = new AlertDialog.Builder(this).create();
			} else {
				alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
			}
			alertDialog.setTitle(title);
			alertDialog.setMessage(text);
			alertDialog.setCancelable(true);
			alertDialog.setButton(getString(R.string.ok),
					new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// show() has its own try, so a display failure is logged with a fixed message instead
			// of the exception text.
			try {
				alertDialog.show();
			} catch (Exception e) {
				L.p("Error launching dialog");
			}
		} catch (Exception e) {
			L.p(e.toString());
		}
	}
	
	/**
	 * Same dialog, but OK calls processAfterDialog(id). When cancelable is true, Back or a touch
	 * outside closes it without that callback.
	 */
	public void launchDialog(String title, String text, boolean cancelable, final int id) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				alertDialog = new AlertDialog.Builder(this).create();
			} else {
				alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
			}
			alertDialog.setTitle(title);
			alertDialog.setMessage(text);
			alertDialog.setCancelable(cancelable);
			alertDialog.setButton(getString(R.string.ok),
					new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					processAfterDialog(id);
				}
			});
			try {
				alertDialog.show();
			} catch (Exception e) {
				L.p("Error launching dialog");
			}
		} catch (Exception e) {
			L.p(e.toString());
		}
	}
	
	/**
	 * Posts to the UI thread, so it can be called from background code. The dialog cannot be
	 * cancelled, so its single button, labelled buttonText, is the only way out and always
	 * triggers processAfterDialog(id). It is kept in a local, not in alertDialog, so the confirm
	 * dialogs never dismiss it.
	 */
	protected void launchAlert(final String title,final String text, final String buttonText, final int id){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final AlertDialog mAlertDialog;
					// A loading dialog still showing is kept, so closeProgressDialog can close it.
					if (progressDialog == null || !progressDialog.isShowing()) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							progressDialog = new ProgressDialog(ctx);
						}else{
							progressDialog = new ProgressDialog(ctx, AlertDialog.THEME_HOLO_LIGHT);
						}
					}
					mAlertDialog = new AlertDialog.Builder(Activity_Base.this)
					.create();
					TextView tv = new TextView(Activity_Base.this);
					tv.setText(text);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					mAlertDialog.setMessage(text);
					mAlertDialog.setTitle(title);
					mAlertDialog.setCancelable(false);
					DialogInterface.OnClickListener c = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mAlertDialog.dismiss();
							processAfterDialog(id);

						}
					};
					mAlertDialog.setButton(buttonText, c);
					mAlertDialog.show();
					
				} catch (Exception e) {
					L.p(e.toString());
				}
			}
		});
	}
	
	/**
	 * No-op here; it is protected so a subclass can supply the behaviour.
	 */
	protected void goToVolver(View v) {};
	
	/**
	 * Dismisses whatever the field holds but keeps the reference, so a later showLoadingDialog
	 * finds it not showing and builds a new one. Exceptions thrown while dismissing are only
	 * logged.
	 */
	protected void closeProgressDialog(){
		try{
			if (progressDialog != null){
				this.progressDialog.dismiss();
			}
		}catch (Exception e) {
			L.p(e.toString());
		}
	}
	
	/**
	 * Two-button confirm posted to the UI thread. OK calls processAfterDialog(Id) and Cancel calls
	 * processAfterDialogCancel(Id); Back or a touch outside closes it with neither. Any earlier
	 * alertDialog is dismissed first, so only the newest one stays referenced.
	 */
	public void launchConfirmDialog(final String title, final String text, final int Id) {
		try {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
							// A loading dialog still showing is kept, so closeProgressDialog can
							// close it.
							if (progressDialog == null || !progressDialog.isShowing()) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
									progressDialog = new ProgressDialog(ctx);
								}else{
									progressDialog = new ProgressDialog(ctx, AlertDialog.THEME_HOLO_LIGHT);
								}
							}
							if (alertDialog != null) {
								alertDialog.dismiss();
							}
							alertDialog = new AlertDialog.Builder(ctx).create();
							alertDialog.setTitle(title);
							alertDialog.setMessage(text);
							alertDialog.setCancelable(true);
							// setButton fills the positive slot and setButton2 the negative one.
							alertDialog.setButton(getApplicationContext().getString(R.string.ok),
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											processAfterDialog(Id);
										}
							});
							
							alertDialog.setButton2(getApplicationContext().getString(R.string.cancel),
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											processAfterDialogCancel(Id);
										}
							});
							
							alertDialog.show();
						
					} catch (Exception e) {
						L.p(e.toString());
					}
				}
			});
			
			
		} catch (Exception e) {
			L.p(e.toString());
		}
	}
	
	/**
	 * Same flow as launchConfirmDialog, with the buttons labelled from R.string.si and
	 * R.string.no.
	 */
	public void launchConfirmDialogSINO(final String title, final String text, final int Id) {
		try {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
							// A loading dialog still showing is kept, so closeProgressDialog can
							// close it.
							if (progressDialog == null || !progressDialog.isShowing()) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
									progressDialog = new ProgressDialog(ctx);
								}else{
									progressDialog = new ProgressDialog(ctx, AlertDialog.THEME_HOLO_LIGHT);
								}
							}
							if (alertDialog != null) {
								alertDialog.dismiss();
							}
							alertDialog = new AlertDialog.Builder(ctx).create();
							alertDialog.setTitle(title);
							alertDialog.setMessage(text);
							alertDialog.setCancelable(true);
							alertDialog.setButton(getApplicationContext().getString(R.string.si),
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											processAfterDialog(Id);
										}
							});
							
							alertDialog.setButton2(getApplicationContext().getString(R.string.no),
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											processAfterDialogCancel(Id);
										}
							});
							
							alertDialog.show();
						
					} catch (Exception e) {
						L.p(e.toString());
					}
				}
			});
			
			
		} catch (Exception e) {
			L.p(e.toString());
		}
	}
	
	/**
	 * Default reaction to a confirming button. Only id 2 does anything: it opens a store listing
	 * through a market: URI. A failure to start it, such as no app handling that URI, is logged.
	 */
	public void processAfterDialog(int id){
		if (id == 2){
			// Abre la ficha de Adobe Reader en la tienda
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
				startActivity(intent);
			} catch (Exception e) {
				L.p(e.toString());
			}
		}
	}
	
	
	/**
	 * Default no-op for Cancel/No buttons; a subclass overrides it to react per id.
	 */
	public void processAfterDialogCancel(int id){
		
	}
	
	/**
	 * Writes into the app's private "auna" folder, where showPdf and sharePDFXML read. The mkdir
	 * result is ignored, so an existing folder is fine. Returns false on any exception, otherwise
	 * whatever Util.downloadFile returns.
	 */
	public boolean downloadPdf(String url,String nombreFichero) {
		try {
			File folder = new File(getFilesDir(), "auna");
			folder.mkdir();
			File file = new File(folder, nombreFichero);
			try {
				// A failure here is only logged; the download still goes ahead into the same File.
				file.createNewFile();
			} catch (IOException e) {
				L.p(e.toString());
			}

			return Util.downloadFile(url, file);
		} catch (Exception e) {
			L.p(e.toString());
		}

		return false;

	}
	
	/**
	 * Opens the file from the private auna folder in another app. The MIME type comes from
	 * Util.dameMimeType applied to the name, and the viewer gets read access through a content URI
	 * plus FLAG_GRANT_READ_URI_PERMISSION. Any failure, including no app for the type, shows a
	 * long toast naming the file.
	 */
	public void showPdf(String nombreFichero) {
		try {
			String tipo = Util.dameMimeType(nombreFichero);
			File file = new File(getFilesDir()+"/auna/"+nombreFichero);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
			intent.setDataAndType(uri, tipo);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (Exception e) {
			L.p(e.toString());
			Toast.makeText(ctx,
					ctx.getString(R.string.cant_show_document) + " " + nombreFichero,
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds a text/plain mail to emailsTo, with subject and body taken from the selected
	 * patient's name. The attachment is the file nombreFichero that downloadPdf wrote into the
	 * app's private "auna" folder. If it is missing or unreadable, no chooser opens and the
	 * activity finishes.
	 */
	public void sharePDFXML(String nombreFichero, String accion, String tipo, String[] emailsTo){
		try{ 
			File externalPDF= new File(Environment.getExternalStorageDirectory()+"/auna/"+nombreFichero);
			String tituloCompartir = getString(R.string.compartir_pdf);
			File internalPDF= new File(getFilesDir()+"/auna/"+nombreFichero);
			tituloCompartir = getString(R.string.compartir_xml);

			String emailSubject = getString(R.string.resultados_de) + " " + ConfigConstants.pacienteSel.getNombre() + " - " + getString(R.string.laboratorio_auna);
			String emailText= getString(R.string.buen_dia) +"\n\n" + ConfigConstants.pacienteSel.getNombre() + " " + getString(R.string.email_cuerpo_patologia); 
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", internalPDF);
			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// emailsTo may be a zero-length array, as contactosFrecuentesStringArray returns for
			// no contacts; the mail app then opens with no recipients.
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailsTo);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
			if (internalPDF.exists() && internalPDF.canRead()){
				intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(intent, tituloCompartir));	
			}
			else{
				finish();
			}
		}catch (Exception e) {
			L.p(e.toString());
		}
	}
	
	/**
	 * Returns an empty string only if building the text throws. A null fecha is concatenated as
	 * the text "null".
	 */
	public String dameEmailSubjectEnviarResultados(String fecha){
		String emailSubject = "";
		try{
			emailSubject = getString(R.string.resultados_de) + " " + fecha;
		}catch (Exception e) {
			L.p(e.toString());
		}
		return emailSubject;
	}
	
	/**
	 * Checks only the active network and returns true even while it is still connecting. Any
	 * exception leaves the result false.
	 */
	public boolean isOnline() {
		boolean online = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				online = true;
			} else {
				online = false;
			}
		} catch (Exception e) {
			L.p(e.toString());
		}
		
		return online;
	}
	
	/**
	 * Opens a chooser for a plain-text mail to this single recipient, with an empty subject and
	 * body.
	 */
	public void openMail(String emailTo) {
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
			i.putExtra(Intent.EXTRA_SUBJECT, "");
			i.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(i, getString(R.string.enviar_correo)));
		} catch (Exception e) {
			L.p(e.toString());
		}
	}
	
	public void goToOcultarTeclado(View v){
		ocultarTeclado();
	}
	
	/**
	 * Hides the soft keyboard for the focused view. With no focused view, getCurrentFocus returns
	 * null, and the resulting exception is only logged.
	 */
	public void ocultarTeclado(){
		try {
			InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			L.p(e.toString());
		}
	}

	/**
	 * Masks the size bits of screenLayout. The size constants grow from small through normal and
	 * large to xlarge, so both large and xlarge count as a tablet.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Only NameNotFoundException maps to false; any other exception from the package lookup
	 * reaches the caller.
	 */
	public boolean isAPPInstalledOrNot(String packageName) {
	    PackageManager packageManager = getPackageManager();
	    boolean app_installed = false;
	    try {
	        packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed ;
	}
	
	/**
	 * Maps contacts to their emails in list order. Null or empty input gives a zero-length array,
	 * never null, so the result can go straight into EXTRA_EMAIL.
	 */
	public String[] contactosFrecuentesStringArray(ArrayList<EmailUsuario> listaContactosFrecuentesArray){
		String[] emailsTo;
		if (listaContactosFrecuentesArray == null || listaContactosFrecuentesArray.size() == 0){
			emailsTo = new String[0];
		}
		else{
			emailsTo = new String[listaContactosFrecuentesArray.size()];
			for (int i= 0; i < listaContactosFrecuentesArray.size(); i++){
				emailsTo[i] = listaContactosFrecuentesArray.get(i).getEmail();
			}
		}
		return emailsTo;
	}
	
	/**********************************************************************************************************************/
	// TOOLBAR
	/**********************************************************************************************************************/
	
	public void goToAtras(View v) {
		// Toolbar back button: finishes the screen, the same as goAtras.
		finish();
	}
	
	/**
	 * Opens the privacy-notice screen only when a network is active, because that screen loads its
	 * text from the server; otherwise it shows a short no-connection toast. The current user type
	 * goes along as the tipoUsuario extra.
	 */
	public void goToAvisoPrivacidad(View v) {
		try {
			if (isOnline()) {
				String tipo = "MEDICO";
				if(ConfigConstants.CURRENT_TIPO_USUARIO == "MEDICO"){
					tipo = "MEDICO";
				}else{
					tipo = "PACIENTE";
				}
				Intent i = new Intent(getApplicationContext(), AvisoPrivacidadActivity.class);
				i.putExtra("tipoUsuario", ConfigConstants.CURRENT_TIPO_USUARIO);
				startActivity(i);
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			L.p(e.getMessage());
		}
	}
	
	/**********************************************************************************************************************/
	// LOGOUT SERVER
	/**********************************************************************************************************************/
	
	protected void cerrarSesion() {
		// Clears local state only: the stored user type, user, password and token become empty
		// strings, and the static session, patient and filter fields are reset. It neither tells
		// the server nor navigates. cerrarSesionServidor reads ConfigConstants.accede, so it must
		// be called before this nulls it.
		SettingsUtils.setTipoUsuario(ctx, "");
		SettingsUtils.setUsuario(ctx, "");
		SettingsUtils.setPassword(ctx, "");
		SettingsUtils.setSecurityToken(ctx, "");
		
		ConfigConstants.visitas = null;
		ConfigConstants.accede = null;
		ConfigConstants.pacienteSel = null;
		
		ConfigConstants.filtroDesdePaciente = "";
		ConfigConstants.filtroHastaPaciente = "";
		ConfigConstants.filtroNombrePaciente = "";
	}
	
	/**
	 * Returns to the login screen, removing activities above an existing login instance in the
	 * task, and finishes this one.
	 */
	protected void goToRedirigirToLogin(){
		Intent intent = new Intent(ctx, DesambiguarAccedeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Reads the id and token on the calling thread, so a cerrarSesion run right after does not
	 * affect the request; the request then goes out in the background.
	 */
	public void cerrarSesionServidor() {
		String idUsuario = ConfigConstants.accede.getIdUsuario();
		String token = ConfigConstants.accede.getToken();
		
		new CerrarSesionAsyncTask().execute(new String[] { idUsuario, token });
	}
	
	/**
	 * Fire-and-forget logout request; params[0] is the user id and params[1] the token. Its hooks
	 * are empty, so the result is not used, and as an inner class it holds the activity until the
	 * call returns.
	 */
	public class CerrarSesionAsyncTask extends AsyncTask<String, Void, Void> {
		String idUsuario = "";
		String token = "";
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(String... params) {
			idUsuario = params[0];
			token = params[1];
			
			WebServicesManager.cerrarSesion(ctx, idUsuario, token);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
}
