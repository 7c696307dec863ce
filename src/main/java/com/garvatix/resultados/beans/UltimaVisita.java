/*
 * Web-service result wrapping one Visita, which nothing here reads back.
 */
package com.garvatix.resultados.beans;

public class UltimaVisita extends WSBean {

    private Visita visita;

    public UltimaVisita() {
    }

    public UltimaVisita(Visita visita) {
        this.visita = visita;
    }
}
