/*
 * Holds an int id and a name set through the constructor; only the name can be read back.
 */
package com.garvatix.resultados.beans;

public class Campania {
    private int id;
    private String nombre;

    public Campania() {
    }

    public Campania(int id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    public String getNombre() {
        return nombre;
    }
}
