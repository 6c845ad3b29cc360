package ca.beq.util.win32.registry;

/**
 * Stand-in for the Windows registry library (see README): the value types that the wizard
 * writes.
 */
public enum ValueType {
	REG_SZ
}
