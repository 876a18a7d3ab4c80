package com.welnovik.heydo.tools;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

/**
 * Class GifDecoder - Decodes a GIF file into one or more frames.
 */

public class GifDecoder {

  public static final int STATUS_OK = 0; // success
  public static final int STATUS_FORMAT_ERROR = 1; // file read error
  public static final int STATUS_OPEN_ERROR = 2; // unable to open source
  protected InputStream input;
  protected int status;         // 状态
  protected int width;      	// 全局图像宽度 (screen)
  protected int height;         // 全局图像高度
  protected boolean hasGlobalTable; // 全局颜色表
  protected int[] globalColorTable; // 全局颜色表
  protected int[] localColorTable; // 局部颜色表
  protected int[] activeColorTable; // 活动颜色表
  protected int bgIndex;      	// 背景颜色的索引
  protected int bgColor;        // 背景颜色
  protected int lastBgColor;    // 上一帧背景颜色
  protected boolean transparency = false; // 是否使用透明色
  protected int transparentIndex;    // transparent color index
  protected int delay = 0;      // 帧延迟（毫秒）
  protected int frameCount;		// 帧数
  protected Vector<GifFrame> frames; // 帧序列。
  protected int frameX,frameY,frameWidth,frameHeight; // 图像尺寸		当前图像的局部屏幕 (size and location)
  protected boolean interlaced; // 图像是否隔行扫描
  protected int lastX ,lastY,lastWidth,lastHeight;// 上一帧图像的局部屏幕 (size and location)
  protected Bitmap currentImage;    // 当前帧位图
  protected Bitmap lastImage;       // 上一帧位图
  protected int loopCount = 1;   // iterations; 0  = repeat forever
  protected int pixelAspect; // pixel aspect ratio
  protected byte[] block = new byte[256]; // block解析
  protected int blockSize = 0; // 当前块中字节数
  protected int disposal = 0;// 最后一个图形控制扩展的处置方法
  protected int lastDisposal = 0;
  protected byte[] indexPixels; // converted frame indexed to palette
  protected short[] prefixTable; // LZW解码器工作
  protected byte[] suffixTable; // LZW解码器工作
  protected byte[] pixelStack; // LZW解码器工作
  protected boolean hasLocalTable; // 局部颜色表
  protected int localTableSize;
  protected int globalTableSize;
  

/** 当前帧索引 */
public int getCurrentFrame(){
	  return currentFrame;
  }
  
  /** 设置当前帧索引 */
  public void setCurrentFrame(int index){
	  currentFrame = index;
	  if(index>frames.size()-1){
	  }
  }
  
  /**获取 Gif 图片宽度*/
  public int getWidth(){
	  return width;
  }
  
  /** 获取 Gif 图片高度*/
  public int getHeight(){
	  return height;
  }
  
  /**获取帧延迟
   * @param n 帧索引
   * @return 返回第 n 帧延迟
   */
  public int getDelay(int n) {
    // 设置默认值
    delay = -1;
    if ((n >= 0) && (n < frameCount)) {
      delay = frames.elementAt(n).delay;
    }
    return delay;
  }

  /** 获取帧数
   * @return 帧数
   */
  public int getFrameCount() {
    return frameCount;
  }

  /** 获取第一帧
   * @return 第一帧位图，如果没有返回空
   */
  public Bitmap getFirstFrame() {
	  return getFrame(0);
  }
  
  /** 获取循环次数
   * @return 迭代次数; 0  =永远
   */
  public int getLoopCount() {
    return loopCount;
  }

  /**
   * 渲染当前帧
   */
  protected void renderFrame() {
    int y = 0;
    int pass = 1;
    int inc = 8;
    int iline = 0;

    // Every frame is composed on a full logical-screen canvas, not just its own rectangle.
    int[] image = new int[width * height] ;

    // dispose of last frame
    if (lastDisposal > 0) {
      // Disposal 3 restores the frame before the previous one. frameCount already counts the frame
      // being rendered, so that frame is index frameCount - 3 = n - 1. For example, on the fourth
      // frame n = 2, and frame 1 is used. Before the third frame there is none, and the canvas
      // starts empty.
      if (lastDisposal == 3) {
        // use image before last
        int n = frameCount - 2;
        if (n > 0) {
          lastImage = getFrame(n - 1);
        }
        else {
          lastImage = null;
        }
 
      }

      if (lastImage != null) {
    	 //copy
        lastImage.getPixels(image, 0, width, 0, 0, width, height);

        // Disposal 2 clears the previous frame's rectangle. It uses the background color, or 0
        // (transparent) when the current frame has a transparent color.
        if (lastDisposal == 2) {
          // fill last image rect area with background color
          int c = 0;
          if (!transparency) {
            c = lastBgColor;
          }
          for (int j2 = 0; j2 < lastHeight && lastY + j2 < height; j2++) {
            int n1 = (lastY + j2) * width + lastX;
            int n2 = n1 + lastWidth;
            if (n2 > (lastY + j2 + 1) * width) {
              n2 = (lastY + j2 + 1) * width;
            }
            for (int k2 = n1; k2 < n2; k2++) {
              image[k2] = c;
            }
          }
        }
      }
  
    }

    // Interlaced rows come in four passes: 0,8,16..., then 4 step 8, then 2 step 4, then 1 step 2.
    // For frameHeight 10 the order is 0,8,4,2,6,1,3,5,7,9. The source row iline still advances one
    // row at a time.
    for(int j1 = 0;j1<frameHeight;j1++){
      int line = iline;
      if (interlaced) {
        if (y >= frameHeight) {
          pass++;
          switch (pass) {
          case 2:
            y = 4;
            break;
          case 3:
            y = 2;
            inc = 4;
            break;
          case 4:
            y = 1;
            inc = 2;
            break;
          }
        }
        line = y;
        y += inc;
      }
      line += frameY; // 更新 image y 位置
      if (line < height) {
        int k = line * width; // 开始下一行
        int dx = k + frameX; // starting scan line
        int dlim = dx + frameWidth; // 结束下一行
        // Rows past the bottom are dropped and columns past the right edge are cut, so a frame
        // larger than the screen stays in bounds.
        if ((k + width) < dlim) {
          dlim = k + width; // 修复截断
        }
        int sx = iline * frameWidth; // 源行 pixel

        while (dx < dlim){
        	// map color and insert in destination
          int index = ((int) indexPixels[sx++]) & 0xff;
          int c = activeColorTable[index];
          // A value of 0 marks the transparent index, which readImage zeroes, and leaves the
          // canvas pixel as it is. Real colors always carry alpha 0xff, so they are never 0.
          if (c != 0) {
            image[dx] = c;
          }
          dx++;
        }
    
      }
      iline++;

    }

    currentImage = Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_4444);

  }
  
  
  /**获取帧
   * @param n 帧索引
   * @return 第n帧位图
   */
  public Bitmap getFrame(int n) {
    Bitmap im = null;
    if ((n >= 0) && (n < frameCount)) {
      im = frames.elementAt(n).image;
    }
    return im;
  }

  protected int currentFrame = 0;

  /**下一帧图片
   * @return 返回下一帧位图
   */
  public Bitmap nextFrame(){
	  // This wraps to frame 0 after the last frame. Starting from 0, repeated calls return frames
	  // 1..n-1 in order.
	  currentFrame++; 
	  if(currentFrame>frames.size()-1){
		  currentFrame = 0;
	  }
	  return frames.elementAt(currentFrame).image;
  }
  
 /**获取当前帧延迟
  * @return 毫秒
  */
public int getCurrentDelay(){
	  return frames.elementAt(currentFrame).delay; 
  }

  /**数据读取解码流
   * @param is inputStream类型的数据源.
   * @return 状态码. 如果没有错误，返回 STATUS_OK
   */
  public int read(InputStream is) {
    // Reset first so one decoder can read several streams.
    reset();
    if (is != null) {
      input = is;
      readHeader();
      if (!hasError()) {
        readContents();
        if (frameCount < 0) {
          status = STATUS_FORMAT_ERROR;
        }
      }
    } else {
      status = STATUS_OPEN_ERROR;
    }
	try {
		is.close();
	} catch (Exception e) {
		e.printStackTrace();
	}
    return status;
  }
 
  /**解码图像数据
   */
  protected void decodeLzw() {
    int npix = frameWidth * frameHeight;
    int available, clear, code_mask, code_size, end_of_information,
        in_code, old_code, bits, code, count, i, datum, data_size, first,
        top, bi, pi;

    if ((indexPixels == null) || (indexPixels.length < npix)) {
      indexPixels = new byte[npix]; // allocate new pixel array
    }
    if (prefixTable == null) {
      prefixTable = new short[MAX_TABLE_SIZE];
    }
    if (suffixTable == null) {
      suffixTable = new byte[MAX_TABLE_SIZE];
    }
    if (pixelStack == null) {
      pixelStack = new byte[MAX_TABLE_SIZE + 1];
    }

    // 初始化GIF代码
    data_size = readByte();
    // These are the LZW starting values. For example, data_size 2 gives clear 4, end 5, first free
    // code 6, and a 3-bit initial code with mask 7.
    clear = 1 << data_size;
    end_of_information = clear + 1;
    available = clear + 2;
    old_code = -1;
    code_size = data_size + 1;
    code_mask = (1 << code_size) - 1;
    for (code = 0; code < clear; code++) {
      prefixTable[code] = 0; // 没有前缀
      suffixTable[code] = (byte) code;
    }

    // 初始化解码器
    datum = bits = count = first = top = pi = bi = 0;
    for (i = 0; i < npix;){
      if (top == 0) {
        if (bits < code_size) {
          // Load bytes until there are enough bits for a code.
          if (count == 0){
            // Read a new data block.
            count = readBlock();
            if (count <= 0) {
              break;
            }
            bi = 0;
          }
          datum += (((int) block[bi]) & 0xff) << bits;
          bits += 8;
          bi++;
          count--;
          continue;
        }
        // Get the next code.
        code = datum & code_mask;
        datum >>= code_size;
        bits -= code_size;

        // Interpret the code
        if ((code > available) || (code == end_of_information)) {
          break;
        }
        if (code == clear) {
          // Reset decoder.
          code_size = data_size + 1;
          code_mask = (1 << code_size) - 1;
          available = clear + 2;
          old_code = -1;
          continue;
        }
        if (old_code == -1) {
          pixelStack[top++] = suffixTable[code];
          old_code = code;
          first = code;
          continue;
        }
        in_code = code;
        // This is the case where a code refers to the entry about to be created. Its string is the
        // previous string plus that string's first pixel, so the decoder pushes first and then
        // expands old_code.
        if (code == available) {
          pixelStack[top++] = (byte) first;
          code = old_code;
        }
        // The prefix chain is walked to push the string's pixels in reverse. One pixel is popped
        // per loop pass.
        while (code > clear) {
          pixelStack[top++] = suffixTable[code];
          code = prefixTable[code];
        }
        first = ((int) suffixTable[code]) & 0xff;

        // Add a new string to the string table,
        if (available >= MAX_TABLE_SIZE) {
          break;
        }
        pixelStack[top++] = (byte) first;
        prefixTable[available] = (short) old_code;
        suffixTable[available] = (byte) first;
        available++;
        // The code width grows by one bit when the next free code reaches a power of two, up to
        // the 12-bit limit. For example, with mask 7 and available 8, the mask becomes 15 and the
        // width becomes 4.
        if (((available & code_mask) == 0)
            && (available < MAX_TABLE_SIZE)) {
          code_size++;
          code_mask += available;
        }
        old_code = in_code;
      }

      // Pop a pixel off the pixel stack.
      top--;
      indexPixels[pi++] = pixelStack[top];
      i++;
    }

    // Pixels the data never reached become index 0.
    for (i = pi; i < npix; i++) {
      indexPixels[i] = 0; // clear missing pixels
    }
  }

  /**
   * @return 是否错误
   */
  protected boolean hasError() {
	  if(status != STATUS_OK){
		  return true;
	  }else{
		  return false;
	  }
	  
  }
  /** 重置
   */
  public void reset() {
    status = STATUS_OK;
    frameCount = 0;
    frames = new Vector<GifFrame>();
    globalColorTable = null;
    localColorTable = null;
    lastImage = null;
    lastDisposal = 0;
    disposal = 0;
  }

  protected int readByte() {
    // 读取byte
    int curByte = 0;
    try {
      // At end of stream this returns -1 without setting an error. readContents then treats -1 as
      // an unknown block and flags a format error.
      curByte = input.read();
    } catch (Exception e) {
      status = STATUS_FORMAT_ERROR;
    }
    return curByte;
  }

  /** 读取下一个数据块
   * @return 读取的字节数
   */
  protected int readBlock() {
    // A sub-block is a length byte followed by that many bytes. Length 0 ends the sequence, and a
    // short read flags a format error.
    blockSize = readByte();
    int n = 0;
    if (blockSize > 0) {
      try {
        int count = 0;
        while (n < blockSize) {
          count = input.read(block, n, blockSize - n);
          if (count == -1) {
            break;
          }
          n += count;
        }
      } catch (Exception e) {
	e.printStackTrace();
      }

      if (n < blockSize) {
        status = STATUS_FORMAT_ERROR;
      }
    }
    return n;
  }

  /**读取颜色表
   * @param ncolors 颜色数
   * @return 颜色表
   */
  protected int[] readColorTable(int ncolors) {
    int nbytes = 3 * ncolors;
    int[] tab = null;
    byte[] c = new byte[nbytes];
    int n = 0;
    try {
      while (n < nbytes) {
        int count = input.read(c, n, nbytes - n);
        if (count == -1) {
          break;
        }
        n += count;
      }
    } catch (Exception e) {
	e.printStackTrace();
    }
    if (n < nbytes) {
      status = STATUS_FORMAT_ERROR;
    } else {
      // The table always has 256 entries, so any 8-bit index is in range. Unused entries stay 0.
      tab = new int[256]; // max size to avoid bounds checks
      int i = 0;
      int j = 0;
      while (i < ncolors) {
        int r = ((int) c[j++]) & 0xff;
        int g = ((int) c[j++]) & 0xff;
        int b = ((int) c[j++]) & 0xff;
        tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
      }
    }
    return tab;
  }

  /**主要的循环读取块
   */
  protected void readContents() {
    // read GIF file content blocks
    boolean done = false;
    while (!(done || hasError())) {
      int code = readByte();
      switch (code) {

        case 0x2C: // image separator
          readImage();
          break;

        case 0x21: // extension
          code = readByte();
          switch (code) {
            case 0xf9: // graphics control extension
              readGraphicControl();
              break;

            case 0xff: // application extension
              readBlock();
              String app = "";
              // The application identifier is the first 11 bytes of the first sub-block.
              for (int i = 0; i < 11; i++) {
                app += (char) block[i];
              }
              if (app.equals("NETSCAPE2.0")) {
                readNetscapeExt();
              }
              else {
                skip(); // don't care
              }
              break;

            default: // uninteresting extension
              skip();
          }
          break;

        case 0x3b: // terminator
          done = true;
          break;

        case 0x00: // bad byte, but keep going and see what happens
          break;

        default:
          status = STATUS_FORMAT_ERROR;
      }
    }
  }

  /** 读取图形控制扩展
   */
  protected void readGraphicControl() {
    readByte(); // block size
    int packed = readByte(); // packed fields
    // Disposal is read from bits 2-4, and 0 is treated as 1.
    disposal = (packed & 0x1c) >> 2; // disposal method
    if (disposal == 0) {
      disposal = 1; // elect to keep old image if discretionary
    }
    transparency = (packed & 1) != 0;
    // The stored value is in hundredths of a second. For example, 10 becomes 100 ms.
    delay = readShort() * 10; // delay in milliseconds
    transparentIndex = readByte(); // transparent color index
    readByte(); // block terminator
  }

  /** 读取GIF头信息
   */
  protected void readHeader() {
    String id = "";
    for (int i = 0; i < 6; i++) {
      id += (char) readByte();
    }
    if (!id.startsWith("GIF")) {
      status = STATUS_FORMAT_ERROR;
      return;
    }

    readLogicalScreen();
    if (hasGlobalTable && !hasError()) {
      globalColorTable = readColorTable(globalTableSize);
      if (globalColorTable != null) {
        bgColor = globalColorTable[bgIndex];
      }
    }
  }

  /** 读取图片
   */
  protected void readImage() {
    frameX = readShort(); // (sub)image position & size
    frameY = readShort();
    frameWidth = readShort();
    frameHeight = readShort();

    int packed = readByte();
    hasLocalTable = (packed & 0x80) != 0; // 1 - local color table flag
    interlaced = (packed & 0x40) != 0; // 2 - interlace flag
    // 3 - sort flag
    // 4-5 - reserved
    localTableSize = 2 << (packed & 7); // 6-8 - local color table size

    if (hasLocalTable) {
      localColorTable = readColorTable(localTableSize);
      activeColorTable = localColorTable;
    }
    else {
      activeColorTable = globalColorTable;
      if (bgIndex == transparentIndex) {
        bgColor = 0;
      }
    }
    int save = 0;
    // The transparent entry is zeroed in the shared table only while this frame renders. It is
    // restored after the frame is stored.
    if (transparency && activeColorTable != null) {
      save = activeColorTable[transparentIndex];
      activeColorTable[transparentIndex] = 0; // set transparent color if specified
    }

    if (activeColorTable == null) {
      status = STATUS_FORMAT_ERROR; // no color table defined
    }

    if (!hasError()) {
      decodeLzw();
      skip();
      if (!hasError()) {
        frameCount++;
        // create new image to receive frame data
        currentImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        renderFrame();
        frames.addElement(new GifFrame(currentImage, delay)); // add image to frame list
        if (transparency) {
          activeColorTable[transparentIndex] = save;
        }
        saveState();
      }
    }
  }

  /** 读取逻辑屏幕
   */
  protected void readLogicalScreen() {
    width = readShort(); // logical screen size
    height = readShort();
    int packed = readByte();
    hasGlobalTable = (packed & 0x80) != 0; // global color table flag
    globalTableSize = 2 << (packed & 7); // bits 2-0: size of global color table
    bgIndex = readByte(); // background color index
    pixelAspect = readByte(); // pixel aspect ratio
  }

   /**读取Netscape扩展
    */
   protected void readNetscapeExt() {
    do {
      readBlock();
      if (block[0] == 1) {
        // loop count sub-block
        int b1 = ((int) block[1]) & 0xff;
        int b2 = ((int) block[2]) & 0xff;
        // The loop count is stored low byte first.
        loopCount = (b2 << 8) | b1;
      }
    } while ((blockSize > 0) && !hasError());
  }

  /** 读取16位整数
   * @return 读取的值
   */
  protected int readShort() {
    // read 16-bit value, LSB first
    return readByte() | (readByte() << 8);
  }

  /** 保存状态
   */
  protected void saveState() {
    // The disposal recorded here is applied when the next frame renders. The graphic control
    // fields are then reset, so a frame without its own extension uses defaults.
    lastDisposal = disposal;
    lastX = frameX;
    lastY = frameY;
    lastWidth = frameWidth;
    lastHeight = frameHeight;
    lastImage = currentImage;
    lastBgColor = bgColor;

    // reset graphic control extension variables
    disposal = 0;
    transparency = false;
    delay = 0;
    localColorTable = null;
  }

  /** 跳过下一个块
   */
  protected void skip() {
    do {
      readBlock();
    } while ((blockSize > 0) && !hasError());
  }
  
  class GifFrame {
    public GifFrame(Bitmap im, int del) {
      image = im;
      delay = del;
    }
    public Bitmap image;
    public int delay;
   
  }
  
  protected static final int MAX_TABLE_SIZE = 4096;
}
