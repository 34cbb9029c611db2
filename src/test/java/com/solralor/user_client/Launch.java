/*
 * Starts the app through its launcher, follows each activity the showing screen starts until none
 * is pending, then prints the last screen's class with the text of every shown, non-empty TextView
 * and renders its decor view into target/start.png. Texts come from a depth-first walk, so they
 * print in layout order.
 */
package com.solralor.user_client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the app by its launcher as a phone does, lets it settle,
 * prints the screen it shows with its visible texts, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Activity screen = Steps.launch();
		Steps.idle(3000);
		// The loop ends only once peek finds no pending intent, so each hop relies on Steps.next
		// taking the peeked intent off the queue; the idle after it lets the new screen queue its
		// own start.
		for (Intent next; (next = shadowOf(screen).peekNextStartedActivity()) != null;) {
			screen = Steps.next(screen);
			Steps.idle(3000);
		}
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("On screen: " + screen.getClass().getName() + texts);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not shown ends the walk for its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
