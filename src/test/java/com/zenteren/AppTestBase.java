package com.zenteren;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import app.core.MainActivity;

/**
 * Each test is a fresh start of the app: the statics that MainActivity keeps for the process are
 * cleared, since Robolectric keeps them from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshProcess() throws Exception {
        for (Field field : MainActivity.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                field.setAccessible(true);
                field.set(null, field.getType() == int.class ? (Object) 0 : null);
            }
        }
    }
}
