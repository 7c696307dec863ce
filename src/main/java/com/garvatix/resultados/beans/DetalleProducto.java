/*
 * A WSBean wrapping one Producto, which is null unless given to the constructor or setter;
 * toString defers to Producto's own.
 */
package com.garvatix.resultados.beans;

public class DetalleProducto extends WSBean {

    private Producto producto;

    public DetalleProducto() {
    }

    public DetalleProducto(Producto producto) {
        this.producto = producto;
    }

    public Producto getProducto() {
        return producto;
    }

    public void setProducto(Producto producto) {
        this.producto = producto;
    }

    @Override
    public String toString() {
        return "DetalleProducto{" +
                "producto=" + producto +
                '}';
    }
}
