/*
 * Shows the signed-in doctor's patients as a paged ListView whose scrolling header holds the
 * doctor's name, a date range, a name search box and two filter buttons. goToBuscarPacientes
 * collects the header fields, the paging offset and the marked advanced filters into ten strings
 * for FiltrarPacientesAsyncTask, which calls WebServicesManager.filtrar in the background and
 * appends the returned patients on the UI thread. listaPacientesArray, ultimoResultadoBusqueda and
 * listaFiltrosArray are shared by these paths, and listaFiltrosArray is kept in step with the
 * filters held in ConfigConstants.accede. Screen changes are requested by setting fields on
 * MenuPrincipal.model and then calling changeSomething. inicializaPacientes, run from
 * onCreateView, must bind the views before any search or filter method is called.
 */
package com.garvatix.resultados;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.resultados.adapters.SimpleAdapterFiltroAvanzado;
import com.garvatix.resultados.adapters.SimpleAdapterPaciente;
import com.garvatix.resultados.beans.Filtrar;
import com.garvatix.resultados.beans.Filtro;
import com.garvatix.resultados.beans.Medico;
import com.garvatix.resultados.beans.Paciente;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;

import java.util.ArrayList;

/**
 * Use the {@link PacientesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PacientesFragment extends Fragment_Base {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filter row height before scaling; calcularAlturaListadoFiltrosAvanzados multiplies it by
     * scaledDensity, and it is also passed with the separator size to MenuPrincipal.ajustarLista.
     */
    public static final int TAM_FILA_FILTROS_AVANZADOS = 50;
    public static final int TAM_SEPARADOR_FILTROS_AVANZADOS = 1;

    /**
     * Cached inflated layout; onCreateView hands it back when it exists, so the header fields,
     * loaded rows and listeners survive view recreation and inicializaPacientes runs once per
     * fragment instance.
     */
    private ViewGroup rootView = null;
    private String mParam1;
    private String mParam2;
    private Context ctx;
    private ImageView img_pacientes_boton_filtros;
    private ImageView img_pacientes_boton_filtros_avanzados;
    private LinearLayout layout_pacientes_filtros;
    private LinearLayout layout_pacientes_boton_filtros;

    private LinearLayout layout_pacientes_boton_filtros_avanzados;
    private LinearLayout layout_pacientes_borde_boton_filtros;
    private LinearLayout layout_pacientes_boton_filtros_separador;
    private LinearLayout layout_00_pacientes;
    private SimpleAdapterPaciente simpleAdapterPaciente;
    private View headerView;
    protected TextView tv_pacientes_nombre_paciente;
    protected TextView tvDesdePacientes;
    protected  TextView tvHastaPacientes;
    private EditText etNombreUsuario;
    private ListView listaPacientes;
    /**
     * The same list object is given to simpleAdapterPaciente, so every add, remove or clear must
     * be followed by notifyDataSetChanged; after a partial page its last entry is a row whose id
     * equals ConfigConstants.MOSTRAR_MAS.
     */
    private ArrayList<Paciente> listaPacientesArray = new ArrayList<Paciente>();
    /**
     * Paging offset sent as ultimoResultado; borrarListado resets it to 0 and each OK response
     * sets it from getUltimo, e.g. a first page answering ultimo 100 makes the next request send
     * "100".
     */
    protected int ultimoResultadoBusqueda = 0;
    private ListView listaFiltros;
    private SimpleAdapterFiltroAvanzado adapterFiltros;
    /**
     * Page size, sent as the string "100" in every request.
     */
    private final int CANTIDAD_RESULTADOS = 100;

    /**
     * Working copy of the advanced filters, index-aligned with
     * ConfigConstants.accede.getFiltros(); the dialog edits only this copy, and only its accept
     * button writes the marks back, so cancelling discards the toggles.
     */
    private ArrayList<Filtro> listaFiltrosArray = new ArrayList<Filtro>();

    private OnFragmentInteractionListener mListener;

    public PacientesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PacientesFragment.
     */
    public static PacientesFragment newInstance(String param1, String param2) {
        PacientesFragment fragment = new PacientesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView;

        // Reusing the cached view keeps the existing header and list instead of inflating a second
        // copy and attaching duplicate listeners.
        if (this.rootView != null) {
            rootView = this.rootView;
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pacientes, container, false);
            this.rootView = rootView;
            inicializaPacientes();
        }
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // ctx is used for inflating the header, toasts, settings and the dialog; onAttach runs
        // before onCreateView, so it is set before inicializaPacientes needs it.
        ctx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void goToAtras() {
        L.p("PacientesFragment goToAtras");


    }

    public void restablecerPantalla() {
        L.p("PacientesFragment restablecerPantalla");
        if (this.rootView == null) {
        }

    }

    public void actualizarEstadoBotonAtras() {
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private void inicializaPacientes() {
        L.p("PacientesFragment inicializaPacientes");

        // The header is inflated without a parent and added with addHeaderView, so it scrolls with
        // the rows and takes list position 0.
        headerView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_pacientes, null, false);

        tv_pacientes_nombre_paciente = (TextView)headerView.findViewById(R.id.tv_pacientes_nombre_paciente);
        tvDesdePacientes = (TextView)headerView.findViewById(R.id.tvDesdePacientes);
        tvHastaPacientes = (TextView)headerView.findViewById(R.id.tvHastaPacientes);
        etNombreUsuario = (EditText)headerView.findViewById(R.id.etNombreUsuario);
        tvDesdePacientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the start date as the calendar's target before setting the action, so the
                // model's observer sees a complete request when changeSomething fires.
                MenuPrincipal.DATE_CURRENT = MenuPrincipal.DATE_DESDE;
                MenuPrincipal.model.setAccion(MenuPrincipal.MOSTRAR_CALENDARIO);
                MenuPrincipal.model.setUrl("");
                MenuPrincipal.model.setTituloBarra("");
                MenuPrincipal.model.changeSomething();
            }
        });

        tvHastaPacientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the start field, but targets the end date.
                MenuPrincipal.DATE_CURRENT = MenuPrincipal.DATE_HASTA;
                MenuPrincipal.model.setAccion(MenuPrincipal.MOSTRAR_CALENDARIO);
                MenuPrincipal.model.setUrl("");
                MenuPrincipal.model.setTituloBarra("");
                MenuPrincipal.model.changeSomething();
            }
        });

        listaPacientes = (ListView)rootView.findViewById(R.id.listaPacientes);
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        listaPacientes.addHeaderView(headerView);
        simpleAdapterPaciente = new SimpleAdapterPaciente(ctx, listaPacientesArray);
        listaPacientes.setAdapter(simpleAdapterPaciente);
        listaPacientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long ident) {
                // position 0 is the header view
                if (position!= 0) {
                    // Converts the list position into an array index by skipping the header, e.g.
                    // tapping the first patient gives position 1 and index 0.
                    position = position -1;
                    // pacienteSel is assigned before the load-more check, so it also takes the
                    // load-more row when that row is tapped.
                    ConfigConstants.pacienteSel = listaPacientesArray.get(position);
                    // "-99999999" marks the row that loads more results
                    if (ConfigConstants.MOSTRAR_MAS.equalsIgnoreCase(listaPacientesArray.get(position).getIdPaciente())) {
                        // Removes the load-more row, which is always the last entry because
                        // onPostExecute appends it after a page, then searches again from
                        // ultimoResultadoBusqueda so the next page is appended.
                        listaPacientesArray.remove(listaPacientesArray.size() - 1);
                        simpleAdapterPaciente.notifyDataSetChanged();
                        goToBuscarPacientes(view);
                    } else {
                        // A real patient row opens the study list for the patient just stored in
                        // pacienteSel.
                        MenuPrincipal.model.setAccion(MenuPrincipal.MOSTRAR_LISTA_ESTUDIOS);
                        MenuPrincipal.model.setUrl("");
                        MenuPrincipal.model.setTituloBarra("");
                        MenuPrincipal.model.changeSomething();
                    }

                }


            }
        });

        layout_00_pacientes = (LinearLayout)rootView.findViewById(R.id.layout_00_pacientes);
        layout_pacientes_filtros = (LinearLayout)headerView.findViewById(R.id.layout_pacientes_filtros);
        layout_pacientes_borde_boton_filtros = (LinearLayout)headerView.findViewById(R.id.layout_pacientes_borde_boton_filtros);
        layout_pacientes_boton_filtros = (LinearLayout)headerView.findViewById(R.id.layout_pacientes_boton_filtros);
        layout_pacientes_boton_filtros_separador = (LinearLayout)headerView.findViewById(R.id.layout_pacientes_boton_filtros_separador);
        img_pacientes_boton_filtros = (ImageView)headerView.findViewById(R.id.img_pacientes_boton_filtros);
        layout_pacientes_boton_filtros_avanzados = (LinearLayout)headerView.findViewById(R.id.layout_pacientes_boton_filtros_avanzados);
        img_pacientes_boton_filtros_avanzados = (ImageView)headerView.findViewById(R.id.img_pacientes_boton_filtros_avanzados);

        Medico medico = ConfigConstants.accede.getMedico();
        // Joins the first name and both surnames with spaces and formats the result for the header
        // title.
        String nombreMedico = Util.formatString(medico.getNombre()+" "+medico.getApellidoPaterno()+" "+medico.getApellidoMaterno());
        tv_pacientes_nombre_paciente.setText(nombreMedico);
        tvDesdePacientes.setText("");
        tvHastaPacientes.setText("");
        etNombreUsuario.setText("");

        if (ConfigConstants.accede!=null) {
            if (ConfigConstants.accede.getFiltros() != null) {
                for (int i = 0; i < ConfigConstants.accede.getFiltros().size(); i++) {
                    // Builds new Filtro objects from each filter's id, name and mark, so dialog
                    // toggles do not change the accede filters until they are accepted.
                    listaFiltrosArray.add(new Filtro(ConfigConstants.accede.getFiltros().get(i).getIdFiltro(), ConfigConstants.accede.getFiltros().get(i).getNombre(), ConfigConstants.accede.getFiltros().get(i).isMarcado()));
                }
            }
        }
    }

    public void goToBuscarPacientes(View v) {
        L.p("goToBuscarPacientes");
        // Hides the keyboard and closes an open filter panel before the search runs.
        ocultarTeclado();

        if (layout_pacientes_filtros.getVisibility() == View.VISIBLE){
            goToFiltrosPacientes(v);
        }

        String token = ConfigConstants.token;
        String idUsuario = ConfigConstants.accede.getIdUsuario();
        String idMedico = ConfigConstants.accede.getMedico().getIdMedico();
        String nombreUsuario = etNombreUsuario.getText().toString();
        String fechaDesde = tvDesdePacientes.getText().toString();
        String fechaHasta = tvHastaPacientes.getText().toString();
        String idPaciente = "";
        String ultimoResultado = ultimoResultadoBusqueda +"";
        String cantidadResultados = CANTIDAD_RESULTADOS+"";
        String filtrosAvanzados ="";
        // A pending patient id from settings; when not empty it is sent as idPaciente, and
        // onPostExecute later opens that patient directly.
        String idPacientePendiente =  SettingsUtils.getIdPacientePdte(ctx);

        if (ConfigConstants.accede!=null) {
            if (ConfigConstants.accede.getFiltros() != null) {
                for (int i = 0; i < ConfigConstants.accede.getFiltros().size(); i++) {
                    // Copies the committed marks from accede over the working copy first, so
                    // toggles from a cancelled dialog never reach the query.
                    listaFiltrosArray.get(i).setMarcado(ConfigConstants.accede.getFiltros().get(i).isMarcado());
                }
                for (int i = 0; i < listaFiltrosArray.size(); i++) {
                    if (listaFiltrosArray.get(i).isMarcado()) {
                        // Joins the marked ids with commas, e.g. marked filters 3 and 7 give
                        // "3,7," and the trailing comma is then cut to "3,7".
                        filtrosAvanzados += listaFiltrosArray.get(i).getIdFiltro() + ",";
                    }
                }
                if (filtrosAvanzados!= null && filtrosAvanzados.length()>0) {
                    if (filtrosAvanzados.charAt(filtrosAvanzados.length() - 1) == ',') {
                        filtrosAvanzados = filtrosAvanzados.substring(0, filtrosAvanzados.length() - 1);
                    }
                }
            }
        }
        // The advanced filter button shows its active look only when at least one filter id was
        // collected.
        if (filtrosAvanzados!= null && filtrosAvanzados.length()>0) {
            activarBotonFiltrosAvanzadosActivo(true);
        } else {
            activarBotonFiltrosAvanzadosActivo(false);
        }

        // When Util.compararFechas rejects the pair, only a toast is shown; no request is made and
        // the list stays as it was.
        if ((Util.compararFechas(fechaDesde, fechaHasta))) {
            if (idPacientePendiente.length()>0) {
                idPaciente = idPacientePendiente;
            }

            // The argument order must match the indices read in doInBackground, params[0] through
            // params[9].
            new PacientesFragment.FiltrarPacientesAsyncTask().execute(idUsuario, token, idMedico, nombreUsuario, fechaDesde, fechaHasta, idPaciente, ultimoResultado,cantidadResultados, filtrosAvanzados);
        } else {
            Toast.makeText(ctx, getString(R.string.fechas_no_validas), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Empties the rows and resets the offset so the next search asks for the first page again.
     */
    public void borrarListado() {
        listaPacientesArray.clear();
        ultimoResultadoBusqueda = 0;
        simpleAdapterPaciente.notifyDataSetChanged();
    }
    public void goToLimpiarPacientes(View v) {
        L.p("goToLimpiarPacientes");
        // Clears and reloads if any field has text or the list is empty; with all fields empty and
        // rows already loaded it does nothing, since a reload would fetch the same unfiltered
        // first page.
        if (!tvDesdePacientes.getText().toString().isEmpty() || !tvHastaPacientes.getText().toString().isEmpty() || !etNombreUsuario.getText().toString().isEmpty() || listaPacientesArray.size() <= 0) {
            tvDesdePacientes.setText("");
            tvHastaPacientes.setText("");
            etNombreUsuario.setText("");
            borrarListado();
            goToBuscarPacientes(null);
        }
    }

    public void cargarListadoPacientes() {
        L.p("cargarListadoPacientes");
        // Loads only when nothing is shown yet, so returning to the screen keeps the current rows
        // and paging offset.
        if (listaPacientesArray==null || listaPacientesArray.size()==0){
            borrarListado();
            goToBuscarPacientes(null);
        }
    }


    public void goToMostrarFiltrosAvanzados(View v) {
        L.p("goToMostrarFiltrosAvanzados");
        ocultarTeclado();

        // Restores the committed marks before opening the dialog, so a new dialog starts from the
        // accepted state and not from an earlier cancelled one.
        if (ConfigConstants.accede.getFiltros() != null) {
            for (int i = 0; i < ConfigConstants.accede.getFiltros().size(); i++) {
                listaFiltrosArray.get(i).setMarcado(ConfigConstants.accede.getFiltros().get(i).isMarcado());
            }
        }

        launchCustomDialogFiltrosAvanzados(ctx);
    }
    public void goToFiltrosPacientes(View v) {
        L.p("goToFiltrosPacientes");

        // Toggles the filter panel: when open, the border and separator are shown and the button
        // is squared off with a white icon; when closed, it is rounded with a blue icon.
        if (layout_pacientes_filtros.getVisibility() == View.VISIBLE){
            layout_pacientes_filtros.setVisibility(View.GONE);
            layout_pacientes_borde_boton_filtros.setVisibility(View.GONE);
            layout_pacientes_boton_filtros_separador.setVisibility(View.GONE);
            layout_pacientes_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_rounded);
            img_pacientes_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_azul);
        } else {
            layout_pacientes_filtros.setVisibility(View.VISIBLE);
            layout_pacientes_borde_boton_filtros.setVisibility(View.VISIBLE);
            layout_pacientes_boton_filtros_separador.setVisibility(View.VISIBLE);
            layout_pacientes_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_no_rounded);
            img_pacientes_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_blanco);;
        }
    }

    public void launchCustomDialogFiltrosAvanzados(Context ctx) {

        try {
            // A new dialog is built on every call, and listaFiltros and adapterFiltros are
            // reassigned to the new one each time.
            final Dialog dialog = new Dialog(ctx, R.style.cust_dialog);
            dialog.setContentView(R.layout.custom_alert_filtros_avanzados);
            dialog.setTitle(R.string.busqueda_avanzada);
            dialog.getWindow().setBackgroundDrawableResource(R.color.color_gris_fondo);
            dialog.setCancelable(true);

            listaFiltros = (ListView) dialog.findViewById(R.id.lv_filtros_avanzados);

            // Sizing uses the current height of layout_00_pacientes, so it depends on that layout
            // having been measured.
            calcularAlturaListadoFiltrosAvanzados();

            adapterFiltros = new SimpleAdapterFiltroAvanzado(ctx, listaFiltrosArray);
            listaFiltros.setAdapter(adapterFiltros);
            listaFiltros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long ident) {
                    // Tapping a row flips only the working copy's mark and redraws the list.
                    if (listaFiltrosArray.get(position).isMarcado()){
                        listaFiltrosArray.get(position).setMarcado(false);
                    } else {                        listaFiltrosArray.get(position).setMarcado(true);                    }
                    adapterFiltros.notifyDataSetChanged();
                }
            });

            Button dialogCancelarButton = (Button)dialog.findViewById(R.id.btn_cancelar_custom_alert_filtros);
            // if decline button is clicked, close the custom dialog
            dialogCancelarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button dialogAceptarButton = (Button)dialog.findViewById(R.id.btn_filtrar_custom_alert_filtros);
            dialogAceptarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accept writes each mark back to accede by index, then clears the list and
                    // searches from offset 0, so goToBuscarPacientes reads the new marks.
                    dialog.dismiss();
                    if (listaFiltrosArray!= null) {
                        for (int i = 0; i < listaFiltrosArray.size(); i++) {
                            ConfigConstants.accede.getFiltros().get(i).setMarcado(listaFiltrosArray.get(i).isMarcado());
                        }
                    }

                    borrarListado();
                    goToBuscarPacientes(null);
                }
            });
            dialog.show();

        } catch (Exception e) {
            // Any failure while building or showing the dialog is only logged, and no dialog
            // appears.
            L.p(e.toString());
        }
    }
    /**
     * Example with scaledDensity 2 and a 1000 px screen area: the header and buttons take 260 px,
     * leaving 740 px, and 70% of that is 518 px; 5 filters need 500 px and all 5 rows are shown,
     * while 10 filters need 1000 px, which is capped to 518 px, giving 518 / 100 = 5 rows.
     */
    private void calcularAlturaListadoFiltrosAvanzados() {

        //Calculo el tamaño que necesita
        int alturaLista = (int) (listaFiltrosArray.size() * TAM_FILA_FILTROS_AVANZADOS * MenuPrincipal.dm.scaledDensity);

        //Tamaño del encabezado + Linea inferior + Botones
        int alturaEncabezadoYBotones = (int) (130 * MenuPrincipal.dm.scaledDensity);

        //Calculo el tamaño máximo que se utilizará
        int alturaPantalla = layout_00_pacientes.getHeight()
                - alturaEncabezadoYBotones;

        //Por defecto será el máximo de celdas
        int alturaEnNumeroDeCeldas = listaFiltrosArray.size();

        //Calculamos el número de celdas
        if (alturaLista > alturaPantalla * 0.70) {
            // Above the cap, the height is reduced to 70% of the free space and the row count
            // becomes how many whole scaled rows fit in it.
            alturaLista =  (int) (alturaPantalla * 0.70);


            alturaEnNumeroDeCeldas = alturaLista / (int) (TAM_FILA_FILTROS_AVANZADOS * MenuPrincipal.dm.scaledDensity);

        }

        // The row count and the unscaled row and separator sizes are handed to
        // MenuPrincipal.ajustarLista to size the dialog list.
        MenuPrincipal.ajustarLista(alturaEnNumeroDeCeldas, listaFiltros, TAM_FILA_FILTROS_AVANZADOS, TAM_SEPARADOR_FILTROS_AVANZADOS);

    }

    /**
     * Switches the advanced filter button between its active and inactive background and icon.
     */
    private void activarBotonFiltrosAvanzadosActivo(boolean isFiltroActivo) {

        if (isFiltroActivo){
            layout_pacientes_boton_filtros_avanzados.setBackgroundResource(R.drawable.rect_button_avanced_filter_rounded);
            img_pacientes_boton_filtros_avanzados.setImageResource(R.drawable.icono1);
        } else {
            layout_pacientes_boton_filtros_avanzados.setBackgroundResource(R.drawable.rect_button_filter_rounded);
            img_pacientes_boton_filtros_avanzados.setImageResource(R.drawable.icono2);
        }
    }
    /**
     * Tarea asíncrona para filtrar pacientes
     */
    private class FiltrarPacientesAsyncTask extends AsyncTask<String, Void, Void> {

        /**
         * Carries the response from doInBackground to onPostExecute because the task's result type
         * is Void; it stays null if the request throws.
         */
        Filtrar filtrar;

        @Override
        protected void onPreExecute() {

            // The loading dialog is shown only while the activity is not finishing.
            if (!getActivity().isFinishing()) {
                showLoadingDialog(getString(R.string.txt_loading));
            }
        }


        @Override
        protected Void doInBackground(String... params) {
            try {
                String idUsuario = params[0];
                String token = params[1];
                String idMedico = params[2];
                String nombreUsuario = params[3];
                String fechaDesde = params[4];
                String fechaHasta = params[5];
                String idPaciente = params[6];
                String ultimoResultado = params[7];
                String cantidadResultados = params[8];
                String filtrosAvanzados = params[9];

                // The network call runs off the UI thread; any exception is logged and leaves
                // filtrar null, which onPostExecute reports as no connection.
                filtrar = WebServicesManager.filtrar(ctx,idUsuario, token, idMedico,nombreUsuario,fechaDesde,fechaHasta,idPaciente,ultimoResultado,cantidadResultados,filtrosAvanzados);

            } catch (Exception e) {
                L.p(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                // The progress dialog is closed first so it goes away in every branch, including
                // failures.
                closeProgressDialog();
                if (filtrar == null) {
                    //Muestra mensaje de error de no conexion
                    Toast.makeText(ctx, getString(R.string.no_conexion), Toast.LENGTH_SHORT).show();
                } else if (filtrar.getCode() == ConfigConstants.SESSION_EXPIRED) {
                    //Vuelvo a loguar al usuario
                    Util.sesionExpiredDoAutologin();
                } else {
                    // A total of zero only adds a toast; an OK result is still processed and the
                    // adapter refreshed.
                    if (filtrar.getTotal() == 0){
                        Toast.makeText(ctx, getString(R.string.no_encontrado_pacientes), Toast.LENGTH_SHORT).show();
                    }
                    if (filtrar.getResult().equalsIgnoreCase("OK")) {
                        // Stores the server's offset so the next load-more request continues after
                        // the rows just received.
                        ultimoResultadoBusqueda = filtrar.getUltimo();
                        if (filtrar.getRegistros() != null) {
                            for (int i = 0 ; i < filtrar.getRegistros().size(); i++){
                                listaPacientesArray.add(filtrar.getRegistros().get(i));
                            }
                            // more results pending: append the "load more" row
                            if (filtrar.getUltimo() < filtrar.getTotal()) {
                                Paciente pAux = new Paciente();
                                pAux.setIdPaciente(ConfigConstants.MOSTRAR_MAS);
                                pAux.setFechaUltimaVisita("01/01/1970 00:00:00");
                                listaPacientesArray.add(pAux);
                            }
                            // Scans all loaded rows for the pending id; on a match it selects that
                            // patient, clears the pending id so it opens only once, and goes to
                            // the study list.
                            String idPacientePdte = SettingsUtils.getIdPacientePdte(ctx);
                            if (idPacientePdte.length()>0 && listaPacientesArray != null) {
                                for (int i = 0; i < listaPacientesArray.size(); i++) {
                                    Paciente pacienteAux = listaPacientesArray.get(i);
                                    if (idPacientePdte.equalsIgnoreCase(pacienteAux.getIdPaciente())) {
                                        ConfigConstants.pacienteSel = listaPacientesArray.get(i);
                                        SettingsUtils.setIdPacientePdte(ctx, "");
                                        MenuPrincipal.model.setAccion(MenuPrincipal.MOSTRAR_LISTA_ESTUDIOS);
                                        MenuPrincipal.model.setUrl("");
                                        MenuPrincipal.model.setTituloBarra("");
                                        MenuPrincipal.model.changeSomething();
                                    }
                                }
                            }
                        }
                    } else {
                        // A result other than OK shows the server's error text and adds no rows.
                        Toast.makeText(ctx, filtrar.getError(), Toast.LENGTH_SHORT).show();
                    }
                    // Refreshes the list for every response that is neither null nor an expired
                    // session, covering rows added above.
                    simpleAdapterPaciente.notifyDataSetChanged();
                }
            } catch (Exception e) {
                L.p( e.getMessage());
            }
        }
    }
}
