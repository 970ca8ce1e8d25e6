package com.zenralix.parallel;

import static org.junit.Assert.assertNotNull;

import com.zenralix.parallel.install.AppInstallProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: Robolectric creates DAApp from the manifest, which starts md and
 * picks the current virtual user. Prints what it started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        DAApp app = DAApp.getInstance();
        assertNotNull(app);
        System.out.println("DAApp started md; current virtual user: " + app.getCurrentVuid());
        System.out.println("install records provider: " + AppInstallProvider.Contract.CONTENT_URI);
    }
}
