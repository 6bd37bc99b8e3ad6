package com.welbera;

import com.welbera.analytics.LogAnalyzer;
import com.welbera.utilities.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Entry point: validates the log directory argument, reads topK, then runs the analyzer steps in a
 * fixed order, since each step consumes what the previous one built.
 */
public class Main {
    private final static String TAG = "Main Error Log ::: ";

    public static void main(String[] args){
        Logger log = Logger.getLogger();

        //Get absolute path of directory containing all log files from command line argument
        if (args.length == 0){
            log.log(TAG, "Error ---> No arguments found.");
            return;
        }

        String inputDir = args[0];
        File dirPath = new File(inputDir);
        // Only absolute paths are accepted here; whether the directory exists is checked later in
        // getFilesFromDirectory.
        if (!dirPath.isAbsolute()) {
            log.log(TAG, "Error in Argument ---> Improper absolute path.");
            return;
        }

        //Read topK users to be analyzed from properties file
        int k = 5;
        Properties properties = new Properties();
        try (FileReader reader = new FileReader("info.properties")){
            // Resolved against the working directory; if it cannot be read or topK is not a number,
            // k keeps its default of 5.
            properties.load(reader);
            k = Integer.parseInt(properties.getProperty("topK"));
        }catch(IOException | NumberFormatException e){
            log.log(TAG, "Error in Reading Properties ---> " + e.getMessage());
        }

        //Instantiate LogAnalyzer object
        LogAnalyzer analyzer = new LogAnalyzer();

        //Get all files present directly in the given directory
        analyzer.getFilesFromDirectory(inputDir);

        //Read each file and update data corresponding to unique user
        analyzer.parseFiles();

        //For each user split data into logical sessions
        analyzer.updateSessions();

        //Get top k users
        analyzer.getTopK(k);

        //Display Report/Results
        analyzer.displayReport();

        // Closed last, after every step that may log.
        log.close();
    }
}
