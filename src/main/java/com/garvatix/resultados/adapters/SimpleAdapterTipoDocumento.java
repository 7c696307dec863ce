/*
 * Adapts a list of TipoDocumento for an AdapterView. The count and items come straight from the
 * list and each row's id is its position. getView inflates a row only when no recycled view is
 * offered, then fills the row's two text views from the item at that position.
 */
package com.garvatix.resultados.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatix.resultados.R;
import com.garvatix.resultados.beans.TipoDocumento;
import com.garvatix.resultados.util.L;

import java.util.ArrayList;

/**
 * Document types of the selection dialog, one row each with its sigla and name, in list order.
 */
public class SimpleAdapterTipoDocumento extends BaseAdapter {

    private Context appContext;
    /**
     * Kept as the caller's own list, so getCount and getView read it live; a null list makes
     * getCount throw.
     */
    private ArrayList<TipoDocumento> listaTiposDocumento;

    public SimpleAdapterTipoDocumento(Context appContext, ArrayList<TipoDocumento> listaTiposDocumento) {
        this.listaTiposDocumento = listaTiposDocumento;
        this.appContext = appContext;
    }

    @Override
    public int getCount() {
        return listaTiposDocumento.size();
    }

    @Override
    public Object getItem(int position) {
        return listaTiposDocumento.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout params declared on the row layout's root
            // are not applied.
            view = layoutInflater.inflate(R.layout.simple_item_tipo_documento, null);
        }
        // Any failure while filling the row is logged and the view is returned as it is. Such
        // failures include a bad position, a missing view id or a null item, and a recycled row
        // may then keep an earlier item's text.
        try {
            TipoDocumento tipoDocumento = listaTiposDocumento.get(position);
            TextView tvSigla = (TextView) view.findViewById(R.id.sigla_tipo_documento);
            TextView tvNombre = (TextView) view.findViewById(R.id.nombre_tipo_documento);
            tvSigla.setText(tipoDocumento.getSigla());
            tvNombre.setText(tipoDocumento.getNombre());
        } catch (Exception e) {
            L.p(e.getMessage());
        }
        return view;
    }

}
