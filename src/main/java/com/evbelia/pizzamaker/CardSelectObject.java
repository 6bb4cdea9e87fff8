/*
 * Builds a pop-up panel, hidden at first, where the player picks a form, a colour and a font, and
 * reports each pick through CardStyleChangeListener. The constructor adds the panel to the given
 * canvas and attaches tappable images to it. Each image has a touch handler that calls one private
 * setter with a fixed index or colour. The setters store the choice and notify the listener, and a
 * colour pick also retints the five font samples. setVisible opens or hides the panel, and render
 * draws it.
 */
package com.evbelia.pizzamaker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class CardSelectObject {
	/**
	 * close and closeOn share one position. closeOn sits above close at alpha 0 and is the one
	 * that takes touches, so a tap briefly shows it over close as a flash.
	 */
	private GameObject close;
	private GameObject closeOn;
	private GameObject form1;
	private GameObject form2;
	private GameObject form3;
	private GameObject form4;
	/**
	 * These hold the last picked form (0 to 3) and font (0 to 4). Both start at 0 even though the
	 * listener has not been told about any pick yet.
	 */
	private int formIndex = 0;
	private int fontIndex = 0;
	/**
	 * One Color instance is reused for the panel's lifetime, and setCurrentColor overwrites its
	 * components in place. A listener that keeps the reference it was handed will therefore see
	 * later picks. It is built as a copy so that set() never changes the library's shared
	 * Color.BLACK.
	 */
	private Color currentColor = new Color(Color.BLACK);
	/**
	 * formChanged receives 0 to 3 and fontChanged receives 0 to 4 together with the current
	 * colour. colorChanged runs after the samples are retinted, and onClose runs after the panel
	 * has been hidden.
	 */
	public interface CardStyleChangeListener {
		void formChanged(int index);
		void fontChanged(int index, Color color);
		void colorChanged(Color color);
		void onClose();
	}
	
	// Objects
	private GameObject selectFormTxt;
	private GameObject selectColorTxt;
	private GameObject selectFontTxt;
	private GameObject color1, color2, color3, color4, color5, color6, color7, color8, color9, color10, color11, color12;
	private GameObject sample1, sample2, sample3, sample4, sample5;
	
	/**
	 * This is created at declaration, so it already exists when the constructor body runs. Every
	 * other widget is added to it as a child.
	 */
	private GameObject background = new GameObject("window", false, true);
	private CardStyleChangeListener styleChangeListener;
	
	/**
	 * styleChangeListener may be null, because every notification checks it first.
	 */
	public CardSelectObject(Group canvas, final CardStyleChangeListener styleChangeListener) {
		
		background.setPositionXY(38, 297);
		background.folderName = "serve_it";
		// With childrenOnly, the panel image itself is never the hit target, so only its child
		// widgets respond to touches.
		background.setTouchable(Touchable.childrenOnly);
		// The panel stays hidden until setVisible(true) is called.
		background.setVisible(false);
		canvas.addActor(background);
		this.styleChangeListener = styleChangeListener;
		
		// The order matters: the flash starts, the panel is hidden, and only then is onClose
		// called, so the listener already sees the panel closed.
		ClickListener closeListener = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// Clearing first makes a quick second tap restart the flash instead of stacking a
				// second fade sequence on top of the first.
				event.getTarget().clearActions();
				// Alpha goes to 1 over 0.25 s and back to 0 over 0.25 s, so the flash lasts 0.5 s.
				event.getTarget().addAction(Actions.sequence(Actions.alpha(1, 0.25f), Actions.alpha(0, 0.25f)));
				setVisible(false);
				if (styleChangeListener != null) {
					styleChangeListener.onClose();
				}
				return true;
			}
		};
		// close only draws the button and has no listener. Touches go to closeOn above it.
		close = new GameObject("closeBtn", false, true);
		close.setPositionXY(598, 717);
		close.folderName = "serve_it";
		background.addActor(close);
		closeOn = new GameObject("closeBtnOn", false, true);
		closeOn.setPositionXY(598, 717);
		closeOn.folderName = "serve_it";
		closeOn.setTouchable(Touchable.enabled);
		closeOn.addListener(closeListener);
		// Alpha 0 hides the overlay while it stays touchable, so it can still catch taps.
		closeOn.getColor().a = 0f;
		background.addActor(closeOn);
		
		selectFormTxt = new GameObject("selectform_text", false, true);	
		selectFormTxt.setPositionXY(42, 686);
		selectFormTxt.folderName = "serve_it";
		background.addActor(selectFormTxt);	
		
		selectColorTxt = new GameObject("selectcolor_text", false, true);	
		selectColorTxt.setPositionXY(51, 478);
		selectColorTxt.folderName = "serve_it";
		background.addActor(selectColorTxt);
		
		selectFontTxt = new GameObject("selectfont_text", false, true);	
		selectFontTxt.setPositionXY(51, 378);
		selectFontTxt.folderName = "serve_it";
		background.addActor(selectFontTxt);
		
		// Each of the four form images reports its own fixed index, from 0 for form1 to 3 for
		// form4.
		ClickListener formListener1 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setFormIndex(0);
				return true;
			}
		};
		form1 = new GameObject("small_card01", false, true);
		form1.setPositionXY(24, 531);
		form1.folderName = "serve_it";
		form1.setTouchable(Touchable.enabled);
		form1.addListener(formListener1);
		background.addActor(form1);
		
		ClickListener formListener2 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setFormIndex(1);
				return true;
			}
		};
		form2 = new GameObject("small_card02", false, true);
		form2.setPositionXY(185, 540);
		form2.folderName = "serve_it";
		form2.setTouchable(Touchable.enabled);
		form2.addListener(formListener2);
		background.addActor(form2);
		
		ClickListener formListener3 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setFormIndex(2);
				return true;
			}
		};
		form3 = new GameObject("small_card03", false, true);
		form3.setPositionXY(322, 533);
		form3.folderName = "serve_it";
		form3.setTouchable(Touchable.enabled);
		form3.addListener(formListener3);
		background.addActor(form3);
		
		ClickListener formListener4 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setFormIndex(3);
				return true;
			}
		};
		form4 = new GameObject("small_card04", false, true);
		form4.setPositionXY(481, 544);
		form4.folderName = "serve_it";
		form4.setTouchable(Touchable.enabled);
		form4.addListener(formListener4);
		background.addActor(form4);

		
		
		
		// Each of the five font samples reports its own fixed index, from 0 for sample1 to 4 for
		// sample5.
		ClickListener fontListener1 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setFontIndex(0);
				return true;
			}
		};
		sample1 = new GameObject("sample01", false, true);
		sample1.setPositionXY(230, 294);
		sample1.folderName = "serve_it";
		sample1.setTouchable(Touchable.enabled);
		sample1.addListener(fontListener1);
		// The sample starts with the initial black tint, so it matches currentColor before any
		// colour is picked.
		sample1.setColor(currentColor);
		background.addActor(sample1);
		
		ClickListener fontListener2 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setFontIndex(1);
				return true;
			}
		};
		sample2 = new GameObject("sample02", false, true);
		sample2.setPositionXY(220, 232);
		sample2.folderName = "serve_it";
		sample2.setTouchable(Touchable.enabled);
		sample2.addListener(fontListener2);
		sample2.setColor(currentColor);
		background.addActor(sample2);
		
		ClickListener fontListener3 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setFontIndex(2);
				return true;
			}
		};
		sample3 = new GameObject("sample03", false, true);
		sample3.setPositionXY(216, 166);
		sample3.folderName = "serve_it";
		sample3.setTouchable(Touchable.enabled);
		sample3.addListener(fontListener3);
		sample3.setColor(currentColor);
		background.addActor(sample3);
		
		ClickListener fontListener4 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setFontIndex(3);
				return true;
			}
		};
		sample4 = new GameObject("sample04", false, true);
		sample4.setPositionXY(221, 99);
		sample4.folderName = "serve_it";
		sample4.setTouchable(Touchable.enabled);
		sample4.addListener(fontListener4);
		sample4.setColor(currentColor);
		background.addActor(sample4);
		
		ClickListener fontListener5 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setFontIndex(4);
				return true;
			}
		};
		sample5 = new GameObject("sample05", false, true);
		sample5.setPositionXY(228, 21);
		sample5.folderName = "serve_it";
		sample5.setTouchable(Touchable.enabled);
		sample5.addListener(fontListener5);
		sample5.setColor(currentColor);
		background.addActor(sample5);
		
		
		
		// Each swatch passes a fixed ARGB value to colorFromHex. Every literal here has FF as its
		// alpha byte, so every picked colour is fully opaque.
		ClickListener colorListener1 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setCurrentColor(colorFromHex(0xFFFFC835));
				return true;
			}
		};
		color1 = new GameObject("color_gold", false, true);
		color1.setPositionXY(24, 430);
		color1.folderName = "serve_it";
		color1.setTouchable(Touchable.enabled);
		color1.addListener(colorListener1);
		background.addActor(color1);
		
		ClickListener colorListener2 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setCurrentColor(colorFromHex(0xFF36FD40));
				return true;
			}
		};
		color2 = new GameObject("color_green", false, true);
		color2.setPositionXY(74, 430);
		color2.folderName = "serve_it";
		color2.setTouchable(Touchable.enabled);
		color2.addListener(colorListener2);
		background.addActor(color2);
		
		ClickListener colorListener3 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setCurrentColor(colorFromHex(0xFF7E60FF));
				return true;
			}
		};
		color3 = new GameObject("color_violet", false, true);
		color3.setPositionXY(124, 430);
		color3.folderName = "serve_it";
		color3.setTouchable(Touchable.enabled);
		color3.addListener(colorListener3);
		background.addActor(color3);
		
		ClickListener colorListener4 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setCurrentColor(colorFromHex(0xFFFF48F9));
				return true;
			}
		};
		color4 = new GameObject("color_pink", false, true);
		color4.setPositionXY(174, 430);
		color4.folderName = "serve_it";
		color4.setTouchable(Touchable.enabled);
		color4.addListener(colorListener4);
		background.addActor(color4);
		
		ClickListener colorListener5 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setCurrentColor(colorFromHex(0xFFFF3D3E));
				return true;
			}
		};
		color5 = new GameObject("color_red", false, true);
		color5.setPositionXY(224, 430);
		color5.folderName = "serve_it";
		color5.setTouchable(Touchable.enabled);
		color5.addListener(colorListener5);
		background.addActor(color5);
		
		ClickListener colorListener6 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setCurrentColor(colorFromHex(0xFFFFFC0D));
				return true;
			}
		};
		color6 = new GameObject("color_yellow", false, true);
		color6.setPositionXY(274, 430);
		color6.folderName = "serve_it";
		color6.setTouchable(Touchable.enabled);
		color6.addListener(colorListener6);
		background.addActor(color6);
		
		ClickListener colorListener7 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setCurrentColor(colorFromHex(0xFFDBFBF4));
				return true;
			}
		};
		color7 = new GameObject("color_lightblue", false, true);
		color7.setPositionXY(324, 430);
		color7.folderName = "serve_it";
		color7.setTouchable(Touchable.enabled);
		color7.addListener(colorListener7);
		background.addActor(color7);
		
		ClickListener colorListener8 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setCurrentColor(colorFromHex(0xFF35FFB5));
				return true;
			}
		};
		color8 = new GameObject("color_teal", false, true);
		color8.setPositionXY(374, 430);
		color8.folderName = "serve_it";
		color8.setTouchable(Touchable.enabled);
		color8.addListener(colorListener8);
		background.addActor(color8);
		
		ClickListener colorListener9 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setCurrentColor(colorFromHex(0xFFFD7930));
				return true;
			}
		};
		color9 = new GameObject("color_orange", false, true);
		color9.setPositionXY(424, 430);
		color9.folderName = "serve_it";
		color9.setTouchable(Touchable.enabled);
		color9.addListener(colorListener9);
		background.addActor(color9);
		
		ClickListener colorListener10 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setCurrentColor(colorFromHex(0xFFA8A8A8));
				return true;
			}
		};
		color10 = new GameObject("color_grey", false, true);
		color10.setPositionXY(474, 430);
		color10.folderName = "serve_it";
		color10.setTouchable(Touchable.enabled);
		color10.addListener(colorListener10);
		background.addActor(color10);
		
		ClickListener colorListener11 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setCurrentColor(colorFromHex(0xFF000000));
				return true;
			}
		};
		color11 = new GameObject("color_black", false, true);
		color11.setPositionXY(524, 430);
		color11.folderName = "serve_it";
		color11.setTouchable(Touchable.enabled);
		color11.addListener(colorListener11);
		background.addActor(color11);
		
		ClickListener colorListener12 = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				setCurrentColor(colorFromHex(0xFF2C77FF));
				return true;
			}
		};
		color12 = new GameObject("color_blue", false, true);
		color12.setPositionXY(574, 430);
		color12.folderName = "serve_it";
		color12.setTouchable(Touchable.enabled);
		color12.addListener(colorListener12);
		background.addActor(color12);
		
		
	}
	
	/**
	 * Drawing goes through background's draw with this batch and delta.
	 */
	public void render(SpriteBatch batch, float delta) {
		background.draw(batch, delta);
	}
	
	/**
	 * Stores the index and forwards it. No range check is made, so it relies on the handlers
	 * passing 0 to 3.
	 */
	private void setFormIndex(int index) {
		formIndex = index;
		if (styleChangeListener != null) {
			styleChangeListener.formChanged(formIndex);
		}
	}
	
	/**
	 * The current colour is sent with the font index, so the listener gets the font and its tint
	 * in one call.
	 */
	private void setFontIndex(int index) {
		fontIndex = index;
		if (styleChangeListener != null) {
			styleChangeListener.fontChanged(fontIndex, currentColor);
		}
	}
	
	/**
	 * Because set copies components, currentColor stays the same object. The samples are retinted
	 * before the listener is told, so they already show the new colour when colorChanged runs.
	 */
	private void setCurrentColor(Color color) {
		currentColor.set(color);
		sample1.setColor(currentColor);
		sample2.setColor(currentColor);
		sample3.setColor(currentColor);
		sample4.setColor(currentColor);
		sample5.setColor(currentColor);
		if (styleChangeListener != null) {
			styleChangeListener.colorChanged(currentColor);
		}
	}

	/**
	 * Splits a packed ARGB value into four channels, each scaled to the range 0 to 1. For example,
	 * 0xFFFF3D3E gives a = 255/255 = 1, r = 255/255 = 1, g = 61/255 ≈ 0.239 and b = 62/255 ≈
	 * 0.243.
	 */
	private Color colorFromHex(long hex) {
		// The callers pass int literals with the top bit set, which are negative and sign-extend
		// to long. The long mask 0xFF000000L keeps only bits 24 to 31, so alpha still comes out as
		// 255 and then 1.
		float a = ((hex & 0xFF000000L) >> 24) / 255f;
		float r = ((hex & 0x00FF0000) >> 16) / 255f;
		float g = ((hex & 0x0000FF00) >> 8) / 255f;
		float b = ((hex & 0x000000FF)) / 255f;
		
		return new Color(r, g, b, a);
	}

	/**
	 * Every widget is a child of background, so this one call opens or closes the whole panel.
	 */
	public void setVisible(boolean visible) {
		background.setVisible(visible);
	}
}
