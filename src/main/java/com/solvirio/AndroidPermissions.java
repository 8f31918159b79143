package com.solvirio;

/**
 * Holds a nested listener interface that declares no methods.
 */
public class AndroidPermissions {

    interface PermissionsListener {

    }

}
