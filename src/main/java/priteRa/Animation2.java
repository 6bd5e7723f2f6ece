/*
 * Loads and draws a multi-frame animation. readFrom fills per-frame width, height and offset
 * arrays, plus one Vector of FramePart records per frame, from a DataInputStream. Each FramePart
 * keeps parallel arrays per piece and resolves each piece through Resource.getResource. drawFrame
 * picks one part of one frame, shifts the position by that frame's offset, and lets FramePart.draw
 * paint each Sprite piece, mirrored by transformPoint. readFrom must run before any getter or draw
 * call, because the arrays stay null until then.
 */
package priteRa;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class Animation2 extends Resource {
  public short sequenceId;
  public short[] widths;
  public short[] heights;
  public short[] offsetXs;
  public short[] offsetYs;
  /**
   * Holds one inner Vector per frame, and each inner Vector holds that frame's FramePart objects
   * in stream order.
   */
  public Vector frames = new Vector();

  public Animation2() {
  }

  /**
   * Removes the cached resource for every texture id of every piece, but leaves frames and the
   * parts arrays untouched.
   */
  @Override
  public void release() {
    for (int i = 0; i < frames.size(); i++) {
      Vector frameParts = (Vector) frames.elementAt(i);

      for (int j = 0; j < frameParts.size(); j++) {
        FramePart framePart = (FramePart) frameParts.elementAt(j);

        for (int k = 0; k < framePart.parts.length; k++) {
          ResourceLoader.removeCachedById(framePart.getTextureId(k));
        }
      }
    }
  }

  public void readFrom(DataInputStream input) throws IOException {
    byte frameCount;
    byte partCount;
    // Clears the frames so that reading the stream again replaces the earlier ones instead of
    // appending to them.
    frames.removeAllElements();

    sequenceId = input.readShort();
    frameCount = input.readByte();
    offsetXs = new short[frameCount];
    offsetYs = new short[frameCount];
    widths = new short[frameCount];
    heights = new short[frameCount];

    // Each frame's record in the stream is a part-count byte, then width, height, offset x and
    // offset y as shorts, then that many FramePart records.
    for (int i = 0; i < frameCount; i++) {
      Vector frameParts = new Vector();
      partCount = input.readByte();

      this.widths[i] = input.readShort();
      this.heights[i] = input.readShort();
      this.offsetXs[i] = input.readShort();
      this.offsetYs[i] = input.readShort();

      for (int j = 0; j < partCount; j++) {
        FramePart framePart = new FramePart();

        framePart.readFrom(input);
        frameParts.addElement(framePart);
      }

      frames.addElement(frameParts);
    }
  }

  /**
   * Clamps the index into range, so with four frames index -1 returns offsetXs[0] and index 9
   * returns offsetXs[3]; getOffsetY, getWidth and getHeight clamp the same way.
   */
  public short getOffsetX(int offsetIndex) {
    if (offsetIndex < 0)
      return offsetXs[0];
    else if (offsetIndex > offsetXs.length - 1)
      return offsetXs[(offsetXs.length - 1)];

    return offsetXs[offsetIndex];
  }

  public short getOffsetY(int offsetIndex) {
    if (offsetIndex < 0)
      return offsetYs[0];
    else if (offsetIndex > offsetYs.length - 1)
      return offsetYs[(offsetYs.length - 1)];

    return offsetYs[offsetIndex];
  }

  public int getHeight(int heightIndex) {
    if (heightIndex < 0)
      return heights[0];
    else if (heightIndex > heights.length - 1)
      return heights[(heights.length - 1)];

    return heights[heightIndex];
  }

  /**
   * Unlike the clamping getters, this returns -1 for a frame index outside the frames.
   */
  public int getPartCount(int frameIndex) {
    if ((frameIndex < 0) || (frameIndex >= frames.size())) {
      return -1;
    }
    return ((Vector) frames.elementAt(frameIndex)).size();
  }

  public int getWidth(int widthIndex) {
    if (widthIndex < 0)
      return widths[0];
    else if (widthIndex > widths.length - 1)
      return widths[(widths.length - 1)];

    return widths[widthIndex];
  }

  @Override
  public void draw(Graphics graphics, int x, int y, int transform) {
    // Draws part 0 of frame 0 with no layer override.
    drawFrame(graphics, x, y, -1, 0, 0, transform);
  }

  /**
   * A negative partIndex is treated as 0, and a partIndex past the frame's part count draws
   * nothing. The frame's width and height are passed on so that mirrored pieces can be placed
   * within the frame.
   */
  public void drawFrame(Graphics graphics, int x, int y, int layerOverride, int frameIndex, int partIndex, int transform) {
    if ((frameIndex < 0) || (frameIndex >= frames.size())) {
      return;
    }

    Vector frameParts = (Vector) frames.elementAt(frameIndex);

    if (partIndex >= frameParts.size()) {
      return;
    }

    FramePart framePart = (FramePart) frameParts.elementAt(partIndex < 0 ? 0 : partIndex);
    framePart.draw(graphics, x - getOffsetX(frameIndex), y - getOffsetY(frameIndex), getWidth(frameIndex), getHeight(frameIndex), layerOverride, transform);
  }

  /**
   * Stores each piece across parallel arrays that share one index; flags packs the flip in its top
   * bits and y in its low 13 bits, and paletteBits packs the palette in its high byte and the
   * layer in its low byte.
   */
  public class FramePart {

    public Resource[] parts;
    public short[] textureIds;
    public short[] xs;
    public short[] flags;
    public short[] paletteBits;

    public void readFrom(DataInputStream input) throws IOException {
      // The leading short is read only to skip it.
      input.readShort();
      // read() returns the piece count as an unsigned byte (0 to 255), unlike the signed counts in
      // Animation2.readFrom.
      int i = input.read();

      this.parts = new Resource[i];
      this.textureIds = new short[i];
      this.xs = new short[i];
      this.flags = new short[i];
      this.paletteBits = new short[i];

      for (int j = 0; j < i; j++) {
        this.textureIds[j] = input.readShort();
        this.xs[j] = input.readShort();
        this.flags[j] = input.readShort();
        this.paletteBits[j] = input.readShort();

        // The lookup can return null; draw retries it for each null entry before painting.
        this.parts[j] = Resource.getResource(getTextureId(j));
      }
    }

    public int getPalette(int index) {
      // The arithmetic shift keeps the high byte, so 0x0305 gives palette 3.
      return this.paletteBits[index] >> 8;
    }

    public int getFlip(int index) {
      // Keeps the top three bits of flags, so 0x2010 gives flip 1.
      return this.flags[index] >> 13;
    }

    public int getTextureId(int index) {
      return this.textureIds[index];
    }

    public int getX(int index) {
      return this.xs[index];
    }

    public int getY(int index) {
      // Low 13 bits of flags.
      return this.flags[index] & 8191;
    }

    /**
     * Takes the low byte, so 0x0305 gives layer 5, while 63 (0x033F) maps to -1.
     */
    public int getLayer(int index) {
      short s = (short) (this.paletteBits[index] & 255);
      return s == 63 ? -1 : s;
    }

    public void draw(Graphics graphics, int x, int y, int width, int height, int layerOverride, int transform) {
      for (int i = 0; i < this.parts.length; i++) {
        if (this.parts[i] == null) {
          this.parts[i] = Resource.getResource(getTextureId(i));
        }

        // Pieces that are still unresolved, or that are not Sprites, are skipped.
        if ((this.parts[i] == null) || (!(this.parts[i] instanceof Sprite)))
          continue;
        int j = getLayer(i);
        // The override replaces the piece's own layer only for Sprite type 13 and only when it is
        // no greater than frameHalfCount.
        if ((((Sprite) this.parts[i]).type == 13) && (layerOverride != -1) && (layerOverride <= ((Sprite) this.parts[i]).frameHalfCount)) {
          j = layerOverride;
        }

        short[] frameRect = ((Sprite) this.parts[i]).getFrameRect(getPalette(i));
        // All three calls use the same arguments: [0] and [1] are the offsets added to the part
        // position, and [2] is the flip passed to paintFrame.
        int k = transformPoint(frameRect, getX(i), getY(i), width, height, getFlip(i), transform)[0];

        int m = transformPoint(frameRect, getX(i), getY(i), width, height, getFlip(i), transform)[1];

        int n = transformPoint(frameRect, getX(i), getY(i), width, height, getFlip(i), transform)[2];

        ((Sprite) this.parts[i]).paintFrame(graphics, x + k, y + m, j, getPalette(i), n, true);
      }
    }

    /**
     * Mirrors a piece inside the width by height frame. Transform 2 mirrors x and swaps flips 0↔2
     * and 1↔3; for example, width 40, x 5 and rectWidth 10 give x 25. Transform 1 mirrors y and
     * swaps 0↔1 and 2↔3. Transform 3 mirrors both axes and swaps 0↔3 and 1↔2. Any other transform,
     * and any flip outside 0..3, passes through unchanged.
     */
    public int[] transformPoint(short[] frameRect, int x, int y, int width, int height, int flip, int transform) {
      int[] result = new int[3];
      short rectWidth = frameRect[2];
      short rectHeight = frameRect[3];
      if (transform == 2) {
        if (flip == 0)
          flip = 2;
        else if (flip == 2)
          flip = 0;
        else if (flip == 1)
          flip = 3;
        else if (flip == 3) {
          flip = 1;
        }
        x = width - x - rectWidth;
      } else if (transform == 1) {
        if (flip == 0)
          flip = 1;
        else if (flip == 1)
          flip = 0;
        else if (flip == 2)
          flip = 3;
        else if (flip == 3) {
          flip = 2;
        }
        y = height - y - rectHeight;
      } else if (transform == 3) {
        if (flip == 0)
          flip = 3;
        else if (flip == 1)
          flip = 2;
        else if (flip == 2)
          flip = 1;
        else if (flip == 3) {
          flip = 0;
        }
        x = width - x - rectWidth;
        y = height - y - rectHeight;
      }

      result[0] = x;
      result[1] = y;
      result[2] = flip;

      return result;
    }
  }
}
