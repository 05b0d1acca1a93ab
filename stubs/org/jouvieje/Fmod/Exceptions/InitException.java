package org.jouvieje.Fmod.Exceptions;

/**
 * Stand-in for the FMOD 3 Java binding (no registry serves it): thrown when the libraries can't
 * be loaded.
 */
public class InitException extends Exception {

	private static final long serialVersionUID = 1L;
}
