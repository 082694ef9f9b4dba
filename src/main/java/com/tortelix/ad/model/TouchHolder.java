/*
 * Wraps one TouchPoint, which TouchListener fills on each press and release.
 */
package com.tortelix.ad.model;

import com.tortelix.ad.touch.TouchPoint;

public class TouchHolder {
    TouchPoint touch;
}
