/*
 * Holds two face sets as parallel tables: within a set, IMAGES[p][i] and TEXTS[p][i] are the same
 * face, with the outer index as the page. DefaultFaces has two pages of four faces and MoyaFaces
 * one page of four. The getters return the shared arrays themselves, not copies.
 */
package com.sk.weichat.util;

import com.sk.weichat.R;

/**
 * 表情库：每套表情按页排列，图片与消息里携带的文字代码一一对应
 */
public class FaceLibrary {

    public static class DefaultFaces {
        private static final int[][] IMAGES = {
                {R.drawable.face_01, R.drawable.face_02, R.drawable.face_03, R.drawable.face_04},
                {R.drawable.face_05, R.drawable.face_06, R.drawable.face_07, R.drawable.face_08}};
        /**
         * Must keep the same shape as IMAGES; MainActivityTest taps index 1 on page 0 and expects
         * [face02].
         */
        private static final String[][] TEXTS = {
                {"[face01]", "[face02]", "[face03]", "[face04]"},
                {"[face05]", "[face06]", "[face07]", "[face08]"}};

        public static int[][] getImages() {
            return IMAGES;
        }

        public static String[][] getTexts() {
            return TEXTS;
        }
    }

    public static class MoyaFaces {
        private static final int[][] IMAGES = {
                {R.drawable.gif_face_01, R.drawable.gif_face_02, R.drawable.gif_face_03, R.drawable.gif_face_04}};
        /**
         * MainActivityTest taps index 2 on this set's tab and expects [gif03], with no ImageSpan
         * in the box.
         */
        private static final String[][] TEXTS = {
                {"[gif01]", "[gif02]", "[gif03]", "[gif04]"}};

        public static int[][] getImages() {
            return IMAGES;
        }

        public static String[][] getTexts() {
            return TEXTS;
        }
    }
}
