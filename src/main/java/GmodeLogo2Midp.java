/*
 * Draws the startup logo and a progress indicator on a MIDP Graphics through the GmodeLogo base,
 * repainting only what changed. The first draw call records the Graphics translation as the origin
 * and marks logo and progress as undrawn. set and setCounter mark the progress dirty, and draw
 * paints whatever is dirty and reports whether it painted anything. clear and clear2 paint the
 * whole screen black in absolute coordinates, then put back the recorded origin and the caller's
 * clip.
 */
import javax.microedition.lcdui.Graphics;

/**
 * ゲームロゴ表示JAVAクラス（MIDP canvas用）
 */
public class GmodeLogo2Midp extends GmodeLogo {


/* ########## 状態 ########## */
  private static int initialized = 0;
  static int originX;			// MIDP座標原点x
  static int originY;			// MIDP座標原点y
  private static int redrawFlag;	// 再描画指示フラグ


/* ########## 画面クリア ########## */

    public static void clear(Graphics g)
    {
        // The clip is read before the translation is reset so that it can be put back at the end.
        int x = g.getClipX();
        int y = g.getClipY();
        int width = g.getClipWidth();
        int height = g.getClipHeight();

        // 原点座標リセット、Clip矩形リセット
        g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
        g.setClip(0, 0, PlatformJ.screenWidth, PlatformJ.screenHeight);

        // Color 0 is black, and the fill covers the full screen because the translation is zero
        // and the clip is the whole screen at this point.
        g.setColor(0);
        g.fillRect(0, 0, PlatformJ.screenWidth, PlatformJ.screenHeight);

        // The translation is zero here, so this lands exactly on the origin saved by the first
        // draw call.
        g.translate(originX, originY);
        g.setClip(x, y, width, height);
    }

    static public void clear2(Graphics g, Canvas c)
    {
        int x = g.getClipX();
        int y = g.getClipY();
        int width = g.getClipWidth();
        int height = g.getClipHeight();

        // 原点座標リセット、Clip矩形リセット
        g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
        g.setClip(0, 0, PlatformJ.screenWidth, PlatformJ.screenHeight);

        g.setColor(0);
        g.fillRect(0, 0, PlatformJ.screenWidth, PlatformJ.screenHeight);

        g.translate(originX, originY);
        g.setClip(x, y, width, height);
    }

/* ########## 再描画 ########## */

    static public int draw(Graphics g, int f, int total) {
	boolean any_draw = false;
	// Screen size is fetched lazily, since a zero width means PlatformJ has not measured the
	// screen yet.
	if (PlatformJ.screenWidth == 0) {
	    PlatformJ.getPlatformID();
	}

	/* 初回の表示時 */
	if (initialized == 0) {
	    // 原点座標退避
	    originX = g.getTranslateX();
	    // Here only the first call records the origin and clears logoDrawn and progressDrawn, so
	    // the logo is drawn once and later calls draw the progress when set changes it.
	    originY = g.getTranslateY();
	    GmodeLogo.logoDrawn = false;
	    GmodeLogo.progressDrawn = false;
            initialized = 1;
	}

 	GmodeLogo.setSize(PlatformJ.screenWidth, PlatformJ.screenHeight);
	set(f, total);

	// 高速化処理で、原点以外の平行移動
	if (GmodeLogo.logoDrawn && GmodeLogo.progressDrawn) {
	    // Each translate subtracts the current translation, so the result is absolute: PlatformJ's
	    // offset once both parts are drawn, and zero otherwise.
	    g.translate(PlatformJ.offsetX - g.getTranslateX(),
			PlatformJ.offsetY - g.getTranslateY());
	} else {
	    g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
	}
	// 描画実行。ただし高速化処理で、既に描画済みのものは描画しない
	if (!GmodeLogo.logoDrawn) {
	    drawLogo(g, GmodeLogo.centerX, GmodeLogo.centerY);
	    GmodeLogo.logoDrawn = true;
	    any_draw = true;
	}
	if (!GmodeLogo.progressDrawn) {
	    GmodeLogo.drawProgress(g);
	    GmodeLogo.progressDrawn = true;
	    any_draw = true;
	}
	// Returns 1 if the logo or the progress was painted on this call, and 0 if nothing was dirty.
	return any_draw ? 1 : 0;
    }

    static public void draw(Graphics g) {
	// Passing -1 for both keeps the current count and total, so only parts already marked dirty
	// are drawn.
	draw(g, -1, -1);
    }

    static public void set(int f, int total) {
        if (total != -1) {
	    GmodeLogo.totalSteps = total;
	}
	// -1 means leave unchanged, and the progress is marked dirty only on a real change: with the
	// count at 3, set(3, 10) stores the total but causes no progress redraw.
	if ((f != -1) && (GmodeLogo.progressCount != f)) {
	    GmodeLogo.progressCount = f;
	    GmodeLogo.progressDrawn = false;
	}
    }

    static public void resume() {
	GmodeLogo2Midp.setRedrawFlag(1);
	GmodeLogo.resume();
    }

    static public void setRedrawFlag(int f){
	redrawFlag = f;
    }

    static public int getRedrawFlag(){
	return redrawFlag;
    }

    static public void setCounter(int c)
    {
        GmodeLogo.progressCount = c;
	// Unlike set, this marks the progress dirty even when the count is unchanged.
	GmodeLogo.progressDrawn = false;
    }

    static public int getCounter()
    {
        return GmodeLogo.progressCount;
    }

    static void drawLogo(Graphics g, int ofs_x, int ofs_y) {
	// The clip is widened to the full screen so that a smaller clip left by an earlier paint
	// cannot cut off the logo.
	g.setClip(0, 0, PlatformJ.screenWidth, PlatformJ.screenHeight); // for MIDP
	GmodeLogo.drawLogo(g, ofs_x, ofs_y);
    }

}
