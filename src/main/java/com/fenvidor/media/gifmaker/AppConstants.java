/*
 * Final class that declares no members and cannot be subclassed.
 */
package com.fenvidor.media.gifmaker;

public final class AppConstants {
}
