package com.garvatix.resultados.enums;

/**
 * Constantes que representan el estado de resultado de una visita.
 * Nos indican si todos los resultados están completos, si faltan
 * algunos por llegar o si ninguno de ellos ha llegado todavía.
 * 
 */
public enum EstadoVisita {
	PENDIENTE, PARCIAL, COMPLETA	
}
