/*
 * Shared constants: a log tag, the compass text scale and colour, and two time limits whose unit
 * is not given here.
 */
package com.brivovo.app.flashlight;

/**
 * Constants used throughout the program.
 */
public class Constants {
    public static final String MYTAG = "Northwind";
    public static final float COMPASS_FONT_SCALE = 0.17f;
    /**
     * ARGB with full alpha, giving an opaque light grey.
     */
    public static final int COMPASS_READING_TEXT_COLOR = 0xfff4f4f4;

    public static final int MAX_WIDGET_TIME = 10;
    public static final int MAX_FLASHLIGHT_TIME = 10;

}
