package com.milavia.face.swap.juggler;

/**
 * One mask point in normalised (0-1) coordinates of the mask image.
 */
public class Vertices {
    float vX, vY;

    public Vertices() {
    }

    public Vertices(float vX, float vY) {
        this.vX = vX;
        this.vY = vY;
    }

    public float getvX() {
        return vX;
    }

    public void setvX(float vX) {
        this.vX = vX;
    }

    public float getvY() {
        return vY;
    }

    public void setvY(float vY) {
        this.vY = vY;
    }
}
