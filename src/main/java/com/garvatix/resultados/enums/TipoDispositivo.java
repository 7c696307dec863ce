package com.garvatix.resultados.enums;

/**
 * Permite definir el tipo de dispositivo que recibirá una campaña.
 *
 */
public enum TipoDispositivo {
	ANDROID, IOS
}
