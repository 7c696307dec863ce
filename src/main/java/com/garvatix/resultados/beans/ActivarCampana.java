/*
 * Declares no members, so instances carry only what WSBean provides.
 */
package com.garvatix.resultados.beans;

public class ActivarCampana extends WSBean {

}
