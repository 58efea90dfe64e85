/*
 * Subclasses VideoView, adding only a Context constructor that delegates to VideoView.
 */
package com.zenterio.view;

import android.content.Context;
import android.widget.VideoView;

public class StreamVideoView extends VideoView {
    
    public StreamVideoView( Context ctx )
    {
        super( ctx );
    }
}
