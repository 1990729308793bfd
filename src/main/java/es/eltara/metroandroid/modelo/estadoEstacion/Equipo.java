/*
 * Holds one equipment record as a flat set of private fields, each read and written through its
 * own getter and setter with no checks, conversion or derived values. Ten fields are strings and
 * five are ints. The start and end values of the operating situation and of the working hours are
 * kept as strings exactly as set, so any parsing into dates or times has to happen in the caller.
 * No constructor is declared, so an instance is created empty and then filled field by field.
 */
package es.eltara.metroandroid.modelo.estadoEstacion;

public class Equipo {
	
	/**
	 * Int fields that were never set read back as 0 and string fields as null, so an int getter
	 * cannot tell a value that was never set from an explicit 0.
	 */
	private int AFECTADO_OBRAS;
	private String DESC_EQUIPO;
	private String EXPRESION;
	private String FFIN_SITOPERATIVA;
	private String FINICIO_SITOPERATIVA;
	private String HORA_FIN_FUNCIONA;
	private String HORA_INIC_FUNCIONA;
	private String ID_EQUIPO;
	private String ID_ESTADOS_INST_EXPRESION;
	private String ID_MENSAJE_INCI_EXPRESION;
	private String TIPO_EQUIPO;
	private int ID_ESTADO;
	private int ID_SITOPERATIVA;
	private int ID_NUMERICA;
	private int SIN_FECHA;
	
	public int getAFECTADO_OBRAS() {
		return AFECTADO_OBRAS;
	}
	public String getDESC_EQUIPO() {
		return DESC_EQUIPO;
	}
	public String getEXPRESION() {
		return EXPRESION;
	}
	public String getFFIN_SITOPERATIVA() {
		return FFIN_SITOPERATIVA;
	}
	public String getFINICIO_SITOPERATIVA() {
		return FINICIO_SITOPERATIVA;
	}
	public String getHORA_FIN_FUNCIONA() {
		return HORA_FIN_FUNCIONA;
	}
	public String getHORA_INIC_FUNCIONA() {
		return HORA_INIC_FUNCIONA;
	}
	public String getID_EQUIPO() {
		return ID_EQUIPO;
	}
	public int getID_ESTADO() {
		return ID_ESTADO;
	}
	public String getID_ESTADOS_INST_EXPRESION() {
		return ID_ESTADOS_INST_EXPRESION;
	}
	public String getID_MENSAJE_INCI_EXPRESION() {
		return ID_MENSAJE_INCI_EXPRESION;
	}
	public int getID_NUMERICA() {
		return ID_NUMERICA;
	}
	public int getID_SITOPERATIVA() {
		return ID_SITOPERATIVA;
	}
	public int getSIN_FECHA() {
		return SIN_FECHA;
	}
	public String getTIPO_EQUIPO() {
		return TIPO_EQUIPO;
	}
	/**
	 * Setters store the argument unchanged, including null for string fields; nothing here trims,
	 * validates or ties one field to another.
	 */
	public void setAFECTADO_OBRAS(int aFECTADO_OBRAS) {
		AFECTADO_OBRAS = aFECTADO_OBRAS;
	}
	public void setDESC_EQUIPO(String dESC_EQUIPO) {
		DESC_EQUIPO = dESC_EQUIPO;
	}
	public void setEXPRESION(String eXPRESION) {
		EXPRESION = eXPRESION;
	}
	public void setFFIN_SITOPERATIVA(String fFIN_SITOPERATIVA) {
		FFIN_SITOPERATIVA = fFIN_SITOPERATIVA;
	}
	public void setFINICIO_SITOPERATIVA(String fINICIO_SITOPERATIVA) {
		FINICIO_SITOPERATIVA = fINICIO_SITOPERATIVA;
	}
	public void setHORA_FIN_FUNCIONA(String hORA_FIN_FUNCIONA) {
		HORA_FIN_FUNCIONA = hORA_FIN_FUNCIONA;
	}
	public void setHORA_INIC_FUNCIONA(String hORA_INIC_FUNCIONA) {
		HORA_INIC_FUNCIONA = hORA_INIC_FUNCIONA;
	}
	public void setID_EQUIPO(String iD_EQUIPO) {
		ID_EQUIPO = iD_EQUIPO;
	}
	public void setID_ESTADO(int iD_ESTADO) {
		ID_ESTADO = iD_ESTADO;
	}
	public void setID_ESTADOS_INST_EXPRESION(String iD_ESTADOS_INST_EXPRESION) {
		ID_ESTADOS_INST_EXPRESION = iD_ESTADOS_INST_EXPRESION;
	}
	public void setID_MENSAJE_INCI_EXPRESION(String iD_MENSAJE_INCI_EXPRESION) {
		ID_MENSAJE_INCI_EXPRESION = iD_MENSAJE_INCI_EXPRESION;
	}
	public void setID_NUMERICA(int iD_NUMERICA) {
		ID_NUMERICA = iD_NUMERICA;
	}
	public void setID_SITOPERATIVA(int iD_SITOPERATIVA) {
		ID_SITOPERATIVA = iD_SITOPERATIVA;
	}
	public void setSIN_FECHA(int sIN_FECHA) {
		SIN_FECHA = sIN_FECHA;
	}
	public void setTIPO_EQUIPO(String tIPO_EQUIPO) {
		TIPO_EQUIPO = tIPO_EQUIPO;
	}

}
