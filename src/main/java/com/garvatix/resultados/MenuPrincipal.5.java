package com.garvatix.resultados;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.garvatix.resultados.adapters.SimpleAdapterProducto;
import com.garvatix.resultados.adapters.SimpleAdapterVisita;
import com.garvatix.resultados.beans.CampaniaUsuario;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.beans.Visita;
import com.garvatix.resultados.enums.TemplateResultados;
import com.garvatix.resultados.enums.TipoProducto;
import com.garvatix.resultados.observers.MyModel;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MenuPrincipal extends Activity_Base implements Observer, DatePickerDialog.OnDateSetListener {

    private static Context ctx;
    private static int visitaSeleccionada;

    private static int accionARealizar = 0;
    private static int COMPARTIR_PRODUCTO_SEL = 2;
    private static int COMPARTIR_OPCION_SEL = MenuPrincipal.COMPARTIR_LISTA_PRODUCTOS;

    private int selectedTab;

    private boolean selectAll;

    private static ImageView layout_volver;
    private LinearLayout layout_flecha_derecha;
    private LinearLayout layout_00_pacientes;
    private ExpandableListView listaUltimaVisita;
    private ListView listaUltimaVisitaCompleta;
    private ListView listaEstudios;
    private ExpandableListView listaDetalleEstudio;
    private ListView listaDetalleEstudioCompleta;
    private TextView dash_nombre_paciente;
    private TextView tvEdad;
    private TextView tv_historial_nombre_paciente;
    private TextView tv_nombre_paciente_compartir;

    private TextView tituloHistorial;
    private LinearLayout layout_compartirSeleccion;
    private LinearLayout layout_01_ultima_visita;
    private LinearLayout layout_03_estudios;
    private LinearLayout layout_boton_descargar;
    private LinearLayout layout_boton_informe;
    private LinearLayout layout_compartir_xml;
    private TextView txtSelectAll;

    private WebView webview_comparativo;

    public static LinearLayout fondo_gris_menu_perfil;

    private SimpleAdapterProducto adapterListaUltimaVisita;

    private Visita estudioSel = new Visita();
    public static Producto productoSel = new Producto();
    private ArrayList<Visita> listaEstudiosArray;
    private ArrayList<Visita> listaEstudiosArrayFull;
    private ArrayList<Producto> listaProductosEstudioArray;
    private ArrayList<CampaniaUsuario> listaNotificacionesArray;
    private String idsCompartirResultados;
    private boolean isCalling;

    @SuppressWarnings("rawtypes")
    public void seleccionarChecks(View v)
    {
        try {
            int posicion;
            for (posicion = 0; posicion < ConfigConstants.listaCheckEstudios.size(); posicion++)
            {
                // selectAll says what the next tap does. When it is false, every check is cleared.
                if(!selectAll) {
                    ConfigConstants.listaCheckEstudios.get(posicion).setChecked(false);
                }else {
                    // When selecting all, IMAGELOGIA checks stay unchecked unless they are the
                    // only check in the list. A single IMAGELOGIA item is checked, because size()
                    // > 1 is false.
                    if(ConfigConstants.listaCheckEstudios.get(posicion).getTag().toString().equalsIgnoreCase(TipoProducto.IMAGELOGIA.toString()) && ConfigConstants.listaCheckEstudios.size() > 1)
                        ConfigConstants.listaCheckEstudios.get(posicion).setChecked(false);
                    else{
                        ConfigConstants.listaCheckEstudios.get(posicion).setChecked(true);
                    }
                }
            }

            // The button state is taken from the checks themselves, not from selectAll. After the
            // first loop the two can differ, for example when every check was IMAGELOGIA.
            boolean sel = false;
            for(posicion = 0; posicion < ConfigConstants.listaCheckEstudios.size(); posicion++)
            {
                if(ConfigConstants.listaCheckEstudios.get(posicion).isChecked())
                    sel = true;
            }

            // If at least one item is checked, the next tap clears all and sharing is enabled. An
            // empty list leaves sel false, so sharing stays disabled and the label offers "select
            // all".
            if(sel)
            {
                selectAll = false;
                txtSelectAll.setText(getString(R.string.select_none));
                layout_compartirSeleccion.setBackgroundResource(R.drawable.bottom_cube_naranja);
                layout_compartirSeleccion.setEnabled(true);
            }else
            {
                selectAll = true;
                txtSelectAll.setText(getString(R.string.select_all));
                layout_compartirSeleccion.setBackgroundResource(R.drawable.bottom_cube_blanco);
                layout_compartirSeleccion.setEnabled(false);
            }

        }catch(Exception e)
        {
            L.p(e.getMessage());
        }
    }

    @Override
    public void goToVolver(View v) {
        try {
            L.p("goToVolver accionARealizar: " + accionARealizar);
            // Back navigation only works while the back arrow is visible. A hidden arrow makes
            // every tap a no-op, whatever accionARealizar holds.
            if(layout_volver.getVisibility() == View.VISIBLE){
                // A value of 2 means the product detail is showing. This branch returns to the
                // product list of the study. It then sets accionARealizar to 1 or 4, so the next
                // back press goes up one more level.
                if(accionARealizar == 2){//viene de un detalle de resultados
                    if(productoSel != null)
                        tituloHistorial.setText(productoSel.getNombre());

                    tituloHistorial.setTextSize(Util.getTituloTextSize(tituloHistorial.getText().toString()));

                    layout_volver.setVisibility(View.VISIBLE);
                    layout_flecha_derecha.setVisibility(View.GONE);
                    layout_boton_descargar.setVisibility(View.GONE);
                    layout_compartir_xml.setVisibility(View.GONE);
                    layout_compartirSeleccion.setVisibility(View.VISIBLE);

                    webview_comparativo.setVisibility(View.GONE);
                    listaEstudios.setVisibility(View.GONE);
                    if(ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL) {
                        listaDetalleEstudio.setVisibility(View.VISIBLE);
                        listaDetalleEstudioCompleta.setVisibility(View.GONE);
                    }else{
                        listaDetalleEstudio.setVisibility(View.GONE);
                        listaDetalleEstudioCompleta.setVisibility(View.VISIBLE);
                    }

                    // On tab 1 the next back press goes to the last visit (branch 1). On other
                    // tabs it goes to the study list (branch 4).
                    if (selectedTab == 1)
                        accionARealizar = 1;
                    else
                        accionARealizar = 4;

                }else if(accionARealizar == 1){//viene de ultimos resultados
                    tituloHistorial.setText(ctx.getString(R.string.ultima_visita));
                    tituloHistorial.setTextSize(Util.getTituloTextSize(tituloHistorial.getText().toString()));
                    tvEdad.setText(ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getPaciente().getEdad());
                    goTo01UltimaVisita(null);
                    productoSel = null;
                    layout_volver.setVisibility(View.GONE);
                    layout_flecha_derecha.setVisibility(View.GONE);
                    layout_boton_descargar.setVisibility(View.GONE);
                    layout_compartir_xml.setVisibility(View.GONE);
                    layout_compartirSeleccion.setVisibility(View.GONE);

                }else if(accionARealizar == 4){//viene de una grafica
                    goTo03Historial(null);
                    productoSel = null;
                    if(selectedTab == 1)
                        tituloHistorial.setText(ctx.getString(R.string.ultima_visita));
                    else
                        tituloHistorial.setText(ctx.getString(R.string.resultados));

                    tvEdad.setText(ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getPaciente().getEdad());

                    tituloHistorial.setTextSize(Util.getTituloTextSize(tituloHistorial.getText().toString()));

                    layout_volver.setVisibility(View.VISIBLE);
                    layout_flecha_derecha.setVisibility(View.GONE);
                    layout_boton_descargar.setVisibility(View.GONE);
                    layout_compartir_xml.setVisibility(View.GONE);
                    layout_compartirSeleccion.setVisibility(View.GONE);

                    webview_comparativo.setVisibility(View.GONE);
                    listaEstudios.setVisibility(View.GONE);
                    if(ConfigConstants.accede.getTemplate() == TemplateResultados.INDIVIDUAL) {
                        listaDetalleEstudio.setVisibility(View.VISIBLE);
                        listaDetalleEstudioCompleta.setVisibility(View.GONE);
                    }else{
                        listaDetalleEstudio.setVisibility(View.GONE);
                        listaDetalleEstudioCompleta.setVisibility(View.VISIBLE);
                    }

                    layout_01_ultima_visita.setVisibility(View.VISIBLE);
                    layout_03_estudios.setVisibility(View.GONE);
                    accionARealizar = 5;

                    if (selectedTab == 1){
                        goTo01UltimaVisita(null);
                    } else if (selectedTab == 3){
                        listaUltimaVisita.setVisibility(View.GONE);
                        listaUltimaVisitaCompleta.setVisibility(View.GONE);
                    }

                }else if(accionARealizar == 5 || accionARealizar == 3){//viene de varios estudios
                    tituloHistorial.setText(ctx.getString(R.string.estudios));
                    tituloHistorial.setTextSize(Util.getTituloTextSize(tituloHistorial.getText().toString()));

                    productoSel = null;

                    if (selectedTab == 1){
                        goTo01UltimaVisita(null);
                    } else {
                        goTo03Historial(null);
                        layout_volver.setVisibility(View.GONE);
                        layout_flecha_derecha.setVisibility(View.GONE);
                        layout_boton_descargar.setVisibility(View.GONE);
                        layout_compartir_xml.setVisibility(View.GONE);
                        layout_compartirSeleccion.setVisibility(View.GONE);
                    }

                    webview_comparativo.setVisibility(View.GONE);
                    listaEstudios.setVisibility(View.VISIBLE);
                    listaDetalleEstudio.setVisibility(View.GONE);
                    listaDetalleEstudioCompleta.setVisibility(View.GONE);
                    layout_boton_informe.setVisibility(View.GONE);

                }
            }
        }catch(Exception e){
            L.p(e.getMessage());
        }
    }

    @SuppressWarnings("serial")
    @Override
    public void update(Observable observable, Object data) {
        try {
            L.p("update("+observable+","+data+");");

            // update only works for MyModel observables. Any other observable throws a
            // ClassCastException, which the outer catch logs.
            MyModel myModelAux = (MyModel)observable;

            accionARealizar = myModelAux.getAccion();

            // The refresh only runs for the MEDICO access type. For other types, value 5 is stored
            // and nothing else happens.
            if(accionARealizar == 5){//refrescar datos

                if("MEDICO".equalsIgnoreCase(ConfigConstants.accede.getTipo())){
                    // A stored pending visit id (any non-empty string) hides the patients panel.
                    // cargarDatosMisEstudios later opens that visit directly.
                    String idPacientePdte = SettingsUtils.getIdVisitaPdte (ctx);
                    if (idPacientePdte.length() > 0)
                        layout_00_pacientes.setVisibility(View.GONE);

                    selectedTab = 1;

                    // The adapter and the selected visit are reset before the async filter runs.
                    // This way the refreshed list starts at visit 0, both here and in
                    // ConfigConstants.
                    adapterListaUltimaVisita = null;
                    visitaSeleccionada =  0;
                    ConfigConstants.visitaSeleccionada = visitaSeleccionada;

                    new FiltrarVisitasAsyncTask().execute();

                    // The patient name is written to all three headers only when both the access
                    // and the selected patient are set.
                    if(ConfigConstants.accede != null && ConfigConstants.pacienteSel != null){
                        String nombreApellido = Util.formatString(ConfigConstants.pacienteSel.getNombre() + " " + ConfigConstants.pacienteSel.getApellidoPaterno() + " " + ConfigConstants.pacienteSel.getApellidoMaterno());
                        dash_nombre_paciente.setText(nombreApellido);
                        tv_historial_nombre_paciente.setText(nombreApellido);
                        tv_nombre_paciente_compartir.setText(nombreApellido);
                    }
                }

            }else if(accionARealizar == 2){//ir al detalle del producto seleccionado

            }else if(accionARealizar == 3){//ir a pantalla con grafica
                Intent intent = new Intent(ctx, WebViewGraficaActivity.class);
                intent.putExtra("title", tituloHistorial.getText().toString());
                intent.putExtra("url", myModelAux.getUrl());

                startActivity(intent);

            }else if(accionARealizar == 18){//webview con grafica
                // After the chart task starts, accionARealizar is set to 4. The back arrow then
                // takes the "viene de una grafica" branch in goToVolver.
                new ShowWebViewHistoricoTask(accionARealizar, myModelAux.getUrl()).execute(ConfigConstants.accede.getIdUsuario(),  ConfigConstants.accede.getToken());
                layout_volver.setVisibility(View.VISIBLE);
                layout_flecha_derecha.setVisibility(View.GONE);
                layout_boton_descargar.setVisibility(View.GONE);
                layout_compartir_xml.setVisibility(View.GONE);
                layout_compartirSeleccion.setVisibility(View.GONE);
                accionARealizar = 4;

            }else if(accionARealizar == 4){//ir a pantalla con producto seleccionado, (gráfica, meta)
                if(listaProductosEstudioArray != null) {
                    for (int i = 0; i < listaProductosEstudioArray.size(); i++) {
                        Producto p = listaProductosEstudioArray.get(i);
                        // The product is matched by id, ignoring case, and the first match wins.
                        // If nothing matches, productoSel keeps its previous value and the detail
                        // is still shown.
                        if (p.getIdProducto().equalsIgnoreCase(myModelAux.getIdProducto())) {
                            ConfigConstants.productoSeleccionado = p.getIdProducto();
                            productoSel = p;
                            break;
                        }
                    }

                    mostrarDetalleProductoPadre();
                }

            }else if(accionARealizar == 14){//ir a detalle de resultado seleccionado en ultima visita
                mostrarDetalleProductoPadre();

            }else if(accionARealizar == 16){//descargar producto
                // Download, share and utility need a selected product with a type. Without one,
                // the event is ignored.
                if(productoSel != null && productoSel.getTipo() != null) {
                    idsCompartirResultados = productoSel.getIdProducto();
                    descargarProducto();
                }

            }else if(accionARealizar == 17){//compartir producto
                if(productoSel != null && productoSel.getTipo() != null) {
                    // The share option switches from the default list mode to single-product mode
                    // before the share screen opens.
                    COMPARTIR_OPCION_SEL = COMPARTIR_PRODUCTO_SEL;
                    idsCompartirResultados = productoSel.getIdProducto();
                    mostrarCompartirResultados();
                }

            }else if(accionARealizar == 19){//mostrar utilidad del producto
                if(productoSel != null && productoSel.getTipo() != null) {
                    launchDialog(getString(R.string.laboratorios_en_linea), productoSel.getUtilidad());
                }

            }else if(accionARealizar == 9){//activar notificacion de campaña seleccionado
                // For campaign events, getIdProducto carries the row position in
                // listaNotificacionesArray. Text that does not parse falls back to row 0. An index
                // out of range is caught by the outer catch.
                int position = 0;
                try{	position = Integer.parseInt(myModelAux.getIdProducto());}catch (Exception e) {}
                new ActivarNotificacionAsyncTask().execute(new Integer[]{position, listaNotificacionesArray.get(position).getIdCampania()});

            }else if(accionARealizar == 10){//desactivar notificacion de campaña seleccionado
                int position = 0;
                try{	position = Integer.parseInt(myModelAux.getIdProducto());}catch (Exception e) {}
                new DesactivarNotificacionAsyncTask().execute(new Integer[]{position, listaNotificacionesArray.get(position).getIdCampania()});

            }else if(accionARealizar == 11){//abrir dialogo para editar contacto
                launchCustomDialogContacto(ctx, getString(R.string.editar_contacto), 2, myModelAux.getIdProducto(), myModelAux.getTituloBarra());
                //myModelAux.getIdProducto(): email contacto anterior, myModelAux.getTituloBarra: alias contacto anterior

            }else if(accionARealizar == 12){//borrar todos los contactos frecuentes
                launchConfirmDialog(ctx.getString(R.string.laboratorios_en_linea), getString(R.string.desea_borrar_contactos_frecuentes), 7);

            }else if(accionARealizar == 20){//desambiguar Acceso
                Intent intent = new Intent(getApplicationContext(), DesambiguarAccedeActivity.class);
                startActivity(intent);
                // finish() removes this screen, so pressing back from the disambiguation screen
                // does not return here.
                finish();

            }else if(accionARealizar == 21){//mostrar calendario
                mostrarCalendario();

            }else if(accionARealizar == 22){//mostrar detalle del titulo seleccionado
                mostrarDetalleTituloPadre();

            }

        }catch(Exception e){
            L.p(e.getMessage());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showWebViewHistorico(int accion, String url){
        try {
            L.p("showWebViewHistorico url: " + url);

            // The WebView stays hidden while it is configured and cleared. It is shown only after
            // loadUrl, so stale content from the previous chart is never visible.
            webview_comparativo.setVisibility(View.GONE);
            webview_comparativo.getSettings().setJavaScriptEnabled(true);
            webview_comparativo.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webview_comparativo.getSettings().setBuiltInZoomControls(false);
            webview_comparativo.getSettings().setPluginState(WebSettings.PluginState.ON);
            webview_comparativo.getSettings().setLoadWithOverviewMode(true);
            webview_comparativo.getSettings().setAppCacheEnabled(false);
            webview_comparativo.getSettings().setDomStorageEnabled(true);

            webview_comparativo.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // isCalling marks a load in progress. onPageFinished resets it.
                    if (!isCalling) {
                        isCalling = true;
                    }
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // tel: links open the dialer and reload the page, so the WebView is not left
                    // on the tel: URL.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse(url));
                        startActivity(intent);
                        view.reload();
                        return true;

                    }else if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);

                    }else {
                        // Every other URL loads inside this WebView. The method always returns
                        // true, so the system browser never opens.
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The progress dialog is closed on finish and on errors, so a failed load does
                    // not leave it open.
                    closeProgressDialog();
                    isCalling = false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    System.out.println();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    closeProgressDialog();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    closeProgressDialog();
                    // The default WebViewClient handling cancels the load when there is an SSL
                    // error.
                    super.onReceivedSslError(view, handler, error);
                }
            });

            L.p("webView url: "+url);

            // History is cleared before the new URL loads, so WebView back navigation cannot reach
            // an earlier chart.
            webview_comparativo.clearHistory();

            webview_comparativo.clearView();

            webview_comparativo.loadUrl(url);

            webview_comparativo.setVisibility(View.VISIBLE);

        }catch(Exception e){
            L.p(e.getMessage());
        }
    }

    private void cargarDatosMisEstudios(){
        try {
            L.p("cargarDatosMisEstudios");

            listaEstudios.setAdapter(new SimpleAdapterVisita(ctx,listaEstudiosArray));

            listaEstudios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int posicion, long ident) {
                    // Row 0 is not a study and is ignored. Other rows map to listaEstudiosArray at
                    // position - 1.
                    if(posicion == 0){
                        //nada
                    }else{
                        posicion--;
                        estudioSel = listaEstudiosArray.get(posicion);
                        Visita vAux;

                        // ConfigConstants.visitaSeleccionada stores the index in the full list,
                        // not in the filtered list. For example, tapping row 3 gives filtered
                        // index 2. If that visit is at index 7 in listaEstudiosArrayFull, 7 is
                        // stored. If the id is not found, the filtered index is kept.
                        for(int i = 0; i < listaEstudiosArrayFull.size(); i++){
                            vAux = listaEstudiosArrayFull.get(i);
                            if(estudioSel.getIdVisita().equals(vAux.getIdVisita())){
                                posicion = i;
                                break;
                            }
                        }
                        ConfigConstants.visitaSeleccionada = posicion;

                        mostrarDetalleEstudio(estudioSel);
                    }
                }
            });

            webview_comparativo.setVisibility(View.GONE);
            listaEstudios.setVisibility(View.VISIBLE);
            listaDetalleEstudio.setVisibility(View.GONE);
            listaDetalleEstudioCompleta.setVisibility(View.GONE);
            ocultarTeclado();

            // When a pending visit id is stored, that study opens directly on tab 3. The loop does
            // not stop at a match, so the last matching visit is the one shown.
            String idVisitaPdte = SettingsUtils.getIdVisitaPdte (ctx);
            if(idVisitaPdte.length() > 0) {
                if (listaEstudiosArray != null) {
                    Visita visitaAux;
                    for (int i = 0; i < listaEstudiosArray.size(); i++) {
                        visitaAux = listaEstudiosArray.get(i);
                        if (idVisitaPdte.equalsIgnoreCase(visitaAux.getIdVisita())) {
                            estudioSel = visitaAux;
                            visitaSeleccionada = i;
                            ConfigConstants.visitaSeleccionada = visitaSeleccionada;
                            selectedTab = 3;
                            mostrarDetalleEstudio(estudioSel);
                        }
                    }
                }
            }

            // Setting 5 here means the back arrow and refresh events treat the current screen as
            // the study list.
            accionARealizar = 5;// refrescar lista de estudios

        }catch(Exception e){ L.p(e.getMessage());}
    }

    public void goToCancelar(View v){
        L.p("goToCancelar");

        // Only the grey overlay is hidden. Nothing else on the screen changes.
        fondo_gris_menu_perfil.setVisibility(View.GONE);
    }

}
