// A plain stand-in for an applet host, since Java 17 has none: it does the host's part and no more.
// It creates Beat with its no-argument constructor, hands it the name=value parameters of its command
// line through an AppletStub, calls init() and start(), and shows it in a 600x400 window.
// Start: java -cp target/classes stubs/AppletViewer.java param0=1
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletViewer {
  public static void main(String[] args) {
    Map<String, String> parameters = new HashMap<>();
    for (String arg : args) {
      int eq = arg.indexOf('=');
      parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
    }
    Beat applet = new Beat();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public String getParameter(String name) { return parameters.get(name); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) {}
    });
    applet.init();
    applet.start();
    JFrame frame = new JFrame("AppletViewer: Beat");
    frame.getContentPane().add(applet);
    frame.setSize(600, 400);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setVisible(true);
  }
}
