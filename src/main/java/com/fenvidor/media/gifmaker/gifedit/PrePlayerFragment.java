/*
 * Previews a bitmap through an Android media effect on a GLSurfaceView that draws only on request.
 * The fragment is its own Renderer: the first onDrawFrame creates the EffectContext and
 * initializes the EffectRenderer. After that, while a bitmap is set, each frame uploads it into
 * texture 0, runs the chosen effect from texture 0 into texture 1, and draws texture 1, or texture
 * 0 when the effect id is R.id.none. Menu items choose the effect id, and setBitmap stores the
 * image and requests a redraw. GL-side changes are sent through queueEvent so they run on the GL
 * thread.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.effects.EffectRenderer;
import com.fenvidor.media.gifmaker.gifedit.effects.TextureHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PrePlayerFragment extends Fragment implements GLSurfaceView.Renderer {
    private GLSurfaceView glView;

    /**
     * Index 0 holds the uploaded bitmap and index 1 holds the effect output; both are generated
     * together on the first upload.
     */
    private int[] textures = new int[2];
    /**
     * Created on the GL thread by the first onDrawFrame and null until then, which createEffect
     * checks.
     */
    private EffectContext effectContext;
    private Effect effect;

    private EffectRenderer renderer = new EffectRenderer();

    /**
     * Size of the last uploaded bitmap, passed to Effect.apply as the input size.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Set once the first frame has created the context and the renderer. setBitmap reads it to
     * know whether there is a program to rebuild.
     */
    private boolean initialized = false;

    /**
     * With R.id.none, onDrawFrame skips createEffect and applyEffect and draws the raw texture.
     */
    private int effectId = R.id.none;

    /**
     * Written on the UI thread in setBitmap and read on the GL thread in onDrawFrame.
     */
    Bitmap bitmap = null;
    /**
     * Guards glGenTextures so the two texture names are generated only once.
     */
    boolean textureReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the effect menu does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_effects, container, false);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        glView = (GLSurfaceView) view.findViewById(R.id.effectsview);
        // Asks for a GLES 2.0 context with 8 bits per RGBA channel, a 16-bit depth buffer and no
        // stencil; together with the translucent holder format, the surface can show alpha.
        glView.setEGLContextClientVersion(2);
        glView.setEGLConfigChooser(8,8,8,8, 16, 0);
        glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        glView.setRenderer(this);
        // Frames are drawn only on requestRender, from setBitmap or a menu choice, not
        // continuously.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        
        int effectIdx = R.id.grayscale;
        if(savedInstanceState != null) {
        	savedInstanceState.containsKey("current_effect");
        }
        // setEffectId queues createEffect on the GL thread. Before the first frame, effectContext
        // is null, so that call does nothing and onDrawFrame builds the effect instead.
        setEffectId(effectIdx);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.media_effects, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item's id is used directly as the effect id, so menu ids must match the cases
        // in createEffect.
        setEffectId(item.getItemId());
        glView.requestRender();
        return true;
    }

    @Override
    public void onResume() {
        if (glView != null) {
            // GLSurfaceView must be told of pause and resume so it can release and recreate its GL
            // thread and surface.
            glView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (glView != null) {
            glView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (glView != null) {
            renderer.release();
        }
        super.onDestroy();
    }

    // Set the image to show; it is uploaded as a texture on the next frame
    public void setBitmap(Bitmap bmp) {
        // A null bitmap is ignored, and the previous image keeps showing.
        if(bmp != null) {
            if (glView != null) {
                // The program belongs to the GL thread, so it is rebuilt there once the first
                // frame has made it.
                glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Before the first frame there is nothing to rebuild, because
                        // onDrawFrame's own init covers that case.
                        if (initialized) {
                            renderer.release();
                            renderer.init();
                        }
                    }
                });
            }
            bitmap = bmp;
            glView.requestRender();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	outState.putInt("current_effect", effectId);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (renderer != null) {
            // Forwards the surface size to the renderer each time it changes.
            renderer.updateViewSize(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // createWithCurrentGlContext needs a current GL context, which exists only on the GL
        // thread inside a renderer callback, so this cannot run in onViewCreated.
        if (!initialized) {
            //Only need to do this once
            effectContext = EffectContext.createWithCurrentGlContext();
            renderer.init();
            initialized = true;
        }
        
        if (bitmap != null) {
            uploadBitmap();
            // The effect is rebuilt on every frame, so a changed effect id shows on the next draw.
            if (effectId != R.id.none) {
                createEffect();
                applyEffect();
            }
            drawOutput();
        }
    }

    private void drawOutput() {
        // Must match the branch in onDrawFrame: with an effect, texture 1 holds the result;
        // without one, only texture 0 was filled.
        if (effectId != R.id.none) {
            renderer.renderTexture(textures[1]);
        } else {
            renderer.renderTexture(textures[0]);
        }
    }

    private void uploadBitmap() {
        if (bitmap != null) {
            // Generate the textures once; later uploads reload the same ones
            if (!textureReady) {
                GLES20.glGenTextures(2, textures, 0);
                textureReady = true;
            }
    
            Bitmap bm = bitmap;
            // Recorded for Effect.apply, which needs the input dimensions.
            frameWidth = bm.getWidth();
            frameHeight = bm.getHeight();
            
            renderer.updateTextureSize(frameWidth, frameHeight);
    
            // Upload to texture 0
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            // Level 0 of texture 0 is replaced with the bitmap's pixels on each draw; texture 1 is
            // filled only by the effect.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bm, 0);
            TextureHelper.checkGlError();
        }
    }

    /**
     * Stores the id and, on the GL thread, builds the matching effect if the context already
     * exists; otherwise the next frame builds it.
     */
    private void setEffectId(int id) {
	effectId = id;
	// Dereferences glView, so this may only be called after onViewCreated has set it.
	glView.queueEvent(new Runnable() {
	    @Override
	    public void run() {
		createEffect();
	    }
	});
    }

    private void createEffect() {
        // Without a context nothing happens, and effectId waits for the next frame to use it.
        if(effectContext != null) {
	    EffectFactory eFactory = effectContext.getFactory();
	    // The previous effect is released before it is replaced, since every frame builds a new
	    // one.
	    if (effect != null) {
	        effect.release();
	    }
	   
	    // Parameter names follow the EffectFactory effects; for example, rotate with angle 180
	    // turns the image upside down.
	    switch (effectId) {
		case R.id.autofix:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_AUTOFIX);
		    effect.setParameter("scale", .5f);
		    break;
		case R.id.bw:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_BLACKWHITE);
		    effect.setParameter("black", .1f);
		    effect.setParameter("white", .7f);
		    break;
		case R.id.brightness:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_BRIGHTNESS);
		    effect.setParameter("brightness", 2.0f);
		    break;
		case R.id.contrast:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_CONTRAST);
		    effect.setParameter("contrast", 1.4f);
		    break;
		case R.id.crossprocess:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_CROSSPROCESS);
		    break;
		case R.id.documentary:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_DOCUMENTARY);
		    break;
		case R.id.duotone:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_DUOTONE);
		    effect.setParameter("first_color", Color.YELLOW);
		    effect.setParameter("second_color", Color.DKGRAY);
		    break;
		case R.id.filllight:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_FILLLIGHT);
		    effect.setParameter("strength", .8f);
		    break;
		case R.id.fisheye:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_FISHEYE);
		    effect.setParameter("scale", .5f);
		    break;
		case R.id.flipvert:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_FLIP);
		    // Only the named flag is set, so each flip case mirrors along one axis.
		    effect.setParameter("vertical", true);
		    break;
		case R.id.fliphor:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_FLIP);
		    effect.setParameter("horizontal", true);
		    break;
		case R.id.grain:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_GRAIN);
		    effect.setParameter("strength", 1.0f);
		    break;
		case R.id.grayscale:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_GRAYSCALE);
		    break;
		case R.id.lomoish:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_LOMOISH);
		    break;
		case R.id.negative:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_NEGATIVE);
		    break;
		case R.id.posterize:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_POSTERIZE);
		    break;
		case R.id.rotate:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_ROTATE);
		    effect.setParameter("angle", 180);
		    break;
		case R.id.saturate:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_SATURATE);
		    effect.setParameter("scale", .5f);
		    break;
		case R.id.sepia:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_SEPIA);
		    break;
		case R.id.sharpen:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_SHARPEN);
		    break;
		case R.id.temperature:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_TEMPERATURE);
		    effect.setParameter("scale", .9f);
		    break;
		case R.id.tint:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_TINT);
		    effect.setParameter("tint", Color.MAGENTA);
		    break;
		case R.id.vignette:
		    effect = eFactory.createEffect(
		        EffectFactory.EFFECT_VIGNETTE);
		    effect.setParameter("scale", .5f);
		    break;
		default:
		    break;
		}
	 }
    }

    private void applyEffect() {
        // Reads texture 0 at the bitmap's size and writes the result into texture 1, which
        // drawOutput then shows.
        effect.apply(textures[0], frameWidth, frameHeight, textures[1]);
    }
}
