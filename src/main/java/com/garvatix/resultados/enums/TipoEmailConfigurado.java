/*
 * Each constant carries a fixed Integer id from 1 to 4; getId returns it, not the 0-based ordinal.
 */
package com.garvatix.resultados.enums;

public enum TipoEmailConfigurado {
    REGISTRO_PACIENTE(1), REGISTRO_MEDICO(2), REGISTRO_MEDICO_AUNA(3), OLVIDE_CONTRASENIA(4);
	
	private Integer id;
	
	private TipoEmailConfigurado(Integer id){
		this.id = id;
	}
	
	public Integer getId(){
		return this.id;
	}
}
