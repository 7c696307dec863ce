/*
 * Holds a name and a telephone string given to the constructor; neither can be read back.
 */
package com.garvatix.resultados.beans;

public class ContactoEmergencia {
    private String nombre;
    private String telefono;

    public ContactoEmergencia() {
    }

    public ContactoEmergencia(String nombre, String telefono) {
        this.nombre = nombre;
        this.telefono = telefono;
    }
}
