// Stand-in for React Native's Arguments: maps are held in Java, as no native bridge loads here.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
