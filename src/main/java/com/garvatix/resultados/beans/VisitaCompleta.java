/*
 * Gathers everything about one visit: a Delegacion, a Medico, a Paciente, the list of Seccion
 * objects, and string fields for estado, the two dates, the visit identifier, codigoSistema and
 * ambito. Unlike Prueba and ValorReferencia, it extends no WSBean base. It is filled by the
 * ten-argument constructor or by setters. Each getter returns the stored reference, so changes
 * made to the secciones list after setSecciones are visible through getSecciones.
 */
package com.garvatix.resultados.beans;

import java.util.ArrayList;

public class VisitaCompleta{
    private Delegacion delegacion;
    /**
     * estado, the dates and ambito are unvalidated strings; no parsing or allowed-value check is
     * done here.
     */
    private String estado;
    private String fechaPeticion;
    private String fechaMuestra;
    private String idVisita;
    private String codigoSistema;
    private String ambito;
    private Medico medico;
    private Paciente paciente;
    /**
     * Declared as ArrayList, not List, so callers must pass an ArrayList; a null list is stored as
     * is, and getSecciones then returns null.
     */
    private ArrayList<Seccion> secciones;

    public VisitaCompleta() {
    }

    /**
     * Six String parameters sit among the object ones. Swapping fechaPeticion and fechaMuestra,
     * for example, still compiles, so arguments must follow the declared parameter order.
     */
    public VisitaCompleta(Delegacion delegacion, String estado, String fechaPeticion, String fechaMuestra, String idVisita, String codigoSistema, String ambito, Medico medico, Paciente paciente, ArrayList<Seccion> secciones) {
        this.delegacion = delegacion;
        this.estado = estado;
        this.fechaPeticion = fechaPeticion;
        this.fechaMuestra = fechaMuestra;
        this.idVisita = idVisita;
        this.codigoSistema = codigoSistema;
        this.ambito = ambito;
        this.medico = medico;
        this.paciente = paciente;
        this.secciones = secciones;
    }

    public Delegacion getDelegacion() {
        return delegacion;
    }

    public void setDelegacion(Delegacion delegacion) {
        this.delegacion = delegacion;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getFechaPeticion() {
        return fechaPeticion;
    }

    public void setFechaPeticion(String fechaPeticion) {
        this.fechaPeticion = fechaPeticion;
    }

    public String getFechaMuestra() {
        return fechaMuestra;
    }

    public void setFechaMuestra(String fechaMuestra) {
        this.fechaMuestra = fechaMuestra;
    }

    public String getIdVisita() {
        return idVisita;
    }

    public void setIdVisita(String idVisita) {
        this.idVisita = idVisita;
    }

    public String getCodigoSistema() {
        return codigoSistema;
    }

    public void setCodigoSistema(String codigoSistema) {
        this.codigoSistema = codigoSistema;
    }

    public String getAmbito() {
        return ambito;
    }

    public void setAmbito(String ambito) {
        this.ambito = ambito;
    }

    public Medico getMedico() {
        return medico;
    }

    public void setMedico(Medico medico) {
        this.medico = medico;
    }

    public Paciente getPaciente() {
        return paciente;
    }

    public void setPaciente(Paciente paciente) {
        this.paciente = paciente;
    }

    public ArrayList<Seccion> getSecciones() {
        return secciones;
    }

    public void setSecciones(ArrayList<Seccion> secciones) {
        this.secciones = secciones;
    }

    @Override
    public String toString() {
        // Prints all ten fields in declaration order, nesting each object's and the list's own
        // toString, so the output grows with the number of secciones.
        return "VisitaCompleta{" +
                "delegacion=" + delegacion +
                ", estado='" + estado + '\'' +
                ", fechaPeticion='" + fechaPeticion + '\'' +
                ", fechaMuestra='" + fechaMuestra + '\'' +
                ", idVisita='" + idVisita + '\'' +
                ", codigoSistema='" + codigoSistema + '\'' +
                ", ambito='" + ambito + '\'' +
                ", medico=" + medico +
                ", paciente=" + paciente +
                ", secciones=" + secciones +
                '}';
    }

}
