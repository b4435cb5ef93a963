/*
 * Displays a scrollable help text with inline tags, keeping all state in static fields so that
 * only one document is open at a time. loadHelp reads a resource as text, and initialize wraps it
 * into at most 256 lines, stored as start and end offsets in lineRanges; initialize must run
 * before main or draw. main turns converted key codes into page, section or numbered-marker jumps
 * by changing topLine. draw renders one page from that topLine, applying bold, colour, rule and
 * spacing tags, and then draws a proportional scroll bar beside the text.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GmodeHelp {

    private static Font font;
    private static String helpText;
    private static int areaWidth;
    private static int areaHeight;
    private static int lineHeight;
    private static int linesPerPage;
    private static int topLine;
    private static short[] shortBuffer = null;
    /**
     * Holds pairs of (start, exclusive end) character offsets, one pair per wrapped line, for up
     * to 256 lines; because the offsets are cast to short, they must be below 32768.
     */
    private static short[] lineRanges = new short[256 * 2];
    private static int lineCount;
    private static int baseColor;
    /**
     * Colour slots chosen by the <Cn> tag: slot 0 is the default, and n must be 0 to 3.
     */
    private static int[] fontColors = new int[4];
    private static int colorIndex;

    private static boolean boldOn = false;
    private static int scrollX;
    private static int scrollY;
    private static int scrollWidth;
    private static int scrollHeight;
    private static int scrollTrackColor;
    private static int scrollThumbColor;

    private static Image[] images = null;
    /**
     * Scratch buffer for the text after '<'. A tag must end with '>' within 20 characters;
     * otherwise pos is not advanced past it and its letters are handled as ordinary text.
     */
    private static char[] tagChars = new char[20];

    public static void setBaseColor(int rgb) {
        baseColor = rgb;
    }

    public static void setFontColor(int rgb) {
        for (int i = 0; i < fontColors.length; i++) {
            fontColors[i] = rgb;
        }
    }

    public static void setFontColor(int rgb, int rgb0, int rgb1, int rgb2) {
        fontColors[0] = rgb;
        fontColors[1] = rgb0;
        fontColors[2] = rgb1;
        fontColors[3] = rgb2;
    }

    /**
     * Uses areaWidth and areaHeight, so it only places the bar correctly after initialize; it sets
     * a 4-pixel bar in the base and default text colours.
     */
    public static void initScrollBar() {
        setScrollBarColor(baseColor, fontColors[0]);
        setScrollBarArea(areaWidth, 0, 4, areaHeight);
    }

    public static void setScrollBarColor(int trackRGB, int thumbRGB) {
        scrollTrackColor = trackRGB;
        scrollThumbColor = thumbRGB;
    }

    public static void setScrollBarArea(int x, int y, int width, int height) {
        scrollX = x;
        scrollY = y;
        scrollWidth = width;
        scrollHeight = height;
    }

    public static void setImage(int num, Image img) {
    }

    public static void reset() {
        topLine = 0;
    }

    public static boolean isMoveUp() {
        if (topLine > 0) {
            return true;
        }
        return false;
    }

    public static boolean isMoveDown() {
        // searchPage(lineCount, -1) is the top line of the last full page; it is -1 when the text
        // is shorter than a page, so the answer is then false.
        if (topLine < searchPage(lineCount, -1)) {
            return true;
        }
        return false;
    }

    // key values are the codes produced by Canvas.convertKeyCode
    public static int main(int key) {
        // Returns 1 when the view moved, so the caller knows to repaint, 2 for key 18, and 0
        // otherwise.
        int result = 0;
        boolean flag = false;
        switch (key) {
        // Keys 1..10 jump to markers <!0> to <!9>; for example, '1' gives tag 0 and '*' (10) gives
        // tag 9. Key 0 and the direction codes 12, 13 and 19 do nothing.
        case 1:
            flag = moveTag(0);
            break;
        case 2:
            flag = moveTag(1);
            break;
        case 3:
            flag = moveTag(2);
            break;
        case 4:
            flag = moveTag(3);
            break;
        case 5:
            flag = moveTag(4);
            break;
        case 6:
            flag = moveTag(5);
            break;
        case 7:
            flag = moveTag(6);
            break;
        case 8:
            flag = moveTag(7);
            break;
        case 9:
            flag = moveTag(8);
            break;
        case 10:
            flag = moveTag(9);
            break;
        case 14:
            flag = moveSection(-1);
            break;
        case 15:
            flag = moveSection(1);
            break;
        case 16:
            flag = movePage(-1);
            break;
        case 17:
            flag = movePage(1);
            break;
        case 18:
            result = 2;
            break;
        default:
            break;
        }
        if (flag) {
            result = 1;
        }
        return result;
    }

    public static void draw(Graphics g) {
        // The caller's font is restored afterward, so drawing help does not change later text
        // rendering.
        Font saveFont = g.getFont();
        g.setFont(font);

        drawText(g);

        drawScrollBar(g);

        g.setFont(saveFont);
    }

    public static void loadHelp(Object owner, String datfile,
            Font inFont, int inWidth, int inHeight, int inScrlWidth, int TextEncode) {

        // Drops the previous text before reading so that both copies are not held in memory at the
        // same time.
        helpText = null;
        System.gc();

        // Mode 0 decodes with the reader's default encoding; any other value reads UTF-16 through
        // readFileUnicode. Either reader returns null on failure, and initialize needs non-null
        // text.
        if (TextEncode == 0) {
            helpText = readFileSJIS(owner, datfile);
        } else {
            helpText = readFileUnicode(owner, datfile);
        }

        initialize(helpText, inFont, inWidth, inHeight, inScrlWidth);
    }

    protected static void initialize(String fileData, Font inFont,
            int inWidth, int inHeight, int inScrlWidth) {
        int pos, len;
        char ch;
        int start, width, height, lastPos, end, endpos, endwidth;
        int lastWin;
        boolean wrap;

        font = inFont;
        helpText = fileData;

        areaWidth = inWidth - inScrlWidth;
        areaHeight = inHeight;
        lineHeight = font.getHeight();
        // Each drawn line advances by lineHeight+1, hence the extra pixel: a 208-pixel area with a
        // 12-pixel font gives 208/13 = 16 lines.
        linesPerPage = areaHeight / (lineHeight + 1);

        lineCount = width = 0;

        height = lineHeight;
        start = 0;
        pos = 0;
        len = helpText.length();
        lastWin = 0;

    outerLoop:
        for (start = pos; pos < len;) {
            width = 0;
            height = lineHeight;
            start = pos;
            end = start;

        // Consumes characters until a newline, a word wrap or an overflow; end is the offset of
        // the current character and pos is the offset after it.
        innerLoop:
            for (; pos < len;) {
                lastPos = end;
                end = pos;
                ch = helpText.charAt(pos++);
                if (ch == '<') {
                    for (int i = 0; i < tagChars.length; i++) {
                        tagChars[i] = ' ';
                    }
                    for (int i = 0; i < tagChars.length; i++) {
                        tagChars[i] = helpText.charAt(pos + i);
                        if (tagChars[i] == '>') {
                            pos += i + 1;
                            break;
                        }
                    }
                    // Only the spacing tag's width is measured here: the hex digit in the third
                    // tag character adds 0-15 pixels, and any other value adds 12; for example,
                    // <SPA> adds 10. Other tags take no width.
                    switch (tagChars[0]) {
                    case 'S':
                        if ('0' <= tagChars[2] && tagChars[2] <= '9') {
                            width += (tagChars[2] - 0x30);
                        } else if ('A' <= tagChars[2] && tagChars[2] <= 'F') {
                            width += (tagChars[2] - 0x41) + 10;
                        } else {
                            width += 12;
                        }
                        break;
                    default:
                    }

                } else if (ch == '\n') {
                    // The newline stays inside the stored range, because pos has already moved
                    // past it.
                    break;
                } else {
                    width += font.charWidth(ch);
                }

                // wrap before a word that would not fit on this line
                if (ch == ' ' || ch == '/' ) {
                    // Measures the next word before it is placed. The width check runs before each
                    // character is added: with areaWidth 100 and a line at 80 after the space,
                    // 6-pixel letters bring the total to 86, 92 and 98, and the fourth letter
                    // finds 98 > 95 and ends the line after the space.
                    endwidth = width;
                    wrap = false;
                    for (endpos = pos; endpos < len;) {
                        ch = helpText.charAt(endpos++);
                        if (endwidth > areaWidth - 5) {
                            wrap = true;
                            break;
                        }
                        if (ch == ' ' || ch == '/' || ch == '\n' || ch == '<') {
                            break;
                        }
                        endwidth += font.charWidth(ch);
                    }
                    if (wrap) {
                        break;
                    }
                }
                // If a single run still overflows, pos goes back to end, so the character that
                // overflowed starts the next line.
                if (width > areaWidth) {
                    pos = end;
                    break;
                }
            }
            if (lineCount >= 256) {
                break;
            }
                lineRanges[lineCount * 2 + 0] = (short) start;
                lineRanges[lineCount * 2 + 1] = (short) pos;
                lineCount += 1;

        }


        // Default bar colours and placement in the scroll column to the right of the text; call
        // setScrollBarColor or setScrollBarArea afterward to change them.
        setScrollBarColor(0x808080, 0xffffff);
        setScrollBarArea(areaWidth, 0, inScrlWidth, areaHeight);

        // Every new document opens at its first line.
        reset();
    }



    protected static String readFileSJIS(Object owner, String datfile) {
        String result = null;
        StringBuffer sbuf = new StringBuffer();
        java.io.InputStreamReader in = null;
        try {
            int ch;
            System.gc();
            in = new java.io.InputStreamReader(owner.getClass().getResourceAsStream(datfile));
            while (true) {
                ch = in.read();
                if (ch < 0) {
                    break;
                }
                // Each decoded char is appended as is; -1 marks the end of the stream.
                sbuf.append((char) (ch & 0xffff));
            }
            in.close();
            in = null;
            System.gc();
            result = sbuf.toString();
            sbuf = null;
        } catch (java.lang.Exception e) {
            sbuf = null;
            if (in != null) {
                try {
                    in.close();
                } catch (java.lang.Exception e1) {
                }
            }
            sbuf = null;
        }
        System.gc();
        return result;
    }

    protected static String readFileUnicode(Object owner, String datfile) {
        String result = null;
        StringBuffer sbuf = new StringBuffer();
        java.io.DataInputStream in = null;

        try {
            in = new java.io.DataInputStream(owner.getClass().getResourceAsStream(datfile));
            boolean flag = false;
            int chh = 0, chl = 0, ch = 0;
            // The first two bytes are always consumed as a byte-order mark: FF FE selects
            // little-endian, and anything else selects big-endian without being kept as text.
            chh = in.read();
            chl = in.read();
            if (chh == 0xff && chl == 0xfe) {
                flag = false;
            } else {
                flag = true;
            }
            for (;;) {
                ch = in.read();
                if (ch < 0) {
                    break;
                }
                chh = ch;
                ch = in.read();
                if (flag) {
                    // Big-endian pairs form the char as high<<8 | low; for example, bytes 30 42
                    // give U+3042.
                    sbuf.append((char) (((chh & 0xff) << 8) | (ch & 0xff)));
                } else
                {
                    sbuf.append((char) (((ch & 0xff) << 8) | (chh & 0xff)));
                }
            }
            in.close();
            result = sbuf.toString();
            sbuf = null;
            in = null;
        }
        catch (java.lang.Exception e) {
            sbuf = null;
            if (in != null) {
                try {
                    in.close();
                } catch (java.lang.Exception e1) {
                }
            }
            sbuf = null;
        }

        System.gc();
        return result;
    }

    protected static boolean moveLine(int line) {
        // When the whole text fits on one page (searchPage(0,1) is -1), no scrolling is possible.
        if (searchPage(0, 1) < 0) {
            return false;
        }
        int lastTopLine = topLine;
        topLine += line;
        if (topLine < 0) {
            topLine = 0;
        }
        // Clamps to the top of the last page, so the final page is always full whenever the text
        // is longer than a page.
        if (searchPage(topLine, 1) < 0) {
            topLine = searchPage(lineCount, -1);
        }
        if (topLine != lastTopLine) {
            return true;
        }
        return false;
    }

    protected static boolean movePage(int page) {
        int line = searchPage(topLine, page);
        if (line < 0) {
            if (page >= 0) {
                line = searchPage(lineCount, -1);
            } else {
                line = 0;
            }
        }
        return moveLine(line - topLine);
    }

    /**
     * Steps line by line in the direction of dir and stops at a line containing "<!"; a dir of
     * magnitude n stops at the nth such line. Reaching either end stops the search, and each match
     * moves topLine even if a later match is not found.
     */
    protected static boolean moveSection(int dir) {
        int lastTopLine = topLine;
        int line, pos, start, end, ch, ch1;
        boolean searching = true;
        for (line = lastTopLine; searching;) {
            if (dir > 0) {
                line++;
            } else {
                line--;
            }
            if (line < 0 || line > lineCount - 1) {
                break;
            }
            start = lineRanges[line * 2 + 0];
            end = lineRanges[line * 2 + 1];
            for (pos = start; pos < end - 1; pos++) {
                ch = helpText.charAt(pos);
                ch1 = helpText.charAt(pos + 1);
                if (ch == '<' && ch1 == '!') {
                    topLine = line;
                    // A marker near the end cannot be the top line of a full page, so the view is
                    // clamped to the last page.
                    if (searchPage(topLine, 1) < 0) {
                        topLine = searchPage(lineCount, -1);
                    }
                    if (dir > 0) {
                        dir--;
                    }
                    if (dir < 0) {
                        dir++;
                    }
                    if (dir == 0) {
                        searching = false;
                    }
                    break;
                }
            }
        }
        if (topLine != lastTopLine) {
            return true;
        }
        return false;
    }

    /**
     * Scans every line for "<!" followed by the digit tag. The inner break only leaves the current
     * line, so when the marker appears on several lines, the last one sets topLine.
     */
    protected static boolean moveTag(int tag) {
        int lastTopLine = topLine;
        int line, pos, start, end, ch, ch1, ch2;
        boolean flag = true;
        for (line = 0; line < lineCount; line++) {
            start = lineRanges[line * 2 + 0];
            end = lineRanges[line * 2 + 1];
            flag = true;
            for (pos = start; pos < end - 2; pos++) {
                ch = helpText.charAt(pos);
                ch1 = helpText.charAt(pos + 1);
                ch2 = helpText.charAt(pos + 2);
                if (ch == '<' && ch1 == '!' && ch2 == '0' + tag) {
                    topLine = line;
                    if (searchPage(topLine, 1) < 0) {
                        topLine = searchPage(lineCount, -1);
                    }
                    flag = false;
                    break;
                }
            }
        }
        if (topLine != lastTopLine) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns topLine moved by order pages, or -1 if the result falls outside 0..lineCount-1;
     * order 0 returns the line unchanged. For example, (lineCount, -1) with 40 lines and 16 per
     * page gives 24.
     */
    protected static int searchPage(int topLine, int order) {
        if (order == 0) {
            return topLine;
        }
        topLine = topLine + linesPerPage * order;
        if (topLine < 0 || topLine >= lineCount) {
            topLine = -1;
        }
        return topLine;
    }


    protected static void drawText(Graphics g) {
        int cx, cy, cx2, cy2;
        cx = g.getClipX();
        cy = g.getClipY();
        cx2 = g.getClipWidth();
        cy2 = g.getClipHeight();
        // The clip limits drawing to the text column, so the scroll bar is not overdrawn; the
        // caller's clip is restored at the end.
        g.setClip(0, 0, areaWidth, areaHeight);

        g.setColor(baseColor);
        g.fillRect(0, 0, areaWidth, areaHeight);

        boldOn = false;

        colorIndex = 0;
        g.setColor(fontColors[colorIndex]);
        // Applies the previous line's bold and colour tags without drawing, so a style opened on
        // that line still shows at the top line; styles opened earlier than that line are not
        // carried over.
        drawTextLine(g, topLine - 1, 0, false);

        int y = 0, line, endLine;
        int yDiff;

        // The last page may be partly filled, so drawing stops at lineCount when a full page would
        // run past the end.
        endLine = searchPage(topLine, 1);
        if (endLine < 0) {
            endLine = lineCount;
        }

        for (line = topLine; line < endLine; line++) {
            yDiff = drawTextLine(g, line, y, true) + 1;
            y += yDiff;
        }

        g.setClip(cx, cy, cx2, cy2);
    }

    /**
     * Renders one stored line at height y and always returns lineHeight. With draw set to false,
     * bold and colour tags still change the shared state, while rules, spacing and characters are
     * skipped.
     */
    protected static int drawTextLine(Graphics g, int line, int y, boolean draw) {
        int pos;
        int height;
        int x;
        char ch;

        height = lineHeight;

        if (line < 0 || lineCount <= line) {
            return height;
        }

        int start, endpos;
        start = lineRanges[line * 2 + 0];
        endpos = lineRanges[line * 2 + 1];
        if (start >= endpos) {
            return height;
        }

        pos = start;
        x = 0;
        while (pos < endpos) {

            ch = helpText.charAt(pos++);
            if (ch == '<') {
                for (int i = 0; i < tagChars.length; i++) {
                    tagChars[i] = ' ';
                }
                for (int i = 0; i < tagChars.length; i++) {
                    tagChars[i] = helpText.charAt(pos + i);
                    if (tagChars[i] == '>') {
                        pos += i + 1;
                        break;
                    }
                }

                switch (tagChars[0]) {
                case '/':
                    switch (tagChars[1]) {
                    case 'B':
                        boldOn = false;
                        break;
                    case 'C':
                        colorIndex = 0;
                        g.setColor(fontColors[colorIndex]);
                        break;
                    }
                    break;
                case 'B':
                    switch (tagChars[1]) {
                    // Both <B> and tags starting "BR" turn bold on; </B> turns it off.
                    case '>':
                    case 'R':
                        boldOn = true;
                        break;
                    }
                    break;
                case 'C':
                    // The digit after C selects the colour slot directly; for example, <C2> uses
                    // fontColors[2].
                    colorIndex = tagChars[1] - '0';
                    g.setColor(fontColors[colorIndex]);
                    break;
                case 'H':
                    if (!draw) {
                        break;
                    }
                    switch (tagChars[1]) {
                    case 'R':
                        // <HR> draws a horizontal rule at half the line height across the text
                        // width.
                        g.drawLine(x + 1, y + lineHeight / 2, x + areaWidth - 2, y + lineHeight / 2);
                        break;
                    }
                    break;
                case 'S':
                    if (!draw) {
                        break;
                    }
                    switch (tagChars[1]) {
                    case 'P':
                        // Matches the width that initialize measured for the same tag, so the wrap
                        // points agree with what is drawn.
                        if ('0' <= tagChars[2] && tagChars[2] <= '9') {
                            x += tagChars[2] - 0x30;
                        } else if ('A' <= tagChars[2] && tagChars[2] <= 'F') {
                            x += (tagChars[2] - 0x41) + 10;
                        } else {
                            x += 12;
                        }
                        break;
                    }
                    break;
                default:
                }
                continue;
            }

            // Newline, carriage return and tab take no width. Bold is a second copy of the
            // character drawn one pixel to the right.
            if (ch != '\n' && ch != '\r' && ch != '\t' && draw) {
                g.drawChar(ch, x + 0, y, Graphics.TOP | Graphics.LEFT);
                if (boldOn) {
                    g.drawChar(ch, x + 1, y, Graphics.TOP | Graphics.LEFT);
                }
                x += font.charWidth(ch);
            }
        }
        return height;
    }


    protected static void drawTextKey(Graphics g, char ch, int x, int y) {
        if ('0' <= ch && ch <= '9') {
        	
        } else {
            switch (ch) {
            
            }
        }
    }

    protected static void drawImageRect(Graphics g, Image img, int x, int y, int w, int h, int sx, int sy) {
    }

    /**
     * The bar is drawn only when the text is longer than one page.
     */
    protected static void drawScrollBar(Graphics g) {
        int y1, y2;

        if (lineCount == 0) {
            return;
        }
        if (searchPage(0, 1) < 0) {
            return;
        }

        // The thumb spans topLine..topLine+linesPerPage scaled into the bar. With 40 lines, 16 per
        // page, topLine 24 and a 200-pixel bar, y1 = 200*24/40 = 120 and y2 = 200*40/40 = 200.
        y1 = Math.min(topLine, Math.max(lineCount - linesPerPage, 0));
        y1 = scrollHeight * y1 / lineCount;
        y2 = Math.min(topLine + linesPerPage, lineCount);
        y2 = scrollHeight * y2 / lineCount;


        g.setColor(scrollTrackColor);
        g.fillRect(scrollX, scrollY, scrollWidth, scrollHeight);

        g.setColor(scrollThumbColor);
        g.fillRect(scrollX, scrollY + y1, scrollWidth, y2 - y1);

    }
    
    protected static int getValue3Fig(char[] test, int order) {
    	return 0;
    }

}
