/*
 * Holds a single points count behind a getter and setter; it reads zero until set.
 */
package cn.edu.brarador.cqutprint.api.domain;

/**
 * The user's fish-roe (points) balance.
 */
public class PointAccount {
    private int points;

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
