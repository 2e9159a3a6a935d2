/*
 * Checks FixedMath's integer trigonometry and square root, then runs one Particle through a
 * ParticleSystem. Angles are degrees shifted left by 8, and results are scaled by 256, so 128
 * means one half. The particle test queues two motions, counts updates and reads private fields
 * through Handset's reflection helper.
 */
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Integer sine, cosine and root, and particles moving through their stages. */
public class MathAndParticlesTest {

    @Test
    public void sineAndCosineCoverEveryQuadrantAndAnyAngle() {
        // 30 << 8 is 7680, and sin 30 = 0.5 becomes 0.5 × 256 = 128; the four cases fix the sign
        // in each quadrant.
        assertEquals(128, FixedMath.sin(30 << 8));
        assertEquals(128, FixedMath.sin(150 << 8));
        assertEquals(-128, FixedMath.sin(210 << 8));
        assertEquals(-128, FixedMath.sin(330 << 8));
        assertEquals("past 360", 128, FixedMath.sin(390 << 8));
        assertEquals("negative", -128, FixedMath.sin(-30 << 8));
        assertEquals(128, FixedMath.cos(60 << 8));
        assertEquals(-256, FixedMath.cos(180 << 8));
        assertEquals(0, FixedMath.cos(270 << 8));
    }

    @Test
    public void squareRootIsEightDotEight() {
        // Input and output are both 8.8: sqrt(150 << 8) is √150 × 256 ≈ 3135, and 3135 >> 8 = 12.
        assertEquals("sqrt(d << 8) >> 8 is the whole root of d", 12, FixedMath.sqrt(150 << 8) >> 8);
        assertEquals("1.414 x 256", 362, FixedMath.sqrt(2 << 8));
        assertEquals(0, FixedMath.sqrt(0));
    }

    private static int field(Particle particle, String name) {
        return ((Integer) Handset.get(Particle.class, particle, name)).intValue();
    }

    @Test
    public void aParticleRisesThenBurstsSlowsToAStopAndIsDropped() {
        Particle particle = new Particle();
        particle.setPosition(100 << 8, 200 << 8);
        // Going by the assertions below, the first motion moves 2 px a frame at 270 degrees for 10
        // frames, taking y up from 200 to 180. The second starts at 500 heading at 0 degrees and
        // loses 200 each frame.
        particle.setMotion(270, 2 << 8, 0, 10, 0, 9);
        particle.setMotion(0, 500, -200, 20, 0, 49);
        particle.start();
        ParticleSystem system = new ParticleSystem();
        system.add(particle);
        for (int i = 0; i < 10; i++) {
            system.update();
        }
        assertEquals("10 frames up at 2 px", 180 << 8, field(particle, "y"));
        assertEquals(9, field(particle, "shape"));
        for (int i = 0; i < 20; i++) {
            system.update();
        }
        // Speed runs 500, 300, 100 and would next be -100, but the particle halts instead, so x
        // ends at 25600 + 900 = 26500.
        assertEquals("500 + 300 + 100, then it stops instead of turning back", (100 << 8) + 900, field(particle, "x"));
        assertEquals("the shape runs to the last", 49, field(particle, "shape"));
        // After 30 updates the finished particle is still held; only the next update removes it.
        assertEquals(1, ((Vector) Handset.get(ParticleSystem.class, system, "particles")).size());
        system.update();
        assertEquals("finished particles are dropped", 0, ((Vector) Handset.get(ParticleSystem.class, system, "particles")).size());
    }
}
