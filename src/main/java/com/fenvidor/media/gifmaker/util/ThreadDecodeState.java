package com.fenvidor.media.gifmaker.util;

/**
 * Per-thread decode permission. canDecode refuses only CANCEL.
 */
enum ThreadDecodeState {
  CANCEL, // do not decode
  ALLOW, // decoding is allowed
}
