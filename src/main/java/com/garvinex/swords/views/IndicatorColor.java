/*
 * Three indicator colors, green, yellow and red, with no behavior of their own.
 */
package com.garvinex.swords.views;

public enum IndicatorColor {
    GREEN, YELLOW, RED
}
