/*
 * Read-only id, name and sigla of one document type, set by the constructor.
 * SimpleAdapterTipoDocumento shows the sigla and name of each.
 */
package com.garvatix.resultados.beans;

public class TipoDocumento {
    private String id;
    private String nombre;
    private String sigla;

    public TipoDocumento() {
    }

    public TipoDocumento(String id, String nombre, String sigla) {
        this.id = id;
        this.nombre = nombre;
        this.sigla = sigla;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getSigla() {
        return sigla;
    }
}
