/*
 * Snapshot of one operating-system process belonging to a JavaService: its pid and command line,
 * sampled CPU values and heap usages, and whether it was marked for restart and actually
 * restarted. Only the identity, the restart outcome, the log file and the motivation are persisted
 * to PROCESS_INFOS; the samples sit in transient fields and live only in memory. Unlike the other
 * entities here, it is not Serializable.
 */
package it.dcs.commons.monitor.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Process info with CPU and heap usage of a java service
 * 
 *
 */
@Entity
@Table(name = "PROCESS_INFOS")
public class ProcessInfo {
	
	/**
	 * These are static, so they are never mapped as columns.
	 */
	public final static transient String EDEN = "EDEN";
	public final static transient String FROM = "FROM";
	public final static transient String TO = "TO";
	public final static transient String OLDGEN = "OLDGEN";
	public final static transient String PERMGEN = "PERMGEN";
	

	@Id
	@GeneratedValue(strategy= GenerationType.AUTO)
	private int id;
	
	private Integer pid;
	
	private String command;
	
	/**
	 * Being transient, it is not stored, so a loaded instance holds only the empty list from this
	 * initializer; the getter hands out this live list, so callers add samples in place.
	 */
	private transient List<Integer> cpuFreqs = new ArrayList<>();
	
	
	/**
	 * The same in-memory rule as cpuFreqs applies; setHeapUsages can replace the map, including
	 * with null.
	 */
	private transient Map<String,Float> heapUsages = new HashMap<>();
	
	/**
	 * This is the owning side of the link: the javaServiceID column is written from this field.
	 */
	@ManyToOne
	@JoinColumn(name="javaServiceID")
	private JavaService javaService;
	
	/**
	 * It starts as false so a new record has non-null flags, though the setters still accept null.
	 */
	private Boolean toRestart = false;
	
	private Boolean restarted = false;
	
	@Temporal(TemporalType.TIMESTAMP)
	private Date restartTime;
	
	private String logFile; 
	
	private String motivation;
	
	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public List<Integer> getCpuFreqs() {
		return cpuFreqs;
	}

	public void setCpuFreqs(List<Integer> cpuFreqs) {
		this.cpuFreqs = cpuFreqs;
	}

	public JavaService getJavaService() {
		return javaService;
	}

	public void setJavaService(JavaService javaService) {
		this.javaService = javaService;
	}

	public Boolean getToRestart() {
		return toRestart;
	}

	public void setToRestart(Boolean toRestart) {
		this.toRestart = toRestart;
	}

	public Boolean getRestarted() {
		return restarted;
	}

	public void setRestarted(Boolean restarted) {
		this.restarted = restarted;
	}

	/**
	 * It prints the nested JavaService through its own toString, which does not print back, and
	 * omits id, heap usages, restart time, log file and motivation.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ProcessInfo [pid=");
		builder.append(pid);
		builder.append(", command=");
		builder.append(command);
		builder.append(", cpuFreqs=");
		builder.append(cpuFreqs);
		builder.append(", javaService=");
		builder.append(javaService);
		builder.append(", toRestart=");
		builder.append(toRestart);
		builder.append(", restarted=");
		builder.append(restarted);
		builder.append("]");
		return builder.toString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getRestartTime() {
		return restartTime;
	}

	public void setRestartTime(Date restartTime) {
		this.restartTime = restartTime;
	}

	public String getLogFile() {
		return logFile;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public Map<String,Float> getHeapUsages() {
		return heapUsages;
	}

	public void setHeapUsages(Map<String,Float> heapUsages) {
		this.heapUsages = heapUsages;
	}

	public String getMotivation() {
		return motivation;
	}

	public void setMotivation(String motivation) {
		this.motivation = motivation;
	}
	
	

}
