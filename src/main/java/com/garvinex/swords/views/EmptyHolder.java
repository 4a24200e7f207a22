/*
 * Declares a class with no fields, methods or explicit constructor.
 */
package com.garvinex.swords.views;

class EmptyHolder { }
