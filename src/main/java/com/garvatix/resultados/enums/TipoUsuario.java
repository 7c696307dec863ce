package com.garvatix.resultados.enums;

/**
 * Indica los tipos de usuarios soportados por el sistema.
 * 
 */
public enum TipoUsuario {
    PACIENTE, MEDICO, EMPRESA
}
