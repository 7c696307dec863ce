/*
 * Holds the identity and contact strings of a Medico, nombreDoctorInforme, an interno flag and a
 * DelegacionServicio, all set together by the full constructor. Readers get the id, name, both
 * surnames, birth date, phone, e-mail and nombreDoctorInforme. nombreDoctorInforme is the only
 * field that can be replaced after construction.
 */
package com.garvatix.resultados.beans;

/**
 * Strings default to empty and interno to false, as JSONParser leaves them for missing keys.
 */
public class Medico {
    private String idMedico = "";
    private String nif = "";
    private String colegiado = "";
    private String nombre = "";
    private String apellidoPaterno = "";
    private String apellidoMaterno = "";
    private String fechaNacimiento = "";
    private String telefono = "";
    private String email = "";
    private String fechaAlta = "";
    private String nombreDoctorInforme = "";
    private String nombreCompleto = "";
    private Boolean interno = false;
    /**
     * Unlike the strings, this has no default and stays null unless the full constructor supplies
     * it.
     */
    private DelegacionServicio delegacion;

    public Medico() {
    }

    /**
     * Arguments are stored as given, so a null here replaces the empty default with null. The
     * no-null guarantee for strings therefore holds only for the no-argument constructor.
     */
    public Medico(String idMedico, String nif, String colegiado, String nombre, String apellidoPaterno, String apellidoMaterno, String fechaNacimiento, String telefono, String email, String fechaAlta, String nombreDoctorInforme, String nombreCompleto, Boolean interno, DelegacionServicio delegacion) {
        this.idMedico = idMedico;
        this.nif = nif;
        this.colegiado = colegiado;
        this.nombre = nombre;
        this.apellidoPaterno = apellidoPaterno;
        this.apellidoMaterno = apellidoMaterno;
        this.fechaNacimiento = fechaNacimiento;
        this.telefono = telefono;
        this.email = email;
        this.fechaAlta = fechaAlta;
        this.nombreDoctorInforme = nombreDoctorInforme;
        this.nombreCompleto = nombreCompleto;
        this.interno = interno;
        this.delegacion = delegacion;
    }

    public String getIdMedico() {
        return idMedico;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellidoPaterno() {
        return apellidoPaterno;
    }

    public String getApellidoMaterno() {
        return apellidoMaterno;
    }

    public String getFechaNacimiento() {
        return fechaNacimiento;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getEmail() {
        return email;
    }

    public String getNombreDoctorInforme() {
        return nombreDoctorInforme;
    }

    /**
     * Accepts null as well, which undoes the empty default for later readers.
     */
    public void setNombreDoctorInforme(String nombreDoctorInforme) {
        this.nombreDoctorInforme = nombreDoctorInforme;
    }
}
