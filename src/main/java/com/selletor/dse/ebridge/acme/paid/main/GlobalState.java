/*
 * Sets up the environment for this app variant. onCreate installs an ActivityTarget and an
 * AndroidPlatform as the PlatformEnvironment instance, and each queue initializer lazily creates a
 * persistent cache.
 */
package com.selletor.dse.ebridge.acme.paid.main;

import a7.ActivityTarget;
import a7.AndroidPlatform;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.PlatformEnvironment;

import app.discovery.PersistentDeviceCache;

public class GlobalState extends BaseActivity
{

    @Override
    public void onCreate()
    {
        super.onCreate();
        activityTarget = new ActivityTarget( );
        PlatformEnvironment.setInstance( new AndroidPlatform( ) );
    }

    @Override
    public void initRupQueue()
    {
        // The null check keeps an existing queue on repeated calls, so the cache is built and
        // notifyRestored called only once.
        if ( rupQueue == null )
        {
            rupQueue = new PersistentDeviceCache( this, "rup", 5 );
            rupQueue.notifyRestored();
        }
    }

    @Override
    public void initRusQueue()
    {
        if ( rusQueue == null )
        {
            rusQueue = new PersistentDeviceCache( this, "rus", 5 );
            rusQueue.notifyRestored();
        }
    }
}
