/*
 * Holds one visit's delegation, status, request and sample dates, id, doctor, patient and
 * products, all set together by the constructor. Each field has a getter except fechaPeticion and
 * medico, which cannot be read back.
 */
package com.garvatix.resultados.beans;

import java.util.ArrayList;

/**
 * A visit as the visit list carries it: like VisitaCompleta, but with its products in one flat
 * list instead of sections. All fields are nullable.
 */
public class Visita {
    private Delegacion delegacion;
    private String estado;
    private String fechaPeticion;
    /**
     * The date is kept as the text received; any formatting is left to whoever reads it.
     */
    private String fechaMuestra;
    private String idVisita;
    private Medico medico;
    private Paciente paciente;
    /**
     * Returned as this same list object, so a caller that sorts or edits it changes the visit.
     */
    private ArrayList<Producto> productos;

    public Visita() {
    }

    public Visita(Delegacion delegacion, String estado, String fechaPeticion, String fechaMuestra, String idVisita, Medico medico, Paciente paciente, ArrayList<Producto> productos) {
        this.delegacion = delegacion;
        this.estado = estado;
        this.fechaPeticion = fechaPeticion;
        this.fechaMuestra = fechaMuestra;
        this.idVisita = idVisita;
        this.medico = medico;
        this.paciente = paciente;
        this.productos = productos;
    }

    public Delegacion getDelegacion() {
        return delegacion;
    }

    public String getEstado() {
        return estado;
    }

    public String getFechaMuestra() {
        return fechaMuestra;
    }

    public String getIdVisita() {
        return idVisita;
    }

    public Paciente getPaciente() {
        return paciente;
    }

    public ArrayList<Producto> getProductos() {
        return productos;
    }
}
