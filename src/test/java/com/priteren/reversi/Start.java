/*
 * Builds the activity through Robolectric with the launcher intent itself, so the activity
 * receives the same intent a home screen would send. It is then made visible so the views are laid
 * out with real sizes. The listing walks the view tree depth first, indenting two spaces per
 * level. A drawing failure is only printed, so the listing alone still makes a complete run.
 */
package com.priteren.reversi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part, and no more: finds the launcher activity the manifest names, starts it, lists
 * what the screen shows and draws it to target/start.png where the machine can draw.
 * Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.priteren.reversi");
		// get(0) takes the first match; the run stops here with an exception if the manifest
		// declares no launcher activity for the package.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		System.out.println("Launcher activity: " + info.activityInfo.name);
		// setClassName turns the query intent into one aimed at the class that was found.
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
				launcher.setClassName("com.priteren.reversi", info.activityInfo.name)).setup().visible().get();
		print(activity.getWindow().getDecorView(), "");
		try {
			View root = activity.getWindow().getDecorView();
			// Relies on the decor view being laid out, since createBitmap throws for a zero width
			// or height; the catch below turns that into a message.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Drawn to target/start.png");
		} catch (Throwable e) {
			System.out.println("This machine cannot draw the screen: " + e);
		}
	}

	private static void print(View view, String indent) {
		// Hidden and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Views without an id print no #name, because getId() is then at or below zero.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
