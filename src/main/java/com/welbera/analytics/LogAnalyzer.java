package com.welbera.analytics;

import com.welbera.model.User;
import com.welbera.utilities.Logger;
import com.welbera.utilities.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Builds one User per id taken from the request URI, splits each user's visits into sessions, then
 * ranks and prints the top k.
 */
public class LogAnalyzer {

    private final String TAG = "LogAnalyzer Error Log ::: ";

    //Table to keep track of unique users and their actions
    private HashMap<String, User> mUserMap;

    //List of log files to be analyzed
    private List<File> mFileList;

    //List of top users to be displayed
    private List<User> mTopKUsers;

    public LogAnalyzer(){
        mUserMap = new HashMap<>();
        mFileList = new ArrayList<>();
        mTopKUsers = new ArrayList<>();
    }

    /**
     * Get all files present directly in the given directory
     * @param inputDir
     */
    public void getFilesFromDirectory(String inputDir){
        File directoryPath = new File(inputDir);
        if (!directoryPath.exists()) {
            Logger.getLogger().log(TAG, "Error in Path ---> Directory not found.");
            return;
        }
        //Get file list from the given directory path
        File[] files = directoryPath.listFiles();
        if (files != null) {
            // listFiles returns null when the path is not a directory or cannot be read; the list
            // then stays as it was.
            mFileList = Arrays.stream(files).collect(Collectors.toList());
        }
        if (mFileList == null || mFileList.size() == 0){
            Logger.getLogger().log(TAG, "Error in Path ---> No files found in given directory.");
        }
    }

    /**
     * Read each file and update data corresponding to unique user
     * Expected format = <IP><SPACE><;><SPACE><[DD/MMM/YYYY HH:MM:SS]><SPACE><"<REQUEST>"><SPACE><STATUS><SPACE><DATA
     *                   <HTTP_REFERRER>"<SPACE><"<USER_AGENT>">
     *
     *  Example = 10.206.132.208 - - [15/May/2017:00:00:00 +0100] "GET /assets/img/userr.png HTTP/1.1" 200 4990 "  "Mozilla/5.0 (...)"
     *
     *  URI format in REQUEST = /2e801ff0/294a389c/2e801ff0/s6/b5
     *
     *  Time format = DD/MMM/YYYY HH:MM:SS
     */
    public void parseFiles(){
        // Only entries directly in the directory are read; subdirectories are skipped, not
        // searched.
        for (File logFile: mFileList){
            if (logFile.isDirectory()){
                Logger.getLogger().log(TAG, "Error in File ---> " + logFile.getName() + " is a directory.");
                continue;
            }
            try (FileReader fileReader = new FileReader(logFile.getPath())){
                try(BufferedReader bufferedReader = new BufferedReader(fileReader)){
                    String line;
                    int lineNumber = 0;
                    //For each line in each file
                    while ((line = bufferedReader.readLine()) != null){
                        lineNumber++;
                        if (line.length() == 0){
                            Logger.getLogger().log(TAG, "Error in line: " + logFile.getName() + " Line number:  " + lineNumber + " --->  No entry.");
                            continue;
                        }

                        // Splitting on double quotes puts IP, identity fields and timestamp in
                        // element 0 and the request line in element 1. For example, "GET
                        // /assets/img/userr.png HTTP/1.1" gives the URI as its second
                        // space-separated token.
                        String[] logParts = line.split("\"");
                        String userId;
                        String timeStamp;
                        try {
                            userId = logParts[1].split(" ")[1];
                            // The fourth space-separated token of the leading part holds "[" then
                            // the date and time; the zone offset token after it is not used.
                            timeStamp = logParts[0].split(" ")[3].substring(1);
                        } catch (IndexOutOfBoundsException exc){
                            Logger.getLogger().log(TAG, "Log Format Error in File: " + logFile.getName() + " Line number: " + lineNumber + " ---> " + line);
                            continue;
                        }
                        long epochTime;

                        /*
                         *  Get user id from URI in real logs format to verify that the
                         *  user id is present
                         */
                        if (userId == null || userId.length() == 0){
                            Logger.getLogger().log(TAG, "URI Path error in File: " + logFile.getName() + " Line number:  " + lineNumber + " ---> " + userId);
                            continue;
                        }
                        // The URI starts with "/", so element 0 is empty.
                        // "/2e801ff0/294a389c/2e801ff0/s6/b5" gives ["", "2e801ff0", "294a389c",
                        // "2e801ff0", "s6", "b5"], and element 3 is the third path segment. Fewer
                        // than four elements means there is no such segment.
                        String[] pathSegments = userId.split("/");
                        if (pathSegments == null || pathSegments.length == 0 || pathSegments.length < 4){
                            Logger.getLogger().log(TAG, "URI Path error in File: " + logFile.getName() + " Line number:  " + lineNumber + " ---> " + userId);
                            continue;
                        }
                        try {
                            userId = pathSegments[3];
                        } catch (Exception exc){
                            Logger.getLogger().log(TAG, "URI Path error in File: " + logFile.getName() + " Line number:  " + lineNumber + " ---> " + userId);
                            continue;
                        }

                        //Get time from timestamp and conver to epoch
                        String[] time = timeStamp.split(":");
                        if (time.length < 4){
                            Logger.getLogger().log(TAG, "Date Format Error in File: " + logFile.getName() + " Line number: " + lineNumber + " ---> " + timeStamp);
                            continue;
                        }
                        String date = time[0];
                        String hh = time[1];
                        String mm = time[2];
                        String ss = time[3];
                        String formattedTimeStamp = date + " " + hh + ":" + mm + ":" + ss;
                        // MMM month names are matched in English, and the time is read in the
                        // JVM's default time zone.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.ENGLISH);
                        Date visitedDate = null;
                        try{
                            visitedDate = simpleDateFormat.parse(formattedTimeStamp);
                        } catch(ParseException e){
                            Logger.getLogger().log(TAG, "Date Format Error in File: " + logFile.getName() + " Line number: " + lineNumber + " ---> " + formattedTimeStamp);
                            continue;
                        }

                        epochTime = visitedDate.getTime();

                        //Add user to the map if not present and add log time for uniqur users
                        if (userId != null){
                            User user = null;
                            // A new User is created on first sighting; the put below is what
                            // stores it.
                            if (!mUserMap.containsKey(userId)){
                                user = new User(userId);
                            } else{
                                user = mUserMap.get(userId);
                            }

                            user.logUserTime(epochTime);
                            mUserMap.put(userId, user);
                        }
                    }
                }
            } catch (IOException e){
                Logger.getLogger().log(TAG, "Error in Opening File Path " + logFile.getName() + " " + e.getMessage());
            }
        }
    }

    /**
     * Update session counter for each user
     */
    public void updateSessions(){
        // Must run once, after all files are parsed. It empties each user's time set, so any times
        // logged later would count from a fresh start.
        for (String id: mUserMap.keySet()){
            mUserMap.get(id).updateUserSession();
        }
    }

    /**
     * Get k users with highest page views
     * @param k
     */
    public void getTopK(int k){
        // k is clamped to the number of users; the notice goes to standard output, not to the
        // logger.
        if (k > mUserMap.size()){
            System.out.println(TAG + "Number of users less than " + k);
            k = mUserMap.size();
        }
        mTopKUsers = Utils.getTopK(mUserMap, k);
    }

    /**
     * Output top k users data in increasing order of page views
     */
    public void displayReport(){
        System.out.println("\n---------- Log Analytics Report ----------\n");
        System.out.println("\nTotal Unique Users: " + mUserMap.size());

        System.out.println();
        System.out.println("id \t\t # pages \t # sess \t longest \t shortest");
        // Walks the list from last to first, so rows appear in reverse of the order Utils.getTopK
        // returned.
        for (int i = mTopKUsers.size()-1; i >= 0; i--){
            User user = mTopKUsers.get(i);
            // Longest and shortest are computed here from the session table, so updateSessions
            // must already have run.
            System.out.println(user.getId() + " \t " + user.getPageViews() + " \t\t " + user.getSessions() +
                    " \t\t " + user.getLongestSession() + " \t\t " + user.getShortestSession());
        }
    }
}
