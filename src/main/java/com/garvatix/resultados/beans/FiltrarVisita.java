package com.garvatix.resultados.beans;

import java.util.ArrayList;

/**
 * Like Filtrar, for visits. The visits come under the JSON key "registros".
 */
public class FiltrarVisita extends WSBean {

    private String type = "";
    private int total = 0;
    private int ultimo = 0;
    private ArrayList<Visita> visitas;

    public FiltrarVisita() {
    }

    public FiltrarVisita(String type, int total, int ultimo, ArrayList<Visita> visitas) {
        super();
        this.type = type;
        this.total = total;
        this.ultimo = ultimo;
        this.visitas = visitas;
    }

    public ArrayList<Visita> getVisitas() {
        return visitas;
    }
}
