/*
 * Holds a response code and an info block with a destination link and a click id.
 */
package com.tortelix.ad.model;

public class AdWrapper {
    public int ret;
    public Info data;

    public static class Info {
        public String dstLink;
        public String clickId;
    }
}
