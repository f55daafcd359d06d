package it.dcs.commons.filelogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes text to one file through a buffered writer. Text reaches the file only on flush, close or
 * a full buffer.
 */
public class Logger {

	private File file;
	private BufferedWriter writer;

	public Logger() {}

	public Logger( File file ) throws IOException {
		setFile(file);
	}

	public Logger( String filename ) throws IOException {
		this(new File(filename));
	}

	public File getFile() {
		return file;
	}

	/**
	 * Closes the previous writer, printing its errors to stderr, before opening the new file.
	 * FileWriter(file) truncates existing content instead of appending.
	 */
	public void setFile(File file) throws IOException {
		this.file = file;
		if( this.writer != null ) {
			try {
				this.writer.close();
			} catch (IOException e) {
				System.err.println("Failed to close log file. " + e.getMessage());
			}
		}
		this.writer = new BufferedWriter(new FileWriter(file));
	}

	/**
	 * I/O errors are printed to stderr and not rethrown. flush and close behave the same way.
	 */
	public void write( String msg ) {
		assertWriterNotNull();
		try {
			writer.write(msg);
		} catch (IOException e) {
			System.err.println("Failed to write in log file. " + e.getMessage());
		}
	}

	public void flush(){
		assertWriterNotNull();
		try {
			writer.flush();
		} catch (IOException e) {
			System.err.println("Flushing failed. " + e.getMessage());
		}
	}

	public void close(){
		assertWriterNotNull();
		try {
			writer.close();
		} catch (IOException e) {
			System.err.println("Failed to close log file. " + e.getMessage());
		}
	}

	/**
	 * Throws when no file has been opened, as after the no-arg constructor or a failed setFile.
	 */
	private void assertWriterNotNull(){
		if( writer == null )
			throw new IllegalArgumentException("Output log file is not specified");
	}

}
