/*
 * Holds a grid of tile numbers and draws it by cutting tiles out of one tileset sprite. readData
 * fills the grid from a stream and looks up the sprite, drawTilesClipped draws the part under a
 * viewport, and draw walks every tile against a view origin. Both draw methods find a tile's place
 * in the sheet from its number and the sheet's column count.
 */
package priteRa;

import java.io.DataInputStream;
import java.io.IOException;

public class TileLayer extends Resource
{
  public short resId;
  public Sprite image;
  public byte frame;
  public byte[][] tileIndices;
  public byte isEmpty = 0;
  public int tileWidth = 16;
  public int tileHeight = 16;

  @Override
  public void release() {
    if (image != null) {
      image.release();
      ResourceLoader.releaseMedia("" + image.id);
    }
  }

  /**
   * Reads fields in a fixed order: id, frame, rows, cols, tile width and height, empty flag, then
   * one byte per tile, row by row.
   */
  public void readData(DataInputStream input) throws IOException
  {
    resId = input.readShort();
    frame = input.readByte();

    if (resId >= 0) {
      image = Resource.getSprite(resId);
    } else {
      image = null;
    }
    short rows = input.readShort();
    short cols = input.readShort();
    tileWidth = input.readShort();
    tileHeight = input.readShort();
    isEmpty = input.readByte();
    // An empty layer stops before the grid, so this call does not allocate tileIndices.
    if (isEmpty == 1) return;
    tileIndices = new byte[rows][cols];
    for (int y = 0; y < rows; y++)
      for (int x = 0; x < cols; x++)
        tileIndices[y][x] = (byte)input.read();
  }

  public void drawTilesClipped(Graphics g, int x, int y, int offsetX, int offsetY, int width, int height)
  {
    if ((image == null) && 
      ((image = ResourceLoader.getMediaById(resId, false)) == null)) {
      return;
    }

    // Number of tile columns in the tileset image.
    int frameCols = image.getWidth() / tileWidth + (image.getWidth() % tileWidth == 0 ? 0 : 1);

    int startX = offsetX / tileWidth;
    int startY = offsetY / tileHeight;
    int endX = startX + ThreadUtil.ceilDiv(width, tileWidth);
    int endY = startY + ThreadUtil.ceilDiv(height, tileHeight);

    if (startX < 0) startX = 0;
    if (startY < 0) startY = 0;
    if (endX >= tileIndices[0].length) endX = tileIndices[0].length - 1;
    if (endY >= tileIndices.length) endY = tileIndices.length - 1;

    for (int row = startY; row <= endY; row++)
      for (int col = startX; col <= endX; col++)
      {
        // offsetX % tileWidth shifts the first tile left by the part already scrolled past:
        // offsetX 20 with 16-pixel tiles starts at column 1, 4 pixels left of x, and the clip
        // below leaves a 12-pixel-wide strip.
        int tileX = (col - startX) * tileWidth + x - offsetX % tileWidth;
        int tileY = (row - startY) * tileHeight + y - offsetY % tileHeight;

        int clipX = tileX > x ? tileX : x;
        int clipY = tileY > y ? tileY : y;
        int clipW = tileX + tileWidth < x + width ? tileWidth - (clipX - tileX) : x + width - clipX;
        int clipH = tileY + tileHeight < y + height ? tileHeight - (clipY - tileY) : y + height - clipY;

        g.setClip(clipX, clipY, clipW, clipH);
        // Tile number 9 with 7 sheet columns sits at sheet column 2, row 1, so the sheet is drawn
        // 32 pixels left and 16 up from the tile's spot, and the clip shows only that tile.
        image.paintFrame(g, tileX - tileIndices[row][col] % frameCols * tileWidth, tileY - tileIndices[row][col] / frameCols * tileHeight, frame, -1, 0, true);
      }
    // Widens the clip again so later drawing is not confined to the last tile.
    g.setClip(0, 0, 32767, 32767);
  }

  @Override
  public void draw(Graphics g, int x, int y, int anchor)
  {
    if (image == null) return;
    int frameCols = image.getWidth() / tileWidth + (image.getWidth() % tileWidth == 0 ? 0 : 1);
    for (int row = 0; row < tileIndices.length; row++)
      for (int col = 0; col < tileIndices[row].length; col++)
        if (Resource.isVisible(x, y, col * tileWidth, row * tileHeight, tileWidth, tileHeight)) {
          g.setClip(col * tileWidth - x, row * tileHeight - y, tileWidth, tileHeight);
          image.paintFrame(g, col * tileWidth - tileIndices[row][col] % frameCols * tileWidth - x, row * tileHeight - tileIndices[row][col] / frameCols * tileHeight - y, frame, -1, 0, true);
        }
  }
}
