/*
 * Shows a list of Filtro beans as rows, each a checkbox labelled with the filter's name and ticked
 * when the filter is marked. Rows are inflated from appContext only when the list has no recycled
 * view to offer. Any error while binding a row is logged through L.p, and the row is returned as
 * it was.
 */
package com.garvatix.resultados.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.garvatix.resultados.R;
import com.garvatix.resultados.beans.Filtro;
import com.garvatix.resultados.util.L;

import java.util.ArrayList;

public class SimpleAdapterFiltroAvanzado extends BaseAdapter {

    public LinearLayout layout_compartirSeleccion;
    private Context appContext;
    /**
     * Held by reference. After setListaFiltros swaps it, the list only redraws once
     * notifyDataSetChanged is called.
     */
    private ArrayList<Filtro> listaFiltros;

    public SimpleAdapterFiltroAvanzado(Context appContext, ArrayList<Filtro> listaFiltros) {
        this.listaFiltros = listaFiltros;
        this.appContext = appContext;
    }

    public Context getAppContext() {

        return appContext;
    }

    public void setAppContext(Context appContext) {

        this.appContext = appContext;
    }

    public ArrayList<Filtro> getListaFiltros() {

        return listaFiltros;
    }

    public void setListaFiltros(ArrayList<Filtro> listaFiltros) {

        this.listaFiltros = listaFiltros;
    }

    @Override
    public int getCount() {

        return listaFiltros.size();
    }

    @Override
    public Object getItem(int position) {

        return listaFiltros.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the position, so the same filter gets a different id if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Inflating with a null parent means the layout_* attributes on the item's root element
        // are not applied.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.simple_item_filtro_avanzado, null);
        }
        try {
            Filtro filtro = listaFiltros.get(position);
            CheckBox checkFiltro = (CheckBox) view.findViewById(R.id.check_filtro_avanzado);
            checkFiltro.setText(filtro.getNombre());
            // Both states are set explicitly, because a recycled row would otherwise keep the
            // previous filter's tick.
            if (filtro.isMarcado()) {
                checkFiltro.setChecked(true);
            } else {
                checkFiltro.setChecked(false);
            }
        } catch (Exception e) {
            // Only the message is logged. A recycled row can then still show the text of the entry
            // it last displayed.
            L.p(e.getMessage());
        }
        return view;

    }

}
