/*
 * Holds one Prueba: identifier, name, graficable flag, unit, result text, a NivelPrueba value, a
 * ValorReferencia, a list of DetalleMicrobiologia entries and an Informe, on top of whatever
 * WSBean supplies. Fields are set all at once by the nine-argument constructor, or one at a time
 * by setters after the empty constructor. Getters hand back the stored references unchanged, so
 * the nested ValorReferencia and list stay shared with whoever passed them in.
 */
package com.garvatix.resultados.beans;

import com.garvatix.resultados.enums.NivelPrueba;

import java.util.ArrayList;

public class Prueba extends WSBean{
    private String idPrueba;
    private String nombre;
    private Boolean graficable;
    private String unidadMedida;
    /**
     * The result is kept as a String, not a number, so comparing it with the Double bounds in
     * ValorReferencia requires the caller to parse it first.
     */
    private String resultado;
    private NivelPrueba nivel;
    private ValorReferencia valorReferencia;
    /**
     * Declared as ArrayList rather than List, so the constructor and setter accept only ArrayList
     * instances; a list from List.of or Arrays.asList has to be copied into a new ArrayList first.
     */
    private ArrayList<DetalleMicrobiologia> detalleMicrobiologia;
    private Informe informe;


    public Prueba() {
    }

    public Prueba(String idPrueba, String nombre, Boolean graficable, String unidadMedida, String resultado, NivelPrueba nivel, ValorReferencia valorReferencia, ArrayList<DetalleMicrobiologia> detalleMicrobiologia, Informe informe) {
        this.idPrueba = idPrueba;
        this.nombre = nombre;
        this.graficable = graficable;
        this.unidadMedida = unidadMedida;
        this.resultado = resultado;
        this.nivel = nivel;
        this.valorReferencia = valorReferencia;
        this.detalleMicrobiologia = detalleMicrobiologia;
        this.informe = informe;
    }

    public String getIdPrueba() {
        return idPrueba;
    }

    public void setIdPrueba(String idPrueba) {
        this.idPrueba = idPrueba;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Boolean getGraficable() {
        return graficable;
    }

    public void setGraficable(Boolean graficable) {
        this.graficable = graficable;
    }

    public String getUnidadMedida() {
        return unidadMedida;
    }

    public void setUnidadMedida(String unidadMedida) {
        this.unidadMedida = unidadMedida;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public NivelPrueba getNivel() {
        return nivel;
    }

    public void setNivel(NivelPrueba nivel) {
        this.nivel = nivel;
    }

    public ValorReferencia getValorReferencia() {
        return valorReferencia;
    }

    public void setValorReferencia(ValorReferencia valorReferencia) {
        this.valorReferencia = valorReferencia;
    }

    public ArrayList<DetalleMicrobiologia> getDetalleMicrobiologia() {
        return detalleMicrobiologia;
    }

    public void setDetalleMicrobiologia(ArrayList<DetalleMicrobiologia> detalleMicrobiologia) {
        this.detalleMicrobiologia = detalleMicrobiologia;
    }

    public Informe getInforme() {
        return informe;
    }

    public void setInforme(Informe informe) {
        this.informe = informe;
    }

    @Override
    public String toString() {
        // Fields appear in a different order from their declarations; valorReferencia prints
        // through ValorReferencia.toString, and null fields print as null.
        return "Prueba{" +
                "graficable=" + graficable +
                ", idPrueba='" + idPrueba + '\'' +
                ", nivel=" + nivel +
                ", nombre='" + nombre + '\'' +
                ", resultado='" + resultado + '\'' +
                ", unidadMedida='" + unidadMedida + '\'' +
                ", valorReferencia=" + valorReferencia +
                ", detalleMicrobiologia=" + detalleMicrobiologia +
                ", informe=" + informe +
                '}';
    }
}
