/*
 * Sends HTML email over SMTP with credentials taken from a commons Configuration, and plain-text
 * mail through a JavaMail Session the caller supplies. The single-recipient send wraps its
 * recipient in an array and delegates to the multi-recipient send. That method copies protocol,
 * host, user and password into the JVM system properties, builds a MimeMessage and sends it with
 * the configured user and password. The instance is a lazily created static one, so only the
 * configuration passed on the first getInstance call is used.
 */
package it.dcs.commons.mail;

import it.dcs.commons.mail.exceptions.MailException;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

/**
 * Questa classe consente l'invio di email con la possibilita di indicare i destinatari,
 * il mittente, l'oggetto e il testo del messagio.
 * 
 */
public class Emailer {

	private Logger logger = Logger.getLogger(Emailer.class);

	private static Emailer emailer;
	
	private Configuration configuration;

	public static Emailer getInstance(Configuration configuration) {
		System.out.println("getInstance CALLED");
		if (emailer == null) {
			emailer = new Emailer(configuration);
		}
		return emailer;
	}

	private Emailer(Configuration configuration) {
		this.configuration = configuration;
	}

	public void send(String sender, String recipient, String subject, String text)
			throws AddressException, MessagingException {
		logger.info(new StringBuilder("send CALLED on sender ").append(sender)
				.append(" recipient ").append(recipient).toString());
		send(sender, new String[] { recipient }, null, subject, text);
	}

	public void send(String sender, String[] recipients,
			String[] carbonCopies, String subject, String text)
			throws AddressException, MessagingException {
		// recipients[0] is read for logging, so an empty recipients array throws
		// ArrayIndexOutOfBoundsException before any message is built.
		logger.info(new StringBuilder("send with auth CALLED on sender ")
				.append(sender).append(" recipients ").append(recipients[0])
				.append(" mail.transport.protocol ")
				.append(configuration.getString("mail.transport.protocol"))
				.append(" mail.smtp.host ")
				.append(configuration.getString("mail.smtp.host"))
				.append(" mail.user ")
				.append(configuration.getString("mail.user")).toString());

		// These are the live JVM system properties, so the values set below stay visible to all
		// other code in the process after the call returns.
		Properties props = System.getProperties();
		props.setProperty("mail.transport.protocol",
				configuration.getString("mail.transport.protocol"));
		props.put("mail.smtp.host", configuration.getString("mail.smtp.host"));
		props.put("mail.user", configuration.getString("mail.user"));
		props.put("mail.smtp.auth", "true");
		props.setProperty("mail.password", configuration.getString("mail.password"));
		Session session = Session.getDefaultInstance(props);
		Message msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(sender));
		// Carbon copies are optional and null skips them, while recipients must be non-null.
		if (carbonCopies != null) {
			for (int i = 0; i < carbonCopies.length; i++) {
				msg.addRecipient(Message.RecipientType.CC, new InternetAddress(
						carbonCopies[i]));
			}
		}
		for (int i = 0; i < recipients.length; i++) {
			msg.addRecipient(Message.RecipientType.TO, new InternetAddress(
					recipients[i]));
		}
		msg.setSubject(subject);
		// The text is sent as text/html, so markup in it is rendered by the mail client.
		msg.setContent(text, "text/html");
		Transport.send(msg, configuration.getString("mail.user"), configuration.getString("mail.password"));
		logger.info("email SENDED");
	}

	public static void sendMessage(Session mailSession, TextMail textMail) throws MailException {

		Message msg;

		try {
			msg = new MimeMessage(mailSession);
	
			msg.setSubject(textMail.getSubject());
			msg.setRecipient(Message.RecipientType.TO, new InternetAddress(textMail
					.getEmail(), textMail.getName()));
	
			msg.setText(textMail.getTextMessage());
	
			Transport.send(msg);
		} catch (Exception e) {
			// Any failure, such as a bad address, an unsupported encoding of the name or a
			// transport error, is wrapped in MailException.
			throw new MailException(e);
		}
	}

}
