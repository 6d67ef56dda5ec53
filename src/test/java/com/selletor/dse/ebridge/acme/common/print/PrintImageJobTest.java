/*
 * Runs one image print from start to end. Settings are first written to the shared preferences,
 * and MainActivity's drawer item for images starts PrintImageExplorer. The gallery is handed one
 * temporary JPEG and closed, and the ImagePreviewActivity it starts sends the job through MfpJobs
 * to the MfpStandIn that selectMfp returns. stopMfp stops that device after each test. The
 * assertions read the PJL header of the last document the device received and check that it
 * carries the job name, copies, grayscale rendering, duplex and A4 paper from the stored settings.
 */
package com.selletor.dse.ebridge.acme.common.print;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.res.ViewIds;

import com.google.android.material.navigation.NavigationView;
import com.selletor.dse.ebridge.acme.common.main.MainActivity;
import com.selletor.dse.printservice.StandInMfp;

import gallery.Thumbnail;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import mfpstandin.MfpStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * An image picked in the gallery that the drawer opens is printed with the chosen settings, and
 * the job's end is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintImageJobTest {

    @After
    public void stopMfp() {
        MfpStandIn.stop();
    }

    @Test
    public void aGalleryImageArrivesWithTheChosenSettings() throws Exception {
        MfpStandIn mfp = MfpJobs.selectMfp();
        // commit() writes synchronously, so all five settings are stored before any activity is
        // built and reads them.
        MfpJobs.prefs().edit().putInt("Copies", 3).putString("Color_Mode", "color_grayscale")
                .putString("Duplex", "TwoSidedLongEdge").putString("Paper_Size", "iso_a4_210x297mm")
                .putString("Print_Mode", "setting_normal_print").commit();
        File image = File.createTempFile("photo", ".jpg");
        // An 8 by 8 RGB image gives a small but real JPEG file on disk.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", image);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(ViewIds.navView);
        main.onNavigationItemSelected(drawer.getMenu().findItem(ViewIds.navImages));
        PrintImageExplorer gallery = Robolectric.buildActivity(PrintImageExplorer.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // showThumbnails is called by reflection so that exactly one thumbnail, the temporary
        // file, sits at position 0.
        ReflectionHelpers.callInstanceMethod(gallery, "showThumbnails", ReflectionHelpers.ClassParameter.from(
                Thumbnail[].class, new Thumbnail[] {new Thumbnail(null, image.getPath(), 0)}));
        // Position 0 selects that one thumbnail. Going back from the gallery is what starts the
        // preview, and the next line reads that intent from the gallery's started activities.
        gallery.onItemClick(null, null, 0, 0);
        gallery.onBackPressed();
        Intent preview = shadowOf(gallery).getNextStartedActivity();
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        MfpJobs.print(activity);

        MfpJobs.awaitJobEnd(activity);
        String data = StandInMfp.lastDocument(mfp);
        // color_grayscale is expected to become RENDERMODE=GRAYSCALE, and TwoSidedLongEdge is
        // expected to become DUPLEX=1.
        assertTrue(data.contains("@PJL JOB NAME=\"" + image.getName() + "\"\n"));
        assertTrue(data.contains("@PJL SET COPIES=3\n"));
        assertTrue(data.contains("@PJL COMMENT DSSC PRINT RENDERMODE=GRAYSCALE\n"));
        assertTrue(data.contains("@PJL COMMENT DSSC PRINT DUPLEX=1\n"));
        assertTrue(data.contains("@PJL SET PAPER=A4\n"));
    }
}
