/*
 * Web-service result carrying a list of Producto; the list starts empty, not null, unless the
 * constructor is given null.
 */
package com.garvatix.resultados.beans;

import java.util.ArrayList;

public class HistoricoProducto extends WSBean {

    private ArrayList<Producto> productos = new ArrayList<Producto>();

    public HistoricoProducto() {
    }

    public HistoricoProducto(ArrayList<Producto> productos) {
        this.productos = productos;
    }
}
