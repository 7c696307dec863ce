/*
 * A WSBean carrying a list of Paciente records with two integer counters, total and ultimo, and a
 * type string. The no-arg constructor gives type an empty string and both counters 0 but leaves
 * registros null.
 */
package com.garvatix.resultados.beans;

import java.util.ArrayList;

public class Filtrar extends WSBean {


    private String type = "";
    private int total = 0;
    private int ultimo = 0;
    /**
     * Null under the no-arg constructor, so code iterating getRegistros must check for null first.
     */
    private ArrayList<Paciente> registros;

    public Filtrar() {
    }

    public Filtrar(String type, int total, int ultimo, ArrayList<Paciente> registros) {
        super();
        this.type = type;
        this.total = total;
        this.ultimo = ultimo;
        this.registros = registros;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getUltimo() {
        return ultimo;
    }

    public void setUltimo(int ultimo) {
        this.ultimo = ultimo;
    }

    public ArrayList<Paciente> getRegistros() {
        return registros;
    }

    public void setRegistros(ArrayList<Paciente> registros) {
        this.registros = registros;
    }

    @Override
    public String toString() {
        return "Filtrar{" +
                "type='" + type + '\'' +
                ", total=" + total +
                ", ultimo=" + ultimo +
                ", registros=" + registros +
                '}';
    }
}
