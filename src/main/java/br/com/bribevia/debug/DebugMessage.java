/*
 * Routes debug, warning and error text either to standard output or to a log4j logger with a file
 * appender, but only while the static debug flag is on. The setDebug overloads choose the route:
 * the one-argument form switches to console printing, and the two-argument form configures a file
 * appender and switches to log4j. All state is static and shared by every caller, so the latest
 * setDebug call decides where every later message goes.
 */
package br.com.bribevia.debug;

import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class DebugMessage {
    public static final int DEBUG = 1;
    public static final int WARN = 2;
    public static final int ERROR = 3;

    private static boolean debug = false;
    /**
     * Log4j layout: date, thread name, level padded to five characters, logger name, message, then
     * a line separator.
     */
    private static String PATTERN = "%d [%t] %-5p %c - %m%n";

    public static Logger logger = Logger.getLogger(DebugMessage.class);
    private static boolean usedLog4J = false;

    public static void message(String msg) {
        message(DEBUG, msg);
    }

    /**
     * A type other than 1, 2 or 3 matches no case and the message is dropped silently.
     */
    public static void message(int type, String msg) {
        if (isDebug()) {
            switch (type) {
                case DEBUG:
                    if (usedLog4J) {
                        logger.debug(msg);
                    } else {
                        System.out.printf("DEBUG: %1s \n", msg);
                    }
                    break;

                case WARN:
                    if (usedLog4J) {
                        logger.warn(msg);
                    } else {
                        System.out.printf("WARN: %1s \n", msg);
                    }
                    break;

                case ERROR:
                    if (usedLog4J) {
                        logger.error(msg);
                    } else {
                        System.out.printf("ERROR: %1s \n", msg);
                    }
                    break;
            }

        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean aDebug) {
        debug = aDebug;
        // Clearing usedLog4J sends later messages back to System.out even after a file appender
        // was configured.
        usedLog4J = false;
    }

    public static void setDebug(boolean aDebug, String fileLog) {
        debug = aDebug;
        // If the appender cannot be created the exception is swallowed, so debug is already set
        // but usedLog4J keeps its previous value.
        try {

            BasicConfigurator.configure();
            Appender fileAppender = new FileAppender(new PatternLayout(PATTERN), fileLog);
            // a later call replaces the file, so each message is written once
            logger.removeAllAppenders();
            logger.addAppender(fileAppender);
            usedLog4J = true;

        } catch (Exception e) {
        }
    }

}
