/*
 * A WSBean wrapping one VisitaCompleta, which is null unless passed to the constructor or setter.
 */
package com.garvatix.resultados.beans;

public class DetalleVisitaCompleta extends WSBean {

    private VisitaCompleta visita;

    public DetalleVisitaCompleta() {
    }

    public DetalleVisitaCompleta(VisitaCompleta visita) {
        this.visita = visita;
    }

    public VisitaCompleta getVisita() {
        return visita;
    }

    public void setVisita(VisitaCompleta visita) {
        this.visita = visita;
    }

    @Override
    public String toString() {
        // The label printed is "VisitaCompleta", so log lines show that prefix rather than the
        // class name.
        return "VisitaCompleta{" +
                "visita=" + visita +
                '}';
    }
}
