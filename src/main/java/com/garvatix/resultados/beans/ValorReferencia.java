/*
 * Holds reference bounds as nullable Double values: muyAlta, alta, muyBaja, baja and a normal
 * range from normalDesde to normalHasta, plus a description string. The class only stores and
 * prints these values; it does not check that the bounds are present or ordered.
 */
package com.garvatix.resultados.beans;

public class ValorReferencia extends WSBean{
    /**
     * Any bound may be null when the empty constructor is used, and unboxing a null bound into a
     * double throws NullPointerException.
     */
    private Double muyAlta;
    private Double alta;
    private Double muyBaja;
    private Double baja;
    private Double normalDesde;
    private Double normalHasta;
    private String descripcion;

    public ValorReferencia() {
    }

    /**
     * Parameter order is muyAlta, alta, muyBaja, baja, then the normal range, which is not
     * ascending: new ValorReferencia(200.0, 150.0, 50.0, 70.0, 80.0, 120.0, d) sets alta to 150.0
     * and baja to 70.0.
     */
    public ValorReferencia(Double muyAlta, Double alta, Double muyBaja, Double baja, Double normalDesde, Double normalHasta, String descripcion) {
        this.muyAlta = muyAlta;
        this.alta = alta;
        this.muyBaja = muyBaja;
        this.baja = baja;
        this.normalDesde = normalDesde;
        this.normalHasta = normalHasta;
        this.descripcion = descripcion;
    }

    public Double getMuyAlta() {
        return muyAlta;
    }

    public void setMuyAlta(Double muyAlta) {
        this.muyAlta = muyAlta;
    }

    public Double getAlta() {
        return alta;
    }

    public void setAlta(Double alta) {
        this.alta = alta;
    }

    public Double getMuyBaja() {
        return muyBaja;
    }

    public void setMuyBaja(Double muyBaja) {
        this.muyBaja = muyBaja;
    }

    public Double getBaja() {
        return baja;
    }

    public void setBaja(Double baja) {
        this.baja = baja;
    }

    public Double getNormalDesde() {
        return normalDesde;
    }

    public void setNormalDesde(Double normalDesde) {
        this.normalDesde = normalDesde;
    }

    public Double getNormalHasta() {
        return normalHasta;
    }

    public void setNormalHasta(Double normalHasta) {
        this.normalHasta = normalHasta;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    @Override
    public String toString() {
        return "ValorReferencia{" +
                "muyAlta=" + muyAlta +
                ", alta=" + alta +
                ", muyBaja=" + muyBaja +
                ", baja=" + baja +
                ", normalDesde=" + normalDesde +
                ", normalHasta=" + normalHasta +
                ", descripcion='" + descripcion + '\'' +
                '}';
    }

}
