/*
 * Declares an empty final class that cannot be subclassed and holds no state or behavior.
 */
package com.garvinex.swords;

public final class EmptyHolder
	{
	}
