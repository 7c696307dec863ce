/*
 * Holds one piece of text with a tipoFila string and two nullable Boolean flags, esSubtitulo and
 * tieneBullet. Values are set through the four-argument constructor or the setters and are read
 * back unchanged.
 */
package com.garvatix.resultados.beans;

public class Texto {

    private String valor;
    private String tipoFila;
    /**
     * Boxed Booleans stay null under the empty constructor, so if (t.getEsSubtitulo()) throws
     * NullPointerException until they are set; Boolean.TRUE.equals(...) treats null as false.
     */
    private Boolean esSubtitulo;
    private Boolean tieneBullet;

    public Texto(){

    }

    public Texto(String valor, String tipoFila, Boolean esSubtitulo, Boolean tieneBullet) {
        this.valor = valor;
        this.tipoFila = tipoFila;
        this.esSubtitulo = esSubtitulo;
        this.tieneBullet = tieneBullet;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getTipoFila() {
        return tipoFila;
    }

    public void setTipoFila(String tipoFila) {
        this.tipoFila = tipoFila;
    }

    public Boolean getEsSubtitulo() {
        return esSubtitulo;
    }

    public void setEsSubtitulo(Boolean esSubtitulo) {
        this.esSubtitulo = esSubtitulo;
    }

    public Boolean getTieneBullet() {
        return tieneBullet;
    }

    public void setTieneBullet(Boolean tieneBullet) {
        this.tieneBullet = tieneBullet;
    }


    @Override
    public String toString() {
        return "Texto{" +
                "valor='" + valor + '\'' +
                ", tipoFila='" + tipoFila + '\'' +
                ", esSubtitulo=" + esSubtitulo +
                ", tieneBullet=" + tieneBullet +
                '}';
    }
}
