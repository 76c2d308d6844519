/*
 * Models a labelled circle that moves inside a width-by-height area, which comes from Particle
 * along with resources. The constructor picks a random colour, radius, start point, speed and
 * label. Each frame a caller runs update to move the sprite and bounce it off the edges, then draw
 * to paint it. collidesWith tests whether two sprites overlap.
 */
package com.example.lghdialog.views.ball;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.example.lghdialog.R;
import com.example.lghdialog.views.base.Particle;

import java.util.Random;

public class BallSprite extends Particle {

	private float speedX;
	private float speedY;
	private PointF position;
	private int radius;

	private Paint circlePaint;
	private Paint textPaint;

	private String text;
	private float textWidth;
	private float textHeight;
	private Rect textBounds = new Rect();

	private Random random = new Random();

	public BallSprite(int width, int height, Resources resources, String text) {
		super(width, height, resources);
		this.initPaints();
		this.initialize(text);
	}

	private void initPaints() {
		this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.circlePaint.setColor(this.randomColor());
		this.circlePaint.setStyle(Paint.Style.FILL);
		// Alpha 100 overrides the opaque alpha from randomColor, so the circles are translucent.
		this.circlePaint.setAlpha(100);
		this.circlePaint.setStrokeWidth(0);

		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setColor(Color.WHITE);
	}

	private void initialize(String text) {
		// Radius is 90 to 124. A centre coordinate is drawn from [0, size - 2r) and shifted by r
		// when below r, so the circle starts fully inside, e.g. r=100, x=30 becomes 130. Width and
		// height must exceed 2r, or nextInt throws.
		this.radius = this.random.nextInt(35) + 90;
		this.position = new PointF(this.random.nextInt(this.width - (this.radius * 2)), this.random.nextInt(this.height
				- (this.radius * 2)));
		if (this.position.x - this.radius < 0) {
			this.position.x += this.radius;
		}
		if (this.position.y - this.radius < 0) {
			this.position.y += this.radius;
		}
		// Speeds are whole values 0 to 6, so a sprite may start still on either axis.
		this.speedX = this.random.nextInt(7);
		this.speedY = this.random.nextInt(7);
		if (text == null)
			text = BallView.languageNames[this.random.nextInt(8)];
		this.text = text;
		this.textPaint.setTextSize(40);
		if (this.text.equals(this.resources.getString(R.string.app_name))) {
			this.textPaint.setTextSize(50);
			this.textPaint.setColor(Color.BLACK);
		}
		// Bounds are measured once so draw can centre the text on the circle's centre using half
		// its width and height.
		this.textPaint.getTextBounds(text, 0, text.length(), textBounds);
		this.textWidth = this.textBounds.width();
		this.textHeight = this.textBounds.height();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle(this.position.x, this.position.y, this.radius, this.circlePaint);
		canvas.drawText(this.text, this.position.x - (this.textWidth / 2), this.position.y + (this.textHeight / 2),
				this.textPaint);
	}

	@Override
	public void update() {
		if (this.speedX != 0 || this.speedY != 0) {
			this.position.x += this.speedX;
			this.position.y += this.speedY;
		}
		this.setPosition(this.position);
		// Bouncing runs after the move, so the edge test is made from the updated position.
		this.bounceOffWalls(this);
	}

	public void setPosition(PointF position) {
		this.position = position;
	}

	public PointF getPosition() {
		return position;
	}

	public int getRadius() {
		return radius;
	}

	public float getSpeedX() {
		return speedX;
	}

	public void setSpeedX(float speedX) {
		this.speedX = speedX;
	}

	public float getSpeedY() {
		return speedY;
	}

	public void setSpeedY(float speedY) {
		this.speedY = speedY;
	}

	public boolean collidesWith(BallSprite sprite) {
		// Compares squared distance with the squared sum of radii, which avoids a square root.
		// Centres (0,0) and (150,80) with radii 90 and 100 give 28900 ≤ 36100, a hit. Two sprites
		// with all speeds zero never collide.
		if ((this.getSpeedX() != 0 || sprite.getSpeedX() != 0 || this.getSpeedY() != 0 || sprite.getSpeedY() != 0)
				&& Math.pow(this.position.x - sprite.position.x, 2) + Math.pow(this.position.y - sprite.position.y, 2) <= Math
				.pow(this.radius + sprite.getRadius(), 2)) {
			return true;
		}
		return false;
	}

	// Fully opaque color with random RGB components
	private int randomColor() {
		return 0xff000000 | this.random.nextInt(16777215);
	}

	// Pushes the sprite back inside the area and reverses its speed when it reaches an edge
	private void bounceOffWalls(BallSprite sprite) {
		// Tests the position one step ahead, with a one-pixel margin. The 5px nudge moves it away
		// so the next frame does not flip the speed back.
		if (sprite.getPosition().x + sprite.getRadius() + sprite.getSpeedX() >= this.width - 1) {
			sprite.getPosition().x -= 5;
			sprite.setSpeedX(sprite.getSpeedX() * -1);
		}

		if (sprite.getPosition().x + sprite.getSpeedX() - sprite.getRadius() <= 1) {
			sprite.getPosition().x += 5;
			sprite.setSpeedX(sprite.getSpeedX() * -1);

		}

		if (sprite.getPosition().y + sprite.getRadius() + sprite.getSpeedY() >= this.height - 1) {
			sprite.getPosition().y -= 5;
			sprite.setSpeedY(sprite.getSpeedY() * -1);
		}

		if (sprite.getPosition().y + sprite.getSpeedY() - sprite.getRadius() <= 1) {
			sprite.getPosition().y += 5;
			sprite.setSpeedY(sprite.getSpeedY() * -1);
		}
	}

}
