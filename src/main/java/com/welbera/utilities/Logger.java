package com.welbera.utilities;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

/**
 * The error log: each call appends one line, the tag then the message, to error.log in the working
 * directory, flushed at once. One instance is shared until close().
 */
public class Logger {
    private static Logger sLogger;

    private PrintWriter mWriter;

    private Logger(){
        try {
            mWriter = new PrintWriter(new FileWriter("error.log", true), true);
        } catch (IOException e){
            throw new UncheckedIOException(e);
        }
    }

    public static Logger getLogger(){
        if (sLogger == null){
            sLogger = new Logger();
        }
        return sLogger;
    }

    public void log(String tag, String message){
        mWriter.println(tag + message);
    }

    public void close(){
        mWriter.close();
        sLogger = null;
    }
}
