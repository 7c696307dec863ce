/*
 * Holds a schedule entry: a TipoHorario type, opening and closing strings and a from/to date pair.
 * Values come from the five-argument constructor or the setters; the no-arg constructor leaves all
 * five null.
 */
package com.garvatix.resultados.beans;

import com.garvatix.resultados.enums.TipoHorario;

public class Horario {

    private TipoHorario tipo;
    private String apertura;
    private String ciere;
    private String fechaDesde;
    private String fechaHasta;

    public Horario() {
    }

    public Horario(TipoHorario tipo, String apertura, String ciere, String fechaDesde, String fechaHasta) {
        this.tipo = tipo;
        this.apertura = apertura;
        this.ciere = ciere;
        this.fechaDesde = fechaDesde;
        this.fechaHasta = fechaHasta;
    }

    public void setTipo(TipoHorario tipo) {
        this.tipo = tipo;
    }

    public void setApertura(String apertura) {
        this.apertura = apertura;
    }

    public void setCiere(String ciere) {
        this.ciere = ciere;
    }

    public void setFechaDesde(String fechaDesde) {
        this.fechaDesde = fechaDesde;
    }

    public void setFechaHasta(String fechaHasta) {
        this.fechaHasta = fechaHasta;
    }
}
