package com.fenvidor.media.gifmaker.model.list;

import com.fenvidor.media.gifmaker.model.source.MediaSet;

/**
 * A position-indexed list of media items, as the album and the thumbnail cache read it: the
 * MediaSet of model.source under the name its readers use.
 */
public interface MediaItems extends MediaSet {
}
