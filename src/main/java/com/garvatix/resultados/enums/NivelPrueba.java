package com.garvatix.resultados.enums;

/**
 * Representa los posibles niveles de los resultados de una prueba.
 * 
 */
public enum NivelPrueba {
	CRITICO, ALTO, BAJO, NORMAL	
}
