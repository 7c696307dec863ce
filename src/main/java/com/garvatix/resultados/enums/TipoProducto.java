/*
 * Three product kinds, IMAGELOGIA, LABORATORIO and MICROBIOLOGIA, as plain constants.
 */
package com.garvatix.resultados.enums;

public enum TipoProducto {
	IMAGELOGIA, LABORATORIO, MICROBIOLOGIA
}
