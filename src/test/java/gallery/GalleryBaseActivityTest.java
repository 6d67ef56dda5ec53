/*
 * Builds the PhotoDocumentImageExplorer activity, gives it three thumbnails, replays clicks on
 * them, presses the confirm menu item and reads the result the activity set. Storage directories
 * are initialised on the application before the activity is built.
 */
package gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.selletor.dse.ebridge.acme.common.capture.PhotoDocumentImageExplorer;
import com.selletor.dse.ebridge.acme.common.main.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The Photo Document image picker hands back the picked images in the order they were picked.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryBaseActivityTest {

    @Test
    public void pickedImagesComeBackInPickOrder() {
        Constants.StoragePaths.initDirectories(RuntimeEnvironment.getApplication());
        PhotoDocumentImageExplorer picker = Robolectric.buildActivity(PhotoDocumentImageExplorer.class).setup().get();
        picker.showThumbnails(new Thumbnail(null, "/a.jpg", 0), new Thumbnail(null, "/b.jpg", 0),
                new Thumbnail(null, "/c.jpg", 0));

        // c, a and b are picked, then b is unpicked.
        for (int position : new int[] {2, 0, 1, 1}) {
            // Null view and parent are passed; only the position picks the thumbnail, and a second
            // click on the same position unpicks it.
            picker.onItemClick(null, null, position, 0);
        }
        shadowOf(picker).clickMenuItem(android.R.id.button1);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The list is c then a: b was removed by its second click, and the order follows the picks
        // rather than the positions.
        assertEquals(Arrays.asList("/c.jpg", "/a.jpg"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("filepaths"));
    }
}
