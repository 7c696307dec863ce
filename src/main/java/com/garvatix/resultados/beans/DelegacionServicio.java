/*
 * A WSBean linking a Delegacion to a Servicio together with a contact email, a telephone and an
 * agendable flag. The no-arg constructor leaves every field null; the full constructor stores each
 * argument as given.
 */
package com.garvatix.resultados.beans;

public class DelegacionServicio extends WSBean {

    private Delegacion delegacion;

    private Servicio servicio;

    private String email;

    private String telefono;

    /**
     * Boxed Boolean, so null is distinct from false; a test such as if (getAgendable()) throws
     * NullPointerException when it was never set.
     */
    private Boolean agendable;

    public DelegacionServicio() {
    }

    public DelegacionServicio(Delegacion delegacion, Servicio servicio, String email, String telefono, Boolean agendable) {
        this.delegacion = delegacion;
        this.servicio = servicio;
        this.email = email;
        this.telefono = telefono;
        this.agendable = agendable;
    }

    public Delegacion getDelegacion() {
        return delegacion;
    }

    public void setDelegacion(Delegacion delegacion) {
        this.delegacion = delegacion;
    }

    public Servicio getServicio() {
        return servicio;
    }

    public void setServicio(Servicio servicio) {
        this.servicio = servicio;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public Boolean getAgendable() {
        return agendable;
    }

    public void setAgendable(Boolean agendable) {
        this.agendable = agendable;
    }

    @Override
    public String toString() {
        // Strings are printed in quotes and the nested Delegacion and Servicio through their own
        // toString.
        return "DelegacionServicio{" +
                "delegacion=" + delegacion +
                ", servicio=" + servicio +
                ", email='" + email + '\'' +
                ", telefono='" + telefono + '\'' +
                ", agendable=" + agendable +
                '}';
    }
}
