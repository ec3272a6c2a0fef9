package com.norribex.vantage.vantagemdm.colorpicker.dialog;

import android.content.DialogInterface;

/**
 * Told when the picked colour is confirmed; allColors holds every colour chosen in the dialog.
 */
public interface ColorPickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
