/*
 * Holds the settings GameObject uses to build and play a frame animation: the region name whose
 * numbered frames are loaded, seconds per frame, a start delay and how playback ends.
 */
package com.evbelia.pizzamaker;

public class GameObjectAnimation {

    public static class AnimKey {

        public float frameDuration;
        public String animTexName;
        public float  anim_width;
        public float  anim_height;
        /**
         * Counted down by GameObject.draw; frames load once it reaches 0 or below.
         */
        public float startDelay = 0f;
        /**
         * Set to the real frame count by loading, which always looks frames up from 1.
         */
        public int   framesCount           = 1;
        public boolean isPong = false;
        /**
         * With isLooped false, 0 plays once and holds the last frame, while a positive value
         * cycles the frames for that many seconds and then ends the animation.
         */
        public float durationTime = 0f;
        public boolean isLooped = true;
        public boolean leaveLastFrame = false;
        public AnimKey(String n,  float dur) {
            animTexName   = n;
            frameDuration = dur;
        }


        public AnimKey(String n,  float dur, float del) {
            animTexName   = n;
            frameDuration = dur;
            startDelay = del;
        }

        public AnimKey(String n, float dur, float wid, float hei) {
            animTexName   = n;
            anim_width = wid;
            anim_height = hei;
            frameDuration = dur;
        }

        public AnimKey(String n, float dur, float del, boolean loop, float durTime, boolean leaveFrame) {
            animTexName   = n;
            frameDuration = dur;
            startDelay = del;
            durationTime = durTime;
            isLooped = loop;
            leaveLastFrame = leaveFrame;
        }
    }
}
