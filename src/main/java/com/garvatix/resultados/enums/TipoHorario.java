/*
 * Three schedule kinds, LUNESVIERNES, SABADO and DOMINGO, as plain constants.
 */
package com.garvatix.resultados.enums;

public enum TipoHorario {
	LUNESVIERNES, SABADO, DOMINGO
}
