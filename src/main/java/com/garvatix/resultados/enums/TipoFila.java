package com.garvatix.resultados.enums;

/**
 * Indica el tipo de fila en particular que puede existir.
 * 
 */
public enum TipoFila {
    SUBTITULO, TEXTO, TEXTO_CON_BULLET
}
