/*
 * An abstract type whose subclasses each return an activity class.
 */
package com.selletor.dse.ebridge.acme.common.main;

public abstract class ActivityTarget {
    public abstract Class getActivityClass();
}
