/*
 * Wraps an Android Bitmap behind a set of image factory methods. Each factory creates an ImageOGL
 * when MidletAppConfig.ENABLE_OPENGL is set, or a plain Image otherwise. It fills bitmap and then
 * calls init, which attaches a GraphicsCanvas only to mutable bitmaps. Images loaded by name keep
 * that name so reloadBitmap can decode them again. convertBitmap and the transform factory draw
 * through static shared Canvas, Paint and Matrix objects, so concurrent calls would interfere with
 * each other.
 */
package com.jalrorel.game.free.montezuma2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Image {
	
	public static final boolean CREATE_IMAGE_ALPHA_1 = true;
	public static final boolean CREATE_IMAGE_ALPHA_2 = true;
	public static final boolean CREATE_IMAGE_ALPHA_3 = true;
	public static final boolean CREATE_IMAGE_ALPHA_4 = true;
	
	public static final boolean CREATE_IMAGE_ALPHA_5 = false;
	public static final boolean CREATE_IMAGE_ALPHA_6 = true;
	
	private static final String DEBUG_TAG = "ROOT_IMAGE";
	
	/**
	 * Set only by the name- and path-based factories and read by reloadBitmap.
	 */
	protected String filename;
	protected Bitmap bitmap;
	/**
	 * Stays null for immutable bitmaps, so getGraphics returns null for them.
	 */
	protected Graphics graphics;
	/**
	 * Set to true by init and reloadBitmap; nothing in this class clears it.
	 */
	protected boolean bUpdated;
	
	/*-----------------------------*/
	private static Matrix mtrxTransformMatrix = new Matrix();
	
	private static volatile android.graphics.Canvas canvasConverter = new android.graphics.Canvas();
	
	private static volatile Paint paintConverter = new Paint();
	
	/*-----------------------------*/
	
	
	protected Image() {
		this.filename = null;
		this.bitmap = null;
		this.graphics = null;
		this.bUpdated = false;
	}	
	
	
	/**
	 * Must run after bitmap is assigned, since it reads bitmap.isMutable().
	 */
	protected void init() {
		this.bUpdated = true;
		if (this.bitmap.isMutable()) {
			this.graphics = new GraphicsCanvas(this);
		} else {
			this.graphics = null;
		}
	}	
	
	/**
	 * Returns false when there is no filename, the resource is missing or decoding fails; in the
	 * last two cases bitmap is left null. No config conversion is applied, and graphics is not
	 * rebuilt.
	 */
	protected boolean reloadBitmap() {
		if (filename != null) {
			bitmap = null;
			InputStream stream = AppCtrl.getResourceAsStream(filename);
			if (stream == null)
				return false;
			
			bitmap =  BitmapFactory.decodeStream(stream);
			try {
				stream.close();
			} catch (IOException e) {
			}
			if (bitmap == null) return false;
			bUpdated = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Produces a blank bitmap of the requested size in RGB_565, which has no alpha channel.
	 */
	public static Image createImage(int width, int height) throws IllegalArgumentException {
		if ((width < 1) || (height < 1)) {
			throw new IllegalArgumentException("wrong width or height");
		}
		
		Image thisImage = null;
		if (MidletAppConfig.ENABLE_OPENGL) {
			thisImage = new ImageOGL();
		} else {
			thisImage = new Image();
		}
		
		thisImage.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		thisImage.init();

		return thisImage;
	}
	
	public static Image createImage(Image inmutable) throws NullPointerException {
		if (inmutable == null) {
			throw new NullPointerException("source image is null");
		}
		
		Image thisImage = null;
		if (MidletAppConfig.ENABLE_OPENGL) {
			thisImage = new ImageOGL();
		} else {
			thisImage = new Image();
		}
		thisImage.bitmap = Bitmap.createBitmap(inmutable.bitmap);
		// Whether the copy gets a Graphics depends on the mutability of the bitmap returned by
		// createBitmap, which init checks.
		thisImage.init();
		
		return thisImage;
	}
	
	/**
	 * A null name throws NullPointerException, while a missing resource or failed decode throws
	 * IOException.
	 */
	public static Image createImage(String name) throws IOException {
		
		
		if (name == null) {
			throw new NullPointerException("name is null");
		}
		
		InputStream stream = AppCtrl.getResourceAsStream(name);

		if (stream == null) {
			throw new IOException("can't read file " + name);
		}	
		
		Image thisImage = null;
		if (MidletAppConfig.ENABLE_OPENGL) {
			thisImage = new ImageOGL();
		} else {
			thisImage = new Image();
		}
		thisImage.bitmap = BitmapFactory.decodeStream(stream);
		try {
			stream.close();
		} catch (IOException e) {
		}
		
		if (thisImage.bitmap == null) {
			throw new IOException("can't create bitmap");
		}
		
		// With OpenGL and ARGB_8888 textures, the bitmap is redrawn in that config; without
		// OpenGL, names in the no-alpha list become RGB_565. Both paths recycle the decoded
		// source.
		if (MidletAppConfig.ENABLE_OPENGL && Bitmap.Config.ARGB_8888.equals(MidletAppConfig.TEXTURES_IMAGE_CONFIG)) {
			thisImage.bitmap = convertBitmap(thisImage.bitmap, MidletAppConfig.TEXTURES_IMAGE_CONFIG, true);
		} else if (!MidletAppConfig.ENABLE_OPENGL && Bitmap.Config.RGB_565.equals(getBitmapFilenameConfig(name))) {
			thisImage.bitmap = convertBitmap(thisImage.bitmap, Bitmap.Config.RGB_565, true);
		}
		
		
		thisImage.init();
		// Assigned after init so reloadBitmap can re-decode the same resource later.
		thisImage.filename = name;
		
		return thisImage;
	}
	
	/**
	 * Reads from a file-system path rather than an app resource; a missing file leaves bitmap null
	 * and throws IOException.
	 */
	public static Image createImageRecl(String name) throws IOException {
		if (name == null) {
			throw new NullPointerException("name is null");
		}
		
		Image thisImage = null;
		if (MidletAppConfig.ENABLE_OPENGL) {
			thisImage = new ImageOGL();
		} else {
			thisImage = new Image();
		}
		
		File f = null;
		f = new File(name);
		if (f.exists()){
			thisImage.bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		}
		
		if (thisImage.bitmap == null) {
			throw new IOException("can't create bitmap");
		}
		
		if (MidletAppConfig.ENABLE_OPENGL && Bitmap.Config.ARGB_4444.equals(MidletAppConfig.TEXTURES_IMAGE_CONFIG)) {
			thisImage.bitmap = convertBitmap(thisImage.bitmap, MidletAppConfig.TEXTURES_IMAGE_CONFIG, true);
		} else if (!MidletAppConfig.ENABLE_OPENGL && Bitmap.Config.RGB_565.equals(getBitmapFilenameConfig(name))) {
			thisImage.bitmap = convertBitmap(thisImage.bitmap, Bitmap.Config.RGB_565, true);
		}
		
		thisImage.init();
		thisImage.filename = name;
		
		return thisImage;
	}
	
	
	/**
	 * Decodes only the given byte range; failure raises IllegalArgumentException, and no config
	 * conversion is done.
	 */
	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		
		if (imageData == null) {
			throw new NullPointerException("imageData is null");
		}
		
		Image thisImage = null;
		if (MidletAppConfig.ENABLE_OPENGL) {
			thisImage = new ImageOGL();
		} else {
			thisImage = new Image();
		}
		
		thisImage.bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
		if (thisImage.bitmap == null) {
			throw new IllegalArgumentException("can't create bitmap");
		}
		thisImage.init();
		
		return thisImage;
	}

	public static Image createImage(Image imageSrc, int x, int y, 
		int width, int height, int transform) {

		if (imageSrc == null) {
			throw new NullPointerException("imageSrc is null");
		}
		
		if ((width < 1) || (height < 1)) {
			throw new IllegalArgumentException("wrong width or height");
		}
		
		Image thisImage = null;
		if (MidletAppConfig.ENABLE_OPENGL) {
			thisImage = new ImageOGL();
		} else {
			thisImage = new Image();
		}
		
		// Fills the shared matrix for the transform code, then crops x,y,width,height through it
		// without filtering; region bounds are left to Bitmap.createBitmap.
		Graphics.fillTransformMatrix(mtrxTransformMatrix, transform, imageSrc.bitmap);
		thisImage.bitmap = Bitmap.createBitmap(imageSrc.bitmap, x, y, width, height, mtrxTransformMatrix, false);
		thisImage.init();
		
		return thisImage;
	}
	
	/**
	 * The stream is not closed here; the caller still owns it.
	 */
	public static Image createImage(InputStream stream) 
		throws NullPointerException, IOException {
		
		if (stream == null) {
			throw new NullPointerException("stream is null");
		}
		
		Image thisImage = null;
		if (MidletAppConfig.ENABLE_OPENGL) {
			thisImage = new ImageOGL();
		} else {
			thisImage = new Image();
		}
		thisImage.bitmap = BitmapFactory.decodeStream(stream);
		
		if (thisImage.bitmap == null) {
			throw new IOException("can't create bitmap");
		}

		
		thisImage.init();
		
		return thisImage;
	}
	
	
	public static Image createRGBImage(int[] rgb, int width, int height,
                        boolean processAlpha)  
                        throws NullPointerException,
                               IllegalArgumentException,
                               ArrayIndexOutOfBoundsException {

		if (rgb == null) {
			throw new NullPointerException("rgb is null");
		}
		
		if ((width < 1) || (height < 1)) {
			throw new IllegalArgumentException("wrong width or height");
		}
		

		// The array must hold at least width*height pixels, e.g. 12 for 4x3; processAlpha chooses
		// ARGB_8888 over RGB_565.
		if (rgb.length < width * height) {
			throw new ArrayIndexOutOfBoundsException("wrong rgb.length");
		}
		
	
		
		Image thisImage = null;
		if (MidletAppConfig.ENABLE_OPENGL) {
			thisImage = new ImageOGL();
		} else {
			thisImage = new Image();
		}
		
		thisImage.bitmap = Bitmap.createBitmap(rgb, width, height,
			processAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		
		thisImage.init();
		
		return thisImage;
	}
	
	public void getRGB(int[] rgbData, int offset, int scanlength,
			int x, int y, int width, int height) 
			throws ArrayIndexOutOfBoundsException,
							 IllegalArgumentException,
							 IllegalArgumentException,
							 NullPointerException  {
		
		if (rgbData == null) {
			throw new NullPointerException("rgbData is null");
		}

		// Only scanlength is checked here; offset and region bounds are left to Bitmap.getPixels.
		if (scanlength < width) {
			throw new IllegalArgumentException("scanlength < width");
		}
		
		this.bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}
	
	public Graphics getGraphics() throws IllegalStateException {
		return this.graphics;
	}

	public int getWidth() {
		return this.bitmap.getWidth();
	}

	public int getHeight() {
		return this.bitmap.getHeight();
	}

	public boolean isMutable() {
		return this.bitmap.isMutable();
	}
	
	protected static Bitmap convertBitmap(Bitmap bitmap, Bitmap.Config destConfig, boolean recycleSource) {
		// Converts only when bitmap and destConfig are non-null and the source is not already
		// RGB_565, and the target is RGB_565 or the source config is known. Otherwise the input is
		// returned untouched.
		if (bitmap != null && destConfig != null && (destConfig == Bitmap.Config.RGB_565 || bitmap.getConfig() != null) && bitmap.getConfig() != Bitmap.Config.RGB_565) {
			Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), destConfig);
			
			canvasConverter.setBitmap(newBitmap);

			// DENSITY_NONE stops drawBitmap from scaling, so pixels copy one to one.
			if (canvasConverter.getDensity() != AppCtrl.context.getResources().getDisplayMetrics().densityDpi) {
				canvasConverter.setDensity(Bitmap.DENSITY_NONE);
			}
			
			canvasConverter.drawBitmap(bitmap, 0, 0, paintConverter);
			
			if (recycleSource) {
				// The recycled source must not be used again, so callers replace their reference
				// with the returned bitmap.
				bitmap.recycle();
			}
			
			bitmap = newBitmap;
		}
		return bitmap;
	}
	
	/**
	 * The no-alpha list is checked first, so a name in both lists gets RGB_565; a null name or one
	 * in neither list gives null.
	 */
	protected static Bitmap.Config getBitmapFilenameConfig(String filename) {
		Bitmap.Config config = null;
		int i;
		if (filename != null) {
			if (MidletAppConfig.NO_ALPHA_BITMAP_FILENAMES != null && MidletAppConfig.NO_ALPHA_BITMAP_FILENAMES.length > 0) {
				for (i = 0; i < MidletAppConfig.NO_ALPHA_BITMAP_FILENAMES.length; i++) {
					if (filename.equals(MidletAppConfig.NO_ALPHA_BITMAP_FILENAMES[i])) {
						config = Bitmap.Config.RGB_565;
						break;
					}
				}
			}
			
			if (config == null) {
				if (MidletAppConfig.ALPHA_BITMAP_FILENAMES != null && MidletAppConfig.ALPHA_BITMAP_FILENAMES.length > 0) {
					for (i = 0; i < MidletAppConfig.ALPHA_BITMAP_FILENAMES.length; i++) {
						if (filename.equals(MidletAppConfig.ALPHA_BITMAP_FILENAMES[i])) {
							config = Bitmap.Config.ARGB_8888;
							break;
						}
					}
				}
			}
		}
		return config;
	}

		public static Image createImageTr(int width, int height) throws IllegalArgumentException {
			if ((width < 1) || (height < 1)) {
				throw new IllegalArgumentException("wrong width or height");
			}
			
			Image thisImage = null;
			if (MidletAppConfig.ENABLE_OPENGL) {
				thisImage = new ImageOGL();
			} else {
				thisImage = new Image();
			}
			
			thisImage.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			thisImage.init();
	
			// Clearing to 0 makes the ARGB_4444 canvas fully transparent before any drawing.
			thisImage.bitmap.eraseColor(0);
			
			return thisImage;
		}
}
