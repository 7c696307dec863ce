/*
 * Two results template variants, INDIVIDUAL and COMPLETA, as plain constants.
 */
package com.garvatix.resultados.enums;

public enum TemplateResultados {
    INDIVIDUAL, COMPLETA;
}
