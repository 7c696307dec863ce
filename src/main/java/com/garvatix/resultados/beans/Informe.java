/*
 * Holds the report's dates, clinical values and history texts, plus a list of Titulo entries, all
 * set at once by the constructor. Only the titles can be read back, so anything shown from a
 * report goes through getTitulos.
 */
package com.garvatix.resultados.beans;

import java.util.ArrayList;

/**
 * The report of a preventive check-up attached to a Prueba. Dates and measures stay as strings.
 */
public class Informe {
    private String fechaInforme;
    private String fechaExamenClinico;
    private String temperatura;
    private String peso;
    private String talla;
    private String imc;
    private String fuma;
    private String alcohol;
    private String estadoNutricional;
    private String antecedentesPersonales;
    private String antecedentesFamiliares;
    /**
     * Null after the no-argument constructor. getTitulos returns this same list object, so a
     * caller that edits it edits the report.
     */
    private ArrayList<Titulo> titulos;

    public Informe() {
    }

    public Informe(String fechaInforme, String fechaExamenClinico, String temperatura, String peso, String talla, String imc, String fuma, String alcohol, String estadoNutricional, String antecedentesPersonales, String antecedentesFamiliares, ArrayList<Titulo> titulos) {
        this.fechaInforme = fechaInforme;
        this.fechaExamenClinico = fechaExamenClinico;
        this.temperatura = temperatura;
        this.peso = peso;
        this.talla = talla;
        this.imc = imc;
        this.fuma = fuma;
        this.alcohol = alcohol;
        this.estadoNutricional = estadoNutricional;
        this.antecedentesPersonales = antecedentesPersonales;
        this.antecedentesFamiliares = antecedentesFamiliares;
        this.titulos = titulos;
    }

    public ArrayList<Titulo> getTitulos() {
        return titulos;
    }
}
