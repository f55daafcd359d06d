/*
 * Tests the process monitor inside the Spring context, with an H2-style database seeded from
 * monitor.sql, a GreenMail SMTP server and a service home directory built under target. Class
 * setup must come first: it starts the mail server, writes a catalina.out file to be archived,
 * creates the backup directory, loads the context and points service 1 at the absolute home path.
 * One test runs a full monitor pass against a live JVM. Others call backupLog and evaluateRestart
 * directly on a new ProcessMonitor.
 */
package it.dcs.commons.monitor.blogic.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.dcs.commons.monitor.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.commons.monitor.blogic.interfaces.ICentralConsoleService;
import it.dcs.commons.monitor.blogic.interfaces.IProcessMonitor;
import it.dcs.commons.monitor.model.Customer;
import it.dcs.commons.monitor.model.JavaService;
import it.dcs.commons.monitor.model.ProcessInfo;
import it.dcs.commons.utils.TestDatabase;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import javax.mail.internet.MimeMessage;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class ProcessMonitorTest
{
    private static ClassPathXmlApplicationContext ctx;
    private static EntityManagerFactory emf;
    private static GreenMail greenMail;
    private static String home = new File("target/tomcat-demo").getAbsolutePath();

    @BeforeClass
    public static void start() throws Exception
    {
	int port;
	try (ServerSocket s = new ServerSocket(0))
	{
	    port = s.getLocalPort();
	}
	greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
	greenMail.setUser("monitor@dcs.it", "monitor", "secret");
	greenMail.start();
	// The SMTP port is chosen at run time, so it is published as a system property before the
	// context below is built.
	System.setProperty("monitor.smtp.port", String.valueOf(port));
	new File(home, "logs").mkdirs();
	// This content is checked later inside the backup zip of a restarted service.
	Files.write(new File(home, "logs/catalina.out").toPath(), "INFO: Server startup\n".getBytes());
	// Backup zips are written in this directory, so it must exist before backupLog runs.
	new File("/opt/centralconsole/logs").mkdirs();
	ctx = new ClassPathXmlApplicationContext("jsf2-context.xml");
	emf = ctx.getBean(EntityManagerFactory.class);
	EntityManager em = emf.createEntityManager();
	TestDatabase.run(em, "/monitor/monitor.sql");
	em.getTransaction().begin();
	// The seeded row cannot know the working directory, so serverHome is set to the absolute path
	// of the home built above.
	em.createNativeQuery("UPDATE JAVA_SERVICES SET serverHome = ?1 WHERE id = 1").setParameter(1, home)
		.executeUpdate();
	em.getTransaction().commit();
	em.close();
    }

    @AfterClass
    public static void stop()
    {
	ctx.close();
	greenMail.stop();
    }

    private static String names(List<Customer> customers)
    {
	List<String> names = new ArrayList<String>();
	for (Customer c : customers)
	{
	    names.add(c.getName());
	}
	return names.toString();
    }

    @Test
    public void centralConsoleLookups() throws Exception
    {
	ICentralConsoleService service = (ICentralConsoleService) ctx.getBean("centralConsoleService");
	Customer acme = new Customer();
	acme.setId(1);
	// Customer 1 owns service 10. Service 11 belongs to another customer, and asking for it under
	// customer 1 must throw.
	JavaService demo = service.findJavaService(acme, 10);
	assertEquals("tomcat-demo", demo.getServiceName());
	try
	{
	    service.findJavaService(acme, 11);
	    fail("a service of another customer found");
	}
	catch (CentralConsoleServiceException expected)
	{
	}
	// The customers linked to the demo service come back in the order ACME, BETA. The mail body
	// later lists them the same way.
	assertEquals("[ACME, BETA]", names(service.findAllCustomers(demo)));
    }

    @Test
    public void onePassRestartsTheBusyTomcatAndMailsTheAdministrators() throws Exception
    {
	File serviceLog = new File("/tmp/service-stub.log");
	// The stub log's length is recorded first, so the test can seek past older lines and read only
	// the line this run appends.
	long serviceLogLength = serviceLog.length();

	String java = System.getProperty("java.home") + "/bin/rmiregistry";
	// The JVM's command line carries catalina.home set to the service home, which lets the monitor
	// link this process to tomcat-demo. The argument 0 lets the registry bind any free port.
	Process tomcat = new ProcessBuilder(java, "-J-Dcatalina.home=" + home, "0").start();
	try
	{
	    // The pause gives the new JVM time to start before the monitor pass samples it.
	    Thread.sleep(2000);
	    ((IProcessMonitor) ctx.getBean("processMonitor")).monitor();
	}
	finally
	{
	    // The process is destroyed in finally, so it never outlives the test even when monitor()
	    // throws.
	    tomcat.destroy();
	}

	EntityManager em = emf.createEntityManager();
	ProcessInfo info = (ProcessInfo) em.createQuery("SELECT p FROM ProcessInfo p").getSingleResult();
	assertEquals(Long.valueOf(tomcat.pid()), Long.valueOf(info.getPid()));
	assertEquals("tomcat-demo", info.getJavaService().getServiceName());
	assertTrue(info.getRestarted());
	// Either the CPU rule or the memory rule may trigger the restart, so both forms of motivation
	// are accepted.
	assertTrue(info.getMotivation(), info.getMotivation().matches("(CPU|Memory) has reached .* Restarting\\."));
	// The zip name is the service name followed by year, month, day and hour-minute.
	assertTrue(info.getLogFile(), info.getLogFile().matches("/opt/centralconsole/logs/tomcat-demo_\\d{4}_\\d\\d_\\d\\d_\\d{4}\\.zip"));
	try (ZipFile zip = new ZipFile(info.getLogFile()))
	{
	    assertEquals("INFO: Server startup\n",
		    new String(zip.getInputStream(zip.getEntry("catalina.out")).readAllBytes()));
	}
	assertEquals("SENT", em.createNativeQuery("SELECT mailStatus FROM MAIL_MAIL").getSingleResult());
	em.close();

	try (RandomAccessFile log = new RandomAccessFile(serviceLog, "r"))
	{
	    log.seek(serviceLogLength);
	    assertTrue(log.readLine().endsWith(" service tomcat-demo restart"));
	}

	MimeMessage[] received = greenMail.getReceivedMessages();
	assertEquals(1, received.length);
	// The recipient may carry a display name, so everything up to "<" and the closing ">" is
	// stripped.
	assertEquals("admin@dcs.it", received[0].getAllRecipients()[0].toString().replaceAll(".*<|>", ""));
	assertEquals("Service restarted", received[0].getSubject());
	String body = GreenMailUtil.getBody(received[0]).replace("\r\n", "\n");
	assertTrue(body, body.startsWith("Service tomcat-demo (pid " + tomcat.pid() + ") restarted at "));
	assertTrue(body, body.contains(" for ACME, BETA.\nThe motivation is the following: " + info.getMotivation()));
    }

    @Test
    public void backupNamesTheZipWithTheTwentyFourHourTime() throws Exception
    {
	JavaService service = new JavaService();
	service.setServerHome(home);
	service.setServiceName("tomcat-demo");
	ProcessInfo restarted = process(service);
	restarted.setToRestart(true);
	ProcessInfo left = process(service);
	// Only the process flagged for restart gets a zip. With 14:05 the name ends in 1405, which
	// shows that the hour is written in 24-hour form.
	new ProcessMonitor().backupLog(Arrays.asList(restarted, left),
		new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-15 14:05"));
	assertEquals("/opt/centralconsole/logs/tomcat-demo_2026_12_15_1405.zip", restarted.getLogFile());
	assertTrue(new File(restarted.getLogFile()).isFile());
	assertEquals(null, left.getLogFile());
    }

    /**
     * The CPU samples are wrapped in an ArrayList, so the list stays modifiable.
     */
    private static ProcessInfo process(JavaService service, Integer... cpu)
    {
	ProcessInfo p = new ProcessInfo();
	p.setJavaService(service);
	p.setCpuFreqs(new ArrayList<Integer>(Arrays.asList(cpu)));
	return p;
    }

    @Test
    public void restartRulesOnCpuAndMemory()
    {
	JavaService service = new JavaService();
	service.setAutorestart(true);
	service.setCpuThresholdForRestart(90);
	service.setCpuTimesForRestart(3);
	JavaService manual = new JavaService();
	manual.setAutorestart(false);
	manual.setCpuThresholdForRestart(0);
	manual.setCpuTimesForRestart(0);
	JavaService heap = new JavaService();
	heap.setAutorestart(true);
	heap.setCpuThresholdForRestart(90);
	heap.setCpuTimesForRestart(3);
	heap.setHeapAnalysis(true);

	// With a threshold of 90 and 3 times required, 95, 92 and 90 reach it even though 40 comes
	// between them. A value equal to the threshold counts.
	ProcessInfo busy = process(service, 95, 92, 40, 90);
	// Only 95 and 91 reach 90 here. Two is below the 3 times required.
	ProcessInfo calm = process(service, 95, 89, 40, 91);
	// A process with no linked service is never marked, even with every sample at 100.
	ProcessInfo unknown = process(null, 100, 100, 100);
	ProcessInfo notAuto = process(manual, 100, 100, 100);
	// Heap analysis is on and the old generation is at 100%. The three CPU samples also reach the
	// threshold, yet the reported motivation is the memory one.
	ProcessInfo fullHeap = process(heap, 95, 92, 90);
	fullHeap.getHeapUsages().put(ProcessInfo.OLDGEN, 100.0f);
	// 99% in EDEN does not trigger a restart.
	ProcessInfo heapOk = process(heap, 10);
	heapOk.getHeapUsages().put(ProcessInfo.EDEN, 99.0f);
	// The service behind heapOff has heap analysis off, so a full EDEN is ignored.
	ProcessInfo heapOff = process(service, 10);
	heapOff.getHeapUsages().put(ProcessInfo.EDEN, 100.0f);

	new ProcessMonitor().evaluateRestart(Arrays.asList(busy, calm, unknown, notAuto, fullHeap, heapOk, heapOff));

	assertTrue(busy.getToRestart());
	assertEquals("CPU has reached 3 threshold. Restarting.", busy.getMotivation());
	assertFalse(calm.getToRestart());
	assertFalse(unknown.getToRestart());
	assertFalse(notAuto.getToRestart());
	assertTrue(fullHeap.getToRestart());
	assertEquals("Memory has reached 100.0% threshold. Restarting.", fullHeap.getMotivation());
	assertFalse(heapOk.getToRestart());
	assertFalse(heapOff.getToRestart());
    }
}
