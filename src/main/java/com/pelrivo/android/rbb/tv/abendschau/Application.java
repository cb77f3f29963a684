/*
 * Connects this app to the shared library application. Its push registration becomes the
 * initComponents step that the base class runs once config holds a push URL, and it supplies its
 * own resource helper and tracking setup.
 */
package com.pelrivo.android.rbb.tv.abendschau;

import unnamed.PushRegistration;
import unnamed.PushRegistrationCallback;
import unnamed.ResourceHelper;
import unnamed.ResourceHelperImpl;
import unnamed.TrackingSetup;

public class Application extends com.pelrivo.android.rbb.tv.library.Application {

    @Override
    public void initComponents() {
        PushRegistration.register(this, new PushRegistrationCallback());
    }


    @Override
    public ResourceHelper createResourceHelper() {
        return new ResourceHelperImpl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void initTracking() {
        TrackingSetup.init(this);
    }


}
