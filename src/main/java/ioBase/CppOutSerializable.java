package ioBase;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public interface CppOutSerializable
{
	/**
	 * Writes this instance's state to out, to be read back by CppInSerializable.readCpp.
	 */
	void writeCpp(@NotNull SerializationDataOutput out) throws SerializationException;
	
}
