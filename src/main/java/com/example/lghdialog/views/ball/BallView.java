/*
 * Simulates labelled balls that bounce off one another inside the view. For each particle in the
 * shared particles list, createParticle makes a BallSprite with the label at the same index, and
 * checkCollisions tests every unordered pair once. For each colliding pair, resolveCollision swaps
 * speed along the line between centres and keeps the sideways speed, weighting each ball by the
 * square of its radius. It then calls separateBalls to push the two apart. The pushed balls are
 * only moved if they would stay inside the view.
 */
package com.example.lghdialog.views.ball;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.example.lghdialog.views.base.Particle;
import com.example.lghdialog.views.base.ShowView;

public class BallView extends ShowView<Particle> {
    private int collisionCount = 0;

    public BallView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void checkCollisions() {
        // The inner loop starts at i + 1, so each pair is tested once and no ball is tested
        // against itself; with 9 balls that is 36 checks per call.
        for (int i = 0; i < particleCount - 1; i++) {
            for (int j = i + 1; j < particleCount; j++) {
                // The casts rely on every particle being a BallSprite, as createParticle produces.
                if (((BallSprite) particles.get(i)).collidesWith((BallSprite) particles.get(j))) {
                    collisionCount++; // 增加碰撞计数
                    resolveCollision((BallSprite) particles.get(i), (BallSprite) particles.get(j));
                }
            }
        }
    }

    @Override
    public Particle createParticle(int index, int width, int height, Resources resources) {
        // index must be below languageNames.length, which matches the 9 returned by getCount.
        return new BallSprite(width, height, resources, languageNames[index]);
    }

    @Override
    public int getCount() {
        // 球数
        return 9;
    }

    /**
     * A ball touching an edge exactly still counts as inside; it is out only if any part of the
     * circle crosses the view's width or height.
     */
    private boolean isOutOfBounds(PointF position, float radius) {
        return !(position.x + radius <= getWidth() &&
                position.x - radius >= 0 &&
                position.y + radius <= getHeight() &&
                position.y - radius >= 0);
    }


    /**
     * Mutates both sprites' speeds and positions; since ball1 is handled before ball2 in the pair
     * loop, a ball hit twice in one pass uses the speed from its first collision.
     */
    public void resolveCollision(BallSprite ball1, BallSprite ball2) {
        // 获取碰撞法线
        Vector2D normal = new Vector2D(ball1.getPosition(), ball2.getPosition());
        // Copies are needed because normalize, perpendicular and scale change a vector in place.
        Vector2D unitNormal = new Vector2D(normal.getX(), normal.getY()); // 拷贝法线
        Vector2D tangent = new Vector2D(normal.getX(), normal.getY()); // 拷贝法线

        unitNormal.normalize(); // 标准化法线
        tangent.perpendicular(); // 切线

        Vector2D v1 = new Vector2D(ball1.getSpeedX(), ball1.getSpeedY());
        Vector2D v2 = new Vector2D(ball2.getSpeedX(), ball2.getSpeedY());

        // 在法线与切线上的点积
        float v1n = Vector2D.dot(unitNormal, v1);
        float v1t = Vector2D.dot(tangent, v1);
        float v2n = Vector2D.dot(unitNormal, v2);
        float v2t = Vector2D.dot(tangent, v2);

        // 一维碰撞，质量取半径的平方
        float m1 = (float) Math.pow(ball1.getRadius(), 2);
        float m2 = (float) Math.pow(ball2.getRadius(), 2);

        float sumMass = m1 + m2;
        float diffMass = m1 - m2;

        // 创建 Vectors 以储存计算结果
        Vector2D n1 = new Vector2D(unitNormal.getX(), unitNormal.getY());
        Vector2D n2 = new Vector2D(unitNormal.getX(), unitNormal.getY());
        Vector2D t1 = new Vector2D(tangent.getX(), tangent.getY());
        Vector2D t2 = new Vector2D(tangent.getX(), tangent.getY());

        // Elastic one-dimensional formula; with equal radii diffMass is 0, so n1 becomes v2n and
        // n2 becomes v1n, which simply swaps the normal speeds.
        n1.scale(((2 * m2 * v2n) + (diffMass * v1n)) / sumMass); // 一维计算
        n2.scale(((2 * m1 * v1n) + (diffMass * -1 * v2n)) / sumMass); // 一维计算

        // The tangent is a unit vector, so this rebuilds the unchanged sideways part of each
        // velocity.
        t1.scale(v1t); // 乘上没变过的切线
        t2.scale(v2t); // 乘上没变过的切线

        // 合并计算结果
        ball1.setSpeedX(n1.getX() + t1.getX());
        ball1.setSpeedY(n1.getY() + t1.getY());
        ball2.setSpeedX(n2.getX() + t2.getX());
        ball2.setSpeedY(n2.getY() + t2.getY());

        // 分隔球以免重叠
        separateBalls(ball1, ball2);
    }

    // 碰撞后分离球以免重叠
    private void separateBalls(BallSprite ball1, BallSprite ball2) {
        // 计算碰撞轴
        Vector2D delta = new Vector2D(ball2.getPosition(), ball1.getPosition());
        float dist = delta.length();
        float sumRadius = ball1.getRadius() + ball2.getRadius();

        // 安全地按距离和重叠部分缩放,以防计算结果为零
        if (dist != 0) {
            // After scaling, the length equals sumRadius minus dist; for radii 10 and 10 at
            // distance 15 it is 5, so each ball moves 2.5.
            delta.scale((sumRadius - dist) / dist);
        }

        // 创建一些临时变量以进行计算
        float x, y, x1, y1;

        // 给球 1 分配计算值
        x = ball1.getPosition().x;
        y = ball1.getPosition().y;

        // 给球 2 分配计算值
        x1 = ball2.getPosition().x;
        y1 = ball2.getPosition().y;

        // 推开球
        x += delta.getX() / 2;
        y += delta.getY() / 2;
        x1 -= delta.getX() / 2;
        y1 -= delta.getY() / 2;

        // 限制球避免移动到边界之外
        PointF position1 = new PointF(x, y);
        PointF position2 = new PointF(x1, y1);

        // If a pushed position would leave the view, that ball keeps its old position while the
        // other may still move.
        if (!isOutOfBounds(position1, ball1.getRadius())) {
            ball1.setPosition(position1);
        }

        if (!isOutOfBounds(position2, ball2.getRadius())) {
            ball2.setPosition(position2);
        }
    }

    // 定义要命名和渲染的语言
    public static final String[] languageNames = {
            "XCoder", "C++", "Golang", "Java", "Android", "PHP", "JavaScript", "Swift", "..."
    };
}
