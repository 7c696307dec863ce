/*
 * A named group of Producto entries with an int id. The list is held by reference and is null
 * after the no-argument constructor.
 */
package com.garvatix.resultados.beans;

import java.util.ArrayList;

public class Seccion {
    private int idSeccion;
    private String nombre;
    private ArrayList<Producto> productos;

    public Seccion() {
    }

    public Seccion(int idSeccion, String nombre, ArrayList<Producto> productos) {
        this.idSeccion = idSeccion;
        this.nombre = nombre;
        this.productos = productos;
    }

    public String getNombre() {
        return nombre;
    }

    public ArrayList<Producto> getProductos() {
        return productos;
    }
}
