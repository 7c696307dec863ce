/*
 * Mutable pair of an e-mail address and its alias. Both start null with the no-argument
 * constructor, and nothing checks their format.
 */
package com.garvatix.resultados.beans;

public class EmailUsuario {
    private String email;
    private String alias;

    public EmailUsuario() {
    }

    public EmailUsuario(String email, String alias) {
        this.email = email;
        this.alias = alias;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
