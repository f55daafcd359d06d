package it.dcs.commons.logging;

import java.io.IOException;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Classe per logger in formato plain testo e dati visualizzati sulle righe utilizzando apache log4j. 
 */
public class LoggerBuilder {
	
	String fileName;
	String name;
	Level level;
	boolean append = true;

	
	public LoggerBuilder setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}
	public LoggerBuilder setName(String name) {
		this.name = name;
		return this;
	}
	public LoggerBuilder setLevel(Level level) {
		this.level = level;
		return this;
	}
	public LoggerBuilder setAppend(boolean append) {
		this.append = append;
		return this;
	}

	/**
	 * @return the logger writing plain messages to the configured file
	 * @throws IllegalArgumentException if the file appender cannot be created
	 */
	public Logger createPlainFileLogger() {
		// "%m%n" writes only the message and a line separator, with no timestamp, level or logger
		// name.
		final String LAYOUT_PATTERN = "%m%n";
		
		try {
			// log4j returns the same logger for a given name, so the appender of an earlier call is
			// closed and replaced by this one.
			Logger logger = Logger.getLogger(name);
			Layout layout = new PatternLayout(LAYOUT_PATTERN);
			// FileAppender opens the file here. With append true, which is the default, existing
			// content is kept.
			Appender appender = new FileAppender(layout, fileName, append);
			appender.setName("PLAIN_FILE");
			Appender previous = logger.getAppender("PLAIN_FILE");
			if (previous != null) {
				logger.removeAppender(previous);
				previous.close();
			}
			logger.addAppender(appender);

			// A null level makes the logger inherit its level from its parent.
			logger.setLevel(level);

			return logger;
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		
	}
	
}
