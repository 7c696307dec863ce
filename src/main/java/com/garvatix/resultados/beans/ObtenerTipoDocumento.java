/*
 * A WSBean carrying a list of TipoDocumento entries. The list starts empty and non-null, but the
 * constructor and setter store the given reference unchanged, so it may become null or be shared.
 */
package com.garvatix.resultados.beans;

import java.util.ArrayList;

public class ObtenerTipoDocumento extends WSBean {

    private ArrayList<TipoDocumento> tiposDocumentos = new ArrayList<TipoDocumento>();

    public ObtenerTipoDocumento() {
    }

    public ObtenerTipoDocumento(ArrayList<TipoDocumento> tiposDocumentos) {
        this.tiposDocumentos = tiposDocumentos;
    }

    public ArrayList<TipoDocumento> getTiposDocumentos() {
        return tiposDocumentos;
    }

    public void setTiposDocumentos(ArrayList<TipoDocumento> tiposDocumentos) {
        this.tiposDocumentos = tiposDocumentos;
    }

    @Override
    public String toString() {
        return "ObtenerTipoDocumento{" +
                "tiposDocumentos=" + tiposDocumentos +
                '}';
    }
}
