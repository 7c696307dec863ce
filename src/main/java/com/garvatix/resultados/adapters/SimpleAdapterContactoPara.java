/*
 * Shows a filterable list of contacts, each with a checkbox. Selection state lives outside the
 * rows in ConfigConstants.listaCheckPara, which holds one unattached CheckBox per contact of the
 * original list, so it survives filtering and view reuse. Each row finds its entry by email.
 * Ticking a row updates that entry, passes the original list and index to Util.seleccionarPara
 * with the Para field and layout, and keeps MenuPrincipal's select-all checkbox in step.
 * ItemFilter rebuilds listaContactosFiltrada from the original list.
 */
package com.garvatix.resultados.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import com.garvatix.resultados.MenuPrincipal;
import com.garvatix.resultados.R;
import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SimpleAdapterContactoPara extends BaseAdapter implements Filterable {

	private Context appContext;
	private EditText editTextPara;
	private LinearLayout layout_para;
	/**
	 * Both lists start as the same instance. Filtering and notificarCambio later give the filtered
	 * side its own list.
	 */
	private ArrayList<EmailUsuario> listaContactosOriginal = null;
	private ArrayList<EmailUsuario> listaContactosFiltrada = null;
	private ItemFilter mFilter = new ItemFilter();
	private String filtro = "";

	public SimpleAdapterContactoPara(Context c, ArrayList<EmailUsuario> listaEmailUsuarios,
			EditText editTextPara, LinearLayout layout_para) {
		this.listaContactosOriginal = listaEmailUsuarios;
		this.listaContactosFiltrada = listaEmailUsuarios;
		this.editTextPara = editTextPara;
		this.layout_para = layout_para;
		this.appContext = c;

		// Rebuilt on each construction, so a new adapter starts with nothing selected. The size
		// and order of the check list follow the list passed here.
		ConfigConstants.listaCheckPara = new ArrayList<CheckBox>(listaEmailUsuarios.size());
		for (int i = 0; i < listaEmailUsuarios.size(); i++) {
			CheckBox checkbox = new CheckBox(c);
			checkbox.setChecked(false);
			ConfigConstants.listaCheckPara.add(checkbox);
		}
	}

	public Context getAppContext() {
		return appContext;
	}

	public ArrayList<EmailUsuario> getlistaEmailUsuarios() {
		return listaContactosOriginal;
	}

	/**
	 * Only the original list is replaced. The filtered list keeps its contents until
	 * notificarCambio or the next filter, and listaCheckPara keeps its old size.
	 */
	public void setlistaEmailUsuarios(ArrayList<EmailUsuario> listaEmailUsuarios) {
		this.listaContactosOriginal = listaEmailUsuarios;
	}

	public void setAppContext(Context c) {
		this.appContext = c;
	}

	@Override
	public int getCount() {
		return listaContactosFiltrada.size();
	}

	@Override
	public Object getItem(int idx) {
		return listaContactosFiltrada.get(idx);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void notificarCambio() {
		// Deep copy of the original list through a JSON round trip
		listaContactosFiltrada = (ArrayList<EmailUsuario>) new Gson().fromJson(
				new Gson().toJson(listaContactosOriginal), new TypeToken<ArrayList<EmailUsuario>>() {
				}.getType());
		// Replacing the filtered list with a full copy drops any active filter, so every contact
		// shows again.
		notifyDataSetChanged();
	}

	public String getFiltro() {
		return filtro;
	}

	public void setFiltro(String filtro) {
		this.filtro = filtro;
	}

	@Override
	public View getView(final int indx, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = vi.inflate(R.layout.simple_item_contacto_para, null);
		}

		try {

			final CheckBox check_contacto = (CheckBox) view.findViewById(R.id.check_contacto);

			check_contacto.setText(listaContactosFiltrada.get(indx).getAlias());

			// listaCheckPara follows the original list, so the row's contact is found there by its
			// email.
			int posicion = indx;
			// If no email matches, posicion stays indx, and if emails repeat, the last match wins.
			// For example, filtered row 0 whose email is third in the original list maps to index
			// 2.
			for (int i = 0; i < listaContactosOriginal.size(); i++) {
				if (listaContactosOriginal.get(i).getEmail().equals(listaContactosFiltrada.get(indx).getEmail())) {
					posicion = i;
				}
			}
			final int indxOriginal = posicion;

			// The row checkbox is driven by the stored state, because a recycled view may still
			// show another contact's check.
			check_contacto.setChecked(ConfigConstants.listaCheckPara.get(indxOriginal).isChecked());

			check_contacto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean estadoCheck = check_contacto.isChecked();

					ConfigConstants.listaCheckPara.get(indxOriginal).setChecked(estadoCheck);
					Util.seleccionarPara(appContext, listaContactosOriginal, indxOriginal, indxOriginal,
							estadoCheck, editTextPara, layout_para, SimpleAdapterContactoPara.this);

					// Select-all becomes true only when every stored checkbox is checked. The loop
					// unticks it and returns at the first unchecked one, and unticking any row
					// unticks select-all.
					if (estadoCheck) {
						for (int i = 0; i < ConfigConstants.listaCheckPara.size(); i++) {

							CheckBox checkboxAux = ConfigConstants.listaCheckPara.get(i);

							if (!checkboxAux.isChecked()) {
								MenuPrincipal.checkSeleccionarTodosCompartir.setChecked(false);
								return;
							}
						}

						MenuPrincipal.checkSeleccionarTodosCompartir.setChecked(true);
					}
					else {
						MenuPrincipal.checkSeleccionarTodosCompartir.setChecked(false);
					}
				}
			});

		}
		catch (Exception e) {
			L.p(e.getMessage());
		}
		return view;
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Matching is a lowercase substring test on alias or email, so an empty constraint
			// keeps every contact, and "ab" keeps a contact with alias "Cab".
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			// The filter always starts from the full original list, so both narrowing and widening
			// the search work from all contacts.
			final List<EmailUsuario> list = listaContactosOriginal;

			int count = list.size();
			final ArrayList<EmailUsuario> nlist = new ArrayList<EmailUsuario>(count);

			EmailUsuario filterableAux;

			for (int i = 0; i < count; i++) {
				filterableAux = list.get(i);
				if (filterableAux.getAlias().toLowerCase().contains(filterString)
						|| filterableAux.getEmail().toLowerCase().contains(filterString)) {
					nlist.add(filterableAux);
				}
			}

			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread and swaps in the new list before the redraw, so getCount and
			// getView then index into it.
			listaContactosFiltrada = (ArrayList<EmailUsuario>) results.values;
			notifyDataSetChanged();
		}

	}
}
