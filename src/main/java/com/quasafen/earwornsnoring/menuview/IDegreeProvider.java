/*
 * Strategy that returns an array of angles for a given count and radius.
 */
package com.quasafen.earwornsnoring.menuview;

public interface IDegreeProvider {

    float[] getDegrees(int num, float radius);
}
