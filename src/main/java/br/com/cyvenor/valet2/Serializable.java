package br.com.cyvenor.valet2;

/**
 * State that is saved as a string and read back, as the game does with its level and clock.
 */
public interface Serializable {
	/**
	 * Thrown when a saved state can't be read.
	 */
	public static class DeserializationError extends Exception {
		public DeserializationError() {
		}

		public DeserializationError(Throwable cause) {
			super(cause);
		}
	}

	String getSerializedState();

	void loadSerializedState(String state) throws DeserializationError;
}
