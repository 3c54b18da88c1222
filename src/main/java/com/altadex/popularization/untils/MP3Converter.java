/*
 * Java entry points whose code lives in the native mp3convert library.
 */
package com.altadex.popularization.untils;

public class MP3Converter {
    static{
        System.loadLibrary("mp3convert");
    }

    public native void convertmp3(String wavpath, String mp3path);
    public native String getLameVersion();
}
