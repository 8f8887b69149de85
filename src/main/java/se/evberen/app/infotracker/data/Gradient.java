/*
 * Holds an immutable pair of an integer position and a height value, both set once in the
 * constructor and read only through getters.
 */
package se.evberen.app.infotracker.data;

/**
 * Sträckgradienter
 */
public class Gradient {
    final private int mPosition;
    final private double mHeight;

    public Gradient(int position, double height) {
        mPosition = position;
        mHeight = height;
    }
    public int getPosition() {
        return mPosition;
    }
    public double getHeight() {
        return mHeight;
    }
}
