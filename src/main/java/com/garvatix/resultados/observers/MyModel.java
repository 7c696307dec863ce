/*
 * Holds a URL, a bar title, product, visit and test ids and an int action for Observable
 * observers. Setters notify no one, so callers set fields first and then call changeSomething,
 * after which each registered observer is told and reads the values back through the getters.
 */
package com.garvatix.resultados.observers;

import java.util.Observable;

/**
 * Modelo de datos para observers
 * 
 *
 */
public class MyModel extends Observable
{
    private String url;
    private String tituloBarra;
    private String idProducto;
    private String idVisita;
    private String idPrueba;
    /**
     * Defaults to 0 until setAccion is called, while the String fields start as null.
     */
    private int accion;

    // Marca el modelo como cambiado y avisa a los observers
    public void changeSomething ()
    {
        // Must come first, because notifyObservers does nothing unless the changed flag is set,
        // and it clears that flag afterwards.
        setChanged();
        notifyObservers();
    }
    
    //region get/set
    public int getAccion() {
        return accion;
    }

    public void setAccion(int accion) {
        this.accion = accion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTituloBarra() {
        return tituloBarra;
    }

    public void setTituloBarra(String tituloBarra) {
        this.tituloBarra = tituloBarra;
    }

    public String getIdProducto() {
        return idProducto;
    }

    public void setIdProducto(String idProducto) {
        this.idProducto = idProducto;
    }

    public String getIdVisita() {
        return idVisita;
    }

    public void setIdVisita(String idVisita) {
        this.idVisita = idVisita;
    }

    public String getIdPrueba() {
        return idPrueba;
    }

    public void setIdPrueba(String idPrueba) {
        this.idPrueba = idPrueba;
    }
    //endregion

}
