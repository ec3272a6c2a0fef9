package com.norribex.vantage.vantagemdm.colorpicker;

/**
 * How the colour wheel is drawn. FLOWER: rings of colour circles, growing from the centre out.
 */
public enum ColorPalette {
    FLOWER
}
