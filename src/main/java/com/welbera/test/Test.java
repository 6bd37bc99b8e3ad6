/*
 * Reads each entry directly inside the directory given as the first argument, takes the user id
 * and timestamp from each log line the same way the analyzer does, and appends the lines of one
 * fixed user id to a sample file. main must call getFilesFromDirectory before parseFiles, because
 * parseFiles walks the list that call fills; with no argument, args[0] throws. Per-line and
 * per-file problems go to the shared Logger and are skipped, and the Logger is closed last.
 */
package com.welbera.test;

import com.welbera.utilities.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class Test {

    private final String TAG = "Test Error Log ::: ";
    /**
     * Stays empty when the directory cannot be listed, so parseFiles then produces an empty sample
     * file.
     */
    private List<File> mFileList;

    public Test(){
        mFileList = new ArrayList<>();
    }

    public static void main(String[] args) throws Exception{
        Test test = new Test();
        test.getFilesFromDirectory(args[0]);
        test.parseFiles();
        Logger.getLogger().close();
    }

    public void getFilesFromDirectory(String inputDir){
        File directoryPath = new File(inputDir);
        File[] files = directoryPath.listFiles();
        // listFiles returns null both for a missing path and for a path that is not a directory,
        // so both get this one message.
        if (files == null){
            Logger.getLogger().log(TAG, "Error in Path ---> Directory not found.");
            return;
        }
        mFileList = Arrays.stream(files).collect(Collectors.toList());
    }

    public void parseFiles() throws Exception{
        // Relative to the working directory; if the test folder is missing, createNewFile fails
        // and is only logged, and the FileWriter below then throws out of parseFiles.
        String basePath = "./data/logs/test";
        String outputPath = basePath + "/sample";

        File file = new File(outputPath);
        // Deleting first and then opening in append mode gives each run an empty file while lines
        // still accumulate within the run.
        if (file.exists()){
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (Exception e){
            Logger.getLogger().log(TAG, e.getMessage());
        }

        FileWriter fileWriter = new FileWriter(outputPath, true);
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
        for (File logFile: mFileList){
            if (logFile.isDirectory()){
                Logger.getLogger().log(TAG, "Error in File ---> " + logFile.getName() + " is a directory.");
                continue;
            }
            try (FileReader fileReader = new FileReader(logFile.getPath())){
               try(BufferedReader bufferedReader = new BufferedReader(fileReader)){
                   String line;
                   int lineNumber = 0;
                   while ((line = bufferedReader.readLine()) != null){
                       lineNumber++;
                       String[] logParts = line.split("\"");
                       // userId first holds the request URI, then its third path segment.
                       String userId;
                       String timeStamp;
                       try {
                           userId = logParts[1].split(" ")[1];
                           timeStamp = logParts[0].split(" ")[3].substring(1);
                       } catch (IndexOutOfBoundsException exc){
                           Logger.getLogger().log(TAG, "Log Format Error in File: " + logFile.getName() + " Line number: " + lineNumber + " ---> " + line);
                           continue;
                       }

                       if (userId == null || userId.length() == 0){
                           Logger.getLogger().log(TAG, "URI Path error in File: " + logFile.getName() + " Line number:  " + lineNumber + " ---> " + userId);
                           continue;
                       }
                       // For the URI /2e801ff0/294a389c/2e801ff0/s6/b5 the split starts with an
                       // empty string, so index 3 is 2e801ff0.
                       String[] pathSegments = userId.split("/");
                       if (pathSegments == null || pathSegments.length == 0){
                           Logger.getLogger().log(TAG, "URI Path error in File: " + logFile.getName() + " Line number:  " + lineNumber + " ---> " + userId);
                           continue;
                       }
                       // There is no length check here. A URI with fewer than three segments is
                       // only logged, userId keeps the whole URI, and the line still reaches
                       // the compare.
                       try {
                           userId = pathSegments[3];
                       } catch (Exception exc){
                           Logger.getLogger().log(TAG, "URI Path error in File: " + logFile.getName() + " Line number:  " + lineNumber + " ---> " + userId);
                       }

                       // 15/May/2017:00:00:00 splits into the date and three time fields, which
                       // are rejoined as 15/May/2017 00:00:00 to match the pattern below.
                       String[] time = timeStamp.split(":");
                       if (time.length < 4){
                           Logger.getLogger().log(TAG, "Date Format Error in File: " + logFile.getName() + " Line number: " + lineNumber + " ---> " + timeStamp);
                           continue;
                       }
                       String date = time[0];
                       String hh = time[1];
                       String mm = time[2];
                       String ss = time[3];
                       String strDate = date + " " + hh + ":" + mm + ":" + ss;
                       // Month names are matched in English, and the time is read in the JVM's
                       // default time zone, so milli shifts with that zone.
                       SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.ENGLISH);
                       Date visitedDate = null;
                       try{
                            visitedDate = simpleDateFormat.parse(strDate);
                       } catch(ParseException e){
                            Logger.getLogger().log(TAG, "Date Format Error in File: " + logFile.getName() + " Line number: " + lineNumber + " ---> " + strDate);
                            continue;
                       }
                       long milli = visitedDate.getTime();

                       if (userId != null){
                           String id = "489f3e87";
                           if (userId.compareTo(id) == 0){
                               // Writes the id, the epoch milliseconds and whole minutes since the
                               // epoch; for example, 1494795012000 / 60000 gives 24913250 after
                               // integer division. Flushing after each write keeps the file
                               // current even if a later exception ends the method.
                               bufferedWriter.write(userId + "---" + milli + " ::: " + milli/60000 + "\n");
                               bufferedWriter.flush();
                           }
                       }
                   }

               }
            } catch (IOException e){
                Logger.getLogger().log(TAG, "Error in Opening File Path " + logFile.getName() + " " + e.getMessage());
            }
        }

        fileWriter.close();
        bufferedWriter.close();
    }
}
