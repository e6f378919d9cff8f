package com.fendalio.mc.security.registry;

/**
 * Exception that can occur while setting up security provider registration.
 *
 */
public class ProviderRegistryException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so the position-parsing constructor can throw it without a throws clause.
	 */
	public ProviderRegistryException() {
		super();
	}

	public ProviderRegistryException(String message) {
		super(message);
	}

	public ProviderRegistryException(Throwable cause) {
		super(cause);
	}

	public ProviderRegistryException(String message, Throwable cause) {
		super(message, cause);
	}

}
