package com.alnodex;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The platform's GL view under this project's name. */
public class GLSurfaceView23 extends GLSurfaceView
{
    public GLSurfaceView23(Context context)
    {
        super(context);
    }

    public interface Renderer extends GLSurfaceView.Renderer
    {
    }
}
