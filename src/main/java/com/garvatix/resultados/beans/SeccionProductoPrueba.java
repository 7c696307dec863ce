/*
 * Pairs an int tag with one of four combinations of references: a Seccion, a Producto, a Producto
 * with a Prueba, or a Prueba with a DetalleMicrobiologia. The constructor that is called decides
 * which references are set, and the others stay null. Readers must therefore use the tag or null
 * checks before using a getter's result.
 */
package com.garvatix.resultados.beans;

public class SeccionProductoPrueba {

    /**
     * Left at 0 by the no-argument constructor; no constants or range for it are defined here, so
     * its values are whatever callers pass.
     */
    private int tipo;
    private Producto producto;
    private Prueba prueba;
    private DetalleMicrobiologia detalleMicrobiologia;
    private Seccion seccion;


    public SeccionProductoPrueba(){

    }

    public SeccionProductoPrueba(int tipo, Seccion seccion) {
        this.tipo = tipo;
        this.seccion = seccion;
    }

    public SeccionProductoPrueba(int tipo, Producto producto) {
        this.tipo = tipo;
        this.producto = producto;
    }

    public SeccionProductoPrueba(int tipo, Producto producto, Prueba prueba) {
        this.tipo = tipo;
        this.producto = producto;
        this.prueba = prueba;
    }

    /**
     * Sets no Producto: for example, new SeccionProductoPrueba(t, prueba, detalle) leaves producto
     * and seccion null, so getProducto() on that object returns null.
     */
    public SeccionProductoPrueba(int tipo, Prueba prueba, DetalleMicrobiologia detalleMicrobiologia) {
        this.tipo = tipo;
        this.prueba = prueba;
        this.detalleMicrobiologia = detalleMicrobiologia;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public Seccion getSeccion() {
        return seccion;
    }

    public void setSeccion(Seccion seccion) {
        this.seccion = seccion;
    }

    public Producto getProducto() {
        return producto;
    }

    public void setProducto(Producto producto) {
        this.producto = producto;
    }

    public Prueba getPrueba() {
        return prueba;
    }

    public void setPrueba(Prueba prueba) {
        this.prueba = prueba;
    }

    public DetalleMicrobiologia getDetalleMicrobiologia() {
        return detalleMicrobiologia;
    }

    public void setDetalleMicrobiologia(DetalleMicrobiologia detalleMicrobiologia) {
        this.detalleMicrobiologia = detalleMicrobiologia;
    }

    @Override
    public String toString() {
        return "SeccionProductoPrueba{" +
                "tipo=" + tipo +
                ", seccion=" + seccion +
                ", producto=" + producto +
                ", prueba=" + prueba +
                ", detalleMicrobiologia=" + detalleMicrobiologia +
                '}';
    }
}
