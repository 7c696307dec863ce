package com.garvatix.resultados.enums;

/**
 * Categoría de los tipos de resultados web del paciente.
 *
 */
public enum TipoCategoria {
	LABORATORIO, CHEQUEO
}
