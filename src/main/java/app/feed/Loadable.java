/*
 * Declares one refresh operation that can fail with LoadException, which carries a caller reason
 * beside the usual message or cause.
 */
package app.feed;

public interface Loadable
{
	public void refresh() throws LoadException;

	public static class LoadException extends Exception
	{
		private static short[] encoded = {5718, 5745, 5737, 5758, 5747, 5750, 5755, 5695, 5741, 5754, 5753, 5754, 5741,
				5754, 5745, 5756, 5754};
		
		
		public final String reason;

		/**
		 * The superclass message is decoded from all 17 table entries, so the caller's text is
		 * only available through reason.
		 */
		public LoadException(String reason)
		{
			super(decodeChars(0, 17, 5663));
			this.reason = reason;
		}

		/**
		 * This form takes its message from the cause rather than from the table.
		 */
		public LoadException(String reason, Throwable cause)
		{
			super(cause);
			this.reason = reason;
		}

		// XORs each encoded char in [start, end) with the key.
		private static String decodeChars(int start, int end, int key)
		{
			char[] chars = new char[end - start];
			int i;
			for (i = 0; i < end - start; ++i)
			{
				chars[i] = (char)(encoded[start + i] ^ key);
			}
			return new String(chars);
		}
	} 
}
