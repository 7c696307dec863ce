package com.garvatix.resultados;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Toast;
import com.garvatix.resultados.adapters.SimpleAdapterProducto;
import com.garvatix.resultados.beans.DetalleProducto;
import com.garvatix.resultados.beans.EnviarInforme;
import com.garvatix.resultados.beans.GenerarInforme;
import com.garvatix.resultados.beans.ModificaContrasenia;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.beans.Prueba;
import com.garvatix.resultados.enums.NivelPrueba;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.ArrayList;
import java.util.Observer;

public class MenuPrincipal extends Activity_Base implements
		Observer,
		DatePickerDialog.OnDateSetListener

{

	private static Context ctx;

	public static int indxProductoSel = 0;

	private static boolean isFiltrando = false;

	private SimpleAdapterProducto adapterListaDetalleEstudio;

	private SimpleAdapterProducto adapterListaUltimaVisita;

	private ArrayList<Prueba> analitosPList;

	private CheckBox cb_filtro_alto;

	private CheckBox cb_filtro_bajo;

	private CheckBox cb_filtro_critico;

	private CheckBox cb_filtro_graficable;

	private CheckBox cb_filtro_no_graficable;

	private CheckBox cb_filtro_normal;

	private ExpandableListView listaDetalleEstudio;

	private ArrayList<Producto> listaProductosArray;

	private ArrayList<Producto> listaProductosArrayFull;

	private ArrayList<Producto> listaProductosEstudioArray;

	private ArrayList<Producto> listaProductosEstudioArrayFull;

	private ExpandableListView listaUltimaVisita;

	private DetalleProducto patologias_03;

	private WebView webview_comparativo;

	private int selectedTab;

	private String idsCompartirResultados;


	private class GetDetalleEstudioPatologiaAsyncTask extends
			AsyncTask<String, Void, Void> {
		private int indxProductoSelTmp = indxProductoSel;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			String idPaciente = params[0];
			String token = params[1];
			String idEstudio = params[2];

			try {
				indxProductoSelTmp = Integer.parseInt(params[3]);
			} catch (Exception e) {
			}


			if (selectedTab == 1 || listaProductosEstudioArray == null
					|| listaProductosEstudioArray.size() == 0) {
				patologias_03 = new DetalleProducto(
						listaProductosArray.get(indxProductoSel));

			} else {
				patologias_03 = new DetalleProducto(
						listaProductosEstudioArray.get(indxProductoSel));
			}

			if (patologias_03 != null && patologias_03.getCode() == 591) {

				Util.sesionExpiredDoAutologin();

			} else if (patologias_03 != null
					&& patologias_03.getProducto() != null
					&& patologias_03.getProducto().getPruebas() != null
					&& !patologias_03.getProducto().getPruebas().isEmpty()) {

				analitosPList = new ArrayList<Prueba>();

				for (int i = 0; i < patologias_03.getProducto().getPruebas()
						.size(); i++) {
					NivelPrueba nivel = null;

					if (patologias_03.getProducto().getPruebas().get(i)
							.getIdPrueba() != null
							&& patologias_03.getProducto().getPruebas().get(i)
									.getIdPrueba().length() > 0) {

						patologias_03
								.getProducto()
								.getPruebas()
								.get(i)
								.setResultado(
										patologias_03
												.getProducto()
												.getPruebas()
												.get(i)
												.getResultado()
												.replaceAll("##l", "<")
												.replaceAll("##g", ">")
												.replaceAll("##n", "\n"));
						patologias_03
								.getProducto()
								.getPruebas()
								.get(i)
								.setResultado(
										Util.quitarBlancos(patologias_03
												.getProducto().getPruebas()
												.get(i).getResultado()));
						patologias_03
								.getProducto()
								.getPruebas()
								.get(i)
								.setResultado(
										patologias_03
												.getProducto()
												.getPruebas()
												.get(i)
												.getResultado()
												.replaceAll("@", ""));

						if (patologias_03.getProducto().getPruebas().get(i)
								.getNivel() != null) {
							patologias_03.getProducto().getPruebas().get(i)
									.setNivel(patologias_03.getProducto().getPruebas().get(i).getNivel());

							nivel = NivelPrueba.valueOf(patologias_03
									.getProducto().getPruebas().get(i)
									.getNivel().toString());
						} else {

							nivel = null;
						}

					}

					if (patologias_03.getProducto().getPruebas().get(i)
							.getValorReferencia() != null
							&& patologias_03.getProducto().getPruebas()
									.get(i).getValorReferencia() != null) {
						patologias_03
								.getProducto()
								.getPruebas()
								.get(i)
								.setValorReferencia(
										patologias_03.getProducto().getPruebas()
												.get(i).getValorReferencia());
						patologias_03
								.getProducto()
								.getPruebas()
								.get(i)
								.setValorReferencia(
										patologias_03.getProducto().getPruebas()
												.get(i).getValorReferencia());
					}

					String resutlado = "";
					if (patologias_03.getProducto().getPruebas().get(i)
							.getResultado() != null
							&& patologias_03.getProducto().getPruebas().get(i)
									.getResultado().length() > 0) {
						resutlado = patologias_03.getProducto().getPruebas()
								.get(i).getResultado().toString();
					}

					Prueba p = new Prueba(
							patologias_03.getProducto().getPruebas().get(i)
									.getIdPrueba(),
							patologias_03.getProducto().getPruebas().get(i)
									.getNombre(),
							patologias_03.getProducto().getPruebas().get(i)
									.getGraficable(),
							patologias_03.getProducto().getPruebas().get(i)
									.getUnidadMedida(),
							resutlado,
							nivel,
							patologias_03.getProducto().getPruebas().get(i)
									.getValorReferencia(),
							patologias_03.getProducto()
									.getPruebas().get(i)
									.getDetalleMicrobiologia(), patologias_03
									.getProducto().getPruebas().get(i)
									.getInforme());
					analitosPList.add(p);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// A session-expired response (code 591) is already handled in doInBackground
			if (patologias_03 == null || patologias_03.getCode() != 591) {

				if (patologias_03 != null
						&& patologias_03.getProducto() != null
						&& patologias_03.getProducto().getPruebas() != null
						&& !patologias_03.getProducto().getPruebas().isEmpty()
						&& analitosPList != null && !analitosPList.isEmpty()) {

					if (selectedTab == 1) {
						listaProductosArray.set(indxProductoSelTmp,
								patologias_03.getProducto());
						listaProductosArrayFull.set(indxProductoSelTmp,
								patologias_03.getProducto());
						if (adapterListaUltimaVisita != null) {
							adapterListaUltimaVisita.notifyDataSetChanged();
						}
					} else if (selectedTab == 3) {
						if(listaProductosEstudioArray==null || indxProductoSelTmp >= listaProductosEstudioArray.size()){
							return;
						}
						listaProductosEstudioArray.set(indxProductoSelTmp,
								patologias_03.getProducto());
						listaProductosEstudioArrayFull.set(indxProductoSelTmp,
								patologias_03.getProducto());
						if (adapterListaDetalleEstudio != null) {
							adapterListaDetalleEstudio.notifyDataSetChanged();
						}
					}

				} else {
					if (selectedTab == 1) {
						if(adapterListaUltimaVisita != null) {
							Toast.makeText(MenuPrincipal.this,
									getString(R.string.no_patologia),
									Toast.LENGTH_SHORT).show();
							listaUltimaVisita.collapseGroup(indxProductoSelTmp);
						}
					} else if (selectedTab == 3) {
						if(adapterListaDetalleEstudio != null) {
							Toast.makeText(MenuPrincipal.this,
									getString(R.string.no_patologia),
									Toast.LENGTH_SHORT).show();
							listaDetalleEstudio.collapseGroup(indxProductoSelTmp);
						}
					}
				}
				webview_comparativo.setVisibility(View.GONE);
				if (!isFiltrando) {
					new FiltrarCheckboxAsyncTask().execute();
				}
			}
		}

	}

	public class FiltrarCheckboxAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			isFiltrando = true;
			cb_filtro_bajo.setEnabled(false);
			cb_filtro_normal.setEnabled(false);
			cb_filtro_alto.setEnabled(false);
			cb_filtro_critico.setEnabled(false);
			cb_filtro_graficable.setEnabled(false);
			cb_filtro_no_graficable.setEnabled(false);
		}

		@Override
		protected Void doInBackground(String... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			goToFiltrarCheckbox();
			isFiltrando = false;
			cb_filtro_bajo.setEnabled(true);
			cb_filtro_normal.setEnabled(true);
			cb_filtro_alto.setEnabled(true);
			cb_filtro_critico.setEnabled(true);
			cb_filtro_graficable.setEnabled(true);
			cb_filtro_no_graficable.setEnabled(true);
		}
	}


	public class DescargarDocumentoAsyncTask extends AsyncTask<String, Void, Void> {

		Boolean isOKPDF = false;
		String nombreFichero = "";
		GenerarInforme generarInforme = null;

		@Override
		protected void onPreExecute() {

			Toast.makeText(MenuPrincipal.ctx,
					MenuPrincipal.ctx.getString(R.string.pdf_loading),
					Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(String... params) {

			generarInforme = WebServicesManager.generarInforme(ctx, params[0],
					params[1], params[2], params[3], params[4], params[6]);

			if (generarInforme != null && generarInforme.getCode() == 591) {

				Util.sesionExpiredDoAutologin();

			} else {

				nombreFichero = params[5];

				if (generarInforme != null) {
					try {
						isOKPDF = Util.base64ToPDF(generarInforme.getPdf(),
								nombreFichero);
					} catch (Exception e) {
						L.p("exception e: " + e.toString());
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (generarInforme != null && generarInforme.getCode() == 591) {

				Util.sesionExpiredDoAutologin();

			} else {
				if (isOKPDF) {
					Util.showPdf(MenuPrincipal.ctx, nombreFichero);

				} else {
					Toast.makeText(MenuPrincipal.ctx,
							getString(R.string.descarga_KO), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}


	public class EnviarInformeAsyncTask extends AsyncTask<String, Void, Void> {
		EnviarInforme enviarInforme;
		String email = "", checkList = "", idVisita = "", idPaciente = "", imagenologia = "", token = "", titulo = "", mensaje = "", nombreCompleto = "", idProducto = "", estudio = "", idPrueba = "", idUsuario = "", categoria = "";

		@Override
		protected void onPreExecute() {
			if (!isFinishing())
				showLoadingDialog(getString(R.string.pdf_sharing),
						MenuPrincipal.this, false);
		}

		@Override
		protected Void doInBackground(String... params) {

			email = params[0];
			checkList = params[1];
			idVisita = params[2];
			idPaciente = params[3];
			imagenologia = params[4];
			token = params[5];
			titulo = params[6];
			mensaje = params[7];
			nombreCompleto = params[8];
			idProducto = params[9];
			estudio = params[10];
			idPrueba = params[11];
			idUsuario = params[12];
			categoria = params[13];

			mensaje = mensaje.replaceAll("\n", "<br>");

			enviarInforme = WebServicesManager.enviarInforme(ctx, idUsuario,
					token, idPaciente, idVisita, checkList, titulo, mensaje,
					email, categoria);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				closeProgressDialog();
				if (enviarInforme != null && enviarInforme.getCode() == 591) {

					Util.sesionExpiredDoAutologin();

				} else {
					if (enviarInforme != null
							&& enviarInforme.getResult().equalsIgnoreCase("OK")) {
						Toast.makeText(ctx,
								getString(R.string.email_enviado_exito),
								Toast.LENGTH_SHORT).show();
						idsCompartirResultados = "";

						goCancelarCompartirEnviar(null);
						goCancelarCompartir(null);

						if (webview_comparativo.getVisibility() == View.VISIBLE) {
							goToVolver(null);
						}
						ocultarTeclado();

					} else {
						launchDialog(
								getString(R.string.laboratorios_en_linea),
								getString(R.string.email_problema_envio));
					}
				}
			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}
	}

	private class ModificaContraseniaTask extends
			AsyncTask<String, Void, Void> {
		ModificaContrasenia cambiarContrasena;

		@Override
		protected void onPreExecute() {

			if (!isFinishing())
				showLoadingDialog(getString(R.string.txt_loading),
						MenuPrincipal.this, false);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				String idUsuario = params[0];
				String newP = params[1];
				String nuevaContrasena = params[2];
				String token = params[3];
				cambiarContrasena = WebServicesManager.modificaContrasenia(ctx,
						idUsuario, token, newP, nuevaContrasena);
			} catch (Exception e) {
				L.p(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				closeProgressDialog();
				if (cambiarContrasena != null && cambiarContrasena.getCode() == 591) {

					Util.sesionExpiredDoAutologin();

				} else {
					if (cambiarContrasena == null) {
						Toast.makeText(MenuPrincipal.this,
								getString(R.string.no_conexion),
								Toast.LENGTH_SHORT).show();
					} else if (cambiarContrasena.getResult().equalsIgnoreCase(
							"OK")) {
						launchAlert(getString(R.string.laboratorios_en_linea),
								getString(R.string.datos_actualizados_correctamente),
								getString(R.string.ok), 5);
					} else if (cambiarContrasena.getError() != null) {

						launchConfirmDialogSINO(
								getString(R.string.laboratorios_en_linea),
								getString(R.string.datos_incorrectos_desea_salir),
								5);
					}
				}
			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}
	}

	private class ModificaContraseniaAsyncTask extends
			AsyncTask<String, Void, Void> {
		ModificaContrasenia modifica;
		private String nuevaContrasena = "";

		@Override
		protected void onPreExecute() {}

		@Override
		protected Void doInBackground(String... params) {
			try {
				String idUsuario = params[0];
				String token = params[1];
				nuevaContrasena = params[2];
				String repetirContrasena = params[3];

				modifica = WebServicesManager.modificaContrasenia(ctx,
						idUsuario, token, nuevaContrasena, repetirContrasena);
			} catch (Exception e) {
				L.p(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (modifica != null && modifica.getCode() == 591) {
					Util.sesionExpiredDoAutologin();

				} else {
					if (modifica == null) {
						Toast.makeText(ctx,
								getString(R.string.no_conexion),
								Toast.LENGTH_SHORT).show();
					} else if (modifica.getResult().equalsIgnoreCase("OK")) {
						Toast.makeText(ctx,
								getString(R.string.contrasenia_modificada),
								Toast.LENGTH_SHORT).show();
						SettingsUtils.setPassword(ctx, nuevaContrasena);
						goToPerfilModificarContrasena(null);
					} else {
						Toast.makeText(ctx,
								modifica.getError(),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				L.p(e.getMessage());
			}
		}
	}

}
