package com.garvatix.resultados.beans;

public class TerminosConfidencialidad extends WSBean {

    /**
     * idTermino is a boxed Integer and stays null until set.
     */
    private Integer idTermino;
    private String terminos;

    public Integer getIdTermino() {
        return idTermino;
    }

    public void setIdTermino(Integer idTermino) {
        this.idTermino = idTermino;
    }

    public void setTerminos(String terminos) {
        this.terminos = terminos;
    }

    public String getTerminos() {
        return terminos;
    }
}
