/*
 * A WSBean carrying a list of CampaniaUsuario. The list starts empty, but the constructor and
 * setter store whatever reference they receive, null included.
 */
package com.garvatix.resultados.beans;

import java.util.ArrayList;

public class ObtenerCampanas extends WSBean {

    private ArrayList<CampaniaUsuario> campanias = new ArrayList<CampaniaUsuario>();

    public ObtenerCampanas() {
    }

    public ObtenerCampanas(ArrayList<CampaniaUsuario> campanias) {
        this.campanias = campanias;
    }

    public ArrayList<CampaniaUsuario> getCampanias() {
        return campanias;
    }

    public void setCampanias(ArrayList<CampaniaUsuario> campanias) {
        this.campanias = campanias;
    }

    @Override
    public String toString() {
        return "ObtenerCampanas{" +
                "campanias=" + campanias +
                '}';
    }
}
