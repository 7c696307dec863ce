/*
 * Five fixed keys naming email configuration parameters; plain constants carrying no data.
 */
package com.garvatix.resultados.enums;

public enum ParametrosConfiguracionEmailKey {
	URL,
	CONTRASENIA,
	NOMBRE_PACIENTE,
	NOMBRE_USUARIO,
	NOMBRE_MEDICO
}
