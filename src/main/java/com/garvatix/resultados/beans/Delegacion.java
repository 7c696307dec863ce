/*
 * Holds the data of one Delegacion as received, set together by the constructor. Id, name,
 * address, phone, e-mail, coordinates and logo path are all strings, next to an interna flag and
 * lists of services and schedules. Of these, only the name can be read back.
 */
package com.garvatix.resultados.beans;

import java.util.List;

/**
 * Holds no reference back to the DelegacionServicio entries that contain it.
 */
public class Delegacion {
    private String idDelegacion;
    private String nombre;
    private String direccion;
    private String telefono;
    private String email;
    /**
     * Latitude and longitude stay as text; nothing here parses or range-checks them.
     */
    private String latitud;
    private String longitud;
    private String rutaLogo;
    private Boolean interna;
    private List<DelegacionServicio> servicios;
    private List<Horario> horarios;

    public Delegacion() {
    }

    public Delegacion(String idDelegacion, String nombre, String direccion, String telefono, String email, String latitud, String longitud, String rutaLogo, Boolean interna, List<DelegacionServicio> servicios, List<Horario> horarios) {
        this.idDelegacion = idDelegacion;
        this.nombre = nombre;
        this.direccion = direccion;
        this.telefono = telefono;
        this.email = email;
        this.latitud = latitud;
        this.longitud = longitud;
        this.rutaLogo = rutaLogo;
        this.interna = interna;
        this.servicios = servicios;
        this.horarios = horarios;
    }

    public String getNombre() {
        return nombre;
    }
}
