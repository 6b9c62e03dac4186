/*
 * Lets an object render itself as a String through toJson.
 */
package ioBase;

@SuppressWarnings("unused")
public interface JSONSerializable
{
	String toJson();
}
