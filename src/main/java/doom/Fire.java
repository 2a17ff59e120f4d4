/*
 * Opens a serial port, reads text lines tagged GYR or ACC, and draws them in an AWT window. main
 * opens the port and hands its stream to readLines, which gives each line to setData to keep the
 * latest gyro or accelerometer fields, then calls repaint. paint draws into an off-screen image
 * through paintLines. paintLines turns the three gyro fields into bars and, via calcPitch on the
 * accelerometer fields, draws a line tilted by the pitch angle. The two data strings are written
 * by the reading loop in main's thread and read whenever AWT paints.
 */
package doom;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

import com.fazecast.jSerialComm.SerialPort;

public class Fire extends Frame {
    private static final String GYRO_STRING = "GYR"; // data sent from serial
    private static final String ACCR_STRING = "ACC";
    /**
     * Latest comma-separated payloads with their tag removed; empty at first, so only the white
     * background is drawn before the first GYR line.
     */
    private String m_gyrodata = "";
    private String m_accdata = "";
    private Rectangle rect = null;
    private BufferedImage bf;

    public void setData(String data) {
        // Each tag check runs on the string as left by the one before it, so a line holding both
        // tags stores its GYR payload with ACC still in it. Lines with neither tag change nothing.
        if (data.contains(GYRO_STRING)) {
            data = data.replaceAll(GYRO_STRING, "");
            data = data.trim();
            m_gyrodata = data;
        }
        if (data.contains(ACCR_STRING)) {
            data = data.replaceAll(ACCR_STRING, "");
            data = data.trim();
            m_accdata = data;
        }
    }

    /**
     * Hands each line read from the serial port to setData and redraws, until the stream ends.
     */
    public void readLines(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            setData(line);
            repaint();
        }
    }

    public static void main(String[] args) throws IOException {
        SerialPort port = null;
        try {
            // With no arguments args[0] throws, the catch leaves port null, and the check below
            // reports it.
            port = SerialPort.getCommPort(args[0]);
        } catch (RuntimeException ex) {
            // no port named, or none by that name
        }
        if (port == null || !port.openPort()) {
            System.err.println("cannot open serial port " + (args.length > 0 ? args[0] : "(none named)") + "; usage: doom.Fire <port> [baud rate]");
            System.exit(1);
        }
        // A non-numeric second argument makes parseInt throw, which ends main.
        port.setBaudRate(args.length > 1 ? Integer.parseInt(args[1]) : 9600);
        port.setComPortTimeouts(SerialPort.TIMEOUT_SCANNER, 0, 0);
        new Fire().readLines(port.getInputStream());
    }

    /**
     * Calls paint directly instead of the default update, which clears the frame first; the buffer
     * image covers the whole frame anyway.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public Fire() {
        super("serial data");
        setSize(800, 400);
        // Sized from the 800 by 400 frame; paint replaces it on first use, since rect starts null
        // and never equals the bounds.
        bf = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        setVisible(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
                System.exit(0);
            }
        });
    }
    public void paint(Graphics g) {
        // getBounds includes position, so moving the frame also makes a new image, not only
        // resizing it.
        if (!getBounds().equals(rect)) {
            rect = getBounds();
            bf = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        }
        Graphics bg = bf.getGraphics();
        // A bad field, such as a non-integer gyro value, throws out of paintLines; the catch drops
        // it and the frame is not redrawn until the next repaint.
        try {
            paintLines(bg);
            g.drawImage(bf, 0, 0, null);
        } catch (Exception ex) {

        }
        bg.dispose();
    }

    private double calcPitch() {
        String[] split = m_accdata.split(",");
        if (split.length > 2) {
            double accZ = Double.parseDouble(split[2]);
            double accY = Double.parseDouble(split[1]);
            double accX = Double.parseDouble(split[0]);
            
            double totalAcc = Math.sqrt(Math.pow(accX, 2) + Math.pow(accY, 2) + Math.pow(accZ, 2));
            System.out.println("totalAcc:" + totalAcc + "       X : " + accX + "     Y : " + accY + "   Z  :" + accZ);
            
            // Dividing both arguments by totalAcc leaves the angle unchanged. Example: x=1, y=0,
            // z=1 gives totalAcc about 1.414 and a pitch of about 0.785 radians.
            return Math.atan2(accX / totalAcc, accZ / totalAcc);
        } else {
            // With fewer than three comma-separated fields no pitch is measured: NaN, shown as
            // "NaN" with no line, as for an all-zero reading.
            return Double.NaN;
        }
    }

    public void paintLines(Graphics g) {
        g.setColor( Color.WHITE );
        g.fillRect( 0, 0, getWidth(), getHeight());
        Graphics2D g2d = (Graphics2D)g;

        String[] split = m_gyrodata.split(",");
        if (split.length > 2) {

            // Integer division truncates toward zero, then the sign flips: raw 95 gives -3, raw
            // -95 gives 3, raw 29 gives 0.
            int x = -(Integer.parseInt(split[0]) / 30);
            int y = -(Integer.parseInt(split[1]) / 30);
            int z = -(Integer.parseInt(split[2]) / 30);

            //x,y,z axis 3 histogram
            g2d.setColor(Color.black);
            g2d.drawLine(80, 200, 320, 200);

            g2d.setColor(Color.red);
            // Screen y grows downward, so a negative value (a positive raw reading) becomes its
            // magnitude and its bar rises above the baseline at y 200; otherwise the bar hangs
            // below it. The label shows only the magnitude.
            if (x < 0) {
                x = -x;
                g2d.fillRect(100, 200 - x, 30, x);
            } else {
                g2d.fillRect(100, 200, 30, x);
            }

            g2d.drawString("x: " + x, 50, 100);

            g2d.setColor(Color.blue);
            if (y < 0) {
                y = -y;
                g2d.fillRect(150, 200 - y, 30, y);
            } else {
                g2d.fillRect(150, 200, 30, y);
            }
            g2d.drawString("y: " + y, 50, 120);

            g2d.setColor(Color.green);
            if (z < 0) {
                z = -z;
                g2d.fillRect(200, 200 - z, 30, z);
            } else {
                g2d.fillRect(200, 200, 30, z);
            }
            g2d.drawString("z: " + z, 50, 140);

            //PItch part begins
            DecimalFormat fmtObj = new DecimalFormat("####0.00");
            // Pattern ####0.00 shows 0.785398 as 0.79. calcPitch runs again below for the angle,
            // so its debug line prints twice per paint.
            String pitch = fmtObj.format(calcPitch());

            // Dashes 16 pixels long with 20-pixel gaps draw a crosshair centred at 460,200,
            // reaching 120 pixels each way.
            Stroke s = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{16, 20}, 0);
            g2d.setStroke(s);
            g2d.setColor(Color.black);
            g2d.drawLine(340, 200, 580, 200);
            g2d.drawLine(460, 80, 460, 320);

            g2d.setColor(Color.red);//rotation part
            int originX = 460;
            int originY = 200;
            int endX = 580;
            int endY = 200;
            int mendX = 340;
            int mendY = 200;

            double vx = endX - originX;
            double vy = endY - originY;
            double theta = calcPitch();
            // Rotates the vector (120, 0) by theta; with y pointing down, a positive pitch turns
            // the line clockwise on screen. Example: theta 0.785 gives about (84.9, 84.9), an end
            // at 545,285.
            double vvx = vx * Math.cos(theta) - vy * Math.sin(theta);
            double vvy = vx * Math.sin(theta) + vy * Math.cos(theta);
            // Math.round of NaN is 0, so a NaN pitch puts both ends at the origin.
            vx = Math.round(vvx) + originX;
            vy = Math.round(vvy) + originY;
            g2d.setStroke(new BasicStroke(3));
            g2d.drawLine(originX, originY, (int)vx, (int)vy);

            vx = mendX - originX;
            vy = mendY - originY;
            // The left half (-120, 0) rotates the same way, so both halves form one line through
            // the origin; theta 0.785 puts this end at 375,115.
            vvx = vx * Math.cos(theta) - vy * Math.sin(theta);
            vvy = vx * Math.sin(theta) + vy * Math.cos(theta);
            vx = Math.round(vvx) + originX;
            vy = Math.round(vvy) + originY;

            g2d.setStroke(new BasicStroke(3));
            g2d.setColor(Color.black);
            g2d.drawLine(originX, originY, (int)vx, (int)vy);

            // Drawn only when the gyro data has three fields, although the pitch comes from the
            // accelerometer data.
            g2d.drawString("pitch: " + pitch, 250, 50);
        }
    }
}
