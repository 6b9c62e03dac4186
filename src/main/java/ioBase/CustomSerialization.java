/*
 * Marker annotation with no elements; lacking @Retention, it keeps the default class-file
 * retention.
 */
package ioBase;

@SuppressWarnings("unused")
public @interface CustomSerialization { }
