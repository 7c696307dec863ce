/*
 * A WSBean carrying a list of EmailUsuario contacts. The list starts empty; the constructor and
 * setter keep the exact reference passed, which may be null.
 */
package com.garvatix.resultados.beans;

import java.util.ArrayList;

public class ObtenerContactos extends WSBean {

    private ArrayList<EmailUsuario> contactos = new ArrayList<EmailUsuario>();

    public ObtenerContactos() {
    }

    public ObtenerContactos(ArrayList<EmailUsuario> contactos) {
        this.contactos = contactos;
    }

    public ArrayList<EmailUsuario> getContactos() {
        return contactos;
    }

    public void setContactos(ArrayList<EmailUsuario> contactos) {
        this.contactos = contactos;
    }

    @Override
    public String toString() {
        return "ObtenerContactos{" +
                "contactos=" + contactos +
                '}';
    }
}
