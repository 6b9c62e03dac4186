package asserts;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Reports failures that a background thread cannot throw to its caller.
 */
public final class Verify
{
	@NotNull
	private static final Logger logger = Logger.getLogger(Verify.class.getName());
	
	private Verify() { }
	
	/**
	 * Logs the message and the exception at SEVERE and returns, so the caller carries on.
	 */
	public static void fail(@NotNull String message, @NotNull Throwable throwable)
	{
		logger.log(Level.SEVERE, message, throwable);
	}
}
