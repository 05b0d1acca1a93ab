package org.jouvieje.Fmod;

import org.jouvieje.Fmod.Exceptions.InitException;

/**
 * Stand-in for the FMOD 3 Java binding (no registry serves it): there are no native libraries to
 * load, so this always succeeds.
 */
public class Init {

	public static void loadLibraries() throws InitException {
	}
}
