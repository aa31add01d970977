/*
 * Drives Beat end to end: each test either starts it through main or builds it as an applet with a
 * stub host, then clicks its controls through click. It then paints panels into images with draw
 * and checks for colours at the pixels assertDrawn computes from the expected waveform. Tests read
 * Beat's fields directly, so they depend on its panel layout. The static fields param0 and
 * appletMode outlive a test, so tests set them before starting Beat, and closeWindows disposes
 * every window afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Runs Beat in real windows (under Xvfb) as its users start it, and reads what its panels draw. */
public class BeatTest {

  @After
  public void closeWindows() {
    // A disposed frame stops showing, so the next start cannot pick it up.
    for (Window window : Window.getWindows()) window.dispose();
  }

  @Test
  public void twoTonesApplication() throws Exception {
    Beat beat = start();
    JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(beat);
    assertEquals(600, frame.getWidth());
    assertEquals(400, frame.getHeight());
    assertEquals(4, beat.p1.getComponentCount());
    assertEquals("音", beat.p10.lab1.getText());
    assertEquals("100", beat.p11.tf1.getText());
    assertEquals("110", beat.p12.tf1.getText());
    assertEquals("1, 2", beat.p14.lab1.getText());
    assertEquals("1+2", beat.lab2.getText());
    assertTrue(has(draw(beat.p11.p12), Color.BLUE));
    assertTrue(has(draw(beat.p12.p12), Color.GREEN));
    // Before btn2 is clicked the sum panel holds no red curve.
    assertFalse(has(draw(beat.p22), Color.RED));

    assertEquals(List.of(), click(beat.btn2));
    BufferedImage overlay = draw(beat.p14.p12);
    assertTrue(has(overlay, Color.BLUE) && has(overlay, Color.GREEN));
    BufferedImage sum = draw(beat.p22);
    // t = i/2200 runs from about 0.0005 s to 549/2200 ≈ 0.2495 s, just inside the 0.25 s the sum
    // panel spans; two unit sines sum to at most 2, the n passed below.
    for (int i = 1; i < 550; i += 37) {
      double t = i / 20.0 / 110;
      assertDrawn(sum, Color.RED, 2, t, sin(100, t) + sin(110, t));
    }
  }

  @Test
  public void threeTonesApplication() throws Exception {
    Beat beat = start("1");
    assertEquals(5, beat.p1.getComponentCount());
    assertEquals("200", beat.p12.tf1.getText());
    assertEquals("300", beat.p13.tf1.getText());
    assertTrue(has(draw(beat.p13.p12), Color.ORANGE));
    assertEquals("1, 2, 3", beat.p14.lab1.getText());
    assertEquals("1+2+3", beat.lab2.getText());
    click(beat.btn2);
    assertSumOfThree(beat);
  }

  @Test
  public void envelopeShowsTenBeatsASecondForTwoTones() throws Exception {
    Beat beat = start();
    click(beat.chk2);
    BufferedImage image = draw(beat.p22);
    for (int i : new int[] {0, 55, 110, 220, 330}) {
      // sin a + sin b = 2 sin((a+b)/2) cos((a−b)/2), so the envelope is ±2cos(10πt), with ten
      // peaks of |cos| a second; i=55 gives t=0.025 s and y≈1.41, and i=110 gives t=0.05 s and
      // y≈0.
      double t = i / 20.0 / 110, y = 2 * Math.cos(Math.PI * (100 - 110) * t);
      assertDrawn(image, Color.BLUE, 2, t, y);
      assertDrawn(image, Color.BLUE, 2, t, -y);
    }
  }

  @Test
  public void invalidNumberShowsErrorAndDrawingGoesOnWithLastValues() throws Exception {
    Beat beat = start();
    click(beat.btn2);
    beat.p11.tf1.setText("abc");
    // The drawing check below still uses 100 and 110, the values from the earlier valid click.
    assertEquals(List.of("周波数不正"), click(beat.btn2));
    double t = 101 / 20.0 / 110;
    assertDrawn(draw(beat.p22), Color.RED, 2, t, sin(100, t) + sin(110, t));
  }

  @Test
  public void appletReadsParam0FromItsHost() throws Exception {
    // Both are set before the applet is built; the stub answers "1" only for param0, and the
    // expected layout matches start("1").
    Beat.appletMode = 1;
    Beat.param0 = 0;
    Beat beat = new Beat();
    beat.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public String getParameter(String name) { return name.equals("param0") ? "1" : null; }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) {}
    });
    beat.init();
    JFrame frame = new JFrame();
    frame.add(beat);
    frame.setSize(600, 400);
    frame.setVisible(true);
    assertEquals(5, beat.p1.getComponentCount());
    assertEquals("1+2+3", beat.lab2.getText());
    click(beat.btn2);
    assertSumOfThree(beat);
  }

  @Test
  public void threeToneEnvelopeOnlyWhenEvenlySpaced() throws Exception {
    Beat beat = start("1");
    click(beat.chk2);
    BufferedImage image = draw(beat.p22);
    for (int i : new int[] {0, 15, 30}) {
      double t = i / 20.0 / 300;
      // 100, 200 and 300 Hz are evenly spaced, and their sum equals
      // sin(2π·200t)·(1+2cos(2π·100t)), so the envelope is drawn at 2cos(2π·100t)+1; at i=30,
      // t=0.005 s and y=−1.
      assertDrawn(image, Color.BLUE, 3, t, 2 * Math.cos(2 * Math.PI * 100 * t) + 1);
    }
    // With 350 the spacing is no longer even, so the sum must be red and no blue envelope drawn.
    beat.p13.tf1.setText("350");
    click(beat.btn2);
    image = draw(beat.p22);
    assertTrue(has(image, Color.RED));
    assertFalse(has(image, Color.BLUE));
  }

  @Test
  public void sumStaysAtAxesWhileFirstFrequencyIsZero() throws Exception {
    Beat beat = start();
    beat.p11.tf1.setText("0");
    assertEquals(List.of(), click(beat.btn2));
    // A zero frequency brings up no dialog, yet the sum panel still shows no red.
    assertFalse(has(draw(beat.p22), Color.RED));
  }

  @Test
  public void calcRejectsNegativeAndDecreasingFrequencies() throws Exception {
    Beat beat = start();
    beat.p11.tf1.setText("-100");
    assertEquals(List.of("周波数不正"), click(beat.btn2));
    beat.p11.tf1.setText("120");
    // 120 lies above the second tone's 110, and that is rejected too.
    assertEquals(List.of("周波数不正"), click(beat.btn2));
  }

  /** Starts Beat through its main, as the command line does, and returns the applet in its window. */
  static Beat start(String... args) {
    Beat.param0 = 0; // static, and main sets it only when given an argument
    Beat.main(args);
    // Takes the first showing frame and expects Beat as its content pane's first component.
    for (Frame frame : Frame.getFrames()) {
      if (frame.isShowing()) return (Beat) ((JFrame) frame).getContentPane().getComponent(0);
    }
    throw new AssertionError("no window");
  }

  /** Clicks on the event thread, closes each error dialog the click brings up and returns their messages. */
  static List<String> click(AbstractButton button) throws Exception {
    List<String> messages = new ArrayList<>();
    CountDownLatch done = new CountDownLatch(1);
    // doClick runs on the event thread so the test thread stays free to find dialogs; a modal
    // dialog keeps doClick from returning until the dialog is disposed.
    SwingUtilities.invokeLater(() -> { button.doClick(); done.countDown(); });
    // Polls every 50 ms until the click handler has returned.
    while (!done.await(50, TimeUnit.MILLISECONDS)) {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing()) {
          // The cast expects the option pane as the dialog content pane's first component.
          JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
          messages.add((String) pane.getMessage());
          // Disposing on the event thread ends the modal dialog, so doClick can return and the
          // latch can count down.
          SwingUtilities.invokeAndWait(window::dispose);
        }
      }
    }
    return messages;
  }

  static BufferedImage draw(JPanel panel) throws Exception {
    // Uses the panel's current size, so the panel must already be laid out in a shown window;
    // pixels the panel leaves unpainted stay black.
    BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(() -> panel.paint(image.getGraphics()));
    return image;
  }

  static boolean has(BufferedImage image, Color color) {
    for (int x = 0; x < image.getWidth(); x++) {
      for (int y = 0; y < image.getHeight(); y++) {
        // Needs an exact RGB match; TYPE_INT_RGB pixels report full alpha, as the Color constants
        // do.
        if (image.getRGB(x, y) == color.getRGB()) return true;
      }
    }
    return false;
  }

  static double sin(int frequency, double t) {
    return Math.sin(2 * Math.PI * frequency * t);
  }

  static void assertSumOfThree(Beat beat) throws Exception {
    BufferedImage image = draw(beat.p22);
    for (int i = 1; i < 1500; i += 97) {
      // t = i/6000 reaches 1456/6000 ≈ 0.243 s; three unit sines give n = 3.
      double t = i / 20.0 / 300;
      assertDrawn(image, Color.RED, 3, t, sin(100, t) + sin(200, t) + sin(300, t));
    }
  }

  /** Asserts the colour within a pixel of where the sum panel puts value y (of at most n) at time t. */
  static void assertDrawn(BufferedImage image, Color color, int n, double t, double y) {
    // x0 is a side margin of a twentieth of w, rx the plot width covering 0.25 s, and ry half the
    // height less a tenth of h; dividing y by n makes a sum of n unit sines fit.
    int w = image.getWidth(), h = image.getHeight(), x0 = w / 20, rx = w - 2 * x0, ry = h / 2 - h / 10;
    // For w=600: x0=30 and rx=540, so t=0.125 s lands at x=300.
    int wx = x0 + (int) (rx * t / 0.25), wy = h / 2 - (int) (ry * y / n);
    boolean found = false;
    // Any match in the 3×3 block around the point passes, which absorbs rounding of the drawn
    // curve.
    for (int x = wx - 1; x <= wx + 1; x++) {
      for (int z = wy - 1; z <= wy + 1; z++) {
        found |= image.getRGB(x, z) == color.getRGB();
      }
    }
    assertTrue(color + " at t=" + t + ", y=" + y, found);
  }
}
