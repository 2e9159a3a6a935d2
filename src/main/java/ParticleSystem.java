/*
 * Keeps the particles in flight in one Vector: add appends, update steps each one and removes
 * those whose update returns false, draw paints them in insertion order, and init empties the list
 * for reuse.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The particles in flight: update moves each one frame and drops the finished ones.
 */
public final class ParticleSystem {

    private Vector particles = new Vector();

    public void init() {
        particles.removeAllElements();
    }

    public void add(Particle particle) {
        particles.addElement(particle);
    }

    public void update() {
        // Walks backwards so that removing index i does not shift the particles still to be
        // visited.
        for (int i = particles.size() - 1; i >= 0; i--) {
            if (!((Particle) particles.elementAt(i)).update()) {
                particles.removeElementAt(i);
            }
        }
    }

    public void draw(Graphics g) {
        for (int i = 0; i < particles.size(); i++) {
            ((Particle) particles.elementAt(i)).draw(g);
        }
    }
}
