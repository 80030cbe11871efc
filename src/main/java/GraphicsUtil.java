/*
 * Static drawing helpers that set the color and clip before each fill or outline, so the clip
 * stays narrowed afterwards until resetClip or another setClip call widens it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 画图工具类
 */
public final class GraphicsUtil {

	/**
	 * 填充矩形颜色
	 */
	public static void fillRectColor(Graphics g2d,int color,int x,int y,int w,int h){
		g2d.setColor(color);
		g2d.setClip(x,y,w,h);
		g2d.fillRect(x,y,w,h);
	}
	
	public static void drawRectFrame(Graphics g2d,int color,int x,int y,int w,int h){
		g2d.setColor(color);
		// drawRect covers w+1 by h+1 pixels, so the clip is widened past the shape to keep its
		// right and bottom edges from being cut off.
		g2d.setClip(x,y,w+5,h+5);
		g2d.drawRect(x,y,w,h);
	}
	
	/**
	 * 清屏
	 */
	public static void clearScreen(Graphics g2d,int color){
		fillRectColor(g2d,color,0,0,176,220);
	}	
	
	public static void resetClip(Graphics g){
		g.setClip(0,0,176,220);
	}
}
