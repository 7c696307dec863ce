/*
 * Collects two message strings, an error message and a linked-records message, and does not extend
 * WSBean. Both start empty, and their setters append to the current text instead of replacing it.
 */
package com.garvatix.resultados.beans;

public class GuardarInformacionDetalladaPaciente {

    private String mensajeError = "";
    private String mensajesExpedientesVinculados = "";

    public GuardarInformacionDetalladaPaciente() {
    }

    public GuardarInformacionDetalladaPaciente(String mensajeError, String mensajesExpedientesVinculados) {
        this.mensajeError = mensajeError;
        this.mensajesExpedientesVinculados = mensajesExpedientesVinculados;
    }

    public String getMensajeError() {
        return mensajeError;
    }

    /**
     * Appends rather than assigns: setMensajeError("a") then setMensajeError("b") leaves "ab"; a
     * null argument appends the text "null".
     */
    public void setMensajeError(String mensajeError) {
        this.mensajeError += mensajeError;
    }

    public String getMensajesExpedientesVinculados() {
        return mensajesExpedientesVinculados;
    }

    /**
     * Appends the same way as setMensajeError, so repeated calls build up one combined string.
     */
    public void setMensajesExpedientesVinculados(String mensajesExpedientesVinculados) {
        this.mensajesExpedientesVinculados += mensajesExpedientesVinculados;
    }

    @Override
    public String toString() {
        return "GuardarInformacionDetalladaPaciente [mensajeError=" + mensajeError
                + ", mensajesExpedientesVinculados=" + mensajesExpedientesVinculados + "]";
    }
}
