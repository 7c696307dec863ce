/*
 * Binds a list of Visita objects to rows of an Android list view, which calls getCount and then
 * getView for each visible position, passing back a recycled row when it has one. Each row shows a
 * formatted date, an id label and a delegation name, takes a rounded or square white background
 * from its position, and colors the date and picks a status icon from the visit's estado text. The
 * list is held by reference as given and can be swapped through setlistaVisitas. Each field is
 * filled inside its own try/catch that logs through L.p, so one bad value blanks that field
 * instead of aborting the row.
 */
package com.garvatix.resultados.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvatix.resultados.R;
import com.garvatix.resultados.beans.Visita;
import com.garvatix.resultados.enums.TipoCategoria;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;
import com.garvatix.resultados.webservices.Util;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SimpleAdapterVisita extends BaseAdapter {

    private Context                 ctx;
    private ArrayList<Visita>       listaVisitas;

    public SimpleAdapterVisita(Context ctx, ArrayList<Visita> listaVisitas) {
        this.ctx = ctx;
        this.listaVisitas = listaVisitas;
    }

    public Context getCtx() {
        return ctx;
    }

    public ArrayList<Visita> getlistaVisitas() {
        return listaVisitas;
    }

    public void setlistaVisitas(ArrayList<Visita> listaVisitas) {
        this.listaVisitas = listaVisitas;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never calls getItem or getView, which
        // would otherwise throw on the null list.
        return (listaVisitas == null ? 0 : listaVisitas.size());
    }

    @Override
    public Object getItem(int idx) {
        return listaVisitas.get(idx);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the id, so ids are not stable when the list changes order or
        // size.
        return id;
    }

    @Override
    public View getView(int indx, View row, ViewGroup parent) {
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflation only happens when there is no recycled row to reuse; with a null root the
            // layout's root layout attributes are not resolved against the parent.
            row = inflater.inflate(R.layout.simple_item_visita, null);
        }

        try {
            LinearLayout layout_visita = (LinearLayout) row.findViewById(R.id.layout_visita);
            AutofitTextView tv_fecha = (AutofitTextView) row.findViewById(R.id.tv_fecha_visita);
            AutofitTextView tv_id_visita = (AutofitTextView) row.findViewById(R.id.tv_id_visita);
            TextView tv_delegacion = (TextView) row.findViewById(R.id.tv_delegacion_visita);
            ImageView iv_estado = (ImageView) row.findViewById(R.id.iv_estado_visita);
            Visita visita = listaVisitas.get(indx);
            // Texts are cleared first because the row may be recycled from another visit; if a
            // formatter below throws, the field stays empty rather than showing the previous
            // visit's value.
            tv_fecha.setText("");
            tv_id_visita.setText("");
            tv_delegacion.setText("");
            try {
                // Only the first ten characters of fechaMuestra are formatted; a shorter or null
                // value throws, is logged, and leaves the date blank.
                tv_fecha.setText(Util.formatFechaPerfil(visita.getFechaMuestra().substring(0, 10)));
            } catch (Exception e) {
                L.p(e.toString());
            }

            try {
                tv_id_visita.setText(ctx.getString(R.string.txt_mis_estudios_id) + " " + visita.getIdVisita());
            } catch (Exception e) {
                L.p(e.toString());
            }
            try {
                tv_delegacion.setText(Util.formatString(visita.getDelegacion().getNombre()));
            } catch (Exception e) {
                L.p(e.toString());
            }
            // Rounded corners on the first and last rows of the list
            if (indx == 0) {
                // Index 0 is tested first, so a one-item list gets the rounded-top background
                // only.
                layout_visita.setBackgroundResource(R.drawable.round_top_blanco);
            } else if (listaVisitas.size() - 1 == indx) {
                // The last row (size minus one) gets rounded bottom corners; every row in between
                // gets the plain rectangle.
                layout_visita.setBackgroundResource(R.drawable.round_bottom_blanco);
            } else {
                layout_visita.setBackgroundResource(R.drawable.rect_blanco);
            }
            // Compared case-insensitively, so "completa" also matches; any other value falls to
            // the gray pending style, while a null estado throws into the outer catch, leaving the
            // icon and the id-visibility step untouched.
            if (visita.getEstado().equalsIgnoreCase("COMPLETA")) {
                tv_fecha.setTextColor(ctx.getResources().getColor(R.color.color_verde_fondo_login));
                iv_estado.setImageResource(R.drawable.estado_completo);
            } else if (visita.getEstado().equalsIgnoreCase("PARCIAL")) {
                tv_fecha.setTextColor(ctx.getResources().getColor(R.color.color_verde_tabs));
                iv_estado.setImageResource(R.drawable.estado_parcial);
            } else {
                tv_fecha.setTextColor(ctx.getResources().getColor(R.color.color_gray_registro));
                iv_estado.setImageResource(R.drawable.estado_pendiente);
            }

            // The id label is hidden when the stored category equals TipoCategoria.CHEQUEO,
            // ignoring case.
            if (SettingsUtils.getCategoria(ctx).equalsIgnoreCase(TipoCategoria.CHEQUEO.toString()))
                tv_id_visita.setVisibility(View.GONE);
        } catch (Exception exception) {
            // The outer catch logs the message, which may be null, and the partly filled row is
            // still returned.
            L.p(exception.getMessage());
        }

        return row;

    }

}
