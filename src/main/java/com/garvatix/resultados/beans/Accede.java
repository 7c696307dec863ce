/*
 * Holds the data of a user access response as a WSBean: user id, password and terms flags, a type
 * string, a token, a user name, lists of Paciente and Filtro, a Medico and a TemplateResultados.
 * With the no-arg constructor the strings start empty, the flags false, the lists empty and the
 * Medico freshly built, while template stays null. The full constructor and the setters store
 * whatever they receive, null included; addPaciente recreates the patient list when it has been
 * set to null before adding.
 */
package com.garvatix.resultados.beans;

import com.garvatix.resultados.enums.TemplateResultados;

import java.util.ArrayList;

public class Accede extends WSBean {


    private String                  idUsuario = "";
    private boolean passwordAutogenerado = false;
    private boolean terminosAceptados = false;
    private String tipo = "";
    private String token = "";
    private String usuario = "";
    /**
     * Starts as an empty list, but setPacientes or the full constructor can replace it with null,
     * which addPaciente tolerates and getPacientes passes on.
     */
    private ArrayList<Paciente>     pacientes = new ArrayList<Paciente>();
    private ArrayList<Filtro>       filtros = new ArrayList<Filtro>();
    private Medico medico = new Medico();
    /**
     * Has no default, so it is null until set by the constructor or setTemplate.
     */
    private TemplateResultados      template;

    public Accede() {
    }

    /**
     * The lists and the Medico are stored as the same references passed in, so later changes by
     * the caller show up here.
     */
    public Accede(String idUsuario, boolean passwordAutogenerado, boolean terminosAceptados,
                  String tipo, String token, String usuario, ArrayList<Paciente> pacientes, ArrayList<Filtro> filtros,
                  Medico medico, TemplateResultados template) {
        super();
        this.idUsuario = idUsuario;
        this.passwordAutogenerado = passwordAutogenerado;
        this.terminosAceptados = terminosAceptados;
        this.tipo = tipo;
        this.token = token;
        this.usuario = usuario;
        this.pacientes = pacientes;
        this.filtros = filtros;
        this.medico = medico;
        this.template = template;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public boolean isPasswordAutogenerado() {
        return passwordAutogenerado;
    }

    public void setPasswordAutogenerado(boolean passwordAutogenerado) {
        this.passwordAutogenerado = passwordAutogenerado;
    }

    public boolean isTerminosAceptados() {
        return terminosAceptados;
    }

    public void setTerminosAceptados(boolean terminosAceptados) {
        this.terminosAceptados = terminosAceptados;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public ArrayList<Paciente> getPacientes() {
        return pacientes;
    }

    public void setPacientes(ArrayList<Paciente> pacientes) {
        this.pacientes = pacientes;
    }

    public ArrayList<Filtro> getFiltros() {
        return filtros;
    }

    public void setFiltros(ArrayList<Filtro> filtros) {
        this.filtros = filtros;
    }

    /**
     * Creates the list on first use if it is null, then appends; duplicates are not checked.
     */
    public void addPaciente(Paciente paciente) {
        if (pacientes == null) {
            pacientes = new ArrayList<Paciente>();
        }
        pacientes.add(paciente);
    }

    public Medico getMedico() {
        return medico;
    }

    public void setMedico(Medico medico) {
        this.medico = medico;
    }

    public TemplateResultados getTemplate() {
        return template;
    }

    public void setTemplate(TemplateResultados templateP) {
        this.template = templateP;
    }

    @Override
    public String toString() {
        // Concatenates every field, token included; the lists, medico and template are rendered by
        // their own toString.
        return "Accede{" +
                "idUsuario='" + idUsuario + '\'' +
                ", passwordAutogenerado=" + passwordAutogenerado +
                ", terminosAceptados=" + terminosAceptados +
                ", tipo='" + tipo + '\'' +
                ", token='" + token + '\'' +
                ", usuario='" + usuario + '\'' +
                ", pacientes=" + pacientes +
                ", filtros=" + filtros +
                ", medico=" + medico +
                ", template=" + template +
                '}';
    }
}
