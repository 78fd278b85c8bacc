/*
 * Loads bitmaps from the APK assets or over HTTP, rescales them by the screen factors held in
 * Globe, and draws sprites and text onto a Canvas using anchor-based alignment. The asset and URL
 * loaders all end in createImage(Bitmap, ...), which builds a new bitmap sized according to
 * dpiFlag and paints the source into it through a scaling Matrix. The anchor constants are bit
 * flags meant to be combined with |. drawSprite and the drawString without a Paint share the
 * static paint, whose size and colour setPaintConfig sets. URL fetches share the static
 * getImageNum counter, which createImageByUrl resets before each fetch.
 */
package com.tordedex.cloud.platform.MyUIView;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.tordedex.cloud.platform.CocosMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具类，提供获取图片的方法
 * 
 */
public class ViewPublicLibrary {
	/**
	 * 用于居中对齐
	 */
	public static final int HCENTER = 1;
	/**
	 * 用于垂直居中对齐
	 */
	public static final int VCENTER = 2;
	/**
	 * 左端对齐
	 */
	public static final int LEFT = 4;
	
	/*画笔类*/
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 右端对齐
	 */
	public static final int RIGHT = 8;
	/**
	 * 与顶端对齐
	 */
	public static final int TOP = 16;
	/**
	 * 与底端对齐
	 */
	public static final int BOTTOM = 32;


	/*活动布局－加载中*/
	public static final int GAMELOADING_LAYER = 1003;
	/*活动布局－新手提示*/
	public static final int STARTTIP_LAYER = 1004;
	/*活动布局－确认支付*/
	public static final int PAY_LAYER = 1005;
	/*活动布局－改版检查*/
	public static final int UPDATE_LAYER = 1002;
	
	/**
	 * Node kinds; nothing in this class reads them.
	 */
	public enum NodeStyle{IMAGE,
		BUTTON,
		FONT,
		LINE,
		RECT,
		ARC,
		TEXT}//结点类型
	
	/**
	 * 设置画笔参数
	 * @param fontSize
	 * @param color
	 */
	public static void setPaintConfig(int fontSize,int color)
	{
		// Changes the shared paint, so it affects every later drawString call that takes no Paint,
		// until the next call here.
		paint.setTextSize(fontSize);
		paint.setColor(color);
		paint.setTypeface(Typeface.DEFAULT);
	}
	
	/**
	 * 功能说明：从apk中取出相应的图片资源
	 * 
	 * @param fileName
	 *            图片在apk包assets目录下的路径，通过它可以取出bitmap对象
	 * @return
	 */
	public static Bitmap getImageFromAssets(String fileName) {
		Bitmap image = null;
		// The lookup goes through the class loader with "/assets" prepended, so fileName is
		// expected to begin with "/", for example "/img/a.png".
		try (InputStream in = CocosMethods.activity.getClass().getResourceAsStream("/assets" + fileName)) {
			image = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when decoding fails or an IOException was caught.
		return image;
	}

	public static byte[] getImageInUrl(String url) throws Exception {
		System.out.println("url:11"+url);
		// Counts attempts for the retry check below, so callers must reset it first, as
		// createImageByUrl does.
		getImageNum++;
		byte[] data = null;
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection(); // 建立一个联接,请求对象
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");// 设置传送方向,即请求方式
		InputStream inStream = conn.getInputStream();
		// Only a 200 response is read; any other code leaves data null, which triggers a retry.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			data = readStream(inStream);
		}
		inStream.close();
		conn.disconnect();
		// 获取失败时重试，最多5次
		if(data==null&&getImageNum<5){
			data=getImageInUrl(url);
		}
		return data;
	}
	
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];// 字节数组的默认大小
		int len = 0;

		// Copies in 1024-byte chunks until read returns -1 at end of stream. Both streams are
		// closed, and toByteArray still works after ByteArrayOutputStream.close.
		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inputStream.close();
		return outStream.toByteArray();
	}
	
	public static int getImageNum=0;
	
	
	public static Bitmap createImageByUrl(String url, boolean isLandscape) {
		Bitmap image = null;
		byte[] imgByte = null;

		// 获取图片字节数组
		try {
			// Resets the shared attempt counter so this fetch gets its full five tries.
			getImageNum = 0;
			imgByte = getImageInUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (imgByte != null) {
			image =  BitmapFactory.decodeByteArray(imgByte, 0,
					imgByte.length);
		}
		
		// 生成位图
		if (image != null) {
			// Downloaded images always use ARGB_8888 and separate width and height scaling
			// (dpiFlag 3).
			return createImage(image, false, isLandscape, 3);
		} else {
			return null;
		}


	}
	
	public static Bitmap createImage(Bitmap tempImage,boolean isRgb565,boolean isLandscape,int dpiFlag)
	{
		
		// Target size is the source size times the chosen factor, truncated to int. With a 100x50
		// source, dpiFlag 1 and a width factor of 1.5, the result is 150x75. With dpiFlag 3 and a
		// height factor of 2, it is 150x100.
		int w = tempImage.getWidth();
		int h = tempImage.getHeight();
		
		float WidthScreen =Globe.scaleWidht;
		float HeightScreen =Globe.scaleHeight;
		
		// dpiFlag: 1 按宽度等比缩放，2 按高度等比缩放，3 宽高分别缩放
		if (isLandscape) {
			switch (dpiFlag) {
			case 3:
				w = (int)(w*Globe.landscapeScaleWidht);
				h = (int)(h*Globe.landscapeScaleHeight);
				WidthScreen = Globe.landscapeScaleWidht;
				HeightScreen = Globe.landscapeScaleHeight;
				break;
			case 1:
				w = (int)(w*Globe.landscapeScaleWidht);
				h = (int)(h*Globe.landscapeScaleWidht);
				WidthScreen = Globe.landscapeScaleWidht;
				HeightScreen = Globe.landscapeScaleWidht;
				break;
			case 2:
				w = (int)(w*Globe.landscapeScaleHeight);
				h = (int)(h*Globe.landscapeScaleHeight);
				WidthScreen = Globe.landscapeScaleHeight;
				HeightScreen = Globe.landscapeScaleHeight;
				break;
			// Any other flag in landscape keeps the source size but still scales the drawing by
			// the landscape factors.
			default:
				WidthScreen = Globe.landscapeScaleWidht;
				HeightScreen = Globe.landscapeScaleHeight;
				break;
			}

		}else {
			// There is no default here, so any other flag in portrait keeps the source size and
			// scales by Globe.scaleWidht and scaleHeight from the initialisation above.
			switch (dpiFlag) {
			case 3:
				w = (int)(w*Globe.scaleWidht);
				h = (int)(h*Globe.scaleHeight);
				WidthScreen = Globe.scaleWidht;
				HeightScreen = Globe.scaleHeight;
				break;
			case 1:
				w = (int)(w*Globe.scaleWidht);
				h = (int)(h*Globe.scaleWidht);
				WidthScreen = Globe.scaleWidht;
				HeightScreen = Globe.scaleWidht;
				break;
			case 2:
				w = (int)(w*Globe.scaleHeight);
				h = (int)(h*Globe.scaleHeight);
				WidthScreen = Globe.scaleHeight;
				HeightScreen = Globe.scaleHeight;
				break;
			}
		}
		System.out.println("w"+w+"|H:"+h);
		// 判断图片的类型
		Bitmap newbm = null;

		
		// 判断图片的类型，jpg类型不支持透明色，需要采用RGB_565渲染方式
		if (isRgb565) {
			newbm = Bitmap
					.createBitmap(w, h, Bitmap.Config.RGB_565);
		} else {

			newbm = Bitmap
					.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		}
			
		// 创建画布
		Canvas cv = new Canvas(newbm);
		// 创建画笔
		Paint paint = new Paint();
		Matrix matrix = new Matrix();

		// Scales the source from its top-left corner so that it fills the new bitmap of size w by
		// h.
		matrix.postScale(WidthScreen, HeightScreen);
		
		cv.drawBitmap(tempImage, matrix, paint);
		
		return newbm;
	}
	/**
	 * 生成Bitmap对象
	 * 
	 * 
	 * 
	 * @param fileName
	 *            图片在assets目录下的文件名
	 * @return 生成的图片对象
	 */
	
	public static Bitmap createImage(String fileName,boolean isLandscape) {
		// Removes one leading "/" because AssetManager.open takes paths relative to assets.
		if(fileName.substring(0, 1).equals("/")){
			fileName=fileName.substring(1, fileName.length());
		}
			Bitmap tempImage = null;
			InputStream in = null; // 图片的读取是通过流读取的
			// 获得AssetManager对象
			AssetManager am = CocosMethods.activity.getResources().getAssets();
			try {
				// 得到当前文件名称对应的输入流
				in = am.open(fileName);
				tempImage = BitmapFactory.decodeStream(in); // 从指定文件流中获取原来的图片操作

				// 关闭输入流
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			

			// Compares the last four characters exactly, so only a lowercase ".jpg" selects
			// RGB_565. ".JPG" and ".jpeg" use ARGB_8888.
			String extension = fileName.substring(fileName.length() - 4, fileName.length());

			// 判断图片格式是否为jpg
			boolean jpgFlag = false;
			if (extension.equals(".jpg")) {
				jpgFlag = true;
			}
			// Same as the three-argument overload, but with dpiFlag fixed at 3.
			return createImage(tempImage, jpgFlag, isLandscape, 3);

			
			
	}
	public static Bitmap createImage(String fileName,boolean isLandscape,int dpiFlag) {
		if(fileName.substring(0, 1).equals("/")){
			fileName=fileName.substring(1, fileName.length());
		}
			Bitmap tempImage = null;
			InputStream in = null; // 图片的读取是通过流读取的
			// 获得AssetManager对象
			AssetManager am = CocosMethods.activity.getResources().getAssets();
			try {
				// 得到当前文件名称对应的输入流
				in = am.open(fileName);
				tempImage = BitmapFactory.decodeStream(in); // 从指定文件流中获取原来的图片操作

				// 关闭输入流
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			

			String extension = fileName.substring(fileName.length() - 4, fileName.length());

			// 判断图片格式是否为jpg
			boolean jpgFlag = false;
			if (extension.equals(".jpg")) {
				jpgFlag = true;
			}
			return createImage(tempImage, jpgFlag, isLandscape, dpiFlag);

			
			
	}
	
	
	
	
	
	/**
	 * 旋转精灵
	 * 
	 * @param img
	 *            待旋转精灵
	 * @param angle
	 *            待旋转角度
	 * @param toX
	 *            在画布上 x的坐标
	 * @param toY
	 *            画布上的y坐标
	 */
	public static void drawRotateSprite(Canvas canvas,
			MySprite img, float angle, float toX, float toY) {

		// A null sprite throws, but a sprite with no bitmap is skipped silently.
		if (img == null) {
			throw new NullPointerException("Image Object is Null");
		}

		if (img.getBitMap() == null) {
			return;
		}

		// The result is that the unrotated top-left corner sits at (toX, toY) and the image turns
		// about its own centre. Odd sizes use the truncated integer half.
		Matrix matrix = new Matrix();

		// 图片中心点坐标
		int centerX = img.getBitMap().getWidth() / 2;
		int centerY = img.getBitMap().getHeight() / 2;

		/*
		 * 由于matrix.postRotate函数旋转时默认是以坐标(0、0)为圆心进行旋转的，为了达到绕图片中心点 旋转的目的，我们需要先把图片移到(0、
		 * 0)这个坐标点，然后进行旋转，然后再移到目标位置。
		 */
		// 设置把图片移到(0、 0)坐标点
		matrix.postTranslate(-centerX, -centerY);
		// 设置图片旋转
		matrix.postRotate(angle);
		// 设置要移到的目标位置
		matrix.postTranslate(toX + centerX, toY + centerY);
		// 根据以上设置去把图片绘制到画布上指定位置，这里画布可理解为手机屏幕哦
		canvas.drawBitmap(img.getBitMap(), matrix, null);
	}
	
	
	public static void drawSprite(MySprite sp,float x,
			float y,int anchor,Canvas canvas,boolean offset,boolean dpi){
		// 判断是否为空
		if (sp == null) {
			throw new NullPointerException("Image Object is Null");
		} 
		if(sp.getBitMap() == null){
			return;
		}
		// 按屏幕比例缩放坐标
		if (offset) {
			// Scaling happens before the anchor offsets, which then use the sprite's own width and
			// height.
			x*=Globe.scaleWidht ;
			y*=Globe.scaleHeight;
		}
		
		

		if (anchor == 0) {
			anchor = LEFT | TOP;
		}

		// RIGHT is checked before HCENTER, and BOTTOM before VCENTER, so when both are set the
		// edge wins. Example: a 40x20 sprite at (100, 200) with HCENTER|BOTTOM is drawn at (80,
		// 180).
		if ((anchor & RIGHT) != 0) {
			x -= sp.getWidth();
		} else if ((anchor & HCENTER) != 0) {
			x -= (sp.getWidth() / 2);
		}

		if ((anchor & BOTTOM) != 0) {
			y -= sp.getHeight();
		} else if ((anchor & VCENTER) != 0) {
			y -= (sp.getHeight() / 2);
		}
		
		// Left set on the shared paint, so dithering also stays on for later text drawn with it.
		paint.setDither(true); // 获取跟清晰的图像采样

		// 绘制实现
		canvas.drawBitmap(sp.getBitMap(), x, y, paint);
		
	}
	public static void drawString(Canvas canvas, String message,
			int x, int y, int anchor){

		if (anchor == 0) {

			anchor = LEFT | TOP;

		}

		// 垂直对齐
		int height = 0;
		// y is taken as the top of the text. Ascent is negative, so an ascent of -12 with y=10
		// gives a baseline of 22. BOTTOM subtracts the positive descent and raises the baseline.
		// VCENTER has no effect, and TOP wins over BOTTOM.
		if ((anchor & TOP) != 0) {
			height = paint.getFontMetricsInt().ascent;
			y = y - height;

		} else if ((anchor & BOTTOM) != 0) {
			height = paint.getFontMetricsInt().descent;
			y = y - height;

		}

		// 水平对齐
		int width = (int) paint.measureText(message);
		// Unlike drawSprite, HCENTER is checked before RIGHT. width >> 1 halves the width: 81
		// gives 40.
		if ((anchor & HCENTER) != 0) {
			x = x - (width >> 1);

		} else if ((anchor & RIGHT) != 0) {

			x = (int) (x - paint.measureText(message));
		}

		canvas.drawText(message, x, y, paint);

	
		
	}

	
	public static void drawString(Canvas canvas,Paint painter, String message,
			int x, int y, int anchor){

		if (anchor == 0) {

			anchor = LEFT | TOP;

		}

		// 垂直对齐
		int height = 0;
		if ((anchor & TOP) != 0) {
			height = painter.getFontMetricsInt().ascent;
			y = y - height;

		} else if ((anchor & BOTTOM) != 0) {
			height = painter.getFontMetricsInt().descent;
			y = y - height;

		}

		// 水平对齐
		int width = (int) painter.measureText(message);
		if ((anchor & HCENTER) != 0) {
			x = x - (width >> 1);

		} else if ((anchor & RIGHT) != 0) {

			x = (int) (x - painter.measureText(message));
		}

		// These settings remain on the caller's Paint after the call.
		painter.setFakeBoldText(true);
		painter.setStrokeWidth(2);
		canvas.drawText(message, x, y, painter);

	
		
	}
}
