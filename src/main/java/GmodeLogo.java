/*
 * Shows a loading screen: a black background, horizontal colour bands, a white bitmap drawn from
 * run lengths, and a progress bar below it. init stores the screen centre and the number of steps,
 * and it must run before draw, since the percentage divides by totalSteps. draw repaints only the
 * parts whose flag is cleared: countUp clears the progress flag after advancing the count, and
 * resume clears both flags so the whole screen is drawn again.
 */
import javax.microedition.lcdui.Graphics;

public class GmodeLogo {

    // run lengths per row, alternating skip/draw; 0 resets to skip, -1 ends the row
    static final byte[] logoData = new byte[]{
            0,7,15,47,4,15,-1, 0,5,17,47,4,15,-1
            , 0,3,19,47,4,15,-1, 0,2,9,16,4,2,3,2,3,7,5,9,5,2,4,4,6,5,-1
            , 0,1,8,18,4,1,4,1,5,4,9,5,8,1,4,2,9,4,-1
            , 0,1,7,19,16,2,11,3,14,1,12,2,-1
            , 7,5,9,1,4,1,16,1,5,3,5,2,5,3,6,1,4,4,5,1,-1
            , 7,5,9,1,4,1,5,1,4,2,4,1,4,5,4,1,5,5,4,1,4,6,4,1,-1
            , 7,5,9,1,4,1,4,2,3,3,4,1,4,5,4,1,5,5,4,1,14,1,-1
            , 8,19,4,2,3,3,4,1,4,5,4,1,5,5,4,1,14,1,-1
            , 0,1,8,7,5,5,5,2,3,3,4,1,4,5,4,1,5,5,4,1,4,11,-1
            , 0,2,19,5,4,2,4,2,4,2,5,3,4,2,6,3,5,1,5,5,4,1,-1
            , 0,3,18,5,4,2,4,2,4,3,11,2,14,2,12,2,-1
            , 0,5,16,5,4,2,4,2,4,4,9,4,13,3,10,3,-1
            , 0,8,13,5,4,2,4,2,4,6,5,8,6,1,4,4,8,4,-1
    };


    static int centerX, centerY, totalSteps;
    static int progressCount;
    static boolean logoDrawn, progressDrawn;

    GmodeLogo() {
    }

    static void init(Canvas c, int totalSteps) {
        init(c.getWidth(), c.getHeight(), totalSteps);
    }

    static void init(int width, int height, int totalSteps) {
        setSize(width, height);
        GmodeLogo.totalSteps = totalSteps;
    }

    static void draw(Graphics g) {

        // The logo is drawn once; later calls only update the progress bar until resume is called.
        if (logoDrawn == false) {
            drawLogo(g, centerX, centerY);
            logoDrawn = true;
        }
        if(progressDrawn == false) {
            drawProgress(g);
            progressDrawn = true;
        }
    }

    static void resume() {
        logoDrawn = false;
        progressDrawn = false;
    }

    static void countUp() {
        progressCount++;
        progressDrawn = false;
    }

    static void setSize(int width, int height) {
        centerX = width / 2;
        centerY = height / 2;
    }



    /**
     * Resets any translation, so all drawing uses screen coordinates, and fills a 2cx by 2cy black
     * area.
     */
    static void drawLogo(Graphics g, int cx, int cy) {
        int ix = 0, iy = 0;


        g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
        g.setColor(0);
        g.fillRect(0, 0, cx * 2, cy * 2);
        // Runs for i = 0, 2, ..., 10, drawing pairs of full-width lines that move inward from
        // cy-16 and cy+6, with colours that grow brighter as i increases.
        for (int i = 0; i < 12; i += 2) {
            g.setColor((60 * (i + 1) / 12), (100 * (i + 1) / 12), (255 * (i + 2) / 13));
            g.drawLine(ix - 0 * i, cy - 16 + i, ix + cx * 2 - 0 * i, cy - 16 + i);
            g.drawLine(ix + 0 * i, cy + 22 - 2 * 8 - i, ix + cx * 2 - 0 * i, cy + 22 - 2 * 8 - i);
            g.setColor(20, (40 * (i + 1) / 12), (80 * (i + 1) / 12));
            g.drawLine(ix - 0 * i, cy - 15 + i, ix + cx * 2 - 0 * i, cy - 15 + i);
            g.drawLine(ix + 0 * i, cy + 22 - 2 * 8 + 1 - i, ix + cx * 2 - 0 * i, cy + 22 - 2 * 8 + 1 - i);
        }
        // Places the bitmap's top-left corner 44 pixels left of and 12 pixels above the centre.
        drawLogoSub(g, logoData, cx - 44, cy - 12);
    }

    /**
     * Each row starts at xx, and y moves down one pixel per -1. Drawn runs are white horizontal
     * lines whose length is the run value. The skip/draw state is not reset at a row end, so only
     * a 0 forces the next value to be a skip.
     */
    static void drawLogoSub(Graphics g, byte[] data, int xx, int yy) {
        int x = xx, y = yy;
        boolean flag = false;
        for (int i = 0; i < data.length; i++) {
            for (; data[i] != -1; i++) {
                if (data[i] == 0) {
                    flag = false;
                    i++;
                }
                if (flag == true) {
                    g.setColor(0x00ffffff);
                    g.drawLine(x, y, x + data[i] - 1, y);
                    flag = false;
                } else {
                    flag = true;
                }
                x += data[i];
            }
            x = xx;
            y++;
        }
    }

    static void drawProgress(Graphics g) {
        // For example, 3 of 12 steps gives 3*100/12 = 25.
        int percentage = progressCount * 100 / totalSteps;
        drawProgress(g, centerX, centerY, percentage);
    }

    /**
     * The bar sits 38 pixels below the centre, starting 10 pixels from the left and spanning the
     * width minus 20.
     */
    static void drawProgress(Graphics g, int cx, int cy, int percentage) {
        final int lx = 10, ly = 3;

        g.setColor(0x664444);
        g.fillRect(lx, cy + 38, cx * 2 - lx * 2, ly);
        g.setColor(0x4488aa);
        g.drawRect(lx - 1, cy + 38, cx * 2 - lx * 2, ly);
        g.setColor(0x6666ff);
        // The fill is scaled to the percentage, less one pixel: on a 176-pixel screen the bar is
        // 156 wide, and 25% fills 156*25/100-1 = 38 pixels.
        g.fillRect(lx, cy + 39, (cx * 2 - lx * 2) * percentage / 100 - 1, 2);
    }

}
