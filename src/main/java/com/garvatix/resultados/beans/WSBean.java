package com.garvatix.resultados.beans;

/**
 * Base of every web-service result. JSONParser sets result, error and code on each answer.
 * error starts null, which the sign-in screens read as success, and result starts "OK", which the
 * privacy and terms screens read from beans whose parser never sets it.
 */
public class WSBean {

    private String result = "OK";
    private String error;
    private int code = 0;
    private String mensaje;

    public WSBean() {
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
