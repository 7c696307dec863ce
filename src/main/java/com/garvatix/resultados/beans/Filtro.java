/*
 * A filter option with an int id and a name fixed at construction, plus a marcado flag that
 * setMarcado changes in place. The no-argument constructor leaves id 0, name null and marcado
 * false.
 */
package com.garvatix.resultados.beans;

public class Filtro {
    private int idFiltro;
    private String nombre;
    private boolean marcado;

    public Filtro() {
    }

    public Filtro(int idFiltro, String nombre, boolean marcado) {
        this.idFiltro = idFiltro;
        this.nombre = nombre;
        this.marcado = marcado;
    }

    public int getIdFiltro() {
        return idFiltro;
    }

    public String getNombre() {
        return nombre;
    }

    public boolean isMarcado() {
        return marcado;
    }

    public void setMarcado(boolean marcado) {
        this.marcado = marcado;
    }
}
