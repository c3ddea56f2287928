/*
 * Encodes bitmaps into a GIF89a stream through calls that must run in order: start writes the
 * signature, each addFrame turns one bitmap into palette indices and writes its control block,
 * descriptor and LZW data, and finish writes the trailer. The first non-null frame also writes the
 * screen descriptor, palette and loop block, so a zero width doubles as the "header not yet
 * written" flag. The LZW bit buffer and the sub-block buffer are fields shared across frames, and
 * they are emptied at the end of each frame.
 */
package derp.fardown;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes an animated, endlessly looping GIF89a, one frame per added bitmap. The size is the first
 * frame's, and later frames are sampled to it. Colours map to a fixed 256-colour palette of 8 red,
 * 8 green and 4 blue levels.
 */
public class AnimatedGifEncoder {
  /**
   * 20 hundredths is a fifth of a second per frame, written low byte first.
   */
  private static final int FRAME_DELAY = 20; // hundredths of a second
  private static final int CLEAR_CODE = 256;
  private static final int END_CODE = 257;
  /**
   * 4096 is the 12-bit code limit that GIF allows; codes 258 up to 4095 give 3838 table entries
   * between resets.
   */
  private static final int MAX_CODES = 4096;

  private OutputStream out;
  private int width;
  private int height;

  // LZW output: bits not yet written, and the data sub-block being filled.
  private int bitBuffer;
  private int bitCount;
  /**
   * A GIF data sub-block holds at most 255 bytes after its length byte.
   */
  private byte[] block = new byte[255];
  private int blockSize;

  public void start(OutputStream os) {
    out = os;
    // Zeroing width makes the next frame write the header again, so one encoder can be started on
    // a new stream.
    width = 0;
    write("GIF89a".getBytes());
  }

  /**
   * A null frame, a photo that could not be decoded, adds nothing.
   */
  public void addFrame(Bitmap bitmap) {
    if (bitmap == null) {
      return;
    }
    if (width == 0) {
      width = bitmap.getWidth();
      height = bitmap.getHeight();
      writeHeader();
    }
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    int[] pixels = new int[w * h];
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

    // Sized to the first frame, not to this bitmap: later frames are sampled by nearest neighbour.
    // For example, a 20x10 frame in a 200x150 GIF reads source column x*20/200, so x 199 takes
    // column 19.
    byte[] indexed = new byte[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int c = pixels[(y * h / height) * w + x * w / width];
        // Rounds each channel to the nearest palette level: red 192 gives (192*7+127)/255 = 5,
        // shown as 5*255/7 = 182. Blue has only 4 levels, so its error reaches 42, against 18 for
        // red and green.
        int r = ((c >> 16 & 0xff) * 7 + 127) / 255;
        int g = ((c >> 8 & 0xff) * 7 + 127) / 255;
        int b = ((c & 0xff) * 3 + 127) / 255;
        // 3 bits red, 3 green and 2 blue, the same split writeHeader uses to build palette entry
        // i.
        indexed[y * width + x] = (byte) (r << 5 | g << 2 | b);
      }
    }

    // Graphic control extension with the frame's delay, then the image descriptor.
    write(0x21, 0xf9, 4, 0, FRAME_DELAY & 0xff, FRAME_DELAY >> 8, 0, 0);
    // Packed byte 0 means no local colour table and no interlace, so the global palette applies;
    // the control block above also sets no transparent colour.
    write(0x2c, 0, 0, 0, 0, width & 0xff, width >> 8, height & 0xff, height >> 8, 0);
    writePixels(indexed);
  }

  public void finish() {
    // With no frame added, the stream holds only the signature and this trailer.
    write(0x3b);
  }

  /**
   * Logical screen descriptor with the global colour table, then the loop extension.
   */
  private void writeHeader() {
    // 0xf7 flags a global colour table of 2^(7+1) = 256 entries with 8-bit colour resolution; the
    // two zeros are the background index and the aspect ratio.
    write(width & 0xff, width >> 8, height & 0xff, height >> 8, 0xf7, 0, 0);
    for (int i = 0; i < 256; i++) {
      write((i >> 5) * 255 / 7, (i >> 2 & 7) * 255 / 7, (i & 3) * 255 / 3);
    }
    write(0x21, 0xff, 11);
    write("NETSCAPE2.0".getBytes());
    // Sub-block length 3, sub-block id 1, loop count 0 (repeat forever), then the terminator.
    write(3, 1, 0, 0, 0);
  }

  /**
   * LZW with a minimum code size of 8. The table starts over with a clear code when all 4096 codes
   * are taken.
   */
  private void writePixels(byte[] indexed) {
    // With a minimum code size of 8, clear is 256, end is 257, the first free code is 258, and
    // codes start at 9 bits.
    write(8);
    HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();
    int codeSize = 9;
    int nextCode = END_CODE + 1;
    writeCode(CLEAR_CODE, codeSize);

    // indexed must hold at least one pixel, because its first index seeds the prefix.
    int prefix = indexed[0] & 0xff;
    for (int i = 1; i < indexed.length; i++) {
      int k = indexed[i] & 0xff;
      // The key puts the prefix code (below 4096) above the 8-bit next index, so each
      // string-plus-symbol pair maps to its own int.
      Integer code = table.get(prefix << 8 | k);
      if (code != null) {
        prefix = code;
        continue;
      }
      writeCode(prefix, codeSize);
      codeSize = grownCodeSize(codeSize, nextCode);
      // When nextCode reaches 4096 the table is full: the clear code goes out at 12 bits, and the
      // table and code size start over as at the start of the frame.
      if (nextCode < MAX_CODES) {
        table.put(prefix << 8 | k, nextCode++);
      } else {
        writeCode(CLEAR_CODE, codeSize);
        table.clear();
        codeSize = 9;
        nextCode = END_CODE + 1;
      }
      // The unmatched index starts the next string.
      prefix = k;
    }
    writeCode(prefix, codeSize);
    codeSize = grownCodeSize(codeSize, nextCode);
    writeCode(END_CODE, codeSize);

    // Writes out a last partial byte; its unused high bits are zero.
    if (bitCount > 0) {
      addToBlock(bitBuffer);
    }
    // Reset so that the next frame's codes start on a byte boundary in a fresh sub-block.
    bitBuffer = 0;
    bitCount = 0;
    flushBlock();
    // The zero-length block ends the image data.
    write(0);
  }

  /**
   * The size of the code after the one just written: a bit more once the next free code needs it,
   * as the decoder, one table entry behind, will read it.
   */
  private static int grownCodeSize(int codeSize, int nextCode) {
    // Worked example: with codeSize 9 and nextCode 512, the next code goes out in 10 bits. At 12
    // bits the size stays, so the clear code at nextCode 4096 is written in 12 bits.
    return nextCode == 1 << codeSize && codeSize < 12 ? codeSize + 1 : codeSize;
  }

  private void writeCode(int code, int codeSize) {
    // Packs codes least significant bit first, as GIF requires. bitCount stays below 8 between
    // calls and codes are at most 12 bits, so the buffer needs at most 19 bits.
    bitBuffer |= code << bitCount;
    bitCount += codeSize;
    while (bitCount >= 8) {
      addToBlock(bitBuffer);
      bitBuffer >>>= 8;
      bitCount -= 8;
    }
  }

  private void addToBlock(int b) {
    block[blockSize++] = (byte) b;
    if (blockSize == block.length) {
      flushBlock();
    }
  }

  private void flushBlock() {
    if (blockSize > 0) {
      write(blockSize);
      write(block, blockSize);
      blockSize = 0;
    }
  }

  private void write(int... bytes) {
    byte[] b = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      b[i] = (byte) bytes[i];
    }
    write(b, b.length);
  }

  private void write(byte[] bytes) {
    write(bytes, bytes.length);
  }

  private void write(byte[] bytes, int length) {
    try {
      out.write(bytes, 0, length);
    } catch (IOException e) {
      // Rethrown unchecked so that callers need not declare IOException.
      throw new IllegalStateException(e);
    }
  }
}
