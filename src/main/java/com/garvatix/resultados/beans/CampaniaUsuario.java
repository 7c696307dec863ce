/*
 * Pairs a campaign id with an activation flag and the Campania object itself, and does not extend
 * WSBean. With the no-arg constructor idCampania is 0 while activa and campania are null.
 */
package com.garvatix.resultados.beans;

public class CampaniaUsuario {

    private int idCampania;

    /**
     * Boxed Boolean, so it can be null as well as true or false; unboxing a null value into a
     * boolean throws NullPointerException.
     */
    private Boolean activa;

    private Campania campania;

    public CampaniaUsuario() {
    }

    public CampaniaUsuario(int idCampania, Boolean activa, Campania campania) {
        this.idCampania = idCampania;
        this.activa = activa;
        this.campania = campania;
    }

    public int getIdCampania() {
        return idCampania;
    }

    public void setIdCampania(int idCampania) {
        this.idCampania = idCampania;
    }

    public Boolean getActiva() {
        return activa;
    }

    public void setActiva(Boolean activa) {
        this.activa = activa;
    }

    public Campania getCampania() {
        return campania;
    }

    public void setCampania(Campania campania) {
        this.campania = campania;
    }

    @Override
    public String toString() {
        return "CampaniaUsuario{" +
                "idCampania=" + idCampania +
                ", activa=" + activa +
                ", campania=" + campania +
                '}';
    }
}
