/*
 * Checked IOException subtype for serialization failures; its four constructors mirror those of
 * IOException, taking a message, a cause, both or neither.
 */
package ioBase;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class SerializationException extends IOException
{
	public SerializationException() { }
	
	public SerializationException(@NotNull String msg)
	{
		super(msg);
	}
	
	public SerializationException(@NotNull String msg, @NotNull Throwable throwable)
	{
		super(msg, throwable);
	}
	
	public SerializationException(@NotNull Throwable throwable)
	{
		super(throwable);
	}
}
