package com.garvatix.resultados.beans;

import java.util.ArrayList;

/**
 * siempreVisible defaults to false and textos to an empty list, so the no-arg instance selected
 * before any report is opened can be read like a parsed one.
 */
public class Titulo {
    private String icono;
    private String valor;
    private Boolean siempreVisible = false;
    private ArrayList<Texto> textos = new ArrayList<Texto>();

    public Titulo() {
    }

    public Titulo(String icono, String valor, Boolean siempreVisible, ArrayList<Texto> textos) {
        this.icono = icono;
        this.valor = valor;
        this.siempreVisible = siempreVisible;
        this.textos = textos;
    }

    public String getValor() {
        return valor;
    }

    public Boolean getSiempreVisible() {
        return siempreVisible;
    }

    public ArrayList<Texto> getTextos() {
        return textos;
    }
}
