package it.dcs.commons.monitor.blogic.services;

import it.dcs.commons.monitor.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.commons.monitor.blogic.interfaces.ICentralConsoleService;
import it.dcs.commons.monitor.blogic.interfaces.IProcessMonitor;
import it.dcs.commons.monitor.model.Customer;
import it.dcs.commons.monitor.model.JavaService;
import it.dcs.commons.monitor.model.Mail;
import it.dcs.commons.monitor.model.MailAccount;
import it.dcs.commons.monitor.model.MailTemplate;
import it.dcs.commons.monitor.model.ProcessInfo;
import it.dcs.commons.monitor.model.User;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs one pass: find tomcat processes, sample CPU and heap, decide restarts, zip logs, restart,
 * then mail administrators.
 */
@Repository
@Transactional
public class ProcessMonitor implements IProcessMonitor
{

    private static Logger logger = Logger.getLogger(ProcessMonitor.class);

    @Resource
    private ApplicationContext ctx;

    @PersistenceContext(unitName = "centralConsoleEntityManagerFactory")
    private EntityManager entityManager;

    @Autowired
    private ICentralConsoleService centralConsoleService;

    /**
     * grep -v grep drops the grep process itself; %pid% is filled per process in getHeapUsage.
     */
    private static final String PS_COMMAND[] = { "/bin/sh", "-c", "ps aux | grep tomcat | grep -v grep" }, JMAP_COMMAND[] = {
	    "/bin/sh", "-c", "jmap -heap %pid%" };
    /**
     * top takes one sample per iteration, so each process gets at most 20 CPU samples.
     */
    private static final Integer NUMBER_OF_ITERATIONS = 20;

    private List<JavaService> javaServices;

    private static final String DEFAULT_CONSOLE_HOME = "/opt/centralconsole";
    private static final String DEFAULT_LOG_FOLDER = DEFAULT_CONSOLE_HOME + "/logs";

    @Autowired
    private JavaMailSenderImpl mailSender = new JavaMailSenderImpl();

    private static final String APPLICATION_CONTEXT = "jsf2-context.xml";

    @PostConstruct
    public void init()
    {
    }

    @Override
    public void monitor()
    {
	try
	{
	    logger.info("monitor CALLED ");

	    // enumerate all the java services in the database
	    Query q = entityManager.createQuery("SELECT j from JavaService j");
	    // getJavaService reads this field, so it must be loaded before the pipeline below runs.
	    javaServices = q.getResultList();

	    for (JavaService js : javaServices)
	    {
		System.out.println(js);
	    }

	    // enumerate processInfos
	    List<ProcessInfo> pInfos = evaluateRestart(
		    getHeapUsage(getJavaService(getCPUFreq(getProcessInfos()))));

	    for (ProcessInfo p : pInfos)
	    {
		logger.info("processInfo " + p);
	    }

	    // restart the services if needed and backup log
	    Date restartTime = new Date();
	    // Logs are zipped before the restart so catalina.out is captured first; the same
	    // restartTime names the zip, the database row and the mail.
	    backupLog(pInfos, restartTime);
	    restart(pInfos, restartTime);

	    // notify admin

	    sendMailToAdministrators(pInfos, restartTime);

	}
	catch (Exception e)
	{
	    logger.error(e.getMessage(), e);
	}

    }

    public void backupLog(List<ProcessInfo> pInfos, Date restartTime)
    {
	for (ProcessInfo p : pInfos)
	{
	    if (p.getToRestart())
	    {
		String serverHome = p.getJavaService().getServerHome();
		if (!serverHome.endsWith(File.separator))
		{
		    serverHome += File.separator;
		}

		// HH is the 24-hour field, so 02:05 and 14:05 give 0205 and 1405.
		DateFormat df = new SimpleDateFormat("yyyy_MM_dd_HHmm");
		String formattedDate = df.format(restartTime);

		String outputLogName = DEFAULT_LOG_FOLDER + File.separator + p.getJavaService().getServiceName()
			+ "_" + formattedDate + ".zip";

		// Set before compressing, so the path is recorded even if compress fails, because compress
		// only logs errors.
		p.setLogFile(outputLogName);

		// The separator appended above makes this resolve to <serverHome>/logs/catalina.out.
		compress(serverHome + "logs" + File.separator + "catalina.out", outputLogName, "catalina.out");
	    }
	}
    }

    /**
     * Writes a single entry; an existing zip of the same name is overwritten, and errors are
     * logged, not thrown. The input is opened first, so a missing log makes no zip, and both
     * streams are closed on every path.
     */
    public void compress(String inputFile, String zipFile, String entryName)
    {
	try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(inputFile));
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile))))
	{
	    int count;
	    byte data[] = new byte[1000];
	    // buffer size
	    // write to zip file
	    out.putNextEntry(new ZipEntry(entryName));
	    // A read may return fewer than 1000 bytes, so only count bytes are written.
	    while ((count = in.read(data, 0, data.length)) != -1)
	    {
		out.write(data, 0, count);

	    }
	}
	catch (Exception e)
	{
	    logger.error(e.getMessage(), e);
	}
    }

    /**
     * Only processes matched to an autorestart service are evaluated. Example: threshold 90, times
     * 5, samples 95,92,40,91,99,90 give 5 hits, so restart.
     */
    public List<ProcessInfo> evaluateRestart(List<ProcessInfo> pInfos)
    {
	for (ProcessInfo p : pInfos)
	{
	    if (p.getJavaService() == null)
	    {
		continue;
	    }

	    // evaluate restart only if it is configured as "autorestart"
	    if (!p.getJavaService().getAutorestart())
	    {
		continue;
	    }

	    // count how many CPU samples reach the configured threshold
	    int countOfThresholdReached = 0;

	    // evaluate CPU usage
	    for (Integer freq : p.getCpuFreqs())
	    {
		if (freq >= p.getJavaService().getCpuThresholdForRestart())
		{
		    countOfThresholdReached++;
		}
	    }

	    // A configured count of 0 marks every autorestart process for restart.
	    if (countOfThresholdReached >= p.getJavaService().getCpuTimesForRestart())
	    {
		p.setMotivation("CPU has reached " + countOfThresholdReached + " threshold. Restarting.");
		p.setToRestart(true);
	    }

	    // evaluate memory usage
	    if (p.getJavaService().getHeapAnalysis() != null && p.getJavaService().getHeapAnalysis())
	    {

		for (String key : p.getHeapUsages().keySet())
		{
		    Float value = p.getHeapUsages().get(key);

		    if (value >= 100.0f)
		    {
			// Overwrites any CPU motivation; when several areas reach 100%, the last key iterated
			// wins.
			p.setMotivation("Memory has reached " + value + "% threshold. Restarting.");
			p.setToRestart(true);
		    }
		}
	    }
	}
	return pInfos;
    }

    /**
     * The process is marked restarted and persisted even when the command fails or is interrupted;
     * its exit code is not checked.
     */
    public List<ProcessInfo> restart(List<ProcessInfo> pInfos, Date restartTime)
    {
	for (ProcessInfo p : pInfos)
	{
	    if (p.getToRestart())
	    {
		final String RESTART_COMMAND[] = { "/bin/sh", "-c",
			"service " + p.getJavaService().getServiceName() + " restart" };

		Process process = null;
		try
		{
		    // restart the process
		    process = Runtime.getRuntime().exec(RESTART_COMMAND);
		    process.waitFor();
		}
		catch (IOException e)
		{
		    logger.error(e.getMessage(), e);
		}
		catch (InterruptedException e)
		{
		    logger.error(e.getMessage(), e);
		}

		// save restart date and time in the database
		p.setRestarted(true);
		p.setRestartTime(restartTime);
		entityManager.persist(p);

	    }
	}

	return pInfos;
    }

    /**
     * A null heapAnalysis is treated as off. Usage values are read from fixed lines 28, 33, 38 and
     * 43 of the jmap output.
     */
    private List<ProcessInfo> getHeapUsage(List<ProcessInfo> pInfos)
    {

	for (ProcessInfo pInfo : pInfos)
	{
	    if (pInfo.getJavaService() == null || !Boolean.TRUE.equals(pInfo.getJavaService().getHeapAnalysis()))
	    {
		continue;
	    }

	    // build a per-process copy so the shared template keeps its placeholder
	    String[] jmapCommand = { JMAP_COMMAND[0], JMAP_COMMAND[1],
		    JMAP_COMMAND[2].replace("%pid%", pInfo.getPid().toString()) };

	    Process p = null;
	    try
	    {
		p = Runtime.getRuntime().exec(jmapCommand);
		p.waitFor();
		BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

		// read the output from the command
		String line = "";

		int counter = 0;
		while ((line = input.readLine()) != null)
		{
		    counter++;

		    if (counter < 28 || (counter > 28 && counter < 33) || (counter > 33 && counter < 38)
			    || (counter > 38 && counter < 43) || (counter > 43 && counter < 48))
		    {
			continue;
		    }

		    // Eden total values
		    if (counter == 28)
		    {
			line = line.trim();
			// Keeps text up to the first dot: "97.53" becomes "97." and parses as 97.0. A line
			// without a dot gives "", whose NumberFormatException is not caught here and ends the
			// pass in monitor.
			int dotPosition = line.indexOf(".");
			line = line.substring(0, dotPosition + 1);

			// TODO: MAKE THEM CONFIGURABLE

			pInfo.getHeapUsages().put("EDEN", Float.parseFloat(line));
			continue;
		    }

		    // From total values
		    if (counter == 33)
		    {
			line = line.trim();
			int dotPosition = line.indexOf(".");
			line = line.substring(0, dotPosition + 1);

			pInfo.getHeapUsages().put("FROM", Float.parseFloat(line));
			continue;
		    }

		    // Old Gen total values
		    if (counter == 38)
		    {
			line = line.trim();
			int dotPosition = line.indexOf(".");
			line = line.substring(0, dotPosition + 1);

			pInfo.getHeapUsages().put("OLDGEN", Float.parseFloat(line));
			continue;
		    }

		    if (counter == 43)
		    {
			line = line.trim();
			int dotPosition = line.indexOf(".");
			line = line.substring(0, dotPosition + 1);

			pInfo.getHeapUsages().put("PERMGEN", Float.parseFloat(line));
			continue;
		    }

		}
		input.close();

		logger.info("Memory Analysis Finished for process " + pInfo.getJavaService().getServiceName()
			+ ": " + pInfo.getHeapUsages());
	    }
	    catch (IOException e)
	    {
		logger.error(e.getMessage(), e);
	    }
	    catch (InterruptedException e)
	    {
		logger.error(e.getMessage(), e);
	    }
	}

	// the procInfo has been enriched with the heapUsages key-values (if existing)

	return pInfos;
    }

    /**
     * Requires exactly one MailAccount with id 1 and one SERVICE_RESTART template; otherwise
     * getSingleResult throws and the pass ends after the restarts.
     */
    private void sendMailToAdministrators(List<ProcessInfo> pInfos, Date restartTime)
    {
	// retrieve all the users who belongs to the "ADMIN" group
	List<User> administrators = entityManager
		.createQuery("Select u From User u, IN(u.groups) g Where g.name = 'ADMIN'").getResultList();

	// retrieve the mailAccount object
	MailAccount mailAccount = (MailAccount) entityManager
		.createQuery("Select ma From MailAccount ma Where ma.id = 1").getSingleResult();

	// find the appropriate mail template
	MailTemplate mailTemplate = (MailTemplate) entityManager
		.createQuery("Select mt From MailTemplate mt Where mt.mailType = 'SERVICE_RESTART'")
		.getSingleResult();

	// send info about restarted processes
	for (ProcessInfo p : pInfos)
	{
	    // check that the p.getToRestart() is set
	    if (!p.getToRestart())
	    {
		continue;
	    }

	    // build the template text

	    String text = mailTemplate.getText().replace("%pid%", String.valueOf(p.getPid()))
		    .replace("%serviceName%", p.getJavaService().getServiceName()).replace("%restartTime%",
			    restartTime.toString())
		    + "\n";

	    text += "The motivation is the following: " + p.getMotivation();

	    // prepare email

	    // get all customers who use this Java Service

	    try
	    {
		List<Customer> restartedCustomers = centralConsoleService.findAllCustomers(p.getJavaService());

		String restartCustString = "";

		for (Customer c : restartedCustomers)
		{
		    restartCustString += c.getName() + ", ";
		}

		// remove the last ", "
		if (restartCustString.length() >= 2)
		{
		    restartCustString = restartCustString.substring(0, restartCustString.length() - 2);
		}

		text = text.replace("%customerList%", restartCustString);

	    }
	    catch (CentralConsoleServiceException e)
	    {
		logger.error(e.getMessage(), e);
	    }

	    for (User admin : administrators)
	    {
		if (admin.getEmail() == null || admin.getEmail().equals(""))
		{
		    // user has no email
		    continue;
		}

		// A new Mail for each administrator, so each one gets its own record.
		Mail mail = new Mail();
		mail.setRecordCreationTime(new Date());
		mail.setMailStatus(Mail.MailStatus.TO_SEND);
		mail.setFromField(mailAccount.getEmailAddress());
		mail.setSubjectField(mailTemplate.getSubject());
		mail.setReplyTo(mailAccount.getReplyTo());
		mail.setMessageField(text);
		mail.setToField(admin.getEmail());
		// send the email
		sendEmail(mail, mailAccount);
	    }
	}
    }

    /**
     * Persisted as TO_SEND before sending, so a record exists even if sending fails. The method
     * returns true on every path.
     */
    public boolean sendEmail(Mail mail, MailAccount mailAccount)
    {
	logger.info("sendEmail CALLED");
	// persist the mail to the database

	mail.setMailStatus(Mail.MailStatus.TO_SEND);
	entityManager.persist(mail);

	// invio mail
	mailSender.setHost(mailAccount.getSmtpServer());
	mailSender.setUsername(mailAccount.getUsername());
	mailSender.setPassword(mailAccount.getPassword());
	Properties p = new Properties();
	p.put("mail.smtp.auth", "false");
	p.put("mail.smtp.host", mailAccount.getSmtpServer());
	p.setProperty("mail.from", mail.getFromField());
	p.setProperty("mail.smtp.from", mailAccount.getReturnPath());
	mailSender.setJavaMailProperties(p);
	try
	{
	    MimeMessage msg = mailSender.createMimeMessage();
	    MimeMessageHelper helper = new MimeMessageHelper(msg);
	    helper.setSubject(mail.getSubjectField());
	    InternetAddress addressFrom = new InternetAddress(mail.getFromField());
	    helper.setFrom(addressFrom);
	    InternetAddress replyTo = new InternetAddress(mail.getReplyTo());
	    helper.setReplyTo(replyTo);
	    Date date = new Date();
	    helper.setSentDate(date);
	    helper.setText(mail.getMessageField(), true);

	    // Each ';'-separated address gets its own send, because setTo replaces the previous
	    // recipient; an address that cannot be parsed is skipped.
	    for (String part : mail.getToField().split(";"))
	    {
		try
		{
		    helper.setTo(new InternetAddress(part));
		}
		catch (Exception e)
		{
		    logger.error(e.getMessage(), e);
		    continue;
		}
		mailSender.send(msg);
	    }
	    // sent email
	    mail.setMailStatus(Mail.MailStatus.SENT);
	    // persist changes to database
	    entityManager.merge(mail);

	    return true;
	}
	catch (Exception e)
	{
	    logger.error(e.getMessage(), e);

	}

	return true;
    }

    /**
     * A single top run in batch mode covers all processes through repeated -p options. With no
     * processes there is no -p, and no samples are recorded.
     */
    private List<ProcessInfo> getCPUFreq(List<ProcessInfo> pInfos)
    {
	String TOP_COMMAND[] = new String[3];
	TOP_COMMAND[0] = "/bin/sh";
	TOP_COMMAND[1] = "-c";
	String topCommand = "top -b -n " + NUMBER_OF_ITERATIONS + " ";
	String options = "";

	for (int i = 0; i < pInfos.size(); i++)
	{
	    logger.info("pid " + pInfos.get(i).getPid() + " command " + pInfos.get(i).getCommand());
	    options += " -p " + pInfos.get(i).getPid();
	}

	TOP_COMMAND[2] = topCommand + options;

	Process p = null;
	try
	{
	    p = Runtime.getRuntime().exec(TOP_COMMAND);
	    BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

	    // read the output from the command
	    String line = "";

	    // collect a CPU usage sample for each monitored process
	    while ((line = input.readLine()) != null)
	    {
		for (ProcessInfo pInfo : pInfos)
		{
		    // the pid and the space after it, so pid 12 takes no line of pid 123
		    if (line.trim().startsWith(pInfo.getPid() + " "))
		    {
			// parse the output of the command and returns a list of Strings
			String[] splitted = line.split(" ");
			// save the parsed value in a List<String> removing empty values
			List<String> parsedValues = new ArrayList<String>();
			for (String s : splitted)
			{
			    if (!s.equals(""))
			    {
				parsedValues.add(s);
			    }
			}

			// "8" is the index of the column where CPU frequency is located
			String cpuPerc = parsedValues.get(8);
			// top prints a decimal figure such as 6.2; the whole percent is kept
			pInfo.getCpuFreqs().add((int) Float.parseFloat(cpuPerc));
		    }

		}
	    }
	    p.waitFor();
	    input.close();

	    return pInfos;
	}
	catch (IOException e)
	{
	    logger.error(e.getMessage(), e);
	}
	catch (InterruptedException e)
	{
	    logger.error(e.getMessage(), e);
	}

	return null;
    }

    /**
     * If a command contains several serverHomes, the last matching service in list order wins. An
     * unmatched process keeps a null service and is skipped later.
     */
    private List<ProcessInfo> getJavaService(List<ProcessInfo> pInfos)
    {
	logger.info("getJavaService CALLED");

	// for each process info identify the associated java service deducting it from
	// the serverHome info

	for (ProcessInfo p : pInfos)
	{
	    for (JavaService j : javaServices)
	    {
		if (p.getCommand().contains(j.getServerHome()))
		{
		    p.setJavaService(j);
		}
	    }

	}

	return pInfos;
    }

    private List<ProcessInfo> getProcessInfos()
    {
	List<ProcessInfo> pInfos = new ArrayList<ProcessInfo>();
	Process p = null;
	try
	{
	    p = Runtime.getRuntime().exec(PS_COMMAND);
	    p.waitFor();
	    BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

	    // read the output from the command
	    String line = "";

	    // returns an array of string having an item for each living tomcat process
	    while ((line = input.readLine()) != null)
	    {
		// parse the output of the command and returns a list of Strings
		String[] splitted = line.split(" ");

		// save the parsed value in a List<String> removing empty values
		List<String> parsedValues = new ArrayList<String>();
		for (String s : splitted)
		{
		    if (!s.equals(""))
		    {
			parsedValues.add(s);
		    }
		}

		ProcessInfo pInfo = new ProcessInfo();
		// Index 1 of ps aux is PID. Index 11 is only the first token of COMMAND, so arguments
		// after a space are not kept for matching.
		pInfo.setPid(Integer.parseInt(parsedValues.get(1)));
		pInfo.setCommand(parsedValues.get(11));

		pInfos.add(pInfo);

	    }

	    input.close();

	    return pInfos;
	}
	catch (IOException e)
	{
	    logger.error(e.getMessage(), e);
	}
	catch (InterruptedException e)
	{
	    logger.error(e.getMessage(), e);
	}

	return pInfos;
    }

    public static void main(String[] args)
    {
	// Runs a single pass outside any container. The bean name is the default one Spring gives this
	// @Repository class.
	ApplicationContext ctx = new ClassPathXmlApplicationContext(APPLICATION_CONTEXT);

	IProcessMonitor processMonitor = (IProcessMonitor) ctx.getBean("processMonitor");

	processMonitor.monitor();
    }

}
