/*
 * Builds the launcher activity, forces a measure and layout of its decor view at the window's own
 * size, then walks the view tree to print visible texts and labelled images. It also draws the
 * same tree into a bitmap saved as a PNG. NATIVE graphics mode lets draw() produce real pixels,
 * and the qualifiers fix a 360 by 640 dp screen so the picture size stays the same.
 */
package com.pelneno.mobilereload.mycelcom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), not a test: runs the launcher, MainTabActivity, on Robolectric
 * with the stub servers, prints the texts on its screen and writes target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends StubbedAppCase {

    @Test
    public void start() throws Exception {
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        View screen = home.getWindow().getDecorView();
        // EXACTLY specs at the window's width and height force the tree to fill it, so every child
        // has bounds before it is printed and drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        print(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream throws if the target directory does not exist. The quality argument has
        // no effect for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/start-screen.png");
    }

    /** Prints each shown text, and the word of each shown picture button, in screen order. */
    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Checks run in this order: a TextView with text is printed, including subclasses such as
        // Button; an ImageView with a content description is printed as a button; only a ViewGroup
        // is descended. Empty text views print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[text] " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("[button] " + view.getContentDescription());
        } else if (view instanceof ViewGroup) {
            // A depth-first walk in child index order, which is the order the texts come out.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
