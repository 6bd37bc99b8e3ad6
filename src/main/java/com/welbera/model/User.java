package com.welbera.model;

import com.welbera.utilities.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * One visitor: counts page views and groups visit times into sessions separated by more than 10
 * minutes of inactivity.
 */
public class User {
    private String mId;

    //Number of pages visited by user
    private int mPageViews;

    //Number of sessions
    private int mSessions;

    //Longest time of activity
    private int mLongestSession;

    //Shortest time of activity
    private int mShortestSession;

    //Keeps all visit times of user in increaing order
    private TreeSet<Long> mTimeLog;

    //Keeps list of times that user visited the webpage for each unique session
    //mLogTable =
    //      sessionId | times at which user visited the webpage
    //      ----------+----------------------------------------
    //            1   | 1494795012000, 1494795189000, ...
    //            2   | 1494795601000, 1494795672000, ...
    private HashMap<Integer, ArrayList<Long>> mLogTable;

    public User(String id){
        mId = id;
        mPageViews = 0;
        mSessions = 0;
        mLongestSession = 0;
        mShortestSession = 0;

        mTimeLog = new TreeSet<>();
        mLogTable = new HashMap<>();
    }

    public String getId(){
        return mId;
    }

    public int getPageViews(){
        return mPageViews;
    }

    public int getSessions(){
        return mSessions;
    }

    /**
     * Recomputed from the session table on every call.
     */
    public int getLongestSession(){
        setLongestSession();
        return mLongestSession;
    }

    private void setLongestSession(){
        mLongestSession = Utils.computeLongestSession(mLogTable);
    }

    public int getShortestSession(){
        setShortestSession();
        return mShortestSession;
    }

    private void setShortestSession(){
        mShortestSession = Utils.computeShortestSession(mLogTable);
    }

    /**
     * Add time to the set and increment page view counter
     * @param time
     */
    public void logUserTime(long time){
        // Every call counts as a page view, but equal timestamps are kept once in the set. Views
        // in the same second therefore add to mPageViews without adding a session entry.
        mPageViews++;
        mTimeLog.add(time);
    }

    /**
     * Slot user visited timings into sessions
     * Times are taken from the treeset in increasing order
     */
    public void updateUserSession(){
        // A previous time of 0 means there was no earlier visit, so the first time always opens
        // session 1.
        long previousTime = 0;
        long currentTime = 0;
        while (!mTimeLog.isEmpty()){
            // pollFirst yields times in ascending order and leaves the set empty when the loop
            // ends.
            currentTime = mTimeLog.pollFirst();
            updateUserSession(previousTime, currentTime);
            previousTime = currentTime;
        }
    }

    /**
     * Slot timings into logical sessions
     * @param previousTime
     * @param currentTime
     */
    private void updateUserSession(long previousTime, long currentTime){
        if (previousTime == 0){
            mSessions++;
        } else if (currentTime - previousTime > 10*60*1000){
            mSessions++;
        }
        // Session ids run from 1 to mSessions and key the table.
        ArrayList<Long> timeList = mLogTable.get(mSessions);
        if (timeList == null){
            timeList = new ArrayList<>();
        }
        timeList.add(currentTime);
        mLogTable.put(mSessions, timeList);
    }
}
