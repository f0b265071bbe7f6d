/*
 * States of the single-image decoration screen, set back to None by a reset.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

public enum DecoMode {
    None,
    Crop,
    Decorating,
    Made,
    Share
}
