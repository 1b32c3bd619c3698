package com.talrovik.android.lib.annotation.view;

/**
 * Thrown when a view annotated on a holder cannot be injected, or when the handler named for an
 * event does not exist on the holder. Unchecked, so it leaves initAnnotation and the listeners
 * without being declared.
 */
public class InjectException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InjectException(String message) {
		super(message);
	}

}
