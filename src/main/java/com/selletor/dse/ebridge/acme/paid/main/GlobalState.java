package com.selletor.dse.ebridge.acme.paid.main;

import a7.ActivityTarget;
import a7.AndroidPlatform;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.PlatformEnvironment;

import z6.QueueWorker;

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
        // Creates and starts the "rup" worker at most once; repeated calls keep the running
        // worker.
        if ( rupQueue == null )
        {
            rupQueue = new QueueWorker( this, "rup" );
            rupQueue.start();
        }
    }

    @Override
    public void initRusQueue()
    {
        // Same single-start rule as initRupQueue, for the "rus" worker.
        if ( rusQueue == null )
        {
            rusQueue = new QueueWorker( this, "rus" );
            rusQueue.start();
        }
    }
}
