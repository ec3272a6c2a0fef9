/*
 * Callback of VolumeController.registerObserver, passed the stream type and its new level.
 */
package com.norribex.vantage.vantagemdm.volume.listener;

/**
 * Told when the volume of an observed stream changes.
 */
public interface VolumeListener {

    void onVolumeChanged(int volumeType, int currentLevel);
}
