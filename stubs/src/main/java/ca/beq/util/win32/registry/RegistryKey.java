/*
 * Keeps each key as a folder and its values in a properties file on disk, where the library reads
 * and writes the Windows registry; every value read back is reported as REG_SZ whatever was
 * stored.
 */
package ca.beq.util.win32.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the Windows registry library (see README). A key is a folder under the folder
 * named by the system property "registry.dir" (default ~/.registry), e.g.
 * HKEY_LOCAL_MACHINE/Software/Wizard Register, and its REG_SZ values are kept in the file
 * values.properties inside it.
 */
public class RegistryKey {

	private static final String VALUES_FILE = "values.properties";

	private RootKey objRootKey;
	private String strPath;
	private File fileKey;

	public RegistryKey(RootKey objRootKey, String strPath) {
		this.objRootKey = objRootKey;
		this.strPath = strPath;
		File fileRoot = new File(System.getProperty("registry.dir", System.getProperty("user.home") + File.separator + ".registry"));
		this.fileKey = new File(new File(fileRoot, objRootKey.name()), strPath.replace('\\', File.separatorChar));
	}

	/** Throws when the key does not exist, as the registry does. */
	public boolean hasValues() {
		return !readValues().isEmpty();
	}

	public void create() {
		if (!fileKey.isDirectory() && !fileKey.mkdirs())
			throw new RuntimeException("Cannot create key " + strPath);
	}

	public RegistryValue getValue(String strName) {
		String strData = readValues().getProperty(strName);
		if (strData == null)
			throw new RuntimeException("Value " + strName + " not found in key " + strPath);
		return new RegistryValue(strName, ValueType.REG_SZ, strData);
	}

	public void setValue(RegistryValue objValue) {
		Properties propValues = readValues();
		propValues.setProperty(objValue.getName(), objValue.getData());
		try (OutputStream out = new FileOutputStream(new File(fileKey, VALUES_FILE))) {
			propValues.store(out, null);
		} catch (IOException ex) {
			throw new RuntimeException("Cannot write key " + strPath, ex);
		}
	}

	public Iterator<RegistryKey> subkeys() {
		List<RegistryKey> lstSubkeys = new ArrayList<RegistryKey>();
		File[] arrFiles = existingKey().listFiles(File::isDirectory);
		Arrays.sort(arrFiles);
		for (File fileSubkey : arrFiles)
			lstSubkeys.add(new RegistryKey(objRootKey, strPath + "\\" + fileSubkey.getName()));
		return lstSubkeys.iterator();
	}

	public String getName() {
		return fileKey.getName();
	}

	private File existingKey() {
		if (!fileKey.isDirectory())
			throw new RuntimeException("Key " + strPath + " does not exist");
		return fileKey;
	}

	private Properties readValues() {
		Properties propValues = new Properties();
		File fileValues = new File(existingKey(), VALUES_FILE);
		if (fileValues.isFile()) {
			try (InputStream in = new FileInputStream(fileValues)) {
				propValues.load(in);
			} catch (IOException ex) {
				throw new RuntimeException("Cannot read key " + strPath, ex);
			}
		}
		return propValues;
	}
}
