// Stand-in for React Native's JavaOnlyArray: the arguments of a command, as the JS side sends them.
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {
    private final List<Object> values;

    private JavaOnlyArray(Object... values) {
        this.values = Arrays.asList(values);
    }

    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(values);
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }
}
