/*
 * Lets an object expose a short identifier through getID.
 */
package ioBase;

@SuppressWarnings("unused")
public interface IDObject
{
 	short getID();
}
