/*
 * One-method contract whose setType takes a ShapeType and returns one.
 */
package com.taldarel.lyfieview.legacy.progressviewslib.utils;

public interface ProgressShape{
	public ShapeType setType(ShapeType type);
}
