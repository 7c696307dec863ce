package com.garvatix.resultados.beans;

/**
 * color is a hex colour without '#', icono a drawable name and link the category key sent as
 * "categoria".
 */
public class Categoria {
    private String id;
    private String nombre;
    private String color;
    private String link;
    private String menu;
    private String icono;

    public Categoria() {
    }

    public Categoria(String id, String nombre, String color, String link, String menu, String icono) {
        this.id = id;
        this.nombre = nombre;
        this.color = color;
        this.link = link;
        this.menu = menu;
        this.icono = icono;
    }

    public String getColor() {
        return color;
    }

    public String getLink() {
        return link;
    }

    public String getMenu() {
        return menu;
    }

    public String getIcono() {
        return icono;
    }
}
