/*
 * Combines CppOutSerializable and CppInSerializable into one type for objects that are both
 * written and read.
 */
package ioBase;

@SuppressWarnings("unused")
public interface CppSerializable extends CppOutSerializable, CppInSerializable { }
