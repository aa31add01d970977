/*
 * Demonstrates beats by plotting two or three sine waves, with frequencies the user types, and
 * their sum over the first tmax seconds. The static param0 chooses two waves (0) or three (1). It
 * is read from the command line or the applet parameter before init builds the panels. Each
 * JPanel1 row draws its wave straight from its own text field on every repaint, while the lower
 * plot draws only from ff, which calc fills when the button or checkbox fires. The checkbox adds
 * the envelope of the sum when a closed form applies.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class Beat extends JApplet  {
  static String version = "[Ver 1.1]";
  /**
   * 1 means running as an applet, so init reads param0 from the page; main sets it to 0 before
   * building the frame.
   */
  static int appletMode = 1;
  static int param0 = 0; // 0->2周波數, 1->3周波數
  Beat pf = this;
  Thread th = null;
    
  JPanel p1 = new JPanel();
    JPanel1 p10, p11, p12, p13, p14;
  JPanel p2 = new JPanel();
    JPanel p21 = new JPanel();
      JLabel lab2 = new JLabel("1+2",JLabel.CENTER);
    JPanel p21a = new JPanel(), p21ah = new JPanel();
      JButton btn2 = new JButton("計算＆表示");
      JCheckBox chk2 = new JCheckBox("包絡線描画");
      JTextField tf2 = new JTextField("　　加　算",10);
    JPanel p22;
    
  double  tmax = 0.25;  //tmax 秒間表示
  int     nt = 20; // 基準周波数1周期あたりの点数
  /**
   * Geometry of the sum plot, recomputed on every paint22 from w2 and h2; f holds the frequency
   * being summed.
   */
  int     w2, h2, x0, y0, dx, dy, f;
  Color[] cc = {Color.RED, Color.BLUE, Color.GREEN, Color.ORANGE};
  /**
   * Filled by calc; only the first 2+param0 entries are summed, and until calc runs all are zero.
   */
  int[]   ff = new int[3];
  Border  border1, border2;

  public static void main(String[] args) {
    appletMode = 0;    // Swing Application
    if (args.length > 0) {
      param0 = Integer.parseInt(args[0]);
    }
    JFrame frame = new JFrame("Beat: 音の重ね合わせ "+version);
    frame.getContentPane().add(new Beat("Win"));
    frame.setSize(600,400);
    frame.setVisible(true);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }
  public Beat() {}
  /**
   * Used by main: it calls init itself because no applet container will.
   */
  public Beat(String str) {init();}
  public void init() {
    if (appletMode == 1) {
        param0 = Integer.parseInt(getParameter("param0"));  //HTML parameter
        System.out.println("param0=" + param0);
    }
    Container ctn = getContentPane();
    ctn.setLayout(new GridLayout(2, 1));
    
    border1 = BorderFactory.createLineBorder(Color.GREEN,1);
    border2 = BorderFactory.createLineBorder(Color.ORANGE,2);
    
    p10 = new JPanel1(0, "周波数（Hz）");
    p11 = new JPanel1(1, "100");
    p12 =  new JPanel1(2, "110");
    p13 = new JPanel1(3, "300");
    p14 = new JPanel1(4, "　重ね合わせ");
    
    // One row per wave plus the header and overlay rows, so four rows for two waves and five for
    // three.
    p1.setLayout(new GridLayout(4+param0, 1));
    p1.add(p10);
        p10.setBorder(border1);
    p1.add(p11);
        p11.setBorder(border1);
    p1.add(p12);
        p12.setBorder(border1);
    if (param0 == 1) {
        // The three-wave defaults 100, 200, 300 are evenly spaced, so the envelope can be drawn
        // without editing.
        p12.tf1.setText("200");
        p1.add(p13);
            p13.setBorder(border1);
            lab2.setText("1+2+3");
    }
    
    p1.add(p14);
        p14.setBorder(border1);
    ctn.add(p1);
        p1.setBorder(border2);
    
    p2.setLayout(new BorderLayout());
    
    p21.setLayout(new GridLayout(1, 2));
        p21.add(lab2);
        p21a.setLayout(new BorderLayout());
            p21ah.setLayout(new GridLayout(2,1));
                p21ah.add(btn2);
                p21ah.add(chk2);
            chk2.setBackground(new Color(0xffcccc));
      p21a.add(p21ah, BorderLayout.NORTH);
            p21a.add(tf2);
      p21.add(p21a);
    p2.add(p21, BorderLayout.WEST);
        p22 = new JPanel() {   //描画用 Graphics22
            @Override
            public void paint(Graphics g) {
                super.paint(g);
                // paint22 reads w2 and h2, so they must be taken from this panel's size before it
                // is called.
                w2 = this.getWidth();  h2 = this.getHeight();
                paint22(g);
            }
        };
      p2.add(p22);
      ctn.add(p2);
        p2.setBorder(border2);
        
    // Both controls reparse the fields and then repaint the whole applet, so the rows and the sum
    // plot refresh together.
    ActionListener lis = new ActionListener() { //p21の処理
        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            if (obj == btn2) {
                calc();
            } else if (obj == chk2) {
                calc();
            }
            repaint();
        }
    };
    btn2.addActionListener(lis);
    chk2.addActionListener(lis);
    
    repaint();
  }
    
  public void calc() {
      try {
          // p13 exists even in two-wave mode, so its hidden field is parsed too. A failed parse
          // leaves that entry and the later ones at their previous values.
          ff[0] = Integer.parseInt(p11.tf1.getText());
          ff[1] = Integer.parseInt(p12.tf1.getText());
          ff[2] = Integer.parseInt(p13.tf1.getText());
      } catch(Exception ec1) {
          errMes("周波数不正"); 
      }
      // Checks only the shown waves: each must be nonnegative and not below the one before, so the
      // last is the highest. Each failed check opens its own dialog, and ff keeps the entered
      // values.
      for (int i=0; i<2+param0; i++) {
          if (ff[i] < 0) {
              errMes("周波数不正");
          }
          if (i>0 && ff[i] < ff[i-1]) {
              errMes("周波数不正");
          }
      }
  }
    
  public void errMes(String str) {
        JOptionPane.showMessageDialog(pf, str,"error",JOptionPane.ERROR_MESSAGE);
  };
    
  public void paint22(Graphics g) {
    // Example: a 600x200 panel gives x0=dx=30, y0=100, dy=20, rx=540 and ry=80.
    x0 = w2/20;   y0 = h2/2;   dx = w2/20;     dy = h2/10;   int rx=w2-x0-dx;    int ry=h2/2-dy;
        //x0,y0:原点　dx, dy:マージン　　rx:表示範囲の幅　ry:表示範囲の高さ/2

    int pwx = 0,  pwy =0;  //前のwave x,y
    int n = 2+param0;
    
    g.setColor(Color.BLACK);
    //X軸, Y軸描画
    g.drawLine(x0, y0, w2-dx,y0);
    g.drawLine(x0, dy,  x0, h2-dy);
    g.setColor(Color.GRAY);
    for (int i=1; i<=5; i++) {
        g.drawLine(x0+rx*i/5, y0, x0+rx*i/5, y0+3);
    }
    // The sum of n unit sines spans -n to n, so these ticks are ry/n apart, one per unit of
    // amplitude.
    for (int i=-n; i<=n; i++) {
        g.drawLine(x0, y0+ry*i/n, x0-3, y0+ry*i/n);
    }
    for (int i=0; i<=5; i++) {
        g.setColor(Color.GRAY);
        g.drawLine(x0+rx*i/5, h2, x0+rx*i/5, h2-3);
        g.setColor(Color.BLACK);
        g.drawString(""+tmax*i/5, x0+rx*i/5-10, h2-5);
    }
    // ff stays zero until calc first runs, so only the axes appear before the button is pressed.
    if (ff[0] == 0) return;
    
    // The last shown frequency, the highest after calc's checks, sets the sample step at nt=20
    // points per period. For example, mu=110 gives about 0.45 ms per step and about 550 samples
    // over 0.25 s.
    double  mu = ff[param0+1]; //x軸基準となる周波数
    if (mu <= 0) return;  //基準周波数が正でなければ描画しない
    g.setColor(cc[0]);

    //周期関数描画 (表示範囲の右端まで)
    for (int i=0; ; i++) {
        double t = (double)i / nt / mu;
        double y = 0;
        for (int j=0; j<n; j++) {
            f = ff[j];
            // A zero frequency ends the sum, so any later wave is ignored.
            if (f==0) break;
            y += Math.sin(2*Math.PI*f*t);
        }
        // t=tmax maps to x0+rx = w2-dx, so the loop ends on the first sample past the right edge
        // of the range.
        int wx = x0 + (int)(rx*t/tmax), wy = y0 - (int)(ry*y/n);
        if  (i>0) g.drawLine(pwx, pwy, wx, wy);
        pwx = wx;
        pwy = wy;
        if (wx > w2-dx )  break;
    }
    
    //周期的包絡線描画
    if (chk2.isSelected()) {
        if (param0 == 0) {
            // sin a + sin b = 2 sin((a+b)/2) cos((a-b)/2), so the envelope is ±2cos(π(f0-f1)t).
            // For example, 100 and 110 Hz give a first zero at t=0.05 s.
            double omega = 2*Math.PI*(ff[0]-ff[1]);
            g.setColor(Color.BLUE);
            // k=1 draws the upper curve and k=-1 its mirror; the i>0 test keeps the second pass
            // from joining to the end of the first.
            for (int k=1; k>=-1; k-=2) {
                for (int i=0; ; i++) {
                    double t = (double)i / nt / mu;
                    double y = 2*Math.cos( omega*t/2);
                    int wx = x0 + (int)(rx*t/tmax), wy = y0 - (int)(k*ry*y/n);
                    if (i>0) g.drawLine(pwx, pwy, wx, wy);
                    pwx = wx;
                    pwy = wy;
                    if (wx > w2-dx) break;
                }
            }
        } else {
            // Only evenly spaced frequencies get this envelope: sin(a-δ)+sin a+sin(a+δ) = sin
            // a·(1+2cos δ) with δ=2π(f1-f0)t. With 100, 200, 300 the test holds (400 = 400);
            // otherwise no envelope is drawn.
            if (ff[0]+ff[2] == 2*ff[1]) {
                double omega = 2*Math.PI*(ff[1]-ff[0]);
                g.setColor(Color.BLUE);
                for (int k=1; k>=-1; k-=2) {
                    for (int i=0; ; i++) {
                        double t = (double)i / nt / mu;
                        double y = 2*Math.cos(omega*t)+1;
                        int wx = x0 + (int)(rx*t/tmax), wy = y0 - (int)(k*ry*y/n);
                        if (i>0) g.drawLine(pwx, pwy, wx, wy);
                        pwx = wx;
                        pwy = wy;
                        if (wx > w2-dx) break;
                    }            
                }
            }
        }
    } //end 周期的包絡線描画
  } //end paint22
    
  /**
   * One row of the upper half, with label and field on the left and a plot on the right whose
   * content num selects. Its own x0, y0, dx, dy and f shadow the outer fields, so drawing a row
   * leaves the sum plot's geometry alone.
   */
  class JPanel1 extends JPanel {  //波形描画用　Graphics12
      int   num;  //0:基準描画, 1-3:波形, 4:波形の重ね合わせ
  
      JLabel    lab1 = new JLabel("",JLabel.CENTER);
      JTextField  tf1 = new JTextField("100",10);
      JPanel  p11 = new JPanel();
      JPanel  p12;
  
      int   w1, h1, x0, y0, dx, dy, f;
    
        public JPanel1(int num, String str) {
            this.num = num;
            setLayout(new BorderLayout());
                p11.setLayout(new GridLayout(1,2));
                    if (num == 0) { lab1.setText("音"); }
                    else if (num<4) { lab1.setText(""+num); }
                    else if (param0 == 0) { lab1.setText("1, 2"); }
                    else { lab1.setText("1, 2, 3"); }
                p11.add(lab1);
                // For rows 0 and 4 the field holds caption text rather than a frequency.
                tf1.setText(str);
            p11.add(tf1);
      add(p11, BorderLayout.WEST);
            p12 = new JPanel() {              //描画用 Graphics12
                @Override
                public void paint(Graphics g) {
                    super.paint(g);
                    w1 = this.getWidth();  h1 = this.getHeight();
                    paint12(g);
                }
            };
      add(p12);
        }
      public void paint12(Graphics g) {            //波形描画用　Graphics12
          x0 = w1/20; y0 = h1/2; dx = w1/20; dy = h1/20; int rx=w1-x0-dx; int ry=h1/2-dy;
              //x0,y0:原点　dx, dy:マージン　　rx:表示範囲の幅　ry:表示範囲の高さ/2
          int pwx = 0, pwy =0;  //前のwave box x,y
          g.setColor(Color.BLACK);
          
          if (num == 0) {  //基準描画
            g.drawString("波　形", w1*2/5, y0);
            g.drawString("(秒)", w1-25, y0);
            for (int i=0; i<=5; i++) {
                g.setColor(Color.GRAY);
                g.drawLine(x0+rx*i/5, h1, x0+rx*i/5, h1-3);
                g.setColor(Color.BLACK);
                g.drawString(""+tmax*i/5, x0+rx*i/5-10, h1-5);
            }
        } else if (num<4) {   //波形描画
            
            //X軸, Y軸描画
            g.drawLine(x0, y0, w1-dx,y0);
            g.drawLine(x0, dy,  x0, h1-dy);
            g.setColor(Color.GRAY);
            for (int i=1; i<=5; i++) {
                g.drawLine(x0+rx*i/5, y0, x0+rx*i/5, y0+3);
            }
            for (int i=-1; i<=1; i++) {
                g.drawLine(x0, y0+ry*i, x0-3, y0+ry*i);
            }
            
            //描画
            try { f = Integer.parseInt(tf1.getText()); }
                catch (Exception e) {}
                    // The field is read on every paint, not through ff. A failed parse keeps the
                    // last f, which starts at 0, so in that case no wave is drawn.
                    if (f <= 0) return;  //周波数が正でなければ波形なし
                    // cc[num] makes wave 1 blue, 2 green and 3 orange, matching cc[j+1] in the
                    // overlay row.
                    g.setColor(cc[num]);
                    for (int i=0; ; i++) {
                        // Each wave is sampled at 20 points per its own period, so curve detail is
                        // the same at any frequency.
                        double t = (double)i / nt / f;
                        int wx = x0 + (int)(rx*t/tmax), wy = y0 - (int)(ry*Math.sin(2*Math.PI*f*t));
                        if (i>0) g.drawLine(pwx, pwy, wx, wy);
                        pwx = wx;
                        pwy = wy;
                        if (wx > w1-dx) break;
                }
        } else {    //重ね合わせ描画
            int n = 2+param0;
            g.drawLine(x0, y0, w1-dx,y0);
            g.drawLine(x0, dy,  x0, h1-dy);
            g.setColor(Color.GRAY);
            for (int i=1; i<=5; i++) {
                g.drawLine(x0+rx*i/5, y0, x0+rx*i/5, y0+3);
            }
            for (int i=-1; i<=1; i++) {
                g.drawLine(x0, y0+ry*i, x0-3, y0+ry*i);
            }
                // Overlays the waves from ff without adding them, each at unit amplitude; the
                // first nonpositive frequency stops the loop.
                for (int j=0; j<n; j++) {
                    f = ff[j];
                    if (f<=0)  break;
                    g.setColor(cc[j+1]);
                        for (int i=0; ; i++) {
                            double t = (double)i / nt / f;
                            int wx = x0 + (int)(rx*t/tmax), wy = y0 - (int)(ry*Math.sin(2*Math.PI*f*t));
                            if (i>0) g.drawLine(pwx, pwy, wx, wy);
                            pwx = wx;
                            pwy = wy;
                            if (wx > w1-dx) break;
                        }
                }
            }  
        } // end paint12    
    }
}
