/*
 * Measures the screen and identifies the handset for the rest of the program, keeping the results
 * in static fields. getPlatformID creates a throwaway canvas to read the display size and derives
 * offsets that center a 128 by 130 area. It sets platformType to 1 when the platform name contains
 * a listed name, and to 2 otherwise.
 */
import javax.microedition.lcdui.Graphics;

/**
 * プラットフォーム情報のJAVAクラス for MIDP
 */
public class PlatformJ {
	
	//ディスプレイサイズの幅。
  static int screenWidth;


	//ディスプレイサイズの高さ。
  static int screenHeight;
  static int offsetX;
  static int offsetY;

	//どのプラットフォームかをフラグで把握。
	public static int platformType;
  static String platformName;

  static int platformFlag = 0;

	private static final String[] knownPlatforms = {
		"Nokia7650",
	};


	PlatformJ() {
		getPlatformID();
	}
	
	//その時点でのスクリーンサイズとプラットフォームを取得
	static void getPlatformID() {

    javax.microedition.lcdui.Canvas canvas = new Canvas() {
      protected void paint3(Graphics g) {}
    } ;

    // A null property falls back to a fixed name, so platformName is never null below.
    String platform = System.getProperty("microedition.platform");
    if (platform == null) {
      platform = "T720";
    }
    if ("microJBlend emulator".equals(platform)) {
      screenWidth = canvas.getWidth();
      screenHeight = canvas.getHeight();
      // Centers a 128-pixel-wide area: a width of 176 gives 24, and a screen narrower than 128
      // gives a negative offset.
      offsetX = (screenWidth-128) / 2;
    } else {    //エミュレータ以外
      screenWidth = canvas.getWidth();
      screenHeight = canvas.getHeight();
      offsetX = (screenWidth-128) / 2;
    }
    System.gc();
    if (screenHeight > 130) {
      // Centers a 130-pixel-high area, so a height of 208 gives 39.
      offsetY = (screenHeight-130) / 2;
    } else {
      offsetY = 0;
    }

    platformType=2;//未知なら初期値を設定
    platformName = platform;
    if (platformName == null) {
      return;
    }

    for (int i = 0; i < knownPlatforms.length; i++) {
      if (platformName.indexOf(knownPlatforms[i]) >= 0) {
        platformType=1;
        break;
      }
    }
  }

}
