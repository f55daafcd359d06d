/*
 * JPA entity for table JAVA_SERVICES describing one monitored service: where it lives, its name
 * and context, and its restart and heap-analysis settings. CustomerJavaService rows point at it
 * through idJavaService, and this class sees them only through the inverse customerJavaServices
 * list. The class holds no logic beyond accessors and toString.
 */
package it.dcs.commons.monitor.model;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "JAVA_SERVICES")
public class JavaService implements Serializable {
	
	protected final static long serialVersionUID = 1L;

	/**
	 * The persistence provider assigns this with a strategy of its own choosing; until persist it
	 * keeps the int default 0.
	 */
	@Id
	@GeneratedValue(strategy= GenerationType.AUTO)
	private int id;
	
	private String serverHome;
	
	private String serviceName;
	
	private String contextName;
	
	/**
	 * This and the three wrapper fields below may be null, and nothing in this class supplies a
	 * default or checks a range.
	 */
	private Boolean autorestart;
	
	private Integer cpuThresholdForRestart;
	
	private Integer cpuTimesForRestart;
	
	private Boolean heapAnalysis;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getServerHome() {
		return serverHome;
	}
	public void setServerHome(String serverHome) {
		this.serverHome = serverHome;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public Boolean getAutorestart() {
		return autorestart;
	}
	public void setAutorestart(Boolean autorestart) {
		this.autorestart = autorestart;
	}
	public Integer getCpuThresholdForRestart() {
		return cpuThresholdForRestart;
	}
	public void setCpuThresholdForRestart(Integer cpuThresholdForRestart) {
		this.cpuThresholdForRestart = cpuThresholdForRestart;
	}
	public Integer getCpuTimesForRestart() {
		return cpuTimesForRestart;
	}
	public void setCpuTimesForRestart(Integer cpuTimesForRestart) {
		this.cpuTimesForRestart = cpuTimesForRestart;
	}
	
	
	/**
	 * It leaves out contextName and customerJavaServices, so printing never walks the OneToMany
	 * association; ProcessInfo.toString embeds this output.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("JavaService [id=");
		builder.append(id);
		builder.append(", serverHome=");
		builder.append(serverHome);
		builder.append(", serviceName=");
		builder.append(serviceName);
		builder.append(", autorestart=");
		builder.append(autorestart);
		builder.append(", cpuThresholdForRestart=");
		builder.append(cpuThresholdForRestart);
		builder.append(", cpuTimesForRestart=");
		builder.append(cpuTimesForRestart);
		builder.append(", heapAnalysis=");
		builder.append(heapAnalysis);
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * This is the inverse side: the idJavaService column is written from
	 * CustomerJavaService.javaService, so adding to this list alone changes nothing in the
	 * database.
	 */
	@OneToMany(mappedBy="javaService")
	private List<CustomerJavaService> customerJavaServices;
	
	public List<CustomerJavaService> getCustomerJavaServices() {
		return customerJavaServices;
	}
	public void setCustomerJavaServices(List<CustomerJavaService> customerJavaServices) {
		this.customerJavaServices = customerJavaServices;
	}
	public String getContextName() {
		return contextName;
	}
	public void setContextName(String contextName) {
		this.contextName = contextName;
	}
	public Boolean getHeapAnalysis() {
		return heapAnalysis;
	}
	public void setHeapAnalysis(Boolean heapAnalysis) {
		this.heapAnalysis = heapAnalysis;
	}
	
	
	
	
}
