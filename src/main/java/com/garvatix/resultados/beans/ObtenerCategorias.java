/*
 * Web-service result holding a list of categories, alongside the result, error and code fields
 * inherited from WSBean.
 */
package com.garvatix.resultados.beans;

import java.util.ArrayList;

public class ObtenerCategorias extends WSBean {

    /**
     * Starts empty, so a no-arg instance returns an empty list instead of null.
     */
    private ArrayList<Categoria> categorias = new ArrayList<Categoria>();

    public ObtenerCategorias() {
    }

    public ObtenerCategorias(ArrayList<Categoria> categorias) {
        this.categorias = categorias;
    }

    public ArrayList<Categoria> getCategorias() {
        return categorias;
    }
}
