/*
 * Builds an image button whose background comes from an asset bitmap, a given bitmap or a URL
 * download. Its size and position are scaled by the screen factors held in Globe. Each create
 * factory constructs the button and then calls init, which records posScaleType from scaleType.
 * Sizes pass through scaleFactory, and positions pass through positionFactory and back through
 * positionReFactory; both pick their screen factors by isLandscape. Layout changes are posted with
 * runOnUiThread, so context must be an Activity, and touch handling swaps to the click texture
 * while the button is pressed.
 */
package com.tordedex.cloud.platform.MyUIView;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

@SuppressLint("AppCompatCustomView")
public class MyButton extends ImageButton {
	//变量----------------
	private int 			tag 			= 0;
	/**
	 * Normal background bitmap; onTouchEvent restores it on release and setSize() reads its pixel
	 * size.
	 */
	private Bitmap 		texture 		= null;
	private boolean 		isClick 		= false;
	private boolean 		isLandscape 	= true;
	/**
	 * Pressed-state bitmap; while null, a press changes alpha instead of swapping the background.
	 */
	private Bitmap 		clickTexture 	= null;
	
	/**
	 * Selects a branch of scaleFactory: 0 leaves sizes raw, 1 and 2 use one factor for both axes,
	 * 3 scales each axis by its own factor, 4 and 5 scale only width or only height.
	 */
	private int  		 scaleType 		= 3;
	/**
	 * Selects a branch of positionFactory and positionReFactory; init overwrites it with
	 * scaleType, so call setPosScaleType after init to make them differ.
	 */
	private int 		 posScaleType	 = 3;
	/**
	 * onTouchEvent reacts only while this is BUTTON, and no shown code assigns another value.
	 */
	private ViewPublicLibrary.NodeStyle style = ViewPublicLibrary.NodeStyle.BUTTON;
	
	/**
	 * Decides whether setSize builds RelativeLayout or FrameLayout parameters; they must match the
	 * parent's kind.
	 */
	private boolean inRelativeLayout = false;
	
	//公共变量------------
	
	public  float 		initX			= 0;
	/**
	 * Kept equal to the last value passed through setX and setY; getPositionXForFather reads
	 * these.
	 */
	public  float 		initY			= 0;
	public  int  		m_maskId		= 0;
	
	public  boolean 	canAddBtn 		= false;
	public  String 		btn_Name 		= ""; 
	/**
	 * Width after scaleFactory; the URL factories store the raw requested size here, and
	 * setTextureForUrl scales it later.
	 */
	private  float 		width 			= 0;
	private  float 		height 			= 0;
	protected Context 	context;
	/**
	 * Points to this button so that the anonymous Runnables, where this means the Runnable, can
	 * reach the view.
	 */
	private MyButton   m_Button	= null;
	/**
	 * Touch point inside the view at ACTION_DOWN, recorded only when a listener is set.
	 */
	public  float  		touchInitX = 0.0f;
	public  float  		touchInitY = 0.0f;
	//新建
	public MyButton(Context context){
		super(context);
		this.context = context;
		m_Button = this;
	}
	
	public MyButton(Context context,String texturename){
		super(context);
		this.context = context;
		m_Button = this;
		// The background is set before init runs, so init finds texture non-null and sizes the
		// button from it.
		setTexture(texturename);
	}
	
	public MyButton(Context context,String texturename, int scaleType ){
		super(context);
		this.context = context;
		m_Button = this;
		setTexture(texturename);
		this.scaleType = scaleType;
	}
	
	public MyButton(Context context,Bitmap texture, int scaleType ){
		super(context);
		this.context = context;
		m_Button = this;
		setTexture(texture);
		this.scaleType = scaleType;
	}
	
	public MyButton(Context context,String texturename, boolean isLandscape, int scaleType){
		super(context);
		this.context = context;
		m_Button = this;
		setTexture(texturename);
		this.isLandscape = isLandscape;
		this.scaleType = scaleType;
	}
	
	
	public MyButton(Context context,String texturename, boolean isLandscape){
		super(context);
		this.context = context;
		m_Button = this;
		setTexture(texturename);
		this.isLandscape = isLandscape;
	}
	
	public MyButton(Context context, String texturename, String clickname, int scaleType){
		super(context);
		this.context = context;
		m_Button = this;
		this.scaleType = scaleType;
		setTexture(texturename);
		// The click texture is only stored here; it becomes visible at the next ACTION_DOWN.
		setClickTexture(clickname);
	}
	
	public MyButton(Context context,  int width, int height, int scaleType){
		super(context);
		this.context = context;
		m_Button = this;
		this.scaleType = scaleType;
		// setSize(int, int) posts to the UI thread, so context must already be an Activity here.
		setSize(width,height);
	}
	
	public MyButton(Context context,  int width, int height, int scaleType,boolean isLandscape){
		super(context);
		this.context = context;
		m_Button = this;
		this.isLandscape = isLandscape;
		this.scaleType = scaleType;
		setSize(width,height);
	}
	
	
	//创建
	public static MyButton create(Context context ){
		MyButton node = new MyButton(context);
		node.init(context);
		return node;
	}
	public static MyButton create(Context context, String texturename ){
		MyButton node = new MyButton(context,texturename);
		node.init(context);
		return node;
	}
	public static MyButton create(Context context,String texturename, int scaleType){
		MyButton node = new MyButton(context,texturename, scaleType);
		node.init(context);
		return node;
	}
	public static MyButton create(Context context,Bitmap texture, int scaleType){
		MyButton node = new MyButton(context,texture, scaleType);
		node.init(context);
		return node;
	}
	
	public static MyButton create(Context context,String texturename, boolean isLandscape ,int scaleType){
		MyButton node = new MyButton(context,texturename, isLandscape, scaleType);
		node.init(context);
		return node;
	}

	
	/**
	 * Width and height are stored unscaled, skipping setSize, because no texture exists yet;
	 * setTextureForUrl applies the scaling once the download finishes.
	 */
	public static MyButton createForUrl(Context context,String url,  int w, int h,int scaleType){
		MyButton node = new MyButton(context);
		node.width = w;
		node.height = h;
		node.scaleType = scaleType;
		node.init(context);
		node.setTextureForUrl(url);
		return node;
	}
	
	public static MyButton createForUrlRelativeLayout(Context context,String url,  int w, int h,int scaleType){
		MyButton node = new MyButton(context);
		node.width = w;
		node.height = h;
		node.scaleType = scaleType;
		// Set before init and the download so that every layout parameter built later is
		// RelativeLayout-based.
		node.inRelativeLayout = true;
		node.init(context);
		node.setTextureForUrl(url);
		return node;
	}
	
	public static MyButton createForUrl(Context context,String url, int w, int h, int scaleType,boolean isLandscape){
		MyButton node = new MyButton(context);
		node.width = w;
		node.height = h;
		node.scaleType = scaleType;
		node.isLandscape = isLandscape;
		node.init(context);
		node.setTextureForUrl(url);
		return node;
	}

	
	public static MyButton create(Context context,String texturename, boolean isLandscape){
		MyButton node = new MyButton(context,texturename, isLandscape);
		node.init(context);
		return node;
	}
	
	public static MyButton create(Context context,String texturename,String clickTexturename, int scaleType){
		MyButton node = new MyButton(context,texturename,clickTexturename, scaleType);
		node.init(context);
		return node;
	}
	
	public static MyButton create(Context context, int width, int height, int scaleType){
		MyButton node = new MyButton(context,width,height, scaleType);
		node.init(context);
		return node;
	}
	
	public void  init(Context context){
		// The int argument selects ImageView's setAlpha(int) overload, so this changes the image
		// alpha rather than the view's float alpha.
		this.setAlpha(0);
		if(texture != null) setSize();
		
		// Position scaling defaults to the same type as size scaling; the constructors set
		// scaleType, so it must be copied here, after construction.
		posScaleType = scaleType;
		this.setFocusable(true);
	}
	
	public void setPosScaleType(int posType){
		posScaleType = posType;
	}
	
	public void setScaleType(int scaleType){
		this.scaleType = scaleType;
	}

	/**
	 * An overload, not an override of View.setTag(Object); it also uses the number as the view id.
	 */
	public void setTag(int tag){
		this.tag = tag;
		this.setId(tag);
	}

	@Override
	public Object getTag(){
		// Returns the boxed int from setTag(int), never an object given to View.setTag(Object).
		return this.tag;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setTexture(String textureName){
		// Only replaces the bitmap; the button's size is left until init or setSize() runs.
		this.texture = ViewPublicLibrary.getImageFromAssets(textureName);
		this.setBackground(new BitmapDrawable(this.getResources(), this.texture));
	}
	
	private void setTexture(Bitmap texturePic){
		this.texture = texturePic;
		this.setBackground(new BitmapDrawable(this.getResources(), this.texture));
	}
	
	//修改背景
	public void changTexture(final String texturename){
		((Activity)context).runOnUiThread(new Runnable() {                                        
			@Override
			public void run() {
				// Changes only the background; width, height and layout parameters keep their old
				// values.
				texture = ViewPublicLibrary.getImageFromAssets(texturename);
				m_Button.setBackground(new BitmapDrawable(getResources(), texture));
			}                                                       
		}); 
	}
	
	//修改背景
	public void changTextureSize(final String texturename){
		((Activity)context).runOnUiThread(new Runnable() {                                        
			@Override
			public void run() {
				texture = ViewPublicLibrary.getImageFromAssets(texturename);
				m_Button.setBackground(new BitmapDrawable(getResources(), texture));	
				// Runs inside the posted Runnable because setSize() does not post and must run on
				// the UI thread.
				setSize();
			}                                                       
		}); 
	}
	
	public void changTextureSize(final String texturename, final changtextureCallback callback){
		((Activity)context).runOnUiThread(new Runnable() {                                        
			@Override
			public void run() {
				texture = ViewPublicLibrary.getImageFromAssets(texturename);
				m_Button.setBackground(new BitmapDrawable(getResources(), texture));	
				setSize();
				// Called on the UI thread after the new size is applied, so the callback sees the
				// new width and height.
				callback.callback();
			}                                                       
		}); 
	}
	
	
	public void setTextureForUrl(final String url){
		// Hides the current background while the download runs on a worker thread.
		this.getBackground().setAlpha(0);
		Thread thread = new Thread(){
			public void run(){
				// The download runs off the UI thread; only the view update below is posted back.
				texture   = ViewPublicLibrary.createImageByUrl(url, isLandscape);
				((Activity)context).runOnUiThread(new Runnable() {                                        
					@Override
					public void run() {
						m_Button.setBackground(new BitmapDrawable(getResources(), texture));
						
						// With no size given, the button takes the downloaded image's size, which
						// createImageByUrl has already scaled.
						if(width == 0 && height == 0){
							if(texture != null){
								width = texture.getWidth();
								height = texture.getHeight();
								m_Button.setLayoutParams(inRelativeLayout ? new RelativeLayout.LayoutParams((int) width, (int) height) : new FrameLayout.LayoutParams((int) width, (int) height));
							}
						}else{
							// Scales the stored raw size: with scaleType 3, say, a requested 100
							// by 40 and factors 1.5 and 2 give 150 by 80.
							setSize((int)m_Button.width, (int)m_Button.height);
						}
					}                                                       
				});
			}
		};
		thread.start();
	}

	public Bitmap getTexture(){
		return this.texture;
	}

	public void setClickTexture(String textureName){
		this.clickTexture = ViewPublicLibrary.getImageFromAssets(textureName);
	}


	public Bitmap getClickTexture(){
		return this.clickTexture;
	}

	private float scaleFactory(float size, boolean isW){
			// Example with scaleType 4 and a width factor of 1.5: width 100 becomes 150 and height
			// 40 stays 40.
			switch (this.scaleType){
			case 0:
				return size;
			case 1:
				return size * (isLandscape?Globe.landscapeScaleWidht:Globe.scaleWidht);
			case 2:
				return size * (isLandscape?Globe.landscapeScaleHeight:Globe.scaleHeight);
			case 3:
				return size * (isLandscape?(isW?Globe.landscapeScaleWidht:Globe.landscapeScaleHeight):(isW?Globe.scaleWidht:Globe.scaleHeight));
			case 4:
				if (isW)
					return size * (isLandscape ? Globe.landscapeScaleWidht:Globe.scaleWidht);
				else
					return size;
			case 5:
				if (isW)
					return size;
				else
					return size * (isLandscape ? Globe.landscapeScaleHeight:Globe.scaleHeight);
			default:
				return size;
			}
	}

	public void setSize(final int width, final int height){
		// Width and height fields are updated on the calling thread at once; only the layout
		// parameters wait for the UI thread.
		this.width  = scaleFactory(width, true);
		this.height = scaleFactory(height, false);
		((Activity)context).runOnUiThread(new Runnable() {                                        
			@Override
			public void run() {
				if (!inRelativeLayout) {
					FrameLayout.LayoutParams para = new FrameLayout.LayoutParams((int) MyButton.this.width, (int) MyButton.this.height);
					m_Button.setLayoutParams(para);//设置layout
				}else {
					RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int) MyButton.this.width, (int) MyButton.this.height);
					m_Button.setLayoutParams(para);//设置layout
				}
			}                                                       
		}); 
	}
	
	/**
	 * Sizes the button from the texture's pixel dimensions. It does not post to the UI thread, so
	 * call it from there. The texture must not be null. The parameters match the parent's kind, as
	 * in setSize(width, height).
	 */
	public void setSize(){
		// Throws a NullPointerException if no texture has been set.
		this.width  = scaleFactory(getTexture().getWidth(), true);
		this.height = scaleFactory(getTexture().getHeight(), false);
		
		if (!inRelativeLayout) {
			FrameLayout.LayoutParams para = new FrameLayout.LayoutParams((int)width, (int)height);
			m_Button.setLayoutParams(para);//设置layout
		}else {
			m_Button.setLayoutParams(new RelativeLayout.LayoutParams((int)width, (int)height));
		}
	}


	public float getViewWidth(){
		return this.width;
	}

	public float getViewHeight(){
		return this.height;
	}


	/**
	 * Divides out the width factor for types 1 and 3, or the height factor for type 2, recovering
	 * the unscaled width; types 0, 4, 5 and any other value return the stored width.
	 */
	public float getActualWidth(){
		if(isLandscape){
			switch (this.scaleType){
			case 0:
				return this.width;
			case 1:
				return this.width/Globe.landscapeScaleWidht;
			case 2:
				return this.width / Globe.landscapeScaleHeight;
			case 3:
				return this.width / Globe.landscapeScaleWidht;
			default:
				return this.width;
			}
		}else{
			switch (this.scaleType){
			case 0:
				return this.width;
			case 1:
				return this.width  /Globe.scaleWidht;
			case 2:
				return this.width / Globe.scaleHeight;
			case 3:
				return this.width / Globe.scaleWidht;
			default:
				return this.width;
			}
		}
	}


	/**
	 * For types 2 and 3 the height factor is divided out, and for type 1 the width factor; other
	 * types return the stored height.
	 */
	public float getActualHeight(){
		if(isLandscape){
			switch (this.scaleType){
			case 0:
				return this.height;
			case 1:
				return this.height/Globe.landscapeScaleWidht;
			case 2:
			case 3:
				return this.height/Globe.landscapeScaleHeight;
			default:
				return this.height;
			}
		}else{
			switch (this.scaleType){
			case 0:
				return this.height;
			case 1:
				return this.height /Globe.scaleWidht;
			case 2:
			case 3:
				return this.height / Globe.scaleHeight;
			default:
				return this.height;
			}
		}
	}
	
	/**
	 * Scales the offset by posScaleType and adds it to the father's current view position, so the
	 * father must be placed first.
	 */
	public void setPositionForFather(MyButton father, float x, float y){
		float xx = 0, yy = 0;
		float[] pos = this.positionFactory(x, y);
		xx = father.getPositionX() + pos[0];
		yy = father.getPositionY() + pos[1];
		
		this.setX(xx);
		this.setY(yy);
	}
	
	//获取相对父物体的坐标位置x
	public float[] getPositionXForFather(MyButton father){
		float xx = 0, yy = 0;
		// Takes the offset from this button's last set position, and positionReFactory converts it
		// back to unscaled units.
		xx = this.initX - father.getPositionX();
		yy = this.initY - father.getPositionY();
		return this.positionReFactory(xx, yy);
	}
	
	public void relativePosition(float fatherPositionx, float fatherPositiony,float relativex, float relativey){
		// Both values go through positionFactory as one sum, so the father's position is scaled as
		// well.
		this.setPosition(fatherPositionx + relativex, fatherPositiony + relativey);
	}
	
	private float[] positionFactory(float x, float y){
		float[] pos = new float[2];
		
			switch (this.posScaleType){
			case 0:
				break;
			case 1:
				x = x * (isLandscape?Globe.landscapeScaleWidht:Globe.scaleWidht);
				y = y * (isLandscape?Globe.landscapeScaleWidht:Globe.scaleWidht);
				break;
			case 2:
				x = x * (isLandscape?Globe.landscapeScaleHeight:Globe.scaleHeight);
				y = y * (isLandscape?Globe.landscapeScaleHeight:Globe.scaleHeight);
				break;
			case 3:
				x = x * (isLandscape?Globe.landscapeScaleWidht:Globe.scaleWidht);
				y = y * (isLandscape?Globe.landscapeScaleHeight:Globe.scaleHeight);
				break;
			case 4:
				// Type 4 places by centre: x 200 at factor 1.5 with a view width of 150 gives 300
				// minus 75, a left edge of 225.
				x = x * (isLandscape?Globe.landscapeScaleWidht:Globe.scaleWidht) - this.getViewWidth()/2.0f;
				y = y * (isLandscape?Globe.landscapeScaleHeight:Globe.scaleHeight) - this.getViewHeight()/2.0f; 
				break;
			default:
				break;
			}
		
		pos[0] = x;
		pos[1] = y;
		
		return pos;
	}

	public float[] positionReFactory(float x, float y){
		float[] pos = new float[2];
		
		switch (this.posScaleType){
		case 0:
			break;
		case 1:
			x = x / (isLandscape?Globe.landscapeScaleWidht:Globe.scaleWidht);
			y	= y / (isLandscape?Globe.landscapeScaleWidht:Globe.scaleWidht);
			break;
		case 2:
			x = x / (isLandscape?Globe.landscapeScaleHeight:Globe.scaleHeight);
			y = y / (isLandscape?Globe.landscapeScaleHeight:Globe.scaleHeight);
			break;
		case 3:
			x = x / (isLandscape?Globe.landscapeScaleWidht:Globe.scaleWidht);
			y = y / (isLandscape?Globe.landscapeScaleHeight:Globe.scaleHeight);
			break;
		case 4:
			// The inverse of positionFactory type 4: (225 plus 75) divided by 1.5 gives 200 again.
			x = (x + this.getViewWidth()/2.0f) / (isLandscape?Globe.landscapeScaleWidht:Globe.scaleWidht);
			y = (y + this.getViewHeight() / 2.0f) / (isLandscape?Globe.landscapeScaleHeight:Globe.scaleHeight);
			break;
		default:
			break;
		}
		
		pos[0] = x;
		pos[1] = y;
		
		return pos;
	}
	
	@Override
	public void setX(float x) {
		super.setX(x);
		// Reads back getX, so initX holds the position the view actually took.
		initX = this.getX();
	}
	
	@Override
	public void setY(float y) {
		super.setY(y);
		initY = this.getY();
	}
	
	public void setPosition(float x, float y){
		float[] pos = positionFactory(x, y);
		this.setX(pos[0]);
		this.setY(pos[1]);
	}
	
	public void setPositionNoStretchXLA(float x, float y, boolean isLeftA){
		//y 正常改变
		this.setY(y * Globe.landscapeScaleHeight);
		this.setX(x);
	}
	
	//非拉伸的坐标转换(带左增长，带右增长)
	public void setPositionNoStretchX(float x, float y, boolean isLeftA){
		if(isLandscape){
			//y 正常改变
			this.setY(y * Globe.landscapeScaleHeight);
			// x is scaled only when landscapeFactSW is below landscapeSW; otherwise it is used
			// raw.
			if(Globe.landscapeFactSW < Globe.landscapeSW){
				//x 根据左右增长判断
				if(isLeftA){
					this.setX(x * Globe.landscapeScaleWidht);
				}else{
					// Anchors to the right edge: with landscapeFactSW 1000, x 900 and factor 1.5,
					// the 100 gap becomes 150, giving 850.
					this.setX(Globe.landscapeFactSW - (Globe.landscapeFactSW - x)*Globe.landscapeScaleWidht);
				}
			}else{
				this.setX(x);
			}
		}else{
			//y 正常改变
			this.setY(y * Globe.scaleHeight);
			if(Globe.factSW < Globe.SW){
				//x 根据左右增长判断
				if(isLeftA){
					this.setX(x * Globe.scaleWidht);
				}else{
					// The same right-edge anchoring as the landscape branch, using factSW and
					// scaleWidht.
					this.setX(Globe.factSW - (Globe.factSW - x)*Globe.scaleWidht);
				}
			}else{
				this.setX(x);
			}	
		}
	}
	
	public void setPositionNoStretchY(float x, float y){
		if(isLandscape){
			//X 正常改变
			this.setX(x * Globe.landscapeScaleWidht);
			// y is scaled only under the same width comparison as setPositionNoStretchX; x is
			// always scaled.
			if(Globe.landscapeFactSW < Globe.landscapeSW){
				//Y轴 根据上下增长判断
				this.setY(y * Globe.landscapeScaleHeight);
			}else{
				this.setY(y);
			}
		}else{
			//X 正常改变
			this.setX(x * Globe.scaleWidht);
			if(Globe.factSW < Globe.SW){
				//Y轴 根据上下增长判断
				this.setY(y * Globe.scaleHeight);
			}else{
				this.setY(y);
			}		
		}
	}
	
	public float getPositionX(){
		return this.getX();
	}

	public float getPositionY(){
		return this.getY();
	}

	public float[] getOriPosition(){
		// Reads the view's current position and converts it to unscaled units with
		// positionReFactory.
		return positionReFactory(this.getX(), this.getY());
	}

	public  void setVisible(int value){
		this.setVisibility(value);
	}

	public static void sendKeyEvent(final int keyCode)
	{
		// Runs on a new thread because Instrumentation's sync key sending cannot be called from
		// the main thread.
		Thread thread = new Thread()
		{
			public void run() 
			{
				try
				{
					Instrumentation instrumentation = new Instrumentation();
					instrumentation.sendKeyDownUpSync(keyCode);
				}
				catch (Exception e)
				{
					// A failed send is only logged; the caller gets no result.
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}
	
	public boolean isClick(){
		// Reading the flag also clears it, so each press is reported only once.
		boolean flag = isClick;
		clickReset();
		return flag;
	}
	
	private void clickReset(){
		isClick = false;
	}

	public  interface OnClickCallBackListener  {
		void onActionDown();
		void onActionUp();
	}
	
	private OnClickCallBackListener mListener;
	public  void setOnClickCallBackListener(OnClickCallBackListener listener  ){
		this.mListener = listener;
	}
	
	public void setPositionNoStretch(float x, float y){
		this.setX(x);
		this.setY(y);
	}

	/**
	 * ACTION_DOWN shows the click texture, or changes alpha when there is none. ACTION_UP, or
	 * ACTION_CANCEL when a parent takes the gesture, restores the normal texture. Every event is
	 * still passed to the superclass.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(style == ViewPublicLibrary.NodeStyle.BUTTON){
				isClick = true;
				if(this.getClickTexture() != null){
					this.setBackground(new BitmapDrawable(this.getResources(), this.getClickTexture()));
				}else{
					this.setAlpha(129);
				}
				if(mListener != null){
					touchInitX = event.getX();
					touchInitY	= event.getY();
					mListener.onActionDown();
				}
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			if(style == ViewPublicLibrary.NodeStyle.BUTTON){
				
				if(mListener != null){
					mListener.onActionUp();
				}
				
				this.clickReset();
				// The texture goes back even when ACTION_DOWN showed no click texture; an alpha
				// change made by the press is left as it is.
				this.setBackground(new BitmapDrawable(this.getResources(), this.getTexture()));
			}
		}
		
		// Passes every event on, so normal click handling and listeners set with
		// setOnClickListener still run.
		return super.onTouchEvent(event);
	}
	
	/**
	 * Used by changTextureSize(String, changtextureCallback); its callback method runs on the UI
	 * thread after resizing.
	 */
	public interface changtextureCallback {
		void callback();
	}
}
