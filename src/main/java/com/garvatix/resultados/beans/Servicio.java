/*
 * Holds a string id and a name given to the constructor; neither can be read back.
 */
package com.garvatix.resultados.beans;

public class Servicio {
    private String idServicio;
    private String nombre;

    public Servicio() {
    }

    public Servicio(String idServicio, String nombre) {
        this.idServicio = idServicio;
        this.nombre = nombre;
    }
}
