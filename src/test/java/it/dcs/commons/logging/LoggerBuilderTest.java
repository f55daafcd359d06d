/*
 * Checks that a plain file logger built by LoggerBuilder appends to content already in the file
 * and writes only the bare message text of each line.
 */
package it.dcs.commons.logging;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class LoggerBuilderTest {

	@Test
	public void writesBareLinesAndAppendsToEarlierContent() throws Exception {
		File file = File.createTempFile("plain", ".log");
		file.deleteOnExit();
		Files.write(file.toPath(), "earlier\n".getBytes());
		Logger logger = new LoggerBuilder().setFileName(file.getPath()).setName("plain.test")
				.setLevel(Level.INFO).createPlainFileLogger();
		logger.info("riga 1");
		logger.debug("not written");
		logger.warn("riga 2");
		String sep = System.lineSeparator();
		// The earlier content keeps its own "\n" while each logged line ends with the platform
		// separator; the DEBUG call is left out because the logger's level is INFO.
		assertEquals("earlier\nriga 1" + sep + "riga 2" + sep, new String(Files.readAllBytes(file.toPath())));
	}
}
