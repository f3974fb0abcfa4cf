/*
 * Draws a set of particles as small circles around a centre point. The owner sets centerX, centerY
 * and radius, adds particles made by createParticle() to the public particles set, updates their
 * positions and alpha, and invalidates the view. onDraw only paints what the set holds at that
 * moment. Colour, start alpha, step range, start ring and dot radius come from the setters and
 * apply to particles created or drawn afterwards.
 */
package com.quameza.clean.memory.security.speed.traffic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Particles flying toward a centre, drawn during the notification clean. The owner sets the
 * centre and radius, fills particles with createParticle() and moves them; this view draws each
 * particle as a small circle with its own alpha.
 */
public class YuTongRCPV extends View {
    public int centerX;
    public int centerY;
    public int radius;
    public int particlesCount;
    public int removedCount;
    public int alphaStep;
    public double angleStep;
    public Set<Particle> particles = new HashSet<Particle>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private int minStep = 1;
    private int startAlpha = 255;
    private int outStartRange;
    private int inOutStartRange;
    private int particleRadius = 2;

    public YuTongRCPV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setParticlesCount(int count) {
        particlesCount = count;
    }

    public void setMinStep(int step) {
        // Kept at 1 or more because createParticle passes minStep to Random.nextInt, which needs a
        // positive bound.
        minStep = Math.max(1, step);
    }

    public void setStartAlpha(int alpha) {
        startAlpha = alpha;
    }

    public void setOutStartRange(int range) {
        outStartRange = range;
    }

    public void setInOutStartRange(int range) {
        inOutStartRange = range;
    }

    public void setAlphaStep(int step) {
        alphaStep = step;
    }

    public void setAngleStep(double step) {
        angleStep = step;
    }

    public void setParticleRadiusSingle(int r) {
        particleRadius = r;
    }

    /**
     * A particle in a random quadrant at a random angle within it, starting between
     * radius - inOutStartRange and radius + outStartRange from the centre.
     */
    public Particle createParticle() {
        Particle p = new Particle();
        p.quadrant = Particle.Quadrant.values()[random.nextInt(4)];
        p.angle = random.nextDouble() * Math.PI / 2;
        // With radius 100, inOutStartRange 10 and outStartRange 20, nextInt(31) gives 0..30, so
        // distance is 90..120. The floor of 1 keeps it positive. nextInt throws if the two ranges
        // plus 1 is not positive.
        p.distance = Math.max(1, radius - inOutStartRange + random.nextInt(inOutStartRange + outStartRange + 1));
        // The step lies in minStep..2*minStep-1. With minStep 3 it is 3, 4 or 5.
        p.step = minStep + random.nextInt(minStep);
        p.alpha = startAlpha;
        // The angle is within 0..π/2, so dx and dy are non-negative offsets truncated to int. The
        // quadrant then chooses their signs.
        int dx = (int) (Math.cos(p.angle) * p.distance);
        int dy = (int) (Math.sin(p.angle) * p.distance);
        boolean right = p.quadrant == Particle.Quadrant.TOP_RIGHT || p.quadrant == Particle.Quadrant.BOTTOM_RIGHT;
        boolean top = p.quadrant == Particle.Quadrant.TOP_RIGHT || p.quadrant == Particle.Quadrant.TOP_LEFT;
        p.x = centerX + (right ? dx : -dx);
        // Screen y grows downward, so the top quadrants subtract dy. For example, TOP_LEFT with dx
        // 30 and dy 40 at centre (100,100) gives (70,60).
        p.y = centerY + (top ? -dy : dy);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reads the field once, so a null or replaced set during a frame is handled on that single
        // reference.
        Set<Particle> current = particles;
        if (current == null) {
            return;
        }
        // Draws from an array copy, so the loop's own iteration is not disturbed if the set
        // changes after the copy is taken.
        for (Particle p : current.toArray(new Particle[0])) {
            // Clamped to 0..255 because the owner may step alpha below zero or start it above 255.
            paint.setAlpha(Math.max(0, Math.min(255, p.alpha)));
            canvas.drawCircle(p.x, p.y, particleRadius, paint);
        }
    }

    public static class Particle {
        public enum Quadrant {TOP_RIGHT, TOP_LEFT, BOTTOM_LEFT, BOTTOM_RIGHT}

        public int distance;
        public int step;
        public int alpha;
        public int x;
        public int y;
        public double angle;
        public Quadrant quadrant;
    }
}
