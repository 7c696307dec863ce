package com.garvatix.resultados.beans;

public class GenerarInforme extends WSBean {

    /**
     * The PDF report as the Base64 text of the response body.
     */
    private String pdf;

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }
}
