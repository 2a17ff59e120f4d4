package doom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Needs a display: run under xvfb-run -a where there is none. */
class FireTest {
    private static final int RED = 0xFF0000, BLUE = 0x0000FF, GREEN = 0x00FF00, BLACK = 0, WHITE = 0xFFFFFF;
    private final Fire m_fire = new Fire();
    private final BufferedImage m_screen = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);

    @AfterEach
    void close() {
        m_fire.dispose();
    }

    /** Hands the lines to the window as the serial port does, then paints it onto m_screen on the event thread, as AWT does. */
    private void receive(String lines) throws Exception {
        m_fire.readLines(new ByteArrayInputStream(lines.getBytes(StandardCharsets.US_ASCII)));
        EventQueue.invokeAndWait(() -> m_fire.paint(m_screen.getGraphics()));
    }

    private int at(int x, int y) {
        return m_screen.getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    void gyroLineDrawsBarsAndNoPitchLineWithoutAccData() throws Exception {
        receive("GYR -600,300,-1200\r\n");
        // x: 20 down from the baseline, y: 10 up, z: 40 down
        assertEquals(RED, at(115, 219));
        assertEquals(WHITE, at(115, 220));
        assertEquals(BLUE, at(165, 190));
        assertEquals(WHITE, at(165, 189));
        assertEquals(GREEN, at(215, 239));
        assertEquals(WHITE, at(215, 240));
        // no ACC line yet: no pitch line, so where 2 radians would point, towards (410, 309), stays white
        assertEquals(WHITE, at(435, 255));
    }

    @Test
    void accLineTurnsPitchLine() throws Exception {
        receive("GYR 0,0,0\r\nACC 1.0,0.0,1.0\r\n");
        // pitch 0.79: red half down to the right, black half up to the left
        assertEquals(RED, at(502, 242));
        assertEquals(BLACK, at(418, 158));
        assertEquals(WHITE, at(435, 255));
    }

    @Test
    void malformedLineKeepsLastFrame() throws Exception {
        receive("GYR -600,300,-1200\r\n");
        receive("GYR a,b,c\r\n");
        assertEquals(RED, at(115, 219));
    }

    @Test
    void startWithoutUsablePortPrintsOneLineAndFails() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        for (List<String> args : List.<List<String>>of(List.of(), List.of("/dev/no-such-port"))) {
            ProcessBuilder start = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "doom.Fire");
            start.command().addAll(args);
            Process run = start.redirectErrorStream(true).start();
            String out = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(1, run.waitFor(), out);
            assertEquals(1, out.lines().count(), out);
        }
    }
}
