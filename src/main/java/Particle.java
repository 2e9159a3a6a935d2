import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A point that moves through stages of motion and draws as one shape of a ShapeList. Positions
 * and speeds are in 1/256 px; angles in degrees on screen axes (0 right, 90 down, 270 up).
 */
public final class Particle {

    public ShapeList shapes;
    private int x;
    private int y;
    /**
     * Each stage is {angle, speed, accel, frames, firstShape, lastShape}.
     */
    private Vector stages = new Vector();
    private int stage;
    private int frame;
    private int speed;
    private int shape;

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Appends a stage: frames frames at angle, the speed changing by accel each frame but never
     * below 0, the shape running from firstShape to lastShape.
     */
    public void setMotion(int angle, int speed, int accel, int frames, int firstShape, int lastShape) {
        stages.addElement(new int[] {angle, speed, accel, frames, firstShape, lastShape});
    }

    public void start() {
        begin(0);
        shape = ((int[]) stages.elementAt(0))[4];
    }

    private void begin(int index) {
        stage = index;
        frame = 0;
        if (stage < stages.size()) {
            speed = ((int[]) stages.elementAt(stage))[1];
        }
    }

    /**
     * Moves one frame. Returns false once the last stage has run out.
     */
    boolean update() {
        if (stage >= stages.size()) {
            return false;
        }
        int[] motion = (int[]) stages.elementAt(stage);
        shape = motion[4] + (motion[5] - motion[4]) * frame / Math.max(1, motion[3] - 1);
        x += FixedMath.cos(motion[0] << 8) * speed >> 8;
        y += FixedMath.sin(motion[0] << 8) * speed >> 8;
        speed = Math.max(0, speed + motion[2]);
        if (++frame >= motion[3]) {
            begin(stage + 1);
        }
        return true;
    }

    void draw(Graphics g) {
        shapes.draw(g, shape, x >> 8, y >> 8);
    }
}
