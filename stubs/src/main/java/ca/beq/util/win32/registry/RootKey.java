package ca.beq.util.win32.registry;

/**
 * Stand-in for the Windows registry library (see README): the registry root keys that the
 * wizard opens.
 */
public enum RootKey {
	HKEY_LOCAL_MACHINE
}
