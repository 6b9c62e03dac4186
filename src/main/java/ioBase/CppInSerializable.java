/*
 * Lets an object fill its own fields from a SerializationDataInput, reporting failures as
 * SerializationException.
 */
package ioBase;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public interface CppInSerializable
{
	void readCpp(@NotNull SerializationDataInput in) throws SerializationException;
	
}
