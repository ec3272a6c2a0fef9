package com.norribex.vantage.vantagemdm.colorpicker;

/**
 * Told about every colour the user touches in the picker, before it is confirmed.
 */
public interface ColorChangeListener {

    void onColorChanged(int color);
}
