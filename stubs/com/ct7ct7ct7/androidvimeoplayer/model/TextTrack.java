/*
 * Stand-in for com.ct7ct7ct7.androidvimeoplayer.model.TextTrack of the vimeo player view library,
 * which no registry here serves: a text track (subtitles) of a video. The stand-in player reports
 * none, and the app reads none.
 */
package com.ct7ct7ct7.androidvimeoplayer.model;

public class TextTrack {
}
