package com.lorradex.annotation;

/** Tags a class with its numeric path. */
public @interface ClassTag {
    int[] value();
}
