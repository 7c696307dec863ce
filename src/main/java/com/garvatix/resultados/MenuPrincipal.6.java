package com.garvatix.resultados;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import com.garvatix.resultados.adapters.SimpleAdapterProductoCompartir;
import com.garvatix.resultados.beans.EmailUsuario;
import com.garvatix.resultados.beans.Producto;
import com.garvatix.resultados.enums.TemplateResultados;
import com.garvatix.resultados.enums.TipoProducto;
import com.garvatix.resultados.util.ConfigConstants;
import com.garvatix.resultados.util.L;
import com.garvatix.resultados.webservices.Util;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.ArrayList;
import java.util.Observer;

public class MenuPrincipal extends Activity_Base  implements Observer, DatePickerDialog.OnDateSetListener{

	private static Context ctx;
	private ExpandableListView listaUltimaVisita;
	private ExpandableListView listaDetalleEstudio;
	public  static DisplayMetrics dm;
	private ImageView ivSeguridad;


	private LinearLayout layout_dashboard_boton_filtros;
	private LinearLayout layout_dashboard_boton_descargar;
	private LinearLayout layout_dashboard_boton_enviar;
	private ImageView img_dashboard_boton_descargar;
	private ImageView img_dashboard_boton_enviar;
	private LinearLayout layout_dashboard_boton_filtros_separador;
	private LinearLayout layout_dashboard_borde_boton_filtros;
	private LinearLayout layout_dashboard_boton_descargar_separador;
	private LinearLayout layout_dashboard_boton_enviar_separador;
	private LinearLayout layout_dashboard_borde_boton_descargar;
	private LinearLayout layout_dashboard_borde_boton_enviar;

	private ImageView img_dashboard_boton_filtros;
	/**
	 * These flags record which of the two panels sharing layout_estudios_comp is open; at most one
	 * is true after any toggle.
	 */
	private boolean isDashboardButtonDescargarSelected;
	private boolean isDashboardButtonEnviarSelected;
	private LinearLayout layout_estudios_comp;
	private LinearLayout layout_filtros;
	private ListView listaUltimaVisitaCompleta;
	private ListView  listaDetalleEstudioCompleta;
	private ImageView img_dashboard_boton_completa_individual;
	private LinearLayout layout_01_ultima_visita;
	private ListView listaEstudiosComp;
	private ArrayList<Producto> listaProductosArray;
	private ArrayList<Producto> listaProductosCompartir;
	private ImageView iv_enviar_compartir;

	public static LinearLayout fondo_gris_menu_perfil;
    private LinearLayout perfil_mostrar_cerrar_sesion;

	/**
	 * Only values 1 and 3 are handled by the share list; the view toggle treats any value other
	 * than 1 like the detail tab.
	 */
	private int selectedTab;


    /**
     * Returns one entry per email row, not per contact: a contact with two emails appears twice,
     * and rows with a null email are dropped. It runs one email query per contact, so cost grows
     * with the contact count.
     */
    public ArrayList<EmailUsuario> getNameEmailDetails() {
        ArrayList<EmailUsuario> contactos = new ArrayList<>();
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor cur1 = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (cur1.moveToNext()) {
                    //to get the contact names
                    String name = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    L.p("Name :" + name);
                    String email = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    L.p("Email: " + email);
                    EmailUsuario contacto = new EmailUsuario();
                    contacto.setAlias(name);
                    contacto.setEmail(email);
                    if(email!=null){
                        contactos.add(contacto);
                    }
                }
                // Each per-contact cursor is closed inside the loop so cursors do not pile up
                // across contacts.
                cur1.close();
            }
        }
        cur.close();
        return contactos;
    }

	/**
	 * The profile menu and its gray backdrop are hidden right after the confirm dialog is
	 * launched, whatever the user then answers.
	 */
	public void goToCerrarSesion(View view)
	{		
		launchConfirmDialog(ctx.getString(R.string.laboratorios_en_linea), getString(R.string.message_salir), 1);
			perfil_mostrar_cerrar_sesion.setVisibility(View.GONE);
			fondo_gris_menu_perfil.setVisibility(View.GONE);
	}
	
	public void goToCancelarCerrarSesion(View view)
	{	
		L.p("goToCancelarCerrarSesion");
			perfil_mostrar_cerrar_sesion.setVisibility(View.GONE);
			fondo_gris_menu_perfil.setVisibility(View.GONE);
		
	}
	
	/**
	 * Sets the list height to fit exactly the given number of rows. Height is items*tam_item plus
	 * (items-1) dividers, scaled by dm.scaledDensity, e.g. 3 rows of 41 with divider 0 at density
	 * 2 gives 246 px. With 0 items no divider term is added and the height is 0. Any exception,
	 * such as dm not yet set, is logged and the height is left as it was.
	 */
	public static void ajustarLista(int items, ListView lista, int tam_item, int tam_divider) {
		
		float espaciovisible = items* tam_item;

		try 
		{

			int tamanio = (int) (espaciovisible *dm.scaledDensity);
			if(items > 0){
				tamanio +=  (int) ((items-1)* tam_divider * dm.scaledDensity);
			}
			ViewGroup.LayoutParams pa = lista.getLayoutParams();
			pa.height = tamanio;
			lista.setLayoutParams(pa);
		} catch (Exception eSentencia) {
			L.p(eSentencia.getMessage());
		}
	}

    /**
     * Empty body: confirming a dialog does nothing in this class for any id.
     */
    protected void acceptLaunch(int id)
    {
    }
    
    /**
     * Levels 0 to 4 map to the matching image. Any other value, including negatives, shows
     * seguridad_5.
     */
    private void pintarNivelSeguridad(String contrasena)
    {
    	int nivelP = Util.nivelSeguridadContrasena(contrasena);

		if(nivelP==0)
		{
			ivSeguridad.setImageResource(R.drawable.seguridad_0);
		}
		else 
		if(nivelP==1)
		{
			ivSeguridad.setImageResource(R.drawable.seguridad_1);
		}
		else 
		if(nivelP==2)
		{
			ivSeguridad.setImageResource(R.drawable.seguridad_2);
		}
		else 
		if(nivelP==3)
		{
			ivSeguridad.setImageResource(R.drawable.seguridad_3);
		}
		else 
		if(nivelP==4)
		{
			ivSeguridad.setImageResource(R.drawable.seguridad_4);
		}
		else
		{
			ivSeguridad.setImageResource(R.drawable.seguridad_5);
		}

    }
    
    
    
	public void goToAyudaUsuario(View view){
		L.p("goToAyudaUsuario");

		launchDialog(getString(R.string.laboratorios_en_linea),getString(R.string.registro_ayuda_usuario));
	
	}
	
	public void goToAnadirEnviarResultados(View view){

		launchCustomDialogContacto(ctx, getString(R.string.anadir_nuevo_contacto), 3, "", "");

	}

	public void goToFiltrosUltimaVisita(View view){
		

			definirEstadoBotonFiltroUltimaVisita();
		

	}


	public void goToDescargarUltimaVisita(View view){
		
		
		iv_enviar_compartir.setImageResource(R.drawable.descargar);
		 // The share list is rebuilt before the toggle, because the toggle decides whether to open
		 // by checking that list.
		 cargarListadoCompartir();
		definirEstadoBotonDescargarUltimaVisita();
		

	}


    public void goToEnviarUltimaVisita(View view){

		iv_enviar_compartir.setImageResource(R.drawable.compartir);
		// The share list is refreshed first for the same reason as in download.
		cargarListadoCompartir();
		definirEstadoBotonEnviarUltimaVisita();


	}
	
	public void goToDetalleCompletaIndividual(View view){
		
			definirEstadoBotonCompletaIndividual();
	}
	
	
	private void definirEstadoBotonFiltroUltimaVisita() {
		
		if(layout_filtros.getVisibility() == View.VISIBLE){
			img_dashboard_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_azul);
			layout_dashboard_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			layout_filtros.setVisibility(View.GONE);
			layout_dashboard_boton_filtros_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_filtros.setVisibility(View.INVISIBLE);
		} else {
			layout_filtros.setVisibility(View.VISIBLE);
			img_dashboard_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_blanco);
			layout_dashboard_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_no_rounded);
			layout_dashboard_boton_filtros_separador.setVisibility(View.VISIBLE);
			layout_dashboard_borde_boton_filtros.setVisibility(View.VISIBLE);
		}
		
		if(isDashboardButtonDescargarSelected){
		
			layout_estudios_comp.setVisibility(View.GONE);
			img_dashboard_boton_descargar.setImageResource(R.drawable.icono_descargar_botonera_azul);
			layout_dashboard_boton_descargar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			isDashboardButtonDescargarSelected = false;
			layout_dashboard_boton_descargar_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_descargar.setVisibility(View.INVISIBLE);
			
		
		} 
		if(isDashboardButtonEnviarSelected){
		
			layout_estudios_comp.setVisibility(View.GONE);
			img_dashboard_boton_enviar.setImageResource(R.drawable.icono_enviar_botonera_azul);
			layout_dashboard_boton_enviar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			isDashboardButtonEnviarSelected = false;
			layout_dashboard_boton_enviar_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_enviar.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * The filter panel, the download panel and the send panel are mutually exclusive; each toggle
	 * first closes the other two. Both download and send share layout_estudios_comp.
	 */
	private void definirEstadoBotonDescargarUltimaVisita() {
		
			
		if(layout_filtros.getVisibility() == View.VISIBLE){
			img_dashboard_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_azul);
			layout_dashboard_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			layout_filtros.setVisibility(View.GONE);
			layout_dashboard_boton_filtros_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_filtros.setVisibility(View.INVISIBLE);
		} 
		// Send is closed here without hiding layout_estudios_comp, because the download branch
		// below reuses the same panel.
		if(isDashboardButtonEnviarSelected){
		
			img_dashboard_boton_enviar.setImageResource(R.drawable.icono_enviar_botonera_azul);
			layout_dashboard_boton_enviar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			isDashboardButtonEnviarSelected = false;
			layout_dashboard_boton_enviar_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_enviar.setVisibility(View.INVISIBLE);
			
		
		} 
		if(isDashboardButtonDescargarSelected){
		
			layout_estudios_comp.setVisibility(View.GONE);
			img_dashboard_boton_descargar.setImageResource(R.drawable.icono_descargar_botonera_azul);
			layout_dashboard_boton_descargar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			isDashboardButtonDescargarSelected = false;
			layout_dashboard_boton_descargar_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_descargar.setVisibility(View.INVISIBLE);
			
		}
		else {
			
			// The panel opens only when cargarListadoCompartir has just produced a non-empty list,
			// so the button stays unselected otherwise.
			if (listaProductosCompartir != null && !listaProductosCompartir.isEmpty()) {
				layout_estudios_comp.setVisibility(View.VISIBLE);
				img_dashboard_boton_descargar.setImageResource(R.drawable.icono_descargar_botonera_blanco);
				layout_dashboard_boton_descargar.setBackgroundResource(R.drawable.rect_button_filter_no_rounded);
				isDashboardButtonDescargarSelected = true;
				layout_dashboard_boton_descargar_separador.setVisibility(View.VISIBLE);
				layout_dashboard_borde_boton_descargar.setVisibility(View.VISIBLE);
			}
		}
		
	}


    private void definirEstadoBotonEnviarUltimaVisita() {

        if (layout_filtros.getVisibility() == View.VISIBLE) {
            img_dashboard_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_azul);
            layout_dashboard_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_rounded);
            layout_filtros.setVisibility(View.GONE);
            layout_dashboard_boton_filtros_separador.setVisibility(View.GONE);
            layout_dashboard_borde_boton_filtros.setVisibility(View.INVISIBLE);
        }
        // Download is closed without hiding the shared panel, since the send branch below reuses
        // it.
        if (isDashboardButtonDescargarSelected) {

            img_dashboard_boton_descargar.setImageResource(R.drawable.icono_descargar_botonera_azul);
            layout_dashboard_boton_descargar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
            isDashboardButtonDescargarSelected = false;
            layout_dashboard_boton_descargar_separador.setVisibility(View.GONE);
            layout_dashboard_borde_boton_descargar.setVisibility(View.INVISIBLE);


        }
        if (isDashboardButtonEnviarSelected) {

            layout_estudios_comp.setVisibility(View.GONE);
            img_dashboard_boton_enviar.setImageResource(R.drawable.icono_enviar_botonera_azul);
            layout_dashboard_boton_enviar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
            isDashboardButtonEnviarSelected = false;
            layout_dashboard_boton_enviar_separador.setVisibility(View.GONE);
            layout_dashboard_borde_boton_enviar.setVisibility(View.INVISIBLE);

        } else {
            // As with download, the send panel opens only for a non-empty share list.
            if (listaProductosCompartir != null && !listaProductosCompartir.isEmpty()) {
                layout_estudios_comp.setVisibility(View.VISIBLE);
                img_dashboard_boton_enviar.setImageResource(R.drawable.icono_enviar_botonera_blanco);
                layout_dashboard_boton_enviar.setBackgroundResource(R.drawable.rect_button_filter_no_rounded);
                isDashboardButtonEnviarSelected = true;
                layout_dashboard_boton_enviar_separador.setVisibility(View.VISIBLE);
                layout_dashboard_borde_boton_enviar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Toggles between the complete and individual views. This closes any open filter, send or
     * download panel and stores the template both locally and through ModificarTemplateTask.
     */
    private void definirEstadoBotonCompletaIndividual() {


		if(layout_filtros.getVisibility() == View.VISIBLE){
			img_dashboard_boton_filtros.setImageResource(R.drawable.icono_filtro_botonera_azul);
			layout_dashboard_boton_filtros.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			layout_filtros.setVisibility(View.GONE);
			layout_dashboard_boton_filtros_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_filtros.setVisibility(View.INVISIBLE);
		} 
		if(isDashboardButtonEnviarSelected){
		
			layout_estudios_comp.setVisibility(View.GONE);
			img_dashboard_boton_enviar.setImageResource(R.drawable.icono_enviar_botonera_azul);
			layout_dashboard_boton_enviar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			isDashboardButtonEnviarSelected = false;
			layout_dashboard_boton_enviar_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_enviar.setVisibility(View.INVISIBLE);
		}
		if(isDashboardButtonDescargarSelected){
		
			layout_estudios_comp.setVisibility(View.GONE);
			img_dashboard_boton_descargar.setImageResource(R.drawable.icono_descargar_botonera_azul);
			layout_dashboard_boton_descargar.setBackgroundResource(R.drawable.rect_button_filter_rounded);
			isDashboardButtonDescargarSelected = false;
			layout_dashboard_boton_descargar_separador.setVisibility(View.GONE);
			layout_dashboard_borde_boton_descargar.setVisibility(View.INVISIBLE);
			
		}

        String calltemplate;

        // A null tag reads as "null" here, so an untagged button always switches to COMPLETA.
        if(("" + img_dashboard_boton_completa_individual.getTag()).equalsIgnoreCase("COMPLETA")) {
			img_dashboard_boton_completa_individual.setTag("INDIVIDUAL");
            calltemplate = "INDIVIDUAL";
			img_dashboard_boton_completa_individual.setImageResource(R.drawable.visualizacion_completa);
			// Tab 1 swaps the last-visit lists; every other tab swaps the study detail lists.
			if(selectedTab == 1){
				listaUltimaVisita.setVisibility(View.VISIBLE);
				listaUltimaVisitaCompleta.setVisibility(View.GONE);
			} else {
				listaDetalleEstudio.setVisibility(View.VISIBLE);
				listaDetalleEstudioCompleta.setVisibility(View.GONE);
			}

			ConfigConstants.accede.setTemplate(TemplateResultados.INDIVIDUAL);	

		} else {
			img_dashboard_boton_completa_individual.setTag("COMPLETA");
            calltemplate = "COMPLETA";
			img_dashboard_boton_completa_individual.setImageResource(R.drawable.visualizacion_individual);
			if(selectedTab == 1) {
				listaUltimaVisita.setVisibility(View.GONE);
				listaUltimaVisitaCompleta.setVisibility(View.VISIBLE);
			} else {
				listaDetalleEstudio.setVisibility(View.GONE);
				listaDetalleEstudioCompleta.setVisibility(View.VISIBLE);
			}

			ConfigConstants.accede.setTemplate(TemplateResultados.COMPLETA);	
		}

        // The local template and views are already switched before the task runs, so they do not
        // depend on its result.
        String idUsuario = ConfigConstants.accede.getIdUsuario();
        String token = ConfigConstants.accede.getToken();
        String[] parameters = new String[]{idUsuario, token, calltemplate};

        ModificarTemplateTask processTemplateTask = new ModificarTemplateTask();
        processTemplateTask.execute(parameters);

	}

	/**
	 * Builds the share/download list from finished products of the current tab: tab 1 reads
	 * listaProductosArray, tab 3 reads only type 2 entries of detalleVisitaCompleta1Nivel. Any
	 * other tab counts nothing and only shows the toast.
	 */
	private void cargarListadoCompartir() {
		
		int contador_compartir = 0;
		try {
			if(selectedTab == 1 && listaProductosArray != null){
				for(int i=0; i<listaProductosArray.size(); i++) {
                    ctx.getString(R.string.no_finalizado);
                    if (listaProductosArray.get(i).getFinalizada()) {
                        contador_compartir++;
                    }
				}
			} 
			if(selectedTab == 3 && ConfigConstants.detalleVisitaCompleta1Nivel != null){
				for(int i=0; i<ConfigConstants.detalleVisitaCompleta1Nivel.size(); i++) {
                    ctx.getString(R.string.no_finalizado);

                    if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getTipo() == 2) {
                        if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getProducto().getFinalizada()) {

                            contador_compartir++;
                        }
                    }
				}
			}
			// When nothing is finished, listaProductosCompartir and listaCheckEstudios are left
			// untouched.
			if(contador_compartir == 0){
				Toast.makeText(ctx, getString(R.string.no_compartir), Toast.LENGTH_SHORT).show();
			} else {
				listaProductosCompartir = new ArrayList<Producto>();
				// The shared check list is reset on every rebuild, so earlier selections do not
				// carry over.
				ConfigConstants.listaCheckEstudios = new ArrayList<>();
				// Index 0 is always a "select all" row with id "-1", so the list size counts one
				// row more than the products.
				Producto productoSelectAll = new Producto();
				productoSelectAll.setNombre(getString(R.string.select_all));
				productoSelectAll.setIdProducto("-1");
				productoSelectAll.setTipo(TipoProducto.LABORATORIO);
				listaProductosCompartir.add(productoSelectAll);

                if (selectedTab == 1) {
					for (int i = 0; i < listaProductosArray.size(); i++) {
                        if (listaProductosArray.get(i).getFinalizada()) {

                            listaProductosCompartir.add(listaProductosArray.get(i));
                        }
					}
				}
				if (selectedTab == 3) {
					for (int i = 0; i < ConfigConstants.detalleVisitaCompleta1Nivel.size(); i++) {

                        if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getTipo() == 2) {
                            if (ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getProducto().getFinalizada()) {
                                listaProductosCompartir.add(ConfigConstants.detalleVisitaCompleta1Nivel.get(i).getProducto());
                            }
                        }
					}
				}
			
				// The list is capped at half of the layout height minus 130 scaled units, with 41
				// per row. Example at density 2: 10 rows need 820 px; a layout of 1060 px leaves
				// 800, half is 400, so 400/82 shows 4 rows and the rest scroll.
				int tamanio_maximo_lista = (int) (listaProductosCompartir.size()*41*dm.scaledDensity);
				int tamano_arribaYabajo = (int) (130.0F*dm.scaledDensity);
				int tamanio_maximo_pantalla = layout_01_ultima_visita.getHeight()-tamano_arribaYabajo;

				int tamanio_en_numero_celdas = listaProductosCompartir.size();
				if(tamanio_maximo_lista > tamanio_maximo_pantalla/2){
					int tamanio_ocupado = tamanio_maximo_pantalla/2;
					tamanio_en_numero_celdas = tamanio_ocupado/(int) (41*dm.scaledDensity);
				}

				MenuPrincipal.ajustarLista(tamanio_en_numero_celdas, listaEstudiosComp, 41, 0);
				
				SimpleAdapterProductoCompartir adaptador = new SimpleAdapterProductoCompartir(ctx, listaProductosCompartir);
                adaptador.layout_compartirSeleccion = (LinearLayout) findViewById(R.id.layout_compartirSeleccion);
				listaEstudiosComp.setAdapter(adaptador);
        	    
			}	
		} catch (Exception e) {
			L.p(e.getMessage());
		}
		
	}
	
}
