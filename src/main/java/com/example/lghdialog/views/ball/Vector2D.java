/*
 * Holds a mutable two-dimensional vector for the collision maths in BallView. Its normalize,
 * perpendicular and scale methods change the vector itself rather than returning a new one, so
 * callers copy it first.
 */
package com.example.lghdialog.views.ball;

import android.graphics.PointF;

// 辅助计算二维向量对象的类
public class Vector2D {
    private float x;
    private float y;

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Gives the vector from pointA to pointB.
     */
    public Vector2D(PointF pointA, PointF pointB) {
        this.x = pointB.x - pointA.x;
        this.y = pointB.y - pointA.y;
    }

    // 获取向量的长度
    public float length() {
        return (float) Math.sqrt(
                (float) (
                        Math.pow(this.x, 2) +
                                Math.pow(this.y, 2)
                )
        );
    }

    // 通过将其值除以向量的长度来标准化向量，使其有效地停留在 1 的绝对量。
    // 单位向量
    public void normalize() {
        float length = this.length();

        // A zero-length vector is left as (0, 0) instead of dividing by zero.
        if (length != 0) {
            this.x /= length;
            this.y /= length;
        }
    }

    // 先标准化，再将向量旋转 90 度，得到垂直方向的单位向量
    public void perpendicular() {
        this.normalize();
        float oldX = this.x;

        // (x, y) becomes (-y, x); for example (3, 4) normalizes to (0.6, 0.8) and then becomes
        // (-0.8, 0.6).
        this.x = -this.y;
        this.y = oldX;
    }

    // 两个二维向量的点积
    public static float dot(Vector2D A, Vector2D B) {
        return A.x * B.x + A.y * B.y;
    }

    // 通过比例因子 n 缩放 x 和 y 向量点
    public void scale(float n) {
        this.x *= n;
        this.y *= n;
    }
}
