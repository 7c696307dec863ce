/*
 * Shows listaTitulos as an expandable list in which each Titulo is a group and its getTextos
 * entries are its children. A group row is either a fixed header (siempreVisible: uppercase,
 * header color, no arrow, transparent background) or an expandable title whose arrow and
 * background follow the expanded state. A child row inflates a layout with three sections and
 * shows only the one matching the row's type, prefixed with a bullet when flagged.
 */
package com.garvatix.resultados.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvatix.resultados.R;
import com.garvatix.resultados.beans.Texto;
import com.garvatix.resultados.beans.Titulo;
import com.garvatix.resultados.enums.TipoFila;
import com.garvatix.resultados.util.BitmapUtils;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;

import java.util.ArrayList;

public class SimpleAdapterChequeoPreventivo extends BaseExpandableListAdapter {

	/**
	 * Group and child order come straight from this list. The positions used as ids stay
	 * meaningful only while the list is unchanged.
	 */
	private ArrayList<Titulo> listaTitulos = null;
	private Context ctx;
	private LinearLayout layout_comparativo;
	private LinearLayout layout_resultado_patologia;
	private LinearLayout layout_padre;
	private TextView subtitulo;
	private TextView texto;
	private TextView textoConBullet;

	public SimpleAdapterChequeoPreventivo(Context appContext, ArrayList<Titulo> listaTitulos) {
		this.listaTitulos = listaTitulos;
		this.ctx = appContext;
	}

	@Override
	public int getGroupCount() {
		return listaTitulos.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listaTitulos.get(groupPosition).getTextos().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listaTitulos.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listaTitulos.get(groupPosition).getTextos().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * false tells the list that ids are plain positions and may not follow an item when the data
	 * changes.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
			ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.simple_item_producto, null);

		}

		try {
			LinearLayout linear_layout_item = (LinearLayout) view
					.findViewById(R.id.linear_layout_item);
			LinearLayout linearFlecha = (LinearLayout) view.findViewById(R.id.linearFlecha);
			final Titulo titulo = listaTitulos.get(groupPosition);
			TextView text = (TextView) view.findViewById(R.id.tvItem);

			// The category color comes from settings as hex without '#'. A malformed value throws
			// here, and the group binding below is then skipped.
			int color = Color
					.parseColor("#" + SettingsUtils.getColorCategoria(ctx));
			
			// Each branch sets text, text color, arrow and background, because a recycled group
			// view may have shown the other kind of title.
			if (!titulo.getSiempreVisible()) {
				text.setText(titulo.getValor());
				text.setTextColor(ctx.getResources().getColor(R.color.color_white));

				linearFlecha.setVisibility(View.VISIBLE);
				if (isExpanded) {
					linear_layout_item.setBackgroundResource(R.drawable.rect_estudio_desplegado);
					linearFlecha.setBackgroundResource(R.drawable.flecha_abajo);
				}
				else {
					LinearLayout linearLayoutAux = new LinearLayout(ctx);
					linearLayoutAux.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
					BitmapUtils.changeColorForDrawable(linearLayoutAux.getBackground(), color);
					linear_layout_item.setBackgroundResource(R.drawable.rect_estudio_no_desplegado);
					linearFlecha.setBackgroundResource(R.drawable.flecha_derecha);
				}

			}
			else {
				linear_layout_item.setBackgroundColor(ctx.getResources().getColor(
						android.R.color.transparent));
				linearFlecha.setBackgroundResource(R.drawable.flecha_derecha);
				linearFlecha.setVisibility(View.GONE);
				text.setTextColor(ctx.getResources().getColor(R.color.color_header));
				text.setText(titulo.getValor().toUpperCase());
			}

		}
		catch (Exception e) {
			L.p(e.getMessage());
		}

		if (view == null) {
			L.p("NULL 5");
		}

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View view;
		// convertView is ignored and a new view is inflated for every child, so the three sections
		// always start from the layout's own visibility.
		LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = vi.inflate(R.layout.simple_item_texto, null);

		try {
			LinearLayout layout_subtitulo = (LinearLayout) view.findViewById(R.id.layout_subtitulo);
			LinearLayout layout_texto = (LinearLayout) view.findViewById(R.id.layout_texto);
			LinearLayout layout_texto_con_bullet = (LinearLayout) view
					.findViewById(R.id.layout_texto_con_bullet);
			// These fields are overwritten on each call and hold only the views of the most
			// recently bound child.
			subtitulo = (TextView) view.findViewById(R.id.tv_subtitulo);
			texto = (TextView) view.findViewById(R.id.tv_texto);
			textoConBullet = (TextView) view.findViewById(R.id.tv_texto_con_bullet);
			
			Texto textoItem = listaTitulos.get(groupPosition).getTextos().get(childPosition);
			String valor = textoItem.getValor();
			// The row type is compared case-insensitively with the TipoFila names. An empty valor
			// or an unmatched type leaves all three sections as inflated and sets no text.
			if (textoItem.getTipoFila().equalsIgnoreCase(TipoFila.SUBTITULO.toString())
					&& !valor.equals("")) {
				layout_subtitulo.setVisibility(View.VISIBLE);
				layout_texto.setVisibility(View.GONE);
				layout_texto_con_bullet.setVisibility(View.GONE);

				// The bullet flag works independently of the row type: a value "abc" with
				// getTieneBullet true shows as "• abc" in any of the three sections.
				if (textoItem.getTieneBullet()) {
					valor = "\u2022 " + valor;
				}

				subtitulo.setText(valor);
			}
			else if (textoItem.getTipoFila().equalsIgnoreCase(TipoFila.TEXTO.toString())
					&& !valor.equals("")) {
				layout_subtitulo.setVisibility(View.GONE);
				layout_texto.setVisibility(View.VISIBLE);
				layout_texto_con_bullet.setVisibility(View.GONE);

				if (textoItem.getTieneBullet()) {
					valor = "\u2022 " + valor;
				}

				texto.setText(valor);
			}
			else if (textoItem.getTipoFila().equalsIgnoreCase(TipoFila.TEXTO_CON_BULLET.toString())
					&& !valor.equals("")) {
				layout_subtitulo.setVisibility(View.GONE);
				layout_texto.setVisibility(View.GONE);
				layout_texto_con_bullet.setVisibility(View.VISIBLE);
				
				if (textoItem.getTieneBullet()) {
					valor = "\u2022 " + valor;
				}

				textoConBullet.setText(valor);
			}
		}
		catch (Exception e) {
			L.p(e.getMessage());
		}

		if (view == null) {
			L.p("NULL 6");
		}

		return view;
	}

	/**
	 * Text rows can't be selected, so tapping them raises no child click.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
