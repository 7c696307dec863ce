/*
 * Holds a Paciente's id, names, birth date, contact data, sex, age, height, weight and last-visit
 * date as strings, plus a tieneVisitas flag. The id, names, birth date, phone, e-mail, age and
 * last visit have setters, so one instance can be filled field by field. sexo, altura and peso can
 * be read but not changed, and nombreCompleto and tieneVisitas have neither getter nor setter.
 */
package com.garvatix.resultados.beans;

/**
 * Strings default to empty, so a no-arg instance (the one selected before any sign-in) has no null
 * text field.
 */
public class Paciente {
    private String idPaciente = "";
    private String nombre = "";
    /**
     * Kept apart from nombre and the two surnames; no setter updates it when those change.
     */
    private String nombreCompleto = "";
    private String apellidoPaterno = "";
    private String apellidoMaterno = "";
    private String fechaNacimiento = "";
    private String telefono = "";
    private String email = "";
    private String sexo = "";
    /**
     * Age is stored as text next to fechaNacimiento. setEdad and setFechaNacimiento are
     * independent, so nothing recomputes one from the other.
     */
    private String edad = "";
    /**
     * Boxed, so the full constructor can store null here in place of false.
     */
    private Boolean tieneVisitas = false;
    private String altura = "";
    private String peso = "";
    private String fechaUltimaVisita = "";

    public Paciente() {
    }

    /**
     * Null arguments are stored as given and replace the empty defaults.
     */
    public Paciente(String idPaciente, String nombre, String nombreCompleto, String apellidoPaterno, String apellidoMaterno, String fechaNacimiento, String telefono, String email, String sexo, String edad, Boolean tieneVisitas, String altura, String peso, String fechaUltimaVisita) {
        this.idPaciente = idPaciente;
        this.nombre = nombre;
        this.nombreCompleto = nombreCompleto;
        this.apellidoPaterno = apellidoPaterno;
        this.apellidoMaterno = apellidoMaterno;
        this.fechaNacimiento = fechaNacimiento;
        this.telefono = telefono;
        this.email = email;
        this.sexo = sexo;
        this.edad = edad;
        this.tieneVisitas = tieneVisitas;
        this.altura = altura;
        this.peso = peso;
        this.fechaUltimaVisita = fechaUltimaVisita;
    }

    public String getIdPaciente() {
        return idPaciente;
    }

    /**
     * Like every setter here, this stores the value as given, null included.
     */
    public void setIdPaciente(String idPaciente) {
        this.idPaciente = idPaciente;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellidoPaterno() {
        return apellidoPaterno;
    }

    public void setApellidoPaterno(String apellidoPaterno) {
        this.apellidoPaterno = apellidoPaterno;
    }

    public String getApellidoMaterno() {
        return apellidoMaterno;
    }

    public void setApellidoMaterno(String apellidoMaterno) {
        this.apellidoMaterno = apellidoMaterno;
    }

    public String getFechaNacimiento() {
        return fechaNacimiento;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSexo() {
        return sexo;
    }

    public String getEdad() {
        return edad;
    }

    public void setEdad(String edad) {
        this.edad = edad;
    }

    public String getAltura() {
        return altura;
    }

    public String getPeso() {
        return peso;
    }

    public String getFechaUltimaVisita() {
        return fechaUltimaVisita;
    }

    /**
     * Stored as the text received; nothing checks its date format.
     */
    public void setFechaUltimaVisita(String fechaUltimaVisita) {
        this.fechaUltimaVisita = fechaUltimaVisita;
    }
}
