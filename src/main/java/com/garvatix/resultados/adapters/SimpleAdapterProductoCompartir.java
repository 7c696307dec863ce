/*
 * Backs a list of checkable products in which one entry acts as select-all: the entry is
 * recognised by its id, while the syncing logic assumes it sits at index 0. The constructor fills
 * the static ConfigConstants.listaCheckEstudios with one unchecked CheckBox per product, and that
 * list, not the row views, holds the selection state. getView copies this state into each recycled
 * row and attaches a click listener that writes back to it and keeps entry 0 consistent with the
 * others.
 */
package com.garvatix.resultados.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvatix.resultados.R;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;

import java.util.ArrayList;

public class SimpleAdapterProductoCompartir extends BaseAdapter {

    private ArrayList<Producto> listaProductos;
    private Context appContext;
    public LinearLayout layout_compartirSeleccion;

    public SimpleAdapterProductoCompartir(Context context, ArrayList<Producto> listaProductos) {
        this.listaProductos = listaProductos;
        this.appContext = context;

        // The shared list is replaced on every construction, so it has one entry per product
        // passed here; setListaProductos does not resize it, so a new list must keep the same
        // length for getView's index lookups.
        ConfigConstants.listaCheckEstudios = new ArrayList<CheckBox>(listaProductos.size());
        for (int i = 0; i < listaProductos.size(); i++) {
            CheckBox checkboxAux = new CheckBox(context);
            checkboxAux.setChecked(false);
            ConfigConstants.listaCheckEstudios.add(checkboxAux);
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    public ArrayList<Producto> getListaProductos() {
        return listaProductos;
    }

    public void setListaProductos(ArrayList<Producto> listaProductos) {
        this.listaProductos = listaProductos;
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public int getCount() {
        return listaProductos.size();
    }

    @Override
    public Object getItem(int idx) {
        return listaProductos.get(idx);
    }

    @Override
    public long getItemId(int id) {
        // The position itself serves as the item id.
        return id;
    }

    @Override
    public View getView(final int indx, View convertView, ViewGroup par) {
        View view = convertView;
        // A new row is inflated only when no recycled view is given; a reused row keeps its
        // previous checked state and listener until they are overwritten below.
        if (view == null) {
            LayoutInflater viewInflater =
                    (LayoutInflater) appContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = viewInflater.inflate(R.layout.simple_item_producto_compartir, null);
        }
        try {

            final Producto producto = listaProductos.get(indx);


            LinearLayout layout_separador = (LinearLayout) view
                    .findViewById(R.id.layout_separador);
            // The separator shows only above the first row.
            if (indx == 0) {
                layout_separador.setVisibility(View.VISIBLE);
            } else {
                layout_separador.setVisibility(View.GONE);
            }


            final CheckBox checkProducto = (CheckBox) view.findViewById(R.id.checkProducto);

            TextView txProducto = (TextView) view
                    .findViewById(R.id.tvProducto);
            txProducto.setText(producto.getNombre());
            // Because row views are recycled, the checked state is taken from the shared list at
            // this position rather than left from the view.
            checkProducto.setChecked(ConfigConstants.listaCheckEstudios.get(indx).isChecked());
            // The product with id "-1" is the "select all" entry
            if (producto.getIdProducto().equals(ConfigConstants.SELECT_ALL)) {
                checkProducto.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                checkProducto.setTypeface(Typeface.DEFAULT);
            }

            checkProducto.setTag(producto.getTipo().toString());

            View.OnClickListener listenerCheck = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking select-all copies its new state to every entry, including index 0.
                    if (producto.getIdProducto().equals(ConfigConstants.SELECT_ALL)) {
                        for (int i = 0; i < ConfigConstants.listaCheckEstudios.size(); i++) {
                            ConfigConstants.listaCheckEstudios.get(i).setChecked(checkProducto.isChecked());
                        }
                    } else {
                        ConfigConstants.listaCheckEstudios.get(indx).setChecked(checkProducto.isChecked());
                        if (checkProducto.isChecked()) {
                            boolean estanTodosSellecionados = true;
                            // Starting at 1 skips the select-all entry; with four entries and
                            // indices 1 to 3 all checked, entry 0 becomes checked.
                            for (int i = 1; i < ConfigConstants.listaCheckEstudios.size(); i++) {
                                if (estanTodosSellecionados && !ConfigConstants.listaCheckEstudios.get(i).isChecked()) {
                                    estanTodosSellecionados = false;
                                }
                            }
                            if (estanTodosSellecionados) {
                                ConfigConstants.listaCheckEstudios.get(0).setChecked(true);
                            }

                        } else {
                            // Unchecking any single product clears the select-all entry.
                            ConfigConstants.listaCheckEstudios.get(0).setChecked(false);
                        }
                    }
                    // Redraws the rows so their checkboxes pick up the changed shared state.
                    notifyDataSetChanged();
                }
            };

            checkProducto.setOnClickListener(listenerCheck);
            notifyDataSetChanged();
        } catch (Exception e) {
            // Any exception, such as a position beyond the shared list, is only logged, and the
            // view is still returned.
            L.p(e.getMessage());
        }
        return view;
    }

}
