/*
 * A scene2d Group that draws one atlas region or a frame animation plus a set of named particle
 * effects, loading each lazily on the first draw that needs it. Constructors name the actor, pick
 * the atlas region name (often the actor name) and optionally attach it to the game stage root,
 * always with touch disabled. draw() drives each frame: it loads the skin through setSkin or the
 * frames through loadAnimationFrames, advances animations with calcNextFrame, paints via drawSkin,
 * then children, then particles. Atlases come from ImageCache under data/atlas/<folderName>/pack,
 * and built animations are shared through ImageCache.animations by texture name.
 */
package com.evbelia.pizzamaker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.evbelia.pizzamaker.helpers.ImageCache;

public class GameObject extends Group {
    public static final ShapeRenderer shapeRenderer = new ShapeRenderer();
    private Vector2 dL = new Vector2(0,0);
    private Vector2 uL = new Vector2(0,0);
    private Vector2 uR = new Vector2(0,0);
    private Vector2 dR = new Vector2(0,0);
    /**
     * Set only by the createParticle call that creates the map; when true every drawn effect is
     * moved to the actor's origin point each frame.
     */
    private boolean effectsInheritPos;
    private float sin,cos;
    public ObjectMap<String, ParticleEffect> particleStack;
    public String  skinName = "",
            folderName = "main";
    public TextureRegion skinRegion;
    /**
     * When false, drawSkin runs with batch blending switched off and then back on.
     */
    private boolean enableBlending = true;
    /**
     * Horizontal parallax factor; a value of 0.99 or below, or 1.01 or above, turns useParallax
     * on, so 1.005 counts as no parallax.
     */
    private float parallaxX = 1;
    public boolean haveAnimation = false;
    /**
     * Seconds since the animation started, fed to getKeyFrame; reset to 0 when a timed animation
     * ends.
     */
    private float stateTime = 0;
    private GameObjectAnimation.AnimKey animParam;
    public Animation animCache;
    private final OrthographicCamera camera = (OrthographicCamera) PizzaMakerGame.pizzaStage.getCamera();
    private boolean useParallax = false;
    private Color objectColor;
    private boolean needChangePos = false;
    private boolean changeParticlesParallaxPos = true;
    /**
     * filter asks for a one-time switch of the skin texture to Linear filtering on the next
     * drawSkin; customizedFilter is the choice setSkin copies back into filter on every skin load.
     */
    protected boolean filter = true;
    private boolean customizedFilter = true;
    public boolean loadSkinOnDraw = false;
    /**
     * Draws particles under the skin and children instead of over them.
     */
    public boolean mDrawParticlesFirst = false;
    /**
     * Freezes particles: ParticleEffect.draw with a delta is what both advances and paints them,
     * so skipping it halts them.
     */
    public boolean isParticlesPaused = false;

    /**
     * Always attached to the stage root with an empty skin name, so nothing is painted until a
     * skin or animation is assigned.
     */
    public GameObject() {
        PizzaMakerGame.pizzaStage.getRoot().addActor(this);
        if ((parallaxX <= 0.99f) || (parallaxX >= 1.01f)){
            useParallax = true;
        }
        this.setTouchable(Touchable.disabled);
    }

	/**
	 * Leaves skinName empty, so this object draws only children and particles unless a skin or
	 * animation is set later.
	 */
	public GameObject(String name, boolean on, float parallaxFactorX, float parallaxFactorY) {
		super.setName(name);
        parallaxX = parallaxFactorX;
        if (on) PizzaMakerGame.pizzaStage.getRoot().addActor(this);
        if ((parallaxX <= 0.99f) || (parallaxX >= 1.01f)){
            useParallax = true;
        }
        this.setTouchable(Touchable.disabled);
	}

    public GameObject(boolean on, float parallaxFactorX, float parallaxFactorY) {
        parallaxX = parallaxFactorX;
        if (on) PizzaMakerGame.pizzaStage.getRoot().addActor(this);
        if ((parallaxX <= 0.99f) || (parallaxX >= 1.01f)){
            useParallax = true;
        }
        this.setTouchable(Touchable.disabled);
    }


    public GameObject(String name) {
        this(name, name, true);
	}

	public GameObject(String name, boolean on) {
		this(name, name, on);
	}

    /**
     * Chains through the (name, skin, on) constructor, so the actor name doubles as the atlas
     * region name, then applies blending and the parallax test.
     */
    public GameObject(String name, boolean on, boolean blend, float parallaxFactorX, float parallaxFactorY) {
        this(name, name, on);
        enableBlending = blend;
        parallaxX = parallaxFactorX;
        if ((parallaxX <= 0.99f) || (parallaxX >= 1.01f)){
            useParallax = true;
        }
    }

    public GameObject(String objectName, String skin, boolean on, boolean blend,  float parallaxFactorX, float parallaxFactorY) {
        this(objectName, skin, on);
        enableBlending = blend;
        parallaxX = parallaxFactorX;
        if ((parallaxX <= 0.99f) || (parallaxX >= 1.01f)){
            useParallax = true;
        }
    }

    public GameObject(String name, boolean on, boolean blend) {
        this(name, name, on);
        enableBlending = blend;
    }

    /**
     * Base for the skin constructors: stores the region name, which setSkin resolves on the first
     * draw, and attaches to the stage root only when on is true.
     */
    public GameObject(String name, String skin, boolean on) {
        super.setName(name);
        skinName = skin;
        if (on) PizzaMakerGame.pizzaStage.getRoot().addActor(this);
        this.setTouchable(Touchable.disabled);
    }

    /**
     * Sets both flags so the choice survives later setSkin calls, which copy customizedFilter into
     * filter.
     */
    public void setOnCreateFilter(Boolean value){
        filter = value;
        customizedFilter = value;
    }

    /**
     * Sizes the actor from the region only where width or height is still 0, so sizes set earlier
     * win. A missing region leaves skinRegion null, and draw calls this again on the next frame.
     */
    public void setSkin() {
        // Runs before the early returns so even an empty name re-arms the filter choice.
        filter = customizedFilter;
        if (skinName.equals("")) return;
        TextureAtlas mAtlas = ImageCache.getManager().get("data/atlas/"+folderName+"/pack", TextureAtlas.class);
        skinRegion = mAtlas.findRegion(skinName);
        if (skinRegion == null) return;
        if (getWidth() == 0){
            super.setWidth(skinRegion.getRegionWidth());
        }
        if (getHeight() == 0){
            super.setHeight(skinRegion.getRegionHeight());
        }
    }

    /**
     * Frames are looked up as name + "-f0" + index, starting from 1, until a region is missing.
     * The finished Animation is cached by texture name and shared by every object that uses that
     * name.
     */
    public void loadAnimationFrames(){
        // Reuses an Animation another object already built under the same texture name.
        animCache = ImageCache.animations.get(animParam.animTexName);
        if (animCache == null) {
            animParam.framesCount = 1;
            TextureAtlas mAtlas;
            TextureAtlas.AtlasRegion tmp;
            Array<TextureAtlas.AtlasRegion> run = new Array<TextureAtlas.AtlasRegion>();
            // Probes name-f01, name-f02 and so on until findRegion returns null; framesCount ends
            // one past the last hit, hence the decrement below.
            while (true) {
                mAtlas = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class);
                tmp = mAtlas.findRegion(animParam.animTexName + "-f0" + animParam.framesCount);
                if (tmp == null)
                    break;
                run.add(tmp);
                animParam.framesCount++;
            }
            animParam.framesCount--;
            int n = animParam.framesCount;
            // Pong appends the frames back down, stopping before frame 1: with 4 frames the
            // sequence is 1,2,3,4,3,2, which loops to 1 without repeating it, and framesCount
            // becomes 2n-1.
            if (animParam.isPong) {
                animParam.framesCount = animParam.framesCount + animParam.framesCount - 1;
                while (n > 2) {
                    n--;
                    run.add(ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion(animParam.animTexName + "-f0" + n));
                }
            }
            // The frame duration and pong choice of the first loader apply to every later object
            // that uses this texture name.
            ImageCache.animations.put(animParam.animTexName, new Animation(animParam.frameDuration, run));
            animCache = ImageCache.animations.get(animParam.animTexName);
        }
        // Frame 0 gives the size: width and height are taken from it only if still 0.
        skinRegion = animCache.getKeyFrame(0, false);
        if (getWidth() == 0){
            setWidth(skinRegion.getRegionWidth());
        }
        if (getHeight() == 0){
            setHeight(skinRegion.getRegionHeight());
        }
    }

    public boolean hasActiveActions() {
        return getActions().size != 0;
    }

    /**
     * Only records the parameters; draw loads the frames once skinRegion is null, skinName is
     * empty and startDelay has run out.
     */
    public void AddAnim(GameObjectAnimation.AnimKey p) {
            haveAnimation = true;
            animParam   = p;
    }
    /**
     * Needs a prior createParticle for this name; reads the effect file from the particles data
     * folder with images from the particles atlas and places it at the actor's origin point.
     */
    public void loadParticleData(String particleEffectName) {
        ParticleEffect parEff = particleStack.get(particleEffectName);
        parEff.load(Gdx.files.internal("data//particles/" + particleEffectName + ".txt"),
                ImageCache.getManager().get("data/atlas/particles/pack", TextureAtlas.class));
        parEff.setPosition(getPositionX() + getOriginX(), getPositionY() + getOriginY());
    }

    /**
     * Adds an empty effect under key, replacing any with the same key; it stays empty until
     * drawParticles finds no emitters and loads it. inheritPos counts only on the call that
     * creates the map.
     */
    public void createParticle(String key, Boolean inheritPos) {
        if (particleStack == null){
            particleStack = new ObjectMap<String, ParticleEffect>();
            effectsInheritPos = inheritPos;
        }
        ParticleEffect particleEffect = new ParticleEffect();
        particleStack.put(key, particleEffect);
    }

    public int getParticlesCount () {
        return particleStack.size;
    }

    public void clearParticles () {
        if (particleStack != null && particleStack.size > 0) particleStack.clear();
    }

    public void clearParticle (String effectName) {
        if (particleStack != null && particleStack.size > 0) particleStack.remove(effectName);
    }

    public void clearParticlesAndRemove () {
        clearParticles();
    }

    /**
     * Each Literally method and its plain twin call straight through to Actor, so they behave the
     * same.
     */
    public void setOriginX(float x) {
        super.setOriginX(x);
    }

    public void setOriginXLiterally(float x) {
        super.setOriginX(x);
    }

    public void setOriginY(float y) {
        super.setOriginY(y);
    }

    public void setOriginYLiterally(float y) {
        super.setOriginY(y);
    }

    public void setWidth(float width) {
        super.setWidth(width);
    }

    public void setWidthLiterally(float width) {
        super.setWidth(width);
    }

    public void setHeight(float height) {
        super.setHeight(height);
    }

    public void setHeightLiterally(float height) {
        super.setHeight(height);
    }

    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
    }

    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
    }

    public float getOriginX(){
        return super.getOriginX();
    }

    public float getWidth(){
        return super.getWidth();
    }

    public float getHeight(){
        return super.getHeight();
    }

    public float getOriginY(){
        return super.getOriginY();
    }

    public float getPositionX() {
        return super.getX();
    }

    /**
     * Rotates (x, y) counterclockwise by the actor's rotation in degrees about its origin point in
     * stage coordinates: at 90 degrees with that point at (0,0), (1,0) becomes (0,1). sin and cos
     * live in fields, so each call overwrites them.
     */
    public Vector2 getRotatedPoint(float x, float y){
        sin = MathUtils.sinDeg(getRotation());
        cos = MathUtils.cosDeg(getRotation());
        float rx = getX() + getOriginX() + (x - (getX() + getOriginX())) * cos - (y - (getY() + getOriginY())) * sin;
        float ry = getY() + getOriginY() + (y - (getY() + getOriginY())) * cos + (x - (getX() + getOriginX())) * sin;
        return new Vector2(rx,ry);
    }

    /**
     * Same rotation about an explicit pivot and angle: pivot (2,2), angle 180 and point (3,2) give
     * (1,2).
     */
    public Vector2 getRotatedPoint(float x,float y, float originX, float originY, float rotA){
        sin = MathUtils.sinDeg(rotA);
        cos = MathUtils.cosDeg(rotA);
        float rx = originX + cos * (x - originX) - sin * (y - originY);
        float ry = originY + (y - originY) * cos + (x - originX) * sin;
        return new Vector2(rx,ry);
    }

    /**
     * Centre of the unscaled, unrotated bounds.
     */
    public Vector2 getCenter(){
        return new Vector2(getX()+getWidth()/2,getY()+getHeight()/2);
    }

    public float getPositionY() {
        return getY();
    }

    public void setPositionX(float x){
        setX(x);
    }

    public void setPositionY(float y){
        setY(y);
    }

    public void setPositionXY(float x, float y){
        setX(x);
        setY(y);
    }

    public void setPositionXYLiterally(float x, float y){
        setX(x);
        setY(y);
    }

    public void setPositionXLiterally(float x){
        setX(x);
    }

    public void setPositionYLiterally(float y){
        setY(y);
    }

    /**
     * Filters act on the whole Texture, so every region on the same atlas page switches to Nearest
     * too.
     */
    public void clearFilter () {
        skinRegion.getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    }
    
    protected void drawSkin(SpriteBatch batch, float parentAlpha){
        // One-shot: filter is cleared after switching to Linear so the texture call is not
        // repeated each frame; setSkin re-arms it.
        if (filter) {
            skinRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            filter = false;
        }

        objectColor = getColor();

        // A fully transparent parent skips the draw; objectColor is still refreshed above.
        if (parentAlpha == 0) return;

        batch.setColor(objectColor.r, objectColor.g, objectColor.b,  objectColor.a * parentAlpha);

        batch.draw(skinRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }

    /**
     * Chooses this tick's frame. Looped cycles forever. Not looped with durationTime above 0
     * cycles until stateTime passes it, then hides the skin (leaveLastFrame keeps the previous
     * frame), resets time and stops animating. durationTime 0 plays once and holds the last frame.
     * With durationTime 2 and 5 frames of 0.1 s, it cycles four times, then ends.
     */
    private void calcNextFrame() {
        stateTime += Gdx.graphics.getDeltaTime(); // получаем модельное время, которое затратил юнит на соверщение текущего кадра анимации
        if (animParam.isLooped)skinRegion = animCache.getKeyFrame(stateTime, true);
        else if (animParam.durationTime >= stateTime) {
            skinRegion = animCache.getKeyFrame(stateTime, true);
        } else if (animParam.durationTime != 0) {
            if (!animParam.leaveLastFrame)skinRegion = null;
            stateTime = 0;
            haveAnimation = false;
        } else skinRegion = animCache.getKeyFrame(stateTime, false);
    }

    /**
     * An effect with no emitters is loaded and the method returns, so effects later in the map
     * wait for the next frame and each new effect loads on its own frame.
     */
    public void drawParticles(SpriteBatch batch, float parentAlpha) {
        if (particleStack == null || particleStack.size <= 0) return;
        for (String key : particleStack.keys()) {
            if (effectsInheritPos) {
                particleStack.get(key).setPosition(getPositionX() + getOriginX(), getPositionY() + getOriginY());
            }

            if ((useParallax && (needChangePos))) {
                needChangePos = false;
                changeParticlesParallaxPos = true;
                particleStack.get(key).setPosition(getPositionX() + getOriginX(), getPositionY() + getOriginY());
            }

            if (particleStack.get(key).getEmitters().size == 0) {
                loadParticleData(key);
                return;
            }
            // Alpha at or below 0.1 or a pause skips draw, which also advances the effect, so
            // hidden effects freeze rather than run on.
            if (getColor().a > 0.1f && !isParticlesPaused && particleStack.get(key) != null)particleStack.get(key).draw(batch, Gdx.graphics.getDeltaTime());
        }
    }

    /**
     * Loading takes a frame: the frame that calls setSkin or loadAnimationFrames paints no skin,
     * and the skin appears from the next frame on.
     */
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (!isVisible()) return;
        if (mDrawParticlesFirst) {
            drawParticles(batch, parentAlpha);
        }
        if (skinRegion != null) {
            if (haveAnimation) {
                calcNextFrame();
            }
            // calcNextFrame may have nulled the region at the end of a timed animation; returning
            // here skips children and particles for that frame.
            if (skinRegion == null) {
                return;
            }
            if (!enableBlending) {
                batch.disableBlending();
                drawSkin(batch, parentAlpha);
                batch.enableBlending();
            }
            else {
                drawSkin(batch, parentAlpha);
            }
        }
        else if (skinRegion == null && !skinName.equals("")) {
            setSkin();
        } else if (haveAnimation) {
            // startDelay counts down by frame time, so a delay of 0.5 waits about half a second
            // before the frames load.
            if (animParam.startDelay <= 0f) loadAnimationFrames();   // грузим 1й кадр для вычисления габаритов
            else animParam.startDelay -= Gdx.graphics.getDeltaTime();
        }

        // Children are drawn after the skin and before the particles, unless mDrawParticlesFirst
        // moved the particles ahead.
        if (getChildren().size > 0) super.draw(batch, parentAlpha);

        if (!mDrawParticlesFirst) {
            drawParticles(batch, parentAlpha);
        }
    }

    /**
     * Drops the shared entry; objects still holding it in animCache keep using it, while the next
     * loader rebuilds from the atlas.
     */
    public void clearAnimCache () {
        if (animParam != null)ImageCache.animations.remove(animParam.animTexName);
    }

    public void clearSkinAndName() {
        skinName = "";
        skinRegion = null;
    }

    public void clearSkin() {
        skinRegion = null;
    }

    /**
     * Overrides Group.clear without calling it: children stay attached, and only skin names,
     * regions and animation cache entries are reset, recursively. Every child must be a GameObject
     * or the cast fails.
     */
    public void clear() {
        SnapshotArray<com.badlogic.gdx.scenes.scene2d.Actor> tmp = getChildren();
        for (int i = 0; i < tmp.size; i++) {
            ((GameObject) tmp.get(i)).clear();
        }
        clearAnimCache();
        clearSkinAndName();
    }

    public String getFolderName() {
        return folderName;
    }
}
