/*
 * Plain holder for a touch's view-local press coordinates and screen release coordinates.
 */
package com.tortelix.ad.touch;

public class TouchPoint {
    public float downX;
    public float downY;
    public float upRawX;
    public float upRawY;
}
