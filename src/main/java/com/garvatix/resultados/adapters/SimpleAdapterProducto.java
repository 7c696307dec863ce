/*
 * Builds a two-level expandable list. Each group is a Producto, and its children are the Prueba
 * tests, which are shown only once the product is finished. A group row shows the product name,
 * the history, help, download and send buttons, and a background for its finished or expanded
 * state. A child row shows the test name, unit and reference text, its result coloured by level,
 * and a chart button when the test can be charted. Buttons report to the shared static
 * MenuPrincipal.model by setting an action, url and title and then calling changeSomething.
 * Buttons that need a URL build it from the user, patient and visit held in ConfigConstants at
 * click time, then hand it to GetWebViewAsyncTask.
 */
package com.garvatix.resultados.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.MenuPrincipal;
import com.garvatix.resultados.R;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.beans.Prueba;
import com.garvatix.resultados.util.BitmapUtils;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SimpleAdapterProducto extends BaseExpandableListAdapter {

    private Context ctx;
    private ArrayList<Producto> listaProductos;
    /**
     * These view fields are reassigned on every getChildView call, so they only ever point into
     * the child that was built last.
     */
    private TextView text;
    private TextView unidad_referencia_valor;
    private TextView valor_referencia_valor;

    private LinearLayout layout_comparativo;
    private LinearLayout layout_resultado_patologia;
    private LinearLayout layout_padre;
    private AutofitTextView resultado_patologia;

    public SimpleAdapterProducto(Context appContext, ArrayList<Producto> listaProductos) {
        this.listaProductos = listaProductos;
        this.ctx = appContext;

    }

    @Override
    public int getGroupCount() {

        return listaProductos.size();
    }

    /**
     * Cantidad de pruebas del producto, solo si esta finalizado
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // An unfinished product reports no children, so expanding it shows nothing. A finished
        // product must have a non-null getPruebas list.
        if (listaProductos.get(groupPosition).getFinalizada()) {
            return listaProductos.get(groupPosition).getPruebas().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {

        return listaProductos.get(groupPosition);
    }

    /**
     * pruebas
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // This indexes the tests directly without checking getFinalizada.
        return listaProductos.get(groupPosition).getPruebas().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // The child id is only the child's position, so ids repeat from one group to the next.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {

        // Returning false tells the list that these ids are positions and do not identify items.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Children cannot be selected. Their only interaction is the chart button's click
        // listener.
        return false;
    }

    /**
     * Genera vista para cada producto
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView = convertView;

        if (groupView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Group rows are recycled. That is why each state branch below sets the background,
            // the arrow and the button visibility explicitly.
            groupView = layoutInflater.inflate(R.layout.simple_item_producto, null);
        }

        try {

            LinearLayout linear_layout_item = (LinearLayout) groupView.findViewById(R.id.linear_layout_item);
            LinearLayout linearFlecha = (LinearLayout) groupView.findViewById(R.id.linearFlecha);
            LinearLayout layout_botones_cabecera_producto = (LinearLayout) groupView.findViewById(R.id.layout_botones_cabecera_producto);

            Producto producto = listaProductos.get(groupPosition);
            // This local variable hides the text field of the class. The group row never touches
            // the field.
            TextView text = (TextView) groupView.findViewById(R.id.tvItem);

            text.setText(producto.getNombre());

            LinearLayout layout_producto_boton_historial = (LinearLayout) groupView.findViewById(R.id.layout_producto_boton_historial);
            // The listener is set again on every bind, capturing the current groupPosition, so a
            // recycled row acts on the product it now shows.
            layout_producto_boton_historial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    L.p("onClick layout_producto_boton_historial");
                    //IdPaciente
                    String idUsuario = ConfigConstants.accede.getIdUsuario();
                    ConfigConstants.accede.getToken();
                    // The patient, visit and user are read from ConfigConstants when the button is
                    // clicked, not when the row was bound.
                    String idPaciente = ConfigConstants.pacienteSel.getIdPaciente();
                    // ConfigConstants.visitaSeleccionada must be a valid index into
                    // ConfigConstants.visitas, or this throws on click.
                    String idVisita = ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita();
                    String idProducto = listaProductos.get(groupPosition).getIdProducto();
                    String tituloBarra = Util.normalizarNombre(listaProductos.get(groupPosition).getNombre());
                    // The name order here is given name and then both surnames, which differs from
                    // the patient list.
                    String nombrePaciente = Util.formatString(ConfigConstants.pacienteSel.getNombre() + " " + ConfigConstants.pacienteSel.getApellidoPaterno() + " " + ConfigConstants.pacienteSel.getApellidoMaterno());
                    try {
                        // URLEncoder encodes the name as windows-1252 bytes and turns spaces into
                        // '+'. If encoding fails, the unencoded name goes into the URL.
                        nombrePaciente = URLEncoder.encode(nombrePaciente, "windows-1252");
                    } catch (Exception e) {
                        L.p(e.toString());
                    }
                    // The path is URL_Historico followed by idUsuario, the text ##token##, the
                    // user's tipo, idPaciente, idVisita, idProducto and the encoded name,
                    // separated by '/'.
                    String url = ConfigConstants.URL_Historico + "/" + idUsuario + "/##token##/" + ConfigConstants.accede.getTipo() + "/" + idPaciente + "/" + idVisita + "/" + idProducto + "/" + nombrePaciente;
                    new GetWebViewAsyncTask(MenuPrincipal.HISTORICO_INFORME_PRODUCTO, tituloBarra, url).execute();
                }
            });
            LinearLayout layout_producto_boton_ayuda = (LinearLayout) groupView.findViewById(R.id.layout_producto_boton_ayuda);
            // The help button is shown only when utilidad is non-null and non-empty. Its listener
            // is attached in either case.
            if (producto.getUtilidad() != null && !producto.getUtilidad().isEmpty()) {
                layout_producto_boton_ayuda.setVisibility(View.VISIBLE);
            } else {
                layout_producto_boton_ayuda.setVisibility(View.GONE);
            }
            layout_producto_boton_ayuda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    L.p("onClick layout_producto_boton_ayuda");
                    // The help, download and send handlers put only an action into the model. None
                    // of them records which product was tapped.
                    MenuPrincipal.model.setAccion(MenuPrincipal.AYUDA_INFORME_PRODUCTO);
                    MenuPrincipal.model.setUrl("");
                    MenuPrincipal.model.setTituloBarra("");
                    MenuPrincipal.model.changeSomething();
                }
            });

            LinearLayout layout_producto_boton_descargar = (LinearLayout) groupView.findViewById(R.id.layout_producto_boton_descargar);
            layout_producto_boton_descargar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    L.p("onClick layout_producto_boton_descargar");
                    MenuPrincipal.model.setAccion(MenuPrincipal.DESCARGAR_INFORME_PRODUCTO);
                    MenuPrincipal.model.setUrl("");
                    MenuPrincipal.model.setTituloBarra("");
                    MenuPrincipal.model.changeSomething();
                }
            });
            LinearLayout layout_producto_boton_enviar = (LinearLayout) groupView.findViewById(R.id.layout_producto_boton_enviar);
            layout_producto_boton_enviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    L.p("onClick layout_producto_boton_enviar");
                    MenuPrincipal.model.setAccion(MenuPrincipal.ENVIAR_INFORME_PRODUCTO);
                    MenuPrincipal.model.setUrl("");
                    MenuPrincipal.model.setTituloBarra("");
                    MenuPrincipal.model.changeSomething();
                }
            });

            // A '#' is added in front of the stored category colour, so a value such as "1A2B3C"
            // is parsed as "#1A2B3C". An unparsable value throws, and the catch skips all the
            // state styling below.
            int color = Color.parseColor("#" + SettingsUtils.getColorCategoria(ctx));
            // There are three states: finished and expanded shows the buttons and a down arrow;
            // finished and collapsed hides them and shows a right arrow; unfinished uses its own
            // background with the buttons hidden.
            if (producto.getFinalizada()) {
                if (isExpanded) {
                    linear_layout_item.setBackgroundResource(R.drawable.rect_estudio_desplegado);
                    linearFlecha.setBackgroundResource(R.drawable.flecha_abajo);
                    layout_botones_cabecera_producto.setVisibility(View.VISIBLE);
                } else {
                    LinearLayout linearLayoutAux = new LinearLayout(ctx);
                    linearLayoutAux.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
                    BitmapUtils.changeColorForDrawable(linearLayoutAux.getBackground(), color);
                    linear_layout_item.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
                    linearFlecha.setBackgroundResource(R.drawable.flecha_derecha);
                    layout_botones_cabecera_producto.setVisibility(View.GONE);
                }
            } else {
                linear_layout_item.setBackgroundResource(R.drawable.rect_estudio_no_finalizado);
                layout_botones_cabecera_producto.setVisibility(View.GONE);
                linearFlecha.setBackgroundResource(R.drawable.flecha_derecha);
            }


        } catch (Exception e) {
            // Any error is logged by message, and the partly bound group row is still returned.
            L.p(e.getMessage());
        }
        if (groupView == null) {
            L.p("NULL 5");
        }
        return groupView;
    }

    /**
     * Genera vista para cada prueba
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View childView;
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and every child is inflated fresh, so no state from an earlier
        // child needs to be reset.
        childView = layoutInflater.inflate(R.layout.me_verdetalle_item_list, null);

        try {
            LinearLayout layout_valorRefencia = (LinearLayout) childView.findViewById(R.id.layout_valorRefencia);
            LinearLayout layout_analitos = (LinearLayout) childView.findViewById(R.id.layout_analitos);
            LinearLayout layout_resultados = (LinearLayout) childView.findViewById(R.id.layout_resutlado);

            Prueba prueba = listaProductos.get(groupPosition).getPruebas().get(childPosition);
            // A test with a non-empty id shows its name, unit, reference and result. Otherwise
            // only the reference text is shown, in a separate layout.
            if (prueba.getIdPrueba() != null && prueba.getIdPrueba().length() > 0) {
                //Muestra y coloca el nombre de la prueba.
                layout_analitos.setVisibility(View.VISIBLE);
                layout_resultados.setVisibility(View.VISIBLE);
                layout_valorRefencia.setVisibility(View.GONE);

                text = (TextView) childView.findViewById(R.id.analitosId);
                text.setText(prueba.getNombre());

                unidad_referencia_valor = (TextView) childView.findViewById(R.id.unidad_referencia_valor);
                unidad_referencia_valor.setText(prueba.getUnidadMedida());

                valor_referencia_valor = (TextView) childView.findViewById(R.id.valor_referencia_valor);
                String referencia = "";

                if (prueba.getValorReferencia().getDescripcion() != null) {
                    try {
                        // Runs of whitespace, real line breaks included, are first collapsed to
                        // single spaces. Then each two-character sequence of backslash and n
                        // becomes a line separator, so "a\nb" written literally turns into two
                        // lines. If this fails, the reference stays empty.
                        referencia = prueba.getValorReferencia().getDescripcion().replaceAll("\\s+", " ").replace("\\n", System.getProperty("line.separator"));
                    } catch (Exception e) {
                    }

                    // The v_ref label is added only when the raw description does not already
                    // contain it, ignoring case. The text that is shown is the cleaned version.
                    if (prueba.getValorReferencia().getDescripcion().toLowerCase().contains(ctx.getString(R.string.v_ref).toLowerCase())) {
                        valor_referencia_valor.setText(referencia);
                    } else {
                        valor_referencia_valor.setText(ctx.getString(R.string.v_ref) + "\n" + referencia);
                    }
                }

                layout_resultado_patologia = (LinearLayout) childView.findViewById(R.id.layout_resultado_patologia);
                String resultPat = prueba.getResultado();
                resultado_patologia = (AutofitTextView) childView.findViewById(R.id.resultado_patologia);
                resultado_patologia.setText(resultPat);
                // colorea el resultado segun su nivel: 1-2 bajo/alto, 3-4 critico, otro normal
                int nivel = Util.calcularNivel(prueba.getNivel());
                switch (nivel) {
                    case 1:
                    case 2:
                        resultado_patologia.setTextColor(childView.getResources().getColor(R.color.color_texto_bajo_alto));
                        layout_resultado_patologia.setBackgroundResource(R.drawable.rect_estudio_bajo_alto);
                        break;
                    case 3:
                    case 4:
                        resultado_patologia.setTextColor(childView.getResources().getColor(R.color.color_blanco));
                        // For critical levels the background also depends on the logged-in user
                        // type: "PACIENTE", ignoring case, gets its own drawable.
                        if ("PACIENTE".equalsIgnoreCase(ConfigConstants.accede.getTipo())) {
                            layout_resultado_patologia.setBackgroundResource(R.drawable.rect_estudio_critico_paciente);
                        } else {
                            layout_resultado_patologia.setBackgroundResource(R.drawable.rect_estudio_critico);
                        }
                        break;
                    default:
                        resultado_patologia.setTextColor(childView.getResources().getColor(R.color.color_blanco));
                        layout_resultado_patologia.setBackgroundResource(R.drawable.rect_estudio_normal);
                        break;
                }

                layout_padre = (LinearLayout) childView.findViewById(R.id.layout_padre);
                /**
                 * si es false, se muestra el boton como inactivo
                 */
                layout_comparativo = (LinearLayout) childView.findViewById(R.id.layout_comparativo);
                // A chartable test gets a visible, enabled button with a listener. Otherwise the
                // button is hidden and disabled.
                if (prueba.getGraficable()) {
                    layout_comparativo.setVisibility(View.VISIBLE);
                    layout_comparativo.setEnabled(true);
                    layout_comparativo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String idUsuario = ConfigConstants.accede.getIdUsuario();
                            ConfigConstants.accede.getToken();
                            //IdPaciente
                            String idPaciente = ConfigConstants.pacienteSel.getIdPaciente();
                            String idVisita = ConfigConstants.visitas.get(ConfigConstants.visitaSeleccionada).getIdVisita();
                            String idProducto = listaProductos.get(groupPosition).getIdProducto();
                            // The test's id and name are looked up again from the list at click
                            // time, using the captured group and child positions.
                            String idPrueba = listaProductos.get(groupPosition).getPruebas().get(childPosition).getIdPrueba();
                            String tituloBarra = Util.normalizarNombre(listaProductos.get(groupPosition).getPruebas().get(childPosition).getNombre());

                            // The path is URL_Grafica followed by idUsuario, the text ##token##,
                            // idPaciente, idVisita, idProducto and idPrueba. Unlike the history
                            // URL, it has no tipo and no patient name.
                            String url = ConfigConstants.URL_Grafica + "/" + idUsuario + "/##token##/" + idPaciente + "/" + idVisita + "/" + idProducto + "/" + idPrueba;
                            new GetWebViewAsyncTask(MenuPrincipal.MOSTRAR_STATUS_COMPARATIVA_WEB, tituloBarra, url).execute();

                        }
                    });
                } else {
                    layout_comparativo.setVisibility(View.GONE);
                    layout_comparativo.setEnabled(false);
                }
            }
            /**
             * Caso de si no tiene datos, solo muestra el valor de refencia.
             */
            else {
                layout_analitos.setVisibility(View.GONE);
                layout_resultados.setVisibility(View.GONE);
                layout_valorRefencia.setVisibility(View.VISIBLE);
                valor_referencia_valor = (TextView) childView.findViewById(R.id.valor_referencia_solo);
                // This branch uses the raw description without the whitespace cleanup. A null
                // description throws here, and the row then shows only its inflated defaults.
                if (prueba.getValorReferencia().getDescripcion().toLowerCase().contains(ctx.getString(R.string.v_ref).toLowerCase())) {
                    valor_referencia_valor.setText(prueba.getValorReferencia().getDescripcion());
                } else {
                    valor_referencia_valor.setText(ctx.getString(R.string.v_ref) + "\n" + prueba.getValorReferencia().getDescripcion());
                }
            }


        } catch (Exception e) {

            // Errors are logged by message, and the child is returned with whatever had been set
            // before the failure.
            L.p(e.getMessage());
        }

        if (childView == null) {
            L.p("NULL 6");
        }
        return childView;
    }

    /**
     * Delivers a URL-based action in two steps. doInBackground stores the action, url and title in
     * the model. onPostExecute, which runs after it on the UI thread, then calls changeSomething,
     * so the model is complete before observers are told.
     */
    private class GetWebViewAsyncTask extends AsyncTask<String, Void, Void> {

        String url = "";
        /**
         * This default is always replaced by the constructor's argument.
         */
        int accion = MenuPrincipal.HISTORICO_INFORME_PRODUCTO;
        String title = "";

        protected GetWebViewAsyncTask(int accion, String title, String url) {
            this.accion = accion;
            this.title = title;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {

            // The model fields are written only for a non-empty url, and the check in
            // onPostExecute repeats the same condition.
            if (url != null && !url.isEmpty()) {
                L.p("url: " + url);
                MenuPrincipal.model.setAccion(accion);
                MenuPrincipal.model.setUrl(url);
                MenuPrincipal.model.setTituloBarra(title);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (url != null && !url.isEmpty()) {
                MenuPrincipal.model.changeSomething();
            } else {
                // An empty or null url shows the no_datos toast and leaves the model untouched.
                Toast.makeText(ctx, ctx.getString(R.string.no_datos), Toast.LENGTH_SHORT).show();
            }
        }

    }

}
