package com.garvatix.resultados.enums;

/**
 * Constantes de estados de mensajes de notificación.
 * 
 */
public enum EstadoNotificacion {
	PENDIENTE, EN_PROCESO, ENVIADA, NO_ENVIADA
}
