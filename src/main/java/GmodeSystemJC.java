/*
 * Provides the game's canvas base: a thread entry that runs initProgram and then mainProgram,
 * hooks for painting, and keyboard input turned into numbered key IDs. Platform key events are
 * converted by convertKeyCode, queued in a 32-slot ring buffer and also kept as held-key bits in
 * keyBits. setKeyState, called once per frame, turns both into keyState, currentKey and lastKey,
 * with key repeat. The buffer and bits are static, so every instance shares them. readImage and
 * readBytes read length-prefixed data from a stream.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GmodeSystemJC extends Canvas implements Runnable {

  public String title;

  //ボタン状態格納変数
  protected int keyState;			//ボタン状態
  protected int lastKey;			//最後に入力されたボタン状態
  protected int currentKey;			//リピートを考慮したボタン状態
  private int prevKeyState = 0;		//前回読み込んだときのボタン状態
  public int repeatCount = 0;			//リピートカウント

  static long startTime = 0;
  static long timeout = 2000;		//タイムアウト時間。
  static boolean sleeping = false;
  static long lastPaintTime = 0;
  /**
   * Milliseconds without a paint after which paint3 clears the held-key bits.
   */
  static long paintTimeout = 1000;
  boolean interrupted;
  int paintCount;
  int timerDelay = 50;
  int timerCount = 0;
  long timerStart;
  long timerEnd;

  private boolean active = true;
  private boolean stopped = false;


  // キーID -> ボタン状態ビット
  static final int[] keyMasks = {
    0x0000, 0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080, 0x0100, 0x0200, 0x0400,
    0x0800, 0x10000, 0x2000, 0x4000, 0x1000, 0x8000, 0x20000, 0x40000, 0x80000, 0, 0
  };

  /**
   * Ring buffer of key IDs, where keyHead is the next entry to read and keyTail the next free
   * slot; masking keeps both in 0..31.
   */
  static int keyBuffer[] = new int[32];
  static int keyHead = 0;
  static int keyTail = 0;
  static public int keyBits = 0;	// SYSTEM(JC) -> MIDlet

  public String text = "";

  static boolean hasException = false;
  static String exceptionText;
  static String exceptionSource;

  /**
   * constructor
   */
  GmodeSystemJC() {
    super();
    interrupted = false;
    PlatformJ.platformType = 2;
  }

  //アプリの再開処理
  void restartApp() {
    clearKey();
  }

  void interruptApp() {
    //全ボタンを押していない状態に。
    clearKey();

    interrupted = true;
  }

  private void initTimer() {
    timerCount = 0;
  }

  public void initProgram() {
    //初期化処理はこの関数を上書きして行う。
  }

  public void mainProgram() {
    //データの処理はこの関数を上書きして行う。
  }

  public void run() {
    initTimer();

    initProgram();

    mainProgram();
  }

  /*
   * デバッグ用。exceptionが発生した際表示する。
   */
  void drawException(Exception e, String src) {
    // Never returns: the flag makes paint3 skip paintAll, and the loop keeps requesting repaints
    // on the calling thread.
    exceptionText = " " + e;
    hasException = true;
    exceptionSource = src;
    while(true) {
      repaint2();
      serviceRepaints();
    }
  }

  /**
   * 描画処理。例外表示中でなければpaintAllを呼ぶ。
   */
  protected void paint3(Graphics g) {
    // If more than paintTimeout ms have passed since the last paint, the held bits are dropped so
    // that no key stays held across the gap.
    if(lastPaintTime + paintTimeout < System.currentTimeMillis()){
      keyBits = 0; // 描画間隔が空いた場合はボタン状態をクリア
    }
    lastPaintTime = System.currentTimeMillis();
    paintCount = 0;
    if(hasException) {
      return;
    }
    paintAll(g);
  }

  //ゲーム専用でカスタムする場合、ここを上書き記述する
  public void paintAll(Graphics g) {
  }

  protected synchronized int convertKeyCode(int keyCode){
    int ret = 0;
    // Yields an index into keyMasks, or 0 for unmapped keys, which the callers ignore. The
    // explicit codes are tested before getGameAction, so they keep their own IDs.
    if     (keyCode == 0)         { ret = 22; }
    else if(keyCode == KEY_NUM0)  { ret =  1; }
    else if(keyCode == KEY_NUM1)  { ret =  2; }
    else if(keyCode == KEY_NUM2)  { ret =  3; }
    else if(keyCode == KEY_NUM3)  { ret =  4; }
    else if(keyCode == KEY_NUM4)  { ret =  5; }
    else if(keyCode == KEY_NUM5)  { ret =  6; }
    else if(keyCode == KEY_NUM6)  { ret =  7; }
    else if(keyCode == KEY_NUM7)  { ret =  8; }
    else if(keyCode == KEY_NUM8)  { ret =  9; }
    else if(keyCode == KEY_NUM9)  { ret = 10; }
    else if(keyCode == KEY_STAR)  { ret = 11; }
    else if(keyCode == KEY_POUND) { ret = 12; }
    else if(keyCode == -6)        { ret = 18; }
    else if(keyCode == -7)        { ret = 19; }
    else if(keyCode == -5)        { ret = 20; }
    else if(keyCode == -10)       { ret = 13; }
    else {
      // Any other code falls back to its game action, and FIRE shares ID 13 with code -10.
      int act = getGameAction(keyCode);
      if     (act == FIRE)  { ret = 13; }
      else if(act == UP)    { ret = 16; }
      else if(act == DOWN)  { ret = 17; }
      else if(act == LEFT)  { ret = 14; }
      else if(act == RIGHT) { ret = 15; }
    }
    return ret;
  }

  protected synchronized void keyPressed2(int keyCode) {
    int keyId = convertKeyCode(keyCode);
    if (keyId != 0) {
      addKeyBuf(keyId);
      // A press is both queued as a single keystroke and kept as a held bit until keyReleased2
      // clears it.
      keyBits |= keyMasks[keyId];
    }
  }

  protected synchronized void keyReleased2(int keyCode) {
    int keyId = convertKeyCode(keyCode);
    if (keyId != 0) {
      keyBits &= ~keyMasks[keyId];
    }
  }

  protected synchronized void keyRepeated2(int keyCode) {
    int keyId = convertKeyCode(keyCode);
    if (keyId != 0) {
      keyBits |= keyMasks[keyId];
    }
  }

  int getKey() {
    if (keyHead == keyTail)
      return 0;
    else {
      // An empty buffer returns 0, and 0 is never queued, so 0 can only mean no key.
      int key = keyBuffer[keyHead++];
      keyHead &= 31;
      return key;
    }
  }

  void clearKey() {
    // Moving the head to the tail drops every queued key without touching the array.
    keyHead = keyTail;
    //全ボタンを押していない状態にクリア。
    keyBits = 0;
  }


  void addKeyBuf(int keyId) {
    // Entries in use are (tail - head) mod 32, and once 30 are queued further keys are dropped.
    // For example, head 30 and tail 28 give (28 - 30) & 31 = 30, so the key is discarded.
    int size = keyHead & 31;
    size = (keyTail - size) & 31;
    if (size < 30) {
      keyBuffer[keyTail++] = keyId;
      keyTail &= 31;
    }
  }

  protected void setKeyState(int repeatThreshold, int repeatInterval) {
    // Only one queued key is taken per call, so a burst of presses is handed out one per frame.
    int key = getKey();

    keyState = keyBits;
    currentKey = 0;
    lastKey = 0;

    if (key != 0) {//単発打鍵優先
      currentKey = key;
      lastKey = key;
      repeatCount = 0;
    } else if ((keyState != 0) && (keyState == prevKeyState)) {
      //長押し処理。
      repeatCount++;
      //repeatThreshold回以上同じキーが連続で押されたら、repeatIntervalでの間隔で打鍵記憶。
      if ((repeatInterval == 0 && repeatCount >= repeatThreshold)
      || ((repeatCount >= repeatThreshold)
      && ((repeatCount - repeatThreshold) % repeatInterval == 0))) {
        // With repeatInterval 0 a held key fires on every unchanged frame from repeatThreshold on
        // (threshold 5 gives counts 5, 6, 7); otherwise, e.g.
        // threshold 5 and interval 3, it fires at counts 5, 8, 11. Each check overwrites the last,
        // so the highest held bit wins.
        if((keyState & 0x1)!=0)     currentKey = 1;
        if((keyState & 0x2)!=0)     currentKey = 2;
        if((keyState & 0x4)!=0)     currentKey = 3;
        if((keyState & 0x8)!=0)     currentKey = 4;
        if((keyState & 0x10)!=0)    currentKey = 5;
        if((keyState & 0x20)!=0)    currentKey = 6;
        if((keyState & 0x40)!=0)    currentKey = 7;
        if((keyState & 0x80)!=0)    currentKey = 8;
        if((keyState & 0x100)!=0)   currentKey = 9;
        if((keyState & 0x200)!=0)   currentKey = 10;
        if((keyState & 0x400)!=0)   currentKey = 11;
        if((keyState & 0x800)!=0)   currentKey = 12;
        if((keyState & 0x1000)!=0)  currentKey = 16;
        if((keyState & 0x2000)!=0)  currentKey = 14;
        if((keyState & 0x4000)!=0)  currentKey = 15;
        if((keyState & 0x8000)!=0)  currentKey = 17;
        if((keyState & 0x10000)!=0) currentKey = 13;
        if((keyState & 0x20000)!=0) currentKey = 18;
        if((keyState & 0x40000)!=0) currentKey = 19;
        if((keyState & 0x80000)!=0) currentKey = 20;
        if((keyState & 0x100000)!=0)currentKey = 21;
      }
    } else {//長押し終了処理
      // Any change in the held bits, including release, restarts the count, so repeat needs
      // exactly the same set of keys held frame after frame.
      repeatCount=0;
    }
    prevKeyState = keyState;
  }

  Image readImage(InputStream in, byte[] buffer) {
    try {
      int headSize, imageSize, totalSize;
      // Each size is two bytes, high byte first. The buffer must already hold the headSize-byte
      // header, because the image bytes are read right after it and the whole block is decoded as
      // one image.
      headSize = in.read() << 8;  headSize +=  in.read();
      imageSize = in.read() << 8; imageSize += in.read();
      totalSize = headSize + imageSize;
      new DataInputStream(in).readFully(buffer, headSize, imageSize);
      return Image.createImage(buffer, 0, totalSize);
    }catch(Exception e) {
      // Any read or decode failure returns null.
      return null;
    }
  }

  byte[] readBytes(InputStream in, byte[] buffer, byte[] msg) {
    int headSize = 0, msgSize = 0;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try {
      headSize = (in.read()<<8); headSize += in.read();
      msgSize = (in.read()<<8); msgSize += in.read();
      // The body is read into the start of buffer and then copied into msg after headSize bytes,
      // which the caller fills beforehand; msg needs headSize + msgSize bytes.
      new DataInputStream(in).readFully(buffer,0,msgSize);
      for(int i=headSize; i<headSize+msgSize; i++) {
        msg[i] = buffer[i-headSize];
      }
      baos.write(msg,0,headSize+msgSize);
    }catch(Exception e) {
    }
    // Exceptions are swallowed, so a failure before the write yields an empty array.
    return baos.toByteArray();
  }
}
