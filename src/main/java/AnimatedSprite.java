/*
 * Draws and animates one sprite cut from a horizontal strip image that holds several animations
 * side by side. load takes the image from the GameView bitmap cache and sets the cell size and the
 * offset of each animation. update moves the sprite by its speed and steps the cell. draw shows
 * one cell, placed relative to the GameView camera.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite
{
	public int x = 0;
	public int y = 0;

	private int subX = 0;
	private int subY = 0;

	public boolean visible = true;
	public boolean looping = true;
	public boolean animating = true;
	public boolean enabled = true;

	public int speedX = 0;
	public int speedY = 0;
	public int frame = 0;
	public int frameCount = 0;
	public Image image;

	public int frameDelay = 10;
	public int subFrame = 0;
	public int pivot = 0;
	public int frameTimer = 0;

	public int frameWidth = 0;
	public int frameHeight = 0;

	public AnimatedSprite next = null;
	public AnimatedSprite previous = null;

	public int radius;
	public int halfWidth;
	public int halfHeight;

	public int[] frameSteps;
	public int[] offsets;
	public int[] buffer = new int[40];

	public AnimatedSprite(String file, int count, int[] frames)
	{
		load(file, count, frames);
	}

	/**
	 * Gives the start pixel of each animation in the strip: with frameSteps {4,2,3} and frameWidth
	 * 16, offsets are {0,64,96}.
	 */
	private void computeOffsets()
	{
		offsets = new int[frameSteps.length];
		for (int i = 0; i < offsets.length; i++)
		{
			if (i == 0)
				offsets[i] = 0;
			else
				offsets[i] = offsets[i - 1] + frameSteps[i - 1] * frameWidth;
		}
	}

	public void load(String file, int count, int[] frames)
	{
		image = GameView.getBitmap(file);
		frameCount = count;
		frameSteps = frames;
		// Image width is split evenly over all cells of every animation, so a strip 144 pixels
		// wide with 9 cells gives 16 pixel cells.
		frameWidth = image.getWidth() / totalLength();
		frameHeight = image.getHeight();
		computeOffsets();
		radius = (frameWidth + frameHeight) / 2;
		halfWidth = frameWidth / 2;
		halfHeight = frameHeight / 2;
	}

	public int totalLength()
	{
		int t = 0;
		for (int i = 0; i < frameSteps.length; i++) t += frameSteps[i];
		return t;
	}

	public void draw(Graphics g)
	{
		if (enabled == false) return;

		int sx = x - GameView.cameraX;
		int sy = y - GameView.cameraY;

		boolean visibleX = false;
		boolean visibleY = false;
		if (sx < GameView.screenWidth)
			if (sx + frameWidth > 0) visibleX = true;
		if (sy < GameView.screenHeight)
			if (sy + frameHeight > 0) visibleY = true;
		boolean show = visibleX && visibleY && visible;
		if (show)
		{
			// frame picks the animation and subFrame the cell within it; with the offsets above,
			// frame 1 and subFrame 1 give 80. The clip shows one cell while the strip is shifted
			// left by that amount.
			int os = offsets[frame] + subFrame * frameWidth;
			g.setClip(sx, sy, frameWidth, frameHeight);
			g.drawImage(image, sx - os, sy, Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		}
	}

	public void update()
	{
		if (enabled)
		{
			moveBy(speedX, speedY);
			advanceFrame();
		}
	}

	public void move()
	{
		if (enabled) moveBy(speedX, speedY);
	}

	// positions are kept in fixed point, 1000 sub-units per pixel
	public void moveBy(int dx, int dy)
	{
		if (enabled == false) return;
		subX += dx;
		subY += dy;
		// Whole pixels move out and the remainder stays: subX 0 plus dx 2500 moves x by 2 and
		// leaves 500. Java division truncates toward zero, so -1500 moves x by -1 and leaves -500.
		x += subX / 1000;
		y += subY / 1000;
		subX = subX % 1000;
		subY = subY % 1000;
	}

	public void advanceFrame()
	{
		if (enabled == false) return;
		if (!animating) return;
		frameTimer++;
		// The comparison is strict, so the cell changes once every frameDelay + 1 calls, and the
		// modulo wraps within the current animation only.
		if (frameTimer > frameDelay)
		{
			subFrame++;
			subFrame = subFrame % frameSteps[frame];
			frameTimer = 0;
		}
	}
}
