/*
 * Shows each category as a colored, tappable tile and, on tap, loads that category's visits and
 * opens MenuPrincipal. getView tints a drawable with the category's hex color, finds its icon by
 * name and sets its label. The tile's click listener saves the link, icon and color through
 * SettingsUtils and then calls getVisitas, which checks connectivity and starts
 * WSObtenerVisitasAsyncTask. The task shows progressDialog, fetches on a worker thread, closes the
 * dialog, stores the visits in ConfigConstants.visitas and starts the activity.
 */
package com.garvatix.resultados.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvatix.resultados.MenuPrincipal;
import com.garvatix.resultados.R;
import com.garvatix.resultados.beans.Categoria;
import com.garvatix.resultados.beans.FiltrarVisita;
import com.garvatix.resultados.parser.WebServicesManager;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.util.SettingsUtils;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SimpleAdapterCategorizacion extends BaseAdapter {

	private Context appContext;
	private ArrayList<Categoria> listaCategorias = null;
	private LayoutInflater l_Inflater;
	/**
	 * Shared by showLoadingDialog and closeProgressDialog, so only the most recently created
	 * loading dialog can be closed.
	 */
	protected ProgressDialog progressDialog;
	protected AlertDialog alertDialog;

	public SimpleAdapterCategorizacion(Context c, ArrayList<Categoria> listaCategorias) {
		this.listaCategorias = listaCategorias;
		this.appContext = c;
	}

	@Override
	public int getCount() {
		return listaCategorias.size();
	}

	@Override
	public Object getItem(int position) {
		return listaCategorias.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled convertView still shows another position, so every value and listener below
		// is set again for this position.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = vi.inflate(R.layout.item_categorizacion, null);
		}

		try {
			LinearLayout layoutCategoria = (LinearLayout) view.findViewById(R.id.layout_categoria);
			ImageView imgIcono = (ImageView) view.findViewById(R.id.icono_categoria);
			AutofitTextView textCategoria = (AutofitTextView) view
					.findViewById(R.id.text_categoria);

			// getColor is expected as hex digits without '#', e.g. "1E88E5" becomes "#1E88E5". A
			// malformed value makes parseColor throw, and the catch then skips the rest of the
			// binding.
			int color = Color.parseColor("#" + listaCategorias.get(position).getColor());
			Drawable mDrawable = ContextCompat.getDrawable(appContext, R.drawable.rect_categoria);
			// MULTIPLY multiplies each drawable pixel by the category color: white areas take the
			// color exactly and darker areas are darkened further.
			mDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));

			// setBackground exists only from API 16 (Jelly Bean), so older devices use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				layoutCategoria.setBackgroundDrawable(mDrawable);
			}
			else {
				layoutCategoria.setBackground(mDrawable);
			}

			String nameIcono = listaCategorias.get(position).getIcono();

			// The icon is resolved by its drawable resource name
			int idIcono = appContext.getResources().getIdentifier(nameIcono, "drawable",
					appContext.getPackageName());

			// getIdentifier returns 0 when no drawable has that name.
			imgIcono.setImageResource(idIcono);
			textCategoria.setText(listaCategorias.get(position).getMenu());

			// position is final and captured, so this listener reads the category at this
			// position. A rebind replaces the listener.
			layoutCategoria.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The three settings are saved before the connectivity check, so they hold the
					// tapped category even when the device is offline and no request is sent.
					SettingsUtils.setCategoria(appContext, listaCategorias.get(position).getLink());
					SettingsUtils.setIconoCategoria(appContext, listaCategorias.get(position)
							.getIcono());
					SettingsUtils.setColorCategoria(appContext, listaCategorias.get(position)
							.getColor());

					getVisitas(listaCategorias.get(position).getLink());
				}
			});
			notifyDataSetChanged();

		}
		catch (Exception e) {
			L.p(e.getMessage());
		}
		return view;
	}

	private void getVisitas(String categoria) {
		// When offline, only a toast is shown and no task is created.
		if (!isOnline())
			Toast.makeText(appContext, appContext.getString(R.string.no_conexion),
					Toast.LENGTH_SHORT).show();
		else {
			new WSObtenerVisitasAsyncTask().execute(categoria);
		}
	}

	/**
	 * Gives true only when an active network exists and is connected or connecting. A null
	 * NetworkInfo or any exception gives false.
	 */
	public boolean isOnline() {
		boolean state = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) appContext
					.getSystemService(appContext.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				state = true;
			}
		}
		catch (Exception e) {
			L.p(e.toString());
		}
		return state;
	}

	private class WSObtenerVisitasAsyncTask extends AsyncTask<String, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute. It stays null when the request
		 * throws.
		 */
		FiltrarVisita listaVisitas;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request. Passing false makes the dialog
			// non-cancelable, so it stays until onPostExecute closes it.
			showLoadingDialog(appContext.getString(R.string.txt_loading), appContext, false);
		}

		protected Void doInBackground(String... params) {
			try {
				String categoria = params[0];
				// Runs on a worker thread, using the session held in ConfigConstants.accede and
				// its first patient. Five empty strings fill the parameters that come before the
				// category link.
				listaVisitas = WebServicesManager.filtrarVisita(appContext,
						ConfigConstants.accede.getIdUsuario(),
						ConfigConstants.accede.getPacientes().get(0).getIdPaciente(),
						ConfigConstants.accede.getToken(), "", "", "", "", "", categoria);

			}
			catch (Exception e) {
				L.p(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			try {
				closeProgressDialog();
				// If the request failed, listaVisitas is null and this throws, so MenuPrincipal is
				// not started and the no-connection message is shown instead.
				ConfigConstants.visitas = listaVisitas.getVisitas();

				Intent i = new Intent(appContext, MenuPrincipal.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				appContext.startActivity(i);
			}
			catch (Exception e) {
				L.p(e.getMessage());
				Toast.makeText(appContext, appContext.getString(R.string.no_conexion),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void closeProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
		catch (Exception e) {
			L.p(e.toString());
		}
	}

	public void showLoadingDialog(String message, Context ctx, boolean cancel) {
		try {
			// A new dialog is built only when none exists or the last one is no longer showing.
			// Repeated calls while one is visible keep it, along with its message.
			if (progressDialog == null || !progressDialog.isShowing()) {
				// THEME_HOLO_LIGHT needs API 11 (Honeycomb), so older devices get the default
				// theme.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					progressDialog = new ProgressDialog(ctx);
				}
				else {
					progressDialog = new ProgressDialog(ctx, AlertDialog.THEME_HOLO_LIGHT);
				}

				progressDialog.setTitle(ctx.getString(R.string.laboratorios_en_linea));
				progressDialog.setMessage(message);
				progressDialog.setCancelable(cancel);

				progressDialog.show();
			}
		}
		catch (Exception e) {
			L.p("ERROR " + e.getMessage());
		}
	}

	/**
	 * Builds a new alert on each call and keeps it in alertDialog. The OK listener does nothing,
	 * so tapping OK just closes the dialog, and setCancelable(true) also lets back close it.
	 */
	public void launchDialog(String title, String text) {

		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				alertDialog = new AlertDialog.Builder(appContext).create();
			}
			else {
				alertDialog = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT).create();
			}

			alertDialog.setTitle(title);
			alertDialog.setMessage(text);
			alertDialog.setCancelable(true);

			alertDialog.setButton(appContext.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			try {
				alertDialog.show();
			}
			catch (Exception e) {
				L.p("Error launching dialog");
			}
		}
		catch (Exception e) {
			L.p(e.toString());
		}
	}
}
