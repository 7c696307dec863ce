/*
 * Describes one study entry with its name, type and product id plus two flags for a button and a
 * check. It does not extend WSBean and has only the five-argument constructor, so every field must
 * be supplied when it is created; the flags and strings can change later through the setters.
 */
package com.garvatix.resultados.beans;

public class Estudio {

    private String  estudio;
    private String  tipo;
    private String  id_producto;
    private boolean botonActivado;
    private boolean checkActivado;

    public boolean isCheckActivado() {
        return checkActivado;
    }

    public void setCheckActivado(boolean checkActivado) {
        this.checkActivado = checkActivado;
    }

    /**
     * Arguments arrive in the order name, button flag, check flag, type, product id, which is not
     * the field order; for example new Estudio("A", true, false, "T", "7") sets botonActivado true
     * and id_producto "7".
     */
    public Estudio(String estudio, boolean botonActivado, boolean checkActivado, String tipo, String id_producto) {
        super();
        this.estudio = estudio;
        this.tipo = tipo;
        this.id_producto = id_producto;
        this.botonActivado = botonActivado;
        this.checkActivado = checkActivado;
    }

    public boolean isBotonActivado() {
        return botonActivado;
    }

    public void setBotonActivado(boolean botonActivado) {
        this.botonActivado = botonActivado;
    }

    public String getId_producto() {
        return id_producto;
    }

    public void setId_producto(String id_producto) {
        this.id_producto = id_producto;
    }

    public String getEstudio() {
        return estudio;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setEstudio(String est) {
        this.estudio = est;
    }

}
