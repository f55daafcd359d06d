package it.dcs.commons.locationservice;

import java.io.Serializable;

/**
 * @category LOCATIONSERVICE
 * @description a bean representing an italian province, used to group cities by province (Comuni raggruppati per provincia)
 */
public class Province implements Serializable, Cloneable {

	protected static final long serialVersionUID = 1L;
	
	/**
	 * 	province name
	 */
	protected String province;
	
	/**
	 * 	region name
	 */
	protected String reg;
	
	/**
	 * 	province code 
	 */
	protected String codprov;

	/**
	 * Leaves province, region and code null until the setters are called.
	 */
	public Province() {
		
	}
	
	/**
	 * The JPQL constructor expression in findAllProvinces calls this constructor. Keep the
	 * parameter order as province, region, code, matching c.prov, c.reg and c.codprov.
	 */
	public Province(String province, String reg, String codprov) {
		super();
		this.province = province;
		this.reg = reg;
		this.codprov = codprov;
	}



	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getReg() {
		return reg;
	}

	public void setReg(String reg) {
		this.reg = reg;
	}

	public String getCodprov() {
		return codprov;
	}

	public void setCodprov(String codprov) {
		this.codprov = codprov;
	}

	

}
