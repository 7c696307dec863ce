package com.garvatix.resultados.enums;

/**
 * Indica los estados posibles de una solicitud de enlace entre un paciente con un médico.
 *
 */
public enum EstadoSolicitud {
    PENDIENTE,
    ACEPTADA,
    RECHAZADA,
    DENUNCIADA
}
