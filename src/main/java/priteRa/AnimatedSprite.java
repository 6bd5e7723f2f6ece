/*
 * Plays a frame animation at a position kept in two scales, whole tiles and hundredths of a tile,
 * and draws the current frame through its Animation2. The animation's frames hold one Vector of
 * frames per action: actionIndex picks the Vector and frameIndex picks the frame in it. play sets
 * the loop counters and the start frame, update moves the sprite and advances frames on a timer,
 * and draw or drawAt renders the chosen frame while the sprite is active and visible.
 */
package priteRa;

import java.util.Vector;

public class AnimatedSprite {
	public Animation2 animation;
	/**
	 * Scales the frame delay in sixteenths: 16 keeps the animation's delay, 8 halves it and 32
	 * doubles it.
	 */
	public int speedScale;
	public int actionIndex;
	public byte layer;
	public boolean playing;
	public int frameIndex;
	public boolean visible;
	public int tileX;
	public int tileY;
	public int pixelX;
	public int pixelY;
	public int offsetX;
	public int offsetY;
	public int speedX;
	public int speedY;
	public boolean active;
	public int loopLimit;
	public int loopCounter;
	/**
	 * Starting at 0 makes the first timed check advance a frame at once.
	 */
	public long lastFrameTime = 0L;

	public AnimatedSprite(Animation2 animation, int tileX, int tileY)
	{
		this.layer = -1;
		this.speedScale = 16;
		this.visible = true;
		this.active = true;
		this.playing = false;
		this.tileX = tileX;
		this.tileY = tileY;
		// Each tile is 100 position units, so tile 3 starts at 300.
		this.pixelX = this.tileX * 100;
		this.pixelY = this.tileY * 100;
		this.animation = animation;
	}

	public void setAnimation(Animation2 animation)
	{
		this.animation = animation;
		int size = animation.frames.size();
		this.actionIndex = (this.actionIndex >= size ? size - 1 : this.actionIndex);

		size = ((Vector)animation.frames.elementAt(this.actionIndex)).size();
		this.frameIndex = (this.frameIndex >= size ? size - 1 : this.frameIndex);
	}

	public int getAction()
	{
		return this.actionIndex;
	}

	public Animation2 getAnimation()
	{
		return this.animation;
	}

	public void update()
	{
		if (this.active) {
			// Keeps the part within the tile and rebuilds the rest from tileX, so a tileX set
			// directly takes effect here; then the accumulated offset is added. Example: pixelX
			// 250, tileX 2, speedX 30 gives offset 30, pixelX 280, tile 2; the next call gives 80
			// + 200 + 60 = 340, tile 3.
			this.pixelX = (this.pixelX % 100 + this.tileX * 100);
			this.pixelY = (this.pixelY % 100 + this.tileY * 100);
			this.offsetX += this.speedX;
			this.offsetY += this.speedY;
			this.pixelX = (this.pixelX + this.offsetX);
			this.pixelY = (this.pixelY + this.offsetY);
			this.tileX = (this.pixelX / 100);
			this.tileY = (this.pixelY / 100);
		}
		if (this.playing) {
			if (this.actionIndex >= this.animation.frames.size()) {
				this.actionIndex = 0;
			}
			Vector frames = (Vector)this.animation.frames.elementAt(this.actionIndex);

			// With sequenceId 100 and speedScale 8, more than 50 ms must pass between frames.
			if ((System.currentTimeMillis() - this.lastFrameTime > this.animation.sequenceId * this.speedScale / 16)) {
				this.frameIndex += 1;
				this.lastFrameTime = System.currentTimeMillis();
			}

			if (this.frameIndex >= frames.size()) {
				this.frameIndex = 0;
				// a negative loop counter means the animation loops forever
				if (this.loopCounter >= 0) {
					if (this.loopCounter < this.loopLimit) {
						this.loopCounter += 1;
					} else {
						this.playing = false;
					}
				}
			}
		}
	}

	public void draw(Graphics g, int transform)
	{
		if ((this.active) && (this.visible))
			this.animation.drawFrame(g, this.tileX, this.tileY, this.layer, this.actionIndex, this.frameIndex, transform);
	}

	public void drawAt(Graphics g, int dx, int dy, int transform)
	{
		if ((this.active) && (this.visible))
			this.animation.drawFrame(g, this.tileX - dx, this.tileY - dy, this.layer, this.actionIndex, this.frameIndex, transform);
	}

	public void setAnimation(int action, int frame)
	{
		setActionFrame(action, frame, false);
	}

	public boolean play(int action, int loops)
	{
		// With loops 2, the first two wraps raise the counter to 1 and then 2, and the third wrap
		// stops playback on frame 0.
		if (loops > 0) {
			this.loopCounter = 0;
			this.loopLimit = loops;
		} else {
			this.loopCounter = loops;
		}

		// A repeated play on the running action keeps its frame. setAnimation clears playing, and
		// the next line sets it again.
		if ((this.actionIndex != action) || (!this.playing)) {
			this.frameIndex = 0;
			setAnimation(action, 0);
		}
		this.playing = true;
		return true;
	}

	public int getFrame()
	{
		return this.frameIndex;
	}

	public void setTilePos(int tileX, int tileY)
	{
		this.tileX = tileX;
		this.tileY = tileY;
		this.pixelX = (this.tileX * 100);
		this.pixelY = (this.tileY * 100);
	}

	public void setActionFrame(int action, int frame, boolean flag)
	{
		if ((action < 0) || 
			(action >= this.animation.frames.size()))
		{
			return;
		}
		if ((frame < 0) || 
			(frame >= ((Vector)this.animation.frames.elementAt(action)).size())) {
			return;
		}
		this.actionIndex = action;
		this.frameIndex = frame;
		if (this.playing)
			this.playing = flag;
	}

	public void release(boolean unloadAssets)
	{
		if (this.animation == null)
			return;
		// The cache entry for the animation id is always removed; unloadAssets only decides whether
		// the animation itself is released too.
		if (unloadAssets)
			this.animation.release();
		ResourceLoader.removeCachedById(this.animation.id);
	}
}
