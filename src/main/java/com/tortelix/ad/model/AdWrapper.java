package com.tortelix.ad.model;

public class AdWrapper {
    public int position;
    public Info model;

    public static class Info {
        public String label;
        public String value;
    }
}
