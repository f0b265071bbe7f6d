/*
 * Names the two ends of a scale range, minimum and maximum.
 */
package com.fenvidor.media.gifmaker.view;

enum ScaleBound {
  MIN, MAX;
}
