package com.garvatix.resultados;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garvatix.resultados.adapters.SimpleAdapterProducto;
import com.garvatix.resultados.adapters.SimpleAdapterProductoCompleto;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.beans.Prueba;
import com.garvatix.resultados.beans.Visita;
import com.garvatix.resultados.enums.NivelPrueba;
import com.garvatix.resultados.enums.TemplateResultados;
import com.garvatix.resultados.enums.TipoCategoria;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observer;

public class MenuPrincipal extends Activity_Base implements Observer, DatePickerDialog.OnDateSetListener {

    /**
     * Static, so this field and the other static fields below are shared by every instance of this
     * activity and outlive any single one.
     */
    private static Context ctx;

    private LinearLayout layout_filtros;
    private LinearLayout layout_historial_filtros;
    private LinearLayout layout_historial_borde_boton_filtros;
    private LinearLayout layout_historial_boton_filtros;
    private LinearLayout layout_historial_boton_filtros_separador;

    private ImageView img_historial_boton_filtros;

    private SimpleAdapterProductoCompleto adapterListaUltimaVisitaCompleta, adapterListaDetalleEstudioCompleta;

    private ExpandableListView listaUltimaVisita;
    private ExpandableListView listaDetalleEstudio;

    private CheckBox cb_filtro_bajo, cb_filtro_normal, cb_filtro_alto, cb_filtro_critico,
            cb_filtro_graficable, cb_filtro_no_graficable;

    private TextView tvDesde, tvHasta;
    private EditText etNombreProducto, etPeticion;

    /**
     * The filtering code acts only on tabs 1 and 3.
     */
    private int selectedTab = 0;

    private static String categoria = "";

    private static int COMPARTIR_LISTA_PRODUCTOS = 1;

    private static String idInformeChequeo = "";

    private static int COMPARTIR_OPCION_SEL = COMPARTIR_LISTA_PRODUCTOS;

    private ArrayList<Producto> listaProductosCompartir;

    /**
     * Each Full list holds the unfiltered data; its partner is the filtered list that the screen
     * shows.
     */
    private ArrayList<Visita> listaEstudiosArray, listaEstudiosArrayFull;

    private SimpleAdapterProducto adapterListaDetalleEstudio, adapterListaUltimaVisita;

    private ArrayList<Producto> listaProductosArray, listaProductosEstudioArray;

    private ArrayList<Producto> listaProductosArrayFull, listaProductosEstudioArrayFull;

    private boolean isDashboardButtonDescargarSelected;
    private boolean isDashboardButtonEnviarSelected;

    private String idsCompartirResultados;

    private Boolean isVerInformeCompleto;

    public void goToFiltrosHistorial(View v) {
        if (layout_historial_filtros.getVisibility() == View.VISIBLE) {
            layout_historial_filtros.setVisibility(View.GONE);
            layout_historial_borde_boton_filtros.setVisibility(View.GONE);
            layout_historial_boton_filtros_separador.setVisibility(View.GONE);
            layout_historial_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_rounded);
            img_historial_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_azul);
        } else {
            layout_historial_filtros.setVisibility(View.VISIBLE);
            layout_historial_borde_boton_filtros.setVisibility(View.VISIBLE);
            layout_historial_boton_filtros_separador.setVisibility(View.VISIBLE);
            layout_historial_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_no_rounded);
            img_historial_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_blanco);
        }
    }

    public void goToBuscarHistorial(View v) {
        ocultarTeclado();
        // This toggles the panel rather than closing it, so the panel ends in the opposite state
        // to the one before the search.
        goToFiltrosHistorial(v);

        String filtroDesde = tvDesde.getText().toString();
        String filtroHasta = tvHasta.getText().toString();
        String filtroNombreProducto = etNombreProducto.getText().toString();
        String filtroPeticion = etPeticion.getText().toString();

        // Filters are applied only when Util.compararFechas accepts the pair. Otherwise a toast is
        // shown and listaEstudiosArray is left as it was.
        if (Util.compararFechas(filtroDesde, filtroHasta)) {
            if (!filtroDesde.isEmpty()) {
                // Turns dd/MM/yyyy into yyyy-MM-dd so that plain string comparison orders by date.
                // It assumes at least 10 characters in that layout.
                filtroDesde = filtroDesde.substring(6, 10) + "-" + filtroDesde.substring(3, 5) + "-" + filtroDesde.substring(0, 2);
            }

            if (!filtroHasta.isEmpty()) {
                filtroHasta = filtroHasta.substring(6, 10) + "-" + filtroHasta.substring(3, 5) + "-" + filtroHasta.substring(0, 2);
            }


            /* Resetear lista */
            listaEstudiosArray = new ArrayList<Visita>();

            Visita vAux;
            for (int i = 0; i < listaEstudiosArrayFull.size(); i++) {
                vAux = listaEstudiosArrayFull.get(i);

                // Empty fields match everything. Both date bounds are inclusive and are compared
                // against the first 10 characters of fechaMuestra, so that value must also start
                // as yyyy-MM-dd. Product name matches as a case-insensitive substring of any
                // product. Petición must equal idVisita exactly.
                if ((filtroDesde.isEmpty() || vAux.getFechaMuestra().substring(0, 10).compareTo(filtroDesde) >= 0)
                        && (filtroHasta.isEmpty() || vAux.getFechaMuestra().substring(0, 10).compareTo(filtroHasta) <= 0)
                        && (filtroNombreProducto.isEmpty() || containsProducto(vAux.getProductos(), filtroNombreProducto))
                        && (filtroPeticion.isEmpty() || vAux.getIdVisita().equals(filtroPeticion))
                        ) {
                    listaEstudiosArray.add(vAux);
                }
            }

            // An empty result still reaches cargarDatosMisEstudios, so the dialog appears over an
            // empty list.
            if (listaEstudiosArray.size() == 0) {
                if (SettingsUtils.getCategoria(ctx).equalsIgnoreCase(TipoCategoria.CHEQUEO.toString())) {
                    launchDialog(ctx.getString(R.string.laboratorios_en_linea), ctx.getString(R.string.no_encontrado_visitas_chequeo));

                } else {
                    launchDialog(ctx.getString(R.string.laboratorios_en_linea), ctx.getString(R.string.no_encontrado_visitas_laboratorio));

                }
            }

            cargarDatosMisEstudios();
        } else {
            Toast.makeText(ctx, getString(R.string.fechas_no_validas), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the product list of the current tab from its full copy, keeping only pruebas that
     * pass the level and graficable checkboxes.
     */
    private void goToFiltrarCheckbox() {
        try {
            boolean isFiltroBajo = cb_filtro_bajo.isChecked();
            boolean isFiltroNormal = cb_filtro_normal.isChecked();
            boolean isFiltroAlto = cb_filtro_alto.isChecked();
            boolean isFiltroCritico = cb_filtro_critico.isChecked();
            boolean isFiltroGraficable = cb_filtro_graficable.isChecked();
            boolean isFiltroNoGraficable = cb_filtro_no_graficable.isChecked();

            boolean filtrarNivel = (isFiltroBajo || isFiltroNormal || isFiltroAlto || isFiltroCritico);
            boolean filtrarGraficable = (isFiltroGraficable || isFiltroNoGraficable);

            // No se filtra por nivel si se seleccionan todos
            if (isFiltroBajo && isFiltroNormal && isFiltroAlto && isFiltroCritico) {
                filtrarNivel = false;
            }

            ArrayList<Producto> listaProductosArrayTmp = null;

            // Only tabs 1 and 3 are filtered. For any other selectedTab the temporary list stays
            // null and nothing past the adapter calls happens.
            if (selectedTab == 1) {
                if (listaProductosArray != null) {
                    listaProductosArray.clear();
                    // The Gson round-trip gives a deep copy, so removing pruebas below never
                    // shrinks the lists inside listaProductosArrayFull. A later call with other
                    // checkboxes then starts again from the full data.
                    listaProductosArrayTmp = new Gson().fromJson(new Gson().toJson(listaProductosArrayFull), new TypeToken<ArrayList<Producto>>() {
                    }.getType());
                }
                if (adapterListaUltimaVisitaCompleta != null) {
                    adapterListaUltimaVisitaCompleta.setFiltros(isFiltroBajo, isFiltroNormal, isFiltroAlto, isFiltroCritico, isFiltroGraficable, isFiltroNoGraficable);
                    adapterListaUltimaVisitaCompleta.getFilter().filter("");
                }
            } else if (selectedTab == 3) {
                if (listaProductosEstudioArray != null) {
                    listaProductosEstudioArray.clear();
                    listaProductosArrayTmp = new Gson().fromJson(new Gson().toJson(listaProductosEstudioArrayFull), new TypeToken<ArrayList<Producto>>() {
                    }.getType());
                }

                if (adapterListaDetalleEstudioCompleta != null) {
                    adapterListaDetalleEstudioCompleta.setFiltros(isFiltroBajo, isFiltroNormal, isFiltroAlto, isFiltroCritico, isFiltroGraficable, isFiltroNoGraficable);
                    adapterListaDetalleEstudioCompleta.getFilter().filter("");
                }
            }

            if (listaProductosArrayTmp != null) {

                Producto productoAux;
                Prueba pruebaAux;

                for (int i = 0; i < listaProductosArrayTmp.size(); i++) {
                    productoAux = listaProductosArrayTmp.get(i);
                    // Walks pruebas from last to first so that remove(j) only shifts entries
                    // already visited; iterating forward would skip the one after each removal.
                    for (int j = productoAux.getPruebas().size() - 1; j >= 0; j--) {
                        pruebaAux = productoAux.getPruebas().get(j);

                        // Each branch removes a prueba whose level is unchecked or whose
                        // graficable flag doesn't match the checked box. With neither filter
                        // active, no branch runs and every prueba is kept.
                        if (filtrarNivel && filtrarGraficable) {
                            if ((pruebaAux.getNivel() == NivelPrueba.BAJO && !isFiltroBajo) || (pruebaAux.getNivel() == NivelPrueba.NORMAL && !isFiltroNormal)
                                    || (pruebaAux.getNivel() == NivelPrueba.ALTO && !isFiltroAlto) || (pruebaAux.getNivel() == NivelPrueba.CRITICO && !isFiltroCritico)
                                    || (pruebaAux.getGraficable() && isFiltroNoGraficable) || (!pruebaAux.getGraficable() && isFiltroGraficable)
                                    ) {
                                listaProductosArrayTmp.get(i).getPruebas().remove(j);
                            }
                        } else if (filtrarNivel && !filtrarGraficable) {
                            if ((pruebaAux.getNivel() == NivelPrueba.BAJO && !isFiltroBajo) || (pruebaAux.getNivel() == NivelPrueba.NORMAL && !isFiltroNormal)
                                    || (pruebaAux.getNivel() == NivelPrueba.ALTO && !isFiltroAlto) || (pruebaAux.getNivel() == NivelPrueba.CRITICO && !isFiltroCritico)) {
                                listaProductosArrayTmp.get(i).getPruebas().remove(j);
                            }
                        } else if (!filtrarNivel && filtrarGraficable) {
                            if ((pruebaAux.getGraficable() && isFiltroNoGraficable) || (!pruebaAux.getGraficable() && isFiltroGraficable)) {
                                listaProductosArrayTmp.get(i).getPruebas().remove(j);
                            }
                        }

                        // Runs once per prueba, after the removal check. When the selected product
                        // has no pruebas left, every group of the current tab's list is collapsed,
                        // with a toast only in the INDIVIDUAL template.
                        if (ConfigConstants.productoSeleccionado.equals((listaProductosArrayTmp.get(i).getIdProducto())) && listaProductosArrayTmp.get(i).getPruebas().size() <= 0) {
                            if (ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL) {
                                Toast.makeText(ctx, getString(R.string.no_hay_resultados), Toast.LENGTH_SHORT).show();
                            }

                            for (int k = 0; k < listaProductosArrayTmp.size(); k++) {
                                if (selectedTab == 1) {
                                    listaUltimaVisita.collapseGroup(k);
                                } else if (selectedTab == 3) {
                                    listaDetalleEstudio.collapseGroup(k);
                                }
                            }
                        }
                    }

                    // The filtered copy is added back to the displayed list that was cleared
                    // above, in the same order as the full list.
                    if (selectedTab == 1) {
                        listaProductosArray.add(listaProductosArrayTmp.get(i));
                    } else if (selectedTab == 3) {
                        listaProductosEstudioArray.add(listaProductosArrayTmp.get(i));
                    }
                }

                if (adapterListaUltimaVisita != null) {
                    adapterListaUltimaVisita.notifyDataSetChanged();
                }

                if (adapterListaDetalleEstudio != null) {
                    adapterListaDetalleEstudio.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            L.p(e.toString());
        }
    }

    public void goToLimpiarHistorial(View v) {
        ocultarTeclado();
        tvDesde.setText("");
        tvHasta.setText("");
        etNombreProducto.setText("");
        etPeticion.setText("");

        // Restores the shown visits as a deep copy, so later filtering cannot alter
        // listaEstudiosArrayFull.
        listaEstudiosArray = new Gson().fromJson(new Gson().toJson(listaEstudiosArrayFull), new TypeToken<ArrayList<Visita>>() {
        }.getType());
        cargarDatosMisEstudios();
    }

    private void resetearFiltrosVisita() {
        cb_filtro_bajo.setChecked(false);
        cb_filtro_normal.setChecked(false);
        cb_filtro_alto.setChecked(false);
        cb_filtro_critico.setChecked(false);
        cb_filtro_graficable.setChecked(false);
        cb_filtro_no_graficable.setChecked(false);

        layout_filtros.setVisibility(View.VISIBLE);

        // Both dashboard actions are marked selected again after the filters are cleared.
        isDashboardButtonEnviarSelected = true;
        isDashboardButtonDescargarSelected = true;

        definirEstadoBotonFiltroUltimaVisita();
    }

    /**
     * Null or empty product lists never match. The match is case-insensitive and returns at the
     * first product whose name contains the text.
     */
    private boolean containsProducto(ArrayList<Producto> productos, String filtroNombreProducto) {
        if (productos == null || productos.size() == 0) {
            return false;
        }

        Producto pAux;
        for (int i = 0; i < productos.size(); i++) {
            pAux = productos.get(i);

            if (pAux.getNombre().toUpperCase().contains(filtroNombreProducto.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Abre el calendario para seleccionar la fecha.
     */
    public void mostrarCalendario() {
        Calendar now = Calendar.getInstance();
        // Opens on today's date and reports the pick to this activity through OnDateSetListener.
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setThemeDark(false);
        dpd.vibrate(false);
        // Keeps the dialog open across onPause, so it can still be shown when the activity
        // resumes.
        dpd.dismissOnPause(false);
        dpd.showYearPickerFirst(false);
        dpd.setVersion(DatePickerDialog.Version.VERSION_1);
        dpd.setAccentColor(ctx.getResources().getColor(R.color.color_texto_verde_tabs));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    public void goToMenuLateral(View v) {
        L.p("goToMenuLateral");
    }

    /**
     * Envia o desacarga los productos seleccionados.
     */
    public void goDescargarEnviarListado(View v) {
        L.p("goDescargarEnviarListado");
        COMPARTIR_OPCION_SEL = COMPARTIR_LISTA_PRODUCTOS;

        try {
            if (!isOnline()) {
                Toast.makeText(ctx, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
            } else {
                idsCompartirResultados = "";

                ArrayList<String> idsSelec = new ArrayList<String>();
                // Index 0 of listaCheckEstudios is never read. A checked entry counts only when
                // listaProductosCompartir has an item at the same index.
                for (int i = 1; i < ConfigConstants.listaCheckEstudios.size(); i++) {
                    if (ConfigConstants.listaCheckEstudios.get(i).isChecked() && i < listaProductosCompartir.size()) {
                        idsSelec.add(listaProductosCompartir.get(i).getIdProducto());
                    }
                }

                // Builds a comma-separated list of ids, then the trailing comma is cut below. For
                // example, ids A and B give "A,B".
                for (int i = 0; i < idsSelec.size(); i++) {
                    idsCompartirResultados += idsSelec.get(i) + ",";
                }

                if (idsCompartirResultados != "") {
                    idsCompartirResultados = idsCompartirResultados.substring(0, idsCompartirResultados.length() - 1);
                }

                if (idsCompartirResultados != null && !idsCompartirResultados.equals("")) {
                    // When both flags are set, as resetearFiltrosVisita leaves them, downloading
                    // wins over sending.
                    if (isDashboardButtonDescargarSelected) {
                        definirEstadoBotonDescargarUltimaVisita();
                        descargarProducto();
                    } else if (isDashboardButtonEnviarSelected) {
                        definirEstadoBotonEnviarUltimaVisita();
                        mostrarCompartirResultados();
                    }
                } else {
                    Toast.makeText(ctx, getString(R.string.productos_no_seleccionados), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            L.p(e.getMessage());
        }
    }

    public void descargarProducto() {
        String productos = idsCompartirResultados;
        // Relies on shared state in ConfigConstants: a selected visit index within visitas, a
        // selected patient and a login response.
        String idVisita = ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita();
        String idPaciente = ConfigConstants.pacienteSel.getIdPaciente();
        String token = ConfigConstants.accede.getToken();
        String idUsuario = ConfigConstants.accede.getIdUsuario();
        String nombreFichero = "informe_" + Util.getFechaNombreInforme() + ".pdf";
        // Set before any permission request so onRequestPermissionsResult knows which download to
        // retry.
        isVerInformeCompleto = false;

        // From Android M on, both storage permissions must already be granted to download.
        // Otherwise they are requested with code 112 and the download is retried from
        // onRequestPermissionsResult. Below M they are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //pedir permisos en tiempo de ejecución
            if (ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                new DescargarDocumentoAsyncTask().execute(idUsuario, token, idPaciente, idVisita, productos, nombreFichero, categoria);
            } else {
                // The toast is only an explanation; the request below is made either way.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(ctx, ctx.getString(R.string.no_external_storage_permission), Toast.LENGTH_SHORT).show();

                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        112);
            }
        } else {
            new DescargarDocumentoAsyncTask().execute(idUsuario, token, idPaciente, idVisita, productos, nombreFichero, categoria);
        }
    }

    public void goToVerInforme(View v) {
        // Unlike descargarProducto, the product ids come from idInformeChequeo, not from the
        // checked list.
        String productos = idInformeChequeo;
        String idVisita = ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita();
        String idPaciente = ConfigConstants.pacienteSel.getIdPaciente();
        String token = ConfigConstants.accede.getToken();
        String idUsuario = ConfigConstants.accede.getIdUsuario();
        String nombreFichero = "informe_" + Util.getFechaNombreInforme() + ".pdf";
        isVerInformeCompleto = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //pedir permisos en tiempo de ejecución
            if (ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                new DescargarDocumentoAsyncTask().execute(idUsuario, token, idPaciente, idVisita, productos, nombreFichero, categoria);
            } else {

                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(ctx, ctx.getString(R.string.no_external_storage_permission), Toast.LENGTH_SHORT).show();
                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        112);
            }
        } else {
            new DescargarDocumentoAsyncTask().execute(idUsuario, token, idPaciente, idVisita, productos, nombreFichero, categoria);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 112 is the request code used by both goToVerInforme and descargarProducto. Only
        // grantResults[0], the write permission, is checked before repeating whichever of the two
        // ran last.
        switch (requestCode) {
            case 112: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isVerInformeCompleto) {
                        goToVerInforme(null);
                    } else {
                        descargarProducto();
                    }
                }
            }
        }
    }

}
