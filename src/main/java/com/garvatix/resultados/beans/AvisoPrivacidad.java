/*
 * A WSBean holding a numeric notice id and a text body; both start null and change only through
 * the setters.
 */
package com.garvatix.resultados.beans;

public class AvisoPrivacidad extends WSBean {

    private Integer idAviso;
    private String texto;

    public Integer getIdAviso() {
        return idAviso;
    }

    public void setIdAviso(Integer idAviso) {
        this.idAviso = idAviso;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getTexto() {
        return texto;
    }
}
