/*
 * A WSBean for one row of a microbiology detail: an order number, a name, result and value
 * strings, a row type from TipoFilaMicrobiologia and a title flag. The no-arg constructor leaves
 * the strings, the row type and the flag null, while the order is 0. The full constructor and the
 * setters store values exactly as given.
 */
package com.garvatix.resultados.beans;

import com.garvatix.resultados.enums.TipoFilaMicrobiologia;

public class DetalleMicrobiologia extends WSBean {

    /**
     * A primitive int, so a bean built without a value reports order 0 rather than null.
     */
    private int orden;

    private String nombre;

    private String resultado;

    private String valor;

    /**
     * Null until set; a switch on a null enum value throws NullPointerException.
     */
    private TipoFilaMicrobiologia tipoFila;

    /**
     * Boxed Boolean, so it may be null; unboxing a null esTitulo into a boolean throws
     * NullPointerException.
     */
    private Boolean esTitulo;

    public DetalleMicrobiologia() {
    }

    public DetalleMicrobiologia(int orden, String nombre, String resultado, String valor, TipoFilaMicrobiologia tipoFila, Boolean esTitulo) {
        this.orden = orden;
        this.nombre = nombre;
        this.resultado = resultado;
        this.valor = valor;
        this.tipoFila = tipoFila;
        this.esTitulo = esTitulo;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public TipoFilaMicrobiologia getTipoFila() {
        return tipoFila;
    }

    public void setTipoFila(TipoFilaMicrobiologia tipoFila) {
        this.tipoFila = tipoFila;
    }

    public Boolean getEsTitulo() {
        return esTitulo;
    }

    public void setEsTitulo(Boolean esTitulo) {
        this.esTitulo = esTitulo;
    }

    /**
     * Text fields are quoted and the row type prints through the enum's toString.
     */
    @Override
    public String toString() {
        return "DetalleMicrobiologia{" +
                "orden=" + orden +
                ", nombre='" + nombre + '\'' +
                ", resultado='" + resultado + '\'' +
                ", valor='" + valor + '\'' +
                ", tipoFila=" + tipoFila +
                ", esTitulo=" + esTitulo +
                '}';
    }
}
