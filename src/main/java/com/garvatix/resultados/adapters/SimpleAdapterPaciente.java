/*
 * Shows patients as rows that together form one rounded card. The first row gets a rounded top,
 * the last a rounded bottom, and the rows between are plain rectangles. Each patient row shows the
 * name as "ApellidoPaterno ApellidoMaterno, Nombre" and the formatted date of the last visit. An
 * entry whose id equals ConfigConstants.MOSTRAR_MAS is drawn instead as a "show more" row with the
 * date hidden. Views are recycled, so every branch resets the visibility and background it
 * touches.
 */
package com.garvatix.resultados.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvatix.resultados.R;
import com.garvatix.resultados.beans.Paciente;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SimpleAdapterPaciente extends BaseAdapter {

    private Context ctx;
    /**
     * Held by reference. The first and last positions used for the rounded corners are computed
     * from this list's current size.
     */
    private ArrayList<Paciente> listaPacientes;

    public SimpleAdapterPaciente(Context appContext, ArrayList<Paciente> listaPacientes) {
        this.ctx = appContext;
        this.listaPacientes = listaPacientes;
    }

    public Context getCtx() {

        return ctx;
    }

    public void setCtx(Context ctx) {

        this.ctx = ctx;
    }

    public ArrayList<Paciente> getListaPacientes() {

        return listaPacientes;
    }

    public void setListaPacientes(ArrayList<Paciente> listaPacientes) {

        this.listaPacientes = listaPacientes;
    }

    @Override
    public int getCount() {

        return listaPacientes.size();
    }

    @Override
    public Object getItem(int position) {

        return listaPacientes.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the position, so it is not tied to a particular patient.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout_* attributes on the item's root
            // element are not applied.
            view = layoutInflater.inflate(R.layout.simple_item_paciente, null);
        }
        try {
            LinearLayout layout_paciente = (LinearLayout) view.findViewById(R.id.layout_paciente);
            LinearLayout layout_fecha = (LinearLayout) view.findViewById(R.id.layout_fecha);

            AutofitTextView tv_nombre_paciente = (AutofitTextView) view.findViewById(R.id.tv_nombre_paciente);
            TextView tv_fecha_paciente = (TextView) view.findViewById(R.id.tv_fecha_paciente);

            Paciente paciente = listaPacientes.get(position);

            // The id is compared case-insensitively. For this entry only the localized mostrar_mas
            // text is shown.
            if (ConfigConstants.MOSTRAR_MAS.equalsIgnoreCase(paciente.getIdPaciente())) {
                tv_nombre_paciente.setText(ctx.getString(R.string.mostrar_mas));
                layout_fecha.setVisibility(View.GONE);
            } else {
                // The result has the form "A B, C", where A and B are the surnames and C is the
                // given name. The whole string goes through Util.formatString.
                tv_nombre_paciente.setText(Util.formatString(paciente.getApellidoPaterno() + " " + paciente.getApellidoMaterno()
                        + ", " + paciente.getNombre()));

                // Only the first ten characters of fechaUltimaVisita are formatted. A shorter or
                // null value throws, and the catch below then leaves the date of a recycled row
                // visible.
                tv_fecha_paciente.setText(Util.formatFechaPerfil(paciente.getFechaUltimaVisita().substring(0, 10)));
                // Visibility is set again here because the row may have been a "show more" row
                // before, with the date hidden.
                layout_fecha.setVisibility(View.VISIBLE);
            }

            //cambiar la imagen de fondo segun la posicion en la lista
            if (position == 0) {
                // Position 0 is tested first, so a single-item list gets only the rounded top.
                layout_paciente.setBackgroundResource(R.drawable.round_top_blanco);
            } else {
                // The last index is size minus 1. With four patients, row 3 gets the rounded
                // bottom and rows 1 and 2 get the plain rectangle.
                if (listaPacientes.size() - 1 == position) {
                    layout_paciente.setBackgroundResource(R.drawable.round_bottom_blanco);

                } else {
                    layout_paciente.setBackgroundResource(R.drawable.rect_blanco);
                }
            }
        } catch (Exception e) {
            // Any error is logged by message, and the row keeps whatever it had already been
            // given.
            L.p(e.getMessage());
        }
        return view;
    }
}
