/*
 * States of the multi-image decoration screen, mirroring the single-image modes.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

public enum MultiDecoMode {
    None,
    Crop,
    Decorating,
    Made,
    Share
}
