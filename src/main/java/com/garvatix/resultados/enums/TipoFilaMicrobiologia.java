package com.garvatix.resultados.enums;

/**
 * Representa los tipos de filas que se pueden obtener de un resultado de Microbiología.
 *
 */
public enum TipoFilaMicrobiologia {
	TITULO, SUBTITULO, RESULTADO
}
