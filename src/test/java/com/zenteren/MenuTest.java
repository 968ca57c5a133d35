/*
 * Robolectric tests of MenuActivity: the continue button is shown only once a "save" file exists,
 * checked again on resume, and the new-game button opens a list dialog of five difficulties from
 * Beginner to Custom.
 */
package com.zenteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ObjectOutputStream;
import java.util.HashMap;

public class MenuTest extends AppTestBase {

    @Test
    public void continueShowsOnlyWithSavedGame() throws Exception {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        // Without a save file the continue button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.menuContinueGameButton).getVisibility());

        // A map holding only a version number of 5, serialized to the private "save" file, is
        // enough for the menu to offer continuing.
        HashMap<String, Object> save = new HashMap<>();
        save.put("version", 5);
        try (ObjectOutputStream out = new ObjectOutputStream(menu.openFileOutput("save", Context.MODE_PRIVATE))) {
            out.writeObject(save);
        }
        // Pausing and resuming makes the menu check for the save file again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menuContinueGameButton).getVisibility());
    }

    @Test
    public void newGameOffersTheDifficulties() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.menuStartNewGameButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView levels = dialog.getListView();
        assertEquals(5, levels.getAdapter().getCount());
        assertEquals("Beginner", levels.getAdapter().getItem(0));
        assertEquals("Custom", levels.getAdapter().getItem(4));
        // Opening the menu has already raised the "timesUsedApp" counter in the shared preferences
        // above 0.
        assertTrue(menu.getSharedPreferences("exampleminesweeper", 0).getInt("timesUsedApp", 0) > 0);
    }
}
