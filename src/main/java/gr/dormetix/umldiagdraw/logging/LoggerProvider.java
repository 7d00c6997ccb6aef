package gr.dormetix.umldiagdraw.logging;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This class is responsible for loading log4j properties from configuration file
 * if it exists, otherwise using default ones. It's a Singleton class
 *
 */
public final class LoggerProvider {

	/*------------- Private static field ---------*/
	private static Logger logger;
	
	/*------------- Public methods ---------------*/
	
	/**
	 * Returns the one and only instance of logger
	 * @return the only instance of the logger
	 */
	public static Logger getLogger() {
		// Configuration runs only on the first call; later calls return the same logger.
		if (logger == null) {
			Properties properties = new Properties();
			
			try {
				// Read from the working directory. Any failure falls back to the defaults below,
				// which append INFO and above to prog.out.
				FileInputStream in = new FileInputStream(new File("log4j.properties"));
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			} catch(Exception e) {
				/*
				 * There is no configuration file. Set some default properties
				 */
				properties.put("log4j.rootLogger", "INFO, Ap");
				
				properties.put("log4j.appender.Ap", "org.apache.log4j.FileAppender");
				properties.put("log4j.appender.Ap.File", "prog.out");
				
				properties.put("log4j.appender.Ap.Append", "true");
				
				properties.put("log4j.appender.Ap.layout", "org.apache.log4j.SimpleLayout");
			}
			
			// Get the application logger and apply the properties
			logger = Logger.getLogger("gr.dormetix.umldiagdraw");
			// Configuring after getLogger still applies, since log4j returns the same logger
			// object for the same name.
			PropertyConfigurator.configure(properties);
		}
		
		return logger;
	}

	/*------------- Protected methods ------------*/
	
	protected LoggerProvider() {
	}
}
