/*
 * Lists saved contacts, each row showing alias and email with an edit icon and a delete icon. The
 * icons change no data here. Each records the row index in
 * MenuPrincipal.indexContactoFrecuenteSel, sets an action and details on the shared
 * MenuPrincipal.model, and then calls changeSomething.
 */
package com.garvatix.resultados.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatix.resultados.MenuPrincipal;
import com.garvatix.resultados.R;
import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.util.L;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SimpleAdapterContacto extends BaseAdapter {

	private Context appContext;
	/**
	 * getCount and getView read this list directly by index, so a change to it should be followed
	 * by notificarCambio.
	 */
	private ArrayList<EmailUsuario> listaContactos = null;

	public SimpleAdapterContacto(Context c, ArrayList<EmailUsuario> listaEmailUsuarios) {
		this.listaContactos = listaEmailUsuarios;
		this.appContext = c;
	}

	public Context getAppContext() {
		return appContext;
	}

	public ArrayList<EmailUsuario> getlistaEmailUsuarios() {
		return listaContactos;
	}

	/**
	 * Replaces only the reference. Call notificarCambio afterwards so the list redraws with the
	 * new size.
	 */
	public void setlistaEmailUsuarios(ArrayList<EmailUsuario> listaEmailUsuarios) {
		this.listaContactos = listaEmailUsuarios;
	}

	public void setAppContext(Context c) {
		this.appContext = c;
	}

	@Override
	public int getCount() {
		return listaContactos.size();
	}

	@Override
	public Object getItem(int idx) {
		return listaContactos.get(idx);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void notificarCambio() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int indx, View convertView, ViewGroup parent) {
		// A recycled convertView is rebound here: both texts and both listeners are set again for
		// indx.
		View view = convertView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = vi.inflate(R.layout.simple_item_contacto, null);
		}

		try {
			final TextView tvAlias = (TextView) view.findViewById(R.id.alias_contacto);
			final AutofitTextView tvEmail = (AutofitTextView) view.findViewById(R.id.email_contacto);
			tvAlias.setText(listaContactos.get(indx).getAlias());
			tvEmail.setText(listaContactos.get(indx).getEmail());

			ImageView editar_contacto = (ImageView) view.findViewById(R.id.editar_contacto);
			editar_contacto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Edit reads alias and email back from the bound text views, then passes the
					// alias as the bar title and the email through setIdProducto.
					MenuPrincipal.indexContactoFrecuenteSel = indx;
					MenuPrincipal.model.setAccion(MenuPrincipal.MOSTRAR_EDITAR_CONTACTO_PERFIL);
					MenuPrincipal.model.setUrl("");
					MenuPrincipal.model.setTituloBarra(tvAlias.getText().toString());
					MenuPrincipal.model.setIdProducto(tvEmail.getText().toString());
					MenuPrincipal.model.changeSomething();
				}
			});

			ImageView borrar_contacto = (ImageView) view.findViewById(R.id.borrar_contacto);
			borrar_contacto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Delete sends only the index and action, and clears the url and title.
					MenuPrincipal.indexContactoFrecuenteSel = indx;
					MenuPrincipal.model.setAccion(MenuPrincipal.MOSTRAR_BORRAR_CONTACTO_PERFIL);
					MenuPrincipal.model.setUrl("");
					MenuPrincipal.model.setTituloBarra("");
					MenuPrincipal.model.changeSomething();
				}
			});

			notifyDataSetChanged();

		}
		catch (Exception e) {
			L.p(e.getMessage());
		}
		return view;
	}
}
