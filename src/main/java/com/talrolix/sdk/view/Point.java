package com.talrolix.sdk.view;

/**
 * Animated value for PointEvaluator: position or size (x, y), extra size or offset (w, h) and
 * alpha; the callers choose what each field means. Alpha is 1 unless given.
 */
public class Point {

    private float x;
    private float y;
    private float w;
    private float h;
    private float alpha = 1;

    public Point(float alpha) {
        this.alpha = alpha;
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public Point(float x, float y, float w, float h, float alpha) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.alpha = alpha;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getW() {
        return w;
    }

    public float getH() {
        return h;
    }

    public float getAlpha() {
        return alpha;
    }
}
