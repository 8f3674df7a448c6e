/*
 * Holds one printable element (text, image, line or dotted line) with its position, size,
 * alignment and font settings, and works out the pixel width, height and wrapped row count used
 * for layout. Fonts are resolved lazily: getFont(Font) builds a font from the element's own
 * family, size and style, takes any unset part from the supplied default, and caches the result in
 * the font field, so later width and height calls reuse it. Lombok generates the plain accessors.
 */
package com.hd.supermarket.printer.selfprint;

import com.alibaba.fastjson.annotation.JSONField;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.util.Utils;

import java.awt.Font;
import java.awt.Point;

import lombok.Data;
import sun.font.FontDesignMetrics;

@Data
public class PrintBean {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_FIXED = 3;

    public static final int LARGE_FONT_SIZE = 16;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_LINE = 2;
    public static final int TYPE_DOTTED_LINE = 3;

    private boolean done;
    /**
     * 坐下角顶点
     */
    private Point start;
    /**
     * 右上角顶点
     */
    private Point end;
    /**
     * Kept out of JSON output, so only the family, size and style settings are serialized, not the
     * derived Font.
     */
    @JSONField(serialize = false)
    protected Font font;
    private int type;
    private String title;
    private String key;
    private String value;
    private int maxChar;
    private int width;
    private int height;
    private int imageWidth;
    private int imageHeight;
    private int fontStyle;
    private int align;
    private int hideText;
    private boolean print;
    private boolean printIfEmpth;
    private boolean wordWrap;
    private Integer rowStartIndex;
    private Integer rowEndIndex;
    private boolean matchFontSize;
    private int fontSize;
    private String fontFamily;
    public PrintBean() {
    }
    public PrintBean(String title, String value) {
        this.title = title;
        this.value = value;
    }

    /**
     * Returns the cached field only, which stays null until getFont(Font) has built a custom font.
     */
    protected Font getFont() {
        return this.font;
    }

    /**
     * An explicit width takes precedence, then the length of maxChar characters in the default
     * font; 0 when neither passes greaterZero.
     */
    public int getWidth(Font defaultFont) {
        if(Utils.greaterZero(this.getWidth())) {
            return this.getWidth();
        }else if(Utils.greaterZero(this.getMaxChar())) {
            return Common.getTextLength(defaultFont, this.getMaxChar());
        }
        return 0;
    }

    /**
     * A maxChar limit is measured in the default font, while an actual value is measured in this
     * element's own resolved font.
     */
    public int getFontValueWidth(Font defaultFont) {
        if(Utils.greaterZero(this.getMaxChar())) {
            return Common.getTextLength(defaultFont, this.getMaxChar());
        }
        return Utils.isEmpty(this.getValue())?0: Common.getTextLength(this.getFont(defaultFont), this.getValue());
    }

    /**
     * Each row is the default font's line height plus 2 pixels of spacing; a 15px line over 3 rows
     * gives 51.
     */
    public int getHeight(Font defaultFont, int width) {
        return (sun.font.FontDesignMetrics.getMetrics(defaultFont).getHeight() + 2) * this.getRowCount(defaultFont, width);
    }

    public int getRowHeight(Font defaultFont, int rowCount) {
        return (sun.font.FontDesignMetrics.getMetrics(defaultFont).getHeight() + 2) * rowCount;
    }

    /**
     * Without word wrap this is always 1 row; with wrap it is the value's pixel length divided by
     * width, rounded up: 250px in a 100px width is 2 full rows plus a remainder, so 3. Width must
     * be non-zero when wrapping.
     */
    public int getRowCount(Font defaultFont, int width) {
        Font font = this.getFont(defaultFont);
        int rows = 1;
        if(this.isWordWrap()) {
            int stringLength = Common.getTextLength(font, this.getValue());
            int fullRows = stringLength / width;
            int remainder = stringLength % width;
            rows = fullRows + (remainder > 0 ? 1: 0);
        }
        return rows;
    }

    /**
     * 获取打印bean的高度
     */
    public int getHeight(Font defaultFont) {
        // Single-line height measured with the element's own font, unlike getHeight(Font, int),
        // which uses the default font's metrics.
        return FontDesignMetrics.getMetrics(getFont(defaultFont)).getHeight() + 2;
    }

    public Font getFont(Font defaultFont) {
        if(this.font != null) {
            return this.font;
        }
        String fontFamily = this.getFontFamily();
        int fontSize = this.getFontSize();
        int fontStyle = this.getFontStyle();
        // Records whether the bean sets any font property of its own.
        boolean isNew = false;
        if(Utils.isEmpty(fontFamily)) {
            fontFamily = defaultFont.getName();
        }else {
            isNew = true;
        }
        if(Utils.greaterZero(fontSize)) {
            isNew = true;
        }else {
            fontSize = defaultFont.getSize();
        }
        if(Utils.greaterZero(fontStyle)) {
            isNew = true;
        }else {
            fontStyle = defaultFont.getStyle();
        }
        // A new Font is built and cached only when at least one property was set; otherwise the
        // default is returned uncached, so a later call with a different default follows that
        // default.
        if(isNew) {
            this.font = new Font(fontFamily, fontStyle, fontSize);
            return this.font;
        }else {
            return defaultFont;
        }
    }
}
