/*
 * Checks Logger's buffering and file handling: written text reaches the disk only on flush or
 * close, and a Logger bound to a file that already has content leaves it empty even if nothing is
 * written. A Logger without a file refuses to write.
 */
package it.dcs.commons.filelogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LoggerTest {

	@Test
	public void writesOnFlushAndCloseAndEmptiesANewFile() throws Exception {
		File file = File.createTempFile("filelogger", ".log");
		file.deleteOnExit();
		Logger logger = new Logger(file);
		logger.write("prima riga\n");
		// Nothing reaches the file before flush, so the first read is empty.
		assertEquals("", new String(Files.readAllBytes(file.toPath())));
		logger.flush();
		assertEquals("prima riga\n", new String(Files.readAllBytes(file.toPath())));
		logger.write("seconda");
		logger.close();
		// close writes what the buffer still holds after the last flush.
		assertEquals("prima riga\nseconda", new String(Files.readAllBytes(file.toPath())));

		Logger again = new Logger(file.getPath());
		again.setFile(file);
		again.close();
		// A logger built from the path, then given the same File and closed without writing,
		// leaves the file empty, so the old content is not kept.
		assertEquals(0, file.length());
	}

	@Test
	public void refusesToWriteWithoutAFile() {
		try {
			// The no-argument constructor sets no file, and write refuses with
			// IllegalArgumentException.
			new Logger().write("x");
			fail("written without a file");
		} catch (IllegalArgumentException expected) {
		}
	}
}
