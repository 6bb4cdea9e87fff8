/*
 * Draws one block of bitmap-font text as a scene actor. initFonts loads seven shared fonts into
 * static fields. Each instance picks one of those fonts by type in its constructor and wraps it in
 * its own BitmapFontCache. The setText and setTextCenteredOnPosition variants lay out the glyphs
 * and keep the resulting bounds. setPositionXY and setColor forward to the cache, and draw applies
 * the actor color, times the parent alpha, before drawing. initFonts must run before any instance
 * is built or any label style is requested.
 */
package com.evbelia.pizzamaker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class TextGameObject extends GameObject{
	
	// Bitmap fonts.
	protected static BitmapFont fontArial22Bold;
	/**
	 * Each font stays null until initFonts assigns it, and returns to null after
	 * resetStaticFields. Constructors pass the font referenced at that moment into a new cache.
	 */
	protected static BitmapFont fontArial22Bold_Shadow;
	protected static BitmapFont fontAkaDora;
	protected static BitmapFont fontVani;
	protected static BitmapFont fontPoetsenOne;
	protected static BitmapFont fontMvboli;
	protected static BitmapFont fontJanda;
	
	//Bitmap font texture regions.
	protected static TextureRegion bitmapFontTextureRegionFontArial22Bold;
	/**
	 * initFonts reaches each font's texture through these regions to set linear filtering, so
	 * scaled text is smoothed.
	 */
	protected static TextureRegion bitmapFontTextureRegionFontArial22Bold_Shadow;
	protected static TextureRegion bitmapFontTextureRegionFontAkaDora;
	protected static TextureRegion bitmapFontTextureRegionFontVani;
	protected static TextureRegion bitmapFontTextureRegionFontPoetsenOne;
	protected static TextureRegion bitmapFontTextureRegionFontMvboli;
	protected static TextureRegion bitmapFontTextureRegionFontJanda;
	
	/**
	 * getLabelStyle mutates and returns this one instance on every call, so a caller holding an
	 * earlier result sees the font and color of later calls.
	 */
	protected static Label.LabelStyle labelStyle;
	
	// The text.
	protected String text = "";							
	protected int    activeFontSize = 0; 				
	/**
	 * Wrap width for the centered-text methods. It starts at the virtual game width and changes
	 * only through the five-argument setTextCenteredOnPosition overload.
	 */
	protected int    wrapWidth = PizzaMakerGame.VIRTUAL_GAME_WIDTH;
	protected String fontType = "";
	// The cache.
	protected final BitmapFontCache textCache;
	/**
	 * Holds the bounds from the latest layout call. It is null until the first setText or
	 * setTextCenteredOnPosition, so getTextCachePositionX and getTextCachePositionY need a layout
	 * call first.
	 */
	protected BitmapFont.TextBounds textBounds;
	
	/**
	 * The two Arial types match only when fontSize is 22, while the other types ignore fontSize.
	 * Any unmatched pair leaves textCache null. For example, ("vani", 30) uses fontVani, while
	 * ("ArialBold", 18) falls through every branch.
	 */
	public TextGameObject(String name, boolean fromAtlas, String fontType, int fontSize) {
		
		super(name, fromAtlas);
		
		this.activeFontSize = fontSize;
		this.fontType = fontType;
		
		if((fontSize == 22) && (fontType.equals("ArialBold"))){
			textCache = new BitmapFontCache(fontArial22Bold);
		}else if((fontSize == 22) && (fontType.equals("ArialBold-Shadow"))) {
			textCache = new BitmapFontCache(fontArial22Bold_Shadow);
		}
		else if(fontType.equals("akaDora")) {
			textCache = new BitmapFontCache(fontAkaDora);
		}else if(fontType.equals("vani")) {
			textCache = new BitmapFontCache(fontVani);
		}else if(fontType.equals("poetsen")){
			textCache = new BitmapFontCache(fontPoetsenOne);
		}else if(fontType.equals("mvboli")){
			textCache = new BitmapFontCache(fontMvboli);
		}else if(fontType.equals("janda")){
			textCache = new BitmapFontCache(fontJanda);
		}else{
			textCache = null;
		}
		skinName = ""; 
	}
	
	/**
	 * Only clears the references, without disposing the fonts or textures. initFonts must run
	 * again before new instances or label styles need a font.
	 */
	public static void resetStaticFields(){
		fontArial22Bold=null;
		fontArial22Bold_Shadow=null;
		fontAkaDora=null;
		fontVani=null;
		fontPoetsenOne=null;
		fontMvboli=null;
		fontJanda=null;
		bitmapFontTextureRegionFontArial22Bold=null;
		bitmapFontTextureRegionFontArial22Bold_Shadow=null;
		bitmapFontTextureRegionFontAkaDora=null;
		bitmapFontTextureRegionFontVani=null;
		bitmapFontTextureRegionFontPoetsenOne=null;
		bitmapFontTextureRegionFontMvboli=null;
		bitmapFontTextureRegionFontJanda=null;
	}
	
	/**
	 * Builds each font from a .fnt description plus a region over a separately loaded .png. The
	 * flip argument is false, so glyphs use y-up coordinates. Each texture is then switched to
	 * linear filtering. Creating textures needs a live GL context, and every call allocates new
	 * ones.
	 */
	public static void initFonts(){
		// Init Arial-22-Bold font.
		bitmapFontTextureRegionFontArial22Bold = new TextureRegion(new Texture(Gdx.files.internal("data/fonts/Arial22Bold.png")));
		fontArial22Bold = new BitmapFont(Gdx.files.internal("data/fonts/Arial22Bold.fnt"), bitmapFontTextureRegionFontArial22Bold, false);
		// Init Arial-22-Bold shadow font.
		bitmapFontTextureRegionFontArial22Bold_Shadow = new TextureRegion(new Texture(Gdx.files.internal("data/fonts/Arial22Bold-Shadow.png")));
		fontArial22Bold_Shadow = new BitmapFont(Gdx.files.internal("data/fonts/Arial22Bold-Shadow.fnt"), bitmapFontTextureRegionFontArial22Bold_Shadow, false);
		bitmapFontTextureRegionFontArial22Bold.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		bitmapFontTextureRegionFontArial22Bold_Shadow.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		// Init akaDora font.
		bitmapFontTextureRegionFontAkaDora = new TextureRegion(new Texture(Gdx.files.internal("data/fonts/akaDora.png")));
		fontAkaDora = new BitmapFont(Gdx.files.internal("data/fonts/akaDora.fnt"), bitmapFontTextureRegionFontAkaDora, false);
		bitmapFontTextureRegionFontAkaDora.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

		// Init vani font.
		bitmapFontTextureRegionFontVani = new TextureRegion(new Texture(Gdx.files.internal("data/fonts/vani.png")));
		fontVani = new BitmapFont(Gdx.files.internal("data/fonts/vani.fnt"), bitmapFontTextureRegionFontVani, false);
		bitmapFontTextureRegionFontVani.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		// Init poetsenOne font.
		bitmapFontTextureRegionFontPoetsenOne = new TextureRegion(new Texture(Gdx.files.internal("data/fonts/poetsenOne.png")));
		fontPoetsenOne = new BitmapFont(Gdx.files.internal("data/fonts/poetsenOne.fnt"), bitmapFontTextureRegionFontPoetsenOne, false);
		bitmapFontTextureRegionFontPoetsenOne.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		// Init mvboli font.
		bitmapFontTextureRegionFontMvboli = new TextureRegion(new Texture(Gdx.files.internal("data/fonts/mvboli.png")));
		fontMvboli = new BitmapFont(Gdx.files.internal("data/fonts/mvboli.fnt"), bitmapFontTextureRegionFontMvboli, false);
		bitmapFontTextureRegionFontMvboli.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		// Init janda font.
		bitmapFontTextureRegionFontJanda = new TextureRegion(new Texture(Gdx.files.internal("data/fonts/janda.png")));
		fontJanda = new BitmapFont(Gdx.files.internal("data/fonts/janda.fnt"), bitmapFontTextureRegionFontJanda, false);
		bitmapFontTextureRegionFontJanda.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
	}
	
	public BitmapFont.TextBounds getTextBounds() {
		return textBounds;
	}
	
	/**
	 * Returns the raw actor x. The four-argument centered setter leaves this at the text's left
	 * edge, while the five-argument one leaves it at the horizontal center.
	 */
	@Override
	public float getPositionX() {
		return getX();
	}
	
	@Override
	public float getPositionY() {
		return getY();
	}
	
	/**
	 * Treats getX as the text center: x 240 with a width of 100 gives a left edge of 190.
	 */
	public float getTextCachePositionX() {
		return getX() - (textBounds.width / 2f);
	}
	
	/**
	 * The cache places text from its top in y-up space, so half the height is added: y 400 with a
	 * height of 30 gives 415.
	 */
	public float getTextCachePositionY() {
		return getY() + (textBounds.height / 2f);
	}

	/**
	 * Lays out unwrapped text with the current actor x and y as its top-left corner. A null text
	 * becomes "0", and the returned bounds replace textBounds.
	 */
	public void setText(String text) {
		if(text == null){
			this.text = "0";
		} else {
			this.text = text;
		}
		
		textBounds = textCache.setText(this.text, getPositionX(), getPositionY());
	}
	
	/**
	 * The wrapWidth argument applies to this layout only and leaves the wrapWidth field unchanged.
	 */
	public void setText(String text,int wrapWidth) {
		if(text == null){
			this.text = "0";
		} else {
			this.text = text;
		}
				
		textBounds = textCache.setWrappedText(this.text, getPositionX(), getPositionY(),wrapWidth);
	}
	
	public void setText(int number) {
		text = Integer.toString(number);	
		textBounds = textCache.setText(text, getPositionX(), getPositionY());
	}
	
	public void setText(float number) {
		// Float.toString can give forms such as "1.0" or "1.0E10", not a rounded display value.
		text = Float.toString(number);	
		textBounds = textCache.setText(text, getPositionX(), getPositionY());
	}
	
	/**
	 * Storing the width in the field first means it also applies to later centered calls that do
	 * not pass a width.
	 */
	public void setTextCenteredOnPosition(String text, float positionX, float positionY, int wrapWidth,boolean alignToBounds) {
		this.wrapWidth = wrapWidth;
		setTextCenteredOnPosition(text, positionX, positionY,alignToBounds);
	}
	
	/**
	 * Lays the text out at the origin first to learn its bounds. It then offsets by half the width
	 * and half the height so the middle of the text lands on the requested point. For example, x
	 * 300 with a width of 100 gives a left edge of 250.
	 */
	public void setTextCenteredOnPosition(String text, float positionX, float positionY, boolean alignToBounds) {
		if(text == null){
			this.text = "0";	
		}else{
			this.text = text;
		}
		
		// Clamps x to 120..360 and caps y at 750 before centering, so x 400 becomes 360. There is
		// no lower limit on y.
		if(alignToBounds) {

			if(positionX > 360f){
				positionX = 360f;
			}else if(positionX < 120f){
				positionX = 120f;
			}
			
			if(positionY > 750f){
				positionY = 750f;
			}
		}
		
		textBounds = textCache.setWrappedText(this.text, 0f, 0f, wrapWidth);	
		textCache.setPosition(positionX - (textBounds.width / 2f), (textBounds.height / 2f) + positionY);	
		// Stores the top-left corner of the text as the actor position and moves the cache there
		// again.
		setPositionXY(positionX - (textBounds.width / 2f), positionY + (textBounds.height / 2f));
	}
	
	/**
	 * In both modes the actor x ends up at the text's horizontal center, set through setPosition
	 * rather than setPositionXY. Layout uses the wrapWidth field.
	 */
	public void setTextCenteredOnPosition(String text, float x, float y, boolean alignToBounds, boolean leftAligned) {
		if(text == null){
			this.text = "0";	
		}else{
			this.text = text;
		}
		
		if(!leftAligned){
			textBounds = textCache.setWrappedText(this.text, 0f, 0f, wrapWidth);	
			textCache.setPosition(x - (textBounds.width / 2f), (textBounds.height / 2f) + y);	
			setPosition(x, y);
		}else{
			textBounds = textCache.setWrappedText(this.text, 0f, 0f, wrapWidth);	
			// Left-aligned text of width 80 at x 100 spans 100..180, and the actor x becomes 140.
			textCache.setPosition(x, (textBounds.height / 2f) + y);	
			setPosition(x+(textBounds.width / 2f), y);
		}
	}
	
	public String getText() {
		return this.text;
	}
	
	/**
	 * Empties only the string. The cache keeps its glyphs and textBounds keeps the old bounds, but
	 * draw skips drawing while the text is empty.
	 */
	public void clearText() {
		this.text = "";
	}
	
	/**
	 * Writes into the actor's own Color object in place and then copies it to the cache. draw
	 * reapplies this color each frame.
	 */
	@Override
	public void setColor(float r, float g, float b, float a) {
		getColor().r = r;
		getColor().g = g;
		getColor().b = b;
		getColor().a = a;
		
		textCache.setColor(getColor().r, getColor().g, getColor().b, getColor().a);
	}
	
	@Override
	public void setScale(float scaleX, float scaleY) {	
		setScaleX(scaleX);
		setScaleY(scaleY);
	}
	
	public void setAngle(float rotation) {
		setRotation(rotation);
	}
	
	@Override
	public void setOrigin(float originX, float originY) {
		setOriginX(originX);
		setOriginY(originY);
	}
	
	/**
	 * Moving the cache together with the actor lets already laid-out glyphs follow without another
	 * layout call. The coordinates are the cache's top-left corner.
	 */
	@Override
	public void setPositionXY(float _positionX, float _positionY) {
		setX(_positionX);
		setY(_positionY);
		
		textCache.setPosition(_positionX, _positionY);
	}
	
	/**
	 * Multiplies the actor alpha by the passed alpha, so 0.5 times 0.4 draws at 0.2. The batch
	 * color stays set after drawing, for any later draws on the same batch.
	 */
	@Override
	public void draw(SpriteBatch spriteBatch, float _alpha) {
		if(text.length() > 0) {
			textCache.setColor(getColor().r, getColor().g, getColor().b, getColor().a * _alpha);
			spriteBatch.setColor(textCache.getColor());
			textCache.draw(spriteBatch);
		}
	}
	
	 /**
	   * Returns the shared LabelStyle set to the font with the given fontId and the given font color.
	   * 
	   * @param fontId id of the font (0 akaDora, 1 vani, 2 poetsenOne, 3 mvboli, 4 janda)
	   * @param fontColor color for font
	   * @return {@link Label.LabelStyle}
	   */
	  public static Label.LabelStyle getLabelStyle(int fontId, Color fontColor) {
	    // Created lazily with akaDora and black, so the fonts must already be loaded.
	    if(labelStyle == null) {
	      labelStyle = new Label.LabelStyle(fontAkaDora, Color.BLACK);
	    }
	    // set font
	    switch (fontId) {
	      case 0:
	        labelStyle.font = fontAkaDora;
	        break;
	      case 1:
	        labelStyle.font = fontVani;
	        break;
	      case 2:
	        labelStyle.font = fontPoetsenOne;
	        break;
	      case 3:
	        labelStyle.font = fontMvboli;
	        break;
	      case 4:
	        labelStyle.font = fontJanda;
	        break;
	      // An unknown fontId keeps whatever font the shared style last had.
	      default:
	        break;
	    }
	    labelStyle.fontColor = fontColor;
	    return labelStyle;
	  }
	  
	  /**
	   * Returns the shared LabelStyle with the given font color.
	   * 
	   * @param fontColor color for font
	   * @return {@link Label.LabelStyle}
	   */
	  public static Label.LabelStyle getLabelStyle(Color fontColor) {
	    // Keeps the font from the last getLabelStyle(int, Color) call, or akaDora if the style is
	    // new.
	    if(labelStyle == null) {
	      labelStyle = new Label.LabelStyle(fontAkaDora, fontColor);
	    } else {
	      labelStyle.fontColor = fontColor;
	    }
	    return labelStyle;
	  }

}
