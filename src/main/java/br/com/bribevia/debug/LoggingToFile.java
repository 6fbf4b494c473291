/*
 * Standalone demonstration that applies log4j's basic console setup, adds a file appender writing
 * to log.txt in the working directory, then throws and catches an exception and logs its message
 * at error level.
 */
package br.com.bribevia.debug;

import java.io.IOException;

import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class LoggingToFile {
    static Logger logger = Logger.getLogger(LoggingToFile.class);

    public static void main(String[] args) throws IOException {

        BasicConfigurator.configure();


        System.out.println("%m%n");

        Appender fileAppender = new FileAppender(new PatternLayout("%d [%t] %-5p %c - %m%n"), "log.txt");

        logger.addAppender(fileAppender);
        // ALL > DEBUG > INFO > WARN > ERROR > FATAL > OFF

        try {
            throw new Exception("logando erro");
        } catch (Exception e) {
            logger.error("teste " + e.getMessage());
        }
    }
}
