/*
 * Declares no members; all of its state and behaviour come from WSBean.
 */
package com.garvatix.resultados.beans;

public class RecuperaContrasenia extends WSBean{

}
