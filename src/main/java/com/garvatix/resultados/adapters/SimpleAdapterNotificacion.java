/*
 * Shows the user's campaign subscriptions as checkboxes, each labelled with the campaign name
 * formatted by Util.formatString and ticked according to getActiva. Ticking or unticking a row
 * does not change the bean here. Instead it writes an activate or deactivate action into the
 * shared static MenuPrincipal.model, together with the row position. It then calls
 * changeSomething, so the actual change is handled by whatever observes that model. The position
 * travels in the model's idProducto field as a string.
 */
package com.garvatix.resultados.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.garvatix.resultados.MenuPrincipal;
import com.garvatix.resultados.R;
import com.garvatix.resultados.beans.CampaniaUsuario;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;

import java.util.ArrayList;

public class SimpleAdapterNotificacion extends BaseAdapter {

    public LinearLayout layout_compartirSeleccion;
    private Context appContext;
    /**
     * The position sent by the listener indexes this list. The receiver must therefore look the
     * campaign up in the same list and order.
     */
    private ArrayList<CampaniaUsuario> listaNotificaciones;

    public SimpleAdapterNotificacion(Context appContext, ArrayList<CampaniaUsuario> listaNotificaciones) {
        this.listaNotificaciones = listaNotificaciones;
        this.appContext = appContext;
    }

    public Context getAppContext() {

        return appContext;
    }

    public void setAppContext(Context appContext) {

        this.appContext = appContext;
    }

    public ArrayList<CampaniaUsuario> getListaNotificaciones() {

        return listaNotificaciones;
    }

    public void setListaNotificaciones(ArrayList<CampaniaUsuario> listaNotificaciones) {

        this.listaNotificaciones = listaNotificaciones;
    }

    @Override
    public int getCount() {

        return listaNotificaciones.size();
    }

    @Override
    public Object getItem(int position) {

        return listaNotificaciones.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Rows are inflated only when there is no recycled view. A recycled view carries the
        // checkbox and the listener of the entry it showed before.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.simple_item_notificacion, null);
        }
        try {
            LinearLayout linearLayoutItemNotificacion = (LinearLayout) view.findViewById(R.id.linear_layout_item_notificacion);
            final CheckBox checkNotificacion = (CheckBox) view.findViewById(R.id.checkNotificacion);
            checkNotificacion.setText(Util.formatString(listaNotificaciones.get(position).getCampania().getNombre()));
            // The state is set in both branches so a recycled row does not keep another entry's
            // check, with the listener of the row's previous entry taken off first.
            checkNotificacion.setOnCheckedChangeListener(null);
            if (listaNotificaciones.get(position).getActiva()) {
                checkNotificacion.setChecked(true);
            } else {
                checkNotificacion.setChecked(false);
            }
            //listener del check
            checkNotificacion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The action starts as deactivate and switches to activate when the box is now
                    // ticked. For example, ticking an unticked row sends
                    // MOSTRAR_ACTIVAR_NOTIFICACION_PERFIL.
                    int accion = MenuPrincipal.MOSTRAR_DESACTIVAR_NOTIFICACION_PERFIL;
                    if (checkNotificacion.isChecked()) {
                        accion = MenuPrincipal.MOSTRAR_ACTIVAR_NOTIFICACION_PERFIL;
                    }
                    MenuPrincipal.model.setAccion(accion);
                    // The url and title are cleared, so the model carries no values from an
                    // earlier action alongside this one.
                    MenuPrincipal.model.setUrl("");
                    MenuPrincipal.model.setTituloBarra("");
                    // The row index is sent as text; row 3 sends "3".
                    MenuPrincipal.model.setIdProducto("" + position);
                    // changeSomething comes last, so every field above is already set when the
                    // model signals the change.
                    MenuPrincipal.model.changeSomething();

                }
            });
            notifyDataSetChanged();
        } catch (Exception e) {
            // Binding errors are logged by message only, and the view is returned as far as it was
            // bound.
            L.p(e.getMessage());
        }
        return view;

    }

}
