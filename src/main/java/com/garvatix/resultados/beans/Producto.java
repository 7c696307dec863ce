/*
 * Holds one item with its two date strings, identifier, TipoProducto value, name, utilidad text, a
 * nullable finalizada flag and a list of Prueba objects. It is filled either by the all-fields
 * constructor or by the no-argument constructor followed by setters. Nothing is checked or copied:
 * each setter stores the reference it gets and each getter returns that same reference, so a list
 * changed after setPruebas is seen through getPruebas.
 */
package com.garvatix.resultados.beans;

import com.garvatix.resultados.enums.TipoProducto;

import java.util.List;

public class Producto {
    /**
     * Dates are kept as plain strings; this class neither parses nor checks their format, so any
     * ordering or comparison of them is left to callers.
     */
    private String fechaPeticion;
    private String fechaMuestra;
    private String idProducto;
    private TipoProducto tipo;
    private String nombre;
    private String utilidad;
    /**
     * Boxed Boolean, so it may be null; unboxing it in a condition such as if (p.getFinalizada())
     * throws NullPointerException while it is unset.
     */
    private Boolean finalizada;
    private List<Prueba> pruebas;

    public Producto(){

    }

    public Producto(String fechaPeticion, String fechaMuestra, String idProducto, TipoProducto tipo, String nombre, String utilidad, Boolean finalizada, List<Prueba> pruebas) {
        this.fechaPeticion = fechaPeticion;
        this.fechaMuestra = fechaMuestra;
        this.idProducto = idProducto;
        this.tipo = tipo;
        this.nombre = nombre;
        this.utilidad = utilidad;
        this.finalizada = finalizada;
        this.pruebas = pruebas;
    }

    public String getFechaPeticion() {
        return fechaPeticion;
    }

    public void setFechaPeticion(String fechaPeticion) {
        this.fechaPeticion = fechaPeticion;
    }

    public String getFechaMuestra() {
        return fechaMuestra;
    }

    public void setFechaMuestra(String fechaMuestra) {
        this.fechaMuestra = fechaMuestra;
    }

    public String getIdProducto() {
        return idProducto;
    }

    public void setIdProducto(String idProducto) {
        this.idProducto = idProducto;
    }

    public TipoProducto getTipo() {
        return tipo;
    }

    public void setTipo(TipoProducto tipo) {
        this.tipo = tipo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUtilidad() {
        return utilidad;
    }

    public void setUtilidad(String utilidad) {
        this.utilidad = utilidad;
    }

    public Boolean getFinalizada() {
        return finalizada;
    }

    public void setFinalizada(Boolean finalizada) {
        this.finalizada = finalizada;
    }

    public List<Prueba> getPruebas() {
        return pruebas;
    }

    public void setPruebas(List<Prueba> pruebas) {
        this.pruebas = pruebas;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so null fields print as null and pruebas prints through
        // the list's own toString, which calls Prueba.toString for each element.
        return "Producto{" +
                "fechaMuestra='" + fechaMuestra + '\'' +
                ", finalizada=" + finalizada +
                ", idProducto='" + idProducto + '\'' +
                ", nombre='" + nombre + '\'' +
                ", pruebas=" + pruebas +
                ", tipo=" + tipo +
                ", utilidad='" + utilidad + '\'' +
                '}';
    }
}
