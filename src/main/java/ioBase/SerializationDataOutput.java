/*
 * Abstract OutputStream for the serialization format that SerializationDataInput reads back. It
 * declares writers for primitives, strings, byte arrays, objects, classes, collections and maps,
 * plus size, free-space and checksum queries. Every method is abstract, so encoding, buffering and
 * packing belong to subclasses. Each method throws SerializationException, an IOException subtype,
 * so callers holding this type need to catch only that exception.
 */
package ioBase;

import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public abstract class SerializationDataOutput extends OutputStream
{
	
	/**
	 * Takes an int, as OutputStream.write does; PackedBooleanWriter passes its packed bits here as
	 * values from 0 to 255.
	 */
	public abstract void writeByte(int v) throws SerializationException;
	
	public abstract void writeShort(short v) throws SerializationException;
	
	public abstract void writeInt(int v) throws SerializationException;
	
	/**
	 * Being protected, this and writeShortInternal are callable only from subclasses and from the
	 * ioBase package.
	 */
	protected abstract void writeIntInternal(int v) throws SerializationException;
	
	/**
	 * These overrides narrow the IOException of OutputStream to SerializationException.
	 */
	@Override
	public abstract void write(@NotNull byte[] bytes) throws SerializationException;
	
	@Override
	public abstract void write(@NotNull byte[] bytes, int off, int len) throws SerializationException;
	
	public abstract void writeLong(long v) throws SerializationException;
	
	public abstract void writeBoolean(boolean v) throws SerializationException;
	
	/**
	 * The bits argument parallels numBits in SerializationDataInput.readFloat, which packs a float
	 * into that many bits when packing is enabled.
	 */
	public abstract void writeFloat(float v, int bits) throws SerializationException;
	
	public abstract void writeDouble(double v) throws SerializationException;
	
	protected abstract void writeShortInternal(short i) throws SerializationException;
	
	public abstract void writeUTF(@NotNull String v) throws SerializationException;
	
	/**
	 * Flushes buffer
	 */
	@Override
	public abstract void flush() throws SerializationException;
	
	public abstract long getSize();
	
	@Override
	public abstract void close() throws SerializationException;
	
	
	public abstract boolean isServerSerialization();
	
	// Extended serialization ===========================
	
	/**
	 * Proto-object output data context
	 */
	@NotNull
	public abstract Object getContext();
	
	public abstract void resetObjOut();
	
	public abstract void writeByteArray(@NotNull byte[] buff, int size) throws SerializationException;
	
	/**
	 * Accepts any Object, whereas writeObjectsArray requires CppOutSerializable elements.
	 */
	public abstract void writeObject(@NotNull Object obj) throws SerializationException;
	
	public abstract <T extends CppOutSerializable> void writeObjectsArray(@NotNull T[] objs) throws SerializationException;
	
	public abstract void writeClass(@NotNull Class<?> clazz) throws SerializationException;
	
	
	// Serialization of collections ===========================
	
	public abstract <T> void writeCollection(@NotNull Collection<T> collection, boolean needClasses) throws SerializationException;
	
	/**
	 * As with writeCollection, needClasses is passed straight to the subclass, which decides how
	 * to handle it.
	 */
	public abstract <K, V> void writeMap(@NotNull Map<K, V> map, boolean needClasses) throws SerializationException;
	
	
	// Integrity checking ===========================
	
	public abstract int freeSpace();
	
	public abstract int freeSpaceUnsafe();
	
	/**
	 * setCheckSummMark and getCheckSumm are declared as a pair, and their behaviour depends
	 * entirely on the subclass.
	 */
	public abstract void setCheckSummMark();
	
	public abstract long getCheckSumm();
}
