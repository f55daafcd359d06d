/*
 * Runs Emailer against a GreenMail SMTP server started afresh for each test on a free local port.
 * The tests cover sending HTML mail through a configured instance, sending to several To and Cc
 * recipients, and the static sendMessage path built on a plain JavaMail Session. Each test reads
 * back what GreenMail received.
 */
package it.dcs.commons.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.dcs.commons.mail.exceptions.MailException;

import java.net.ServerSocket;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class EmailerTest {

	private GreenMail greenMail;
	private int port;

	@Before
	public void startSmtp() throws Exception {
		// Opening a socket on port 0 lets the system pick a free port. The socket is closed at
		// once so GreenMail can bind to the same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// This login and password match mail.user and mail.password in emailer(), so the
		// configured credentials are accepted.
		greenMail.setUser("sender@dcs.it", "mailer", "secret");
		greenMail.start();
		// emailer() sets no port, so this system property is the only place where the test passes
		// on the port that was chosen at run time.
		System.setProperty("mail.smtp.port", String.valueOf(port));
	}

	@After
	public void stopSmtp() {
		greenMail.stop();
	}

	private Emailer emailer() {
		BaseConfiguration conf = new BaseConfiguration();
		conf.addProperty("mail.transport.protocol", "smtp");
		conf.addProperty("mail.smtp.host", "127.0.0.1");
		conf.addProperty("mail.user", "mailer");
		conf.addProperty("mail.password", "secret");
		return Emailer.getInstance(conf);
	}

	@Test
	public void sendsAnHtmlMailToOneRecipientWithTheConfiguredLogin() throws Exception {
		emailer().send("sender@dcs.it", "admin@dcs.it", "Riavvio", "<b>riavviato</b>");
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("Riavvio", received[0].getSubject());
		assertEquals("sender@dcs.it", ((InternetAddress) received[0].getFrom()[0]).getAddress());
		assertTrue(received[0].getContentType().startsWith("text/html"));
		assertEquals("<b>riavviato</b>", GreenMailUtil.getBody(received[0]));
	}

	@Test
	public void sendsToSeveralRecipientsAndCarbonCopies() throws Exception {
		emailer().send("sender@dcs.it", new String[] { "a@dcs.it", "b@dcs.it" }, new String[] { "c@dcs.it" }, "Avviso", "testo");
		MimeMessage[] received = greenMail.getReceivedMessages();
		// GreenMail stores one copy of the message for each recipient, so two To addresses plus
		// one Cc address give three messages.
		assertEquals(3, received.length);
		for (String address : new String[] { "a@dcs.it", "b@dcs.it", "c@dcs.it" }) {
			// A non-null user for each address shows that every To and Cc address was delivered
			// to.
			assertNotNull(address, greenMail.getUserManager().getUserByEmail(address));
		}
		// All copies carry the same headers, so the first copy alone shows the single Cc and both
		// To addresses.
		assertEquals("c@dcs.it", received[0].getRecipients(Message.RecipientType.CC)[0].toString());
		assertEquals(2, received[0].getRecipients(Message.RecipientType.TO).length);
	}

	@Test
	public void sendMessageDeliversPlainTextAndWrapsFailures() throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", "127.0.0.1");
		props.put("mail.smtp.port", String.valueOf(port));
		props.put("mail.from", "sender@dcs.it");
		// This session holds the host, the port and a mail.from value. No login is given to this
		// server.
		Session session = Session.getInstance(props);
		TextMail mail = new TextMail();
		mail.setSubject("Benvenuto");
		mail.setEmail("mario.rossi@dcs.it");
		mail.setName("Mario Rossi");
		mail.setTextMessage("Ciao Mario");
		Emailer.sendMessage(session, mail);

		MimeMessage received = greenMail.getReceivedMessages()[0];
		assertEquals("Benvenuto", received.getSubject());
		InternetAddress to = (InternetAddress) received.getRecipients(Message.RecipientType.TO)[0];
		assertEquals("Mario Rossi", to.getPersonal());
		assertEquals("mario.rossi@dcs.it", to.getAddress());
		assertTrue(received.getContentType().startsWith("text/plain"));
		assertEquals("Ciao Mario", GreenMailUtil.getBody(received));

		// An address that cannot be parsed must come out as the library's MailException, not as a
		// raw JavaMail exception.
		mail.setEmail("not an <address");
		try {
			Emailer.sendMessage(session, mail);
			fail("bad address accepted");
		} catch (MailException expected) {
		}
	}
}
