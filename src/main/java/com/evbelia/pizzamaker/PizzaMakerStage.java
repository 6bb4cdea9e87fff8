/*
 * Turns device touch coordinates into stage coordinates for the letterboxed, possibly scrolled
 * game view, using the static layout values from PizzaMakerGame. The three touch overrides only
 * delegate to Stage.
 */
package com.evbelia.pizzamaker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;

@SuppressWarnings("deprecation")
public class PizzaMakerStage extends Stage {


	public PizzaMakerStage(float viewportWidth, float viewportHeight, boolean keepAspectRatio) {
		super(viewportWidth, viewportHeight, keepAspectRatio);
	}

	final Vector3 tmp = new Vector3();

	@Override
	public Vector2 screenToStageCoordinates(Vector2 screenCoords) {

        int cameraStageOffset = 0;

        // The camera can show one of 3 pages. Check which page is showing, then apply its offset
        // to the touch coordinates
        if (PizzaMakerGame.camera.position.x != PizzaMakerGame.VIRTUAL_GAME_WIDTH / 2) {
            if (PizzaMakerGame.camera.position.x == PizzaMakerGame.VIRTUAL_GAME_WIDTH / 2 + PizzaMakerGame.VIRTUAL_GAME_WIDTH) {
                cameraStageOffset = PizzaMakerGame.VIRTUAL_GAME_WIDTH;
            } else if (PizzaMakerGame.camera.position.x == PizzaMakerGame.VIRTUAL_GAME_WIDTH / 2 + PizzaMakerGame.VIRTUAL_GAME_WIDTH * 2) {
                cameraStageOffset = PizzaMakerGame.VIRTUAL_GAME_WIDTH * 2;
            }
        }

        // Do some math to account for the real device sizes
        screenCoords.x = (screenCoords.x - PizzaMakerGame.START_X) * PizzaMakerGame.VIRTUAL_X_RATIO;
        screenCoords.y = (Gdx.graphics.getHeight() - screenCoords.y - PizzaMakerGame.START_Y) * PizzaMakerGame.VIRTUAL_Y_RATIO;
        screenCoords.x += cameraStageOffset;

        // The vector passed in is changed in place and returned.
        return screenCoords;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        return super.touchDown(x, y, pointer, button);
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return super.touchUp(x, y, pointer, button);
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {

        return super.touchDragged(x, y, pointer);
    }

}
