/*
 * Checks that FMASecurePreferences gives back a stored string, keeps only a changed form of it in
 * the file "FMASecurePrefs", and returns null once it is removed. Each step uses a new instance,
 * so each read goes through the stored file.
 */
package android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FMASecurePreferencesTest {

    @Test
    public void valueIsReadBackButNotStoredInPlainText() {
        Context context = RuntimeEnvironment.getApplication();
        new FMASecurePreferences(context).edit().putString("password", "s3cret-pass").commit();

        assertEquals("s3cret-pass", new FMASecurePreferences(context).getString("password", null));
        // The raw file is read under the same key, so the test expects the key kept as given and
        // only the value changed; a missing entry would end the test with an exception.
        String stored = context.getSharedPreferences("FMASecurePrefs", Context.MODE_PRIVATE).getString("password", null);
        assertFalse(stored.contains("s3cret"));

        new FMASecurePreferences(context).edit().remove("password").commit();
        assertNull(new FMASecurePreferences(context).getString("password", null));
    }
}
