/*
 * Lays out and pages text. setText turns a source string into rows, either by splitting at '*'
 * markers or by wrapping to a pixel width, and stores the drawing origin. drawText then shows up
 * to linesPerPage rows starting at firstRow, one and a half line heights apart. prevRow and
 * nextRow move firstRow within bounds and can leave auto-scroll on, so that each later drawText
 * steps again until stopScroll. firstRow is static, so every instance shares one scroll position.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Holds text split into rows and shows linesPerPage of them, starting at row firstRow.
 */
public final class TextPager {
	 private int drawX = 0;
	 private int drawY = 0;
	 private int drawWidth = 0;
	 public static int firstRow = 0;
	 private int rowCount = 0;
	 private int linesPerPage = 0;
	 /**
	  * Record the last prevRow or nextRow call so that drawText can repeat it each frame.
	  */
	 private boolean scrolling = false;
	 private boolean scrollUp = false;
	 private String[] rows = null;
	 public int charWidth = 0;
	 public int lineHeight = 0;
	 private int halfCharWidth = 0;
	 private int halfLineHeight = 0;
	 private Font font = null;
	 private Vector tempList = null;
	 private StringBuffer buffer = null;

	 private TextPager(Font f) {
	  if (f == null) {
	   this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	  } else {
	   this.font = f;
	  }
	  this.lineHeight = this.font.getHeight();
	  // Measured on one fixed character and used by countRows as the width of every character.
	  this.charWidth = this.font.charWidth('\u811a');
	  this.halfCharWidth = this.charWidth >> 1;
	  this.halfLineHeight = this.lineHeight >> 1;
	 }

	 public TextPager() {
	  this(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	 }

	 public final void applyFont(Graphics gc) {
	  gc.setFont(this.font);
	 }

	 private int textWidth(String text) {
	  return this.font.stringWidth(text);
	 }

	/**
	 * Rows are one and a half line heights apart: a 12-pixel font gives 18-pixel rows, the same
	 * spacing drawText uses.
	 */
	public final int getRowHeight() {
		return this.halfLineHeight + this.lineHeight;
	}

	/**
	 * Integer division, so an area shorter than one row gives 0.
	 */
	public final int getRowsInHeight(int areaLength) {
		return areaLength / (this.lineHeight + this.halfLineHeight);
	}

	 /**
	  * Counts every character as 1.5 charWidth wide and rounds up. With width 131 and charWidth
	  * 12, 131/18 = 7 characters per row; 20 characters give 20/7 = 2, and since 14 < 20 the count
	  * becomes 3. areaWidth below 1.5 charWidth makes charsPerLine 0, and the division throws
	  * ArithmeticException.
	  */
	 public final int countRows(String source, int areaWidth) {
	  int count = 0;
	  int charsPerLine = areaWidth / (this.charWidth + this.halfCharWidth);
	  count = source.length() / charsPerLine;
	  if (areaWidth
	    / (this.charWidth + this.halfCharWidth)
	    * count < source.length()) {
	   count++;
	  }
	  return count;
	 }

	 // Splits at '*' markers; text after the last marker is not kept.
	 private String[] splitByStar(String source) {
	  // Counting the markers first sizes the array exactly. Each '*' then closes the text gathered
	  // since the one before it, so "a**b*" gives {"a", "", "b"}.
	  int starCount = 0;
	  char[] chars = source.toCharArray();
	  this.buffer = new StringBuffer();
	  for (int i = 0; i < chars.length; i++)
	   if (chars[i] == '*')
	    starCount++;
	  String[] segments = new String[starCount];
	  int index = 0;
	  for (int i = 0; i < chars.length; i++) {
	   if (chars[i] == '*') {
	    segments[index] = this.buffer.toString();
	    this.buffer.delete(0, this.buffer.length());
	    index++;
	   } else {
	    this.buffer.append(chars[i]);
	   }
	  }
	  this.buffer = null;
	  System.gc();
	  return segments;
	 }

	 /**
	  * Grows the current line from startPos and measures it with substringWidth. A line closes at
	  * a '*' (which is skipped), at the last character (kept without measuring), or at the first
	  * character that makes width reach maxWidth, which then starts the next line. With maxWidth
	  * 131 and 12-pixel characters, 11 characters measure 132, so the line keeps 10. An empty
	  * source gives an empty array.
	  */
	 public final String[] wrapText(String source, int maxWidth) {
	  int startPos = 0;
	  int width = 0;
	  int totalLen = source.length();
	  int lineEnd = 0;
	  this.tempList = new Vector();
	  for (int i = 0; i < totalLen; i++) {
	   boolean lineReady = false;
	   if (i == totalLen - 1 && source.charAt(i) != '*') {
	    lineEnd = i + 1;
	    lineReady = true;
	   } else if (source.charAt(i) == '*') {
	    lineEnd = i;
	    lineReady = true;
	   } else {
	    width = this.font.substringWidth(source, startPos, i
	      - startPos + 1);
	    if (width >= maxWidth) {
	     lineEnd = i;
	     lineReady = true;
	    }
	   }
	   if (lineReady) {
	    this.tempList.addElement(source.substring(startPos, lineEnd));
	    if (lineEnd < totalLen
	      && source.charAt(lineEnd) == '*') {
	     startPos = lineEnd + 1;
	    } else {
	     startPos = lineEnd;
	    }
	   }
	  }
	  String[] separated = new String[this.tempList.size()];
	  this.tempList.copyInto(separated);
	  this.tempList = null;
	  System.gc();
	  return separated;
	 }

	 public final void setText(String source, int x, int y, int areaWidth,
	   int visibleRows, boolean byStar) {
	  this.drawX = x;
	  this.drawY = y;
	  this.drawWidth = areaWidth;
	  if (byStar) {
	   this.rows = this.splitByStar(source);
	  } else {
	   this.rows = this.wrapText(source, this.drawWidth);
	  }
	  firstRow = 0;
	  this.rowCount = this.rows.length;
	  // Capped at the row count: a text that fits shows every row, and drawArrows then draws
	  // nothing.
	  this.linesPerPage = visibleRows >= this.rows.length ? this.rows.length
	    : visibleRows;
	  System.gc();
	 }

	 public final void drawText(Graphics gc, int align) {
	  GraphicsUtil.resetClip(gc);
	  for (int i = 0; i < this.linesPerPage; i++) {
	   if (firstRow + i < this.rowCount) {
	    switch (align) {
	    case 0: // left
	     gc.drawString(this.rows[firstRow + i], this.drawX,
	       this.drawY + (this.halfLineHeight + this.lineHeight)
	       * i, Graphics.TOP | Graphics.LEFT);
	     break;
	    case 1: // right
	     gc.drawString(this.rows[firstRow + i], this.drawX
	       + (this.drawWidth - this.textWidth(this.rows[firstRow+ i])), this.drawY
	       + (this.halfLineHeight + this.lineHeight)
	       * i, Graphics.TOP | Graphics.LEFT);
	     break;
	    // The shift binds after the subtraction, so the row is offset by half the leftover width;
	    // a 60-pixel row in width 131 starts 35 pixels in.
	    case 2: // center
	     gc.drawString(this.rows[firstRow + i], this.drawX
	       + (this.drawWidth - this.textWidth(this.rows[firstRow+ i]) >> 1), this.drawY
	       + (this.halfLineHeight + this.lineHeight)
	       * i, Graphics.TOP | Graphics.LEFT);
	     break;
	    default:
	     break;
	    }
	   }
	  }
	  // Auto-scroll moves one row per drawText call and stops moving at either end, because
	  // prevRow and nextRow bound firstRow.
	  if (this.scrolling) {
	   if (this.scrollUp) {
	    this.prevRow(true);
	   } else
	    this.nextRow(true);
	  }
	 }

	 public final void drawClipped(Graphics gc, String text, int x, int y,
	   int anchor) {
	  // The anchor bits are turned into a top-left point.
	  if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
	   x -= this.textWidth(text);
	  } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
	   x -= this.textWidth(text) >> 1;
	  }
	  if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
	   y -= this.lineHeight;
	  } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
	   y -= this.lineHeight >> 1;
	  }
	  // Replaces any earlier clip with the full 176 width, two line heights tall from the text's
	  // top.
	  gc.setClip(0, y, 176, this.lineHeight << 1);
	  gc.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	 }

	 public final void drawArrows(Graphics gc, int x, int y, int style) {
	  if (this.linesPerPage >= this.rowCount) {
	   return;
	  }
	  if (style == 0) {
	   if (firstRow <= 0) {
	    gc.drawString(">>", x + 88 - 20, y,
	      Graphics.TOP | Graphics.HCENTER);
	   } else {
	    if (firstRow + this.linesPerPage >= this.rowCount) {
	     gc.drawString("<<", x - 88 + 20, y,
	       Graphics.TOP | Graphics.HCENTER);
	    } else {
	     gc.drawString(">>", x + 88 - 20, y,
	       Graphics.TOP | Graphics.HCENTER);
	     gc.drawString("<<", x - 88 + 20, y,
	       Graphics.TOP | Graphics.HCENTER);
	    }
	   }
	  } else {
	   // The first flag is set when rows lie above the page and the second when rows lie below it.
	   if (firstRow <= 0) {
		GameCanvas.drawPointers(gc, x, y, 0, false, true, false, false);
	   } else {
	    if (firstRow + this.linesPerPage >= this.rowCount) {
		 GameCanvas.drawPointers(gc, x, y, 0, true, false, false, false);
	    } else {
		 GameCanvas.drawPointers(gc, x, y, 4, true, true, false, false);
	    }
	   }
	  }
	 }

	 /**
	  * The direction and scroll flag update even when firstRow is already 0, so auto-scroll stays
	  * on at an end until stopScroll.
	  */
	 public final void prevRow(boolean scroll) {
	  if (firstRow > 0) {
	   firstRow--;
	  }
	  this.scrolling = scroll;
	  this.scrollUp = true;
	 }

	 public final void nextRow(boolean scroll) {
	  // Keeps firstRow at or below rowCount - linesPerPage, so the last page stays full.
	  if (firstRow + this.linesPerPage < this.rowCount) {
	   firstRow++;
	  }
	  this.scrolling = scroll;
	  this.scrollUp = false;
	 }

	 public final void stopScroll() {
	  this.scrolling = false;
	 }
	}
