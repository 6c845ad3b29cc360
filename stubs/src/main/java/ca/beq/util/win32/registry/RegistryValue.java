package ca.beq.util.win32.registry;

/**
 * Stand-in for the Windows registry library (see README): a named value of a key. Its text is
 * name:TYPE:data, which the wizard splits to read the data back.
 */
public class RegistryValue {

	private String strName;
	private ValueType objType;
	private String strData;

	public RegistryValue(String strName, ValueType objType, String strData) {
		this.strName = strName;
		this.objType = objType;
		this.strData = strData;
	}

	String getName() {
		return strName;
	}

	String getData() {
		return strData;
	}

	@Override
	public String toString() {
		return strName + ":" + objType + ":" + strData;
	}
}
