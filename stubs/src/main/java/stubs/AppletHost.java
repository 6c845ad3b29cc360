package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Stand-in for the web browser that hosts the applets: makes a window, gives the applet a stub
 * whose getParameter answers the name=value arguments, adds it and calls init() then start().
 * Use: AppletHost &lt;applet class&gt; [width=W] [height=H] [name=value ...]
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub {

	private final Map<String, String> mapParameters = new HashMap<String, String>();

	public AppletHost(String[] args) {
		for (int i = 1; i < args.length; i++) {
			int intEquals = args[i].indexOf('=');
			mapParameters.put(args[i].substring(0, intEquals), args[i].substring(intEquals + 1));
		}
	}

	public static Applet start(String[] args) throws Exception {
		AppletHost objHost = new AppletHost(args);
		Applet objApplet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		objApplet.setStub(objHost);
		JFrame frmHost = new JFrame(args[0]);
		frmHost.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		objApplet.setPreferredSize(new Dimension(Integer.parseInt(objHost.mapParameters.getOrDefault("width", "600")),
				Integer.parseInt(objHost.mapParameters.getOrDefault("height", "400"))));
		frmHost.add(objApplet);
		objApplet.init();
		objApplet.start();
		frmHost.pack();
		frmHost.setVisible(true);
		return objApplet;
	}

	public static void main(String[] args) throws Exception {
		start(args);
	}

	public String getParameter(String strName) {
		return mapParameters.get(strName);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return null;
	}

	public URL getCodeBase() {
		return null;
	}

	/**
	 * Returns null, unlike a browser's applet context, so Applet.showStatus and getAudioClip throw
	 * NullPointerException here.
	 */
	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int intWidth, int intHeight) {
	}
}
